/*
 * Posts itself to a handler bound to the constructing thread's looper, and each run calls
 * updateFrame, which returns early when no ImageView is attached. stopAnimation drops pending
 * messages whose what is 2550 and resets frameIndex; the inner handler, on receiving 2550,
 * replaces any queued 2550 with a new one sent 8 ms later.
 */
package com.braranor.baba.activity.setting.wiget;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class WebloginAniImageView implements Runnable {
	private static int[] frames = new int[]{};
	private AnimationHandler handler;
	private ImageView imageView;

	private int frameIndex = 0, frameCount = frames.length;

	public WebloginAniImageView() {
		handler = new AnimationHandler();
	}

	public void attachView(ImageView view) {
		imageView = view;
	}

	public void beginAnimation() {
		handler.post(this);
	}

	public void stopAnimation() {
		handler.removeMessages(2550);
		frameIndex = 0;
	}

	private void updateFrame() {
		if (imageView == null) {
			return;
		}
	}

	@Override
	public void run() {
		updateFrame();
	}

	private class AnimationHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2550:
				removeMessages(2550);
				sendEmptyMessageDelayed(2550, 8L);
				break;
			default:
				break;
			}
		}
	}

}
