/*
 * Shows one category of games as a paged vertical list. The category id comes from the intent and
 * selects which response list is appended: top for 0, bottom for 2. Page 1 is requested on
 * creation. Each load-more increments pageNo and requests the next page. Responses arrive as event
 * 19; an empty page or error rolls pageNo back, and an empty page also turns load-more off.
 */
package com.braranor.cocovoice.activity.ad.new_game;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.uiwidget.recyclerview.MyWatchLoadRecyclerView;
import com.braranor.cocovoice.utils.PackageCache;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.misc.proto.GetBoxGameCenterInfoResponse;

public class GameCenterClassifyFragment extends ActionBarBaseFragment implements EventDispatcher.Listener {

    private int classifyId = 0;
    private int pageNo =1 ;

    private MyWatchLoadRecyclerView recyclerView;
    private GameClassifyAdapter adapter;

    @Override
    public int getFragmentKey() {
        // Key 64 is the value GameCenterFragment passes to MainTabNavigator.open to show this
        // screen.
        return 64;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        setupPage();
        // Refreshed before any rows bind, so GameAdBinder's PackageCache.isValid check sees
        // current installs.
        PackageCache.refreshInstalledPackages();
        commitHost();

        // Read before the first request, since the request is sent with it; a missing extra means
        // 0, the top list.
        classifyId = getIntent2().getIntExtra("new_game_center_classify_id", 0);
        // Registered before requesting so the response event cannot arrive unheard.
        EventDispatcher.getInstance().addListener(this, 19);
        GameCenterRequester.getInstance().requestGameCenterInfo(classifyId, pageNo);
        return view;
    }

    private void setupPage() {
        View view = addCustomView(R.layout.new_classify_fragment_gamecenter);
        setTitleRes2(R.string.baba_gamecenter);
        setNavigationBackVisible(true);
        recyclerView = view.findViewById(R.id.new_classify_game_center_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GameClassifyAdapter(null, getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setLoadingListener(new MyWatchLoadRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                // pageNo is bumped only when the 500 ms delay ends, so the request follows the
                // increment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNo++;
                        loadPage(pageNo);
                    }
                }, 500);
            }
        });
    }

    public void loadPage(int pageNo){
        GameCenterRequester.getInstance().requestGameCenterInfo(classifyId, pageNo);
    }
    public void setLoadMoreEnabled(boolean enabled){
        recyclerView.setLoadingMoreEnabled(enabled);
    }

    @Override
    public void onEvent(final int eventId, final Object... args) {
        // Event args are (response or null, code); the code at index 1 is always supplied by
        // GameCenterRequester.
        if (args == null || args.length <= 0) {
            return;
        }
        dismissLoading();
        // Stops the load-more spinner for success, empty and error results alike.
        if(recyclerView!=null) recyclerView.loadMoreComplete();
        // Concatenating with "" turns a boxed Integer into text before parsing.
        int code = Integer.parseInt(args[1] + "");
        switch (eventId) {
            case 19: {
                if(code == ECocoErrorcode.ECocoErrorcode_OK.getValue()){
                    GetBoxGameCenterInfoResponse resp = (GetBoxGameCenterInfoResponse) args[0];
                    // Only ids 0 and 2 append anything; any other id leaves the list and pageNo as
                    // they are.
                    if (classifyId == 0) {
                        if (resp.top != null && resp.top.size() > 0) {
                            adapter.appendItems(resp.top);
                        }else{
                            // Undoes the increment: an empty page 3 sets pageNo back to 2, and
                            // load-more is disabled so no further page is asked for.
                            pageNo--;
                            setLoadMoreEnabled(false);
                        }
                    } else if (classifyId == 2) {
                        if (resp.bottom != null && resp.bottom.size() > 0) {
                            adapter.appendItems(resp.bottom);
                        }else{
                            pageNo--;
                            setLoadMoreEnabled(false);
                        }
                    }
                }else{
                    // Rolling back without disabling load-more makes the next load-more retry the
                    // same page number.
                    pageNo--;
                    showErrorToast(R.string.network_error, code);
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset alongside listener removal so any later use of this instance starts again from
        // page 1.
        pageNo=1;
        EventDispatcher.getInstance().removeListener(this, 19);
    }

}
