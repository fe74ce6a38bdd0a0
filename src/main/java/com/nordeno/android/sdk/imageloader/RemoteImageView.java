package com.nordeno.android.sdk.imageloader;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view the SDK loads its pictures into through ImageLoader, showing a placeholder until
 * then. An animated picture can be started as it is shown.
 */
public class RemoteImageView extends ImageView {

    private int placeHolderResource;

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The drawable shown while nothing is loaded; 0 for none.
     */
    public void setPlaceHolderResource(int placeHolderResource) {
        this.placeHolderResource = placeHolderResource;
        if (getDrawable() == null && placeHolderResource != 0) {
            setImageResource(placeHolderResource);
        }
    }

    /**
     * Shows a drawable resource; an animated one is started when animate is set.
     */
    public void loadFromResource(int resId, boolean animate) {
        Drawable drawable = ImageLoader.get().loadResource(resId);
        setImageDrawable(drawable);
        if (animate && drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    /**
     * Stops any animation and goes back to the placeholder.
     */
    public void reset() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        if (placeHolderResource != 0) {
            setImageResource(placeHolderResource);
        } else {
            setImageDrawable(null);
        }
    }
}
