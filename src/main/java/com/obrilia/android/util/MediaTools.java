/*
 * Static helpers that launch gallery, camera and crop activities for image input. The constants
 * give request codes for onActivityResult. The capture path comes from one of two places. When
 * FileStore.isSDCardFull() is true, a directory under the first readable DCIM root is used, found
 * by chooseCameraPath and cached in camerPath. Otherwise FileStore.genNewFilePath is used. Callers
 * keep the path returned by startCameraActivityForResult so they can read the photo once the
 * result comes back.
 */
package com.obrilia.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.braranor.cocovoice.utils.DisplayUtils;

import java.io.File;
import java.util.UUID;

public class MediaTools {
	
	/**
	 * Request codes for gallery, camera and crop results; callers pass them as request_code and
	 * match them in onActivityResult.
	 */
	public static final int IMAGE_FROM_ALBUM = 240;

	public static final int IMAGE_FROM_CAMERA = 241;

	public static final int IMAGE_FROM_CROP = 242;

	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	public static final String[] kCameraRootPaths = {
		"/data/media/DCIM/",
		"/data/sdcard/DCIM/",
		"/sdcard/DCIM/",
		"/mnt/sdcard/DCIM/"
	};
	
	/**
	 * Cache for chooseCameraPath, kept for the life of the process once a directory has been
	 * found.
	 */
	public static String camerPath = null;

	public static void chooseAlbum(Context ctx, int request_code){
		// ctx must be an Activity, because the cast fails for any other Context.
		Activity a = (Activity)ctx;

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType(IMAGE_UNSPECIFIED);
		intent.putExtra("return-data", true);
		a.startActivityForResult(intent, request_code);
	}
	
	public static String chooseCameraPath(){
		String camerPath;
		if(!TextUtils.isEmpty(MediaTools.camerPath)){
			camerPath = MediaTools.camerPath;
		}else{
			// Roots are tried in array order, and the first entry of the first listable root wins.
			// For example, "/sdcard/DCIM/" holding "Camera" gives "/sdcard/DCIM//Camera".
			for(int i=0;i<kCameraRootPaths.length; ++i){
				String path = kCameraRootPaths[i];
				File root = new File(path);
				String[] names = root.list();
				if(root.exists() && names != null){
					for(String name : names){
						camerPath = path + "/" + name;
						File dir = new File(camerPath);
						dir.canWrite();
						if(dir.exists()){
							MediaTools.camerPath = camerPath;
							return camerPath;
						}
					}
				}
			}
			// The empty result isn't cached, so the next call scans the roots again.
			camerPath = "";
		}
		return camerPath;
	}
	
	public static boolean isCameraSupport(Context ctx) {
		// If the card isn't full, the app's own storage is used and the camera counts as
		// supported. If it is full, the stock camera package must be installed and a DCIM
		// directory must exist.
		if (FileStore.isSDCardFull()) {
			PackageInfo pi = null;
			try {
				pi = ctx.getPackageManager().getPackageInfo("com.android.camera", 0);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (pi != null) {
				String path = chooseCameraPath();
				return !TextUtils.isEmpty(path);
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public static String startCameraActivityForResult(Activity a, int request_code){
		String targetPath;
		// Without mounted external storage, a toast is shown and "" is returned, and no activity
		// is started.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DisplayUtils.makeText(a, "请插入sdcard", Toast.LENGTH_SHORT).show();
			return "";
		}
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (FileStore.isSDCardFull()) {
			// When the card is full, the intent is bound to the stock camera package and the photo
			// is written into the DCIM directory under a random UUID name.
			intent.setPackage("com.android.camera");
			String path = chooseCameraPath() + "/";
			targetPath = path + UUID.randomUUID() + ".jpg";
		} else {
			targetPath = FileStore.genNewFilePath(".jpg");
		}
		Uri target = Uri.fromFile(new File(targetPath));
		// EXTRA_OUTPUT makes the camera write the full image to targetPath, so the result intent
		// isn't the image source.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
		a.startActivityForResult(intent, request_code);
		return targetPath;
	}

	public static void startAlbumActivity(Activity a, int requestcode){
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DisplayUtils.makeText(a, "请插入sdcard", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		try{
			Intent str =  new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			a.startActivityForResult(str, requestcode);
		}catch(ActivityNotFoundException e){
			DisplayUtils.makeText(a, "没有可用的相册软件", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses the same path choice as startCameraActivityForResult but launches nothing.
	 */
	public static String genTakeCameraImagePath(Context ctx) {
		String targetPath;
		if (FileStore.isSDCardFull()) {
			String path = chooseCameraPath() + "/";
			targetPath = path + UUID.randomUUID() + ".jpg";
		} else {
			targetPath = FileStore.genNewFilePath(".jpg");
		}
		return targetPath;
	}
	
	public static void chooseAlbumCrop(Activity a,
		int ox, int oy, int x, int y,
		int reuqest_code)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType(IMAGE_UNSPECIFIED);
		
		// aspectX/aspectY set the crop ratio and outputX/outputY the output size. return-data asks
		// for the cropped bitmap to come back in the result extras.
		intent.putExtra("crop", "true");


		intent.putExtra("aspectX", ox);
		intent.putExtra("aspectY", oy);
		intent.putExtra("mScale", false);
		intent.putExtra("outputX", x);
		intent.putExtra("outputY", y);
		
		intent.putExtra("noFaceDetection", true);

		intent.putExtra("return-data", true);
		a.startActivityForResult(intent, reuqest_code);
	}

	public static void startCropActivityForResult(Activity a,
		int ox, int oy, int x, int y,
		int reuqest_code, String path)
	{
		// With a null path nothing is launched, so no result arrives for reuqest_code.
		if (path == null) {
			return;
		}
		File file = new File(path);
		Uri imageUri = Uri.fromFile(file);

		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
     	 
     	intent.putExtra("aspectX", ox);
		intent.putExtra("aspectY", oy);
		intent.putExtra("mScale", false);
		intent.putExtra("outputX", x);
		intent.putExtra("outputY", y);
		
		intent.putExtra("noFaceDetection", true);

		intent.putExtra("return-data", true);
		a.startActivityForResult(intent, reuqest_code);
	}
}
