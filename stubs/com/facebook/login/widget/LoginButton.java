// Stand-in for the Facebook SDK's LoginButton (plain sign-in stand-in): pressing it signs in one local user
// (AccessToken and Profile) and calls the registered callback's onSuccess; no server is asked.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    static final String LOCAL_USER_ID = "1000000000000001";
    static final String LOCAL_USER_NAME = "Local User";
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("Log in with Facebook");
    }

    // The fragment, permissions and auth type only shape a real sign-in dialog, which this stand-in has not.
    public void setFragment(Fragment fragment) {
    }

    public void setPermissions(List<String> permissions) {
    }

    public void setAuthType(String authType) {
    }

    /**
     * The CallbackManager is ignored here, and onSuccess is called straight from performClick,
     * unlike the SDK, where the result arrives through the CallbackManager after the sign-in
     * activity returns.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        AccessToken token = new AccessToken(LOCAL_USER_ID);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(LOCAL_USER_ID, LOCAL_USER_NAME));
        boolean handled = super.performClick();
        if (callback != null) callback.onSuccess(new LoginResult(token));
        return handled;
    }
}
