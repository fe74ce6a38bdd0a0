/*
 * Turns text containing emoji into Spannables in which each recognised emoji is covered by a
 * centred ImageSpan sized to the font. setText, getSpannable and formatText2 all reach formatText.
 * formatText scans left to right and consults EmojiLookupTables for single chars, code points and
 * regional-indicator pairs, with keycap sequences handled inline. It applies the collected spans
 * only after the scan. Image size is the TextView's font height, or 24 without a view, 30 for
 * formatText2 without a size, and 48 when a non-positive size reaches the span.
 */
package com.braranor.cocovoice.utils.emoji;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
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

public class EmojiFactory extends Spannable.Factory {
	private TextView textView;

	public EmojiFactory(TextView textView){
		this.textView = textView;
	}

	public static void setText(TextView textview, CharSequence emojiText, TextView.BufferType type) {
		textview.setText(getSpannable(emojiText, textview),type);
	}

	public static void setText(TextView textview, CharSequence emojiText) {
		textview.setText(getSpannable(emojiText, textview));
	}

	/**
	 * 设置Hint
	 * @param textview
	 * @param hintText
	 */
	public static void setTextHint(TextView textview, CharSequence hintText){
		textview.setHint(getSpannable(hintText, textview));
	}

	public static void setTextWithRed(TextView textview, CharSequence emojiText, int index) {
		Spannable span = getSpannable(emojiText, textview);
		// Flag 34 is SPAN_EXCLUSIVE_INCLUSIVE. The opaque colour covers characters 0 to index, so
		// index must not exceed the text length.
		span.setSpan(new ForegroundColorSpan(0xFFFC3E39), 0, index, 34);
		textview.setText(span);
	}

	public static void setText(TextView textview, CharSequence emojiText, int index) {
		// An index of zero or less means no coloured prefix.
		if(index <= 0){
			textview.setText(getSpannable(emojiText, textview));
		}else{
			setTextWithRed(textview, emojiText, index);
		}
	}

	public static int setText2(EditText textview, int start, int end) {
		Editable text = textview.getText();
		// Formats only [start, end) of the editable in place and returns how many image spans were
		// added.
		return formatText(text, start, end, textview == null ? 24 : (int)(EmojiFactory.getFontHeight(textview.getPaint())));
	}

	public static Spannable getSpannable(CharSequence s, TextView textview){
		if(s == null){
			return null;
		}
		
		Spannable emoneSpan = new SpannableStringBuilder(s);
		formatText2(emoneSpan, textview == null ? 24 : (int)(EmojiFactory.getFontHeight(textview.getPaint())));
		return emoneSpan;
	}

	public static Spannable getSpannable(CharSequence s, Button textview){
		if(s == null){
			return null;
		}

		Spannable emoneSpan = new SpannableStringBuilder(s);
		formatText2(emoneSpan, textview == null ? 24 : (int)(EmojiFactory.getFontHeight(textview.getPaint())));
		return emoneSpan;
	}

	public static Spannable getSpannable(CharSequence s){
		return getSpannable(s,(TextView) null);
	}
	
	public static Spannable getSpannable(CharSequence s,int emojiSize){
		if(s == null){
			return null;
		}
		
		Spannable emoneSpan = new SpannableStringBuilder(s);
		formatText2(emoneSpan, emojiSize);
		return emoneSpan;
	}



	private static boolean isEmojiLead(char c) {
        // True for chars U+E000 to U+EFFF, whose top four bits are 0xE; these are looked up
        // directly by char before any code point handling.
        return (c >> 12) == 0xE;
    }


	private static int getResIdForCodePoint(int point) {
		return EmojiLookupTables.codePointResIds.get(point);
    }

	private static int getCharResId(char point) {
		return EmojiLookupTables.charResIds.get(point);
	}

	private static Integer getFlagResId(int firstCodePoint, int followingCodePoint) {
		return EmojiLookupTables.pairResIds.get(EmojiCodec.pairKey(firstCodePoint, followingCodePoint));
	}


	public static int formatText2(Spannable text) {
		return formatText(text, 0, text.length(), 30);
	}

	public static int formatText2(Spannable text, int emojiSize) {
		return formatText(text, 0, text.length(), emojiSize);
	}

	// replaces emoji code points in the range with image spans
	public static int formatText(Spannable text, int start, int endIndex, int emojiSize) {
        ArrayList<EmojiSpanInfo> list = new ArrayList<EmojiSpanInfo>();
        // i advances by charlen, the number of chars the match consumed. A char with no image
        // still advances by its own char count, which is 1, or 2 for a surrogate pair.
        for (int i = start; i < endIndex;) {
			int resId = 0;
			int charlen = 0;
			char chararcter = text.charAt(i);
			if (isEmojiLead(chararcter)) {
				resId = getCharResId(chararcter);
				// A lead char missing from charResIds falls through to the code point lookup.
				charlen = resId == 0 ? 0 : 1;
			}
			if (resId == 0) {
				int codePoint = Character.codePointAt(text, i);
				charlen = Character.charCount(codePoint);

				// Code points up to 0xFF are not looked up here, so ASCII can only match as a
				// keycap base.
				if (codePoint > 0xff) {
					resId = getResIdForCodePoint(codePoint);

					// A recognised emoji absorbs one following code point listed in
					// pairedCodePoints, so both are covered by one image; the bound check keeps
					// this look-ahead before endIndex.
					if (i + charlen < endIndex && resId > 0) {
						int nextCodePoint = Character.codePointAt(text, i + charlen);
						if (isSpecialEmoji(nextCodePoint)) {
							charlen += Character.charCount(nextCodePoint);
						}
					}
				}

				if (resId == 0 && i + charlen < endIndex) {
					int nextCodePoint = Character.codePointAt(text, i + charlen);
					// combining enclosing keycap
					if (nextCodePoint == 0x20E3) {
						int nextCharCount = Character.charCount(nextCodePoint);
						// Only '#' and the digits 0 to 9 have keycap images. For example, "5"
						// followed by U+20E3 gives charlen 1 + 1 = 2, so one span hides both
						// chars. Any other base sets nextCharCount to 0 and consumes only itself.
						switch (codePoint) {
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
							nextCharCount = 0;
							break;
						}
						charlen += nextCharCount;
					} else {
						int nextCharCount = Character.charCount(nextCodePoint);
						Integer flagRes = null;
						// Each regional indicator is a surrogate pair, so a matched flag covers 2
						// + 2 = 4 chars. If there is no match, resId stays 0 and only the first
						// indicator is consumed.
						if (isFlagPair(codePoint, nextCodePoint)) {
							flagRes = getFlagResId(codePoint, nextCodePoint);
						}

						if (flagRes != null) {
							resId = flagRes;
						}
						if (resId != 0) {
							charlen += nextCharCount;
						}
					}

				}

			}
			
			if (resId > 0){
				EmojiSpanInfo spanInfo = new EmojiSpanInfo(i, i + charlen, resId, emojiSize);
				list.add(spanInfo);
				
			}
			
			i += charlen;
		}

        int count = 0;
        for(EmojiSpanInfo spanInfo : list){
                // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not drawn
                // into the image.
                text.setSpan(spanInfo.span, spanInfo.start, spanInfo.end, 33);
                count++;
        }

		list.clear();
		return count;
    }


    private static boolean isFlagPair(int firstCodePoint, int followingCodePoint) {
        // Both code points must be regional indicator symbols, U+1F1E6 (A) to U+1F1FF (Z).
        return firstCodePoint >= 0x1f1e6 && firstCodePoint <= 0x1f1ff
                && followingCodePoint >= 0x1f1e6 && followingCodePoint <= 0x1f1ff;
    }

	private static boolean isSpecialEmoji(int codePoint) {
        return EmojiLookupTables.pairedCodePoints.contains(codePoint);
    }




	private static class EmojiSpanInfo{
		
		public int start;
		public int  end;
		public int resId;
		public int  size;
		
		public ImageSpan span;
		
		public EmojiSpanInfo(int start, int end, int resId, int size){
		        this.start = start;
		        this.end = end;
		        this.resId = resId;
			this.size = size;
			
			Drawable imageDrawable  = BabaApplication.getAppContext().getResources().getDrawable(resId);
			
			// A zero or negative size becomes 48, so the drawable always gets a non-empty square
			// bound.
			if (this.size <= 0){
				this.size = 48;
			}
			
			imageDrawable.setBounds(0, 0, this.size, this.size);


			this.span = new CenteredImageSpan(imageDrawable, ImageSpan.ALIGN_BOTTOM);
		}
	}

	@Override
	public Spannable newSpannable(CharSequence source) {
		return getSpannable(source, this.textView);
	}

	public static double getFontHeight(Paint paint){
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so descent minus ascent is the full glyph height. For example, an
		// ascent of -28.3 and a descent of 7.4 give 35.7, which is rounded up to 36.
		return Math.ceil(fm.descent - fm.ascent);
	}
}
