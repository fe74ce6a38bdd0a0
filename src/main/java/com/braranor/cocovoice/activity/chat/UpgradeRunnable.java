/*
 * Creates an off-screen FullScreenWebView for a fixed upgrade page; once ready,
 * FullScreenTipManager opens it full-screen.
 */
package com.braranor.cocovoice.activity.chat;

import com.braranor.baba.BabaApplication;

class UpgradeRunnable implements Runnable {

    @Override
    public void run() {
        FullScreenWebView w = new FullScreenWebView(BabaApplication.getAppContext());
        w.loadPageUrl("https://app.example/upgrade/android");
    }

}
