package com.braranor.cocovoice.bizlogicservice;

/**
 * Receives sync outcomes. Implementers must supply every method because none has a body. Status
 * values are boxed Integer, so callers can pass null.
 */
public interface SyncCallback {
    public void notifyChanged();

    public void notifyUserUpdated(long uid, String newName, String faceUrl,
            String signature, String faceurl_prev);

    public void notifyUserUpdatedWithStatus(long uid, String newName,
            String faceUrl, String signature, String faceurl_prev, Integer status);

	public void notifyStatus(Integer status);

    public void notifyAccount(String account);

    public void notifyPair(String key, String value);

    public void notifyDetails(String nickname, String avatarurl, String region,
            String signature);

    public void notifyRemoved();

    public void notifyRemovedStatus(Integer status);

    public void notifyRemovedKey(String key);

    public void notifyRemovedPair(String key, String value);

    public void notifyFailed();

    public void notifyFailedReason(String reason);

    public void notifyDone();

    public void notifyDoneReason(String reason);
}
