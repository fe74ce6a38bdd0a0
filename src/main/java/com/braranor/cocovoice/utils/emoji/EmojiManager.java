/*
 * Turns character sequences into Spannables in which recognised emoji are covered by square
 * drawable ImageSpans. addEmojiSpans walks a range of text and matches, in order, single
 * private-area chars, code points (optionally followed by a paired code point), keycap sequences
 * and regional-indicator pairs, all against EmojiLookupTables. It records the matches as
 * PendingEmoji and applies their spans once the scan ends. The public setters size icons from the
 * target view's font line height, fall back to 24 pixels when no view is given, and use other
 * fixed defaults in some overloads.
 */
package com.braranor.cocovoice.utils.emoji;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.CenteredImageSpan;

import java.util.ArrayList;

/**
 * Converts a CharSequence into some emoji-ful Spannable
 */
public class EmojiManager extends Spannable.Factory {

    /**
     * Sizes spans made through newSpannable. When it is null, toEmojiSpannable uses the 24-pixel
     * default.
     */
    private TextView textView;

    public static void setEmojiText(TextView textView, CharSequence text, TextView.BufferType type) {
        textView.setText(toEmojiSpannable(text, textView), type);
    }

    public static void setEmojiText(TextView textView, CharSequence text) {
        textView.setText(toEmojiSpannable(text, textView));
    }

    public static void setEmojiHint(TextView textView, CharSequence text) {
        textView.setHint(toEmojiSpannable(text, textView));
    }

    /**
     * Colors the first highlightedSize characters after the emoji conversion. text must be
     * non-null and highlightedSize must not exceed its length, or setSpan fails.
     * EXCLUSIVE_INCLUSIVE lets characters inserted at the highlight's end take the color too.
     */
    public static void setEmojiTextHighlighted(TextView textView, CharSequence text, int highlightedSize) {
        Spannable textSpannable = toEmojiSpannable(text, textView);
        int baba_orangeColor = 0xFFFC3E39;
        textSpannable.setSpan(new ForegroundColorSpan(baba_orangeColor), 0, highlightedSize,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(textSpannable);
    }

    public static void setEmojiTextLimited(TextView textView, CharSequence text, int highlightedSize) {
        // Zero or negative sizes mean no highlight at all.
        if (highlightedSize <= 0) {
            setEmojiText(textView, text);
        } else {
            setEmojiTextHighlighted(textView, text, highlightedSize);
        }
    }

    public static int addEmojiSpansInRange(EditText editText, int start, int end) {
        // Spans are sized to the field's line height and are added straight into the EditText's
        // own Editable.
        return addEmojiSpans(editText.getText(), start, end, editText == null ? 24 : (int) getLineHeight(editText
                .getPaint()));
    }

    /**
     * Works on a new builder built from text and returns null for null input, so callers passing
     * the result to setText must allow for null.
     */
    public static Spannable toEmojiSpannable(CharSequence text, TextView textView) {
        if (text == null) {
            return null;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        EmojiManager.addEmojiSpans(sb, textView == null ? 24 : (int) getLineHeight(textView.getPaint()));

        return sb;
    }

    public static Spannable toEmojiSpannable(CharSequence text, Button button) {
        if (text == null) {
            return null;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        EmojiManager.addEmojiSpans(sb, button == null ? 24 : (int) getLineHeight(button.getPaint()));

        return sb;
    }

    public static Spannable toEmojiSpannable(CharSequence text) {
        return toEmojiSpannable(text, (TextView) null);
    }

    /**
     * Uses the given size directly, with no view metrics.
     */
    public static Spannable toEmojiSpannable(CharSequence text, int defaultTextSize) {
        if (text == null) {
            return null;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        EmojiManager.addEmojiSpans(sb, defaultTextSize);

        return sb;
    }

    /**
     * A result of 0 means no drawable is mapped to the code point, and addEmojiSpans treats it as
     * no match.
     */
    private static int getEmojiResId(int intValue) {
        return EmojiLookupTables.codePointResIds.get(intValue);
    }

    private static int getCharResId(char charValue) {
        return EmojiLookupTables.charResIds.get(charValue);
    }

    /**
     * Returns null, not 0, when the combined key of the two code points has no entry.
     */
    private static Integer getPairResId(int codePoint, int secondCodePoint) {
        return EmojiLookupTables.pairResIds.get(EmojiCodec.pairKey(codePoint, secondCodePoint));
    }

    public static int addEmojiSpans(Spannable text) {
        // Uses a fixed 30-pixel icon size across the whole text.
        return addEmojiSpans(text, 0, text.length(), 30);
    }

    public static int addEmojiSpans(Spannable text, int textSize) {
        return addEmojiSpans(text, 0, text.length(), textSize);
    }

    /**
     * Scans [start, end) and returns how many spans it added. Each iteration consumes one matched
     * unit (1 to 4 chars) or a single unmatched code point. Sequences are joined only when their
     * second part lies before end, so a pair cut by the range boundary is not combined.
     */
    public static int addEmojiSpans(Spannable text, int start, int end, int textSize) {
        ArrayList<PendingEmoji> pendingEmojis = new ArrayList<>();

        int found = 0;
        int index = start;

        while (index < end) {
            final char firstCharValue = text.charAt(index);

            int resId = 0;
            int length = 0;

            // A char in 0xE000..0xEFFF is tried first as a lone char. On a match exactly one char
            // is consumed.
            if (isEmojiPrefix(firstCharValue)) {
                resId = getCharResId(firstCharValue);

                if (resId != 0) {
                    length = 1;
                }
            }

            if (resId == 0) {
                final int intValue = Character.codePointAt(text, index);

                // length is 2 for a surrogate pair and 1 otherwise. It is the default advance when
                // nothing matches.
                length = Character.charCount(intValue);

                // Code points up to 0xff skip the single-emoji table, so ASCII such as '#' or '5'
                // can only match through the keycap check below.
                if (intValue > 0xff) {
                    resId = getEmojiResId(intValue);

                    // Pairs
                    final int secondIndex = index + length;

                    if (secondIndex < end && resId > 0) {
                        final int extraValue = Character.codePointAt(text, secondIndex);

                        // The follower must be in pairedCodePoints. It is then swallowed into the
                        // same span and keeps the first code point's drawable.
                        if (isEmojiCodePoint(extraValue)) {
                            final int extraLength = Character.charCount(extraValue);

                            // We have a pair, so we consume the next character too
                            length += extraLength;
                        }
                    }
                }

                // check combined emoji, such as #⃣
                if (resId == 0) {
                    int secondIndex = index + length;
                    if (secondIndex < end) {
                        int extraValue = Character.codePointAt(text, secondIndex);
                        if (extraValue == 0x20e3) {
                            int extraLength = Character.charCount(extraValue);
                            // Example: "A#⃣" gives no match at 'A' (advance 1). Then '#' followed
                            // by U+20E3 maps to emoji_0023 with length 2, so one span covers
                            // indices 1..3.
                            switch (intValue) {
                                case 0x23:
                                    resId = R.drawable.emoji_0023;
                                    break;
                                case 0x30:
                                    resId = R.drawable.emoji_0030;
                                    break;
                                case 0x31:
                                    resId = R.drawable.emoji_0031;
                                    break;
                                case 0x32:
                                    resId = R.drawable.emoji_0032;
                                    break;
                                case 0x33:
                                    resId = R.drawable.emoji_0033;
                                    break;
                                case 0x34:
                                    resId = R.drawable.emoji_0034;
                                    break;
                                case 0x35:
                                    resId = R.drawable.emoji_0035;
                                    break;
                                case 0x36:
                                    resId = R.drawable.emoji_0036;
                                    break;
                                case 0x37:
                                    resId = R.drawable.emoji_0037;
                                    break;
                                case 0x38:
                                    resId = R.drawable.emoji_0038;
                                    break;
                                case 0x39:
                                    resId = R.drawable.emoji_0039;
                                    break;
                                default:
                                    // A keycap after any other base adds nothing. resId stays 0
                                    // and only the base code point is stepped over.
                                    extraLength = 0;
                                    break;
                            }
                            length += extraLength;
                        }
                    }
                }

                if (resId == 0) {
                    final int secondIndex = index + length;

                    if (secondIndex < end) {
                        final int extraValue = Character.codePointAt(text, secondIndex);
                        final int extraLength = Character.charCount(extraValue);

                        resId = 0;
                        Integer integer = null;

                        // Both code points must fall in 127462..127487. One outside that range
                        // skips the pair table entirely.
                        if (isRegionalIndicatorPair(intValue, extraValue)) {
                            integer = getPairResId(intValue, extraValue);
                        }

                        if (integer != null) {
                            resId = integer;
                        }

                        if (resId != 0) {
                            length += extraLength;
                        }
                    }
                }
            }

            if (resId > 0) {
                // Matches are only recorded during the scan, and each builds its drawable and span
                // here.
                pendingEmojis.add(new PendingEmoji(index, index + length, resId, textSize));
            }

            index += length;
        }

        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of an emoji outside its image span.
        for (PendingEmoji pending : pendingEmojis) {
            text.setSpan(pending.span, pending.start, pending.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ++found;
        }

        pendingEmojis.clear();

        return found;
    }

    private static boolean isEmojiCodePoint(int extraValue) {
        return EmojiLookupTables.pairedCodePoints.contains(extraValue);
    }

    @Override
    public Spannable newSpannable(CharSequence cs) {
        return toEmojiSpannable(cs, textView);
    }

    /**
     * ascent is negative, so descent - ascent is the full glyph height. For example, ascent -22.3
     * and descent 5.9 give 28.2, rounded up to 29.
     */
    public static double getLineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.ceil(fm.descent - fm.ascent);
    }

    private static boolean isEmojiPrefix(char ch) {
        // Shifting out the low 12 bits leaves 0xE only for chars 0xE000 through 0xEFFF.
        return ch >> 12 == 0xE;
    }

    private static boolean isRegionalIndicatorPair(int ch, int prefix) {
        return ch >= 127462 && ch <= 127487 && prefix >= 127462 && prefix <= 127487;
    }

    /**
     * One matched emoji: its char range, drawable id, square pixel size and the ready span.
     */
    private static class PendingEmoji {

        public int start;
        public int end;
        public int resId;
        public int size;

        public ImageSpan span;

        public PendingEmoji(int start, int end, int resId, int size) {
            this.start = start;
            this.end = end;
            this.resId = resId;
            this.size = size;

            // Loaded through the application context, so it does not depend on any view's context.
            Drawable drawable = BabaApplication.getAppContext().getResources().getDrawable(resId);

            // A size of 0 or less, such as from a paint with no metrics, falls back to 48 pixels.
            if (this.size <= 0) {
                this.size = 48;
            }

            // Square bounds mean the icon's width always equals the requested text size.
            drawable.setBounds(0, 0, this.size, this.size);

            this.span = new CenteredImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        }
    }
}
