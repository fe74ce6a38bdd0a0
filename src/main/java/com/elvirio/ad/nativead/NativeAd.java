/*
 * Deprecated native ad view that reads placement_id and type from the same ad_timing attributes as
 * the banner and loads through an INativeEvent from the ShellInterface. The view passes itself to
 * getNativeEvent as the ad's container, and destroy releases the event before dropping the
 * listener.
 */
package com.elvirio.ad.nativead;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elvirio.R;
import com.elvirio.ad.base.Ad;
import com.elvirio.ad.nativead.event.INativeEvent;
import com.elvirio.interfaces.ShellInterface;
import com.elvirio.shell.utils.LoadDex;
import com.elvirio.util.NotProguard;

@Deprecated
@NotProguard
public class NativeAd extends RelativeLayout implements Ad {

    private final String TAG = NativeAd.class.getSimpleName();

    private String placementId;
    private int type;

    private NativeAdListener listener;

    private INativeEvent nativeEvent;

    @Deprecated
    @NotProguard
    public NativeAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing attributes leave placementId null and type 0, which selects the 300x250 size in
        // loadAd.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ad_timing);
        if (array.hasValue(R.styleable.ad_timing_placement_id)) {
            placementId = array.getString(R.styleable.ad_timing_placement_id);
        }
        if (array.hasValue(R.styleable.ad_timing_type)) {
            type = array.getInt(R.styleable.ad_timing_type, 0);
        }
        array.recycle();
    }

    @Deprecated
    @NotProguard
    public void setPlacementId(String placementId) {
        // Keeps the first non-empty id only, so an id from XML takes precedence over any later
        // call.
        if (!TextUtils.isEmpty(placementId) && TextUtils.isEmpty(this.placementId)) {
            this.placementId = placementId;
        }
    }

    @Deprecated
    @NotProguard
    public void loadAd() {
        LoadDex loadDex = LoadDex.getInstance(getContext());
        if (loadDex == null) {
            // No LoadDex returns silently; only a missing ShellInterface is reported to the
            // listener.
            return;
        }
        ShellInterface shellInterface = loadDex.getInterface();
        if (shellInterface == null) {
            if (listener != null) {
                listener.onADFail("empty ShellInterface");
            }
            return;
        } else {
            nativeEvent = shellInterface.getNativeEvent(getContext(), placementId, this, listener);
            if (nativeEvent != null) {
                int w = 300;
                int h = 250;
                // Type 21 switches to 1200x627; every other value keeps 300x250.
                switch (type) {
                    // large offer image
                    case 21:
                        w = 1200;
                        h = 627;
                        break;
                }
                nativeEvent.load(w, h);
            }
        }
    }

    /**
     * Set this before loadAd: the listener is handed to the event when it is created, and a later
     * call does not reach an existing event.
     */
    public void setNativeAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Deprecated
    @NotProguard
    public void destroy() {
        if (nativeEvent != null) {
            nativeEvent.destory();
            nativeEvent = null;
        }
        listener = null;
    }

    @Deprecated
    public String getPlacementId() {
        return placementId;
    }
}
