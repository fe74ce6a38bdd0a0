/*
 * Holds the single request record sent by reportOpenSomaNewsDetail.
 */
package com.braranor.cocovoice.activity.news.report;

import com.selvevik.javaserver.misc.proto.NetRequestPB;

public class ReportOpenSomaNewsDetailBean {
	public NetRequestPB request;
	
}
