/*
 * Fetches the chat background list from the server over socket RPC and stores it locally.
 * getChatBackgroundList sends a request, and its callback parses the response. When the server
 * version is newer, the callback merges still-downloaded old images into the new list, replaces
 * the stored backgrounds and broadcasts success. Every failure path sets a numeric "code" extra on
 * the same Intent and broadcasts a failure result instead. compareVersions and compareVersionPart
 * decide which version is newer.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.setting.BackgroundHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.BackgroundImageModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.download.DownLoadManager;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.misc.proto.GetChatBackgroundListRequest;
import com.selvevik.javaserver.misc.proto.GetChatBackgroundListResponse;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

public class BackgroundRpcServiceImpl implements BackgroundRpcService {

    private static BackgroundRpcServiceImpl instance;
    private static final String TAG = BackgroundRpcServiceImpl.class.getSimpleName();

    public static BackgroundRpcServiceImpl getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new BackgroundRpcServiceImpl();
        return instance;
    }

    @Override
    public void getChatBackgroundList(int width, int height, int thumb_width, int thumb_height) {
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
        if (loginedUser == null) {
            return;
        }
        // This one Intent carries the outcome of every path below, and each path sets its "code"
        // extra before broadcasting.
        final Intent intent = new Intent("ACTION_GETCHATBACKGROUNDLIST");

        GetChatBackgroundListRequest.Builder builder = new GetChatBackgroundListRequest.Builder();
        builder.uid = loginedUser.getUserId();
        builder.baseinfo(HelperFunc.getMobRequestBase());
        builder.width = width;
        builder.height = height;
        builder.thumb_width = thumb_width;
        builder.thumb_height = thumb_height;

        try {
            AZusLog.d(TAG, "getChatBackgroundList--loginedUser.getUserId() = " + loginedUser.getUserId()
                    + "  width  " + width
                    + "  height  " + height
                    + "  thumb_width  " + thumb_width
                    + "  thumb_height  " + thumb_height
            );
            // The callback below receives the outcome, while exceptions thrown here during
            // serialising or sending fall to the outer catch.
            SocketRpcProxy.asyncSendRequest(
                    "miscproxy.getChatBackgroundList",
                    builder.build().toByteArray(),
                    10,
                    new CocoSocketAsyncCallbackBase() {
                        @Override
                        public void ResponseFail(int errcode, String errstr, String method, byte[] reqParam) {
                            // The RPC layer's error code becomes the "code" extra and a failure
                            // result is broadcast. showToast then shows the network error text
                            // when errcode is -1, and the code itself otherwise.
                            intent.putExtra("code", errcode);
                            broadcastResult(intent, "extra_errcode", 166);
                            AZusLog.d(TAG, "getChatBackgroundList-- =ResponseFail  errcode == " + errcode);
                            showToast(R.string.network_error, errcode);
                        }

                        @Override
                        public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
                            try {
                                Wire wire = new Wire();
                                GetChatBackgroundListResponse getChatBackgroundListResponse = wire.parseFrom(rspParam, GetChatBackgroundListResponse.class);
                                // A null parse result counts as failure with code 2, the same code
                                // both catch blocks use.
                                if (getChatBackgroundListResponse == null) {
                                    intent.putExtra("code", 2);
                                    broadcastResult(intent, "extra_errcode", 166);
                                } else {
                                    int returnCode = getChatBackgroundListResponse.ret;
                                    AZusLog.i(TAG, "getChatBackgroundList-- returnCode = " + returnCode);
                                    intent.putExtra("code", returnCode);
                                    // Only a return code of 0 counts as success; any other value
                                    // is broadcast as a failure carrying that code.
                                    if (returnCode == 0) {
                                        // Versions compare part by part between dots, numeric
                                        // parts by value and others as text ignoring case:
                                        // "1.2" is older than "1.3" and "1.9" older than "1.10". An empty
                                        // version on either side always triggers the update. An
                                        // equal or older server version changes nothing and
                                        // broadcasts nothing.
                                        String currentversion = BackgroundHelper.getChatBackgroundVersion();
                                        //返回版本相同或服务端版本小于当前版本不做修改

                                        if (TextUtils.isEmpty(getChatBackgroundListResponse.version) || TextUtils.isEmpty(currentversion) || (compareVersions(currentversion, getChatBackgroundListResponse.version) < 0)) {
                                            // Builds one model per image URL, each tagged with the
                                            // server version. The thumbnail is read from thumbs at
                                            // the same index, so the two lists pair up by
                                            // position. If thumbs is shorter than images, get
                                            // throws and the inner catch broadcasts code 2. An
                                            // empty URL skips its setter, but the model is still
                                            // added.
                                            List<BackgroundImageModel> list = new ArrayList<BackgroundImageModel>();
                                            if (getChatBackgroundListResponse.images != null && getChatBackgroundListResponse.images.size() > 0) {
                                                for (int index = 0; index < getChatBackgroundListResponse.images.size(); index++) {
                                                    BackgroundImageModel imageModel = new BackgroundImageModel();
                                                    if (getChatBackgroundListResponse.version != null) {
                                                        imageModel.setVersion(getChatBackgroundListResponse.version);
                                                    }
                                                    String imageurl = getChatBackgroundListResponse.images.get(index);
                                                    if (!TextUtils.isEmpty(imageurl)) {
                                                        imageModel.setImageUrl(imageurl);
                                                    }
                                                    imageurl = getChatBackgroundListResponse.thumbs.get(index);
                                                    if (!TextUtils.isEmpty(imageurl)) {
                                                        imageModel.setThumbUrl(imageurl);
                                                    }
                                                    list.add(imageModel);
                                                }
                                            }
                                            // Keeps each stored background whose full image is
                                            // already downloaded and that the new list does not
                                            // contain (per BackgroundImageModel.equals). These are
                                            // inserted at the front in their stored order.
                                            // Example: stored [A downloaded, B not, C downloaded]
                                            // and new [X, Y] give [A, C, X, Y].
                                            List<BackgroundImageModel> currentlist = BackgroundHelper.loadAll();
                                            if (currentlist != null && currentlist.size() > 0) {
                                                int index = 0;
                                                for (BackgroundImageModel model : currentlist) {
                                                    //获取已经下载完成的图片，且该图片不存在最新列表中
                                                    if ((DownLoadManager.getDownloadState(model.getImageUrl()) == DownLoadManager.DownloadState.DOWNLOADED) && !list.contains(model)) {
                                                        list.add(index, model);
                                                        ++index;
                                                    }
                                                }

                                                // Deletes every previously stored entry, including
                                                // the ones kept above, before the merged list is
                                                // saved; kept entries survive only through that
                                                // save.
                                                BackgroundHelper.deleteBackground(currentlist);
                                            }

                                            BackgroundHelper.saveBackground(list);
                                            // 165 is used only for this successful update; every
                                            // failure path in this method uses 166.
                                            broadcastResult(intent, "extra_errcode", 165);
                                        }
                                    } else {
                                        broadcastResult(intent, "extra_errcode", 166);
                                    }

                                }
                            } catch (Exception e) {
                                // Failures in decoding, building the list or storage are all
                                // reported as code 2.
                                AZusLog.e(TAG, "getChatBackgroundList-- exception = " + e);
                                intent.putExtra("code", 2);
                                broadcastResult(intent, "extra_errcode", 166);
                            }
                        }
                    }, true, false);
        } catch (Exception e) {
            // Failures while building, logging or sending the request get the same code 2 failure
            // broadcast.
            AZusLog.e(TAG, "getChatBackgroundList-- exception = " + e);
            intent.putExtra("code", 2);
            broadcastResult(intent, "extra_errcode", 166);
        }
    }

    /**
     * Negative means a is older than b, zero means equal, and positive means newer. When all
     * shared parts match, more parts wins: "1.2" vs "1.2.0" returns 2 - 3 = -1. split drops
     * trailing empty parts, so "1.2." compares as "1.2".
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
            int c = compareVersionPart(pa[i], pb[i]);
            if (c != 0) {
                return c;
            }
        }
        return pa.length - pb.length;
    }

    /**
     * Two all-digit parts lose their leading zeros, keeping at least one digit. They then compare
     * by length and then by text, which orders numbers of any length without parsing: "009" vs
     * "10" becomes "9" vs "10", so -1, and "000" vs "0" gives 0. Empty parts, or parts with a
     * non-digit, compare as text ignoring case, so "1b" vs "1A" is positive.
     */
    private static int compareVersionPart(String x, String y) {
        if (x.length() > 0 && y.length() > 0 && TextUtils.isDigitsOnly(x) && TextUtils.isDigitsOnly(y)) {
            x = x.replaceFirst("^0+(?=.)", "");
            y = y.replaceFirst("^0+(?=.)", "");
            if (x.length() != y.length()) {
                return x.length() - y.length();
            }
            return x.compareTo(y);
        }
        return x.compareToIgnoreCase(y);
    }

    /**
     * Every call in this class passes "extra_errcode", with 165 for success or 166 for failure.
     */
    private void broadcastResult(Intent intent, String actionParam,
                                 int actionType) {
        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, actionParam, actionType);
    }

    /**
     * When errCode is -1, messageRes is shown as it is. Any other code shows
     * baba_errorcode instead and ignores messageRes, for example "(5)" for code 5.
     */
    public static void showToast(final int messageRes, final int errCode) {
        HelperFunc.makeToast(BabaApplication.getAppContext(), errCode == -1 ? BabaApplication.getAppContext().getString(messageRes) : BabaApplication.getAppContext().getString(R.string.baba_errorcode, "(" + errCode + ")"), Toast.LENGTH_SHORT).show();
    }
}
