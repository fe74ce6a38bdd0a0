/*
 * Empty class with no fields, methods or behavior.
 */
package com.braranor.cocovoice.activity.topup;

public class TopupPlaceholder {
}
