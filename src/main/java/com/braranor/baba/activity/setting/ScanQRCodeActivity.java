/*
 * Scans QR codes from the camera preview or from a picked picture and acts on the decoded text.
 * The camera opens once the surface exists and the activity is resumed. initCamera then starts a
 * DecodeThread, whose results come back through onDecodeResult. Text that decodes as Base64 of a
 * web login protobuf starts a web login, which onLocalBroadcast moves forward one step per local
 * broadcast until confirmWebLogin closes the screen; other text is handed to AdClickHandler as a
 * URI. Network state, camera readiness and webLoginState together decide whether the web login tip
 * and its animation show.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.SelfEccHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.voip.AdClickHandler;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfficialAccountService;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SelfEccModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ChatMediaListener;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.qrcode.camera.CameraManager;
import com.braranor.cocovoice.utils.qrcode.decoding.CaptureHandler;
import com.braranor.cocovoice.utils.qrcode.decoding.DecodeThread;
import com.braranor.cocovoice.utils.qrcode.decoding.InactivityTimer;
import com.braranor.cocovoice.utils.qrcode.view.ViewfinderView;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.weblogin.proto.WebLoginQrCodePB;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Serves both as the SurfaceHolder callback that drives camera start-up and as the CaptureHandler
 * callback that receives decode results.
 */
public class ScanQRCodeActivity extends BaseActivity implements SurfaceHolder.Callback, CaptureHandler.CaptureCallback {
    private ViewfinderView viewfinder;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. onResume opens the camera only while
     * this is true, so either onResume or surfaceCreated opens it, depending on which finds the
     * other already done.
     */
    private boolean hasSurface;
    /**
     * Reset to null in each onResume and passed unchanged to every DecodeThread built here.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private boolean playBeep;
    private boolean vibrate;
    private MediaPlayer beepPlayer;
    private CaptureHandler captureHandler;
    /**
     * Created 10 ms after the camera opens and dropped in onPause. While it is null,
     * restartDecoding does nothing and getDecodeHandler returns null.
     */
    private DecodeThread decodeThread;
    private SurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    private InactivityTimer inactivityTimer;
    private AudioManager audioManager;
    private LinearLayout netErrorLayout;
    private PictureHelper mediaPicker;
    private boolean fromSomaWeb;
    /**
     * Is -1 until the first updateNetworkState call, which happens in onCreate. It then becomes 1
     * if the network was up or 0 if not, and later network changes never alter it.
     */
    private int webLoginState;
    /**
     * Becomes true only after openDriver succeeds; showWebLoginTip needs it because the animation
     * is sized from the camera framing rect.
     */
    private boolean cameraReady;
    private final MediaPlayer.OnCompletionListener beepCompletionListener;

    public ScanQRCodeActivity() {
        this.fromSomaWeb = false;
        this.webLoginState = -1;
        this.cameraReady = false;
        // Rewinds the beep after each play so that the next start plays it from the beginning.
        this.beepCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer player) {
                player.seekTo(0);
            }
        };
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setTitle(R.string.scan_qr_code);
        this.setBackNavigation(true);
        this.inflateAndAddView(R.layout.activity_scan_qrcode);
        final long currentTimeMillis = System.currentTimeMillis();
        // Must run before anything calls CameraManager.get(), which initCamera and showWebLoginTip
        // both rely on.
        CameraManager.init(this.getApplication());
        this.previewView = (SurfaceView) this.findViewById(R.id.preview_view);
        (this.surfaceHolder = this.previewView.getHolder()).addCallback(this);
        // 3 is SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS.
        this.surfaceHolder.setType(3);
        this.viewfinder = (ViewfinderView) this.findViewById(R.id.viewfinder_view);
        this.netErrorLayout = (LinearLayout) this.findViewById(R.id.net_error_layout);
        this.hasSurface = false;
        this.inactivityTimer = new InactivityTimer(this);
        this.audioManager = (AudioManager) this.getSystemService("audio");
        AZusLog.d("ScanQRCodeActivity", " oncreate showtime == " + (System.currentTimeMillis() - currentTimeMillis));
        // Only screens launched with KEY_IS_SOMAWEB set to true show the web login tip.
        this.fromSomaWeb = this.getIntent().getBooleanExtra("KEY_IS_SOMAWEB", false);
        // Runs before the camera is ready, so it fixes webLoginState and shows only the tip text;
        // its restartDecoding call does nothing because no decode thread exists yet.
        this.updateNetworkState(AppUtils.isNetworkAvailable());
        this.captureHandler = new CaptureHandler(this);
        // A picked picture arrives as a file, and its path is passed to captureHandler as message
        // what 1 with the path in obj.
        this.mediaPicker = new PictureHelper(this, new ChatMediaListener() {
            @Override
            public void onFileReady(final File file, final ChatMessageModel chatMessageModel) {
                final String path = file.getPath();
                final Message message = new Message();
                message.what = 1;
                message.obj = path;
                ScanQRCodeActivity.this.captureHandler.sendMessage(message);
            }

            @Override
            public void onUrlReady(final String s, final ChatMessageModel chatMessageModel) {
            }

            @Override
            public Integer[] getVideoSize(final File file) {
                return null;
            }

            @Override
            public ChatMessageModel getChatMessage() {
                return null;
            }
        });
        this.initMenu();
    }

    private void initMenu() {
        this.clearMenuItems();
        // The only menu action opens the picture picker, whose result reaches onFileReady above.
        this.putMenuItem(1, new BaseActivity.ActionItem(1, R.string.baba_qr_code_extractg, 0, 1, new BaseActivity.ActionCallback() {
            @Override
            public void onAction() {
                ScanQRCodeActivity.this.mediaPicker.pickPicture();
            }
        }));
        this.refreshMenu();
    }

    private void showWebLoginTip() {
        if (!this.fromSomaWeb) {
            return;
        }
        final TextView textView = (TextView) this.findViewById(R.id.tv_web_tip);
        textView.setVisibility(View.VISIBLE);
        final String webLoginUrl = SomaConfigManager.getInstance().getWebDomain();
        textView.setText(this.getActivityContext().getString(R.string.baba_web_login_notice, webLoginUrl));
        // Until the network state is known, no animation decision is made; only the tip text is
        // shown.
        if (this.webLoginState == -1) {
            return;
        }
        if (this.cameraReady) {
            // The animation shows only while the tip pref is unset and the network was up when the
            // screen opened; otherwise both views are hidden.
            if (UserPrefs.isWebloginQrTipShown() || this.webLoginState != 1) {
                this.findViewById(R.id.iv_web_background).setVisibility(View.GONE);
                this.findViewById(R.id.tv_got).setVisibility(View.GONE);
            } else {
                final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) this.findViewById(R.id.iv_web_background);
                simpleDraweeView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams layoutParams;
                if ((layoutParams = (FrameLayout.LayoutParams) simpleDraweeView.getLayoutParams()) == null) {
                    layoutParams = new FrameLayout.LayoutParams(-1, -1);
                }
                // Frames the scan box with a 10 px border. For a 200 by 200 framing rect with top
                // 100, the view becomes 220 by 220 with top margin 90, and gravity 1
                // (Gravity.CENTER_HORIZONTAL) centres it.
                layoutParams.width = CameraManager.get().getFramingRect().width() + 20;
                layoutParams.height = CameraManager.get().getFramingRect().height() + 20;
                layoutParams.topMargin = CameraManager.get().getFramingRect().top - 10;
                layoutParams.gravity = 1;
                simpleDraweeView.setLayoutParams(layoutParams);
                // Loads an animated resource by numeric id through Fresco's res scheme and starts
                // it playing automatically.
                simpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(Uri.parse("res://" + this.getPackageName() + "/2131232571")).build());
                final TextView gotItView = (TextView) this.findViewById(R.id.tv_got);
                gotItView.setVisibility(View.VISIBLE);
                // Hides the animation for this visit only; the shown-tip pref is not changed here.
                gotItView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        simpleDraweeView.setVisibility(View.GONE);
                        gotItView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final long currentTimeMillis = System.currentTimeMillis();
        // If the surface survived the pause, surfaceCreated will not fire again, so the camera is
        // reopened here.
        if (this.hasSurface) {
            this.initCamera(this.surfaceHolder);
        }
        this.decodeFormats = null;
        this.vibrate = true;
        this.playBeep = true;
        // 2 is AudioManager.RINGER_MODE_NORMAL. In silent or vibrate mode no beep plays, but
        // vibration stays on.
        if (this.audioManager.getRingerMode() != 2) {
            this.playBeep = false;
        }
        // Must follow the playBeep decision, because initBeep builds the player only when beeping
        // is allowed.
        this.initBeep();
        this.previewView.requestFocus();
        AZusLog.d("ScanQRCodeActivity", " oncreate showtime == " + (System.currentTimeMillis() - currentTimeMillis));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode thread is stopped and dropped before the driver closes; initCamera recreates
        // both when the screen returns.
        if (this.decodeThread != null) {
            this.decodeThread.quitSynchronously();
            this.decodeThread = null;
        }
        CameraManager.get().closeDriver();
        // Released here and rebuilt by initBeep on the next onResume.
        if (this.beepPlayer != null) {
            this.beepPlayer.release();
            this.beepPlayer = null;
        }
        AZusLog.d("ScanQRCodeActivity", "onpause");
    }

    @Override
    protected void onCleanup() {
        // The timer may already be null after a successful scan.
        if (this.inactivityTimer != null) {
            this.inactivityTimer.shutdown();
        }
    }

    private void initCamera(final SurfaceHolder surfaceHolder) {
        // Any IOException or RuntimeException from opening the camera returns silently.
        // cameraReady then stays false, and no decode thread or tip animation follows.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ex) {
            return;
        } catch (RuntimeException ex2) {
            return;
        }
        if (this.decodeThread == null) {
            // The thread is created 10 ms later on the UI handler; any restartDecoding call before
            // then finds it null and does nothing.
            this.postDelayedSafely(new Runnable() {
                @Override
                public void run() {
                    ScanQRCodeActivity.this.decodeThread = new DecodeThread(ScanQRCodeActivity.this, ScanQRCodeActivity.this.decodeFormats, null);
                }
            }, 10L);
        }
        this.cameraReady = true;
        this.showWebLoginTip();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int n, final int n2, final int n3) {
    }

    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        // Prevents a second initCamera for the same surface.
        if (!this.hasSurface) {
            this.hasSurface = true;
            this.initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        // Only the flag is reset; the camera driver itself is closed in onPause.
        this.hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return this.viewfinder;
    }

    /**
     * DecodeThread is returned as a Handler; the result is null while decoding is stopped.
     */
    public Handler getDecodeHandler() {
        return this.decodeThread;
    }

    public void drawViewfinder() {
        this.viewfinder.drawViewfinder();
        AZusLog.d("ScanQRCodeActivity", " drawViewfinder ");
    }

    /**
     * Drops results silently while offline. Otherwise it counts as activity, beeps, vibrates and
     * shows a loading indicator that the broadcast handlers or error paths later hide.
     */
    public void handleDecodeResult(final Result result, final Bitmap bitmap) {
        if (!AppUtils.isNetworkAvailable()) {
            return;
        }
        if (this.inactivityTimer != null) {
            this.inactivityTimer.onActivity();
        }
        this.playBeepAndVibrate();
        this.showCancelableLoading();
        // A null result or empty text hides the loading and shows the no-code toast.
        if (result != null && !TextUtils.isEmpty(result.getText())) {
            final String trim = result.getText().trim();
            // The scanned text may carry web login keys, so only its length is logged
            AZusLog.e("ScanQRCodeActivity", "QR Code length = " + trim.length());
            if (!TextUtils.isEmpty(trim)) {
                // The first non-empty scan shuts the timer down for good, and later scans skip it.
                if (this.inactivityTimer != null) {
                    this.inactivityTimer.shutdown();
                    this.inactivityTimer = null;
                }
                // Example: text that is not valid Base64 makes Base64.decode throw, so tryWebLogin
                // returns false and the text is opened as a URI with page value 13.
                // ACTION_ACQUIRE_OFFICALPROFILE is filtered on that same value.
                if (!this.tryWebLogin(trim)) {
                    AdClickHandler.handleUriFull(this, Uri.parse(trim), false, true, null, 13, -1, null);
                }
            }
        } else {
            this.dismissLoading();
            this.showShortToast(R.string.scan_qr_nocode);
        }
    }

    /**
     * Asks the web login service to confirm the login; it is called when action_websession_sync
     * reports success.
     */
    private void pauseWebSession() {
        ServiceLocator.getWebLoginService().confirmLogin();
    }

    /**
     * Starts the web login check; it is called when action_update_user_ecc reports success for
     * page 13.
     */
    private void syncUserEcc() {
        ServiceLocator.getWebLoginService().startLoginCheck();
    }

    /**
     * Returns false when the social tab is visible, which lets the web login continue. Otherwise
     * it hides the loading, shows the unrecognized-object dialog and returns true, so the caller
     * treats the code as handled; the parsed message is not read.
     */
    private boolean handleUnrecognizedUser(final WebLoginQrCodePB webLoginQrCodePB) {
        if (SomaConfigManager.getInstance().isSocialTabVisible()) {
            return false;
        }
        this.dismissLoading();
        // Confirming or cancelling both restart decoding, so the user can scan again.
        AlertDialogBuilder.newBuilder(this.getActivityContext()).setTitle(R.string.baba_unrecognized_object).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                ScanQRCodeActivity.this.restartDecoding();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                ScanQRCodeActivity.this.restartDecoding();
            }
        }).create().show();
        return true;
    }

    /**
     * Returns true when the text is taken as a web login. The text is Base64-decoded with default
     * flags, parsed as WebLoginQrCodePB, and its key pair is stored as the user's ECC model for
     * page 13. Any exception along the way, such as bad Base64, a failed parse or a missing key
     * field, returns false.
     */
    private boolean tryWebLogin(final String s) {
        try {
            final WebLoginQrCodePB webLoginQrCodePB = WireUtils.parseMessage(Base64.decode(s, 0), WebLoginQrCodePB.class);
            if (this.handleUnrecognizedUser(webLoginQrCodePB)) {
                return true;
            }
            final SelfEccModel eccModel = SelfEccHelper.createSelfEccModel(webLoginQrCodePB.pub_key.toByteArray(), webLoginQrCodePB.pri_key.toByteArray());
            // onLocalBroadcast continues the login only for an action_update_user_ecc that carries
            // cocoFromPage 13, the page passed here.
            AccountRequestManager.getInstance().updateUserEccWithPage(eccModel, 13);
            final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
            if (currentUser != null) {
                // The login key is set on the current user, which is then written back through
                // setCurrentUser.
                currentUser.setWebloginkey(webLoginQrCodePB.login_key);
            }
            LoginedUserManager.setCurrentUser(currentUser);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void onHandlerMessage(final Message message) {
        super.onHandlerMessage(message);
        // Message what 1 shows a network error toast; what 2 shows the unrecognized-object dialog,
        // and closing it restarts decoding.
        if (message.what == 1) {
            this.showErrorToastRes(R.string.network_error);
        } else if (message.what == 2) {
            this.dismissLoading();
            AlertDialogBuilder.newBuilder(this.getActivityContext()).setTitle(R.string.baba_unrecognized_object).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    ScanQRCodeActivity.this.restartDecoding();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialogInterface) {
                    ScanQRCodeActivity.this.restartDecoding();
                }
            }).create().show();
        }
    }

    @Override
    public void restartDecoding() {
        if (this.decodeThread != null) {
            this.decodeThread.quitSynchronously();
            this.decodeThread = null;
            this.decodeThread = new DecodeThread(this, this.decodeFormats, null);
        }
    }

    private void initBeep() {
        // Builds the player at most once per resume and only when beeping is on. An IOException
        // leaves beepPlayer null, so scans still vibrate but make no sound.
        if (this.playBeep && this.beepPlayer == null) {
            // 3 is AudioManager.STREAM_MUSIC, so the volume keys and the beep both use the music
            // stream.
            this.setVolumeControlStream(3);
            (this.beepPlayer = new MediaPlayer()).setAudioStreamType(3);
            this.beepPlayer.setOnCompletionListener(this.beepCompletionListener);
            final AssetFileDescriptor openRawResourceFd = this.getResources().openRawResourceFd(R.raw.beep);
            try {
                this.beepPlayer.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
                openRawResourceFd.close();
                // The beep plays at one tenth of full volume on both channels.
                this.beepPlayer.setVolume(0.1f, 0.1f);
                this.beepPlayer.prepare();
            } catch (IOException ex) {
                this.beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (this.playBeep && this.beepPlayer != null) {
            this.beepPlayer.start();
        }
        // Vibration is switched on in every onResume and lasts 200 ms per handled scan.
        if (this.vibrate) {
            ((Vibrator) this.getSystemService("vibrator")).vibrate(200L);
        }
    }

    @Override
    protected void registerExtraActions(final IntentFilter intentFilter) {
        super.registerExtraActions(intentFilter);
        intentFilter.addAction("action_weblogin_confirm");
        intentFilter.addAction("action_weblogin_check");
        intentFilter.addAction("action_websession_sync");
        intentFilter.addAction("action_update_user_ecc");
        intentFilter.addAction("action_network_off");
        intentFilter.addAction("action_network_on");
        intentFilter.addAction("action_groupcall_accept");
        intentFilter.addAction("action_videocall_accept");
        intentFilter.addAction("ACTION_ACQUIRE_OFFICALPROFILE");
        intentFilter.addAction("action_get_uid_by_qr_code_end");
    }

    @Override
    protected void onLocalBroadcast(final Context context, final Intent intent) {
        super.onLocalBroadcast(context, intent);
        final String action = intent.getAction();
        AZusLog.d("ScanQRCodeActivity", "action == " + action);
        if ("action_groupcall_accept".equals(action) || "action_videocall_accept".equals(action)) {
            this.finish();
        } else if ("action_network_off".equals(action)) {
            this.updateNetworkState(false);
        } else if ("action_network_on".equals(action)) {
            this.updateNetworkState(true);
        } else if ("ACTION_ACQUIRE_OFFICALPROFILE".equals(intent.getAction())) {
            final int from = intent.getIntExtra("from", 0);
            if (from != 13) {
                return;
            }
            this.dismissLoading();
            final int errCode = intent.getIntExtra("extra_errcode", 166);
            final int code = intent.getIntExtra("code", 0);
            final long accountId = intent.getLongExtra("cocoIdIndex", -1L);
            // For 165, the account's messages open and the scanner closes only when the follow
            // state is 1; any other state just leaves the loading hidden. For 166, also the
            // default when the extra is missing, the region error code shows a toast and restarts
            // decoding; other codes show the not-recognized view.
            switch (errCode) {
                case 165: {
                    final int followStatus = OfficialAccountService.getFollowState(accountId);
                    if (followStatus == 0 || followStatus != 1) {
                        break;
                    }
                    CallUtil.openPublicAccountMsg(this.getActivityContext(), accountId, null);
                    this.finish();
                    break;
                }
                case 166:
                    if (code == ECocoErrorcode.ECocoErrorcode_OFFICIAL_ACCOUNT_SUB_NOT_SUPPORT_USER_REGION.getValue()) {
                        this.showShortToast(R.string.baba_pubacc_regioninvalid);
                        this.restartDecoding();
                        break;
                    }
                    this.showObjectNotRecognized(true);
                    break;
                default:
                    break;
            }
            return;
        }
        if ("action_update_user_ecc".equals(action)) {
            final int errCode = intent.getIntExtra("extra_errcode", 166);
            // A success tagged with any page other than 13 is ignored.
            if (errCode == 165) {
                if (intent.getIntExtra("cocoFromPage", -1) == 13) {
                    this.syncUserEcc();
                }
            } else {
                // Toast length 1 is Toast.LENGTH_LONG.
                Toast.makeText(this, this.getActivityContext().getString(R.string.baba_web_failed_toast), 1).show();
                this.restartDecoding();
                this.dismissLoading();
            }
        } else if ("action_weblogin_check".equals(action)) {
            if (intent.getIntExtra("extra_errcode", 166) == 165) {
                ServiceLocator.getWebSessionService().syncSessions();
            } else {
                Toast.makeText(this, this.getActivityContext().getString(R.string.baba_web_failed_toast), 1).show();
                this.restartDecoding();
                this.dismissLoading();
            }
        } else if ("action_websession_sync".equals(action)) {
            if (intent.getIntExtra("extra_errcode", 166) == 165) {
                this.pauseWebSession();
            } else {
                Toast.makeText(this, this.getActivityContext().getString(R.string.baba_web_failed_toast), 1).show();
                this.restartDecoding();
                this.dismissLoading();
            }
        } else if ("action_weblogin_confirm".equals(action)) {
            // On failure only the loading is hidden; unlike the other steps, decoding is not
            // restarted.
            if (intent.getIntExtra("extra_errcode", 166) == 165) {
                this.confirmWebLogin();
            } else {
                this.dismissLoading();
            }
        } else if ("action_get_uid_by_qr_code_end".equals(action)) {
            this.dismissLoading();
            final int code = intent.getIntExtra("code", -1);
            // Code 0 (with -1 when the extra is missing) opens the friend info page for the uid in
            // MainTabActivity without finishing this screen. The expired code restarts decoding
            // with a toast, and any other code shows an error dialog.
            if (code == 0) {
                final long uid = intent.getLongExtra("cocoIdIndex", -1L);
                final Intent mainTabIntent = new Intent(context, MainTabActivity.class);
                mainTabIntent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_FRIENDINFO);
                mainTabIntent.putExtra("cocoIdIndex", uid);
                mainTabIntent.putExtra("KEY_FROM_QRCODE", true);
                this.getActivityContext().startActivity(mainTabIntent);
            } else if (code == ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_USER_QR_CODE_EXPIRED.getValue()) {
                this.restartDecoding();
                this.showShortToast(R.string.baba_common_qrexpired);
            } else {
                this.showErrorDialog(R.string.network_error, code);
                this.restartDecoding();
            }
        }
    }

    private void confirmWebLogin() {
        // Marks the tip as shown, so later visits skip the animation, then closes the scanner.
        UserPrefs.setWebloginQrTipShown(true);
        this.finish();
    }

    private void updateNetworkState(final boolean b) {
        // Only the first call sets webLoginState and refreshes the tip.
        if (this.webLoginState == -1) {
            this.webLoginState = (b ? 1 : 0);
            this.showWebLoginTip();
        }
        if (this.netErrorLayout != null) {
            // The error layout and the viewfinder's scan line switch together: offline shows the
            // layout and hides the line.
            this.netErrorLayout.setVisibility(b ? View.GONE : View.VISIBLE);
            this.viewfinder.setLineVisible(b);
        }
        // Coming online restarts decoding, which does nothing until the decode thread exists.
        if (b) {
            this.restartDecoding();
        }
    }

    @Override
    public void onDecodeResult(final Result result, final Bitmap bitmap) {
        // Decoding is restarted right after each result, even while a web login or URI request is
        // still pending.
        this.handleDecodeResult(result, bitmap);
        this.restartDecoding();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (this.mediaPicker != null) {
            // Picker results for request code 8023 are handled 50 ms later through
            // postDelayedSafely, and other codes are handled at once; nothing is forwarded while
            // mediaPicker is null.
            if (requestCode == 8023) {
                this.postDelayedSafely(new Runnable() {
                    @Override
                    public void run() {
                        ScanQRCodeActivity.this.mediaPicker.handleActivityResult(requestCode, resultCode, intent);
                    }
                }, 50L);
            } else {
                this.mediaPicker.handleActivityResult(requestCode, resultCode, intent);
            }
        }
    }
}
