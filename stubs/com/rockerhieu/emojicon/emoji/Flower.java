/*
 * Stands in for the emoji category Flower of the emojicon fork the app was built with: served
 * com.rockerhieu.emojicon 1.3.1 lacks it. The fork names its categories after their tab icons;
 * Flower holds the library's Nature set (animals and plants).
 */
package com.rockerhieu.emojicon.emoji;

public class Flower {
    public static final Emojicon[] DATA = Nature.DATA;
}
