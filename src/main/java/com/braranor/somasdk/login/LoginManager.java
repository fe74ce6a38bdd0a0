/*
 * Runs the login flow. logInWithReadPermissions builds a request carrying the SDK application ID
 * and starts the external login activity for a result, but only if that activity resolves and
 * passes a signature check; otherwise it opens an update page in a browser. The result comes back
 * through a CallbackManagerImpl callback registered under the Login request code, and
 * onActivityResult turns it into a cancel, an error or a new token. On success the token becomes
 * current, result.host is passed to ServerProto.setApiUrlBase, and a background HTTP GET fetches
 * the user's profile. The outcome is posted to the caller's callback on the main thread. SomaSdk
 * must be initialized first, since its context, handler and application ID are read here.
 */
package com.braranor.somasdk.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Browser;

import com.braranor.somasdk.AccessToken;
import com.braranor.somasdk.CallbackManager;
import com.braranor.somasdk.SomaCallback;
import com.braranor.somasdk.SomaSdk;
import com.braranor.somasdk.UserInfo;
import com.braranor.somasdk.common.SomaAuthorizationException;
import com.braranor.somasdk.common.SomaException;
import com.braranor.somasdk.common.ThreadUtil;
import com.braranor.somasdk.common.Validate;
import com.braranor.somasdk.internal.CallbackManagerImpl;
import com.braranor.somasdk.internal.SomaSignatureValidator;
import com.braranor.somasdk.proto.NativeProto;
import com.braranor.somasdk.proto.ServerProto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginManager {
    /**
     * Marked volatile so the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile LoginManager instance;


    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void logInWithReadPermissions(final Activity activity) {
        startLogin(new ActivityStartActivityDelegate(activity), createLoginRequest());
    }

    protected LoginClient.Request createLoginRequest() {
        return new LoginClient.Request(SomaSdk.getApplicationId());
    }

    /**
     * The callback is keyed by the Login request code. onActivityResult returns true on every
     * path, so any result for that code counts as handled.
     */
    public void registerCallback(CallbackManager callbackManager, final SomaCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new SomaException("Unexpected CallbackManager, please use the provided Factory.");
        }

        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, data, callback);
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new SomaException("Unexpected CallbackManager, please use the provided Factory.");
        }

        ((CallbackManagerImpl) callbackManager).unregisterCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /**
     * With no callback, finishLogin does nothing, so no token is stored.
     */
    boolean onActivityResult(int resultCode, Intent data) {
        return onActivityResult(resultCode, data, null);
    }

    /**
     * A parcelled Result with RESULT_OK and code SUCCESS yields the token. RESULT_OK with any
     * other code yields an authorization error carrying result.errorMessage. RESULT_CANCELED is a
     * cancel, with or without a Result. Anything else, such as RESULT_OK with no Intent, falls
     * through to the unexpected-call error below.
     */
    boolean onActivityResult(int resultCode, Intent data, SomaCallback<LoginResult> callback) {
        LoginClient.Result.Code code = LoginClient.Result.Code.ERROR;
        AccessToken newToken = null;
        SomaException exception = null;
        boolean isCanceled = false;

        LoginClient.Request request = null;
        if (data != null) {
            // A missing extra leaves request null and the code ERROR, the same as having no
            // Result.
            LoginClient.Result result = data.getParcelableExtra("com.soma.Login:Result");
            if (result != null) {
                request = result.request;
                code = result.code;
                if (resultCode == Activity.RESULT_OK) {
                    if (result.code == LoginClient.Result.Code.SUCCESS) {
                        newToken = result.token;
                        // 动态切换api地址
                        ServerProto.setApiUrlBase(result.host);
                    } else {
                        exception = new SomaAuthorizationException(result.errorMessage);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    isCanceled = true;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            code = LoginClient.Result.Code.CANCEL;
            isCanceled = true;
        }

        // neither a token, an error nor a cancel: report an unexpected result
        if (exception == null && newToken == null && !isCanceled) {
            exception = new SomaException("Unexpected call to LoginManager.onActivityResult");
        }

        finishLogin(newToken, request, exception, isCanceled, callback);

        return true;
    }

    private void finishLogin(
            AccessToken newToken,
            LoginClient.Request request,
            SomaException exception,
            boolean isCanceled,
            SomaCallback<LoginResult> callback) {

        // Exactly one branch runs. The token is made current before the profile query starts, so
        // it is already set when onSuccess fires.
        if (callback != null) {
            if (isCanceled) {
                callback.onCancel();
            } else if (exception != null) {
                callback.onError(exception);
            } else if (newToken != null) {

                AccessToken.setCurrentAccessToken(newToken);
                // 在子线程中查询用户信息
                queryInfoByAccessToken(newToken, callback);
            }
        }
    }

    private void queryInfoByAccessToken(final AccessToken newToken, final SomaCallback<LoginResult> callback) {
        // The network call runs off the caller's thread via ThreadUtil. Every outcome is posted
        // back through SomaSdk's main-thread handler, so the callback always runs on the UI
        // thread.
        ThreadUtil.runTask(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                InputStream is = null;
                try {
                    // The token string is appended directly after the getQueryinfoUrl value, and
                    // open_id is added as a further query parameter.
                    URL url = new URL(ServerProto.getQueryinfoUrl() + newToken.getToken() + "&open_id=" + newToken.getOpen_id());
                    urlConnection = (HttpURLConnection) url.openConnection();
//  不指定请求方法默认也是GET
                    urlConnection.setRequestMethod("GET");
                    // The 20000 ms limit applies to connecting and to reading separately.
                    int timeout = 20000;
                    urlConnection.setConnectTimeout(timeout);
                    urlConnection.setReadTimeout(timeout);

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(false);

                    is = urlConnection.getInputStream();
                    String responseAsString = streamToString(is);
                    JSONTokener jsonTokener = new JSONTokener(responseAsString);
                    Object value = jsonTokener.nextValue();
                    // A top-level JSON value that is not an object makes this cast throw. The
                    // catch below reports that as an error.
                    JSONObject obj = (JSONObject) value;
                    // optInt returns 0 when "code" is absent, so a response without that field
                    // takes the success branch.
                    final int code = obj.optInt("code");
                    if (code == 0) {
                        // If "obj" is missing, optJSONObject returns null and the next line
                        // throws, which ends in the catch branch.
                        JSONObject objInfo = obj.optJSONObject("obj");
                        String open_id = objInfo.optString("open_id");
                        String name = objInfo.optString("name");
                        String avatar = objInfo.optString("avatar");
                        final LoginResult loginResult = computeLoginResult(newToken, new UserInfo(open_id, name, avatar));
                        SomaSdk.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(loginResult);
                            }
                        });

                    } else {
                        SomaSdk.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new SomaException("error code:" + code));
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    SomaSdk.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new SomaException(e));
                        }
                    });
                } finally {
                    // is is still null if the connection failed before the stream was opened. The
                    // separate try blocks let disconnect run even when closing the stream throws.
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        urlConnection.disconnect();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }, "queryInfoByAccessToken");
    }

    /**
     * Reads the whole stream line by line and joins the lines with no separator, so newlines are
     * dropped. A null stream gives an empty string. The stream is closed here, and the caller's
     * finally closes it again.
     */
    private String streamToString(InputStream inputStream) throws IOException {

        String string = "";

        if (inputStream != null) {
            StringBuilder stringBuilder = new StringBuilder();

            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
            } finally {
                inputStream.close();
            }

            string = stringBuilder.toString();
        }
        return string;
    }

    private static LoginResult computeLoginResult(final AccessToken newToken, UserInfo newUserInfo) {
        return new LoginResult(newToken, newUserInfo);
    }

    private void startLogin(
            StartActivityDelegate startActivityDelegate,
            LoginClient.Request request) throws SomaException {
        // Falls back to the browser whenever trySomaActivity returns false. Any failure while
        // opening the browser is swallowed, so the caller gets no signal.
        if (!trySomaActivity(startActivityDelegate, request)) {
            // Soma is missing or cannot be used: open the update page in a browser
            try {
                Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://soma.im/update-soma"));
                // Tags the intent with this app's package name, which a browser can use to reuse
                // one window for this app.
                openIntent.putExtra(Browser.EXTRA_APPLICATION_ID, SomaSdk.getApplicationContext().getPackageName());
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityDelegate.getActivityContext().startActivity(openIntent);
            } catch (Throwable tryIgnore) {
                // ignored
            }
        }
    }


    /**
     * Returns false at the first failing check: no activity resolves the intent, the signature
     * check fails, or starting the activity throws ActivityNotFoundException. It returns true only
     * once the activity has been started.
     */
    private boolean trySomaActivity(
            StartActivityDelegate startActivityDelegate, LoginClient.Request request) {
        Intent intent = getSomaActivityIntent(request);

        // Resolution uses SomaSdk's application context, while the signature check below uses the
        // caller's Activity.
        if (!resolveIntent(intent)) {
            return false;
        }

        // 唤醒Soma前先检测签名，不通过则终止唤醒操作
        if (!SomaSignatureValidator
                .validateSignature(startActivityDelegate.getActivityContext(), "com.braranor.baba")) {
            return false;
        }

        try {
            startActivityDelegate.startActivityForResult(intent, LoginClient.getLoginRequestCode());
        } catch (ActivityNotFoundException e) {
            return false;
        }

        return true;
    }


    private Intent getSomaActivityIntent(LoginClient.Request request) {
        Intent intent = NativeProto.createRequestActivityIntent(request);

        return intent;
    }

    /**
     * A null ResolveInfo means no installed activity matches the intent.
     */
    private boolean resolveIntent(Intent intent) {
        ResolveInfo resolveInfo = SomaSdk
                .getApplicationContext()
                .getPackageManager()
                .resolveActivity(intent, 0);
        if (resolveInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * Adapts an Activity to StartActivityDelegate. The constructor passes the activity to
     * Validate.notNull before storing it.
     */
    private static class ActivityStartActivityDelegate implements StartActivityDelegate {
        private final Activity activity;

        ActivityStartActivityDelegate(Activity activity) {
            Validate.notNull(activity, "activity");
            this.activity = activity;
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            this.activity.startActivityForResult(intent, requestCode);
        }

        @Override
        public Activity getActivityContext() {
            return this.activity;
        }
    }

    /**
     * Clears only the current token. Registered callbacks and the API base taken from the login
     * result stay as they are.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
