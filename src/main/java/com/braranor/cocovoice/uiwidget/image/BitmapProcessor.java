package com.braranor.cocovoice.uiwidget.image;

/**
 * The EXIF rotation helpers of uiwidget.bitmap.BitmapProcessor, under the package the chat picture
 * code names.
 */
public class BitmapProcessor extends com.braranor.cocovoice.uiwidget.bitmap.BitmapProcessor {
}
