/*
 * Short video message payload covering source and processed local paths, upload URLs, the
 * encryption key, compression settings and video metadata. getShortVideoBlobFromNordenoVideo
 * builds one from a video file on disk: it copies the file to a new FileStore path, then reads
 * width, height, rotation and duration with MediaMetadataRetriever. clone() gives null if
 * super.clone() throws.
 */
package com.braranor.cocovoice.dao.model.blobs;

import android.media.MediaMetadataRetriever;

import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.FileUtil;

import java.io.File;
import java.io.Serializable;

public class ShortVideoBlob extends BaseChatBlob  implements Serializable,Cloneable  {
	
	public static final String TAG = "ShortVideoBlob";
	
	public String    	videourl;
	public int 			videotype;
	public long       	videosize;
	public long       	videoOriginalSize;
	
	public String       localorgpath;    //原文件本地路径
	public String 		local16mpath;    //处理后临时文件本地路径
	public String 		localimgpath;    //处理后的图片本地路径
	public String 		minetype;
	public String       fileaes256key;
	public String		cryptfileurl;  //AES加密后的Url
	public String       thumb_bytes;	
	
	public boolean  cancelByUser;
	public boolean  canCompress;
	
	public int resultWidth;
	public int resultHeight;
	public int rotationValue;
	public int originalWidth;
	public int originalHeight;
	public double originalDuration;
	public int  duration;
	public int  bitrate;
	public long startTime;
	public long endTime;
	public float compressionRate;
	public int resultQuality_soft;

	@Override
	public ShortVideoBlob clone(){
		ShortVideoBlob o = null;
	    try
	    {
	        o = (ShortVideoBlob) super.clone();
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    
	    return o;
	}
	
	/**
	 * Returns null if anything outside the metadata read throws, such as creating or copying the
	 * file. The copy becomes local16mpath and the source stays localorgpath. Both sizes come from
	 * the source, which File.length reports as 0 when the file does not exist.
	 */
	public static ShortVideoBlob getShortVideoBlobFromNordenoVideo(String videoPath) {
	   try {
		  ShortVideoBlob cocoShortVideoBlob = new ShortVideoBlob();
		  String cocoFilePath = FileStore.genNewFilePath();
		  File videoFile = new File(videoPath);
		  File cocoFile = new File(cocoFilePath);
		  FileUtil.copyFile(videoFile, cocoFile);
		  cocoShortVideoBlob.local16mpath = cocoFilePath;
		  cocoShortVideoBlob.localorgpath = videoPath;
		  cocoShortVideoBlob.videosize = videoFile.length();
		  cocoShortVideoBlob.videoOriginalSize = cocoShortVideoBlob.videosize;
	
		  int widthInt = 0;
		  int heightInt = 0;
		  int rotationInt = 0;
		  float duration = 0;
		  MediaMetadataRetriever retriever = null;
		  // Duration is parsed first, then width, height and rotation, so a failure stops there
		  // and leaves the later values at 0. Duration milliseconds are divided by 1000 and
		  // truncated, e.g. "12345" gives 12.
		  try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(videoPath);
			String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		    String height = retriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String rotation = retriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			duration = (int) (Float.parseFloat(dur) / 1000);
			widthInt = Integer.parseInt(width);
			heightInt = Integer.parseInt(height);
			rotationInt = Integer.parseInt(rotation);
		  }catch (Throwable e){
		  }finally {
			// release() runs in finally so the retriever is freed even when reading fails, and a
			// failing release is swallowed.
			if (retriever != null) {
				try {
					retriever.release();
				} catch (Throwable e) {
				}
			}
		  }
		
		cocoShortVideoBlob.originalWidth = widthInt;
		cocoShortVideoBlob.originalHeight = heightInt;
		cocoShortVideoBlob.originalDuration = duration;
		cocoShortVideoBlob.rotationValue = rotationInt;
		// Result dimensions start equal to the source's.
		cocoShortVideoBlob.resultWidth = widthInt;
		cocoShortVideoBlob.resultHeight = heightInt;
		cocoShortVideoBlob.duration = (int) duration;
		cocoShortVideoBlob.localorgpath = videoPath;
		cocoShortVideoBlob.startTime = -1;
		cocoShortVideoBlob.endTime = -1;
		cocoShortVideoBlob.canCompress = false;
		cocoShortVideoBlob.minetype = "video/mp4";
		cocoShortVideoBlob.videotype = 0;
		return cocoShortVideoBlob;
		}catch (Throwable e){
		    return null;
		}
	}
}
