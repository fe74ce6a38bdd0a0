/*
 * Downloads one picture from a fixed URL through the resource request base, which hands over a
 * local file path when done. When a PhotoView is attached, the file is decoded at screen width and
 * shown in it. The optional ShowDownloadCallBack then receives the finished request, and it also
 * receives progress during the download.
 */
package com.braranor.cocovoice.activity.setting.showpicture;

import android.content.Context;
import android.graphics.Bitmap;

import com.obrilia.android.http.ResourceAsyncHttpRequestBase;
import com.braranor.cocovoice.uiwidget.ImageLoader;
import com.braranor.cocovoice.uiwidget.photoview.PhotoView;
import com.braranor.cocovoice.utils.device.ScreenTool;

/**
 * 下载图片，回调接口，统一显示图片
 */
public class DownloadPic extends ResourceAsyncHttpRequestBase {
 
    /**
     * When null, progress and results are not reported, but an attached view is still filled.
     */
    private ShowDownloadCallBack callBack = null;
    private String url = null;
    private PhotoView photoView = null;
 
    public DownloadPic(Context context, String url) {
    	super(context);
        this.url = url;
    }
 
    public void setCallBack(ShowDownloadCallBack mShowDownloadCallBack) {
        this.callBack = mShowDownloadCallBack;
    }
 
    public void resetCallback() {
        this.callBack = null;
    }
 
    public PhotoView getPhotoView() {
        return photoView;
    }
 
    public void setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
    }
 
    /**
     * The view is filled before the callback runs, so the callback sees the image already set.
     */
    @Override
    public void processResult(String filePath) {
        if (photoView != null) {
    		int width = ScreenTool.getScreenWidth();
        	Bitmap map = ImageLoader.getBigBitmapByWidth(filePath,width,0);
        	photoView.setImageBitmap(map);	
        }
        if (callBack != null) {
            callBack.processResult(DownloadPic.this);
        }
    }
 
    @Override
    public String getUrl() {
        return url;
    }
 
    @Override
    public void launchProgress() {
    }
 
    @Override
    public void processCanceled() {
    }
 
    @Override
    public void publishProgress(long downedSize, long fileSize) {
        if (callBack != null) {
            callBack.publishProgress(DownloadPic.this, downedSize, fileSize);
        }
    }
}
