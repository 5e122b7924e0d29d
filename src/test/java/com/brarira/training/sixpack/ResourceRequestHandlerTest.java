/*
 * Exercises b.i.a.ResourceRequestHandler directly through Picasso's RequestHandler API, building
 * it by reflection with the app context. canHandleRequest is checked for a resource id, a resource
 * Uri by name and a web Uri. load is checked for every resource form, with and without resize
 * targets. Every load must report DISK and yield a bitmap whose size shows the sample factor
 * chosen.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

import b.i.a.RequestHandler;

/** b.i.a.ResourceRequestHandler with real Picasso requests, on the 128x96 wl_dinner picture. */
@RunWith(RobolectricTestRunner.class)
public class ResourceRequestHandlerTest {

    private static RequestHandler handler(Context context) throws Exception {
        // Reached by name with access forced, so the test does not depend on the class's or
        // constructor's visibility.
        Constructor<?> c = Class.forName("b.i.a.ResourceRequestHandler").getDeclaredConstructor(Context.class);
        c.setAccessible(true);
        return (RequestHandler) c.newInstance(context);
    }

    private static String size(RequestHandler handler, Request.Builder request) throws Exception {
        // The 0 passed on is the network-policy mask, none set.
        RequestHandler.Result result = handler.load(request.build(), 0);
        assertEquals(Picasso.LoadedFrom.DISK, result.getLoadedFrom());
        Bitmap bitmap = result.getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void claimsResourcesAndLoadsThemSampled() throws Exception {
        Context context = AppRun.start().get();
        RequestHandler h = handler(context);
        Uri byName = Uri.parse("android.resource://" + context.getPackageName() + "/drawable/wl_dinner");
        Uri byId = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.wl_dinner);
        assertTrue(h.canHandleRequest(new Request.Builder(R.drawable.wl_dinner).build()));
        assertTrue(h.canHandleRequest(new Request.Builder(byName).build()));
        // A web address is not a resource, so the handler declines it.
        assertFalse(h.canHandleRequest(new Request.Builder(Uri.parse("https://example.org/a.png")).build()));

        // Without a resize target the picture loads at its full 128x96.
        assertEquals("128x96", size(h, new Request.Builder(R.drawable.wl_dinner)));
        assertEquals("128x96", size(h, new Request.Builder(byName)));
        // A 200x200 target exceeds both sides, so the factor stays 1 and nothing is scaled up.
        assertEquals("128x96", size(h, new Request.Builder(byId).resize(200, 200)));
        // Width ratio 2, height ratio 4: the smaller one, or the larger one with onlyScaleDown.
        assertEquals("64x48", size(h, new Request.Builder(R.drawable.wl_dinner).resize(64, 24)));
        assertEquals("32x24", size(h, new Request.Builder(R.drawable.wl_dinner).resize(64, 24).onlyScaleDown()));
        // A zero side is unconstrained: only the other side's ratio counts.
        assertEquals("32x24", size(h, new Request.Builder(R.drawable.wl_dinner).resize(32, 0)));
        // Only height counts here: 96 / 48 = 2 gives 64x48. In the line above, 128 / 32 = 4 gives
        // 32x24.
        assertEquals("64x48", size(h, new Request.Builder(byName).resize(0, 48)));
    }
}
