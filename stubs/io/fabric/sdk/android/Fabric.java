/*
 * Stand-in for io.fabric.sdk.android.Fabric (crash reporting), which the registry does not serve:
 * a plain stand-in with what BabaApplication calls. It keeps the kits it is given; nothing is
 * reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    /**
     * Sets Fabric up once with the given kits; later calls return the instance already set up.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext(),
                    Collections.unmodifiableList(new ArrayList<Kit>(Arrays.asList(kits))));
        }
        return singleton;
    }
}
