/*
 * Declares an empty class with no fields or methods.
 */
package com.braranor.baba.activity.walkietalk;

public class WTUtil {
}
