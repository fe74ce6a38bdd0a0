package com.braranor.cocovoice.utils.emoji;

import android.util.SparseIntArray;

import com.braranor.baba.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji images by code point. The tables are read from the emoji drawables the app ships (those of
 * the emojicon library): emoji_&lt;hex&gt; is the image of one code point, emoji_&lt;hex&gt;_&lt;hex&gt; that of
 * a pair (a flag).
 */
public class EmojiLookupTables {

    /** Code point to drawable; 0 when there is none. */
    public static final SparseIntArray codePointResIds = new SparseIntArray();

    /**
     * Private-use (SoftBank) character to drawable. The shipped images are named by Unicode code
     * point only, so this table stays empty and such characters are looked up by code point.
     */
    public static final SparseIntArray charResIds = new SparseIntArray();

    /** Two code points (EmojiCodec.pairKey) to drawable. */
    public static final Map<EmojiFlag, Integer> pairResIds = new HashMap<EmojiFlag, Integer>();

    /**
     * Code points that only modify the emoji before them (variation selectors, skin tones); they
     * are drawn as part of that emoji.
     */
    public static final Set<Integer> pairedCodePoints = new HashSet<Integer>();

    static {
        Pattern name = Pattern.compile("emoji_([0-9a-f]+)(?:_([0-9a-f]+))?");
        for (Field field : R.drawable.class.getFields()) {
            Matcher m = name.matcher(field.getName());
            if (!m.matches()) {
                continue;
            }
            try {
                int resId = field.getInt(null);
                int first = Integer.parseInt(m.group(1), 16);
                if (m.group(2) == null) {
                    codePointResIds.put(first, resId);
                } else {
                    pairResIds.put(EmojiCodec.pairKey(first, Integer.parseInt(m.group(2), 16)), resId);
                }
            } catch (IllegalAccessException e) {
                // R fields are public: not reached.
            }
        }
        pairedCodePoints.add(0xFE0E);
        pairedCodePoints.add(0xFE0F);
        for (int tone = 0x1F3FB; tone <= 0x1F3FF; tone++) {
            pairedCodePoints.add(tone);
        }
    }
}
