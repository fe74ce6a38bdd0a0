package com.braranor.cocovoice.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obrilia.android.http.HttpProgressCallback;
import com.obrilia.android.http.HttpRequestPost;
import com.obrilia.android.http.RequestParams;
import com.obrilia.android.util.AESFileUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.consts.AppConstants;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.filetransfer.FileTransferSession;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Uploads one local file to the file server (AppConstants.URL_TCPUPLOAD) as a multipart POST with
 * the fields type, uid, token and file. The server answers JSON {"code":0,"url":...}. An upload
 * asked to encrypt sends the file AES-encrypted with a fresh key, which comes back in the result.
 * Subclasses override the callbacks they need; all callbacks run on the main thread, and none runs
 * once the login session has changed.
 */
public class FileTransferTask {

    private static final String TAG = "FileTransferTask";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Failure codes passed to onError / onTransferFailed. */
    public static final int ERROR_FILE = 1001;
    public static final int ERROR_NOT_LOGGED_IN = 1002;
    public static final int ERROR_SERVER = 1003;

    protected final Context context;
    private final String uuid = UUID.randomUUID().toString();
    private volatile boolean canceled = false;
    private long totalBytes = 0;
    /**
     * What the last transfer sent and what the server answered; null before the first one.
     */
    protected TransferInfo transferInfo;

    public FileTransferTask(Context context) {
        this.context = context;
    }

    /**
     * Sets the session every later upload belongs to.
     */
    public static void updateSessionTag(String tag) {
        FileTransferSession.setSessionTag(tag);
    }

    /**
     * Starts the upload on a background thread.
     *
     * @param type     kind of file for the server ("image", "avatar", "audio"...)
     * @param filePath local file
     * @param encrypt  send the file AES-encrypted
     * @param isPublic the file is public (an avatar), not a chat attachment
     */
    public void upload(final String type, final String filePath, final boolean encrypt, final boolean isPublic) {
        upload(type, filePath, encrypt, isPublic, null);
    }

    /**
     * Starts the upload on a background thread, sending the extra fields (may be null) with the
     * file.
     */
    public void upload(final String type, final String filePath, final boolean encrypt, final boolean isPublic,
            final Map<String, String> extraParams) {
        canceled = false;
        final String session = FileTransferSession.getSessionTag();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(type, filePath, encrypt, isPublic, extraParams, session);
            }
        }, "FileTransferTask");
        thread.start();
    }

    private void transfer(String type, String filePath, boolean encrypt, boolean isPublic,
            Map<String, String> extraParams, final String session) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            fail(ERROR_NOT_LOGGED_IN, session);
            return;
        }
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            fail(ERROR_FILE, session);
            return;
        }
        totalBytes = new File(filePath).length();
        String sendPath = filePath;
        String aesKey = null;
        if (encrypt) {
            aesKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sendPath = FileStore.genNewFilePath();
            try {
                AESFileUtil.AesCbcCryptFile(filePath, aesKey.getBytes(), sendPath);
            } catch (Exception e) {
                AZusLog.e(TAG, e);
                deleteTemp(sendPath);
                fail(ERROR_FILE, session);
                return;
            }
        }
        final String tempPath = encrypt ? sendPath : null;
        final String key = aesKey;
        final TransferInfo info = new TransferInfo();
        info.bytes = new File(sendPath).length();
        transferInfo = info;

        RequestParams params = new RequestParams(extraParams);
        params.put("type", type);
        params.put("uid", String.valueOf(user.getUserId()));
        params.put("token", user.getLoginToken());
        params.put("public", String.valueOf(isPublic));
        params.put("file", sendPath, "application/octet-stream");

        String url = ServerConfig.uploadUrl;
        HttpRequestPost post = new HttpRequestPost(url, url, new HttpProgressCallback() {
            @Override
            public void progressPublish(final long transferred, final long total) {
                post(session, new Runnable() {
                    @Override
                    public void run() {
                        onProgress(transferred, total);
                    }
                });
            }

            @Override
            public void startProgress() {
            }

            @Override
            public void interpret(byte[] data) {
                interpret(data, null);
            }

            @Override
            public void interpret(byte[] data, Map<String, List<String>> responseHeaders) {
                deleteTemp(tempPath);
                TransferResult result = parse(data, info);
                if (result == null) {
                    fail(info.code > 0 ? info.code : ERROR_SERVER, session);
                    return;
                }
                result.aesKey = key;
                succeed(result, session);
            }

            @Override
            public void serverFail(int code) {
                deleteTemp(tempPath);
                info.code = code;
                fail(ERROR_SERVER, session);
            }

            @Override
            public void setCanceled(boolean isCanceled) {
                canceled = isCanceled;
            }

            @Override
            public boolean isCanceled() {
                return canceled;
            }
        }, null, params);
        post.run();
    }

    private TransferResult parse(byte[] data, TransferInfo info) {
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            info.code = json.optInt("code", -1);
            info.message = json.optString("msg", null);
            String url = json.optString("url", null);
            if (info.code != 0 || TextUtils.isEmpty(url)) {
                return null;
            }
            TransferResult result = new TransferResult();
            result.url = url;
            return result;
        } catch (Exception e) {
            AZusLog.e(TAG, e);
            return null;
        }
    }

    private static void deleteTemp(String path) {
        if (path != null) {
            FileUtil.deleteFile(path);
        }
    }

    private void post(final String session, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (FileTransferSession.isCurrent(session)) {
                    callback.run();
                }
            }
        });
    }

    private void succeed(final TransferResult result, String session) {
        post(session, new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    onCancel();
                    return;
                }
                processResult(result);
                onTransferSuccess(result);
            }
        });
    }

    private void fail(final int code, String session) {
        post(session, new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    onCancel();
                    return;
                }
                onError(code);
                onTransferFailed(code);
            }
        });
    }

    /**
     * Stops the upload; onCancel follows instead of a result.
     */
    public void cancel() {
        canceled = true;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getUuid() {
        return uuid;
    }

    public void onProgress(long progress, long total) {
    }

    public void processResult(TransferResult result) {
    }

    public void onTransferSuccess(TransferResult result) {
    }

    public void onError(int failType) {
    }

    public void onTransferFailed(int failType) {
    }

    public void onCancel() {
    }

    /**
     * The bytes a transfer sent (the encrypted file for an encrypted upload) and the server's
     * code and message.
     */
    public static class TransferInfo {
        long bytes;
        int code = -1;
        String message;

        public long getBytes() {
            return bytes;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
