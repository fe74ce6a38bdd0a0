/*
 * Carries a NetRequestPB batch and its request type for reportNewsList.
 */
package com.braranor.cocovoice.activity.news.report;

import com.selvevik.javaserver.misc.proto.NetRequestPB;

import java.util.List;

public class ReportListHolder {
    public List<NetRequestPB> requests;
    public int requestType;

}
