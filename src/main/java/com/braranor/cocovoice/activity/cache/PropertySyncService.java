/*
 * Pushes the logged-in user's locally edited nickname and avatar to the server in the background.
 * Each request posts a message to a handler on its own HandlerThread, so syncName and syncAvatar
 * run one at a time on that thread. postSyncMessage drops a request when one of the same kind is
 * already queued. Each sync reads the pending edit from UnsyncUserStore and allows at most one
 * attempt per 3 seconds, rescheduling otherwise. It then sends an RPC, starts an upload, or
 * discards an edit that the server would reject. RPC and upload failures call back into the
 * request methods, which retry after two minutes.
 */
package com.braranor.cocovoice.activity.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.pending.PendingItem;
import com.braranor.cocovoice.bizlogicservice.avatar.AvatarUploader;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.EmojiUtils;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.accountapp.proto.UpdateNameRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateNameResponse;

import java.io.File;

public final class PropertySyncService {

    /**
     * Message codes that the handler switches on, one for each kind of sync, so hasMessages can
     * tell the two queues apart.
     */
    private static final int MSG_NAME_UPDATE = 1001;
    private static final int MSG_AVATAR_UPDATE = 1002;
    private static final String TAG = "PropertySyncService";
    /**
     * Nicknames longer than this are discarded locally instead of being sent.
     */
    private static final int UPDATE_NAME_MAX_LENGTH=25;
    /**
     * Minimum gap in milliseconds between two name sync attempts; a message that arrives sooner is
     * pushed back by the two-minute default, not by 3 seconds.
     */
    private static final long UPDATE_NAME_MIN_INTERVAL=3000;
    private static final long UPDATE_AVATAR_MIN_INTERVAL=3000;


    /**
     * Static, so at most one upload is referenced at a time; uploadAvatar cancels the previous one
     * before replacing it.
     */
    private static AvatarUploader avatarUploader;
    private static AvatarUploader.UploadCallback avatarUploadListener;

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static PropertySyncService instance = null;

    private Handler handler;
    /**
     * Wall-clock time of the last attempt that passed the throttle; starting at 0 lets the first
     * attempt through. It is read and written only on the handler thread.
     */
    private long lastNameSyncTime=0l;
    private long lastAvatarSyncTime=0l;

    synchronized public static PropertySyncService getInstance() {
        if (instance == null) {
            instance = new PropertySyncService();
        }
        return instance;
    }

    private PropertySyncService() {
    	initAvatarUploadListener();
    	// The thread must be started before getLooper, which returns null for a thread that is not
    	// yet alive.
    	HandlerThread handlerThread = new HandlerThread("PropertySyncService");
    	handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (MSG_NAME_UPDATE == msg.what) {
                	// Catching Throwable keeps an exception from one sync from escaping
                	// handleMessage on the looper thread; it is logged instead.
                	try {
						syncName();
					} catch (Throwable e) {
						AZusLog.e(TAG, e);
					}
                } else if (MSG_AVATAR_UPDATE == msg.what) {
                	try {
						syncAvatar();
					} catch (Throwable e) {
						AZusLog.e(TAG, e);
					}
                }
            }

        };
    }

    /**
     * 初始化头像上传监听
     */
	private void initAvatarUploadListener() {
		avatarUploadListener = new AvatarUploader.UploadCallback() {
        	@Override
        	public void onUploadProgress(long completed, long total) {
        	}

        	@Override
        	public void onUploadFinished(boolean success, String accountApiUrl, String headUrl, String fileId) {
        		if (success) {// 上传成功，保存返回的图片地址
        			CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        			if (currentUser == null) {
        				return;
        			}
        			// fileId is stored in the previous-avatar field, which syncAvatar later passes
        			// as the second argument to updateAvatar.
        			currentUser.setAvatarPrevUrl(fileId);
        			currentUser.setAvatarUrl(headUrl);
        			UnsyncUserStore.markUserDataUpdated(true);
        			LoginedUserManager.setCurrentUser(currentUser);
        		}else{// 上传失败，则主动调用一次修改头像接口
        			// When the upload reports no success, the avatar is still sent using whatever
        			// URLs the callback delivered.
        			AccountRequestManager.getInstance().updateAvatar(headUrl, fileId);
        		}

        	}

        	@Override
        	public void onUploadFailed(int error) {
        		// Schedules another attempt with the two-minute default, unless an avatar sync is
        		// already queued.
        		requestAvatarSync();
        	}

        };
	}

    public void requestNameSync() {
        // Default delay of 120000 ms, which is two minutes.
        requestNameSyncDelayed(120000L);
    }

    public void requestNameSyncDelayed(long delay) {
        postSyncMessage(MSG_NAME_UPDATE, delay);
    }

    public void requestAvatarSync() {
        requestAvatarSyncDelayed(120000L);
    }

    public void requestAvatarSyncDelayed(long delay) {
        postSyncMessage(MSG_AVATAR_UPDATE, delay);
    }

    /**
     * Duplicate requests are dropped, even when the new one has a shorter delay. For example, if a
     * 120 s retry is queued, requestNameSyncDelayed(0) does nothing until that retry fires.
     */
    private void postSyncMessage(int msgId, long delay) {
        if (!handler.hasMessages(msgId)) {
            if (delay > 0) {
                handler.sendEmptyMessageDelayed(msgId, delay);
            } else {
                handler.sendEmptyMessage(msgId);
            }
        }
    }

    private void syncName() {
    	// Throttle. If the last attempt was at t=10000 and this message runs at t=11500, the gap
    	// is 1500 < 3000, so the attempt is requeued for about t=131500. The timestamp is set
    	// before the checks below, so attempts that return early still count.
    	if(System.currentTimeMillis()-lastNameSyncTime<UPDATE_NAME_MIN_INTERVAL){
    		requestNameSync();
    		return;
    	}else{
    		lastNameSyncTime = System.currentTimeMillis();
    	}
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }
        long userid = currentUser.getUserId();
        PendingItem nick = UnsyncUserStore.getUnsyncNickName(userid);
        if (nick == null) {
            return;
        }

        AZusLog.d(TAG, "updatetime " + nick.timestamp + "  " + currentUser.getUpdated() + " "
                + (nick.timestamp - currentUser.getUpdated()));

        // A pending edit that is not newer than the user's last update is stale and is removed.
        // For example, nick.timestamp 500 against updated 500 drops it.
        if (nick.timestamp <= currentUser.getUpdated()) {
            UnsyncUserStore.removeUnsyncNickName(userid);
            return;
        }
        if (TextUtils.isEmpty(nick.title) || EmojiUtils.containsEmoji(nick.title)
                || nick.title.length() > UPDATE_NAME_MAX_LENGTH) {
            // 用户名为空 或者 包含emoji表情 或者大于25个字符  标记为删除 本次不同步
            UnsyncUserStore.removeUnsyncNickName(userid);
        } else {
            // Only this path sends a request. The pending edit stays in the store until a response
            // removes it.
            updateName(nick.title);
        }

    }

    
    /**
     * 发送修改昵称请求
     * 
     * @param name
     */
    private static void updateName(final String name) {
        // Reads the current user on this thread; a logged-out state makes the call a no-op and
        // schedules no retry.
        final CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }

        final UpdateNameRequest.Builder updateNameRequest = new UpdateNameRequest.Builder();
        updateNameRequest.name = name;
        updateNameRequest.uid = user.getUserId();
        updateNameRequest.baseinfo(AppUtils.getBaseInfo());
       
        try {
            AZusLog.e(TAG, "updateName  " + name);
            // 修改昵称
            SocketRpcClient.callMethod("accountproxy.updateName", updateNameRequest.build().toByteArray(),
                    10,
                    new EmptyAsyncCallback() {
                        @Override
                        public void ResponseFail(int errorCode, String errorMsg, String responseSource,
                                byte[] responseReceived) {
                            AZusLog.e(TAG, "updateName  ResponseFail");
                            // Retries through the singleton with the two-minute default.
                            getInstance().requestNameSync();
                        }

                        @Override
                        public void ResponseSuccess(String responseSource, byte[] responseReceived,
                                byte[] responseReturned) {

                            try {
                                UpdateNameResponse response = WireUtils.parseMessage(
                                        responseReturned, UpdateNameResponse.class);
                                // An unparseable response leaves the pending edit in place and
                                // schedules nothing.
                                if (response == null) {
                                    return;
                                }
                                final int ret = response.ret;
                                // Success updates the cached name and clears the edit. A length or
                                // emoji rejection also clears it, because resending the same name
                                // would fail again. Any other nonzero code keeps the edit but
                                // schedules no retry.
                                if (ret == 0 && !TextUtils.isEmpty(name)) {

                                    user.setName(name);
                                    LoginedUserManager.setCurrentUser(user);
                                    UnsyncUserStore.removeUnsyncNickName(user.getUserId());

                                } else if (ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_NAME_INVALID_LENGTH
                                        .getValue() == ret
                                        || ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_NAME_CONTAINS_EMOJI
                                                .getValue() == ret) {
                                    UnsyncUserStore.removeUnsyncNickName(user.getUserId());
                                }
                            } catch (Exception e) {
                                AZusLog.e(TAG, "exception = " + e);
                            }
                        }

                    }, true, false);
        } catch (Exception e) {
            AZusLog.e(TAG, "exception = " + e);
        }
    }

    /**
     * 同步头像
     * 1，首先检查本地要同步数据中是否有头像数据，没有则不进行同步操作
     * 2，检查本地存储的头像图片是否为http地址，如果不是，则上传头像
     * 3，如果是http地址，则直接调用修改头像接口
     */
    private void syncAvatar() {
    	// Same 3-second throttle as syncName, with the same two-minute reschedule.
    	if(System.currentTimeMillis()-lastAvatarSyncTime<UPDATE_AVATAR_MIN_INTERVAL){
    		requestAvatarSync();
    		return;
    	}else{
    		lastAvatarSyncTime = System.currentTimeMillis();
    	}
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }
        //第一步，检查本地待同步数据中是否有头像修改数据
        CurrentUser unsyncUser = UnsyncUserStore.getUnsyncUser(currentUser.getUserId());
        if (unsyncUser == null) {
            return;
        }
        //检查本地头像是否已经上传
        if (unsyncUser.isAvatarUpdated()) {
            return;
        }
        
        // The avatar value is read from the current user, not from the pending record. An empty
        // value ends the sync with nothing sent.
        if (!TextUtils.isEmpty(currentUser.getAvatarUrl())) {
            if (!currentUser.getAvatarUrl().startsWith("http")) {//如果本地头像未上传
            	uploadAvatar(currentUser.getAvatarUrl());

            } else {//如果已上传则调用修改头像接口
                AccountRequestManager.getInstance().updateAvatar(currentUser.getAvatarUrl(), currentUser.getAvatarPrevUrl());
            }

        }
    }
    private void uploadAvatar(String localHeadImagePath) {

		if (TextUtils.isEmpty(localHeadImagePath))
			return;

		final File file = new File(localHeadImagePath);
		// A missing or empty file abandons the upload silently, with no retry.
		if (!file.exists() || file.length() == 0) {
			return;
		}

		// Cancelling first means the shared listener is only ever attached to one live uploader
		// created here.
		if (avatarUploader != null) {
			avatarUploader.cancel();
		}
		avatarUploader = new AvatarUploader(1, localHeadImagePath, avatarUploadListener);
		if (avatarUploader != null)
			avatarUploader.startUpload();
	}
}
