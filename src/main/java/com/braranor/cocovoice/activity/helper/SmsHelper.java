/*
 * Declares a four-column contact projection and a string-keyed cache of soft-referenced bitmaps,
 * which the collector may clear under memory pressure.
 */
package com.braranor.cocovoice.activity.helper;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SmsHelper {

    private static final String[] contactProjection = new String[] {
        "display_name", "data1", "photo_id", "contact_id" };

    private static Map<String, SoftReference<Bitmap>> photoCache = new HashMap<String, SoftReference<Bitmap>>();
}
