/*
 * Stand-in for nativesdk.ad.common.modules.activityad.loader.FeatureRegistry of the native ad / app
 * market SDK (not served by any registry), which finds the SDK's loaded features by name. No
 * feature code is loaded here: every feature has no screen to show.
 */
package nativesdk.ad.common.modules.activityad.loader;

import android.content.Context;
import android.support.v4.app.Fragment;

public class FeatureRegistry {

    public interface Feature {
        Fragment getFetureFragment();
    }

    private static final Feature NONE = new Feature() {
        @Override
        public Fragment getFetureFragment() {
            return null;
        }
    };

    private static FeatureRegistry instance;

    public static synchronized FeatureRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureRegistry();
        }
        return instance;
    }

    public Feature getFeature(String name) {
        return NONE;
    }
}
