package nativesdk.ad.adsdk.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.adsdk.common.utils.L;
import nativesdk.ad.adsdk.common.utils.Utils;

/**
 * Analytics event manager, including start and stop of Activity and Fragment,
 * and other custom events.
 */
public class AnalyticsMgr {

    /**
     * Lazily created singleton. Only the ExAdInfo list is guarded by the instance monitor; the
     * other fields are read and written without synchronization.
     */
    private static AnalyticsMgr instance;
    private AnalyticsListener analyticsListener;
    private int totalAdsCount = 0;
    private long appWallLoadStartTime = 0;
    private boolean appWallLoadStartRecorded = false;
    private boolean appWallLoadEndRecorded = false;
    private long appWallLoadEndTime = 0;
    /**
     * -1 means no page has been set yet.
     */
    private int curPage = -1;
    private List<ExAdInfo> exAdInfos = new ArrayList<>();
    private long appWallStartShowTime = 0;
    private long appWallEndShowTime = 0;

    private AnalyticsMgr() {
    }

    public static synchronized AnalyticsMgr getInstance() {
        if (instance == null) {
            instance = new AnalyticsMgr();
        }
        return instance;
    }

    /**
     * Set own AnalyticsListener and decide which analytics tool to use.
     */
    public void setAnalyticsListener(AnalyticsListener listener) {
        this.analyticsListener = listener;
    }

    /**
     * Forward an analytical event to the listener.
     */
    public void sendEvent(String eventName, String params) {
        // Every forwarding method is a silent no-op until a listener is set.
        if (analyticsListener != null) {
            analyticsListener.onEvent(eventName, params);
        }
    }

    public void sendEvent(String eventName, String pkn, String tsid, String cid, String domain) {
        if (analyticsListener != null) {
            analyticsListener.onDetailedEvent(eventName, pkn, tsid, cid, domain);
        }
    }

    /**
     * Called when the activity is start visible.
     */
    public void onActivityStart(Activity activity) {
        if (analyticsListener != null) {
            analyticsListener.onActivityStart(activity);
        }
    }

    public void onActivityStart(Activity activity, String aliasName) {
        if (analyticsListener != null) {
            analyticsListener.onActivityStartWithName(activity, aliasName);
        }
    }

    /**
     * Called when the activity is no longer visible.
     */
    public void onActivityStop(Activity activity) {
        if (analyticsListener != null) {
            analyticsListener.onActivityStop(activity);
        }
    }

    /**
     * Called when the fragment is start visible.
     */
    public void onFragmentStart(String tag) {
        if (analyticsListener != null) {
            analyticsListener.onFragmentStart(tag);
        }
    }

    /**
     * Called when the fragment is no longer visible.
     */
    public void onFragmentStop(String tag) {
        if (analyticsListener != null) {
            analyticsListener.onFragmentStop(tag);
        }
    }

    public void setTotalAdsCount(int totalAdsCount) {
        this.totalAdsCount = totalAdsCount;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setAppWallLoadStartTime(long time) {
        // The first call wins. Later calls are ignored until clearAppWallLoadData() resets the
        // flag, so repeated load callbacks keep the earliest start.
        if (!appWallLoadStartRecorded) {
            this.appWallLoadStartTime = time;
            appWallLoadStartRecorded = true;
            L.e("AnalyticsMgr: ", "setAppWallLoadStartTime: succeed");
        }
    }

    public void setAppWallLoadEndTime(long time) {
        if (!appWallLoadEndRecorded) {
            this.appWallLoadEndTime = time;
            appWallLoadEndRecorded = true;
            L.e("AnalyticsMgr: ", "setAppWallLoadEndTime: succeed");
        }
    }

    /**
     * Called when the App Wall start show to user.
     */
    public void setAppWallStartShowTime(long time) {
        this.appWallStartShowTime = time;
    }

    /**
     * Called when the App Wall no longer show by user.
     */
    public void setAppWallEndShowTime(long time) {
        this.appWallEndShowTime = time;
    }

    public long getAppWallShowTime() {
        // 0 means "not recorded", and a non-positive span also returns 0. For example, start 1000
        // and end 1500 give 500, while end 900 gives 0.
        if (appWallEndShowTime != 0 && appWallStartShowTime != 0
                && appWallEndShowTime - appWallStartShowTime > 0) {
            return appWallEndShowTime - appWallStartShowTime;
        }
        return 0;
    }

    /**
     * Records the ad info of an app wall entry.
     *
     * @param campaignId The campaign id.
     * @param sr         The source which provide this ad.
     * @param position   The position in App Wall index.
     */
    public void addExAdInfo(String campaignId, String sr, String position) {
        L.d("AnalyticsMgr: ", "add ExadInfo: cid: " + campaignId + ", sr: " + sr + ", pos: " + position);
        // If any argument is null, the entry is dropped and only a log line records it.
        if (campaignId == null || sr == null || position == null) {
            L.e("AnalyticsMgr: ", "Wrong ExAdInfo");
            return;
        }
        ExAdInfo exAdInfo = new ExAdInfo(campaignId, sr, position);
        addExAdInfo(exAdInfo);
    }

    /**
     * Records the ad info of an app wall entry; positions of a known campaign id are merged.
     *
     * @param exAdInfo ExAdInfo class, include campaignId, sr and position.
     */
    public synchronized void addExAdInfo(ExAdInfo exAdInfo) {
        if (exAdInfo == null || exAdInfo.campaignId == null || exAdInfo.source == null || exAdInfo.getPositions() == null) {
            L.e("AnalyticsMgr: ", "Wrong ExAdInfo");
            return;
        }
        // Entries are matched by campaignId alone. When a later entry has the same id, its
        // positions are appended to the existing item and its source is discarded.
        if (exAdInfos.size() > 0) {
            for (ExAdInfo item : exAdInfos) {
                if (item.campaignId.equals(exAdInfo.campaignId)) {
                    L.d("AnalyticsMgr: ", "same campaignid, add position");
                    item.addPositions(exAdInfo.getPositions());
                    return;
                }
            }
        }
        exAdInfos.add(exAdInfo);
        L.d("AnalyticsMgr: ", "exdata size: " + exAdInfos.size());
    }

    /**
     * Each element goes through the synchronized single add, so the batch is not atomic. Null
     * elements are skipped by that method's check.
     */
    public void addExAdInfos(List<ExAdInfo> exadInfos) {
        if (exadInfos != null) {
            for (ExAdInfo item : exadInfos) {
                addExAdInfo(item);
            }
        }
    }

    /**
     * Uploads the duration of an API request.
     *
     * @param startTime Time the request was sent.
     * @param endTime   Time the response was received.
     */
    public void uploadApiResponseEvent(Context context, long startTime, long endTime) {
        // Only a positive duration with a nonzero start is sent. For example, a start of 1000 and
        // an end of 1250 send rt 250.
        if (endTime > startTime && startTime != 0) {
            JsonObject jsonParam = new JsonObject();
            jsonParam.addProperty("rt", endTime - startTime);
            jsonParam.addProperty("tsid", Utils.getMarketSourceId(context));
            jsonParam.addProperty("sdkv", "2.2.5.032819");
            sendEvent("c2s_api_response_time", jsonParam.toString());
        }
    }

    /**
     * Uploads the result of a report notice.
     *
     * @param url        report notice url
     * @param result     report result
     * @param resultCode response code
     * @param cid        campaign id
     * @param pos        result position in app wall index
     */
    public void uploadReportNoticeResult(Context context, String url, int result, int resultCode, String cid, String pos) {
        JsonObject jsonParam = new JsonObject();
        jsonParam.addProperty("url", url);
        jsonParam.addProperty("res", result);
        jsonParam.addProperty("sdkv", "2.2.5.032819");
        jsonParam.addProperty("rc", resultCode);
        jsonParam.addProperty("tsid", Utils.getMarketSourceId(context));
        jsonParam.addProperty("cid", cid);
        jsonParam.addProperty("pos", pos);
        sendEvent("app_wall_report_notice", jsonParam.toString());
    }

    /**
     * Uploads the app wall load duration time and the ad impressions in this page,
     * then clears the collected ad infos.
     */
    public synchronized void uploadAWImpressionEvent(Context context) {
        JsonObject awImpressionParam = new JsonObject();
        JsonArray exAdArray = new JsonArray();
        for (ExAdInfo item : exAdInfos) {
            JsonObject exAdItem = new JsonObject();
            JsonArray pos = new JsonArray();
            // Each position is wrapped on its own and keyed by its index. For example, positions
            // "3" and "7" become entries keyed "0" and "1".
            int index = 0;
            for (String tmpPos : item.getPositions()) {
                JsonObject posJsonObject = new JsonObject();
                posJsonObject.addProperty(String.valueOf(index), tmpPos);
                pos.add(posJsonObject);
                ++index;
            }
            exAdItem.addProperty("cid", item.campaignId);
            exAdItem.addProperty("sr", item.source);
            exAdItem.add("pos", pos);
            exAdArray.add(exAdItem);
        }
        awImpressionParam.addProperty("sdkv", "2.2.5.032819");
        awImpressionParam.addProperty("tsid", Utils.getMarketSourceId(context));
        awImpressionParam.addProperty("tac", totalAdsCount);
        awImpressionParam.addProperty("eac", exAdInfos.size());
        // clearAppWallLoadData() resets only the flags. Until new times are recorded, this uses
        // the previous load's values, and it is 0 minus the start if the end was never set.
        awImpressionParam.addProperty("awlt", appWallLoadEndTime - appWallLoadStartTime);
        awImpressionParam.add("eas", exAdArray);
        sendEvent("app_wall_impression", awImpressionParam.toString());
        // Clearing happens after the event is sent, so each collected entry is reported exactly
        // once; eac is read before the list empties.
        clearExAdInfos();
    }

    private void clearExAdInfos() {
        this.exAdInfos.clear();
    }

    /**
     * The stored times are kept; only the next setAppWallLoad*Time calls are allowed to record
     * again.
     */
    public void clearAppWallLoadData() {
        appWallLoadStartRecorded = false;
        appWallLoadEndRecorded = false;
    }

}
