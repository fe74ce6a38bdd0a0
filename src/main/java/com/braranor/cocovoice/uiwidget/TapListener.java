package com.braranor.cocovoice.uiwidget;

/** A listener that a full-screen viewer keeps for taps on its pages. */
public interface TapListener {
}
