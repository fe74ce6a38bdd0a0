/*
 * Process-wide registry of SmsAuthCodeListener objects. SmsListener passes each parsed code to
 * notifyListeners, which calls every registered non-null listener with it. Adding and removing
 * lock the set, and notification walks a snapshot.
 */
package com.braranor.cocovoice.utils.sms;

import com.braranor.cocovoice.httpservice.bean.SMSAuthCodeBean;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SmsAuthCodeManager {

    /**
     * Being a HashSet, a listener added twice is registered once and is notified once per code.
     */
    final private Set<SmsAuthCodeListener> listeners = new HashSet<SmsAuthCodeListener>();

    private static SmsAuthCodeManager instance = null;

    private SmsAuthCodeManager() {
    }

    public static SmsAuthCodeManager getInstance() {
        if (null == instance) {
            synchronized (SmsAuthCodeManager.class) {
                if (null == instance) {
                    instance = new SmsAuthCodeManager();
                }
            }
        }
        return instance;
    }

    public void addListener(SmsAuthCodeListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public void removeListener(SmsAuthCodeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public void notifyListeners(SMSAuthCodeBean bean) {
        // Iterating a copy lets a listener add or remove listeners inside its callback without a
        // ConcurrentModificationException, and keeps the lock released while callbacks run.
        List<SmsAuthCodeListener> copy = copyListeners();
        for (SmsAuthCodeListener l : copy) {
            if(l == null) {
                continue;
            }
            l.onAuthCodeReceived(bean);
        }
    }

    private List<SmsAuthCodeListener> copyListeners() {
        synchronized (listeners) {
            List<SmsAuthCodeListener> copiedList = new LinkedList<SmsAuthCodeListener>(listeners);
            return copiedList;
        }
    }
}
