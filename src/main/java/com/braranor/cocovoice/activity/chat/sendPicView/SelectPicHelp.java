/*
 * Keeps the picture picker's selection state in static fields shared across screens: an ordered
 * list of image paths, a bitmap cache keyed by path, the selected paths and two flags.
 * setImagePaths and replaceImage limit the cache to paths still in the list, recycling the bitmaps
 * they evict. clear wipes all of it when the folder list screen is destroyed. The rest turns byte
 * counts into "KB" or "MB" strings.
 */
package com.braranor.cocovoice.activity.chat.sendPicView;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.braranor.cocovoice.uiwidget.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SelectPicHelp {

    public static boolean full_image = false;
    public static boolean isSend = false;
    
    /**
     * Ordered paths of the current picture set; the same path may appear more than once, which
     * replaceImage allows for.
     */
    private static final ArrayList<String> imagePaths = new ArrayList<String>();
    private static final HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    public static List<Bitmap> mPicBitmaps = new ArrayList<Bitmap>();

    /** 所有选择的图片路径 */
    public final static ArrayList<String> mSelectedImagePaths = new ArrayList<String>();

    /**
     * A null list is ignored and the current paths stay. Cached bitmaps whose path is missing from
     * the new list are recycled and dropped, with keys collected first because removing during
     * keySet iteration would throw.
     */
    public static void setImagePaths(ArrayList<String> paths) {
    	if (paths == null) {
			return ;
		}
    	
    	imagePaths.clear();
    	imagePaths.addAll(paths);
    	
    	Set<String> keys = bitmapCache.keySet();
    	ArrayList<String> removes = new ArrayList<String>();
    	for (String key : keys) {
			if (!paths.contains(key)) {
				Bitmap bitmap = bitmapCache.get(key);
				if (bitmap != null) {
					bitmap.recycle();
				}
				removes.add(key);
			}
		}
    	
    	for (String key : removes) {
			bitmapCache.remove(key);
		}
    	System.gc();
    }
    
    /**
     * Copies the shared list into paths when the lengths or any element differ and returns true;
     * e.g. caller [a, b] with shared [a, c] becomes [a, c]. paths must not be null.
     */
    public static boolean syncImagePaths(ArrayList<String> paths){
    	int size = paths.size();
    	if (size == imagePaths.size()) {
    		for (int i=0; i<size; i++) {
    			if (!paths.get(i).equals(imagePaths.get(i))) {
    				paths.clear();
    		    	paths.addAll(imagePaths);
    		    	return true;
    			}
    		}
    		
    		return false;
		} else {
			paths.clear();
	    	paths.addAll(imagePaths);
	    	return true;
		}
    }
    
    public static Bitmap getBitmap(String path) {
    	return bitmapCache.get(path);
    }
    
    public static void addBitmapCache(String path, Bitmap bitmap) {
    	// A null path or bitmap is ignored and the cache is unchanged.
    	if (path == null || bitmap == null) {
			 return ;
		}
    	
    	bitmapCache.put(path, bitmap);
    }
    
    /**
     * Recycles every cached bitmap before emptying the cache; mPicBitmaps is only emptied.
     */
    public static void clear() {
    	imagePaths.clear();
    	mSelectedImagePaths.clear();
    	
    	Set<String> keys = bitmapCache.keySet();
    	for (String key : keys) {
			Bitmap bitmap = bitmapCache.get(key);
			if (bitmap != null) {
				bitmap.recycle();
			}
    	}
    	bitmapCache.clear();
    	mPicBitmaps.clear();
    	
    	full_image = false;
    	isSend = false;
    }
    
    public static boolean replaceImage(int index, String newImage) {
    	// Returns false for an out-of-range index, a null or unchanged path, or any exception; it
    	// returns true even when the new bitmap fails to load.
    	if (index < 0 || index >= imagePaths.size() || newImage == null) {
			return false;
		}
    	
    	String oldImage = imagePaths.get(index);
    	if (oldImage.equals(newImage)) {
    		return false;
		}
    	
    	try {
    		// 替换list
    		imagePaths.remove(index);
    		imagePaths.add(index, newImage);
	    	
	    	// 清理图片缓存
	    	if (!imagePaths.contains(oldImage)) {
	    		// Reached only when the old path no longer appears at any index, since a duplicate
	    		// elsewhere still needs its bitmap.
	    		Bitmap bitmap = bitmapCache.get(oldImage);
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmapCache.remove(oldImage);
			}
	    	
	    	// 加载新的图片缓存
	    	if (!bitmapCache.containsKey(newImage)) {
	    		Bitmap bitmap = ImageLoader.getBitmapByWidth(newImage, 400, 1, 400);
	    		if (bitmap != null) {
					bitmapCache.put(newImage, bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    	
    	return true;
    }
    
	/**
	 * Gives the File.length of the single path, or "" when the path is empty or does not exist.
	 */
	public static String getFolderSize(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		long all = file.length();
		
		return setFileSize(all);
	}
    
    /**
	 * 转换文件大小
	 */
	public static String setFileSize(long fileS) {
		// Below 1 MiB (1048576 bytes) the size is shown in KB, otherwise in MB, with no decimals
		// and DecimalFormat's default half-even rounding: 1536 bytes gives "2KB" and 2621440 bytes
		// (2.5 MiB) gives "2MB".
		DecimalFormat df = new DecimalFormat("#####");
		float s1 = (fileS / (float) 1048576);
		if (s1 < 1) {
			return df.format(new Float((fileS / (float) 1024)).doubleValue()) + "KB";
		}
		return df.format(new Float(s1).doubleValue()) + "MB";
	}
    
    /**
     * Same KB/MB threshold, but the caller's DecimalFormat pattern sets the digits shown.
     */
    public static String setFileSize(long fileS, String exp) {
		DecimalFormat df = new DecimalFormat(exp);
		float s1 = (fileS / (float) 1048576);
		if (s1 < 1) {
			return df.format(new Float((fileS / (float) 1024)).doubleValue()) + "KB";
		}
		return df.format(new Float(s1).doubleValue()) + "MB";
	}
	
    /**
     * Always in KB, whatever the size.
     */
    public static String setFileSizeKB(long fileS) {
		DecimalFormat df = new DecimalFormat("#####");
        double s = new Float((fileS / (float) 1024)).doubleValue();
		return df.format(s) + "KB";
	}
    
    /**
     * Always in MB, whatever the size.
     */
    public static String setFileSizeMB(long fileS) {
		DecimalFormat df = new DecimalFormat("#####");
		float s = (float) (fileS / (float) 1048576);
		return df.format(new Float(s).doubleValue()) + "MB";
	}
    
    /**
     * Sums the sizes of all selected files; a single empty or missing path makes the whole result
     * "".
     */
    public static String getTotalFolderSize() {
    	long all = 0;
    	for (String picPath : mSelectedImagePaths) {
    		if (TextUtils.isEmpty(picPath)) {
				return "";
			}
    		
    		File file = new File(picPath);
    		if (!file.exists()) {
				return "";
			}
    		
    		all += file.length();
    	}
    	
		return setFileSize(all);
    }

}
