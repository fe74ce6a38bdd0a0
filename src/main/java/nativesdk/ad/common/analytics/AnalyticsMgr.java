/*
 * Singleton that passes analytics events and activity and fragment lifecycle calls to a registered
 * AnalyticsListener, but only while enabled and a listener is set. It also gathers app-wall state:
 * load start and end times that each keep only the first value until clearAppWallLoadData, show
 * times, a total ad count, and a list of ExAdInfo holding one entry per cid.
 * uploadAWImpressionEvent turns that state into one JSON event and then empties the list. So
 * ExAdInfo entries must be added before the upload, and clearAppWallLoadData must be called before
 * timing a new load.
 */
package nativesdk.ad.common.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nativesdk.ad.common.common.utils.L;
import nativesdk.ad.common.utils.PreferenceUtils;

/**
 * Class to manage Analytics
 */
public class AnalyticsMgr {

    /**
     * Created lazily in getInstance, whose synchronized access keeps two first calls from running
     * at once and creating two instances.
     */
    private static AnalyticsMgr instance;

    /**
     * Null until setAnalyticsListener is called; every forwarding method checks it, so events sent
     * before registration are dropped, not queued.
     */
    private AnalyticsListener listener;

    /**
     * Sent as "tac" in the impression event and never reset by this class.
     */
    private int totalAdsCount = 0;

    private long appWallLoadStartTime = 0;

    /**
     * These flags make the first start and end time of a load cycle win; later calls are ignored
     * until clearAppWallLoadData clears the flags.
     */
    private boolean appWallLoadStartRecorded = false;
    private boolean appWallLoadEndRecorded = false;

    private long appWallLoadEndTime = 0;
    /**
     * -1 means no page has been set yet.
     */
    private int curPage = -1;

    /**
     * Holds at most one entry per cid; changed only under the synchronized add and upload methods.
     */
    private List<ExAdInfo> exAdInfos = new ArrayList<>();

    private long appWallStartShowTime = 0;

    private long appWallEndShowTime = 0;

    /**
     * Set once at construction; when false, event sending and ExAdInfo collection do nothing,
     * though the time and count setters still store values.
     */
    private boolean enabled;

    private AnalyticsMgr() {
        this.enabled = isInternalBuild();
    }

    public static synchronized AnalyticsMgr getInstance() {
        if (instance == null) {
            instance = new AnalyticsMgr();
        }
        return instance;
    }

    public void setAnalyticsListener(AnalyticsListener listener) {
        this.listener = listener;
    }

    public void sendEvent(String eventName, String value) {
        if (this.enabled && this.listener != null) {
            this.listener.sendEvent(eventName, value);
        }
    }

    public void sendEvent(String name, String authorName, String videoId, String productType, String type) {
        if (this.enabled && this.listener != null) {
            this.listener.sendEvent(name, authorName, videoId, productType, type);
        }
    }

    public void onActivityStart(Activity activity) {
        if (this.enabled && this.listener != null) {
            this.listener.onActivityStart(activity);
        }
    }

    public void onActivityStart(Activity activity, String name) {
        if (this.enabled && this.listener != null) {
            this.listener.onActivityStart(activity, name);
        }
    }

    public void onActivityStop(Activity activity) {
        if (this.enabled && this.listener != null) {
            this.listener.onActivityStop(activity);
        }
    }

    public void onFragmentStart(String name) {
        if (this.enabled && this.listener != null) {
            this.listener.onFragmentStart(name);
        }
    }

    public void onFragmentStop(String name) {
        if (this.enabled && this.listener != null) {
            this.listener.onFragmentStop(name);
        }
    }

    public void setTotalAdsCount(int total) {
        this.totalAdsCount = total;
    }

    public void setCurPage(int page) {
        this.curPage = page;
    }

    public int getCurPage () {
        return this.curPage;
    }

    public void setAppWallLoadStartTime(final long startTime) {
        if (!appWallLoadStartRecorded) {
            this.appWallLoadStartTime = startTime;
            appWallLoadStartRecorded = true;
        }
    }

    public void setAppWallLoadEndTime(final long endTime) {
        if (!appWallLoadEndRecorded) {
            this.appWallLoadEndTime = endTime;
            appWallLoadEndRecorded = true;
        }
    }

    /**
     * Show times are not latched like load times; each call overwrites the previous value.
     */
    public void setAppWallStartShowTime(final long startShowTime) {
        this.appWallStartShowTime = startShowTime;
    }

    public void setAppWallEndShowTime(final long endShowTime) {
        this.appWallEndShowTime = endShowTime;
    }

    public long getAppWallShowTime() {
        // Returns the span only if both times are set and the end is after the start; e.g. start
        // 1000 and end 4000 give 3000, while an unset end (0) or an end of 900 gives 0.
        if (this.appWallEndShowTime != 0 && this.appWallStartShowTime != 0 && this.appWallEndShowTime - this.appWallStartShowTime > 0) {
            return this.appWallEndShowTime - this.appWallStartShowTime;
        }
        return 0;
    }

    public void addExAdInfo(String cid, String source, String pos) {
        if (this.enabled) {
            // Rejects incomplete input before building an ExAdInfo; the other overload checks the
            // same fields, so stored entries never have a null cid.
            if (cid == null || source == null || pos == null) {
                L.e(AnalyticsMgr.class.getSimpleName() + ": ", "Wrong ExAdInfo");
                return;
            }
            addExAdInfo(new ExAdInfo(cid, source, pos));
        }
    }

    public synchronized void addExAdInfo(ExAdInfo exAdInfo) {
        if (this.enabled) {
            if (exAdInfo == null || exAdInfo.cid == null || exAdInfo.sr == null || exAdInfo.getPositions() == null) {
                L.e(AnalyticsMgr.class.getSimpleName() + ": ", "Wrong ExAdInfo");
                return;
            }
            if (exAdInfos.size() > 0) {
                Iterator<ExAdInfo> iterator = exAdInfos.iterator();
                while (iterator.hasNext()) {
                    ExAdInfo item = iterator.next();
                    // Entries are matched by cid alone: a later info with the same cid only merges
                    // its positions into the stored entry, and its source is ignored.
                    if (item.cid.equals(exAdInfo.cid)) {
                        item.updatePositions(exAdInfo.getPositions());
                        return;
                    }
                }
            }
            exAdInfos.add(exAdInfo);
        }
    }

    /**
     * Each element goes through the synchronized single add, so the lock is taken per element
     * rather than for the whole batch; null elements are logged and skipped.
     */
    public void addExAdInfos(List<ExAdInfo> exAdInfos) {
        if (this.enabled && exAdInfos != null) {
            for (ExAdInfo exAdInfo : exAdInfos) {
                addExAdInfo(exAdInfo);
            }
        }
    }

    public void uploadApiResponseEvent(Context context, long startTime, long endTime, String tsid) {
        // Needs a nonzero start and an end strictly after it; e.g. 1000 and 1350 send rt 350,
        // while equal times send nothing.
        if (this.enabled && endTime > startTime && startTime != 0) {
            long responseTime = endTime - startTime;
            JsonObject object = new JsonObject();
            object.addProperty("rt", responseTime);
            object.addProperty("tsid", tsid);
            object.addProperty("sdkv", "2.2.7.100914");

            sendEvent("c2s_api_response_time", object.toString());
        }
    }

    public void uploadReportNoticeResult(Context context, String result, int code, int index, String cid, String pos, String tsid) {
        if (this.enabled) {
            // The arguments are not checked; Gson stores a null string as a JSON null.
            JsonObject object = new JsonObject();
            object.addProperty("url", result);
            object.addProperty("res", code);
            object.addProperty("sdkv", "2.2.7.100914");
            object.addProperty("rc", index);
            object.addProperty("tsid", tsid);
            object.addProperty("cid", cid);
            object.addProperty("pos", pos);

            sendEvent("app_wall_report_notice", object.toString());
        }
    }

    public synchronized void uploadAWImpressionEvent(Context context) {
        if (!this.enabled) {
            return;
        }

        JsonArray eas = new JsonArray();
        for (ExAdInfo info : exAdInfos) {
            // Each position becomes its own object keyed by its index, e.g. positions "a","b" give
            // [{"0":"a"},{"1":"b"}].
            JsonArray posArray = new JsonArray();
            int counter = 0;
            for (String pos : info.getPositions()) {
                JsonObject posObj = new JsonObject();
                posObj.addProperty(String.valueOf(counter), pos);
                posArray.add(posObj);
                counter++;
            }
            JsonObject ea = new JsonObject();
            ea.addProperty("cid", info.cid);
            ea.addProperty("sr", info.sr);
            ea.add("pos", posArray);

            eas.add(ea);
        }

        JsonObject object = new JsonObject();
        object.addProperty("sdkv", "2.2.7.100914");
        object.addProperty("tsid", PreferenceUtils.getMarketSourceId(context));
        object.addProperty("tac", this.totalAdsCount);
        object.addProperty("eac", exAdInfos.size());
        // Uses the stored load times as they are, without checking that both were recorded in this
        // cycle.
        object.addProperty("awlt", this.appWallLoadEndTime - this.appWallLoadStartTime);
        object.add("eas", eas);

        sendEvent("app_wall_impression", object.toString());

        // Emptying the list after sending means the next impression reports only infos added
        // since; the load times and totalAdsCount are kept.
        clearExAdInfos();
    }

    private void clearExAdInfos() {
        exAdInfos.clear();
    }

    /**
     * Only the latches are reset; the stored times stay until the next setters replace them, so an
     * impression sent in between still reports the old values.
     */
    public void clearAppWallLoadData() {
        appWallLoadStartRecorded = false;
        appWallLoadEndRecorded = false;
    }

    private boolean isInternalBuild() {
        return "examplecorp_internal".contains("examplecorp");
    }

}
