/*
 * Receives the progress and the finished result of a DownloadPic request.
 */
package com.braranor.cocovoice.activity.setting.showpicture;

public interface ShowDownloadCallBack
{
	void processResult(DownloadPic request);

	void publishProgress(DownloadPic request, long curr, long total);
}
