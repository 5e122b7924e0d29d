/*
 * Loads bitmaps from app resources for requests that carry a nonzero resource id or use the
 * android.resource scheme. load resolves the Resources and id through Utils, then decodes them
 * with BitmapFactory. Sized requests take two decodes: one for bounds, then one with a computed
 * sample size. Every result is reported as loaded from DISK.
 */
package b.i.a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.io.FileNotFoundException;

class ResourceRequestHandler extends RequestHandler {
    private final Context context;

    ResourceRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // A resource id takes precedence, so the URI is only checked when the id is 0.
        if (data.resourceId != 0) {
            return true;
        }
        return "android.resource".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws FileNotFoundException {
        Resources res = Utils.getResources(this.context, request);
        int id = Utils.getResourceId(res, request);
        return new Result(decodeResource(res, id, request), Picasso.LoadedFrom.DISK);
    }

    private static Bitmap decodeResource(Resources resources, int id, Request data) {
        BitmapFactory.Options options = RequestHandler.createBitmapOptions(data);
        if (RequestHandler.requiresInSampleSize(options)) {
            // With inJustDecodeBounds set, this pass only fills outWidth/outHeight and returns no
            // bitmap.
            BitmapFactory.decodeResource(resources, id, options);
            RequestHandler.calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);
        }
        // When options is null this is a plain decode at full size with the default config.
        return BitmapFactory.decodeResource(resources, id, options);
    }
}
