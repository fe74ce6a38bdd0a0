/*
 * Uploads a local image as the logged-in user's avatar and records the result. A single lazily
 * created instance builds one shared upload callback and starts a timer. The timer retries any
 * avatar still marked unsynced, either by uploading again or by sending only the update RPC. When
 * the server reports the file stored, the callback writes the full and thumbnail URLs onto the
 * current user, clears the unsync tag and broadcasts the end action. Otherwise it asks the user
 * RPC service to update the avatar with those URLs.
 */
package com.braranor.cocovoice.activity.helper;

import android.content.Intent;
import android.text.TextUtils;

import com.braranor.cocovoice.bizlogicservice.http.UploadPhotoHttpRequest;
import com.braranor.cocovoice.bizlogicservice.impl.UserRPCRequestServicelmpl;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 上传头像并更新服务器上的用户信息
 * 定时器每分钟检查一次未同步的头像，若未同步则重新上传或更新
 */
public class UploadAvatarManager {
    private static final String TAG = UploadAvatarManager.class.getSimpleName();

    /**
     * Holds only the latest request, because updateAvatar cancels any earlier request before
     * replacing it.
     */
    private static UploadPhotoHttpRequest uploadRequest;
    
    /**
     * Built once in initialize and passed to every request, so all uploads share the same result
     * handling.
     */
    private static UploadPhotoHttpRequest.CocoAsyncUploadCallBack uploadCallBack;
       
    /**
     * Set only when still zero, so the five-minute limit in processFailed counts from this
     * instance's first upload.
     */
    private long firstUploadTime;
    
    private Timer timer;
    
    /**
     * Time of the last unsynced check, used to skip checks that come within 3000 ms of it.
     */
    private long lastCheckTime = 0;
    
    private UploadAvatarManager(){
        initialize();
    }
    private static UploadAvatarManager instance;
    
    /**
     * The first call also runs initialize, which starts the timer and creates the callback that
     * updateAvatar needs.
     */
    public static UploadAvatarManager getInstance(){
        if(instance == null){
            instance = new UploadAvatarManager();
        }
        return instance;
    }
    
    /**
     * Ignores an empty path, a missing file or a zero-length file, so no request is built for
     * them.
     */
    public void updateAvatar(String localFilePath) {
        if (!TextUtils.isEmpty(localFilePath)) {
            File file = new File(localFilePath);
            if (file.exists() && file.length() != 0) {
                if(uploadRequest != null){
                    uploadRequest.cancel();
                }
                uploadRequest = new UploadPhotoHttpRequest(1, localFilePath, uploadCallBack);
                doUpload();
            }
        }
	}
    
    /**
     * 发送上传消息
     */
    private void doUpload(){
    	if (0 == firstUploadTime) {
    		firstUploadTime = System.currentTimeMillis();
    	}
		if (uploadRequest != null) {
    		uploadRequest.aPostFile();
    	}
    }
    
    private void initialize() {
    	timer = new Timer();
        // First run comes 60000 ms after construction, then every 60000 ms; exceptions are caught
        // because an uncaught exception would end the Timer's thread and stop all later checks.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    //检查未同步的头像
                    checkUnsyncedAvatar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 60 * 1000, 60 * 1000);
    	
    	uploadCallBack = new UploadPhotoHttpRequest.CocoAsyncUploadCallBack() {
            
            @Override
            public void processResult(boolean severuploaded,String sourceFilePath, String fileUrl, String thumbFileUrl) {
                // Only a server-side upload updates the local user, and the tag is cleared before
                // the user is saved back.
                if(severuploaded){// 如果已经上传到服务了
                    CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
                    if(user!=null){
                        user.setAvatarPrevUrl(thumbFileUrl);
                        user.setAvatarUrl(fileUrl);
                        UserSyncHelper.clearUnsyncUserTag(true);
                        LoginedUserMgr.setCurrentLoginedUser(user);
                        Intent intent = new Intent("action_updateavatar_end");
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_errcode", 165);
                    }
                }else{
                    // The file was not recorded on the server, so the returned URLs are sent
                    // through the user RPC service.
                    UserRPCRequestServicelmpl.getInstance().updateAvatar(fileUrl, thumbFileUrl);
                }
            }
            
            @Override
            public void publishProgress(long currentTransfer, long totalSize) {
            	
            }
            
            @Override
            public void processFailed(int reqType) {
            	// Error code 166 is broadcast only for request type 1001, after 300000 ms since
            	// the first upload, or with no internet; for example, a type-1 failure two minutes
            	// in with network up stays silent and the timer retries.
            	if (reqType == 1001
						|| System.currentTimeMillis() - firstUploadTime >= 5 * 60 * 1000
						|| !HelperFunc.hasInternet()) {
            		Intent intent = new Intent("action_updateavatar_end");
            		CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_errcode",
            				166);
            	}
            }
        };
    }
    
    /** 检查未同步的头像 */
    private void checkUnsyncedAvatar(){
        //3秒内不重复检查
        if(System.currentTimeMillis() - lastCheckTime<3000){
            // Example: checks at t and t+2000 ms mean the second returns here, while a check at
            // t+3000 ms proceeds.
            return;
        }        
        lastCheckTime = System.currentTimeMillis();
        CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
        if(loginedUser!=null){
            CurrentUser unsyncUser = UserSyncHelper.getUnsyncUser(loginedUser.getUserId());
            // Acts only when an unsync record exists, its avatar is not flagged as updated and the
            // user has a non-empty avatar URL.
            if(unsyncUser!=null && !unsyncUser.isAvatarUpdated() && !TextUtils.isEmpty(loginedUser.getAvatarUrl())){
                // A value not starting with "http" is treated as a local file path and uploaded
                // again; a URL needs only the RPC with its preview URL.
                if(!loginedUser.getAvatarUrl().startsWith("http")){
                    updateAvatar(loginedUser.getAvatarUrl());
                }else{
                    UserRPCRequestServicelmpl.getInstance().updateAvatar(loginedUser.getAvatarUrl(), loginedUser.getAvatarPrevUrl());
                }
            }
        }
    }
}
