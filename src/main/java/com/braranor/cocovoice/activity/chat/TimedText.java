/*
 * Pairs a text string with a long time, both publicly mutable.
 */
package com.braranor.cocovoice.activity.chat;

public final class TimedText {
        public String text;
        public long time;
    };
