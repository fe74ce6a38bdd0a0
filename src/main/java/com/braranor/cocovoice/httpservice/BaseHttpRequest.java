/*
 * Base for the app's JSON HTTP requests. It attaches the logged-in user's session tag, token, user
 * id and source id, and sends POSTs and file uploads on mThreadPool with a shared header map. The
 * inner RequestCallback turns each raw response into processResult or processFailed, posting every
 * outcome to mHandler, dropping it when checkSessionTag fails, and following it with
 * processFinish. Errors raised before sending are reported synchronously instead, with -150 for no
 * network or -101 otherwise. Subclasses supply getUrl and override the empty hooks.
 */
package com.braranor.cocovoice.httpservice;

import android.content.Context;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.ActivityASyncJsonHttpRequestBase;
import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.HttpProgressCallback;
import com.obrilia.android.http.HttpRequestJsonPost;
import com.obrilia.android.http.HttpRequestPost;
import com.obrilia.android.http.RequestParams;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.NetworkUtils;
import com.obrilia.android.util.SystemUtil;
import com.braranor.baba.R;
import com.braranor.cocovoice.exception.network.NetworkUnavailableException;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class BaseHttpRequest extends ActivityASyncJsonHttpRequestBase {

    /**
     * The session tag comes from the user current at construction; when there is no user, none is
     * set.
     */
    public BaseHttpRequest(Context context) {
        super(context);
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser != null) {
            this.setSessionTag(currentUser.getSessionTag());
        }
        // mCallback must exist before any send, since each send passes it to the worker request.
        mCallback = new RequestCallback();

        // gExtraHeader is filled only while null, with User-Agent as its one entry, and is then
        // passed to every request sent here.
        if (gExtraHeader == null) {
            gExtraHeader = new ConcurrentHashMap<String, String>();

            gExtraHeader.put("User-Agent", ApplicationHelper.getUserAgent());
        }
    }

    /**
     * The global session tag is set to the user id only the first time a logged-in user is seen.
     * ConcurrentHashMap rejects null values, so a null token or TTID would throw here rather than
     * be skipped.
     */
    @Override
    public Map<String, String> getExtraUrlParam() {
        Map<String, String> params = new ConcurrentHashMap<String, String>();
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser != null) {
            if (getGlobalSessionValidTag() == null) {
                setGlobalSessionValidTag(Long.toString(currentUser.getUserId()));
            }
            params.put("token", currentUser.getLoginToken());
            params.put("userId", String.valueOf(currentUser.getUserId()));
        }
        params.put("sourceid", ApplicationHelper.getTTID());
        return params;
    }

    @Override
    public void aGet(RequestParams requestParams) {
        super.aGet(requestParams);
    }

    @Override
    public void aPost(RequestParams requestParams) {
        try {
            // Connectivity is checked first, so an offline device fails at once with -150 instead
            // of queuing a request.
            if (!NetworkUtils.isNetworkAvailable(ApplicationHelper.getContext())) {
                throw new NetworkUnavailableException();
            }

            String url = getUrl();
            // The request runs on mThreadPool and reports back through mCallback, whose handlers
            // post to mHandler.
            mThreadPool.execute(new HttpRequestPost(url, url, mCallback, gExtraHeader, requestParams));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Here processFailed and processFinish run on the calling thread, not through
                // mHandler, and skip the session-tag check. -150 means no network; -101 covers any
                // other exception before sending.
                if (e instanceof NetworkUnavailableException)
                    this.processFailed(AsyncHttpRequestBase.EFailType.EFAILTYPE_SYS, -150, "", null);
                else
                    this.processFailed(AsyncHttpRequestBase.EFailType.EFAILTYPE_SYS, -101, "", null);
                this.processFinish();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

    }

    @Override
    public void aPost(JSONObject jsonObject) {
        try {
            if (!NetworkUtils.isNetworkAvailable(ApplicationHelper.getContext())) {
                throw new NetworkUnavailableException();
            }

            CurrentUser user = LoginedUserManager.getCurrentUser();

            // Unlike the other posts, the URL comes from buildUrl(null), and the credentials go
            // into the caller's JSON object itself, which is modified in place.
            String url = buildUrl(null);
            if (user != null) {
                jsonObject.put("token", user.getLoginToken());
                jsonObject.put("userId", String.valueOf(user.getUserId()));
            }

            // sourceid is added whether or not a user is logged in.
            jsonObject.put("sourceid", ApplicationHelper.getTTID());
            mThreadPool.execute(new HttpRequestJsonPost(url, url, mCallback, gExtraHeader, jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (e instanceof NetworkUnavailableException)
                    this.processFailed(AsyncHttpRequestBase.EFailType.EFAILTYPE_SYS, -150, "", null);
                else
                    this.processFailed(AsyncHttpRequestBase.EFailType.EFAILTYPE_SYS, -101, "", null);
                this.processFinish();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

    }

    @Override
    public void aPostFile(String key, String localAbsoluteFilePath, String contentType, Map<String, String> extraData) {
        try {
            if (!NetworkUtils.isNetworkAvailable(ApplicationHelper.getContext())) {
                throw new NetworkUnavailableException();
            }

            String url = getUrl();
            // extraData becomes the base form params, and the file part and credentials are added
            // on top. A missing user only logs a warning, and the request is sent without
            // credentials.
            RequestParams param = new RequestParams(extraData);
            param.put(key, localAbsoluteFilePath, contentType);
            CurrentUser user = LoginedUserManager.getCurrentUser();
            if (user != null) {
                param.put("token", user.getLoginToken());
                param.put("userId", String.valueOf(user.getUserId()));
            } else {
                AZusLog.w("Coco", "getCurrentUser() is null");
            }
            mThreadPool.execute(new HttpRequestPost(url, url, mCallback, gExtraHeader, param));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (e instanceof NetworkUnavailableException)
                    this.processFailed(AsyncHttpRequestBase.EFailType.EFAILTYPE_SYS, -150, "", null);
                else
                    this.processFailed(AsyncHttpRequestBase.EFailType.EFAILTYPE_SYS, -101, "", null);
                this.processFinish();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Empty hooks that subclasses override to show progress; RequestCallback invokes them on
     * mHandler.
     */
    @Override
    public void launchProgress() {

    }

    @Override
    public void publishProgress(long cur, long total) {

    }

    @Override
    public void processFailed(AsyncHttpRequestBase.EFailType failType, int code, String descrption, JSONObject extro) {
        if ((failType == AsyncHttpRequestBase.EFailType.EFAILTYPE_APP && 401 == code)) {
        } else {
            if (SystemUtil.isAppForeground() && mContext != null && !NetworkUtils.isNetworkAvailable(mContext)) {
            }
        }
    }

    @Override
    public void processResult(JSONObject jObject) {

    }

    @Override
    public void processCanceled() {

    }

    @Override
    public void processFinish() {

    }

    /**
     * Returns null here; aPost(RequestParams) and aPostFile use getUrl, so subclasses that send
     * must override it.
     */
    @Override
    public String getUrl() {
        return null;
    }

    /**
     * Bridges worker-thread events to mHandler. Each posted runnable first checks checkSessionTag
     * and drops the event when it returns false, in which case processFinish is not called either.
     */
    class RequestCallback implements HttpProgressCallback {

        /**
         * Set and read only through the HttpProgressCallback methods; nothing else here touches
         * it.
         */
        private boolean canceled;

        @Override
        public void setCanceled(boolean cancel) {
            canceled = cancel;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void startProgress() {
            // Progress hooks also run on mHandler and are skipped when checkSessionTag fails; any
            // exception they throw is only printed.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (BaseHttpRequest.this.checkSessionTag() == false) {
                        return;
                    }
                    try {
                        BaseHttpRequest.this.launchProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void progressPublish(final long cur, final long total) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (BaseHttpRequest.this.checkSessionTag() == false) {
                        return;
                    }
                    try {
                        BaseHttpRequest.this.publishProgress(cur, total);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void interpret(byte[] data, Map<String, List<String>> map) {
            // Response headers are ignored; handling is the same as for the body alone.
            interpret(data);
        }

        @Override
        public void interpret(byte[] data) {
            // These defaults describe a missing body: the network_error text with code -150.
            String errString = mContext.getString(R.string.network_error);
            int errCode = -150;
            // Failure callbacks from interpret always pass this null object as the extra JSON.
            final JSONObject jObject = null;

            JSONObject parsedObject = null;
            try {
                if (data != null) {
                    // Bytes are decoded as UTF-8 and must form a JSON object; a JSON array or
                    // plain text throws.
                    parsedObject = new JSONObject(new String(data, "UTF-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                errString = mContext.getString(R.string.network_error);
                errCode = -200;
                // Clearing data sends a parse error into the failure branch below with code -200.
                data = null;
            }

            try {
                if (data == null) {
                    final int code = errCode;
                    final String message = errString;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseHttpRequest.this.checkSessionTag() == false) {
                                return;
                            }
                            try {
                                BaseHttpRequest.this.processFailed(AsyncHttpRequestBase.EFailType.EFAILTYPE_SYS, code, message, jObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Throwable e1) {
                                e1.printStackTrace();
                            }

                            try {
                                BaseHttpRequest.this.processFinish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Throwable e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                } else {
                    final JSONObject jsonObject = parsedObject;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseHttpRequest.this.checkSessionTag() == false) {
                                return;
                            }
                            try {
                                int code = jsonObject.getInt("code");
                                // 0, 200 and 597 count as success. Any other code becomes an APP
                                // failure carrying the server's 'msg' when present; e.g.
                                // {"code":401,"msg":"x"} gives processFailed(APP, 401, "x", json).
                                if (0 == code || 200 == code || 597 == code) {
                                    // Errors thrown by processResult are caught here, so they are
                                    // not reported as 'Json Failed'.
                                    try {
                                        BaseHttpRequest.this.processResult(jsonObject);
                                    } catch (Throwable e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    String errorMsg = mContext.getString(R.string.network_error);
                                    if (jsonObject.has("msg")) {
                                        errorMsg = jsonObject.getString("msg");
                                    }
                                    // An exception thrown inside this processFailed falls into the
                                    // catch below and triggers a second processFailed with -1.
                                    BaseHttpRequest.this.processFailed(AsyncHttpRequestBase.EFailType.EFAILTYPE_APP, code, errorMsg, jsonObject);
                                }
                            } catch (Exception e) {
                                // Reached when "code" is missing or not an int.
                                BaseHttpRequest.this.processFailed(AsyncHttpRequestBase.EFailType.EFAILTYPE_APP, -1, "Json Failed", null);
                                e.printStackTrace();
                            } catch (Throwable e1) {
                                e1.printStackTrace();
                            }

                            // processFinish runs after either outcome, in its own try, so a
                            // throwing handler above does not skip it.
                            try {
                                BaseHttpRequest.this.processFinish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Throwable e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Only the posting itself can fail here; errors inside the runnables are handled
                // within them.
                e.printStackTrace();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }


        }

        @Override
        public void serverFail(final int code) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (BaseHttpRequest.this.checkSessionTag() == false) {
                        return;
                    }
                    try {
                        BaseHttpRequest.this.processFailed(AsyncHttpRequestBase.EFailType.EFAILTYPE_APP, code, "", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }

                    try {
                        BaseHttpRequest.this.processFinish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }

    }
}
