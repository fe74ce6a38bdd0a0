/*
 * Holds per-user notification, auto-download, mute, favorite-group and privacy settings as public
 * fields. UploadAuthCodeBean fills it from the reply's "config" object through JSONUtils, and
 * toString maps it back to JSON.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.obrilia.android.util.JSONUtils;

import java.util.List;

public class UserConfigBean extends JsonResponse {
    public boolean vibrate;
    public boolean alert;
    public boolean webAlert;
    public boolean preview;
    public String soundKey;

    /**
     * Option codes start at 1, except photo and GIF downloads at 2; privacy types start at 0 and
     * the booleans at false.
     */
    public int autoSaveGalleryOption = 1;

    public int photoAutoDownloadOption  = 2;
    public int videoAutoDownloadOption = 1;
    public int fullImageAutoDownloadOption = 1;
    public int gifAutoDownloadOption = 2;
    public int musicAutoDownloadOption = 1;
    public int fileAutoDownloadOption = 1;

    public List<Long> muteUids;
    public List<Long> muteGroupIds;
    public List<GroupInfo> favoriteGroupList;

    public int lastSeenPrivacyType;
    public int statusPrivacyType;
    public int profilePhotoPrivacyType;
    public int regionPrivacyType;
    public int haveReadPrivacyType;

    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }
}
