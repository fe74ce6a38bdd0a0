package com.braranor.cocovoice.utils;

/**
 * Version comparison of CocoVersionUtil under the name the version check uses.
 */
public class VersionUtils extends CocoVersionUtil {
}
