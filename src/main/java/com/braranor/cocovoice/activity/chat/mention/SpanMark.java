/*
 * Declares an empty class with no fields or methods.
 */
package com.braranor.cocovoice.activity.chat.mention;

public class SpanMark {
}
