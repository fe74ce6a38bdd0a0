/*
 * Lists what GoldFragment2 uses through GoldActivityManager: a requested flag and a request-time
 * mark for each of power, gold, rank, notify and activity, five fetch calls, and a callback for
 * notice responses.
 */
package com.braranor.cocovoice.activity.gold;

import com.selvevik.javaserver.misc.proto.GetGoldNotifyResponse;

public interface GoldStateListener {

    // region Request state
    void setPowerRequested(boolean requested);

    void markPowerRequestTime();

    boolean isPowerRequested();

    void setGoldRequested(boolean requested);

    void setRankRequested(boolean requested);

    void setNotifyRequested(boolean requested);

    boolean isGoldRequested();

    void markGoldRequestTime();

    boolean isRankRequested();

    boolean isNotifyRequested();

    void markRankRequestTime();

    void markNotifyRequestTime();

    void markActivityRequestTime();

    void setActivityRequested(boolean requested);

    boolean isActivityRequested();
    // endregion

    // region Methods
    void fetchPower();

    /**
     * GoldFragment2.onResume2 calls the fetches in the order gold, power, rank, notify, activity.
     */
    void fetchGold();

    void fetchRank();

    void fetchNotify();

    void fetchActivity();
    // endregion

    void onGoldNotify(GetGoldNotifyResponse response);
}
