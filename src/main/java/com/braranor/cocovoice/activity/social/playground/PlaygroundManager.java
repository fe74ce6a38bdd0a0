package com.braranor.cocovoice.activity.social.playground;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.social.plugin.SocialPluginManager;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.cache.PageTrackUtil;
import com.braranor.cocovoice.activity.chat.voip.AdClickHandler;
import com.braranor.cocovoice.dao.model.PlaygroundInfoModel;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.misc.proto.AppInfoPB;
import com.selvevik.javaserver.misc.proto.ESocialPluginType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Static holder for the playground list and for the set of clicked ids. The ids are stored as a
 * JSON array in UserPrefs under "setting_pg_clicked_ids".
 */
public class PlaygroundManager {

    private static List<PlaygroundInfoModel> playgrounds = new ArrayList<>();
    private static List<Integer> clickedIds;

    public static void setPlaygrounds(List<AppInfoPB> playgrounds) {
        // A null list keeps the previous entries.
        if (playgrounds == null) {
            return;
        }

        List<PlaygroundInfoModel> result = new ArrayList<>();
        for (AppInfoPB model : playgrounds) {
            result.add(PlaygroundInfoModel.from(model));
            // Entries with mark 0 drop their id from the clicked set. If that id is marked again
            // later, its badge shows again.
            if (model.mark == 0) {
                removeClicked(model.id);
            }
        }
        PlaygroundManager.playgrounds = result;
    }

    public static List<PlaygroundInfoModel> getPlaygrounds() {
        return playgrounds;
    }

    public static void openPlayground(Context context, PlaygroundInfoModel model) {
        if(context == null || model == null || model.getUrl() == null) {
            return;
        }
        // The context is cast to CocoBaseActivity, so callers must pass an activity of that type.
        AdClickHandler.handleUri((CocoBaseActivity) context, Uri.parse(model.getUrl()), true, null, 0);
        // Only marked entries are recorded as clicked.
        if (model.getMark() != 0) {
            markClicked(model.getId());
        }
        PageTrackUtil.trackPlayground(model.getId());
    }

    public static void refreshPlaygrounds() {
        MiscRpcRequests.getPlaygroundInfo();
    }

    /**
     * Adds the id once and saves the whole set. When no marked entry is left unclicked, it
     * broadcasts ACTION_REFRESH_SOCIAL_TAB.
     */
    public static void markClicked(int id) {
        if (clickedIds == null) {
            clickedIds = new ArrayList<>();
        }
        if (!clickedIds.contains(id)) {
            clickedIds.add(id);
            Type listTyped = new TypeToken<List<Integer>>() {}.getType();
            UserPrefs.putStringPref("setting_pg_clicked_ids", new Gson().toJson(clickedIds, listTyped));

            if (!hasUnclicked()) {
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_REFRESH_SOCIAL_TAB"));
            }
        }
    }

    public static void removeClicked(Integer model_id) {
        if (model_id == null) {
            return;
        }
        loadClickedIds();
        if (clickedIds != null && clickedIds.contains(model_id)) {
            // The argument is an Integer, so remove works by value rather than by index.
            clickedIds.remove(model_id);
            Type listTyped = new TypeToken<List<Integer>>() {}.getType();
            UserPrefs.putStringPref("setting_pg_clicked_ids", new Gson().toJson(clickedIds, listTyped));
        }
    }

    public static boolean isClicked(int id) {
        loadClickedIds();
        return (clickedIds != null && clickedIds.contains(id));
    }

    /**
     * Loads once, lazily. The set stays null when nothing is saved, so callers check for null.
     */
    private synchronized static void loadClickedIds() {
        if (clickedIds == null) {
            String json = UserPrefs.getStringPref("setting_pg_clicked_ids", null);
            if (!TextUtils.isEmpty(json)) {
                Type listTyped = new TypeToken<List<Integer>>() {}.getType();
                clickedIds = new Gson().fromJson(json, listTyped);
            }
        }
    }

    /**
     * True only when the playground plugin is visible and at least one marked entry has not been
     * clicked.
     */
    public static boolean hasUnclicked() {
        if (SocialPluginManager.isVisible(ESocialPluginType.ESocialPluginType_Playground.getValue())
                && playgrounds != null) {
            for (PlaygroundInfoModel model : playgrounds) {
                if (model.getMark() != 0 && !PlaygroundManager.isClicked(model.getId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
