/*
 * Runs the app's persistent login connection through the MobRpcJNet singleton. The constructor
 * configures that singleton with the allot server list, RSA key, device data and health-check
 * settings, registers the seven notify handlers, and starts a health-check loop that ticks once a
 * second. Every public connect, login and asyncConnect entry point leads to startLogin2, which
 * loads the credentials into MobRpcJNet and starts a login. The overridden hooks doLogining,
 * loginSuccess, reconnLoginSuccess, loginFail and forceDisConnected then drive the state: a
 * delayed offline-message fetch, connect-attempt counters in the "domain_pref" preferences used
 * for block reports, and user and session updates on success. offMsgTimer is shared between
 * threads and guarded by the instance monitor.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.ServiceMappingListener;
import com.obrilia.android.http.ServiceMappingManager;
import com.obrilia.android.http.ServiceNode;
import com.obrilia.android.tcplogin.IMAsyncCallbackBase;
import com.obrilia.android.tcplogin.IMCallbackServiceImplBase;
import com.obrilia.android.tcplogin.LoginResultInfo;
import com.obrilia.android.tcplogin.MobRpcJNet;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.BlockReporter;
import com.braranor.cocovoice.activity.cache.UnsyncUserStore;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.chat.mention.GifManager;
import com.braranor.cocovoice.activity.contacts.model.ContactsFactory;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.HttpProxyGeoCache;
import com.braranor.cocovoice.bizlogicservice.RequestCountManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.SocketConnectionController;
import com.braranor.cocovoice.bizlogicservice.CocoConnectionService;
import com.braranor.cocovoice.bizlogicservice.WatchHandlerHolder;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.DebugNotifyImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.P2PChatServerNotifyImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.PingNotifyImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ServerMessageNotifyImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ServerSystemNotifyImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SnsTopicEvtServerNotifyImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveStatusChangeNotifyImpl;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.ServiceMappingSetup;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;
import com.braranor.cocovoice.httpservice.bean.DistributedServiceServer;
import com.braranor.cocovoice.httpservice.bean.HttpProxyGeoBean;
import com.braranor.cocovoice.httpservice.bean.UserLoginExtraData;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.service.AlarmScheduler;
import com.braranor.cocovoice.service.LooperThread;
import com.braranor.cocovoice.ui.login.activate.CountryCodes;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;
import com.braranor.cocovoice.utils.OpenCountTracker;
import com.braranor.cocovoice.utils.PreferenceStore;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.braranor.cocovoice.utils.device.DeviceIdManager;
import com.braranor.cocovoice.utils.device.DeviceIdProvider;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imsync.proto.LoadOffMsgListRequest;
import com.selvevik.javaserver.imsync.proto.LoadOffMsgListResponse;
import com.selvevik.javaserver.imsync.proto.OffMessageSyncRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import zus.im.tcplogin.proto.MobRequestBase;

public class CocoSocketConnectionServiceImpl extends IMCallbackServiceImplBase implements SocketConnectionController, CocoConnectionService {
    /**
     * The P2P handler comes from a shared getInstance, while the other six handlers are created
     * fresh for this service. All seven are passed to registerNotifyCallback in the constructor.
     */
    private P2PChatServerNotifyImpl p2pChatNotify;
    private ServerSystemNotifyImpl systemNotify;
    private ServerMessageNotifyImpl messageNotify;
    private UserActiveStatusChangeNotifyImpl activeStatusNotify;
    private PingNotifyImpl pingNotify;
    private DebugNotifyImpl debugNotify;
    private SnsTopicEvtServerNotifyImpl snsTopicNotify;
    /**
     * A dedicated looper thread that runs healthCheckTask, so the health-check work stays off the
     * caller's thread.
     */
    private LooperThread healthCheckThread;
    /**
     * Set false by doLogining when an attempt begins and true by onLoginSuccessResult. isConnected
     * returns it.
     */
    private boolean loggedIn;
    /**
     * True from construction until the first loginSuccess. That first success forces needsyncmsg
     * on the login result, so the first session after construction always requests a message sync.
     */
    private boolean firstLogin;
    /**
     * The pending offline-message fetch, or null when none is scheduled. It is read and written
     * only under this object's monitor: startOffMsgSync is synchronized, and the success handlers
     * and cancelOffMsgTimer lock on this.
     */
    private Timer offMsgTimer;
    /**
     * Cycles through 1, 2, 3, 4, 1 and so on in startOffMsgSync, which gives fetch delays of 5,
     * 10, 15 and 20 seconds on successive attempts.
     */
    private int offMsgRetryIndex;
    /**
     * Holds the blockSignout flag from the last startLogin, reused when loginFail tries
     * other servers.
     */
    private boolean autoLogin;
    /**
     * The elapsedRealtime of the last health check that got past the throttle. It starts at 0, so
     * the first tick passes whenever the device has been up longer than one health-check period.
     */
    private long lastHealthCheckTime;

    private Runnable healthCheckTask;

    /**
     * The setup order matters. The allot list, RSA key and quick-auth flag are set before
     * initNet(this), and the device, version and health-check values after it. The notify handlers
     * are registered next, and the health-check loop is posted last.
     */
    public CocoSocketConnectionServiceImpl() {
        this.p2pChatNotify = P2PChatServerNotifyImpl.getInstance();
        this.systemNotify = new ServerSystemNotifyImpl();
        this.messageNotify = new ServerMessageNotifyImpl();
        this.activeStatusNotify = new UserActiveStatusChangeNotifyImpl();
        this.pingNotify = new PingNotifyImpl();
        this.debugNotify = new DebugNotifyImpl();
        this.snsTopicNotify = new SnsTopicEvtServerNotifyImpl();
        this.healthCheckThread = new LooperThread("healthCheckThread");
        this.loggedIn = false;
        this.firstLogin = true;
        this.lastHealthCheckTime = 0L;

        // runs the health check every second on its own thread
        this.healthCheckTask = new Runnable() {
            @Override
            public void run() {
                doPingHealthCheck();
                // The task reposts itself after each run, which keeps the loop alive.
                // doPingHealthCheck skips most ticks, so the real work happens once per configured
                // period, not every second.
                healthCheckThread.postDelayed(healthCheckTask, 1000L);
            }
        };

        CocoServerNotifyImplBase.initWorkerHandler();
        WatchHandlerHolder.startWatchThread();
        // Computed once here. It is pushed to MobRpcJNet further down and also seeds the
        // listener's lastAllotUrl, so an unchanged list is not pushed a second time.
        final String allotList = buildAllotList();
        ServiceMappingManager.getSingleton().addMappingListener(new ServiceMappingListener() {
            // The last list pushed to MobRpcJNet. refreshAllotUrl compares against it so that
            // setAlloturl runs only when the rebuilt list is non-null and differs.
            private String lastAllotUrl = allotList;

            // Called on list change, allot success and allot fatal. Each call rebuilds the full
            // comma-separated list, because the block-report preferences can have changed since
            // the last build.
            private void refreshAllotUrl() {
                String alturl = buildAllotList();
                if (alturl != null && !alturl.equals(lastAllotUrl)) {
                    MobRpcJNet.sharedInstance().setAlloturl(alturl);
                    lastAllotUrl = alturl;
                }
            }

            @Override
            public void onServerFailed(String srvtype) {
            }

            @Override
            public void onServerOK(String srvtype) {
            }

            @Override
            public void onPropertyUpdated(Map<String, ServiceNode[]> nodes) {
            }

            @Override
            public void onListChanged(Map<String, ServiceNode[]> nodes) {
                refreshAllotUrl();
            }

            @Override
            public void onAllotOK() {
                refreshAllotUrl();
            }

            @Override
            public void onAllotFatal(Map<String, ServiceNode[]> lastNodes, boolean isBegin) {
                refreshAllotUrl();
            }
        });
        // Pushes the initial list. The mapping listener above replaces it later whenever the
        // rebuilt list changes.
        MobRpcJNet.sharedInstance().setAlloturl(allotList);
        // Passes the PEM asset bytes to MobRpcJNet unchanged. If the asset read fails,
        // loadPublicKey returns null and that null is what gets passed.
        byte[] publicKey = loadPublicKey();
        MobRpcJNet.sharedInstance().setRsaPublicKeyData(publicKey);

        MobRpcJNet.sharedInstance().setSupportQuickAuth(true);
        MobRpcJNet.sharedInstance().initNet(this);
        MobRpcJNet.sharedInstance().setDevtype(1);
        String localVersion = ApplicationHelper.getStrLocalversion();
        MobRpcJNet.sharedInstance().setCliver(localVersion);
        MobRpcJNet.sharedInstance().setOsver(String.valueOf(Build.VERSION.SDK_INT));
        MobRpcJNet.sharedInstance().setConnectTimeout(20);
        // The health-check frequency, timeout and send flag are applied here once.
        // doPingHealthCheck pushes them again each period so that updated config reaches
        // MobRpcJNet.
        int frequncy = SomaConfigManager.getInstance().getHealthCheckFrequency();
        MobRpcJNet.sharedInstance().setHealthPeriod(frequncy);
        int timeOut = SomaConfigManager.getInstance().getHealthCheckTimeout();
        MobRpcJNet.sharedInstance().setHealthcheckTimeout(timeOut);
        boolean enableHealthCheck = SomaConfigManager.getInstance().isShortSendEnabled();
        MobRpcJNet.sharedInstance().setSendHealthCheck(enableHealthCheck);

        // Presets the login id from a stored session, if there is one. The password is not set
        // here; startLogin2 sets it together with the id.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user != null) {
            MobRpcJNet.sharedInstance().setLoginId(user.getLoginId());
        }

        // The cached last-login servers. connectToOtherServers clears this cache and replaces the
        // list.
        MobRpcJNet.sharedInstance().setLastLoginSrvs(ServerConfig.getLastLoginSrvs());

        registerNotifyCallback(this.p2pChatNotify);
        registerNotifyCallback(this.systemNotify);
        registerNotifyCallback(this.messageNotify);
        registerNotifyCallback(this.activeStatusNotify);
        registerNotifyCallback(this.pingNotify);
        registerNotifyCallback(this.debugNotify);
        registerNotifyCallback(this.snsTopicNotify);

        AlarmScheduler.schedule(BabaApplication.getAppContext());

        // Starts the self-reposting health-check loop. Nothing in this class removes it.
        healthCheckThread.post(healthCheckTask);

    }

    /**
     * 从 assets 读取 RSA 公钥
     */
    byte[] loadPublicKey() {
        // Allocates a buffer of in.available() bytes and fills it with a single read. Any
        // IOException is printed, and the method returns null.
        AssetManager assetManager = ApplicationHelper.getContext().getAssets();
        try {
            InputStream in;
            in = assetManager.open("soma_public_key.pem");
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            return buffer;


        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a comma-separated server-list string. It holds the resolved mapping URLs except those
     * with a numeric host, then the device-tagged base URL, then up to three fallback URLs chosen
     * by how long ago an allot block was reported.
     */
    protected String buildAllotList() {
        String allotURL = ServerConfig.allotUrl;
        if (allotURL != null) {
            allotURL = appendDeviceParams(allotURL);
        }

        // The base URL, already carrying device parameters, goes to the mapping manager. The
        // resolved array may be null, in which case only the base and fallback URLs are used.
        String[] resolvearr = ServiceMappingManager.getSingleton().resolveServiceURLForAllot(allotURL);
        StringBuilder allotURLbuilder = new StringBuilder();
        if (resolvearr != null) {
            for (int ii = 0; ii < resolvearr.length; ii++) {
                String url = resolvearr[ii];
                boolean onlyAllotAfterCheck = false;
                int prefixlen = "https://".length();
                if (url != null && url.startsWith("https://") && url.length() > prefixlen + 1) {
                    char firstcharafterprefix = url.charAt(prefixlen);
                    if (firstcharafterprefix >= '0' && firstcharafterprefix <= '9') {
                        //ip
                        onlyAllotAfterCheck = true;
                    }
                }
                if (onlyAllotAfterCheck) {
                    continue;
                }
                allotURLbuilder.append(url);
                allotURLbuilder.append(",");
            }
        }

        // The base URL always comes after the resolved entries, and no comma follows it. Each
        // fallback below therefore starts with its own comma.
        allotURLbuilder.append(allotURL);

        SharedPreferences sp = ApplicationHelper.getContext().getSharedPreferences("domain_pref", Context.MODE_PRIVATE);
        String allotLastBlocked = sp.getString("allot_last_blocked", "");
        // The first fallback is added whenever any non-empty "allot_last_blocked" value is stored,
        // without checking its age.
        if (allotLastBlocked != null && allotLastBlocked.length() > 0) {
            String cloudFrontDnsAllotUrl = "https://allot-cdn.example/getsrvlist?srvtype=imtcpaccess2";
            cloudFrontDnsAllotUrl = appendDeviceParams(cloudFrontDnsAllotUrl);
            allotURLbuilder.append(",");
            allotURLbuilder.append(cloudFrontDnsAllotUrl);

            String allotBlockReported = sp.getString("allot_blocked_reported", "");
            if (allotBlockReported != null && allotBlockReported.length() > 0) {
                long allotBlockReportTime = -1L;
                try {
                    allotBlockReportTime = Long.parseLong(allotBlockReported);
                } catch (NumberFormatException e) {
                    ;
                }
                long currTime = System.currentTimeMillis();
                // 86400000 ms is 24 hours. The second fallback needs a report time that parses to
                // a positive number and is at least a day old. A missing or unparseable value
                // stays at -1, so neither the second nor the third fallback is added.
                if (allotBlockReportTime > 0L && currTime - allotBlockReportTime >= 86400000L) {
                    String s3allotUrl = "https://allot-backup.example/httpsdns/getsrvlist?srvtype=imtcpaccess2";
                    s3allotUrl = appendDeviceParams(s3allotUrl);
                    allotURLbuilder.append(",");
                    allotURLbuilder.append(s3allotUrl);
                    // 259200000 ms is 72 hours. For example, a report made 80 hours ago adds both
                    // the second and the third fallback, while one made 30 hours ago adds only the
                    // second.
                    if (currTime - allotBlockReportTime >= 259200000L) {
                        String fallbackDomainAllotUrl = "https://allot-fallback.example/httpsdns/getsrvlist?srvtype=imtcpaccess2";
                        fallbackDomainAllotUrl = appendDeviceParams(fallbackDomainAllotUrl);
                        allotURLbuilder.append(",");
                        allotURLbuilder.append(fallbackDomainAllotUrl);
                    }
                }
            }
        }

        String allotList = allotURLbuilder.toString();
        AZusLog.d("CocoSocketConnectionServiceImpl", "Allot list = " + allotList);
        return allotList;
    }

    private String appendDeviceParams(String allotURL) {
        String country = CountryCodes.getSimCountryIso(getContext());
        if (country != null && country.length() > 0) {
            // Once a '?' has been added, every later parameter takes the insertion branch, even
            // when the URL started without a query.
            int qix = allotURL.indexOf('?');
            if (qix != -1) {
                allotURL = allotURL.substring(0, qix + 1) + "country=" + country + "&" + allotURL.substring(qix + 1);
            } else {
                allotURL = allotURL + "?country=" + country;
            }
        }

        String loginAccount = ServiceMappingManager.getSingleton().getUserID();
        // The login id is skipped when it equals "10000". Otherwise it is Base64-encoded with
        // NO_WRAP, so the value contains no line breaks.
        if (loginAccount != null && loginAccount.length() > 0 && !"10000".equals(loginAccount)) {
            loginAccount = Base64.encodeToString(loginAccount.getBytes(), Base64.NO_WRAP);
            int qix = allotURL.indexOf('?');
            if (qix != -1) {
                allotURL = allotURL.substring(0, qix + 1) + "loginaccount=" + loginAccount + "&" + allotURL.substring(qix + 1);
            } else {
                allotURL = allotURL + "?loginaccount=" + loginAccount;
            }
        }

        String operator = CountryCodes.getSimOperator(getContext());
        if (operator != null && operator.length() > 0) {
            int qix = allotURL.indexOf('?');
            if (qix != -1) {
                allotURL = allotURL.substring(0, qix + 1) + "operator=" + operator + "&" + allotURL.substring(qix + 1);
            } else {
                allotURL = allotURL + "?operator=" + operator;
            }
        }

        String network = AppUtils.getNetworkName(getContext());
        if (network != null && network.length() > 0) {
            int qix = allotURL.indexOf('?');
            if (qix != -1) {
                allotURL = allotURL.substring(0, qix + 1) + "network=" + network + "&" + allotURL.substring(qix + 1);
            } else {
                allotURL = allotURL + "?network=" + network;
            }
        }
        return allotURL;
    }

    @Override
    public boolean isConnected() {
        // True between a successful login or reconnect and the start of the next login attempt.
        return this.loggedIn;
    }

    @Override
    public void startLogin(String dataLoginId, String dataPassword, int dataPwType) {
        startLogin(dataLoginId, dataPassword, dataPwType, false);
    }

    @Override
    public void startLogin(String dataLoginId, String dataPassword, int dataPwType, boolean blockSignout) {
        // Logs the login id and pwtype. The password is not included in the log line.
        AZusLog.d("CocoSocketConnectionServiceImpl", "asyncConnect" + " username = " + dataLoginId + ",pwtype=" + dataPwType);
        //重置block上报状态
        BlockReporter.enabled = true;
        //startLogin
        this.startLogin2(dataLoginId, dataPassword, dataPwType, blockSignout, ServerConfig.getLastLoginSrvs());
        // Saved after the login has started, and read by loginFail when it retries on other
        // servers. Every startLogin call overwrites it, and the three-argument overload sets it to
        // false.
        this.autoLogin = blockSignout;
    }



    /**
     * Clears MobRpcJNet's cached last servers before starting a login on the given "host:port"
     * list. The list can be null when the failure data held no servers.
     */
    public void connectToOtherServers(String dataLoginId, String dataPassword, int dataPwType, boolean blockSignout, String[] otherSrvs){
        MobRpcJNet.sharedInstance().clearLastLoginServerCache();
        AZusLog.d("CocoSocketConnectionServiceImpl", "startAutoConnect2OtherServer");
        startLogin2(dataLoginId, dataPassword, dataPwType, blockSignout, otherSrvs);
    }

    /**
     * Loads the device id, credentials, server list, health settings, client version and a fresh
     * extra-data JSON into MobRpcJNet, and only then calls startLogin. A login therefore always
     * uses the values passed here. The chat state service is told after the start call.
     */
    private void startLogin2(String dataLoginId, String dataPassword, int dataPwType, boolean blockSignout, String[] lastLoginSrvs) {
        String localVersion = ApplicationHelper.getStrLocalversion();
        int healthCheckFrequncy = SomaConfigManager.getInstance().getHealthCheckFrequency();
        int healthCheckTimeout = SomaConfigManager.getInstance().getHealthCheckTimeout();
        MobRpcJNet.sharedInstance().setDevUuid(DeviceIdProvider.getDeviceId());
        AZusLog.d("CocoSocketConnectionServiceImpl", "startLogin-- devicekey" + DeviceIdProvider.getDeviceId());
        MobRpcJNet.sharedInstance().setLoginId(dataLoginId);
        MobRpcJNet.sharedInstance().setDevtype(1);
        MobRpcJNet.sharedInstance().setOsver(String.valueOf(Build.VERSION.SDK_INT));
        MobRpcJNet.sharedInstance().setPasswd(dataPassword);
        MobRpcJNet.sharedInstance().setPwtype(dataPwType);
        MobRpcJNet.sharedInstance().setLastLoginSrvs(lastLoginSrvs);
        MobRpcJNet.sharedInstance().setHealthPeriod(healthCheckFrequncy);
        MobRpcJNet.sharedInstance().setHealthcheckTimeout(healthCheckTimeout);
        MobRpcJNet.sharedInstance().setCliver(localVersion);
        MobRpcJNet.sharedInstance().setExtraLoginData(buildExtraLoginData());
        MobRpcJNet.sharedInstance().startLogin();
        // Notifies the chat state service after MobRpcJNet.startLogin has been called.
        ServiceLocator.getChatStateService().onLoginStarted();
    }

    //记录登录时的环境变量信息
    public static byte[] buildExtraLoginData() {
        // Encodes device and network details as UTF-8 JSON bytes. The realIp, imsi and
        // deviceuniqkey keys are added only when non-empty. Any exception is printed and the
        // method returns null. It is called at login start and again in doLogining, so each
        // attempt reports the current network.
        JSONObject json = new JSONObject();
        String userAgent = AppUtils.getUserAgent();

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        // The hour offset is truncated by integer division and then shifted up by 24. For example,
        // UTC+8 with no DST saving gives 32, and UTC-5 with a one-hour DST saving gives -4 + 24 =
        // 20. A UTC+5:30 zone truncates to 5, which gives 29.
        int timezone = (tz.getRawOffset() + tz.getDSTSavings()) / 3600000;
        timezone = 24 + timezone;

        try {
            json.put("machinemodel", Build.MODEL);
            json.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            json.put("useragent", userAgent);
            json.put("timezone", timezone);
            // realIp comes from the cached proxy geo data, which onLoginSuccessResult's region
            // update also reads and writes. It is omitted when that cache is empty.
            HttpProxyGeoBean geoBean = HttpProxyGeoCache.getHttpProxyGeoBean();
            if (geoBean != null) {
                String realip = geoBean.realip;
                if (!TextUtils.isEmpty(realip)) {
                    json.put("realIp", realip);
                }
            }
            String nettype = AppUtils.getNetworkName(BabaApplication.getAppContext());
            AZusLog.d("CocoSocketConnectionServiceImpl", "nettype:" + nettype);
            json.put("nettype", nettype);
            int cpuNum = AppUtils.getCpuCoreNum();
            json.put("cpucorenum", cpuNum);
            String imsi = AppUtils.getImsi();
            if (!TextUtils.isEmpty(imsi)) {
                json.put("imsi", imsi);
            }
            String deviceUniqKey = DeviceIdManager.getUniqueId();
            if (!TextUtils.isEmpty(deviceUniqKey)) {
                json.put("deviceuniqkey", deviceUniqKey);
            }


            return json.toString().getBytes("utf-8");

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * 手动或者因为其他情况导致的登出
     */
    @Override
    public void logoutFromServer(boolean bmanual) {
        // Ends the local session before asking MobRpcJNet to log out. A manual logout calls
        // manualLogout, and any other logout calls logout.
        AZusLog.d("CocoSocketConnectionServiceImpl", "disConnectFromServer bmanual:" + bmanual);
        resetConnection();
		SessionManager.getInstance().logout();
        if (bmanual) {
            MobRpcJNet.sharedInstance().manualLogout();
        } else {
            MobRpcJNet.sharedInstance().logout();
        }
    }

    @Override
    public Context getContext() {
        return ApplicationHelper.getContext();
    }

    @Override
    public void upgradeAppNotify(int versionCode, int serverTimeStamp, String downloadUrl, String updateDesc, String servertimeStr) {

    }

    @Override
    public void doLogining() {
        // Runs as each login attempt begins. It marks the service disconnected, refreshes the
        // extra login data for this attempt and broadcasts "action_loginserver_loging" before any
        // network check.
        this.loggedIn = false;
        MobRpcJNet.sharedInstance().setExtraLoginData(buildExtraLoginData());
        //login intent
        Intent send = new Intent("action_loginserver_loging");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(send);

        // Without a network, the method stops after the broadcast. The block check,
        // offline-message fetch and attempt counters all wait for an attempt made while the
        // network is available.
        if (AppUtils.isNetworkAvailable() == false) {
            return;
        }

        // This is a one-shot gate. It is cleared here and set again by startLogin,
        // loginSuccess and reconnLoginSuccess, so the block check runs once per login cycle.
        if (BlockReporter.enabled) {
            BlockReporter.enabled = false;
            BlockReporter.postSocketBlockCheck();
            BlockReporter.scheduleMappingSync();
        }
        //拉取离线消息
        this.startOffMsgSync();

        // Counts every socket login attempt that reaches this point, before the per-window attempt
        // counting below.
        RequestCountManager.getInstance().countSocketLogin();

        // count connect attempts; after more than 10 within the window, report the access server as blocked once a day
        SharedPreferences sp = ApplicationHelper.getContext().getSharedPreferences("domain_pref", Context.MODE_PRIVATE);
        String accessTries = sp.getString("access_connecting_tries", null);
        // Both values are stored as strings. A value that cannot be parsed counts as 0 tries, and
        // the missing or empty case is handled in the else branch.
        if (accessTries != null && accessTries.length() != 0) {
            int n = 0;

            try {
                n = Integer.parseInt(accessTries);
            } catch (NumberFormatException ex) {
                ;
            }

            long currTime = System.currentTimeMillis();
            String accessTriesTime = sp.getString("access_connecting_time", "");
            if (accessTriesTime != null && accessTriesTime.length() > 0) {
                long t = 0L;

                try {
                    t = Long.parseLong(accessTriesTime);
                } catch (NumberFormatException ex) {
                    ;
                }

                // A gap of more than 120000 ms (2 minutes) since the previous attempt restarts the
                // count. For example, stored tries "7" with the last attempt 3 minutes ago becomes
                // 0 and then 1 after the increment.
                if (t > 0L && currTime - t > 120000L) {
                    n = 0;
                }
            }

            // The new count and the current time are saved on every attempt, so the 2-minute
            // window is measured from the most recent attempt, not the first one.
            ++n;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("access_connecting_tries", "" + n);
            editor.putString("access_connecting_time", "" + currTime);
            editor.commit();
            // For example, a stored "10" with the last attempt 30 seconds ago becomes 11, which
            // passes this test. The "access" block is then reported if no report was made in the
            // last 24 hours.
            if (n > 10) {
                String accessBlockReported = sp.getString("access_blocked_reported", null);
                long t = 0L;
                if (accessBlockReported != null && accessBlockReported.length() > 0) {
                    try {
                        t = Long.parseLong(accessBlockReported);
                    } catch (NumberFormatException ex) {
                        ;
                    }
                }

                // The report time is saved before reportBlocked is called, which limits reports to
                // at most one per 24 hours. clearConnectingState removes that time on a successful
                // login and reports the access server available again.
                if (t <= 0L || currTime - t >= 86400000L) {
                    editor = sp.edit();
                    editor.putString("access_blocked_reported", "" + currTime);
                    editor.commit();
                    BlockReporter.reportBlocked("access");
                }
            }
        } else {
            // On the first recorded attempt the count starts at 1, stamped with the current time.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("access_connecting_tries", "1");
            editor.putString("access_connecting_time", "" + System.currentTimeMillis());
            editor.commit();
        }
    }

    private synchronized void startOffMsgSync() {
        // A fetch is scheduled only when none is pending, so repeated doLogining calls do not
        // stack timers. If the user is null when the task runs, it returns without cancelling, and
        // the field stays set until a login success clears it.
        if (this.offMsgTimer == null) {
            // The modulo keeps the index from growing without limit: 4 % 4 = 0, and the +1 gives 1
            // again, so the delay returns to 5 seconds.
            offMsgRetryIndex = offMsgRetryIndex % 4;
            offMsgRetryIndex = offMsgRetryIndex + 1;
            long interval = 5000 * offMsgRetryIndex;
            // Network type codes 2, 3 and 4 replace the stepped delay with a fixed 2 minutes.
            if (NetworkBroadcastReceiver.getNetworkTypeCode() == 2
                    || NetworkBroadcastReceiver.getNetworkTypeCode() == 3
                    || NetworkBroadcastReceiver.getNetworkTypeCode() == 4) {
                interval = 2 * 60 * 1000;
            }
            // A local final copy lets cancelOffMsgTimer identify this timer even after offMsgTimer
            // has been replaced by a newer one.
            final Timer timer = new Timer();
            this.offMsgTimer = timer;
            this.offMsgTimer.schedule(new TimerTask() {
                public void run() {
                    CurrentUser user = LoginedUserManager.getCurrentUser();
                    if (user == null) {
                        return;
                    }

                    LoadOffMsgListRequest.Builder req = new LoadOffMsgListRequest.Builder();
                    req.uid(user.getUserId());
                    req.baseinfo(AppUtils.getBaseInfo());

                    // The request carries the user id and base info. The request is built inside
                    // the timer task, so it uses the user and base info current when the task
                    // runs, not those from scheduling time.
                    SocketRpcClient.callHttpMethod("imsync.LoadMsgList", req.build().toByteArray(), new EmptyAsyncCallback() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void ResponseSuccess(String api, byte[] headBuf, byte[] bodyBuf) {
                            // Either response cancels the timer first, so each scheduled fetch
                            // leads to one request and no repeat from this timer.
                            cancelOffMsgTimer();
                            try {
                                LoadOffMsgListResponse rsp = WireUtils.parseMessage(bodyBuf, LoadOffMsgListResponse.class);
                                // A non-zero ret ignores the whole response. Otherwise each method
                                // name is paired with the notify data at the same index and passed
                                // to notifyFromServer with type byte 2. A notifydatas list shorter
                                // than methods throws, and the catch below logs it.
                                if (rsp.ret != 0) {
                                    return;
                                }
                                if (rsp.methods != null && rsp.notifydatas != null) {
                                    int count = rsp.methods.size();
                                    for (int i = 0; i < count; i++) {
                                        notifyFromServer((byte) 2, rsp.methods.get(i), null, rsp.notifydatas.get(i).toByteArray());
                                    }
                                }
                            } catch (Exception e) {
                                AZusLog.e("CocoSocketConnectionServiceImpl", e);
                            }
                        }

                        @Override
                        public void ResponseFail(int errCode, String api, String errDesp, byte[] headBuf) {
                            cancelOffMsgTimer();
                        }

                        //移除timer
                        private void cancelOffMsgTimer() {
                            timer.cancel();
                            // The timer is cancelled outside the lock. The field is cleared only
                            // if it still refers to this timer, so a newer fetch scheduled by a
                            // later doLogining is left in place.
                            synchronized (CocoSocketConnectionServiceImpl.this) {
                                if (offMsgTimer == timer) {
                                    offMsgTimer = null;
                                }
                            }
                        }
                    });
                }
            }, interval);
        }
    }

    @Override
    public void forceDisConnected(int errcode, String msg, String extradata, int uploadlog) {
        // Works out the credentials in this order: the current user, then the last logged-in user,
        // then the stored login id and token. It then logs in again with pwtype 1. The error code,
        // message, extra data and upload flag are not used.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        String loginAccount = "";
        String pwToken = "";
        if (user == null) {
            user = LoginedUserManager.getLastLoginedUser();
            if (user == null) {
                loginAccount = LoginedUserManager.getLoginUserId();
                pwToken = LoginedUserManager.getLoginToken();
            }
        }
        if (user != null) {
            loginAccount = user.getLoginId();
            pwToken = user.getLoginToken();
        }
        // Goes through the three-argument startLogin, which also resets autoLogin to false.
        startLogin(loginAccount, pwToken, 1);
    }

    /**
     * 登录失败
     */
    @Override
    public void loginFail(int errcode, LoginResultInfo loginfo) {
        AZusLog.e("CocoSocketConnectionServiceImpl", "loginFail-errcode" + errcode);
        UserLoginExtraData extraData = null;

        // Uses the same credential fallback as forceDisConnected. user stays null only when
        // neither a current user nor a last user exists.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        String loginAccount = "";
        String pwToken = "";
        if (user == null) {
            user = LoginedUserManager.getLastLoginedUser();
            if (user == null) {
                loginAccount = LoginedUserManager.getLoginUserId();
                pwToken = LoginedUserManager.getLoginToken();
            }
        }


        if (user != null) {
            loginAccount = user.getLoginId();
            pwToken = user.getLoginToken();
            user.getUserId();
        }

        // The bad-access-server case reads a server list from the login extra data and retries on
        // those servers, keeping the autoLogin value from the last startLogin.
        if (ECocoErrorcode.ECocoErrorcode_USER_BAD_ACCESS_SERVER.getValue() == errcode) {
            String jsondata = new String(loginfo.getExtradata());
            AZusLog.d("CocoSocketConnectionServiceImpl", "loginFail-jsondata" + jsondata);
            // With no current or last user, this case stops here and no retry is made, even though
            // the stored id and token were loaded above.
            if (user == null)
                return;

            extraData = JSONUtils.fromJson(jsondata, UserLoginExtraData.class);
            String[] servers = parseServerList(extraData);
            this.connectToOtherServers(loginAccount, pwToken, 1, autoLogin, servers);
        } else if (ECocoErrorcode.ECocoErrorcode_USER_TEMPPROHIBIT.getValue() == errcode
                || ECocoErrorcode.ECocoErrorcode_USER_LOGINED_OTHERDEVICE.getValue() == errcode
                || ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED.getValue() == errcode) {
            // The temporary ban, logged-in-elsewhere and user-not-found errors end the session and
            // do not retry. They broadcast "action_loginserver_fail" with the error code and any
            // non-empty extra data.
            SessionManager.getInstance().logout();
            //logout
            MobRpcJNet.sharedInstance().logout();

            AZusLog.d("P2PLogin LoginFail", "ErrorCode = " + errcode);
            printLoginResult("LoginFail", loginfo);
            Intent send = new Intent("action_loginserver_fail");
            send.putExtra("EVT_LOGINFAIL_ERRCODE", errcode);
            if (loginfo != null) {
                if (loginfo.getExtradata() != null && loginfo.getExtradata().length > 0) {
                    send.putExtra("EVT_LOGINFAIL_EXTRADATA", loginfo.getExtradata());
                }
            }

            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(send);
            // Sets "kick_out_info" and a "kick_out_situation" value that is different for each of
            // the three errors, then shows the kick-out notification.
            BabaApplication.getPreferences().putBoolean("kick_out_info", true);
            if (ECocoErrorcode.ECocoErrorcode_USER_TEMPPROHIBIT.getValue() == errcode) {
                BabaApplication.getPreferences().putInt("kick_out_situation", 1);
                NotificationHelper.getInstance().showKickOutNotification();
            } else if (ECocoErrorcode.ECocoErrorcode_USER_LOGINED_OTHERDEVICE.getValue() == errcode) {
                BabaApplication.getPreferences().putInt("kick_out_situation", 3);
                NotificationHelper.getInstance().showKickOutNotification();
                // Only the logged-in-elsewhere case also clears MobRpcJNet's cached last-login
                // servers.
                MobRpcJNet.sharedInstance().clearLastLoginServerCache();
            } else if (ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED.getValue() == errcode) {
                BabaApplication.getPreferences().putInt("kick_out_situation", 2);
                NotificationHelper.getInstance().showKickOutNotification();
            }
            this.resetConnection();
        } else {
            // Any other error logs in again with the stored token (pwtype 1). startLogin also
            // resets autoLogin to false.
            this.startLogin(loginAccount, pwToken, 1);
        }

    }

    /**
     * Turns each distributed server entry into "host:port"; for example, host "h" and port 443
     * give "h:443". Returns null when extraData is null or the list is empty, and
     * connectToOtherServers then receives null.
     */
    private String[] parseServerList(UserLoginExtraData extraData) {
        String[] servers = null;
        if (extraData != null) {
            List<DistributedServiceServer> list = extraData.getDistributedServiceServerList();
            if (!AppUtils.isEmpty(list)) {
                servers = new String[list.size()];
                int len = servers.length;
                for (int i = 0; i < len; i++) {
                    servers[i] = list.get(i).host + ":" + list.get(i).port;
                    AZusLog.d("CocoSocketConnectionServiceImpl", servers[i]);
                }
            }
        }

        return servers;
    }

    /**
     * Logs each field of the login result under the given tag. A null result logs one error line
     * and nothing else.
     */
    public void printLoginResult(String tag, LoginResultInfo loginfo) {
        if (loginfo == null) {
            AZusLog.e("P2PLogin", "printLogcat error result is null");
            return;
        }
        AZusLog.d("P2PLogin", tag + " result getLoginId = " + loginfo.getLoginId());
        AZusLog.d("P2PLogin", tag + " result getAuthurl = " + loginfo.getAuthurl());
        AZusLog.d("P2PLogin", tag + " result getClientIp= " + loginfo.getClientIp());
        AZusLog.d("P2PLogin", tag + " result getFankuiurl = " + loginfo.getFankuiurl());
        AZusLog.d("P2PLogin", tag + " result getMobileno = " + loginfo.getMobileno());
        AZusLog.d("P2PLogin", tag + " result getNewestver = " + loginfo.getNewestver());
        AZusLog.d("P2PLogin", tag + " result getNewestverdesc = " + loginfo.getNewestverdesc());
        AZusLog.d("P2PLogin", tag + " result getNewverurl = " + loginfo.getNewverurl());
        AZusLog.d("P2PLogin", tag + " result getNickname = " + loginfo.getNickname());
        // The token is masked and only shown as "<hidden>" or "null". The other fields are logged
        // as they are.
        AZusLog.d("P2PLogin", tag + " result getPwToken = " + (loginfo.getPwToken() != null ? "<hidden>" : "null"));
        AZusLog.d("P2PLogin", tag + " result getExtradata = " + loginfo.getExtradata());
        AZusLog.d("P2PLogin", tag + " result getLoginUserId = " + loginfo.getLoginUserId());
        AZusLog.d("P2PLogin", tag + " result getPwtype = " + loginfo.getPwtype());
        AZusLog.d("P2PLogin", tag + " result getSrvTime = " + loginfo.getSrvTime());
    }

    @Override
    public void loginSuccess(LoginResultInfo loginInfo, String[] lastLoginSrvs) {
        // Turns the one-shot block-check gate back on, so the next login cycle runs the check
        // again.
        BlockReporter.enabled = true;
        // Cancels any pending offline-message fetch under the same monitor as startOffMsgSync. The
        // full login result already covers what that fetch would have delivered.
        synchronized (this) {
            if (this.offMsgTimer != null) {
                this.offMsgTimer.cancel();
                this.offMsgTimer = null;
            }
        }


        // Must be read before onLoginSuccessResult sets pwtype to 1. After that call this test
        // would always be false.
        boolean isFirstLogin = MobRpcJNet.sharedInstance().getPwtype() == 0;
        if (isFirstLogin) {
            //首次登录握权成功 记录当前手机安装时间
            PreferenceStore pref = BabaApplication.getPreferences();
            long value = pref.getLong("firstInstalledTime", -1L);
            // The install time is written once, from server time. The -1 default means it has
            // never been set.
            if (value == -1L) {
                pref.putLong("firstInstalledTime", loginInfo.getSrvTime());
            }
            // When the stored last update check time is later than the server time,
            // get_version_info_time is moved back to the server time.
            if (AppUpdateManager.getInstance().getLastCheckTime() > loginInfo.getSrvTime()) {
                BabaApplication.getPreferences().putLong("get_version_info_time", loginInfo.getSrvTime());
                AZusLog.d("CocoSocketConnectionServiceImpl", " loginsuccess set new check_version_time");
            }
            AZusLog.d("CocoSocketConnectionServiceImpl", " loginsuccess");

            OpenCountTracker.recordOpen();
        }

        AZusLog.d("P2PLogin", "Login Success");
        printLoginResult("Login Success", loginInfo);
        AZusLog.d("Login Success", " MobRpcJNet.sharedInstance().getPwtype() = " + MobRpcJNet.sharedInstance().getPwtype());

        // The first success since construction marks the result as needing a message sync, which
        // onLoginSuccessResult then acts on.
        if (firstLogin) {
            loginInfo.setNeedsyncmsg(true);
            firstLogin = false;
        }

        // The shared success handling runs before the "action_loginserver_success" broadcast, so
        // receivers see the updated session and user.
        this.onLoginSuccessResult(loginInfo, lastLoginSrvs);
        //login sucess intent
        Intent send = new Intent("action_loginserver_success");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(send);
    }

    private void doPingHealthCheck() {
        // The loop calls this every second. With a frequency of 30, it proceeds only once 30000 ms
        // of elapsedRealtime have passed since the last run that got this far.
        if (SystemClock.elapsedRealtime() - lastHealthCheckTime < SomaConfigManager.getInstance().getHealthCheckFrequency() * 1000)
            return;

        lastHealthCheckTime = SystemClock.elapsedRealtime();

        // The config is pushed to MobRpcJNet on every period that passes the throttle, even when
        // the app-layer check below is disabled.
        int frequncy = SomaConfigManager.getInstance().getHealthCheckFrequency();
        AZusLog.e("CocoSocketConnectionServiceImpl", "===== in method doPingHealthCheck, frequncy is:" + frequncy);
        int timeOut = SomaConfigManager.getInstance().getHealthCheckTimeout();
        MobRpcJNet.sharedInstance().setHealthcheckTimeout(timeOut);
        MobRpcJNet.sharedInstance().setHealthPeriod(frequncy);
        boolean enableHealthCheck = SomaConfigManager.getInstance().isShortSendEnabled();
        MobRpcJNet.sharedInstance().setSendHealthCheck(enableHealthCheck);

        // The echo request is sent only when the app-layer check is enabled and a user is logged
        // in.
        if (!SomaConfigManager.getInstance().isAppLayerEnabled()) {
            AZusLog.e("CocoSocketConnectionServiceImpl", "on healthcheck receive :return isEnableSendAppLayerHealthCheck");
            return;
        }

        try {
            CurrentUser user = LoginedUserManager.getCurrentUser();
            if (user == null) {
                AZusLog.e("CocoSocketConnectionServiceImpl", "on healthcheck receive :return user not login");
                return;
            }
            AZusLog.e("CocoSocketConnectionServiceImpl", "==== start send health check msg");

            // The echo payload carries the user id and the current language code.
            OffMessageSyncRequest.Builder req = new OffMessageSyncRequest.Builder();
            long userid = user.getUserId();
            req.uid = userid;

            String strCurrentLang = LanguageManager.getInstance().getCurrentLanguage();
            MobRequestBase.Builder mb = new MobRequestBase.Builder();
            mb.languagecode(strCurrentLang);
            req.baseinfo(mb.build());

            IMAsyncCallbackBase callback = new IMAsyncCallbackBase() {
                @Override
                public void ResponseSuccess(String api, byte[] headBuf, byte[] dataBuf) {
                    AZusLog.e("CocoSocketConnectionServiceImpl", "send health check msg success");
                }

                @Override
                public void ResponseFail(int errCode, String api, String errDesp, byte[] headBuf) {
                    AZusLog.e("CocoSocketConnectionServiceImpl", "send health check msg fail");
                }

                @Override
                public void onReceiving(long currentByte, long totalBytes) {
                }

                @Override
                public void onSending(long currentByte, long totalBytes) {
                }

                @Override
                public void onSent() {
                }
            };


            // Sends "msgproxy.echo" with 10 as the timeout argument. Both callbacks only log, so
            // the result changes no state. Exceptions from building or sending are caught here,
            // and healthCheckTask still reposts afterwards.
            MobRpcJNet.sharedInstance().asyncCall("msgproxy.echo", req.build().toByteArray(), 10, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateLastLoginTime(boolean isFirstLogin) {
        // A first login (pwtype 0) just records the server time. Any other login checks the
        // previous time on a named background thread.
        if (isFirstLogin) {
            UserPrefs.setLastLoginTime(SessionManager.getInstance().getServerTime());
        } else {
            // re-upload contacts and sync when the last login is more than a week ago
            Runnable checkTask = new Runnable() {
                public void run() {
                    CurrentUser user = LoginedUserManager.getCurrentUser();
                    if (user != null) {
                        long last = UserPrefs.getLastLoginTime();
                        long now = SessionManager.getInstance().getServerTime();

                        // 7 * 24 * 3600 * 1000 = 604800000 ms, one week, which fits in an int
                        // without overflow. If the last login was longer ago than that, contacts
                        // are uploaded again and group members are synced.
                        if (now > last + 7 * 24 * 3600 * 1000) {
                            FriendFacade.uploadContacts(ContactsFactory.getPhoneLabels(), null);
                            UserDataManager.syncGroupMembers();
                        }

                        // The login time is updated on each run with a current user, whether or
                        // not the weekly work ran.
                        UserPrefs.setLastLoginTime(now);
                    }
                }
            };

            // Reads server time from SessionManager, which onLoginSuccessResult sets before
            // calling this method.
            ThreadUtils.runNamed(checkTask, "checkLastLoginTime");
        }
    }

    void onLoginSuccessResult(LoginResultInfo loginInfo, String[] lastLoginSrvs) {
        // Shared by first and reconnect successes. It stops the pending block checks, switches
        // MobRpcJNet to pwtype 1 and marks the service connected, then applies the server's extra
        // data to the current user.
        BlockReporter.cancelSocketBlockCheck();
        BlockReporter.cancelMappingSync();

        // Read before setPwtype(1) on the next line and passed on to updateLastLoginTime.
        boolean isFirstLogin = MobRpcJNet.sharedInstance().getPwtype() == 0;
        // Later logins and reconnects use the stored token as pwtype 1.
        MobRpcJNet.sharedInstance().setPwtype(1);
        BabaApplication.getPreferences().putString("kLastLoginServerVersion", ApplicationHelper.getStrLocalversion());
        // loggedIn is set true before the null-user check, so isConnected reports true even when
        // the method returns early.
        this.loggedIn = true;
        String extraJsonStr = new String(loginInfo.getExtradata());
        CurrentUser user = LoginedUserManager.getCurrentUser();
        // Without a current user, the steps below are skipped: the user and session updates, the
        // message sync, the chat state notices, the key request, the config refresh, the
        // login-time update and clearing the connect counters.
        if (user == null) {
            return;
        }

        try {
            UserLoginExtraData extraData = JSONUtils.fromJson(extraJsonStr, UserLoginExtraData.class);
            if (extraData != null) {
                AZusLog.e("CocoSocketConnectionServiceImpl", "doLoginSuccessResult-extraData" + extraData);
                user.setCliip(extraData.getCliip());
                user.setVip(extraData.isVip());
                user.setVipExpireDate(extraData.getVip_expire_date());
                user.setWebHasLogin(extraData.isWeb_online());
                LoginedUserManager.setCurrentUser(user);
                // A new, non-empty IP region code rebuilds the service mapping. The mapping
                // listener in the constructor then picks up the changed allot list.
                if (updateIpRegion(extraData.getIpRegionCode())) {
                    // 重新调用allot服务器
                    ServiceMappingSetup.setupServiceMapping();
                    AZusLog.d("CocoSocketConnectionServiceImpl", "重新调用allot服务器" + "-- MappingManager.init");
                }
                UserPrefs.setVideoCallEnabled(extraData.isEnableVideoCall());
                UserPrefs.setVoiceCallEnabled(extraData.isEnableVoiceCall());
            }
        } catch (Exception e) {
            AZusLog.e("CocoSocketConnectionServiceImpl", e);
        }

        // From here on the order matters: server time and the current user are set in
        // SessionManager before the chat state service is notified and before updateLastLoginTime
        // reads server time.
        UnsyncUserStore.applyUnsyncUser(user);
        SessionManager.getInstance().setServerTime(loginInfo.getSrvTime());
        SessionManager.getInstance().setCurrentUser(user);

        // The sync is requested for the first success after construction, because loginSuccess
        // sets the flag, or when the server itself marks the result.
        if (loginInfo.isNeedsyncmsg()) {
            ServiceLocator.getChatStateService().requestMessageSync();
        }


        ServiceLocator.getChatStateService().onConnected();
        ServiceLocator.getChatStateService().onSessionReady();

        // The stored push key is sent only when one has been saved.
        String gcmKey = BabaApplication.getPreferences().getString(
                "prefence_gcm_key", "");
        if (!TextUtils.isEmpty(gcmKey)) {
            UserDataManager.requestUserKey(gcmKey);
        }

        // Despite its name, the no-argument disconnect only asks the ping handler to check its
        // server list and does not close the connection.
        disconnect();
        SomaConfigManager.refreshIfStale();
        // Receives the pwtype-0 flag captured before the switch to 1.
        updateLastLoginTime(isFirstLogin);
        resetLoginState();
        clearConnectingState();
        GifManager.syncUserGifs();
    }

    private void clearConnectingState() {
        // Removes the connect-attempt counters written by doLogining. If a block report time was
        // stored, it is removed as well, and the access server is reported available when that
        // value was non-empty.
        SharedPreferences sp = ApplicationHelper.getContext().getSharedPreferences("domain_pref", Context.MODE_PRIVATE);
        String connectingTries = sp.getString("access_connecting_tries", null);
        if (connectingTries != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("access_connecting_tries");
            editor.remove("access_connecting_time");
            editor.commit();
        } else {
            String connectingTryTime = sp.getString("access_connecting_time", null);
            if (connectingTryTime != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("access_connecting_time");
                editor.commit();
            }
        }

        // An available report follows only a saved block report. Without one, a successful login
        // sends no report.
        String blockReported = sp.getString("access_blocked_reported", null);
        if (blockReported != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("access_blocked_reported");
            editor.commit();
            if (blockReported.length() > 0) {
                BlockReporter.reportAvailable("access");
            }
        }
    }

    private boolean updateIpRegion(String ipRegionCode) {
        // Returns true and stores the new code only when it is non-empty and either no code is
        // stored or the stored code differs. For example, old "" with new "A1" gives true, old
        // "A1" with new "A1" gives false, and new "" always gives false.
        String ipRegionCodeOld = HttpProxyGeoCache.getIpRegionCode();
        if (!TextUtils.isEmpty(ipRegionCode) && (TextUtils.isEmpty(ipRegionCodeOld) || !ipRegionCode.equals(ipRegionCodeOld))) {
            HttpProxyGeoCache.setIpRegionCode(ipRegionCode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重连登陆成功
     */
    @Override
    public void reconnLoginSuccess(LoginResultInfo loginInfo, String[] lastLoginSrvs) {
        // Same as loginSuccess apart from the first-login bookkeeping. It cancels the pending
        // fetch, re-arms the block check, runs the shared success handling and broadcasts
        // "action_loginserver_resuccess".
        synchronized (this) {
            if (this.offMsgTimer != null) {
                this.offMsgTimer.cancel();
                this.offMsgTimer = null;
            }
        }
        BlockReporter.enabled = true;

        // Reconnects do not set needsyncmsg here, so a message sync happens only if the server
        // marked the result.
        this.onLoginSuccessResult(loginInfo, lastLoginSrvs);
        //reconn Login sucess intent
        Intent send = new Intent("action_loginserver_resuccess");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(send);
    }

    @Override
    public void disconnect() {
        // Only checks the ping server list, which is the same effect as checkPingConfigServerList.
        // It is also called from onLoginSuccessResult.
        if (pingNotify != null) {
            pingNotify.checkPingServerList();
        }
    }

    @Override
    public void connect(String loginId, String token, int pwType) {
        // These entry points all delegate to startLogin. The three-argument forms set autoLogin to
        // false, and the four-argument forms store their last flag as autoLogin.
        startLogin(loginId, token, pwType);
    }

    @Override
    public void login(String loginId, String token, int pwType, boolean autoLogin) {
        startLogin(loginId, token, pwType, autoLogin);
    }

    @Override
    public void disconnect(boolean manual) {
        logoutFromServer(manual);
    }

    @Override
    public void onConfigUpdated() {
        checkPingConfigServerList();
    }

    @Override
    public void asyncConnect(String userID, String password, int connPolicy, boolean useRespond) {
        startLogin(userID, password, connPolicy, useRespond);
    }

    @Override
    public void asyncConnect(String userID, String password, int connPolicy) {
        startLogin(userID, password, connPolicy);
    }

    @Override
    public void disConnectFromServer(boolean isByLogOut) {
        logoutFromServer(isByLogOut);
    }

    /**
     * The new token is used by every later login and reconnect.
     */
    @Override
    public void changePassword(String password) {
        // Only replaces the password in MobRpcJNet. No login is started here.
        MobRpcJNet.sharedInstance().setPasswd(password);
    }

    @Override
    public void checkPingConfigServerList() {
        // Does nothing when the ping handler is null, which cannot happen after the constructor
        // has run.
        if (pingNotify != null) {
            pingNotify.checkPingServerList();
        }
    }

    private void resetConnection() {
    }

    private void resetLoginState() {

    }

}
