/*
 * Pairs a user's id with a display name.
 */
package com.braranor.cocovoice.activity.chat;

public final class SimpleAtData {
    public long uid;
    public String name;
}
