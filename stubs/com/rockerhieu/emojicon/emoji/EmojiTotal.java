/*
 * Stands in for the EmojiTotal set of the emojicon fork the app was built with: served
 * com.rockerhieu.emojicon 1.3.1 lacks it. It is every category of the library, in tab order
 * (Smile, Flower, Bell, Car, Symbols), for the one-page emoji panel.
 */
package com.rockerhieu.emojicon.emoji;

public class EmojiTotal {
    public static final Emojicon[] DATA = concat(Smile.DATA, Flower.DATA, Bell.DATA, Car.DATA, Symbols.DATA);

    private static Emojicon[] concat(Emojicon[]... sets) {
        int n = 0;
        for (Emojicon[] set : sets) {
            n += set.length;
        }
        Emojicon[] all = new Emojicon[n];
        int i = 0;
        for (Emojicon[] set : sets) {
            System.arraycopy(set, 0, all, i, set.length);
            i += set.length;
        }
        return all;
    }
}
