package com.braranor.baba;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;

import android.content.Context;
import android.media.AudioManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.activity.setting.ScanQRCodeActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.selvevik.javaserver.weblogin.proto.WebLoginQrCodePB;

import okio.ByteString;
import standin.server.StandinState;

/**
 * The web client of the tests (not part of the project): it waits with a login key and shows it
 * with its keys in a QR code, which the user scans from the Discover tab to log it in.
 */
public final class WebClient {

    public final String loginKey;
    public final byte[] publicKey = new byte[32];
    private final byte[] privateKey = new byte[32];

    /** A web client waiting on the stand-in with the login key. */
    public WebClient(AppDriver d, String loginKey) {
        this.loginKey = loginKey;
        for (int i = 0; i < 32; i++) {
            publicKey[i] = (byte) (loginKey.hashCode() + i);
            privateKey[i] = (byte) (loginKey.hashCode() - i);
        }
        StandinState state = d.server.getState();
        synchronized (state) {
            state.webLoginKeys.put(loginKey, 0L);
        }
    }

    /** What its QR code holds. */
    public String qrCode() {
        return Base64.encodeToString(new WebLoginQrCodePB.Builder().login_key(loginKey)
                .pub_key(ByteString.of(publicKey)).pri_key(ByteString.of(privateKey)).build().toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The user opens the web login scanner from the Discover tab and the camera's decoder reads
     * this client's code; returns the scanner.
     */
    public ScanQRCodeActivity scannedBy(AppDriver d, MainTabActivity main) throws Exception {
        View screen = main.getWindow().getDecorView();
        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
        // The phone is on vibrate: the scanner vibrates instead of beeping.
        ((AudioManager) d.app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        View web = await(() -> shownWithId(screen, R.id.social_web), "the Discover tab offers the web login");
        web.performClick();
        ScanQRCodeActivity scanner = d.open(ScanQRCodeActivity.class, d.awaitStarted(ScanQRCodeActivity.class));
        scanner.onDecodeResult(new Result(qrCode(), null, null, BarcodeFormat.QR_CODE), null);
        return scanner;
    }
}
