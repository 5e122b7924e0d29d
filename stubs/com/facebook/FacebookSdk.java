// Stand-in for the Facebook SDK's FacebookSdk (plain sign-in stand-in): keeps the application context, talks to no server.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    // A null context (asked for before any initialisation) leaves the SDK as it was.
    public static synchronized void sdkInitialize(Context context) {
        if (context != null) applicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        // Gives null before initialisation here; the SDK throws instead.
        return applicationContext;
    }
}
