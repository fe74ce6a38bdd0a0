/*
 * Turns server replies into the persisted ActivateInfo during phone activation, and owns a
 * background HandlerThread whose Handler callers can post work to. It is a lazily created
 * singleton, and creating it starts the thread. Each update method changes or builds an
 * ActivateInfo and then saves it through ActivateDataHelper, so the object callers hold and the
 * stored copy match. Which fields survive a reset depends on the path: going back to number entry,
 * an app restart, or a switch away from auto activation.
 */
package com.braranor.cocovoice.ui.login.verifyphone;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.braranor.cocovoice.httpservice.bean.CheckSendAuthcodeTypeBean;
import com.braranor.cocovoice.httpservice.bean.SendAuthcodeBean;
import com.braranor.cocovoice.httpservice.bean.ValidatePhoneBean;
import com.braranor.cocovoice.utils.SimUtil;

public class ActivateDataManager {
    private static ActivateDataManager instance = null;

    private Handler workHandler = null;

    /**
     * The synchronized method already makes callers take turns. The first call creates the
     * instance and, with it, the worker thread.
     */
    public static synchronized ActivateDataManager getInstance() {
        if (instance == null) {
            synchronized (ActivateDataManager.class) {
                if (instance == null) {
                    instance = new ActivateDataManager();
                }
            }
        }
        return instance;
    }

    private ActivateDataManager() {
        startWorkThread();
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    /**
     * The thread must be started before getLooper(), which waits until the thread's looper exists.
     */
    private void startWorkThread() {
        HandlerThread workThread = new HandlerThread("ActivateWorkHandlerThread");
        workThread.start();

        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * Both arguments must be non-null. Returns true only for reply code 0 when the info is
     * auto-activate with a server send type. The info is saved whatever the code is.
     */
    public boolean updateActivateInfoBy(ActivateInfo info, SendAuthcodeBean result) {
        boolean bSupportServerAutoActivate = false;

        // The existing session id is kept unless the reply carries a non-empty one.
        if (!TextUtils.isEmpty(result.getSessionid())) {
            info.setSessionid(result.getSessionid());
        }

        // Code 512 updates only the wait time. The attempt count and the other fields are left
        // untouched.
        if (result.getReturncode() == 512) {
            info.setRetryWaitingTime(result.getWaittime());
        } else if (result.getReturncode() == 0) {
            long recordTime = System.currentTimeMillis();
            // The first successful send records the start time. For example, count 0 sets the
            // timestamp and becomes 1; a later success moves 1 to 2 and keeps the timestamp.
            if (info.getAttemptcount() == 0) {
                info.setVerifyPhoneInitTimestamp(recordTime);
            }

            info.setAttemptcount(info.getAttemptcount() + 1);

            info.setSendtype(result.getSendtype());

            // This runs after setSendtype, so the check uses the send type from this reply.
            bSupportServerAutoActivate = (info.isAutoActivate() && info.isSendTypeServer());

            if (bSupportServerAutoActivate) {
                // The attempt count is reset to 0, so the next successful send records a new start
                // timestamp.
                info.setActivateType(1);
                info.setAttemptcount(0);
            }

            // Only P2P sends keep the target mobile and SMS content from the reply; other types
            // blank them. In both cases P2PSent starts as false.
            if (info.isSendTypeP2P()) {
                info.setTomobile(result.getTomobile());
                info.setAuthsmscontent(result.getSmscontent());
                info.setP2PSent(false);
            } else {
                info.setTomobile("");
                info.setAuthsmscontent("");
                info.setP2PSent(false);
            }

            // The country code is kept unless the reply's code is positive, and it is stored as a
            // decimal string, e.g. 49 becomes "49".
            if (result.getCountrycode() > 0) {
                info.setCoutrycode(result.getCountrycode() + "");
            }

            if (!TextUtils.isEmpty(result.getRegioncode())) {
                info.setRegioncode(result.getRegioncode());
            }
            info.setRetryWaitingTime(result.getWaittime());
            // The SIM state is sampled at the time of the send, not when the info is later read.
            info.setSupportsendsms(SimUtil.isSimNormalState());

        }

        ActivateDataHelper.saveActivateInfo(info);

        return bSupportServerAutoActivate;
    }

    /**
     * A null oldInfo is ignored and nothing is saved. Otherwise validatePhoneResult must be
     * non-null, and its country, region, phone and formatted mobile overwrite the old values
     * unconditionally.
     */
    public void updateActivateInfoBy(ActivateInfo oldInfo, ValidatePhoneBean validatePhoneResult) {
        if (oldInfo != null) {
            oldInfo.setActivateType(1);
            oldInfo.setCoutrycode(validatePhoneResult.getCountrycode() + "");
            oldInfo.setRegioncode(validatePhoneResult.getRegioncode());
            oldInfo.setPhone(validatePhoneResult.getPhone());
            oldInfo.setFormatmobile(validatePhoneResult.getFormatmobile());
            oldInfo.setSupportsendsms(SimUtil.isSimNormalState());
            oldInfo.setHasvalidatephone(true);
            oldInfo.setAttemptcount(0);
            ActivateDataHelper.saveActivateInfo(oldInfo);
        }
    }

    public ActivateInfo initActivateInfo(CheckSendAuthcodeTypeBean result, String deviceKey) {
        // Starting a new flow wipes the sent-mobile list before the fresh info is saved over the
        // old one.
        ActivateDataHelper.removeSentMobiles();
        ActivateInfo newInfo = new ActivateInfo();
        // Activate type and send type both take result.sendtype.
        newInfo.setActivateType(result.sendtype);
        if (!TextUtils.isEmpty(result.sessionid)) {
            newInfo.setSessionid(result.sessionid);
        }
        newInfo.setCoutrycode(result.countrycode);
        newInfo.setSendtype(result.sendtype);
        newInfo.setRegioncode(result.getRegioncode());
        newInfo.setDeviceKey(deviceKey);
        ActivateDataHelper.saveActivateInfo(newInfo);

        return newInfo;
    }

    public ActivateInfo resetWhenBackToEditNumber(ActivateInfo oldInfo) {
        // Only session id, country, region, send type and device key are copied. Phone, attempt
        // count, timestamps and P2P fields are not carried over.
        ActivateInfo newInfo = new ActivateInfo();
        newInfo.setSessionid(oldInfo.getSessionid());
        newInfo.setCoutrycode(oldInfo.getCoutrycode());
        newInfo.setRegioncode(oldInfo.getRegioncode());
        newInfo.setActivateType(1);
        newInfo.setSendtype(oldInfo.getSendtype());
        newInfo.setDeviceKey(oldInfo.getDeviceKey());

        ActivateDataHelper.saveActivateInfo(newInfo);

        return newInfo;
    }

    public void resetActivateInfoWhenAppRestart() {
        // If nothing is stored, nothing changes. A manual info is rebuilt with the same fields
        // kept when going back to number entry, an auto info is deleted, and any other type is
        // left as it is.
        ActivateInfo oldInfo = ActivateDataHelper.getActivateInfo();
        if (oldInfo != null) {
            if (oldInfo.isManualActivate()) {
                ActivateInfo newManualInfo = new ActivateInfo();
                newManualInfo.setSessionid(oldInfo.getSessionid());
                newManualInfo.setDeviceKey(oldInfo.getDeviceKey());

                newManualInfo.setCoutrycode(oldInfo.getCoutrycode());
                newManualInfo.setRegioncode(oldInfo.getRegioncode());

                newManualInfo.setActivateType(1);

                newManualInfo.setSendtype(oldInfo.getSendtype());

                ActivateDataHelper.saveActivateInfo(newManualInfo);
            } else if (oldInfo.isAutoActivate()) {
                ActivateDataHelper.removeActivateInfo();
            }
        }
    }

    public void resetActivateinfoWhenInterruptedAutoActivateForChange2ManualActivate(ActivateInfo activateInfo) {
        // A null info is ignored. Only the type and the P2P fields change; the attempt count and
        // session are kept.
        if (activateInfo != null) {
            activateInfo.setActivateType(1);
            activateInfo.setTomobile("");
            activateInfo.setAuthsmscontent("");
            activateInfo.setP2PSent(false);
            ActivateDataHelper.saveActivateInfo(activateInfo);
        }
    }
}
