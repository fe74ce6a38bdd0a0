/*
 * Shows one movable canvas element (a text item, a watermark or another image item) backed by a
 * FrameItem model, into which the view writes back its size, center, angle, text size, alpha and
 * colors. setData picks a branch by item kind. Text items are laid out at once, while image and
 * watermark items load through Glide and finish their size, center and layout in onResourceReady.
 * Touches on the scale handle resize and rotate the view around its center and report start and
 * end to a CanvasItemActions listener. Dragging is driven from outside through startDrag and then
 * setNewPosition.
 */
package com.nordeno.android.sdk.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.helpers.AnimationsHelper;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.GlideApp;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.models.FrameItem;
import com.nordeno.android.sdk.models.PackIconImage;

@SuppressLint("ClickableViewAccessibility") public class CanvasItemView extends FrameLayout
                                                                         implements
                                                                         View.OnTouchListener,
                                                                         RequestListener<Bitmap> {

  /**
   * Read once at class initialization from ResourcesHelper; these serve as the Glide override
   * size, the default centers and the watermark bounds.
   */
  private static final int WIDTH = ResourcesHelper.getScreenSize().x;
  private static final int HEIGHT = ResourcesHelper.getScreenSize().y;
  private static final int HALF_HEIGHT = ResourcesHelper.getScreenSize().y / 2;
  private static final int HALF_WIDTH = ResourcesHelper.getScreenSize().x / 2;
  /**
   * A scale step is ignored once either dimension would go past twice these screen values.
   */
  private static final int MAX_STICKER_HEIGHT = ResourcesHelper.getScreenSize().y * 2;
  private static final int MAX_STICKER_WIDTH = ResourcesHelper.getScreenSize().x * 2;

  protected ImageView image;
  protected ImageView overlay;
  protected AutoResizeTextView text;
  private View scale;
  private View background;
  private View backgroundColor;

  // Variables
  protected FrameItem item;
  /**
   * Gesture state: set on ACTION_DOWN and read on each ACTION_MOVE in onTouch.
   */
  protected float startDistance;
  protected float startAngle;
  protected float newDistance;
  protected float newWidth;
  protected float newHeight;
  protected float ratio;
  protected float angle;
  /**
   * Item center in the same space as the raw touch point minus topParent, fixed for the whole
   * gesture.
   */
  protected PointF center;
  protected PointF size;
  /**
   * After setData or onResourceReady, size and newSize refer to the same PointF; setText changes
   * its fields in place and stores it back with item.setSize.
   */
  protected PointF newSize;
  protected PointF originalSize;
  protected float downX;
  protected float downY;
  protected float initialX;
  protected float initialY;
  /**
   * Offset stored by startDrag and subtracted from the raw coordinates in setNewPosition.
   */
  private float dragX;
  private float dragY;
  private CanvasItemActions listener;
  /**
   * Vertical offset subtracted from every raw touch Y in onTouch.
   */
  protected int topParent;
  /**
   * Margin added on each side of the content, so the container measures content size plus 2 *
   * padding on each axis.
   */
  private int padding = 2 * ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_large_spacing);
  /**
   * Kept so that leaving ghost mode restores the 0.75 drag alpha instead of full opacity.
   */
  public boolean dragMode;

  public CanvasItemView(Context context) {
    this(context, null);
  }

  public CanvasItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public CanvasItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize();
  }

  protected int getLayoutId() {
    return R.layout.nordeno_view_sdk_canvas_item;
  }

  /**
   * Inflates the layout into this view and caches its children; the overlay starts hidden, and
   * only the scale handle gets a touch listener.
   */
  protected void initialize() {
    inflate(getContext(), getLayoutId(), this);
    image = (ImageView) findViewById(R.id.nordeno_icon);
    image.setLayerType(View.LAYER_TYPE_NONE, null);
    overlay = (ImageView) findViewById(R.id.nordeno_overlay);
    overlay.setLayerType(View.LAYER_TYPE_NONE, null);
    overlay.setVisibility(GONE);
    text = (AutoResizeTextView) findViewById(R.id.nordeno_text);
    scale = findViewById(R.id.nordeno_scale);
    background = findViewById(R.id.nordeno_background);
    backgroundColor = findViewById(R.id.nordeno_background_color);
    setListeners();
  }

  private void setListeners() {
    scale.setOnTouchListener(this);
  }

  /**
   * Must run before any other method that reads item, since most of them dereference it without a
   * null check.
   */
  public void setData(FrameItem item, int topParent) {
    this.item = item;
    this.topParent = topParent;
    if (item.isWatermark()) {
      image.setVisibility(VISIBLE);
      // The bitmap loads asynchronously; size and placement happen in onResourceReady, while the
      // action handles are hidden right away.
      GlideApp.with(getContext())
          .asBitmap()
          .load(item.getWatermarkFile())
          .override(WIDTH, WIDTH)
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .listener(this)
          .into(image);
      hideActions();
      image.setAlpha(item.getAlpha());
    } else if (item.isFont()) {
      text.setItem(item);
      text.setVisibility(VISIBLE);
      image.setVisibility(View.GONE);
      text.setTypeface(item.getPackIconImage().getTypeface());
      text.setAlpha(item.getAlpha());
      // -1 marks an unset text size, which is replaced by the default dimension.
      if (item.getTextSize() == -1) {
        item.setTextSize(getResources().getDimension(R.dimen.nordeno_default_text_item_size));
      }
      text.setAutoResizeEnabled(false);
      text.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTextSize());
      text.setGravity(item.getTextAlign());
      // Text items with no stored size start at 100 by 115, the same fallback setText uses.
      if (item.getSize() == null) {
        item.setSize(new PointF(100, 115));
      }
      size = item.getSize();
      newSize = size;
      if (item.getCenter() == null) {
        item.setCenter(new PointF(HALF_WIDTH, HALF_HEIGHT));
      }
      if (item.getAngle() != 0) {
        setRotation(item.getAngle());
      }
      // setLayout needs newSize and setPosition needs the center; setText then re-measures and
      // replaces the layout params from the text itself.
      setLayout();
      setPosition();
      setText(item.getText());
      // A filter of 0 counts as unset and is replaced by the default text color.
      if (item.getColorFilter() == 0) {
        item.setColorFilter(ResourcesHelper.getColor(R.color.nordeno_text_item_default));
      }
      setColorFilter(item.getColorFilter());
      setTextBackgroundColor(item.getBackgroundColorFilter());
    } else {
      //Will load snap image version if exist
      String path = item.getPackIconImage().getFilename();
      // A snap version of the image, when present, is loaded instead of the plain filename.
      if (item.getPackIconImage().getSnapItem() != null) {
        path = item.getPackIconImage().getSnapItem().getImage();
      }
      // The whole view stays hidden until onResourceReady makes it visible; onLoadFailed does not
      // change it.
      setVisibility(GONE);
      text.setVisibility(GONE);
      GlideApp.with(getContext())
          .asBitmap()
          .load(path)
          .override(WIDTH, WIDTH)
          .listener(this)
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(image);
      image.setAlpha(item.getAlpha());
      if (item.getColorFilter() == 0) {
        item.setColorFilter(ResourcesHelper.getColor(R.color.nordeno_overlay_item_default));
      }
      setColorFilter(item.getColorFilter());
    }
  }

  public FrameItem getFrameItem() {
    return item;
  }

  public void startDrag(float x, float y) {
    this.dragX = x;
    this.dragY = y;
  }

  /**
   * Example: after startDrag(30, 40), raw 230, 340 gives X 200 and Y 300; for a 100 by 80 view the
   * stored center becomes 250, 340 (halves use integer division).
   */
  public void setNewPosition(float rawX, float rawY) {
    float x = rawX - dragX;
    float y = rawY - dragY;
    setX(x);
    setY(y);
    x += getWidth() / 2;
    y += getHeight() / 2;
    item.setCenter(new PointF(x, y));
  }

  /**
   * Subtracts half the screen from the stored center, so a center of HALF_WIDTH, HALF_HEIGHT gives
   * X = Y = 0.
   */
  private void setPosition() {
    float x = item.getCenter().x - HALF_WIDTH;
    float y = item.getCenter().y - HALF_HEIGHT;
    setX(x);
    setY(y);
  }

  public PointF getSize() {
    return newSize;
  }

  /**
   * atan2 of the cross and dot products of the touch-down and current vectors from the center
   * gives the signed turn, negated and converted to degrees, then added to startAngle. Sums within
   * 2 degrees of 0 or 90 snap to those values, any sum above 178 or below -178 returns 180, and a
   * sum between -92 and -88 returns 270. Example: startAngle 10 plus a turn of 79.5 gives 89.5,
   * which snaps to 90.
   */
  protected double getAngle(float x, float y) {
    //Angles are in radians
    double P1X = downX - center.x;
    double P1Y = downY - center.y;
    double P2X = x - center.x;
    double P2Y = y - center.y;
    double angleDiff = Math.toDegrees(Math.atan2(P2X * P1Y - P1X * P2Y, P1X * P2X + P1Y * P2Y)) * (-1);
    //In degrees
    double add = startAngle + angleDiff;
    if (add < 2 && add > -2) {
      add = 0;
    } else if (add < 92 && add > 88) {
      add = 90;
    } else if (add > 178 || add < -178) {
      add = 180;
    } else if (add > -92 && add < -88) {
      add = 270;
    }
    return (add);
  }


  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Captures the gesture baseline: the touch point, the view position, the size, the angle and
    // the distance from the center.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      downX = event.getRawX();
      downY = event.getRawY() - topParent;
      initialX = getX();
      initialY = getY();
      originalSize = new PointF(newSize.x, newSize.y);
      startAngle = item.getAngle();
      center = new PointF(initialX + (newSize.x / 2), initialY + (newSize.y / 2));
      // If the touch lands exactly on the center, startDistance is 0 and any move away gives an
      // infinite ratio, which the size cap below rejects.
      startDistance = (float) Math.sqrt(Math.pow((downX - center.x), 2) + Math.pow((downY - center.y), 2));
      // Auto-resize stays on only for the gesture so the font follows the changing box.
      text.setAutoResizeEnabled(true);
      if (listener != null) {
        listener.onScaleStart(this);
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      float rawX = event.getRawX();
      float rawY = event.getRawY() - topParent;
      newDistance = (float) Math.sqrt(Math.pow((rawX - center.x), 2) + Math.pow((rawY - center.y), 2));
      // Example: startDistance 100 and newDistance 150 give a ratio of 1.5, so an original size of
      // 200 by 120 becomes 300 by 180.
      ratio = newDistance / startDistance;
      newWidth = originalSize.x * ratio;
      newHeight = originalSize.y * ratio;

      // Returning false drops the whole move, so the angle also stays unchanged while the size is
      // over the cap.
      if (newWidth > MAX_STICKER_WIDTH || newHeight > MAX_STICKER_HEIGHT) {
        return false;
      }

      newSize = new PointF(newWidth, newHeight);
      item.setSize(newSize);
      angle = (float) getAngle(rawX, rawY);
      item.setAngle(angle);
      setRotation(angle);
      setLayout();

      // The text view resized its font for the new box, so the model copies it on every move.
      if (item.isFont()) {
        item.setTextSize(text.getTextSize());
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP
        || event.getAction() == MotionEvent.ACTION_CANCEL) {
      text.setAutoResizeEnabled(false);
      if (listener != null) {
        listener.onScaleEnd(this);
      }
    }
    return true;
  }

  /**
   * Casts truncate fractional sizes. Example: newSize 600 by 400 on a screen where 600 is over
   * HALF_WIDTH gives an image of 600 by 400, an overlay of 620 by 420, and a container of 600 +
   * 2*padding by 400 + 2*padding.
   */
  protected void setLayout() {
    image.getLayoutParams().width = (int) newSize.x;
    image.getLayoutParams().height = (int) newSize.y;
    overlay.getLayoutParams().width = (int) newSize.x + 10;
    overlay.getLayoutParams().height = (int) newSize.y + 10;
    if (newSize.x > HALF_WIDTH) {
      overlay.getLayoutParams().width = overlay.getLayoutParams().width + 10;
      overlay.getLayoutParams().height = overlay.getLayoutParams().height + 10;
    }
    text.getLayoutParams().width = (int) newSize.x;
    text.getLayoutParams().height = (int) newSize.y;
    getLayoutParams().width = (int) newSize.x + 2 * padding;
    getLayoutParams().height = (int) newSize.y + 2 * padding;
    ((LayoutParams) getLayoutParams()).gravity = Gravity.CENTER;
    requestLayout();
    // Text items recompute the font size for the new box and store it in the model.
    if (item.isFont()) {
      //Force to recalculate text
      text.adjustTextSize(text.getText().toString());
      item.setTextSize(text.getTextSize());
    }
  }

  /**
   * Takes a percentage, for example 40 becomes 0.4, and applies it to all three child views and to
   * the model.
   */
  public void setOpacity(int opacity) {
    float alp = opacity / 100f;
    image.setAlpha(alp);
    overlay.setAlpha(alp);
    text.setAlpha(alp);
    item.setAlpha(alp);
  }

  /**
   * The color is always stored, but it is applied only as the text color for fonts or as the image
   * tint for overlays; other items only store it.
   */
  public void setColorFilter(int color) {
    item.setColorFilter(color);
    if (item.isFont()) {
      text.setTextColor(color);
    } else if (item.isOverlay()) {
      image.setColorFilter(color);
    }
  }

  public int getColorFilter() {
    return item.getColorFilter();
  }

  /**
   * Neither ghost mode nor drag mode writes the item alpha, and both set fixed values instead of
   * restoring the item's own alpha.
   */
  public void setGhostMode(boolean active) {
    if (active) {
      //To simulate opacity/alpha
      image.setAlpha(0.5f);
      overlay.setAlpha(0.5f);
      text.setAlpha(0.5f);
    } else {
      //To simulate opacity/alpha
      image.setAlpha(dragMode ? 0.75f : 1.0f);
      overlay.setAlpha(dragMode ? 0.75f : 1.0f);
      text.setAlpha(dragMode ? 0.75f : 1.0f);
    }
  }

  public void setDragMode(boolean active) {
    dragMode = active;
    if (active) {
      //To simulate opacity/alpha
      image.setAlpha(0.75f);
      overlay.setAlpha(0.75f);
      text.setAlpha(0.75f);
    } else {
      //To simulate opacity/alpha
      image.setAlpha(1f);
      overlay.setAlpha(1f);
      text.setAlpha(1f);
    }
  }

  /**
   * Swaps the typeface, turns auto-resize on around enableSizeCache and off again, copies the
   * resulting font size into the model, then lets setText re-measure the box for the new font.
   */
  public void editFont(PackIconImage item) {
    this.item.setPackIconImage(item);
    text.setTypeface(item.getTypeface());
    text.setAutoResizeEnabled(true);
    text.enableSizeCache(true);
    text.setAutoResizeEnabled(false);
    this.item.setTextSize(text.getTextSize());
    setText(this.item.getText());
  }

  public CharSequence getText() {
    return text.getText();
  }

  /**
   * Measures the text with an AT_MOST limit of twice the current box on each axis (a 100 by 115
   * box allows up to 200 by 230), then adopts the measured size for the text, the model and the
   * padded container.
   */
  public void setText(CharSequence input) {
    item.setText(input);
    text.setText(input);
    text.measure(View.MeasureSpec.makeMeasureSpec((int) (newSize.x * 2),
        View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec((int) (newSize.y * 2),
            View.MeasureSpec.AT_MOST)
    );
    newSize.x = text.getMeasuredWidth();
    newSize.y = text.getMeasuredHeight();
    //Fall back to the default size when the text has no width of its own
    if (text.getMeasuredWidth() == (text.getPaddingLeft() + text.getPaddingRight())) {
      newSize.x = 100;
      newSize.y = 115;
    }
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) newSize.x, (int) newSize.y);
    params.gravity = Gravity.CENTER;
    text.setLayoutParams(params);
    item.setSize(newSize);
    FrameLayout.LayoutParams paramContainer =
        new FrameLayout.LayoutParams((int) newSize.x + 2 * padding, (int) newSize.y + 2 * padding);
    paramContainer.gravity = Gravity.CENTER;
    setLayoutParams(paramContainer);
  }

  public int getTextAlign() {
    return item.getTextAlign();
  }

  public void setTextAlign(int type) {
    item.setTextAlign(type);
    text.setGravity(type);
  }

  public void hideActions() {
    background.setVisibility(GONE);
    scale.setVisibility(GONE);
  }

  /**
   * Animated version that fades the background and the scale handle through AnimationsHelper
   * instead of setting GONE.
   */
  public void hideActions(int duration) {
    AnimationsHelper.toggleAlphaView(background, 1f, 0f, duration);
    AnimationsHelper.toggleAlphaView(scale, 1f, 0f, duration);
  }

  public void showActions(int duration) {
    AnimationsHelper.toggleAlphaView(background, 0f, 1f, duration);
    AnimationsHelper.toggleAlphaView(scale, 0f, 1f, duration);
  }

  /**
   * Checks only the background's visibility.
   */
  public boolean isShowingActions() {
    return background.getVisibility() == VISIBLE;
  }

  public void setCanvasItemActions(CanvasItemActions listener) {
    this.listener = listener;
  }

  /**
   * Detaching clears both listeners, but reattaching restores only the touch listener, so a
   * CanvasItemActions listener must be set again.
   */
  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    listener = null;
    scale.setOnTouchListener(null);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    setListeners();
  }

  /**
   * onScaleStart fires on touch-down on the scale handle, and onScaleEnd fires on up or cancel.
   */
  interface CanvasItemActions {
    void onScaleStart(CanvasItemView scaleView);

    void onScaleEnd(CanvasItemView scaleView);
  }

  /**
   * Returning false leaves failure handling to Glide's target.
   */
  @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
    return false;
  }

  /**
   * Sizes the item from the bitmap when no size is stored. A watermark is placed in the corner its
   * gravity names, inside item.getScreen() when that is set and otherwise inside the screen; other
   * gravities leave it at the screen center. Example: TOP_RIGHT with width 1080, a 200 wide bitmap
   * and padding 32 gives x = 1080 - 100 - 32 = 948.
   */
  @Override public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource,
      boolean isFirstResource) {
    setVisibility(VISIBLE);
    if (item.getSize() == null) {
      item.setSize(new PointF(resource.getWidth(), resource.getHeight()));
    }
    size = item.getSize();
    newSize = size;
    if (item.isWatermark()) {
      int x = HALF_WIDTH;
      int y = HALF_HEIGHT;
      int width = WIDTH;
      int height = HEIGHT;
      if (item.getScreen() != null) {
        width = item.getScreen().right;
        height = item.getScreen().bottom;
      }
      int sizeWidth = resource.getWidth();
      int sizeHeight = resource.getHeight();
      // This local padding is a single spacing and hides the field, which is double.
      int padding = ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_large_spacing);
      switch (item.getGravity()) {
        case TOP_LEFT:
          x = sizeWidth / 2 + padding;
          y = sizeHeight / 2 + padding;
          break;
        case TOP_RIGHT:
          x = width - sizeWidth / 2 - padding;
          y = sizeHeight / 2 + padding;
          break;
        case BOTTOM_LEFT:
          x = sizeWidth / 2 + padding;
          y = height - sizeHeight / 2 - padding;
          break;
        case BOTTOM_RIGHT:
          x = width - sizeWidth / 2 - padding;
          y = height - sizeHeight / 2 - padding;
          break;
      }
      item.setCenter(new PointF(x, y));
    } else if (item.getCenter() == null) {
      // The item is centered horizontally with its top edge at nordeno_item_y.
      item.setCenter(new PointF(HALF_WIDTH, ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_item_y) + (item.getSize().y / 2)));
    }
    if (item.getAngle() != 0) {
      setRotation(item.getAngle());
    }

    setLayout();
    setPosition();
    // Returning false lets Glide still put the bitmap into the image view.
    return false;
  }

  public int getBackgroundColorFilter() {
    return item.getBackgroundColorFilter();
  }

  public void setTextBackgroundColor(int color) {
    item.setBackgroundColorFilter(color);
    backgroundColor.setBackgroundColor(color);
  }

  /**
   * Showing loads a sticker file derived from the item's filename; hiding also clears the
   * drawable.
   */
  public void toggleOverlay() {
    if (overlay.getVisibility() == VISIBLE) {
      overlay.setImageDrawable(null);
      overlay.setVisibility(GONE);
    } else {
      GlideApp.with(getContext())
          .asBitmap()
          .load(FilesHelper.getNewStickerPathFile(item.getPackIconImage().getFilename()))
          .override(WIDTH, WIDTH)
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(overlay);
      overlay.setVisibility(VISIBLE);
    }
  }
}
