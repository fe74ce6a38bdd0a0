/*
 * Banner view, configured from XML layout attributes or setPlacementId, that hands its loading to
 * a banner event obtained from the dynamically loaded ShellInterface. loadAd fetches the LoadDex
 * singleton and asks its interface for an IBannerEvent bound to this view, placement and listener.
 * It then starts a load sized by type, and destroy releases that event and drops the listener.
 */
package com.elvirio.ad.bannerad;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvirio.R;
import com.elvirio.ad.bannerad.event.IBannerEvent;
import com.elvirio.ad.base.Ad;
import com.elvirio.interfaces.ShellInterface;
import com.elvirio.shell.utils.LoadDex;
import com.elvirio.util.NotProguard;

/**
 * Reads type (int) and placement_id (String) from the ad_timing attributes.
 */
@NotProguard
public class BannerAd extends RelativeLayout implements Ad {

    private final String TAG = BannerAd.class.getSimpleName();

    private int type;

    private String placementId;

    private BannerAdListener listener;

    private IBannerEvent bannerEvent;

    public BannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes that are absent keep their defaults, so placementId stays null and type stays
        // 0; the array is recycled once both are read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ad_timing);

        if (array.hasValue(R.styleable.ad_timing_placement_id)) {
            placementId = array.getString(R.styleable.ad_timing_placement_id);
        }
        if (array.hasValue(R.styleable.ad_timing_type)) {
            type = array.getInt(R.styleable.ad_timing_type, 0);
        }
        array.recycle();
    }

    public void setPlacementId(String placementId) {
        // Only the first non-empty id is kept: a placement set in XML or by an earlier call is
        // never overwritten.
        if (!TextUtils.isEmpty(placementId) && TextUtils.isEmpty(this.placementId)) {
            this.placementId = placementId;
        }
    }

    /**
     * Empty body, so a listener passed here is not registered on the view.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {

    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        LoadDex loadDex = LoadDex.getInstance(getContext());
        if (loadDex == null) {
            // No LoadDex means no callback at all, unlike a missing interface below, which reports
            // onADFail.
            return;
        }
        ShellInterface shellInterface = loadDex.getInterface();
        if (shellInterface == null) {
            if (listener != null) {
                listener.onADFail("empty ShellInterface");
            }
            return;
        } else {
            bannerEvent = shellInterface.getBannerEvent(getContext(), placementId, this, listener);
            if (bannerEvent != null) {
                int w = 320;
                int h = 50;
                // Type 11 gives 320x100; any other value, including the default 0, keeps 320x50.
                switch (type) {
                    // 320x100 banner
                    case 11:
                        h = 100;
                        break;
                }
                bannerEvent.load(w, h);
            }
        }
    }

    public void destroy() {
        listener = null;
        if (bannerEvent != null) {
            bannerEvent.destory();
            bannerEvent = null;
        }
    }

    public String getPlacementId() {
        return placementId;
    }
}
