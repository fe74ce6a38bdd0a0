package com.braranor.cocovoice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.walkietalk.WalkieTalkieActivity;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;

/**
 * Floating bar shown at the top of the screen during an active walkie-talkie session. It is driven
 * only by the intents built in requestShowTopBar and requestHideTopBar.
 */
public class WalkieTalkieService extends Service {

    private static final String SERVICE_ACTION_DISPLAY_TOP_BAR = "SERVICE_ACTION_DISPLAY_TOP_BAR";
    private static final String SERVICE_ACTION_HIDE_TOP_BAR = "SERVICE_ACTION_HIDE_TOP_BAR";

    private Handler handler;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View topBarView;

    @Override
    public void onCreate() {
        super.onCreate();
        // The view is inflated, added and removed on the main thread, so all bar work is posted to
        // this handler.
        handler = new Handler(getMainLooper());
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only posts the removal, so the removal task runs after onDestroy has returned.
        hideTopBar();
    }

    /**
     * Null intents and unknown actions do nothing.
     */
    private void handleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (SERVICE_ACTION_DISPLAY_TOP_BAR.equals(action)) {
            showTopBar();
        } else if (SERVICE_ACTION_HIDE_TOP_BAR.equals(action)) {
            hideTopBar();
        }
    }

    private void showTopBar() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again when the task runs, because the session may have ended after the
                // request was made.
                if (CallStateManager.getInstance().isWalkieTalkActive()) {
                    // create top bar
                    if (topBarView == null) {
                        // The view and layout params are built once and reused on every later
                        // show.
                        topBarView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wt_top_bar, null);
                        topBarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click with no active session removes the bar instead of
                                // opening the screen.
                                if (CallStateManager.getInstance().isWalkieTalkActive()) {
                                    Intent intent = new Intent(WalkieTalkieService.this.getApplicationContext(), WalkieTalkieActivity.class);
                                    intent.putExtra("KEY_ROOMID", CallStateManager.getInstance().getWalkieTalkState());
                                    // Needed because the activity is started from a service
                                    // context.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    WalkieTalkieService.this.startActivity(intent);
                                } else {
                                    WalkieTalkieService.requestHideTopBar(getApplicationContext());
                                }
                            }
                        });
                    }

                    // create layout params
                    if (layoutParams == null) {
                        float densityDpi = getResources().getDisplayMetrics().density;
                        // 25 dp converted to pixels and rounded up. Density 2.0 gives 50 px;
                        // density 1.5 gives 37.5, which becomes 38.
                        int height = (int) Math.ceil(25 * densityDpi);

                        // Full width and not focusable. Touches outside the bar pass to the
                        // windows below. The system-error window type needs the overlay
                        // permission.
                        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                                (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN),
                                PixelFormat.TRANSLUCENT);
                        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    }
                    // Adding a view that is already attached throws, and the error is only logged.
                    // Repeated show requests therefore leave the single bar in place.
                    try {
                        // add top bar
                        getWindowManager().addView(topBarView, layoutParams);
                    } catch (Throwable e) {
                        AZusLog.e("TAG", e);
                    }
                } else {
                    WalkieTalkieService.this.stopSelf();
                }
            }
        });
    }

    private void hideTopBar() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A non-null parent means the bar is attached. A hide without a shown bar only
                // stops the service.
                if (topBarView != null && topBarView.getParent() != null) {
                    try {
                        // remove
                        getWindowManager().removeView(topBarView);
                    } catch (Throwable e) {
                        AZusLog.e("TAG", e);
                    }
                }
                WalkieTalkieService.this.stopSelf();
            }
        });
    }

    private WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Starts the service only while a session is active. The posted task checks this again.
     */
    public static void requestShowTopBar(Context context) {
        if (CallStateManager.getInstance().isWalkieTalkActive()) {
            Intent intent = new Intent(context, WalkieTalkieService.class);
            intent.setAction(SERVICE_ACTION_DISPLAY_TOP_BAR);
            context.startService(intent);
        }
    }

    /**
     * Always starts the service, even if no bar is showing.
     */
    public static void requestHideTopBar(Context context) {
        Intent intent = new Intent(context, WalkieTalkieService.class);
        intent.setAction(SERVICE_ACTION_HIDE_TOP_BAR);
        context.startService(intent);
    }
}
