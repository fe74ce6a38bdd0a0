/*
 * Supplies a title string for the item at a given position.
 */
package com.nordeno.android.sdk.interfaces;

public interface ITitleProvider {
    String getTitle(int position);
}
