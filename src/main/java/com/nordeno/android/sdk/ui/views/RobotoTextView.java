/*
 * Text view that applies one of four Roboto typefaces from FontsFactory, chosen by the fontType
 * XML attribute, with Roboto Light as the fallback.
 */
package com.nordeno.android.sdk.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.nordeno.android.sdk.FontsFactory;
import com.nordeno.android.sdk.R;

public class RobotoTextView extends AppCompatTextView {
  public RobotoTextView(final Context context) {
    super(context);
    initialize(null);
  }

  public RobotoTextView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    initialize(attrs);
  }

  public RobotoTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initialize(attrs);
  }

  private void initialize(final AttributeSet attrs) {
    Typeface font = null;

    // Load attributes
    if (attrs != null) {
      final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.nordeno_RobotoTextView);
      // -1 marks an absent attribute; it and any value outside 0 to 3 leave font null.
      final int fontType = a.getInt(R.styleable.nordeno_RobotoTextView_fontType, -1);

      switch (fontType) {
        case 0:
          font = FontsFactory.Fonts.ROBOTO_LIGHT;
          break;
        case 1:
          font = FontsFactory.Fonts.ROBOTO_THIN;
          break;
        case 2:
          font = FontsFactory.Fonts.ROBOTO_MEDIUM;
          break;
        case 3:
          font = FontsFactory.Fonts.ROBOTO_REGULAR;
          break;
      }
      // Recycling hands the styled attribute array back for reuse, so it must come after the last
      // read.
      a.recycle();
    }

    if (font != null) {
      setTypeface(font);
    } else {
      setTypeface(FontsFactory.Fonts.ROBOTO_LIGHT);
    }
  }
}
