package com.braranor.cocovoice.utils;

/**
 * The JavaScript interface base under the name the mini game page uses.
 */
public abstract class JsBridgeObject extends BaseJsInterface {
}
