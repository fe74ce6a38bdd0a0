/*
 * Keeps up to six recently added phone numbers, newest first.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentPersonObject {

    public List<String> recentAddPhones;

    public RecentPersonObject(){
        recentAddPhones = new ArrayList<String>();
    }

    public void addNewPhone(String phone){
        // Empty or already-listed numbers are ignored, so a repeat keeps its old position rather
        // than moving to the front.
        if(!TextUtils.isEmpty(phone) && !recentAddPhones.contains(phone)){
            recentAddPhones.add(0, phone);
        }
        // 6 at most
        if(recentAddPhones.size() > 6){
            // Drops the oldest entry at the tail.
            recentAddPhones.remove(recentAddPhones.size() - 1);
        }
    }

    public void removePhone(String phone){
        if(!TextUtils.isEmpty(phone)){
            recentAddPhones.remove(phone);
        }
    }
}
