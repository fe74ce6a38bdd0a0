/*
 * Renders a string as a black-and-white QR code bitmap using ZXing, encoding UTF-8 with a
 * one-module margin; it returns null for empty input or an encoding failure.
 */
package com.braranor.cocovoice.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeGenerator {

    public static Bitmap createQrCode(String input, int height, int width) {
        Bitmap pic = null;
        QRCodeWriter qRCodeWriter = null;
        try {
            if (input == null || "".equals(input) || input.length() < 1) {
                return null;
            }
            Hashtable hints = new Hashtable();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, "1");
            //生成二维码
            qRCodeWriter = new QRCodeWriter();
            BitMatrix matrix = qRCodeWriter.encode(input, BarcodeFormat.QR_CODE, height, width, hints);

            // The argument named height is the horizontal size and width the vertical one,
            // matching how encode and createBitmap receive them. Pixels are row-major with a
            // stride of height: height 200 and width 100 give a 200x100 bitmap, with module (5,2)
            // at index 2*200+5 = 405.
            int[] pixels = new int[height * width];
            //下面这里按照二维码的算法，逐个生成二维码的图片，
            //两个for循环是图片横列扫描的结果
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < height; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * height + x] = 0xff000000;
                    }else {
                        pixels[y * height + x] = 0xffffffff;
                    }
                }
            }
            //生成二维码图片的格式，使用ARGB_8888
            pic = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
            pic.setPixels(pixels, 0, height, 0, 0, height, width);
            return pic;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
