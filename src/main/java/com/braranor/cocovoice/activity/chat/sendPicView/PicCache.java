/*
 * Keeps picture-selection state in static fields shared by the gallery screens. It also offers a
 * reset that recycles the cached bitmaps and clears the flags, and it turns a file's byte length
 * into a whole-number KB or MB label.
 */
package com.braranor.cocovoice.activity.chat.sendPicView;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片选择缓存类
 *
 */
public class PicCache {
	/**已经选择图片路径*/
	private static final ArrayList<String> selectedPaths = new ArrayList<String>();


	/**图片位图缓存*/
	private static final HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	
	/**图片缩略图位图*/
	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	/**图片路径*/
	public static final ArrayList<String> paths = new ArrayList<String>();

	public static boolean loading = false;
	
	/** 数据是否改变 */
	public static boolean dirty = false;
	
	/**清理所有图片缓存*/
	public static void clearCache(){
		selectedPaths.clear();
		paths.clear();
		//清除图片缓存
		for(String key : bitmapCache.keySet()){
			
			Bitmap bitmap = bitmapCache.get(key);
			if(bitmap!=null)
			{
				// Each cached bitmap is recycled before the map is emptied, so no caller may draw
				// or reuse one after this reset.
				bitmap.recycle();
			}
		}
		
		bitmapCache.clear();

		bitmaps.clear();
		loading = false;
		dirty = false;
	}
	
	/**
	 * 获取图片文件路径的文件大小
	 */
	public static String getFileSize(String path) {
		// A blank path or a missing file gives an empty string instead of a size.
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		long length = file.length();
		return formatSize(length);
	}
	
	/**
	 * 格式化大小
	 */
	public static String formatSize(long size){
		DecimalFormat DF = new DecimalFormat("#####");
		float k = 1024;
		float m = k*1024;
		// Float division picks the unit: 1536 bytes is 1.5 KB, which the digits-only pattern
		// prints as "2KB", while 3145728 bytes prints as "3MB".
		if(size/m < 1.0){
			Float f = new Float(size/k);
			return DF.format(f.doubleValue()) +"KB";
		}else{
			Float f = new Float(size/m);
			return DF.format(f.doubleValue()) +"MB";
		}
	}
	
}
