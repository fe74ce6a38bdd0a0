package com.braranor.cocovoice.utils;

/**
 * Base of the objects that pages' JavaScript calls (WebView.addJavascriptInterface); each
 * subclass declares its own @JavascriptInterface methods.
 */
public abstract class BaseJsInterface {
}
