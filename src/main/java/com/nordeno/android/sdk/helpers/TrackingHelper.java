/*
 * Sends Google Analytics events and screen views through SDKApplication's tracker, and sends snap
 * analytics as a separate network job. The int overloads resolve string resources and all funnel
 * into trackEvent(String, String, String). That method returns early when GA is disabled or there
 * is no tracker; otherwise it prefixes the category with the client id unless the id matches the
 * literal checked there. The outcome of that check is computed once and cached in verizon.
 */
package com.nordeno.android.sdk.helpers;

import com.google.android.gms.analytics.HitBuilders;
import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.api.arguments.SnapAnalyticsArguments;
import com.nordeno.android.sdk.models.PackIconImage;

import java.util.Locale;

public class TrackingHelper {

    /**
     * verizon is -1 until the first event is tracked, then holds 1 or 0 for the rest of the
     * process. Nothing resets it.
     */
    private static int verizon = -1;

    public static void trackEvent(int category, int action) {
        trackEvent(ResourcesHelper.getString(category), ResourcesHelper.getString(action));
    }

    public static void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    public static void trackEvent(String category, String action, String name) {
        if(!SDKApplication.isGoogleAnalyticsEnabled()) {
            LogInternal.debug("GA Disabled");
            return;
        }

        // Any exception inside this block, for example from getClientId or the tracker, is
        // dropped, so the event is silently lost.
        try {
            if (SDKApplication.getTracker() == null) {
                LogInternal.error("No Tracker");
                return;
            }

            // The check is made lazily on the first event and ignores case.
            if(verizon == -1) {
                if(SDKApplication.getClientId().equalsIgnoreCase("CLIENT_ID_PLACEHOLDER")){
                    verizon = 1;
                } else {
                    verizon = 0;
                }
            }

            if(verizon != 1) {
                // Example: client id "abc" and category "Editor" give "abc - Editor".
                // Locale.ENGLISH keeps the formatting independent of the device locale.
                category = String.format(Locale.ENGLISH, "%s - %s", SDKApplication.getClientId(), category);
            }

            // The label is null when the event came through the two-argument overloads.
            SDKApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(category)    // Category
                    .setAction(action)  // Action
                    .setLabel(name)        // Label
                    .build());
        } catch (Exception ignored) {

        }
    }

    public static void trackEvent(int category, int action, int itemName) {
        trackEvent(category, action, ResourcesHelper.getString(itemName));
    }

    public static void trackEvent(int category, int action, String itemName) {
        trackEvent(ResourcesHelper.getString(category), ResourcesHelper.getString(action), itemName);
    }

    /**
     * The checks run in order font, sticker, overlay, and the first match wins. The method returns
     * 0 when none match, so callers must handle 0 before resolving it as a string.
     */
    public static int getItemAction(PackIconImage packIconImage) {
        int actionResId = 0;
        if (packIconImage.isFont()) {
            actionResId = R.string.nordeno_event_add_text;
        } else if (packIconImage.isSticker()) {
            actionResId = R.string.nordeno_event_add_sticker;
        } else if (packIconImage.isOverlay()) {
            actionResId = R.string.nordeno_event_add_overlay;
        }
        return actionResId;
    }

    /**
     * Unlike trackEvent, this ignores the GA-enabled flag, and the action also serves as the
     * request id. Exceptions are printed, not rethrown.
     */
    public static void trackSnap(String action, String label) {
        try {
            SnapAnalyticsArguments job = new SnapAnalyticsArguments(action, label);
            SDKApplication.makeNetworkCall(job, action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The guards match trackEvent, but there is no try block, so exceptions from the tracker reach
     * the caller.
     */
    public static void trackScreen(String screenName) {
        if(!SDKApplication.isGoogleAnalyticsEnabled()) {
            LogInternal.debug("GA Disabled");
            return;
        }

        if (SDKApplication.getTracker() == null) {
            LogInternal.error("No Tracker");
            return;
        }

        // The screen name is set on the tracker before the hit is built, so the screen view
        // carries it.
        SDKApplication.getTracker().setScreenName(screenName);
        SDKApplication.getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

}
