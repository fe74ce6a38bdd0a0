/*
 * Activity that loads the image at the ORG_PATH extra into a crop view, passing the CROP_STYLE
 * float (default 1.0) to load. On save it writes the cropped bitmap to a new file on a worker
 * thread and returns that path as CROP_RESULT with RESULT_OK. Discard, a null crop bitmap or a
 * missing output file each end with RESULT_CANCELED. The saving flag keeps repeated taps from
 * starting a second save, and the activity finishes after any save attempt.
 */
package com.braranor.cocovoice.utils.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.FileStore;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.uiwidget.PhotoCropView;
import com.braranor.cocovoice.utils.ThreadUtils;

import java.io.File;

public class CropImage extends BaseActivity{
	
	private PhotoCropView cropView;
	private boolean saving;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setDefaultStatusBar();

		setContentView(R.layout.cropimage);
		
		String filePath = getIntent().getStringExtra("ORG_PATH");
		if(TextUtils.isEmpty(filePath)){
			finish();
		}
		cropView = (PhotoCropView)findViewById(com.norlanex.mdt.R.id.image);

		boolean result = cropView.load(filePath, null, getIntent().getFloatExtra("CROP_STYLE", 1.0F));
		if(!result){
			finish();
		}
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
	}
	
	private void saveCrop(){
		// saving is never cleared, because every path after this point finishes the activity.
		if(saving){
			return;
		}
		saving = true;
		final Bitmap bitmap = cropView.getBitmap();
		if(bitmap != null){
			ThreadUtils.startThread(new Runnable() {
				
				@Override
				public void run() {
					saveBitmap(bitmap);
				}
			}, "savecropth");
		}else{
			// The error toast adds a code: -10 when the view gives no bitmap, and -11 in
			// saveBitmap when the written file can't be found.
			showShortToastMessage(getResources().getString(R.string.network_error) + "-10");
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
	}
	
	private void saveBitmap(Bitmap bmp){
		String filepath = FileStore.genNewFilePath();
		boolean isFailed = false;
		if(bmp == null){
			isFailed = true;
		}
		if(!isFailed){
			ImageUtil.writeBitmap(filepath,bmp);
			// Success is judged only by whether the file exists afterwards, since writeBitmap's
			// result isn't checked.
			File file = new File(filepath);
			if(!file.exists()){
				isFailed = true;
			}
		}
		if(isFailed){
			showShortToastMessage(getResources().getString(R.string.network_error) + "-11");
			setResult(RESULT_CANCELED);
		}else{
			Intent intent = new Intent();
			intent.putExtra("CROP_RESULT", filepath);
			setResult(RESULT_OK, intent);
		}
		// saveBitmap runs on the worker thread, so releasing the view and finishing are handed to
		// postSafely instead of running here.
		postSafely(new Runnable() {
			
			@Override
			public void run() {
				cropView.release();
				finish();
			}
		});
	}
}
