/*
 * Stands in for the emoji category Bell of the emojicon fork the app was built with: served
 * com.rockerhieu.emojicon 1.3.1 lacks it. The fork names its categories after their tab icons;
 * Bell holds the library's Objects set (objects).
 */
package com.rockerhieu.emojicon.emoji;

public class Bell {
    public static final Emojicon[] DATA = Objects.DATA;
}
