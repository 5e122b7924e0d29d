// Stand-in for the Facebook SDK's LoginResult (plain sign-in stand-in): what a successful sign-in hands over.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The SDK's LoginResult has getAccessToken(); this stub has no getter, so the token cannot be read
 * back.
 */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
