/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase push registration): the
 * registry serves only AndroidX builds, without FirebaseInstanceIdService. A plain stand-in: no
 * push service can be reached, so no token has been issued.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The push token of this app instance, or null while none has been issued (always, here).
     */
    public String getToken() {
        return null;
    }
}
