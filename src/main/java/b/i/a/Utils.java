/*
 * Static helpers that turn a Picasso Request into the Resources to read from and the integer
 * resource id to decode. getResources chooses where to read and getResourceId then resolves the id
 * against that holder. Both use the request's resourceId when it is non-zero and otherwise parse
 * its uri. Every failure surfaces as FileNotFoundException, so callers handle a single exception
 * type.
 */
package b.i.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import com.squareup.picasso.Request;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * The helpers RequestHandler and ResourceRequestHandler call (Picasso keeps its own Utils
 * package-private).
 */
final class Utils {

    private Utils() {
    }

    /**
     * Returns the value unchanged so it can be checked and assigned in one expression. A null
     * value throws with the given message.
     */
    static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * The app's own resources for a resource id, otherwise those of the package named by an
     * android.resource://package/... uri.
     */
    static Resources getResources(Context context, Request data) throws FileNotFoundException {
        // A non-zero resourceId names a resource of this app, so the uri is never consulted.
        if (data.resourceId != 0) {
            return context.getResources();
        }
        String pkg = data.uri.getAuthority();
        if (pkg == null) {
            throw new FileNotFoundException("No package provided: " + data.uri);
        }
        try {
            // An unknown package is rethrown below as FileNotFoundException, like the missing
            // authority above.
            return context.getPackageManager().getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException("Unable to obtain resources for package: " + data.uri);
        }
    }

    /**
     * The request's resource id, or the one its uri names: android.resource://package/id or
     * android.resource://package/type/name.
     */
    static int getResourceId(Resources resources, Request data) throws FileNotFoundException {
        if (data.resourceId != 0) {
            return data.resourceId;
        }
        Uri uri = data.uri;
        String pkg = uri.getAuthority();
        if (pkg == null) {
            throw new FileNotFoundException("No package provided: " + uri);
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1) {
            try {
                return Integer.parseInt(segments.get(0));
            } catch (NumberFormatException e) {
                throw new FileNotFoundException("Last path segment is not a resource ID: " + uri);
            }
        } else if (segments.size() == 2) {
            return resources.getIdentifier(segments.get(1), segments.get(0), pkg);
        }
        // Zero segments, or more than two, end here.
        throw new FileNotFoundException("Invalid resource path: " + uri);
    }
}
