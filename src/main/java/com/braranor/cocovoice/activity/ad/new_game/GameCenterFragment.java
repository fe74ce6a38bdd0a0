/*
 * Builds the main game center screen: a four-column top grid, one featured middle game, and a
 * four-column bottom grid. On creation it refreshes the installed-package cache and listens for
 * event 18. It then requests with position −1, which routes the reply to event 18. The reply fills
 * both grids and shows each "more" layout only when its list exceeds the eight cells a grid can
 * show. Tapping a "more" layout opens GameCenterClassifyFragment with category 0 or 2. A
 * preference timestamp limits web cache deletion to once per twelve hours.
 */
package com.braranor.cocovoice.activity.ad.new_game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.DisplayUtils;
import com.braranor.cocovoice.utils.PackageCache;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;
import com.selvevik.javaserver.misc.proto.GetBoxGameCenterInfoResponse;

import java.io.File;

public class GameCenterFragment extends ActionBarBaseFragment implements View.OnClickListener, EventDispatcher.Listener {

    private TextView topTitle;
    private TextView bottomTitle;
    private GameActionAdapter topAdapter;
    private GameActionAdapter bottomAdapter;

    private SimpleDraweeView middleHeadImg;
    private View middleInfo;
    private SimpleDraweeView middleIcon;
    private TextView middleOperation;
    private TextView middleGameName;
    private TextView middleGameDes;

    private View topLayout;
    private View bottomLayout;


    @Override
    public int getFragmentKey() {
        // Key 63 is the value GameCenterRequester.openGameCenter uses to open this screen.
        return 63;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        initViews();
        PackageCache.refreshInstalledPackages();
        commitHost();
        // request info
        EventDispatcher.getInstance().addListener(this, 18);
        // A negative position makes GameCenterRequester dispatch event 18, the one registered just
        // above.
        GameCenterRequester.getInstance().requestGameCenterInfo(-1, 1);

        ServiceLocator.getChargeService().refresh();
        clearWebCacheIfDue();
        return view;
    }

    private void initViews() {
        View view = addCustomView(R.layout.new_fragment_gamecenter);

        setTitleRes2(R.string.baba_gamecenter);
        setNavigationBackVisible(true);

        // top
        RecyclerView topRecycler = view.findViewById(R.id.new_game_center_list);
        topTitle = view.findViewById(R.id.new_game_center_top_title);
        // Four columns match GameActionAdapter's itemSize, a quarter of the width minus the
        // margins.
        topRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));

        topRecycler.addItemDecoration(new GridSpacingItemDecoration(4, AppUtils.dipToPx(10), false));
        topAdapter = new GameActionAdapter(null, getContext());
        topRecycler.setAdapter(topAdapter);
        // middle
        middleHeadImg = view.findViewById(R.id.game_middle_head_img);

        // Only the width is forced, to screen width minus 16dp; new params get MATCH_PARENT
        // height, and existing params keep their height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) middleHeadImg.getLayoutParams();
        if(params == null){
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        }
        params.width = DisplayUtils.ScreenUtil.getScreenWidth() - AppUtils.dipToPx(16);
        middleHeadImg.setLayoutParams(params);
        middleInfo = view.findViewById(R.id.game_middle_info);
        middleIcon = view.findViewById(R.id.game_middle_icon);
        middleOperation = view.findViewById(R.id.game_middle_tv_operation);
        middleGameName = view.findViewById(R.id.game_middle_tv_game_name);
        middleGameDes = view.findViewById(R.id.game_middle_tv_game_des);
        // bottom
        RecyclerView bottomRecycler = view.findViewById(R.id.new_game_center_bottom_list);
        bottomTitle = view.findViewById(R.id.new_game_center_bottom_title);
        bottomAdapter = new GameActionAdapter(null, getContext());
        bottomRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        bottomRecycler.addItemDecoration(new GridSpacingItemDecoration(4, AppUtils.dipToPx(10), false));
        bottomRecycler.setAdapter(bottomAdapter);

        topLayout = view.findViewById(R.id.new_game_center_top_layout);
        topLayout.setOnClickListener(this);
        bottomLayout = view.findViewById(R.id.new_game_center_bottom_layout);
        bottomLayout.setOnClickListener(this);
    }

    /**
     * Builds a binder for the featured game, sets its button label and click, and routes taps on
     * the header image and the info area through the same listener.
     */
    private void bindMiddle(GameCenterAdInfoPB data) {
        if (data == null) return;
        GameAdBinder gameAdBinder = GameAdBinder.create(data, 0);
        middleHeadImg.setImageURI(data.preview_url);
        middleIcon.setImageURI(data.app_logo_url);
        gameAdBinder.bindButton(middleOperation);
        middleGameName.setText(data.app_title);
        middleGameDes.setText(data.app_abstract);
        gameAdBinder.bindClick(middleHeadImg);
        gameAdBinder.bindClick(middleInfo);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        AZusLog.i("NewGameCenterFrgament", "chromium------game center onResume ----");
        AdsManager.reloadAd("ads.game.resurrection");
    }

    @Override
    public void onEvent(final int eventId, Object... args) {
        if (args == null || args.length <= 0) {
            return;
        }
        dismissLoading();
        // A failed request arrives with code −1, which fails the OK check below and leaves the
        // views unchanged.
        int code = Integer.parseInt(args[1] + "");
        switch (eventId) {
            case 18: {
                if(code == ECocoErrorcode.ECocoErrorcode_OK.getValue()){
                    GetBoxGameCenterInfoResponse resp = (GetBoxGameCenterInfoResponse) args[0];
                    // An absent or empty top list keeps whatever the grid showed before.
                    if (resp != null && resp.top != null && resp.top.size() > 0) {
                        topAdapter.setItems(resp.top);
                        // The grid shows at most eight items, so the "more" layout appears only
                        // when there are extra: 12 items show it, exactly 8 hide it.
                        if ( resp.top.size() > 8) {
                            topLayout.setVisibility(View.VISIBLE);
                        } else {
                            topLayout.setVisibility(View.GONE);
                        }
                    }

                    if (resp != null && resp.bottom != null && resp.bottom.size() > 0) {
                        bottomAdapter.setItems(resp.bottom);
                        if (resp.bottom.size() > 8) {
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }

                    // Only the first middle entry is shown.
                    if (resp != null && resp.middle != null && resp.middle.size() > 0) {
                        GameCenterAdInfoPB data = null;
                        if (resp.middle != null) {
                            data = resp.middle.get(0);
                        }
                        bindMiddle(data);
                    }

                    // The fixed English titles stand in when the server sends no title.
                    topTitle.setText(resp.top_title == null? "Action" : resp.top_title);
                    bottomTitle.setText( resp.bottom_title == null ? "Strategy" : resp.bottom_title );
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().removeListener(this, 18);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid){
            case R.id.new_game_center_top_layout :{
                // Category 0 makes the classify screen append the response's top list.
                MainTabNavigator.open(activity, 64 ,
                        new Intent().putExtra("new_game_center_classify_id", 0));
                break;
            }case R.id.new_game_center_bottom_layout:{
                // Category 2 makes the classify screen append the response's bottom list.
                MainTabNavigator.open(activity, 64 ,
                        new Intent().putExtra("new_game_center_classify_id", 2));

                break;
            }
        }
    }

    //==========================delete web cache ===========================================================

    public void clearWebCacheIfDue() {
        // Holds the time of the last cache deletion in milliseconds; −1 means it has never run.
        long lastTime = BabaApplication.getPreferences().getLong("prefernce_coco_config_check_cycle", -1L);
        AZusLog.i("NewGameCenterFrgament", "chromium------checkReDeleteCache11="+lastTime+"----xitong--"+System.currentTimeMillis());
        // 43200000 ms = 12 × 3,600,000 ms.
        if(lastTime < 0 || (System.currentTimeMillis() - lastTime) > 43200000L){//12 小时去检查一次是否需要删除webcache目录下文件
            clearWebCache();
        }
        AZusLog.i("NewGameCenterFrgament", "chromium------checkReDeleteCache22=");
    }

    public void clearWebCache(){
        // The timestamp is saved before deleting, so even a failed deletion waits another twelve
        // hours before the next attempt.
        BabaApplication.getPreferences().putLong("prefernce_coco_config_check_cycle", System.currentTimeMillis());
        try {
            // A failure here is printed and ignored so the directory cleanup below still runs.
            getContext().deleteDatabase("webview.db");
            getContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One directory sits under the files dir and one under the cache dir; each is deleted only
        // if present.
        File appCacheDir = new File(getContext().getFilesDir().getAbsolutePath()+"/webcache");
        AZusLog.i("NewGameCenterFrgament", "chromium----appCacheDir path="+appCacheDir.getAbsolutePath());
        File webviewCacheDir = new File(getContext().getCacheDir().getAbsolutePath() + "/webviewCache");
        AZusLog.i("NewGameCenterFrgament", "chromium----webviewCacheDir path="+webviewCacheDir.getAbsolutePath());
        if(webviewCacheDir.exists()){
            deleteRecursively(webviewCacheDir);
        }
        if(appCacheDir.exists()){
            deleteRecursively(appCacheDir);
        }
    }

    /**
     * Depth-first: children are removed before the directory itself, since a directory must be
     * empty to be deleted.
     */
    public static void deleteRecursively(File file) {
        AZusLog.i("NewGameCenterFrgament", "chromium----delete file path="+file.getAbsolutePath());
        if(file.exists()) {
            if (file.isFile()) {
                file.delete();

            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            file.delete();
        }else{
            AZusLog.i("NewGameCenterFrgament", "chromium----delete file no exists "+file.getAbsolutePath());
        }
    }

}
