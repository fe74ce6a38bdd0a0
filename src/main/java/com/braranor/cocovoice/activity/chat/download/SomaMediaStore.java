/*
 * Builds file paths for captured, saved, migrated and cached media, and creates the folders they
 * need. Init must run first: it sets the external root on shared storage and the internal root
 * under the app files directory, both ending in <package>/Media/, and until then both roots are
 * null. The time-based path builders pick external storage while the SD card is not full and fall
 * back to internal, naming files from local time plus elapsed milliseconds. migrateMediaFile and
 * saveMediaFileFromNordeno move existing files into these folders by rename, and the cache lookups
 * delegate to FileCacheStore and the moments LRU cache.
 */
package com.braranor.cocovoice.activity.chat.download;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.cocovoice.consts.CocoConstants;
import com.braranor.cocovoice.utils.CocoLruFileCacheManager;
import com.braranor.cocovoice.utils.HelperFunc;
import com.nordeno.android.sdk.models.Frame;
import com.nordeno.android.sdk.models.SDKResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SomaMediaStore {
	
    
    /**
     * Media kinds accepted by migrateMediaFile; each picks a subfolder and an extension, and an
     * unknown value is handled like TYPE_DEFAULT.
     */
    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_PIC = 1;
    public final static int TYPE_VIDEO = 2;
    public final static int TYPE_MUSIC = 3;
    
    /**
     * Subfolder names are appended directly to a media root, so each ends with a slash.
     */
    public final static String SOMA_IMAGES = "SOMA Images/";
    public final static String SOMA_VIDEOS = "SOMA Video/";
    public final static String SOMA_MUSIC = "SOMA Music/";
    
    private static String externalMediaRoot = null;
    private static String internalMediaRoot = null;
    
    /**
     * Makes Init do its folder setup once per process; later calls return at once, even with
     * another Context.
     */
    private static boolean initialized = false;
    
    public static void Init(Context ctx) {
		
    	if (initialized) {
    		return;
    	}
    	
		String appName = ctx.getPackageName();
		externalMediaRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appName + "/Media/";
		internalMediaRoot = ctx.getFilesDir().getAbsolutePath() + "/" + appName + "/Media/";

		// 创建内置存储媒体文件目录
		File fRoot = new File(internalMediaRoot);
		if (!fRoot.exists()) {
			fRoot.mkdirs();
		}

		String imageFolder = internalMediaRoot + SOMA_IMAGES;
		File fImage = new File(imageFolder);
		if (!fImage.exists()) {
			fImage.mkdirs();
		}

		String videoFolder = internalMediaRoot + SOMA_VIDEOS;
		File fVideo = new File(videoFolder);
		if (!fVideo.exists()) {
			fVideo.mkdirs();
		}
		
		String musicFolder = internalMediaRoot + SOMA_MUSIC;
		File fMusic = new File(musicFolder);
		if (!fMusic.exists()) {
			fMusic.mkdirs();
		}
		
		// 创建SD卡媒体文件目录
		if (FileStore.isSDCardAvailable()) {
			File fRootSD = new File(externalMediaRoot);
			if (!fRootSD.exists()) {
				fRootSD.mkdirs();
			}

			String imageFolderSD = externalMediaRoot + SOMA_IMAGES;
			File fImageSD = new File(imageFolderSD);
			if (!fImageSD.exists()) {
				fImageSD.mkdirs();
			}

			String videoFolderSD = externalMediaRoot + SOMA_VIDEOS;
			File fVideoSD = new File(videoFolderSD);
			if (!fVideoSD.exists()) {
				fVideoSD.mkdirs();
			}
			
			String musicFolderSD = externalMediaRoot + SOMA_MUSIC;
			File fMusicSD = new File(musicFolderSD);
			if (!fMusicSD.exists()) {
				fMusicSD.mkdirs();
			}
			
			String gameFolderSD = externalMediaRoot + "SOMA Games/";
			File fGameSD = new File(gameFolderSD);
			if (!fGameSD.exists()) {
				fGameSD.mkdirs();
			}
		}

		initialized = true;
    }

    /**
     * Returns null when the SD card is unavailable, so callers must handle a missing games folder.
     */
    public static String getGameApkFileRootDir(){
        if(FileStore.isSDCardAvailable()){
            return externalMediaRoot + "SOMA Games/";
        }
        return null;
    }

    public static String getTakeCameraImagePath(){
    	return genNewFilePathWithTime(SOMA_IMAGES, "pic_", ".jpg");
    }
    
    public static String getTakeVideoPath(){
    	return genNewFilePathWithTime(SOMA_VIDEOS, "vid_", ".mp4");
    }
    
    /**
     * Saved images get .gif or .jpg from the flag; these save paths sit under
     * CocoConstants.SAVE_PATH rather than the media roots and are null while the SD card is full.
     */
    public static String getSaveImagePath(boolean isGif){
    	String ext = isGif ? ".gif" : ".jpg";
    	return buildSaveFilePath(ext);
    }
    
    public static String getSaveVideoPath(){
    	return buildSaveFilePath(".mp4");
    }
    
    public static String getSaveMusicPath() {
    	return buildSaveFilePath(".mp3");
    }
    
    /**
     * 根据当前时间生成新文件名（包含绝对路径）
     * @param subFolder
     * @param pre
     * @param postfix
     * @return
     */
    public static String genNewFilePathWithTime(String subFolder, String pre, String postfix){   
    	// rootFile is a separator, then local time formatted as yyyyMMdd_HHmmss_, then the
    	// milliseconds since boot, e.g. a tail of "_HHmmss_" digits followed by 123456.
    	String rootFile = getPathWithTime("");
        
        if (subFolder == null) {
        	subFolder = "";
        }
        
        String filepath = null;
        // External is chosen when the SD card is not full, internal when only internal storage has
        // room, and external again when both are full, so a path is always returned.
        if(!FileStore.isSDCardFull()){
        	filepath = externalMediaRoot + subFolder + rootFile;
        } else if(!FileStore.isInnerStorageFull()) {
        	filepath = internalMediaRoot + subFolder + rootFile;
        } else {
        	filepath = externalMediaRoot + subFolder + rootFile;
        }
        
		if (!TextUtils.isEmpty(postfix)) {
			filepath = filepath + postfix;
		}
		
		// Creates the parent folders; a failure is only printed and the path is still returned.
		try {
			File file = new File(filepath);
			new File(file.getParent()).mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return filepath;
    }
    
    public static String genNewFilePathInSomaFolder(String filename) {
		String filepath = null;
		// Returns null when the SD card is full or creating SAVE_PATH throws; otherwise SAVE_PATH
		// followed directly by the filename, with no separator added.
		if (!FileStore.isSDCardFull()) {
			try {
				File f2 = new File(CocoConstants.SAVE_PATH);
				if (!f2.exists()) {
					f2.mkdirs();
				}
				filepath = CocoConstants.SAVE_PATH + filename;
			} catch (Exception e1) {
				return null;
			}
		}

		return filepath;
	}
    
    private static String buildSaveFilePath(String postfix){
    	String filepath = null;
    	if (!FileStore.isSDCardFull()) {
    		// The time-based name is appended straight to SAVE_PATH, without the leading separator
    		// that getPathWithTime adds.
    		filepath = CocoConstants.SAVE_PATH 
    				+ new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.US).format(new Date())
    		         + String.valueOf(SystemClock.elapsedRealtime());
    		if (!TextUtils.isEmpty(postfix)) {
                filepath = filepath + postfix;
            }
    		try {
				File file = new File(filepath);
				new File(file.getParent()).mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	} 
    	
		return filepath;
    }
    
    /**
     * 迁移媒体文件
     * @param filePath
     * @param type
     * @return
     */
    public static String migrateMediaFile(String filePath, int type){
    	// Returns the new path, or an empty string when the source file is missing or the last
    	// rename fails.
    	String retStr = "";
    	File localFile = new File(filePath);
    	if(!localFile.exists()){
    		return retStr;
    	} 
    	
    	String rootFile = getPathWithTime("");
        
    	String subFolder = getSubFolderForType(type);
        String postfix = getExtensionForType(filePath, type);
        
        // With a usable SD card the file is first renamed into the external folder; a target equal
        // to the source or a successful rename returns at once, and only a failed rename falls
        // through to the internal folder.
        if (FileStore.isSDCardAvailable() && !FileStore.isSDCardFull()) {
        	retStr = externalMediaRoot + subFolder + rootFile + postfix;
        	if(!filePath.equals(retStr) && !FileUtil.renameFile(filePath, retStr)){
        		retStr = internalMediaRoot + subFolder + rootFile + postfix;
        	} else {
        		return retStr;
        	}
        } else {
        	retStr = internalMediaRoot + subFolder + rootFile + postfix;
        }
        
        // The internal target gets its parent folders created before the rename; a source already
        // at that path is returned unchanged.
        if(!filePath.equals(retStr)){
        	(new File(retStr)).getParentFile().mkdirs();
        	if(!FileUtil.renameFile(filePath, retStr)){
        		retStr = "";
        	}
        }
        
    	return retStr;
    }
    
    /**
     * 根据类型获取子目录
     * @param type
     * @return
     */
    private static String getSubFolderForType(int type){
    	// TYPE_DEFAULT and any unknown type share the images folder.
    	switch (type) {
        case TYPE_PIC:
        	return SOMA_IMAGES;
        case TYPE_MUSIC: 
        	return SOMA_MUSIC;
        case TYPE_VIDEO:
        	return SOMA_VIDEOS;
        case TYPE_DEFAULT:
        default:
        	return SOMA_IMAGES;
    	}
    }
    
    /**
     * 根据类型获取后缀
     * @param type
     * @return
     */
    private static String getExtensionForType(String filePath, int type){
    	switch (type) {
        // Only pictures look at the file, taking .gif when HelperFunc.isGif reports so;
        // TYPE_DEFAULT and unknown types get no extension, so such migrated files have none.
        case TYPE_PIC:// 图片细分gif、jpg
        	if (HelperFunc.isGif(filePath)) {
				return ".gif";
			} else {
				return ".jpg";
			}
        case TYPE_MUSIC: 
        	return ".mp3";
        case TYPE_VIDEO:
        	return ".mp4";
        case TYPE_DEFAULT:
        default:
        	return "";
    	}
    }
    
    /**
     *  Get postfix. If no exist, an empty string.
     *
     * @param filePath
     * @return
     */
    public static String getFilePostfix(String filePath){
    	String postFix = "";
    	if (!TextUtils.isEmpty(filePath)) {
			// A dot inside a folder name leaves a separator in the tail, so "/a.b/file" yields ""
			// while "/x/pic.png" yields ".png".
			int index = filePath.lastIndexOf(".");
			if (index != -1) {
				postFix = filePath.substring(index, filePath.length());
				if (postFix.lastIndexOf(File.separator) != -1) {
					// High-chance no postfix
					postFix = "";
				}
			}
		}

		return postFix;
	}

    
    

    /**
     * Get file prefix path with time 
     * @param path
     * @return
     */
    private static String getPathWithTime(String path){
    	// Milliseconds since boot follow the wall-clock seconds, so names made within the same
    	// second differ unless they fall in the same millisecond.
    	String prePath = path + File.separator 
                + new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.US).format(new Date())
                + String.valueOf(SystemClock.elapsedRealtime());
    	return prePath;
    }
       
    /**
     * save Media File from nordeno
     * 
     * @param response
     * @return
     */
    public static String saveMediaFileFromNordeno(SDKResponse response) {
        // Returns null when the response has no path, the clip type is not GIF, PICTURE or VIDEO,
        // or the rename fails or throws; the new path keeps the source file's extension.
        String path = null;
        String filePath = response.getPath();
        if (!TextUtils.isEmpty(filePath)) {
            Frame.ClipType type = response.getType();
            String postfix = SomaMediaStore.getFilePostfix(filePath);
            if (type == Frame.ClipType.GIF) {
                path = SomaMediaStore.genNewFilePathWithTime(SomaMediaStore.SOMA_IMAGES,
                        "gif_", postfix);
            } else if (type == Frame.ClipType.PICTURE) {
                path = SomaMediaStore.genNewFilePathWithTime(SomaMediaStore.SOMA_IMAGES,
                        "pic_", postfix);
            } else if (type == Frame.ClipType.VIDEO) {
                path = SomaMediaStore.genNewFilePathWithTime(SomaMediaStore.SOMA_VIDEOS,
                        "vid_", postfix);
            }

            try {
                if (path != null) {
                    // Only a successful rename adds the new path to the gallery.
                    if (FileUtil.renameFile(filePath, path)) {
                        // 写入相册
                        FileUtil.addMediaToGallery(path);
                    } else {
                        path = null;
                    }
                }
            } catch (Exception e) {
                path = null;
                e.printStackTrace();
            }
        }
        return path;
    }
    
    
    public static String getCacheFilePathByUrl(String url) {
        // Checks FileCacheStore first, then the moments LRU cache, and turns an empty result from
        // both into null.
        String path = FileCacheStore.getCacheFilePathByUrl(url);
        if (TextUtils.isEmpty(path)) {
            path = CocoLruFileCacheManager.getMomentsInstance().getCacheFilePathByUrl(url);
            if (TextUtils.isEmpty(path)) {
                path = null;
            }
        }
        return path;
    }
    
    public static String getCachePath(String url) {
        // Unlike getCacheFilePathByUrl, this neither falls back to the moments cache nor turns an
        // empty result into null.
        return FileCacheStore.getCacheFilePath(url);
    }
}
