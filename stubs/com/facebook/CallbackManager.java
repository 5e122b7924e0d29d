// Stand-in for the Facebook SDK's CallbackManager (plain sign-in stand-in): sign-in never goes through another
// activity here, so no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here; the SDK's manager handles registered results.
                    return false;
                }
            };
        }
    }
}
