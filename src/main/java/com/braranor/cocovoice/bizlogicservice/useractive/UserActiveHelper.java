/*
 * Static entry points that forward presence uploads, last-seen queries and unsubscribes to the
 * UserActiveRequestSender singleton.
 */
package com.braranor.cocovoice.bizlogicservice.useractive;

import java.util.HashSet;
import java.util.Set;

public class UserActiveHelper {

    public static Set<Integer> activeUserIds = new HashSet<>();

    public static void uploadActiveStatus(int activeStatus) {
        // Calls to uploadActiveStatus are serialized on the activeUserIds set's monitor while the
        // request is built and handed to the sender.
        synchronized (activeUserIds) {
            UserActiveRequestSender.getInstance().uploadUserActiveStatus(activeStatus);
        }
    }

    public static void getLastSeenAndSubscribe(long targetUid,boolean subscribe) {
        UserActiveRequestSender.getInstance().getLastSeenTimeAndSubscribe(targetUid,subscribe);
    }

    public static void unsubscribeUserActive(long targetUid) {
        UserActiveRequestSender.getInstance().unsubscribeUserActive(targetUid);

    }

}
