/*
 * Shows the signed-in user's avatar, name and a QR code for their link, and lets the user send the
 * code to a chat, save it to the gallery or revoke it. The URL is not known at start: loadQrCode
 * asks AccountRequestManager for it. The result broadcast stores it in qrCodeUrl and calls
 * loadQrCode again, which then encodes it on a worker thread. The worker overlays the avatar as a
 * logo, leaves the bitmap in qrBitmap and sends message 1 to QrHandler, which shows it. Revoking
 * follows the same broadcast path and yields a new URL that replaces the image.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.chat.media.MediaFileManager;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.File;
import java.util.Hashtable;

public class PersonalQrCodeFragment extends ActionBarBaseFragment {
    private View qrWrapper;
    private ContactAvatarWidget avatarWidget;
    private TextView nameText;
    private ImageView qrImage;

    /**
     * Null until a fetch or revoke broadcast delivers a URL; loadQrCode branches on whether it is
     * empty.
     */
    private String qrCodeUrl;
    /**
     * Written by the encoding thread and read by QrHandler after message 1. It is left null, and
     * the image unchanged, if encoding or drawing fails.
     */
    private Bitmap qrBitmap;

    private CurrentUser currentUser;
    private Handler handler;
    /**
     * Each of these three values is used as both the menu key and the item id in setupMenuItems.
     */
    private int actionSendToChat = 1;
    private int actionSaveToPhone = 2;
    private int actionRevoke = 3;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        currentUser = LoginedUserManager.getCurrentUser();
        // QrHandler receives the finished bitmap from the encoding thread through message 1.
        handler = new QrHandler();
    }

    @Override
    public View createView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.createView(inflater, container, savedInstanceState);
        addCustomView(R.layout.fragment_setting_personal_qr_code);
        setTitleRes2(R.string.display_my_qr_code_title);
        setNavigationBackVisible(true);

        qrWrapper = rootView.findViewById(R.id.qr_wrapper);
        avatarWidget = (ContactAvatarWidget) rootView.findViewById(R.id.qr_avatar);
        nameText = (TextView) rootView.findViewById(R.id.qr_name);
        qrImage = (ImageView) rootView.findViewById(R.id.qr_code_image);
        // The menu is set up before the code loads, so its actions are present while the URL is
        // still being fetched.
        setupMenuItems();
        // The avatar must be bound before any encode, since loadQrCode draws the avatar widget
        // as the logo.
        avatarWidget.setUser(currentUser);
        nameText.setText(currentUser.getName());
        loadQrCode();
        return rootView;
    }

    private void setupMenuItems() {
        clearMenuItems();

        // The two save actions share saveQrImage and differ only in the share flag.
        addMenuItem(actionSendToChat, new MenuItemInfo(actionSendToChat, R.string.send_to_chat, 0, 1, new MenuItemListener() {
            @Override
            public void onActionSelected() {
                saveQrImage(true);
            }
        }));

        addMenuItem(actionSaveToPhone, new MenuItemInfo(actionSaveToPhone, R.string.chat_photo_savetophone, 0, 1, new MenuItemListener() {
            @Override
            public void onActionSelected() {
                saveQrImage(false);
            }
        }));
        addMenuItem(actionRevoke, new MenuItemInfo(actionRevoke, R.string.baba_grpqr_revoke, 0, 1, new MenuItemListener() {
            @Override
            public void onActionSelected() {
                // Revoke only sends the request; its outcome arrives as the revoke broadcast
                // handled in handleBroadcast.
                AccountRequestManager.getInstance().revokeQRCode();
                commitHost();
            }
        }));
        refreshMenu();
    }

    private void loadQrCode() {
        // With no URL, a fetch is requested instead; the reply broadcast calls this method again
        // with qrCodeUrl set.
        if(TextUtils.isEmpty(qrCodeUrl)) {
            AccountRequestManager.getInstance().fetchUserQRCode();
            commitHost();
        } else {
            // Encoding runs off the main thread. The result passes through the qrBitmap field and
            // message 1, so the ImageView is set on the handler's thread.
            // The avatar's drawing cache serves as the logo and is captured here on the main
            // thread. If it comes back null, overlayLogo returns the plain code.
            avatarWidget.setDrawingCacheEnabled(true);
            avatarWidget.setDrawingCacheQuality(1048576);
            avatarWidget.buildDrawingCache(true);
            Bitmap cache = avatarWidget.getDrawingCache(true);
            // The cache bitmap is copied because the view owns it and can rebuild or free it while
            // the worker thread is still using it.
            final Bitmap logo = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both sides are 240dp converted to pixels, for example 480 px on a 2x screen.
                    qrBitmap = overlayLogo(encodeQrCode(qrCodeUrl, (int) AppUtils.dpToPxFloat(240), (int) AppUtils.dpToPxFloat(240)), logo);
                    handler.sendEmptyMessage(1);
                }
            }).start();
        }
    }

    private Bitmap encodeQrCode(String baseUrl, int width, int height) {
        try {
            // Returns null for a null or empty URL, or when zxing throws a WriterException;
            // overlayLogo passes a null through, so no image is set.
            if (baseUrl == null || "".equals(baseUrl) || baseUrl.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // MARGIN is the quiet zone around the symbol, in modules; 1 keeps the code close to
            // the edges of the bitmap.
            hst.put(EncodeHintType.MARGIN, "1");
            BitMatrix matrix;
            QRCodeWriter writer = new QRCodeWriter();
            // The writer scales the symbol to the requested size, so the matrix is width by height
            // and can be read one pixel at a time below.
            matrix = writer.encode(baseUrl, BarcodeFormat.QR_CODE, width, height, hst);

            // Row-major ARGB pixels: set modules become opaque black and the rest opaque white. At
            // 480 by 480 the array holds 230,400 ints.
            int[] m = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        m[y * width + x] = 0xff000000;
                    } else
                        m[y * width + x] = 0xffffffff;

                }
            }
            Bitmap qrImgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qrImgBitmap.setPixels(m, 0, width, 0, 0, width, height);
            return qrImgBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Draws the logo, scaled to a fifth of the code's width, on a white oval in the middle of the code
    private static Bitmap overlayLogo(Bitmap qrImage, Bitmap imgLogo) {
        Bitmap qrBitmap = null;
        // A null code gives null and a missing logo gives the plain code. Below, a zero-size code
        // also gives null and a zero-size logo the plain code.
        if (qrImage == null) {
            return null;
        }
        if (imgLogo == null) {
            return qrImage;
        }

        int margin = 5;
        int w = qrImage.getWidth();
        int h = qrImage.getHeight();

        int w1 = imgLogo.getWidth();
        int h1 = imgLogo.getHeight();
        if ((w == 0) || (h == 0)) {
            return null;
        }
        if ((w1 == 0) || (h1 == 0)) {
            return qrImage;
        }
        // For example, a 480 px code with a 120 px logo gives a scale of 0.8, so the logo is drawn
        // 96 px wide.
        float scale = (w * 1.0f / 5) / w1;
        Bitmap canvasBitmap = Bitmap.createBitmap(qrImage.getWidth(), qrImage.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawBitmap(qrImage, 0, 0, null);
            // Scaling about the centre lets the oval and logo be laid out at natural size around
            // the centre, and the scale shrinks them toward it, so they stay centred. The 5 px
            // margin is scaled too, to 4 px at 0.8.
            canvas.scale(scale, scale, w / 2, h / 2);
            RectF rect = new RectF((w - w1) / 2 - margin, (h - h1) / 2 - margin, (w + w1) / 2 + margin, (h + h1) / 2 + margin);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawOval(rect, paint);
            canvas.save();
            canvas.drawBitmap(imgLogo, (w - w1) / 2, (h - h1) / 2, null);
            canvas.restore();
            qrBitmap = canvasBitmap;
        } catch (Exception e) {
            // If drawing throws, qrBitmap stays null, so the method returns null rather than the
            // plain code.
            e.getStackTrace();
        }

        return qrBitmap;
    }

    /**
     * Saves the whole card with avatar, name and code, not just qrBitmap. The capture is posted to
     * the UI thread, the file write runs on a new thread, and the share or toast and the cache
     * cleanup are posted back. When share is true the image is forwarded; when false, the file
     * path is toasted.
     */
    private void saveQrImage(final boolean share) {
        post(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = captureView(qrWrapper);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bitmap != null) {
                                final String path = MediaFileManager.newImageFilePath(false);
                                ImageUtil.writeBitmap(path, bitmap);
                                File file = new File(path);
                                // The share or toast only follows when the file exists after the
                                // write; the media scan below is sent either way.
                                if (file.exists()) {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (share) {
                                                forwardImage(path);
                                            } else {
                                                postLongToast(path);
                                            }
                                        }
                                    });
                                }
                                scanMediaFile(activity, path);
                            }
                        } catch (Exception e) {

                        }
                        // Posted even after a failure, so the drawing cache that captureView
                        // enabled on the wrapper is released.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                qrWrapper.destroyDrawingCache();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Draws the view onto a new bitmap of its size filled with white, so transparent areas come
     * out white in the saved file.
     */
    private Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(1048576);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    private void scanMediaFile(Context context, String filePath) {
        // Asks the media scanner to index the new file so that gallery apps list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(filePath));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    private void forwardImage(String path) {
        // Passes the saved path to ForwardActivity as an image chat message under the
        // "forward_msg" extra.
        ImageChatMessage message = new ImageChatMessage();
        message.setImgUrl(path);
        Intent intent = new Intent();
        intent.putExtra("forward_msg", message);
        intent.setClass(getContext(), ForwardActivity.class);
        startActivity2(intent);
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        super.addReceiverActions(intentFilter);
        // Keeps the base class's actions and adds the results of the fetch and revoke requests.
        intentFilter.addAction("action_get_user_qr_code_end");
        intentFilter.addAction("action_revoke_qr_code_end");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        // Code 0 carries the URL and restarts loadQrCode. A negative code, including the -1
        // default when the extra is missing, shows a network error, and a positive code is shown
        // as an error number.
        if ("action_get_user_qr_code_end".equals(action)) {
            dismissLoading();
            int code = intent.getIntExtra("code", -1);
            if (code == 0) {
                qrCodeUrl = intent.getStringExtra("extra_qr_code");
                loadQrCode();
            } else if (code < 0) {
                postLongToast(R.string.network_error);
            } else {
                postLongToast(getFormatString(R.string.baba_errorcode, code));
            }
        }

        // A revoke returns a fresh URL, so the shown code is replaced by re-encoding, just as
        // after a fetch.
        if ("action_revoke_qr_code_end".equals(action)) {
            int code = intent.getIntExtra("code", -1);
            dismissLoading();
            if (code == 0) {
                qrCodeUrl = intent.getStringExtra("extra_qr_code");
                loadQrCode();
            } else if (code < 0) {
                postLongToast(R.string.network_error);
            } else {
                postLongToast(getFormatString(R.string.baba_errorcode, code));
            }
        }
    }

    @Override
    public int getFragmentKey() {
        return 42;
    }

    /**
     * Message 1 means the encoding thread has finished writing qrBitmap. A null bitmap leaves the
     * previous image in place.
     */
    private class QrHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (qrBitmap != null) {
                    qrImage.setImageBitmap(qrBitmap);
                }
            }
        }
    }
}
