/*
 * Copies one ad's fields into a binder that sets an action button's label and wires clicks through
 * a GameCenterAdItem subclass reading those fields. bindButton picks the label: "play" for a valid
 * cached package, "install" when installed, otherwise download progress, "GET" or "PLAY". In that
 * last branch it also registers a download listener. The listener updates statusView only when its
 * tag equals this ad's id, shows percentage progress, and starts installation once on status 2.
 */
package com.braranor.cocovoice.activity.ad.new_game;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.GameCenterAdsManager;
import com.braranor.cocovoice.activity.ad.item.GameCenterAdItem;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.gamecenter.GameDownloadManager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PackageCache;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;

public class GameAdBinder {

    public int position = 0;
    protected long adId;
    protected String appAbstract;
    protected String logoUrl;
    protected String title;
    protected String downloadUrl;
    protected long players;
    protected String packageName;

    protected String progressText;
    protected boolean installing = false;

    protected TextView statusView;
    /**
     * Captured when the binder is created; all binders share it through getInstance.
     */
    protected GameDownloadManager downloadManager = GameDownloadManager.getInstance(BabaApplication.getAppContext());

    /**
     * Returns null for a null ad; players stays 0 when app_players is null, which avoids unboxing
     * a null Long.
     */
    public static GameAdBinder create(GameCenterAdInfoPB item,int pos) {
        if (item == null) return null;
        GameAdBinder adBinder = new GameAdBinder();
        adBinder.adId = item.ad_id;
        adBinder.appAbstract = item.app_abstract;
        adBinder.downloadUrl = item.app_download_url;
        adBinder.logoUrl = item.app_logo_url;
        adBinder.packageName = item.app_open;
        if (item.app_players!= null) {
            adBinder.players = item.app_players;
        }
        adBinder.title = item.app_title;
        adBinder.position = pos;
        return adBinder;
    }

    public void bindButton(TextView text) {
        Resources res = text.getContext().getResources();
        // packageName holds app_open; see getPackageName. A valid cached package always
        // shows "play" first.
        if (!TextUtils.isEmpty(packageName) && PackageCache.isValid(packageName)) {
            text.setText(R.string.baba_common_play);
        } else if (adInfoProvider.isInstalled()) {
            text.setText(res.getText(R.string.baba_common_install));
        } else {
            // Download state 1 shows the last percentage, but only once the listener has recorded
            // one.
            if(downloadManager.getState(adId) == 1 && !TextUtils.isEmpty(progressText)){
                text.setText(progressText);
            }else if(GameCenterAdsManager.isInstallLink(downloadUrl)){
                text.setText(res.getText(R.string.baba_common_get).toString().toUpperCase());
            }else{
                text.setText(res.getText(R.string.baba_common_play).toString().toUpperCase());
            }
            // Registered only when the package is neither valid in the cache nor installed, so
            // download updates can reach this binder.
            downloadManager.addListener(downloadListener);//add Listener
        }
        bindClick(text);
    }

    /**
     * Field initializers run in textual order, so this provider exists before any method can run;
     * it reads the binder's fields at call time.
     */
    private AdInfoProvider adInfoProvider = new AdInfoProvider();

    public void bindClick(View view) {
        view.setOnClickListener(clickListener);
    }

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's context must be a CocoBaseActivity for this cast to succeed.
            adInfoProvider.onClick2((CocoBaseActivity) view.getContext(), 25);
        }
    };

    private class AdInfoProvider extends GameCenterAdItem {
        @Override
        public long getAdUnitId() {
            return adId;
        }

        @Override
        public String getAdName() {
            return title;
        }

        @Override
        public String getAdUrl() {
            return downloadUrl;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }
    }

    private GameDownloadManager.DownloadListener2 downloadListener = new GameDownloadManager.DownloadListener2(){

        @Override
        public void onProgressChanged(long id, long curr, long total) {
            if(id != adId)
                return;
            // Progress is shown only on a view whose tag holds this ad's id as a Long; the Long is
            // unboxed for a numeric compare.
            if(statusView==null || ((Long)statusView.getTag()) != adId){ return; }
            if (total != 0) {
                // Integer percentage: curr 512 of total 2048 gives 51200 / 2048 = 25, so "25 %". A
                // total of 0 is skipped, which avoids division by zero.
                progressText = (curr * 100 / total) + " %";
                statusView.setText(progressText);
            }
        }

        @Override
        public void onStatusChanged(long id, int status) {
            if(id != adId)
                return;
            if(statusView==null || ((Long)statusView.getTag()) != adId){ return; }

            if (status == 2) {
                // The installing flag makes repeated status-2 events start installation only once
                // per binder.
                if(installing)  return;
                installing = true;
                statusView.setText(R.string.baba_common_install);
                adInfoProvider.install();
            }else if (status == 5) {
                statusView.setText(AppUtils.getString(R.string.baba_common_get).toUpperCase());
            }
        }
    };

}
