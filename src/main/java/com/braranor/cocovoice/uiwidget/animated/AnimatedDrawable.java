package com.braranor.cocovoice.uiwidget.animated;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.braranor.baba.BabaApplication;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * A GIF file as a drawable that plays in every view it is bound to (the image view that holds it,
 * and any other view showing it, such as a zoomable viewer). A file that is not a GIF shows as a
 * still picture.
 */
public class AnimatedDrawable extends Drawable implements Animatable, Drawable.Callback {

    private final File file;
    private final boolean loop;
    private final Drawable content;
    private final List<WeakReference<View>> views = new ArrayList<WeakReference<View>>();

    /**
     * @param loop true to play the GIF over and over; false to play it as often as the file says.
     */
    public AnimatedDrawable(File file, boolean loop) {
        this.file = file;
        this.loop = loop;
        Drawable drawable;
        try {
            GifDrawable gif = new GifDrawable(file);
            if (loop) {
                gif.setLoopCount(0);
            }
            drawable = gif;
        } catch (IOException | LinkageError e) {
            // Not a GIF, or no native GIF decoder on this platform: shown as a still picture.
            drawable = new BitmapDrawable(BabaApplication.getAppContext().getResources(), file.getPath());
        }
        content = drawable;
        content.setCallback(this);
    }

    /** A new drawable of the same file, playing on its own. */
    public AnimatedDrawable copy(boolean loop) {
        return new AnimatedDrawable(file, loop);
    }

    /** The view that shows this drawable. */
    public void setView(View view) {
        addView(view);
    }

    /** Another view that shows this drawable and is redrawn with each frame. */
    public void bindView(View view) {
        addView(view);
    }

    public void setSecondParentView(View view) {
        addView(view);
    }

    private void addView(View view) {
        for (WeakReference<View> ref : views) {
            if (ref.get() == view) {
                return;
            }
        }
        views.add(new WeakReference<View>(view));
    }

    @Override
    public void start() {
        if (content instanceof Animatable) {
            ((Animatable) content).start();
        }
    }

    @Override
    public void stop() {
        if (content instanceof Animatable) {
            ((Animatable) content).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return content instanceof Animatable && ((Animatable) content).isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        content.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        content.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return content.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return content.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        content.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        content.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
        for (WeakReference<View> ref : views) {
            View view = ref.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
