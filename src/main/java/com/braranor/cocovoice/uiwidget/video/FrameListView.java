/*
 * Shows a row of thumbnails sampled evenly across a video. setDataSource opens the file and reads
 * its duration. The first draw with a usable width sizes the tiles and starts a background thread
 * that extracts and scales one frame per tile, while a timer redraws every 800ms so tiles appear
 * as they arrive. releaseFrames stops the timer, recycles the thumbnails and releases the
 * retriever under the same lock the thread holds for each frame.
 */
package com.braranor.cocovoice.uiwidget.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class FrameListView extends View {

	private static final String TAG = "FrameListView";
	private MediaMetadataRetriever retriever = null;
	private float frameWidth;
	private int frameHeight;
	private int frameCount;
	private long durationMs;
	private long frameIntervalUs;
	private Bitmap[] frames;
	private Timer refreshTimer;
	private FrameRefreshTask refreshTask;
	private AtomicBoolean framesReady = new AtomicBoolean(false);
	private AtomicBoolean stopped = new AtomicBoolean(false);
	boolean initialized;
	public FrameListView(Context context) {
		super(context);
	}

	public FrameListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public FrameListView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	@SuppressLint("NewApi")
	public void setDataSource(String videoPath){
		// Below API 10 the retriever stays null, so the extraction thread returns at once and the
		// strip stays empty.
		if(Build.VERSION.SDK_INT < 10)
			return;
			
		retriever = new MediaMetadataRetriever();
		try{
			retriever.setDataSource(videoPath);
			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			durationMs = Long.parseLong(time);
		}catch (Exception e) {
			AZusLog.e(TAG, e);
		}
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Extraction waits for a draw because the tile count depends on the measured width.
		if(!initialized){
			startExtraction();
		}else if(framesReady.get() && frames != null && frames.length > 0){
			for(int i=0; i<frames.length; i++){
				// Slots not yet filled, or already recycled by releaseFrames, are skipped.
				if(frames[i] == null || frames[i].isRecycled()) continue;
				canvas.drawBitmap(frames[i], i*frameWidth, 0, null);
			}
		}

		super.onDraw(canvas);
	}
	
	@SuppressLint("NewApi")
	private void startExtraction(){
		frameHeight = AppUtils.dipToPx(42f);
		// Tiles are about as wide as they are tall. Example: a 400px width with 42px tiles gives 9
		// tiles, each stretched to 44.44px so the row fills the width.
		frameCount = getMeasuredWidth() / frameHeight;
		// When the width is less than one tile, initialized stays false and the next draw tries
		// again.
		if(frameCount <= 0) return;
		frameWidth = 1.0f * getMeasuredWidth() / frameCount;
		// Samples are spaced evenly in microseconds: a 9000ms video split into 9 tiles gives
		// frames at 0s, 1s, and so on up to 8s.
		frameIntervalUs = (durationMs * 1000) / frameCount;
		frames = new Bitmap[frameCount];
		Thread extractTask = new Thread(new Runnable() {
			public void run() {
				if(retriever == null) return;
				for(int i=0;i<frameCount;i++){
					if(stopped.get()) return;
					// Holding the view's lock stops releaseFrames from releasing the retriever in
					// the middle of a frame; once it has been released, the null check ends the
					// thread.
					synchronized (FrameListView.this) {
						if(retriever == null) return;
						Bitmap frame = retriever.getFrameAtTime(frameIntervalUs * i);
						if(frame != null){
							frames[i] = scaleFrame(frame);
							frame.recycle();
						}
					}
					
					framesReady.set(true);
				}
				stopTimer();
				postInvalidate();
			}
		});
		extractTask.start();
		startTimer();
		initialized = true;
	}
	
	private Bitmap scaleFrame(Bitmap frame){
		if(frame.getWidth() == 0 || frame.getHeight() == 0) return frame;
		
		Matrix matrix = new Matrix();
		float scaleWidth = 1.0f * frameWidth / frame.getWidth();
		float scaleHeight = 1.0f * frameHeight / frame.getHeight();
		matrix.postScale(scaleWidth, scaleHeight);
		
		return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
	}
	
	@SuppressLint("NewApi")
	public void releaseFrames(){
		stopTimer();
		for(int i=0; frames != null && i<frames.length; i++){
			if(frames[i] != null && !frames[i].isRecycled())
				frames[i].recycle();
		}
		
		synchronized (this) {
			try{
				if(retriever != null){
					retriever.release();
					retriever = null;
				}
			}catch (Exception e) {
				AZusLog.e(TAG, e);
			}
		}	
	}
	
	class FrameRefreshTask extends TimerTask{
		/**
		 * Runs on the timer thread, so it uses postInvalidate rather than invalidate.
		 */
		public void run() {
			if(stopped.get()){
				stopTimer();
				return;
			}
			postInvalidate();
		}
	}
	
	private void startTimer(){
		refreshTimer = new Timer();
		refreshTask = new FrameRefreshTask();
		// The first redraw comes after 200ms and then one every 800ms, until the extraction thread
		// or the stopped flag cancels the timer.
		refreshTimer.schedule(refreshTask, 200, 800);
	}
	
	private void stopTimer(){
		if(refreshTimer != null){
			refreshTimer.cancel();
			refreshTimer = null;
		}
		
		if(refreshTask != null){
			refreshTask.cancel();
			refreshTask = null;
		}
	}
}
