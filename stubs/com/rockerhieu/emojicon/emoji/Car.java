/*
 * Stands in for the emoji category Car of the emojicon fork the app was built with: served
 * com.rockerhieu.emojicon 1.3.1 lacks it. The fork names its categories after their tab icons;
 * Car holds the library's Places set (travel and places).
 */
package com.rockerhieu.emojicon.emoji;

public class Car {
    public static final Emojicon[] DATA = Places.DATA;
}
