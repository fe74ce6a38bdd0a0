/*
 * Draws a bitmap clipped to a rounded rectangle or an oval, with an optional solid border behind
 * it, through a clamped BitmapShader. onBoundsChange stores the new bounds and calls updateMatrix,
 * which works out two rectangles for the current scale type: outerRect for the whole shape and
 * innerRect for the image, inset by the border width. It also sets the shader's local matrix so
 * the bitmap lands inside innerRect. draw then paints outerRect with the border paint and
 * innerRect with the bitmap paint. The static helpers turn any Drawable, including each layer of a
 * TransitionDrawable, into a bitmap and wrap it.
 */
package com.makeramen.rounded;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.utils.HelperFunc;

/**
 * A Drawable that can draw rounded corners for any image.
 * Supports any {@link ImageView.ScaleType}.
 */
public class RoundedDrawable extends Drawable {
  public static final String TAG = "RoundedDrawable";
  /**
   * Fallback width and height that drawableToBitmap uses when a drawable reports a negative
   * intrinsic size.
   */
  private static final int DEFAULT_SIZE = HelperFunc.dp(60.0f);

  /**
   * Last bounds passed to onBoundsChange; these stay empty until the drawable is first laid out.
   */
  private final RectF bounds = new RectF();
  /**
   * Area the bitmap is drawn into, which is outerRect shrunk by the border on every side.
   */
  private final RectF innerRect = new RectF();
  /**
   * The whole bitmap in its own pixel coordinates; it is the source rectangle for every
   * setRectToRect mapping.
   */
  private final RectF bitmapRect = new RectF();
  /**
   * Area of the complete shape, border included; the border paint fills it before the image is
   * drawn on top.
   */
  private final RectF outerRect = new RectF();
  private final int bitmapWidth;
  private final int bitmapHeight;
  private final BitmapShader shader;
  private final Paint bitmapPaint;
  private final Paint borderPaint;

  private boolean oval = false;
  private int borderColor;
  private int border;
  private float cornerRadius;

  private ScaleType scaleType = ScaleType.FIT_XY;

  /**
   * Reused for every layout pass and handed to the shader at the end of updateMatrix.
   */
  private final Matrix matrix = new Matrix();

  /**
   * The bitmap must be non-null because its size is read at once; the rectangles stay empty until
   * bounds are set.
   */
  public RoundedDrawable(Bitmap bitmap, float cornerRadius, int borderWidth, int borderColor, boolean oval) {
      border = borderWidth;
      this.borderColor = borderColor;
      this.oval = oval;
    bitmapWidth = bitmap.getWidth();
    bitmapHeight = bitmap.getHeight();
    bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
    this.cornerRadius = cornerRadius;

    shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
    // The matrix is still the identity here; the first updateMatrix replaces it.
    shader.setLocalMatrix(matrix);

    bitmapPaint = new Paint();
    bitmapPaint.setAntiAlias(true);
    bitmapPaint.setShader(shader);

    // The border paint keeps the default fill style, so the border shows only as the ring of
    // outerRect left around innerRect.
    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(this.borderColor);
    borderPaint.setStrokeWidth(borderWidth);

  }

  public RoundedDrawable(Bitmap bitmap, float cornerRadius, int borderWidth, int borderColor) {
    this(bitmap, cornerRadius, borderWidth, borderColor, false);
  }

  /**
   * A null scale type counts as FIT_XY, and the matrix is rebuilt only when the type actually
   * changes.
   */
  public void setScaleType(ScaleType scaleType) {
    if (scaleType == null) {
      scaleType = ScaleType.FIT_XY;
    }
    if (this.scaleType != scaleType) {
      this.scaleType = scaleType;
      updateMatrix();
    }
  }

  public ScaleType getScaleType() {
    return scaleType;
  }

  private void updateMatrix() {
    outerRect.set(bounds);
    // Default rectangles anchored at (border, border); the FIT_* and CENTER_INSIDE cases overwrite
    // them with the bitmap's footprint.
    innerRect.set(0 + border,  0 + border, outerRect.width() - border, outerRect.height() - border);
    switch (scaleType) {
      case CENTER:
        outerRect.set(bounds);
         innerRect.set(0 + border,  0 + border, outerRect.width() - border, outerRect.height() - border);
        matrix.set(null);
        // No scaling; the bitmap is centred and rounded to whole pixels. For example, an inner
        // width of 100 and a bitmap width of 60 give a shift of 20, plus the border.
        matrix.setTranslate((int) ((innerRect.width() - bitmapWidth) * 0.5f + 0.5f) + border,
                (int) ((innerRect.height() - bitmapHeight) * 0.5f + 0.5f) + border);
        break;

      case CENTER_CROP:
          outerRect.set(bounds);
          innerRect.set(0 + border,  0 + border, outerRect.width() - border, outerRect.height() - border);
        matrix.set(null);

        float scale;
        float dx = 0;
        float dy = 0;

        // Compares aspect ratios by cross-multiplying, which avoids division. For a 200x100 bitmap
        // in a 100x100 inner area, 20000 > 10000, so the scale is 100/100 = 1 and dx = (100 - 200)
        // / 2 = -50. That crops 50 pixels from each side.
        if (bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight) {
          scale = innerRect.height() / (float) bitmapHeight;
          dx = (innerRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
          scale = innerRect.width() / (float) bitmapWidth;
          dy = (innerRect.height() - bitmapHeight * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
          matrix.postTranslate( (int) (dx + 0.5f) + border,  (int) (dy + 0.5f) + border);
        break;

      case CENTER_INSIDE:
        matrix.set(null);

        // This case only shrinks, never enlarges. A 200x50 bitmap in 100x100 bounds gets scale
        // min(0.5, 2) = 0.5, dx = 0 and dy = (int)(37.5 + 0.5) = 38.
        if (bitmapWidth <= bounds.width() && bitmapHeight <= bounds.height()) {
          scale = 1.0f;
        } else {
          scale = Math.min(bounds.width() / (float) bitmapWidth,
              bounds.height() / (float) bitmapHeight);
        }

        dx = (int) ((bounds.width() - bitmapWidth * scale) * 0.5f + 0.5f);
        dy = (int) ((bounds.height() - bitmapHeight * scale) * 0.5f + 0.5f);

        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        // Maps the bitmap through the placement matrix to find where it sits, then insets that by
        // the border and refits the bitmap into the smaller rectangle. The border therefore
        // shrinks the image instead of covering its edges.
        outerRect.set(bitmapRect);
          matrix.mapRect(outerRect);
          innerRect.set(outerRect.left + border, outerRect.top + border, outerRect.right - border, outerRect.bottom - border);
          matrix.setRectToRect(bitmapRect, innerRect, ScaleToFit.FILL);
        break;

      case FIT_CENTER:
        outerRect.set(bitmapRect);
          // Same pattern as CENTER_INSIDE. The ScaleToFit mode chooses where the scaled bitmap
          // sits in the bounds, and its footprint becomes outerRect.
          matrix.setRectToRect(bitmapRect, bounds, ScaleToFit.CENTER);
          matrix.mapRect(outerRect);
          innerRect.set(outerRect.left + border, outerRect.top + border, outerRect.right - border, outerRect.bottom - border);
          matrix.setRectToRect(bitmapRect, innerRect, ScaleToFit.FILL);
        break;

      case FIT_END:
        outerRect.set(bitmapRect);
          matrix.setRectToRect(bitmapRect, bounds, ScaleToFit.END);
          matrix.mapRect(outerRect);
          innerRect.set(outerRect.left + border, outerRect.top + border, outerRect.right - border, outerRect.bottom - border);
          matrix.setRectToRect(bitmapRect, innerRect, ScaleToFit.FILL);
        break;

      case FIT_START:
        outerRect.set(bitmapRect);
          matrix.setRectToRect(bitmapRect, bounds, ScaleToFit.START);
          matrix.mapRect(outerRect);
          innerRect.set(outerRect.left + border, outerRect.top + border, outerRect.right - border, outerRect.bottom - border);
          matrix.setRectToRect(bitmapRect, innerRect, ScaleToFit.FILL);
        break;

      case FIT_XY:
      default:
          outerRect.set(bounds);
          innerRect.set(0 + border,  0 + border, outerRect.width() - border, outerRect.height() - border);
        matrix.set(null);
        // Stretches the bitmap to fill innerRect exactly and ignores the aspect ratio.
        matrix.setRectToRect(bitmapRect, innerRect, ScaleToFit.FILL);
        break;
    }

    // Hands the new matrix to the shader so the next draw uses it.
    shader.setLocalMatrix(matrix);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // Only the width and height of these bounds feed the FIT_XY, CENTER and CENTER_CROP
    // rectangles, which start at the origin.
    this.bounds.set(bounds);
    updateMatrix();
  }

  @Override
  public void draw(Canvas canvas) {

    if (oval) {
      if (border > 0) {
          canvas.drawOval(outerRect, borderPaint);
          canvas.drawOval(innerRect, bitmapPaint);
      } else {
        canvas.drawOval(innerRect, bitmapPaint);
      }
    } else {
      // The inner corner radius is the outer radius minus the border, floored at 0. A radius of 10
      // with a border of 4 gives 6, and a radius of 3 with a border of 4 gives 0.
      if (border > 0) {

          canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, borderPaint);
          canvas.drawRoundRect(innerRect, Math.max(cornerRadius - border, 0), Math.max(cornerRadius - border, 0), bitmapPaint);
      } else {
        canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, bitmapPaint);
      }
    }
  }

  @Override
  public int getOpacity() {
    // Reported as translucent because the rounded corners and any space left by fit or centre
    // modes are transparent.
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void setAlpha(int alpha) {
    bitmapPaint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    bitmapPaint.setColorFilter(cf);
  }

  @Override
  public int getIntrinsicWidth() {
    // The intrinsic size is the bitmap's pixel size, not the size after scaling.
    return bitmapWidth;
  }

  @Override
  public int getIntrinsicHeight() {
    return bitmapHeight;
  }

  /**
   * A BitmapDrawable hands back its own bitmap unchanged. Any other drawable is rendered into a
   * new ARGB_8888 bitmap at its intrinsic size.
   */
  public static Bitmap drawableToBitmap(Drawable drawable) {
      final Bitmap bitmap;
      if (drawable instanceof BitmapDrawable) {
          bitmap = ((BitmapDrawable) drawable).getBitmap();
      } else {
          int width = drawable.getIntrinsicWidth();
          int height = drawable.getIntrinsicHeight();
          // If either dimension is negative, both become DEFAULT_SIZE. A zero dimension with no
          // negative one produces null.
          if (width < 0 || height < 0) {
              width = DEFAULT_SIZE;
              height = DEFAULT_SIZE;
          }
          if (width > 0 && height > 0) {
              bitmap = ImageUtil.createBitmap(width, height, Bitmap.Config.ARGB_8888);
              Canvas canvas = new Canvas(bitmap);
              // This changes the bounds of the passed-in drawable as a side effect.
              drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
              drawable.draw(canvas);
          } else {
              bitmap = null;
          }
      }

    return bitmap;
  }

  public static Drawable fromDrawable(Drawable drawable, float cornerRadius) {
      // Uses no border and a rounded rectangle rather than an oval.
      return fromDrawable(drawable, cornerRadius, 0, 0, false);
  }

    /**
     * A null drawable is returned as null. A TransitionDrawable is rebuilt layer by layer:
     * ColorDrawable layers stay as they are, and any layer that cannot be converted stays as the
     * original child. For any other drawable, a failed conversion logs a warning and returns the
     * input.
     */
    public static Drawable fromDrawable(Drawable drawable, float cornerRadius, int borderWidth, int borderColor, boolean oval) {
        if (drawable != null) {
            if (drawable instanceof TransitionDrawable) {
                TransitionDrawable td = (TransitionDrawable)drawable;
                int n = td.getNumberOfLayers();
                Drawable[] drawables = new Drawable[n];
                for (int i = 0; i<n; i++) {
                    Drawable child = td.getDrawable(i);
                    if (child instanceof ColorDrawable) {
                        drawables[i] = child;
                    } else {
                        Bitmap childBitmap = drawableToBitmap(child);
                        drawables[i] = childBitmap != null ? new RoundedDrawable(childBitmap, cornerRadius, borderWidth, borderColor, oval) : child;
                    }
                }
                return new TransitionDrawable(drawables);

            } else {
                Bitmap bm = drawableToBitmap(drawable);
                if (bm != null) {
                return new RoundedDrawable(bm, cornerRadius, borderWidth, borderColor, oval);
            } else {
                AZusLog.w(TAG, "Failed to create bitmap from drawable!");
            }
            }
        }
        return drawable;
  }

    /**
     * The radius and the oval flag are read directly in draw, so they apply on the next draw. A
     * new border width changes the insets only at the next bounds or scale type change.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setBorderWidth(int border) {
        this.border = border;
        borderPaint.setStrokeWidth(border);
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        borderPaint.setColor(color);
    }

    public void setOval(boolean oval) {
        this.oval = oval;
    }
}
