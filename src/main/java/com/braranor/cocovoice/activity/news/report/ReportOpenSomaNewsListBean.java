/*
 * Holds a batch of records and a request type for reportOpenSomaNewsList.
 */
package com.braranor.cocovoice.activity.news.report;

import com.selvevik.javaserver.misc.proto.NetRequestPB;

import java.util.List;

public class ReportOpenSomaNewsListBean {
	public List<NetRequestPB> requests;
	public int request_type;

}
