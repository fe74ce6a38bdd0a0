/*
 * Fetches the chat background list over socket RPC, merges it with images already downloaded,
 * stores the merged list and reports the outcome as a local broadcast. fetchChatBackgroundList
 * builds the request from the logged-in user and the given sizes. The callback parses the reply,
 * compares versions, rebuilds the stored list and broadcasts the intent with a "code" extra and
 * extra_errcode 165 after a store or 166 on failure. Nothing is broadcast when no user is logged
 * in or when the stored version is current. Transport failures also show a toast.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.setting.BackgroundImageStore;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.BackgroundImageModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.misc.proto.GetChatBackgroundListRequest;
import com.selvevik.javaserver.misc.proto.GetChatBackgroundListResponse;

import java.util.ArrayList;
import java.util.List;

public class ChatBackgroundService
{
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static ChatBackgroundService instance;
    private static final String LOG_TAG = "a";

	public static ChatBackgroundService getInstance()
	{
		if(instance != null)
		{
			return instance;
		}
		instance = new ChatBackgroundService();
		return instance;
	}
	/**
	 * Returns at once, with no broadcast, when no user is logged in; otherwise the result arrives
	 * later as the ACTION_GETCHATBACKGROUNDLIST broadcast.
	 */
	public void fetchChatBackgroundList(int width, int height, int thumb_width, int thumb_height)
    {
        final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if(loginedUser == null)
        {
            return;
        }

        // Final so that the callback can set the "code" extra on this same intent before each
        // broadcast.
        final Intent intent = new Intent("ACTION_GETCHATBACKGROUNDLIST");

        GetChatBackgroundListRequest.Builder builder = new GetChatBackgroundListRequest.Builder();
        builder.uid(loginedUser.getUserId());
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.width(width);
        builder.height(height);
        builder.thumb_width(thumb_width);
        builder.thumb_height(thumb_height);
        try
        {
            AZusLog.d(LOG_TAG, "getChatBackgroundList--loginedUser.getUserId() = " + loginedUser.getUserId()+"  width  "+width
            +"  height  "+height+"  thumb_width  "+thumb_width+"  thumb_height  "+thumb_height);
            SocketRpcClient.callMethod("miscproxy.getChatBackgroundList", builder.build().toByteArray(), 10, new EmptyAsyncCallback()
            {
                @Override
                public void ResponseFail(int errcode, String url, String reason, byte[] calltag)
                {
                    // The RPC layer's error code is passed on as is; besides the 166 broadcast, a
                    // network error toast appears.
                    intent.putExtra("code", errcode);
                    sendResultExtra(intent, "extra_errcode", 166);
                    AZusLog.d(LOG_TAG, "getChatBackgroundList-- =ResponseFail  errcode == "+errcode);
                    ChatBackgroundService.showErrorToast(R.string.network_error,errcode);
                }

                @Override
                public void ResponseSuccess(String url, byte[] calltag, byte[] response)
                {
                    try
                    {
                        GetChatBackgroundListResponse responseObj  =
                                (GetChatBackgroundListResponse) WireUtils.parseMessage(response, GetChatBackgroundListResponse.class);
                        // A reply that does not parse is reported as code 2, the same value the
                        // catch blocks use.
                        if(responseObj == null)
                        {
                            intent.putExtra("code", 2);
                            sendResultExtra(intent, "extra_errcode", 166);
                            return;
                        }
                        // A null ret throws here on unboxing and ends in the catch below, which
                        // reports code 2.
                        int ret = ((Integer)responseObj.ret).intValue();
                        AZusLog.i(LOG_TAG, "getChatBackgroundList-- returnCode = " + ret);
                        intent.putExtra("code", ret);
                        if(ret == 0)
                        {
                            // Skips the update when both versions are non-empty and the stored one
                            // is at or after the server's, part by part between dots, numeric parts
                            // by value and others ignoring case. For example, stored "v3" and
                            // server "V3" skip, stored "1.9" and server "1.10" update. This returns
                            // before any broadcast, so listeners hear nothing.
                            String oldVersion = BackgroundImageStore.getBackgroundSource();
                            //如果版本没发生变化，就不需要更新了
                            if(!TextUtils.isEmpty(responseObj.version) && !TextUtils.isEmpty(oldVersion) && BackgroundRpcServiceImpl.compareVersions(oldVersion, responseObj.version)>=0)
                            {
                                return;
                            }
                            // One model per server image: images[i] pairs with thumbs[i], so
                            // thumbs must be at least as long as images, or the get throws and
                            // code 2 is sent. Empty urls leave that field unset, and a null
                            // version leaves the model's version unset.
                            List<BackgroundImageModel> results = new ArrayList<BackgroundImageModel>();
                            if(responseObj.images != null && responseObj.images.size()>0)
                            {
                                for(int i = 0;i<responseObj.images.size();i++)
                                {
                                    BackgroundImageModel model = new BackgroundImageModel();
                                    if(responseObj.version!=null)
                                    {
                                        model.setVersion(responseObj.version);
                                    }
                                    String imageUrl = responseObj.images.get(i);
                                    if(!TextUtils.isEmpty(imageUrl))
                                    {
                                        model.setImageUrl(imageUrl);
                                    }
                                    String thumbUrl = responseObj.thumbs.get(i);
                                    if(!TextUtils.isEmpty(thumbUrl))
                                    {
                                        model.setThumbUrl(thumbUrl);
                                    }
                                    results.add(model);
                                }
                            }
                            // Downloaded old images missing from the new list are kept and
                            // inserted at the front in their stored order; curInsert advances so
                            // each goes after the one before. For example, old [A done, B not
                            // done, C done] and new [X, Y] give [A, C, X, Y]. Membership uses the
                            // model's equals.
                            List<BackgroundImageModel> oldImages = BackgroundImageStore.getBackgroundImages();
                            if(null != oldImages && oldImages.size()>0)
                            {
                                int curInsert = 0;
                                for(BackgroundImageModel model: oldImages)
                                {
                                    DownloadManager2.DownloadState state = DownloadManager2.getDownloadState(model.getImageUrl());
                                    if(state == DownloadManager2.DownloadState.DOWNLOADED
                                            && !results.contains(model))
                                    {
                                        results.add(curInsert,model);
                                        curInsert++;
                                    }
                                }
                                // All old rows are deleted before the merged list is inserted, so
                                // the store ends up holding exactly results, which is empty when
                                // the server sent no images and no old image was downloaded.
                                BackgroundImageStore.deleteBackgroundImages(oldImages);
                            }
                            BackgroundImageStore.insertBackgroundImages(results);
                            // The success broadcast goes out only after the store is rewritten, so
                            // a listener that rereads the store sees the new list.
                            sendResultExtra(intent, "extra_errcode", 165);
                        }
                        else
                        {
                            sendResultExtra(intent, "extra_errcode", 166);
                        }
                        return;

                    }
                    catch(Exception e)
                    {
                        AZusLog.e(LOG_TAG, "getChatBackgroundList-- exception = " + e);
                        intent.putExtra("code", 2);
                        sendResultExtra(intent, "extra_errcode", 166);
                        return;
                    }
                }
            }, true, false);
        }
        catch(Exception e1)
        {
            // An exception while building or submitting the request is reported like a reply that
            // does not parse, as code 2 with 166, and no toast is shown.
            AZusLog.e(LOG_TAG, "getChatBackgroundList-- exception = " + e1);
            intent.putExtra("code", 2);
            sendResultExtra(intent, "extra_errcode", 166);
        }
    }

    /**
     * Hands the intent and one extra to LocalBroadcastHelper; every result path above goes through
     * it.
     */
    private void sendResultExtra(Intent intent, String s, int i)
    {
        LocalBroadcastHelper.sendBroadcastWithExtra(intent, s, i);
    }

    /**
     * errcode -1 shows errorMessage with "(-1)" appended. Any other code ignores errorMessage and
     * formats baba_errorcode with the code in brackets, so errcode 5 gives that string with "(5)".
     * Either way a short toast is shown using the application context.
     */
    public static void showErrorToast(int errorMessage,int errcode) {
        String errorMessageWithReason =errcode==-1 ?BabaApplication.getAppContext().getString(errorMessage)+"("+errcode+")"
                            :BabaApplication.getAppContext().getString(R.string.baba_errorcode,"("+errcode+")");

        AppUtils.makeToast(BabaApplication.getAppContext(), errorMessageWithReason, Toast.LENGTH_SHORT).show();

    }
}
