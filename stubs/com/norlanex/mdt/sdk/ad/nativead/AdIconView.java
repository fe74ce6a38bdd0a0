/*
 * Stand-in for com.norlanex.mdt.sdk.ad.nativead.AdIconView of the mdt ad service SDK (not served by
 * any registry): the view a native ad's icon is shown in.
 */
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdIconView extends ImageView {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
