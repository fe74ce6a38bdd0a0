package com.braranor.cocovoice.utils.text;

import android.text.Spannable;
import android.widget.TextView;

import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * Makes a TextView's text with its emojis drawn as images, sized to the view's text.
 */
public class TextSpannableFactory extends Spannable.Factory {

    private final TextView textView;

    public TextSpannableFactory(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Spannable newSpannable(CharSequence source) {
        return createSpannable(source, textView);
    }

    public static Spannable createSpannable(CharSequence text, TextView textView) {
        return EmojiManager.toEmojiSpannable(text, textView);
    }
}
