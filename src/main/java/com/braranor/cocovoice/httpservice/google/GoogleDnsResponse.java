package com.braranor.cocovoice.httpservice.google;

import com.braranor.cocovoice.utils.BaseBean;

import java.util.List;

/**
 * Field names are capitalised because JSONUtils.fromJson maps them to the response keys by name.
 */
public final class GoogleDnsResponse extends BaseBean{
    public int Status;
    public List<GoogleDnsData> Answer;
}
