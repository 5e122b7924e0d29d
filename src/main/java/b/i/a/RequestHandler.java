/*
 * Defines the base for handlers that turn a request into either a decoded bitmap or an open
 * stream, plus static helpers for two-pass bitmap decoding. createBitmapOptions turns on
 * bounds-only decoding when the request has a target size, and requiresInSampleSize detects that
 * case. The caller then decodes once to fill outWidth/outHeight, calls calculateInSampleSize, and
 * decodes again for pixels. By default subclasses get no retries, no replay and never retry.
 */
package b.i.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.io.IOException;
import java.io.InputStream;

public abstract class RequestHandler {

   /**
    * Holds a handler's output, with its source and EXIF orientation; the public constructors
    * always record orientation 0.
    */
   public static final class Result {
        private final Bitmap bitmap;
        private final int exifOrientation;
        private final Picasso.LoadedFrom loadedFrom;
        private final InputStream stream;

        public Result(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            this(Utils.checkNotNull(bitmap, "bitmap == null"), null, loadedFrom, 0);
        }

        public Result(InputStream stream, Picasso.LoadedFrom loadedFrom) {
            this(null, Utils.checkNotNull(stream, "stream == null"), loadedFrom, 0);
        }

        Result(Bitmap bitmap, InputStream stream, Picasso.LoadedFrom loadedFrom, int exifOrientation) {
            // Exactly one of bitmap or stream must be present.
            if ((stream != null) ^ (bitmap != null)) {
                this.bitmap = bitmap;
                this.stream = stream;
                this.loadedFrom = Utils.checkNotNull(loadedFrom, "loadedFrom == null");
                this.exifOrientation = exifOrientation;
                return;
            }
            // Reached when both bitmap and stream are given, or neither.
            throw new AssertionError();
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        public Picasso.LoadedFrom getLoadedFrom() {
            return this.loadedFrom;
        }

        public InputStream getStream() {
            return this.stream;
        }

        int getExifOrientation() {
            return this.exifOrientation;
        }
    }

    public abstract boolean canHandleRequest(Request request);

    public abstract Result load(Request request, int networkPolicy) throws IOException;

    int getRetryCount() {
        return 0;
    }

    boolean supportsReplay() {
        return false;
    }

    boolean shouldRetry(boolean pre, NetworkInfo info) {
        return false;
    }

    /**
     * Picks a whole-number downsampling factor from the source and target sizes; it stays 1 unless
     * the source exceeds the target in some dimension. A target of 0 on one axis sizes by the
     * other axis alone. Example: a 4000x3000 source with a 1000x500 target gives widthRatio 4 and
     * heightRatio 6, so onlyScaleDown picks 6 and otherwise 4.
     */
    static void calculateInSampleSize(int reqWidth, int reqHeight, int width, int height, BitmapFactory.Options options, Request request) {
        int sampleSize = 1;

        int heightRatio;
        int widthRatio;
        if (height > reqHeight || width > reqWidth) {
            if (reqHeight == 0) {
                sampleSize = (int) Math.floor((float) (((float) width) / ((float) reqWidth)));
            } else if (reqWidth == 0) {
                sampleSize = (int) Math.floor((float) (((float) height) / ((float) reqHeight)));
            } else {
                heightRatio = (int) Math.floor((float) ((float) height / ((float) reqHeight)));
                widthRatio = (int) Math.floor((float) ((float) width / ((float) reqWidth)));
                if (request.onlyScaleDown) {
                    sampleSize = Math.max(heightRatio, widthRatio);
                } else {
                    sampleSize = Math.min(heightRatio, widthRatio);
                }
            }
        }
        options.inSampleSize = sampleSize;
        // Clearing bounds-only mode lets the next decode with these options return real pixels.
        options.inJustDecodeBounds = false;
    }

    static void calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options, Request request) {
        // Uses outWidth/outHeight, so it must follow a bounds-only decode that filled them.
        calculateInSampleSize(reqWidth, reqHeight, options.outWidth, options.outHeight, options, request);
    }

    static boolean requiresInSampleSize(BitmapFactory.Options options) {
        // Null options mean no target size and no config, so a single plain decode is enough.
        return options != null && options.inJustDecodeBounds;
    }

    /**
     * Returns null when the request has neither a size nor a config, so callers decode with
     * platform defaults.
     */
    static BitmapFactory.Options createBitmapOptions(Request data) {
        boolean justBounds = data.hasSize();
        boolean hasConfig = data.config != null;
        BitmapFactory.Options options = null;
        if (justBounds || hasConfig) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = justBounds;
            if (hasConfig) {
                options.inPreferredConfig = data.config;
            }
        }
        return options;
    }
}
