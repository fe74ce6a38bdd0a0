/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase push messages); the registry
 * serves only AndroidX builds. A message is read from the extras of the intent that delivers it:
 * "from" is the sender, every other string extra is a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> entries = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!"from".equals(key) && value instanceof String) {
                entries.put(key, (String) value);
            }
        }
        this.from = bundle.getString("from");
        this.data = Collections.unmodifiableMap(entries);
    }

    public String getFrom() {
        return from;
    }

    /**
     * The data entries; empty for a message without data.
     */
    public Map<String, String> getData() {
        return data;
    }
}
