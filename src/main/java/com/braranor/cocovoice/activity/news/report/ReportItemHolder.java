/*
 * Carries the one NetRequestPB that reportNewsDetail sends.
 */
package com.braranor.cocovoice.activity.news.report;

import com.selvevik.javaserver.misc.proto.NetRequestPB;

public class ReportItemHolder {
    public NetRequestPB request;
}
