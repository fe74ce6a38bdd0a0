/*
 * Shows one camera mode icon and turns touches on it into ModeIconListener callbacks. setIcon
 * records the mode and position, sets the image and installs a touch listener. Every touch goes
 * through a GestureDetector, which reports single taps as onClick. When the listener allows
 * shooting at this position, raw presses are also forwarded, with extra down, up and cancel calls
 * in VIDEO mode. The listener may be set before or after setIcon, since the touch code reads the
 * field when each event arrives.
 */
package com.nordeno.android.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordeno.android.sdk.R;

public class CameraModeIconView extends FrameLayout {
  public enum Mode {PICTURE, GIF, VIDEO}

  private ModeIconListener listener;
  private ImageView icon;
  private Mode mode;
  private int position;

  public CameraModeIconView(final Context context) {
    super(context);
    initialize();
  }

  public CameraModeIconView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  private void initialize() {
    inflate(getContext(), R.layout.nordeno_view_camera_mode_icon, this);
    icon = (ImageView) findViewById(R.id.nordeno_icon);
  }

  public void setIcon(final int resId, final Mode mode, final int position) {
    this.mode = mode;
    this.position = position;
    icon.setImageResource(resId);
    // Each call installs a new touch listener with its own GestureDetector, which replaces the
    // previous one.
    icon.setOnTouchListener(new OnTouchListener() {

      private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
          if (listener != null) {
            // Reports the mode and position passed to this setIcon call.
            listener.onClick(mode, position);
          }
          return super.onSingleTapUp(e);
        }
      });

      @Override
      public boolean onTouch(final View view, final MotionEvent event) {

        // The detector sees every event, even when no listener is set or shooting is refused, so
        // taps still count as clicks.
        gestureDetector.onTouchEvent(event);

        // Events stop here when no listener is set or canShootPicture(position) returns false.
        if (listener != null && listener.canShootPicture(position)) {
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              if (mode == Mode.VIDEO) {
                listener.onVideoDown();
              }
              // Press actions go out on down, move and pointer changes, but not on up or cancel.
              listener.onCameraPressAction(view, event);
              break;
            case MotionEvent.ACTION_UP:
              if (mode == Mode.VIDEO) {
                listener.onVideoUp();
              }
              break;
            case MotionEvent.ACTION_CANCEL:
              if (mode == Mode.VIDEO) {
                listener.onVideoCancel();
              }
              break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
              listener.onCameraPressAction(view, event);
              break;
            default:

              break;
          }
        }
        // Consuming every event, including the first down, keeps the rest of the gesture coming to
        // this listener.
        return true;
      }
    });
  }


  public interface ModeIconListener {
    boolean canShootPicture(int position);

    void onCameraPressAction(View view, MotionEvent event);

    void onClick(Mode mode, int position);

    void onVideoUp();

    void onVideoDown();

    void onVideoCancel();
  }

  public void setModeIconListener(final ModeIconListener listener) {
    this.listener = listener;
  }

}
