package com.braranor.somasdk;

import com.braranor.somasdk.common.SomaException;

/**
 * Receives the outcome of an SDK request.
 */
public interface SomaCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(SomaException error);
}
