/*
 * Runs debounced GIF keyword searches over socket RPC, plus add, delete and sync of the user's
 * favorite GIFs on the server. searchGif schedules requestSearchGif on a Handler and cancels any
 * pending run. requestSearchGif turns the response into GifModel rows, stores the paging cursor
 * and hasMore, saves the rows through GifDao and broadcasts the outcome through GifBroadcastUtil.
 * loadMoreGif sends the last keyword again with that cursor. The static methods need no instance:
 * add and delete update the local favorites only when the server returns ret 0, then send local
 * broadcasts, and syncGifList uses the needSyncGif setting and a static in-flight flag.
 */
package com.braranor.cocovoice.activity.chat.mention;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.activity.flurry.FlurryUtil;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.GifDao;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.dao.model.blobs.GifBlob;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.compgif.proto.GifPB;
import com.selvevik.javaserver.compgif.proto.SearchGifRequest;
import com.selvevik.javaserver.compgif.proto.SearchGifResponse;
import com.selvevik.javaserver.compgif.proto.SyncUserGifRequest;
import com.selvevik.javaserver.compgif.proto.SyncUserGifResponse;
import com.selvevik.javaserver.compgif.proto.UserAddGifRequest;
import com.selvevik.javaserver.compgif.proto.UserAddGifResponse;
import com.selvevik.javaserver.compgif.proto.UserDelGifRequest;
import com.selvevik.javaserver.compgif.proto.UserDelGifResponse;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okio.ByteString;

/**
 * Gif服务类，负责搜索GIF,搜索成功后把结果保存到DB中并广播通知；
 * 同时负责在服务器上添加、删除、同步用户收藏的GIF
 */
public class GifServiceImpl {
    /**
     * Log tag used by both the instance search callbacks and the static favorite callbacks.
     */
    public static final String TAG = GifServiceImpl.class.getSimpleName();

    /**
     * 最后一页时，为false，不会再触发loadmore请求
     */
    private boolean hasMore = true;
    /**
     * Keyword of the latest request sent. The search callbacks use the keyword captured by their
     * own request, so a result is reported under the keyword it was sent with.
     */
    private String query;
    /**
     * Opaque paging cursor from the latest successful search response, sent back only on load-more
     * requests; while it is null, loadMoreGif sends nothing.
     */
    private ByteString nextExtraInfo;
    /**
     * The pending debounced search, kept so the next searchGif call can cancel it before it runs.
     */
    private Runnable searchRunnable;
    /**
     * The no-argument constructor binds the Handler to the Looper of the constructing thread, so
     * the service must be built on a thread that has one, and debounced searches run on that
     * thread.
     */
    private Handler handler;
    /**
     * Example: calls for "c", "ca" and "cat" made 200 ms apart send one request, for "cat", 500 ms
     * after the last call.
     */
    private int searchDelay = 500; // 默认延时500ms发起搜索,目的是就是防抖
    /**
     * Static, so it is shared by all callers and only one sync request is in flight at a time;
     * every callback path (failure, parsed success, parse exception) clears it again.
     */
    private static boolean syncingGif;

    public GifServiceImpl() {
        handler = new Handler();
    }

    /**
     * 搜索GIF的入口
     * 
     */
    public void searchGif(final String query) {
        AZusLog.e("XIANZHEZLOGTAG", "GifServiceImpl searchGif schedule query = " + (query == null ? "null" : query));

        // Cancels the previous scheduled search, so only the last call in a 500 ms window reaches
        // the server.
        if (searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }
        // The runnable captures this call's keyword and always asks for the first page (isLoadMore
        // false).
        searchRunnable = new Runnable() {

            @Override
            public void run() {
                requestSearchGif(query, false);
            }
        };
        handler.postDelayed(searchRunnable, searchDelay);
    }

    /**
     * Sends one search request: the first page when isLoadMore is false, otherwise the page after
     * nextExtraInfo. Without a logged-in user it returns without sending or broadcasting. Results
     * reach the UI only through broadcasts that carry the code, the request's own keyword and
     * isLoadMore.
     */
    private void requestSearchGif(final String query, final boolean isLoadMore) {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null) {
            return;
        }
        // Counts every sent request, load-more pages included.
        FlurryUtil.logGifSearch();
        AZusLog.e(
                "XIANZHEZLOGTAG",
                "GifServiceImpl searchGif start =================== query = " + (query == null ? "null" : query)
                        + "isLoadMore = " + isLoadMore);
        SearchGifRequest.Builder builder = new SearchGifRequest.Builder();
        builder.baseinfo(HelperFunc.getMobRequestBase());
        builder.uid(user.getUserId());
        builder.keyword(query);

        // Only load-more requests carry the cursor; a first-page request leaves extra_info unset.
        if (isLoadMore) {
            builder.extra_info(nextExtraInfo);
        }

        // Recorded before sending, so a loadMoreGif call made while this request is pending
        // continues with this keyword.
        this.query = query;
        try {
            CocoSocketAsyncCallbackBase callback = new CocoSocketAsyncCallbackBase() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String parambuff, byte[] reqParam) {
                    AZusLog.e("XIANZHEZLOGTAG", "GifServiceImpl searchGif ResponseFail " + "errorcode = " + errorcode);
                    // A transport failure broadcasts its error code and leaves the cursor, hasMore
                    // and the DB unchanged.
                    GifBroadcastUtil.sendGifQueryResult(errorcode, query, isLoadMore);
                }

                @Override
                public void ResponseSuccess(String notify, byte[] reqParam, byte[] rspParam) {
                    AZusLog.e("XIANZHEZLOGTAG", "GifServiceImpl searchGif ResponseSuccess ");
                    try {
                        // If Wire cannot decode rspParam, the catch below only logs, and no
                        // broadcast is sent for this request.
                        SearchGifResponse rsp = new Wire().parseFrom(rspParam, SearchGifResponse.class);
                        int ret = rsp.ret;
                        AZusLog.e(TAG, "ret =  " + ret);
                        // A non-zero server ret is broadcast as is, with no state or DB change.
                        if (ret != 0) {
                            GifBroadcastUtil.sendGifQueryResult(ret, query, isLoadMore);
                        } else {
                            List<GifPB> gifs = rsp.gif;
                            List<GifModel> result = new ArrayList<>();
                            // A null gif list gives an empty result, which is still saved and
                            // broadcast with ret 0.
                            if (gifs != null) {
                                Iterator<GifPB> iterator = gifs.iterator();
                                while (iterator.hasNext()) {
                                    GifPB gif = iterator.next();
                                    GifModel model = new GifModel();
                                    model.setGifid(gif.gifid);
                                    model.setHeight(gif.height);
                                    model.setWidth(gif.width);
                                    model.setPrevUrl(gif.prevurl);
                                    model.setUrl(gif.url);
                                    model.setMp4url(gif.mp4url);
                                    result.add(model);
                                }
                            }
                            // Cursor, hasMore, DB save and broadcast for one response run under
                            // the instance lock, as one step against other code that locks this
                            // instance.
                            synchronized (GifServiceImpl.this) {
                                GifServiceImpl.this.nextExtraInfo = rsp.next_extra_info;
                                GifServiceImpl.this.hasMore = rsp.has_more;
                                GifDao gifDao = CocoDBFactory.getInstance().getGifDao();
                                gifDao.saveSearchGifResult(query, result, isLoadMore); // 把返回的数据保存至DB中
                                GifBroadcastUtil.sendGifQueryResult(ret, query, isLoadMore);
                            }
                        }

                    } catch (Exception e) {
                        AZusLog.e(TAG, "exception = " + e);
                    }
                }
            };
            // Sends asynchronously and returns at once; the outcome arrives in the callback above.
            // An exception thrown while sending is only logged, with no broadcast.
            SocketRpcProxy.asyncSendRequest("gifproxy.searchGif", builder.build().toByteArray(), 10, callback,
                    true, true);
        } catch (Exception e) {
            AZusLog.e(TAG, "exception = " + e);
        }
    }

    /**
     * 加载更多,如果没有hasMore或者nextExtraInfo为空，直接not loading more
     * 
     * @return true = loading more | false = not loading more
     */
    public boolean loadMoreGif() {
        // Returns false without sending once the server reported the last page, or before any
        // successful search has supplied a cursor. Otherwise it sends at once, bypassing the
        // debounce.
        if (!hasMore || nextExtraInfo == null) {
            return false;
        }

        // Reuses the keyword of the latest request sent, not of the latest response.
        requestSearchGif(query, true);

        return true;
    }

    /**
     * 发送消息后，把gif加入到服务器上
     * 
     * @param gifBlob
     */
    public static void addGifOnServerAfterMessageSent(GifBlob gifBlob, final boolean needBroadcastResult) {
        // A null blob is ignored, with no request and no broadcast.
        if (gifBlob != null) {
            GifModel gifModel = new GifModel();
            gifModel.setGifid(gifBlob.gifid);
            gifModel.setPrevUrl(gifBlob.prevUrl);
            gifModel.setUrl(gifBlob.url);
            gifModel.setMp4url(gifBlob.mp4url);
            gifModel.setWidth(gifBlob.width);
            gifModel.setHeight(gifBlob.height);
            // Server time is used instead of the device clock, so this favorite's updated value
            // follows the server's ordering; it is stored locally on success but is not part of
            // the request.
            gifModel.setUpdated(BabaAppRuntime.getInstance().getServerTimeMillisecond());
            addGifOnServer(gifModel, needBroadcastResult);
        }
    }

    /**
     * 把收藏的Gif加入到服务器上
     * 
     * @param gifModel
     *            gifModel添加的gif
     */
    public static void addGifOnServer(final GifModel gifModel, final boolean needBroadcastResult) {
        // A null model or a missing user returns before sending, so no broadcast is sent even when
        // one was asked for.
        if (gifModel == null) {
            return;
        }
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null) {
            return;
        }

        UserAddGifRequest.Builder builder = new UserAddGifRequest.Builder();
        builder.baseinfo(HelperFunc.getMobRequestBase());
        builder.uid(user.getUserId());
        GifPB.Builder gifBuilder = new GifPB.Builder();
        gifBuilder.gifid(gifModel.getGifid());
        gifBuilder.prevurl(gifModel.getPrevUrl());
        gifBuilder.url(gifModel.getUrl());
        gifBuilder.mp4url(gifModel.getMp4url());
        gifBuilder.width(gifModel.getWidth());
        gifBuilder.height(gifModel.getHeight());
        builder.gif(gifBuilder.build());
        CocoSocketAsyncCallbackBase callback = new CocoSocketAsyncCallbackBase() {
            @Override
            public void ResponseFail(int errorcode, String errstr, String parambuff, byte[] reqParam) {
                AZusLog.e(TAG, "userAddGif ResponseFail");
                // A transport failure reports code -1, and only when the caller asked for a
                // broadcast.
                if (needBroadcastResult) {
                    Intent intent = new Intent("ACTION_CHAT_GIF_ADDED");
                    intent.putExtra("code", -1);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                }
            }

            @Override
            public void ResponseSuccess(String notify, byte[] reqParam, byte[] rspParam) {
                try {
                    UserAddGifResponse rsp = new Wire().parseFrom(rspParam, UserAddGifResponse.class);
                    AZusLog.e(TAG, "userAddGif ret =  " + rsp.ret);
                    // Only ret 0 saves the gif to the local favorites, but the broadcast below
                    // goes out for any ret and carries the server code.
                    if (rsp.ret == 0) {
                        GifDao gifDao = CocoDBFactory.getInstance().getGifDao();
                        if (gifDao != null) {
                            gifDao.saveGifToFavorite(gifModel);
                        }
                    }
                    if (needBroadcastResult) {
                        Intent intent = new Intent("ACTION_CHAT_GIF_ADDED");
                        intent.putExtra("code", rsp.ret);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                    }
                } catch (Exception e) {
                    // A decode failure only logs, and no broadcast is sent even when
                    // needBroadcastResult is true.
                    AZusLog.e(TAG, "exception = " + e);
                }
            }
        };
        SocketRpcProxy.asyncSendRequest("gifproxy.userAddGif", builder.build().toByteArray(), 10,
                callback, true, false);

    }

    /**
     * 把Gif从服务器移除
     * 
     * @param gifId
     */
    public static void deleteGifOnServer(final String gifId) {
        // A null or empty id sends nothing and broadcasts nothing.
        if (TextUtils.isEmpty(gifId)) {
            return;
        }
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null) {
            return;
        }
        UserDelGifRequest.Builder builder = new UserDelGifRequest.Builder();
        builder.baseinfo(HelperFunc.getMobRequestBase());
        builder.uid(user.getUserId());
        builder.gif_id(gifId);
        CocoSocketAsyncCallbackBase callback = new CocoSocketAsyncCallbackBase() {
            @Override
            public void ResponseFail(int errorcode, String errstr, String parambuff, byte[] reqParam) {
                AZusLog.e(TAG, "userDelGif ResponseFail");
                // Unlike add, delete always broadcasts its outcome; a transport failure reports
                // code -1.
                Intent intent = new Intent("ACTION_CHAT_GIF_DELETED");
                intent.putExtra("code", -1);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
            }

            @Override
            public void ResponseSuccess(String notify, byte[] reqParam, byte[] rspParam) {
                try {
                    UserDelGifResponse rsp = new Wire().parseFrom(rspParam, UserDelGifResponse.class);
                    AZusLog.e(TAG, "userDelGif ret =  " + rsp.ret);
                    // The local favorite is removed only on ret 0; the broadcast carries the
                    // server code either way.
                    if (rsp.ret == 0) {
                        GifDao gifDao = CocoDBFactory.getInstance().getGifDao();
                        if (gifDao != null) {
                            gifDao.removeGifFromFavoriteById(gifId);
                        }
                    }
                    Intent intent = new Intent("ACTION_CHAT_GIF_DELETED");
                    intent.putExtra("code", rsp.ret);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                } catch (Exception e) {
                    // A decode failure only logs, so no ACTION_CHAT_GIF_DELETED broadcast follows.
                    AZusLog.e(TAG, "exception = " + e);
                }
            }
        };
        SocketRpcProxy.asyncSendRequest("gifproxy.userDelGif", builder.build().toByteArray(), 10,
                callback, true, false);

    }

    /**
     * 同步用户收藏的GIF列表，登录成功 && needSyncGif的情况下，才会进行同步
     */
    public static void syncGifList() {
        // A sync is sent only when a user is logged in, needSyncGif is set (default false) and no
        // sync is already in flight, checked in that order.
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null) {
            return;
        }

        boolean needSyncGif = SettingHelper.getSetting("needSyncGif", false);
        if (!needSyncGif) {
            return;
        }

        if (syncingGif) {
            return;
        }

        // Set before sending, so a second call made while this request is pending returns early.
        syncingGif = true;

        SyncUserGifRequest.Builder builder = new SyncUserGifRequest.Builder();
        builder.baseinfo(HelperFunc.getMobRequestBase());
        builder.uid(user.getUserId());

        CocoSocketAsyncCallbackBase callback = new CocoSocketAsyncCallbackBase() {
            @Override
            public void ResponseFail(int errorcode, String errstr, String parambuff, byte[] reqParam) {
                AZusLog.e(TAG, "syncUserGif ResponseFail");
                // Cleared on failure, and needSyncGif stays true, so a later call sends the sync
                // again.
                syncingGif = false;
            }

            @Override
            public void ResponseSuccess(String notify, byte[] reqParam, byte[] rspParam) {
                try {
                    final SyncUserGifResponse rsp = new Wire().parseFrom(rspParam, SyncUserGifResponse.class);
                    AZusLog.e(TAG, "syncUserGif ret =  " + rsp.ret);
                    if (rsp.ret == 0) {
                        // Cleared as soon as the server answers ret 0, before the local save; the
                        // worker sets it back to true if conversion or saving throws, so the next
                        // call retries.
                        SettingHelper.saveSetting("needSyncGif", false);

                        // Conversion and the DB write run on the shared work handler, not inside
                        // the socket callback.
                        Handler workHandler = CocoServerNotifyImplBase.getWorkHandler();

                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // A null server list is treated as empty, so
                                    // onSyncFromServerResult still receives a list.
                                    List<GifPB> gifs = rsp.gif != null ? rsp.gif : new ArrayList<GifPB>();
                                    List<GifModel> gifModels = new ArrayList<GifModel>();

                                    long now = BabaAppRuntime.getInstance().getServerTimeMillisecond();
                                    // Example with now = N and three gifs: the updated values are
                                    // N-100000, N-99999 and N-99998, so later entries are newer.
                                    // Entries past the 100000th reach N and beyond.
                                    int index = 100000;
                                    Iterator<GifPB> iterator = gifs.iterator();
                                    while (iterator.hasNext()) {
                                        GifPB gif = iterator.next();
                                        GifModel model = new GifModel();
                                        model.setGifid(gif.gifid);
                                        model.setPrevUrl(gif.prevurl);
                                        model.setUrl(gif.url);
                                        model.setMp4url(gif.mp4url);

                                        // 按服务器返回的顺序递增更新时间
                                        model.setUpdated(now - index);
                                        index--;

                                        // Width and height are boxed in the proto and may be null;
                                        // when absent, the model setters are not called.
                                        if (gif.width != null) {
                                            model.setWidth(gif.width);
                                        }
                                        if (gif.height != null) {
                                            model.setHeight(gif.height);
                                        }
                                        gifModels.add(model);
                                    }
                                    GifDao gifDao = CocoDBFactory.getInstance().getGifDao();
                                    if (gifDao != null) {
                                        gifDao.onSyncFromServerResult(gifModels);
                                    }

                                } catch (Exception e) {
                                    AZusLog.e(TAG, "exception = " + e);
                                    SettingHelper.saveSetting("needSyncGif", true);
                                }
                            }
                        });
                    }
                    // Cleared after any decoded response, whatever its ret, and possibly before
                    // the posted worker has run. A non-zero ret leaves needSyncGif set.
                    syncingGif = false;
                } catch (Exception e) {
                    AZusLog.e(TAG, "exception = " + e);
                    syncingGif = false;
                }
            }
        };
        SocketRpcProxy.asyncSendRequest("gifproxy.syncUserGif", builder.build().toByteArray(), 10, callback,
                true, false);
    }
}
