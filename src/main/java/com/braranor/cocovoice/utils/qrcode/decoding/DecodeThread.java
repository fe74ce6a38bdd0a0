package com.braranor.cocovoice.utils.qrcode.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.braranor.cocovoice.utils.qrcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Decodes the camera's preview frames until one holds a code: the frames are decoded on a
 * background thread, and the first code found goes to the callback on the main thread. Made when
 * the camera is open; quitSynchronously stops it.
 */
public class DecodeThread extends Handler {

    private static final int MSG_FRAME = 1;

    private final CaptureHandler.CaptureCallback callback;
    private final HandlerThread thread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private volatile boolean running = true;

    /**
     * @param formats the code formats to look for; null for QR codes
     * @param characterSet the codes' character set; null to let the decoder guess
     */
    public DecodeThread(CaptureHandler.CaptureCallback callback, Collection<BarcodeFormat> formats, String characterSet) {
        super(Looper.getMainLooper());
        this.callback = callback;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats == null || formats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : EnumSet.copyOf(formats));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        thread = new HandlerThread("qrcode-decode");
        thread.start();
        decodeHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_FRAME && running) {
                    decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, MSG_FRAME);
    }

    private void decodeFrame(byte[] data, int width, int height) {
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(data, width, height))));
        } catch (ReaderException | IllegalArgumentException e) {
            // No code in this frame.
        } finally {
            reader.reset();
        }
        if (result == null) {
            CameraManager.get().requestPreviewFrame(decodeHandler, MSG_FRAME);
            return;
        }
        final Result found = result;
        post(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    running = false;
                    callback.onDecodeResult(found, null);
                }
            }
        });
    }

    /** Stops decoding and waits for the background thread to end. */
    public void quitSynchronously() {
        running = false;
        thread.quit();
        try {
            thread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }
}
