package com.braranor.cocovoice.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.braranor.baba.BabaApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clipboard code-matching helper.
 */
public final class ClipboardHelper {

    /**
     * Scan the system clipboard for a code wrapped in "###". When the
     * clipboard text contains "###", the clipboard is replaced with an
     * empty clip.
     *
     * @return the extracted code (without '#' and spaces), or "" if none.
     */
    public static String getClipboardCode() {
        try {
            ClipboardManager mgr = (ClipboardManager) BabaApplication.getAppContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (mgr.getPrimaryClip() == null || mgr.getPrimaryClip().getItemCount() <= 0) {
                return "";
            }
            CharSequence cs = mgr.getPrimaryClip().getItemAt(0).getText();
            if (cs == null) {
                return "";
            }
            String text = cs.toString();
            if (TextUtils.isEmpty(text) || text.indexOf("###") == -1) {
                return "";
            }
            // Clear clipboard text before matching
            mgr.setPrimaryClip(ClipData.newPlainText(text, ""));
            Pattern pattern = Pattern.compile("###(.*?)###");
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                String tempString = matcher.group();
                if (!TextUtils.isEmpty(tempString)) {
                    return tempString.replaceAll("#", "").replaceAll(" ", "");
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
