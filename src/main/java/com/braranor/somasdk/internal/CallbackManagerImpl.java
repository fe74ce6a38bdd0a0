package com.braranor.somasdk.internal;

import android.content.Intent;

import com.braranor.somasdk.CallbackManager;
import com.braranor.somasdk.SomaSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one callback per request code and calls it with the matching activity result.
 */
public final class CallbackManagerImpl implements CallbackManager {

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public void unregisterCallback(int requestCode) {
        callbacks.remove(requestCode);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /**
     * Request codes of the SDK, counted from SomaSdk's callback request code offset.
     */
    public enum RequestCodeOffset {
        Login(0);

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return SomaSdk.getCallbackRequestCodeOffset() + offset;
        }
    }
}
