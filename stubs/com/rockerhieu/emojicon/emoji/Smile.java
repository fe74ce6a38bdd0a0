/*
 * Stands in for the emoji category Smile of the emojicon fork the app was built with: served
 * com.rockerhieu.emojicon 1.3.1 lacks it. The fork names its categories after their tab icons;
 * Smile holds the library's People set (faces and people).
 */
package com.rockerhieu.emojicon.emoji;

public class Smile {
    public static final Emojicon[] DATA = People.DATA;
}
