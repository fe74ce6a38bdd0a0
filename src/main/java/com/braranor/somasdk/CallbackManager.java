package com.braranor.somasdk;

import android.content.Intent;

import com.braranor.somasdk.internal.CallbackManagerImpl;

/**
 * Hands activity results to the SDK callbacks registered for their request codes. An app forwards
 * its onActivityResult calls here.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
