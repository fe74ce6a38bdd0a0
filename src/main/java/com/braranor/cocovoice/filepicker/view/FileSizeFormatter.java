/*
 * Formats a byte count as B below 1024, and otherwise with one decimal in the largest unit up to
 * TB.
 */
package com.braranor.cocovoice.filepicker.view;

import java.util.Locale;

/**
 * Byte counts as text: "512 B", "1.5 KB", "2.0 MB", "1.2 GB".
 */
public class FileSizeFormatter {

    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        // 1536 / 1024 = 1.5, so it stays in KB and prints "1.5 KB". Past TB, the value simply
        // grows beyond 1024.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
