package com.braranor.cocovoice.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.publicaccount.RecommendManager;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveHeartBeat;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveHelper;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveModel;
import com.braranor.cocovoice.dao.model.chatmessage.MessageInfo;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;
import com.braranor.cocovoice.httpservice.action.CheckVersionAction;
import com.braranor.cocovoice.httpservice.action.UploadAuthCodeAction;
import com.braranor.cocovoice.httpservice.bean.CheckVersionBean;
import com.braranor.cocovoice.httpservice.bean.SMSAuthCodeBean;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.sms.CountDownTimer;
import com.braranor.cocovoice.utils.sms.SmsAuthCodeListener;
import com.braranor.cocovoice.utils.sms.SmsAuthCodeManager;
import com.braranor.cocovoice.utils.sms.SmsListener;

import java.util.LinkedList;
import java.util.List;

/**
 * A long-lived sticky service. The live object is published in the static instance field, guarded
 * by lock.
 */
public class BackgroundService extends Service implements SmsAuthCodeListener {
    private static BackgroundService instance = null;
    /**
     * This zero-length array is used only as a monitor for instance, and for waiters woken in
     * doInit.
     */
    private final static byte[] lock = new byte[0];
    private static boolean inited = false;
    private static List<MessageInfo> pendingMessages = new LinkedList<MessageInfo>();
    private ServiceBinder binder = new ServiceBinder();

    public class ServiceBinder extends Binder {

    }

    public static BackgroundService getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    /**
     * Does nothing while an instance is published. Any Throwable from startService is logged and
     * not rethrown.
     */
    public static synchronized void startIfNeeded() {
        if (getInstance() != null) {
            return;
        }
        if (BabaApplication.getAppContext() != null) {
            Intent intent = new Intent(BabaApplication.getAppContext(), BackgroundService.class);

            try {
                BabaApplication.getAppContext().startService(intent);
            } catch (Throwable e) {
                AZusLog.e("BackgroundService", e);
            }
        }
    }

    public IBinder onBind(Intent intent) {
        AZusLog.d("BackgroundService", "BackgroundService onBind");
        return binder;
    }

    public void onCreate() {
        super.onCreate();
        AZusLog.d("BackgroundService", "BackgroundService onCreate 0");
        // If the app is not initialized the service stops at once, and no receivers are
        // registered.
        if (!BabaApplication.isAppInitialized()) {
            stopSelf();
            return;
        }
        NotificationHelper.getInstance().cancelCallNotification();

        long r = System.currentTimeMillis();

        // Registers the time tick receiver only when an update is pending and the apk is ready.
        registerTimeTickReceiver();
        AZusLog.d("BackgroundService", "BackgroundService onCreate 1");
        doInit();
        ActivateNavigator.continueSmsListenerIfNeed();
    }

    /**
     * Called from onCreate, onStart and onStartCommand. The instance check turns every call after
     * the first into a no-op.
     */
    private void doInit() {
        AZusLog.d("BackgroundService", "BackgroundService doInit");
        if (!BabaApplication.isAppInitialized()) {
            stopSelf();
            return;
        }
        // Publishing instance and registering networkReceiver both happen under lock, so a second
        // call cannot register the receiver twice.
        synchronized (lock) {
            if (instance != null) {
                AZusLog.d("BackgroundService", "BackgroundService hasInited");
                return;
            }
            AZusLog.d("BackgroundService", "BackgroundService doInit m_service == null");
            instance = this;

            IntentFilter networkIntentFilter = new IntentFilter();
            networkIntentFilter.addAction("action_network_on");
            LocalBroadcastHelper.registerReceiver(networkReceiver, networkIntentFilter);
            // Lifecycle callbacks run on the main thread, so this raises the main thread's
            // priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("action.backgroundservice.init"));
            // Wakes any thread waiting on lock for instance to become non-null.
            lock.notifyAll();
            // Version check failures are only printed. The service stays initialized either way.
            try {
                AZusLog.d("BackgroundService", "checkversion check in service oncreate");
                new CheckVersionAction().checkVersion();
                AppUpdateManager.getInstance().isApkReady();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        long r = System.currentTimeMillis();
        AZusLog.d("BackgroundService","BackgroundService onStart, this="+this);
        doInit();

        AZusLog.d("BackgroundService","BackgroundService onStart, cost ="+(System.currentTimeMillis()-r));
    }

    /**
     * Uses a non-wakeup RTC alarm, so the restart fires only once the device is awake. The delay
     * is seconds * 1000 in int math; for example, 1 gives 1000 ms.
     */
    private void restartServiceLater(int seconds){
        AZusLog.d("BackgroundService","BackgroundService restartServiceLater");
        Intent intent = new Intent(this, BackgroundService.class);
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + seconds * 1000, pintent);
    }

    /**
     * Marks the user offline, then restarts the service 1 s later. Request code 1 keeps this
     * PendingIntent apart from the one in restartServiceLater.
     */
    public void onTaskRemoved(Intent rootIntent) {
        UserActiveHeartBeat.getInstance().stopHeartBeat();
        UserActiveHelper.unsubscribeUserActive(UserActiveModel.STATUS_OFFLINE);
        if(BabaApplication.isAppInitialized()) {
            AZusLog.d("BackgroundService","onTaskRemoved, restart later");
            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent.setPackage(getPackageName());
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,
                    restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmService.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        }
    }

    /**
     * Clearing instance lets startIfNeeded start a fresh service. An initialized app restarts
     * after 1 s.
     */
    public void onDestroy() {
        super.onDestroy();
        AZusLog.d("BackgroundService","BackgroundService onDestroy");
        LocalBroadcastHelper.unregisterReceiver(networkReceiver);
        stopSmsListener();
        synchronized (lock) {
            instance = null;
        }
        if(BabaApplication.isAppInitialized()) {
            restartServiceLater(1);
        }
        unregisterTimeTickReceiver();
    }
    public boolean onUnbind(Intent intent) {
        AZusLog.d("BackgroundService","BackgroundService onUnbind");
        return super.onUnbind(intent);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        AZusLog.d("BackgroundService","BackgroundService onStartCommand");
        doInit();
        // START_STICKY makes the system recreate the service after a kill, possibly with a null
        // intent.
        return START_STICKY;
    }

    /**
     * On "action_network_on", Wi-Fi always calls isApkReady. Other networks call it only for a
     * manual download and otherwise cancel the download. Pending follows are resent on any
     * network.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            AZusLog.d("BackgroundService", "net work on receive = " + intent.getAction());
            AZusLog.d("BackgroundService","net work on networkType = "+intent.getIntExtra("extra_network_type", -1));
            // The value is -1 when the extra is absent, which takes the non-Wi-Fi branches.
            int networkType = intent.getIntExtra("extra_network_type", -1);
            if ("action_network_on".equals(intent.getAction())) {
                boolean manualDownload = false;
                manualDownload = AppUpdateManager.getInstance().isManualDownload();
                if(networkType==ConnectivityManager.TYPE_WIFI){
                    // isApkReady is called inside the log argument, so removing this log line
                    // removes the call.
                    AZusLog.d("BackgroundService", "apk start or continue downLoad = " +AppUpdateManager.getInstance().isApkReady());
                } else if (manualDownload) {
                    AppUpdateManager.getInstance().isApkReady();
                    AZusLog.d("BackgroundService", "apk start or continue downLoad not wifi ，manualdownload = ");
                } else {
                    AppUpdateManager.getInstance().cancelApkDownload();
                }
                RecommendManager.resendPendingFollows();
            }
        }
    };

    /**
     * Looks only at the single top running task.
     */
    public boolean isAppInForeground() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> listOfTasks = manager.getRunningTasks(1);
        if (listOfTasks.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo task = listOfTasks.get(0);
        String topPackage = task.topActivity.getPackageName();
        if (!TextUtils.isEmpty(topPackage) && topPackage.equals(getPackageName())){
            return true;
        }
        return false;
    }

    SmsListener smsListener;
    SmsListenTimer smsTimer;
    /**
     * Registers this service for auth codes and reuses one SmsListener. Any running timer is
     * replaced, so only the latest duration applies.
     */
    public void startSmsListener(int seconds){
        SmsAuthCodeManager.getInstance().addListener(this);
        AZusLog.d("BackgroundService","start background SMS Listener");
        if (smsListener == null) {
            smsListener = new SmsListener(this);
        }
        smsListener.start();

        if (smsTimer!= null){
            smsTimer.cancel();
            smsTimer = null;
        }
        smsTimer = new SmsListenTimer(seconds);
    }

    /**
     * Undoes startSmsListener: unregisters the listener, stops and drops the SmsListener, and
     * cancels the timer.
     */
    public void stopSmsListener(){
        SmsAuthCodeManager.getInstance().removeListener(this);
        AZusLog.d("BackgroundService","start background SMS stopSMSListener");
        if(smsListener != null){
            smsListener.stop();
            smsListener = null;
        }
        if (smsTimer != null){
            smsTimer.cancel();
            smsTimer = null;
        }
    }

    @Override
    public void onAuthCodeReceived(SMSAuthCodeBean smsAuthCodeBean) {
        AZusLog.d("BackgroundService","background service receive sms = "+ smsAuthCodeBean);
        try {
            new UploadAuthCodeAction().uploadAuthCode(smsAuthCodeBean);
        } catch (Exception e) {
            AZusLog.e("BackgroundService", e);
        }
    }


    /**
     * The timer starts itself in its constructor. onFinish stops the listener but keeps the field
     * and the auth-code registration, so a later startSmsListener restarts the same object.
     */
    class SmsListenTimer extends CountDownTimer {
        public SmsListenTimer(int seconds){
            // For example, 120 seconds gives 120000 ms, with a tick logged every 10000 ms.
            this(seconds*1000,10000L);
        }

        private SmsListenTimer(long millisecondsFuture, long countDownInterval) {
            super(millisecondsFuture, countDownInterval);
            this.start();
        }

        @Override
        public void onFinish() {
            if(smsListener != null){
                smsListener.stop();
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            AZusLog.d("BackgroundService", "SMSListenTimer onTick = " + millisUntilFinished/1000);
        }
    }

    /**
     * Every false result also unregisters the receiver. The result is true only if an update is
     * needed, the apk is ready and isOwnerProcess holds.
     */
    private boolean shouldRegisterTimeTick() {
        CheckVersionBean bean = AppUpdateManager.getInstance().getCheckVersionBean();
        if (null == bean) {
            unregisterTimeTickReceiver();
            return false;
        }
        if (!bean.needUpdate()) {
            AZusLog.d("BackgroundService", "没有更新，不用注册 timeclick");
            unregisterTimeTickReceiver();
            return false;
        }
        if (!AppUpdateManager.getInstance().isApkReady()) {
            AZusLog.d("BackgroundService", "apk 未下载成功，不用注册 timeclick");
            unregisterTimeTickReceiver();
            return false;
        }
        if (!AppUpdateManager.getInstance().isOwnerProcess()) {
            AZusLog.d("BackgroundService", "版本一致了，表明已更新，不用注册 timeclick");
            unregisterTimeTickReceiver();
            return false;
        }
        return true;
    }

    private BackgroundService.TimeTickReceiver timeTickReceiver = null;
    public void registerTimeTickReceiver() {
        if (!shouldRegisterTimeTick()) {
            return;
        }
        if (timeTickReceiver == null) {
            timeTickReceiver = new BackgroundService.TimeTickReceiver();
        }
        IntentFilter timeIntentFilter = new IntentFilter();
        timeIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        BabaApplication.getAppContext().registerReceiver(timeTickReceiver, timeIntentFilter);
        AZusLog.d("BackgroundService", "register mTimeTickReceiver ");
    }

    /**
     * Unregisters from the app context, the same context used for registration.
     */
    public void unregisterTimeTickReceiver() {
        if (timeTickReceiver != null) {
            BabaApplication.getAppContext().unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
            AZusLog.d("BackgroundService", "unregister mTimeTickReceiver");
        }
    }

    /**
     * ACTION_TIME_TICK arrives once a minute, so the 10:00 check below matches one tick a day. The
     * receiver drops itself once no update is needed.
     */
    private class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                AZusLog.d("BackgroundService", "timclick onReceive");
                // 判断版本状态
                CheckVersionBean bean = AppUpdateManager.getInstance().getCheckVersionBean();
                if (null == bean) {
                    unregisterTimeTickReceiver();
                    return;
                }
                if (!bean.needUpdate()) {
                    unregisterTimeTickReceiver();
                    return;
                }
                // Server time is shown in the device's default time zone, so "10:00" is local time
                // on the server clock.
                Time time = new Time();
                time.set(SessionManager.getInstance().getServerTime());
                int h = time.hour;
                int m = time.minute;
                if (AppUpdateManager.getInstance().isApkDownloaded()) {
                    if (h == 10 && m == 0) {
                        AppUpdateManager.getInstance().sendUpdateNotification();
                    }
                }
            }
        }
    }

}
