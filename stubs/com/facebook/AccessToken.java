// Stand-in for the Facebook SDK's AccessToken (plain sign-in stand-in): the signed-in user's token, none until
// the LoginButton is pressed.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // Kept in memory only; the SDK also caches it.
        current = accessToken;
    }
}
