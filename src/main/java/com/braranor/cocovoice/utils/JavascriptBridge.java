package com.braranor.cocovoice.utils;

/**
 * The JavaScript interface base under the name the sign-in page uses.
 */
public abstract class JavascriptBridge extends BaseJsInterface {
}
