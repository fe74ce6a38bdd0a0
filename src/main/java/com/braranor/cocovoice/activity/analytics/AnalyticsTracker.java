/*
 * Sends named usage events to Flurry Analytics through static helpers. initFlurry builds the
 * Flurry agent with logging turned on, and Flurry expects the agent to be built before any events
 * are sent. Each log* helper passes a fixed event name, or one built from its argument, to
 * logEvent, which drops null or empty names before it calls FlurryAgent.
 */
package com.braranor.cocovoice.activity.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.Map;

public class AnalyticsTracker {
    public static void initFlurry(Context context) {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {

                    }
                })
                .build(context, "YOUR_FLURRY_API_KEY");
    }

    public static void logLoginActivate() {
        logEvent("login_activate");
    }

    public static void logLoginNextClick() {
        logEvent("login_inputnumber_next");
    }

    public static void logLoginSuccess() {
        logEvent("login_success");
    }

    public static void logMomentClick() {
        logEvent("SocialTab_Momment_ClickAction");
    }

    public static void logSomaNewsClick() {
        logEvent("SocialTab_SomaNews_ClickAction");
    }

    public static void logSomaWebClick() {
        logEvent("SocialTab_SomaWeb_ClickAction");
    }

    public static void logGameCenterClick() {
        logEvent("SocialTab_GameCenter_ClickAction");
    }

    /**
     * A null or empty source logs nothing; otherwise the source is added to the end of the prefix,
     * so "push" gives the event wtalk_enterfrom_push.
     */
    public static void logEnterFrom(String from) {
        if (TextUtils.isEmpty(from)) {
            return;
        }

        logEvent("wtalk_enterfrom_" + from);
    }

    public static void logGifSearch() {
        logEvent("GifSearchAction");
    }

    public static void logGifTabShow() {
        logEvent("GifTabShowAction");
    }

    public static void logCloseClick() {
        logEvent("wtalk_close_click");
    }

    public static void logCloseOther() {
        logEvent("wtalk_close_other");
    }

    /**
     * Maps tab positions 0 to 4 to the chat, social, Contacter, gold and recent events, in that
     * order; any other position logs nothing. If the tab order changes, this mapping must change
     * with it.
     */
    public static void logTabClick(int tabPosition) {
        switch (tabPosition) {
            case 0:
                logChatTabClick();
                break;

            case 1:
                logSocialTabClick();
                break;

            case 2:
                logContacterTabClick();
                break;

            case 3:
                logGoldTabClick();
                break;

            case 4:
                logRecentTabClick();
                break;

        }
    }

    public static void logRecentTabClick() {
        logEvent("TabBar_RecentTabAction");
    }

    public static void logChatTabClick() {
        logEvent("TabBar_ChatTabAction");
    }

    public static void logSocialTabClick() {
        logEvent("TabBar_SocialTabAction");
    }

    public static void logContacterTabClick() {
        logEvent("TabBar_ContacterTabAction");
    }

    public static void logGoldTabClick() {
        logEvent("TabBar_GoldTabAction");
    }

    public static void logGoldCollectClick() {
        logEvent("Gold_CollectAction");
    }

    /**
     * The shared sink for the helpers that send no parameters. TextUtils.isEmpty covers both null
     * and the empty string, so a blank event name never reaches Flurry.
     */
    public static void logEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        FlurryAgent.logEvent(event);
    }

    /**
     * Guards the name the same way logEvent does; params are passed on to Flurry without any
     * check.
     */
    public static void logEventWithParams(String event, Map<String, String> params) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        FlurryAgent.logEvent(event, params);
    }
}
