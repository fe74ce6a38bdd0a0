/*
 * A checkable color swatch. setColor chooses a dedicated drawable for -16777216, a no-color icon
 * for 0, and a tinted generic dot for any other value, while the checked state switches the dot
 * between the selected and unselected dimension sizes.
 */
package com.nordeno.android.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordeno.android.sdk.R;

public class ColorDotView extends FrameLayout implements Checkable {

  private ImageView imageColor;
  private int color;
  private boolean checked;

  public ColorDotView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize();
  }

  protected void initialize() {
    inflate(getContext(), R.layout.nordeno_view_sdk_color_dot, this);
    imageColor = (ImageView) findViewById(R.id.nordeno_overlay_color);
    setChecked(false);
  }

  public void setColor(int color) {
    this.color = color;
    // This value gets its own untinted drawable instead of a tint.
    if (color == -16777216) {
      imageColor.setImageResource(R.drawable.nordeno_overlay_black);
      imageColor.clearColorFilter();
    } else if (color == 0) {
      imageColor.setImageResource(R.drawable.nordeno_ic_no_color);
      imageColor.clearColorFilter();
    } else {
      imageColor.setImageResource(R.drawable.nordeno_overlay_color);
      imageColor.setColorFilter(color);
    }
  }

  public int getFilterColor() {
    return color;
  }

  /**
   * Changing layout params alone does not resize the view, so requestLayout follows.
   */
  private void updateSelection() {
    if (checked) {
      imageColor.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.nordeno_color_selected);
      imageColor.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.nordeno_color_selected);
    } else {
      imageColor.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.nordeno_color_unselected);
      imageColor.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.nordeno_color_unselected);
    }
    imageColor.requestLayout();
  }

  @Override public boolean isChecked() {
    return checked;
  }

  @Override public void setChecked(boolean checked) {
    this.checked = checked;
    updateSelection();
  }

  @Override public void toggle() {
    this.checked = !this.checked;
    updateSelection();
  }
}
