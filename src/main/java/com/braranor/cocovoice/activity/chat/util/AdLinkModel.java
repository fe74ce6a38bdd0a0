/*
 * Plain data holder pairing an ad id with its URLs and title.
 */
package com.braranor.cocovoice.activity.chat.util;

import com.braranor.cocovoice.utils.BaseModel;

public final class AdLinkModel extends BaseModel
{
    public long adId;
    public String orgUrl;
    public String downloadUrl;
    public String title;
}
