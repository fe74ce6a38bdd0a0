package com.braranor.cocovoice.utils.qrcode.decoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a picture file: a message what=1 with the file's path as obj decodes it in
 * the background and hands the result (null when there is no code) to the callback on the main
 * thread.
 */
public class CaptureHandler extends Handler {

    /**
     * Told a decoded code. The pages name it onDecodeResult or onScanResult: onDecodeResult, which
     * the decoders call, hands on to onScanResult, so a page implements either.
     */
    public interface CaptureCallback {
        default void onDecodeResult(Result result, Bitmap bitmap) {
            onScanResult(result, bitmap);
        }

        default void onScanResult(Result result, Bitmap bitmap) {
        }

        /** The camera decoder is to look for the next code. */
        default void restartDecoding() {
        }
    }

    public static final int MSG_DECODE_FILE = 1;

    /** Longest side a picture is decoded to before the code is looked for. */
    private static final int MAX_DECODE_SIZE = 1024;

    private final CaptureCallback callback;

    public CaptureHandler(CaptureCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DECODE_FILE && msg.obj instanceof String) {
            final String path = (String) msg.obj;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decodeBitmap(path);
                    final Result result = bitmap == null ? null : decode(bitmap);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDecodeResult(result, bitmap);
                        }
                    });
                }
            }, "qrcode-file").start();
        }
    }

    private static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The code in the bitmap, or null. */
    public static Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            return null;
        }
    }
}
