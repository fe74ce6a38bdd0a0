/*
 * Singleton that turns rich-media chat messages from sender uid 10000 into on-screen promotions,
 * either as popups or as full-screen pages. Popups wait in a queue and are shown as
 * RichMediaDialog one at a time, and each dismissal shows the next. Full-screen URLs are preloaded
 * into off-screen FullScreenWebView instances. When a view reports ready through onPageReady, it
 * moves from loadedWebViews to pendingWebViews and FullScreenNotificationWebviewActivity is
 * started for its URL, and a later takeWebView call removes and returns that view. Showing
 * anything requires the foreground activity to be a CocoBaseActivity with a logged-in user;
 * otherwise items stay queued until tryShowNext.
 */
package com.braranor.cocovoice.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.ResourceAsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.dao.model.blobs.RichMediaBlob;
import com.braranor.cocovoice.dao.model.chatmessage.RichMediaChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FullScreenTipManager {

    /**
     * URLs that arrived while no activity was in the foreground and are waiting to be preloaded.
     */
    private List<String> pendingFullScreenUrls = new ArrayList<String>();

    /**
     * Views still loading, keyed by URL. They move to pendingWebViews once their page reports
     * ready.
     */
    private Map<String, FullScreenWebView> loadedWebViews = new HashMap<String, FullScreenWebView>();
    /**
     * Views whose page is ready, waiting to be taken by URL.
     */
    private Map<String, FullScreenWebView> pendingWebViews = new HashMap<String, FullScreenWebView>();

    // popup
    private List<RichMediaChatMessage> pendingPopups = new ArrayList<RichMediaChatMessage>();
    /**
     * Non-null while a popup is on screen; this is what keeps popups to one at a time.
     */
    private RichMediaDialog currentDialog;

    private static FullScreenTipManager instance;

    private FullScreenTipManager() {}

    public static synchronized FullScreenTipManager getInstance() {
        if (instance == null) {
            instance = new FullScreenTipManager();
        }
        return instance;
    }

    /**
     * Removing the entry hands each preloaded view out at most once. Returns null if the URL is
     * not ready or was already taken.
     */
    public FullScreenWebView takeWebView(String url) {
        return pendingWebViews.remove(url);
    }

    public void onRichMediaReceived(RichMediaChatMessage msg) {
        if (msg.fromuid != 10000) {
            return;
        }

        RichMediaBlob blob = msg.getBlobObj();
        // A blob flagged as both popup and full-screen is handled only as a popup because of the
        // if/else below.
        if (!blob.fullScreen && !blob.popup) {
            return;
        }

        if (blob.popup) {
            if (!TextUtils.isEmpty(blob.prewImgUrl)) {
                // With a preview image, the popup is queued only after the image request succeeds;
                // see processResult.
                new PreviewImageRequest(BabaApplication.getAppContext(), msg).aGet(null);
            } else {
                pendingPopups.add(msg);
                showNextPopup();
            }
        } else if (blob.fullScreen) {
            // With no foreground activity the URL waits. Otherwise preloading starts at once.
            if (CocoBaseActivity.foregroundActivity == null) {
                pendingFullScreenUrls.add(blob.url);
            } else {
                preloadWebView(blob.url);
            }
        }
    }

    private boolean showNextPopup() {
        // Returns false when a dialog is already showing or nothing is queued; tryShowNext relies
        // on this to fall through to full-screen items.
        if (currentDialog != null || pendingPopups.isEmpty()) {
            return false;
        }

    	// if user is login, show it; OR cannot show.
    	Activity activity = CocoBaseActivity.foregroundActivity;
        if (activity != null && activity instanceof CocoBaseActivity) {
            CocoBaseActivity ca = (CocoBaseActivity)activity;
            // The message is removed from the queue only after these checks pass, so it stays
            // queued when no user is logged in.
            if (!ca.isUserLoggedIn()) {
                return false;
            }
        } else {
            return false;
        }

        // Popups are shown first-in, first-out.
        RichMediaChatMessage msg = pendingPopups.remove(0);
        currentDialog = new RichMediaDialog(activity, msg.getBlobObj(), msg.getDisplaytime());
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field before calling showNextPopup lets the next queued popup open
                // straight from this dismissal callback.
                currentDialog = null;
                showNextPopup();
            }
        });
        currentDialog.show();

        // Marks the blob as shown and saves the message with its own session type.
        msg.getBlobObj().hasPoped = true;
        ChatMessageSender.saveMessage(msg, msg.getSessionType());

        return true;
    }

    private void showNextFullScreen() {
        // Opens one ready URL without removing it; which one is picked from the HashMap is
        // unspecified when several are ready.
        if (pendingWebViews.size()>0) {
            Iterator<String> iter = pendingWebViews.keySet().iterator();
            if (iter.hasNext()) {
                openFullScreenActivity(iter.next());
            }
        } else if (pendingFullScreenUrls.size() > 0) {
            // Otherwise starts preloading one waiting URL; its activity opens later through
            // onPageReady.
            preloadWebView(pendingFullScreenUrls.remove(0));
        }
    }

    public void tryShowNext() {
        if (!isActivityReady(CocoBaseActivity.foregroundActivity)) {
            return;
        }
        // Popups take priority. Full-screen items are tried only when no popup was opened now,
        // which includes the case where a dialog is already on screen.
        if (showNextPopup()) {
            return;
        }
        showNextFullScreen();
    }

    public void onPageReady(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A view not created by preloadWebView, such as the one in UpgradeRunnable, is not in
        // loadedWebViews. Nothing is queued for it, but the activity is still opened for its URL.
        FullScreenWebView webview = loadedWebViews.remove(url);
        if (webview != null) {
            pendingWebViews.put(url, webview);
        }
        openFullScreenActivity(url);
    }

    private void openFullScreenActivity(String url) {
    	Activity activity = CocoBaseActivity.foregroundActivity;
        if (!isActivityReady(activity)) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(activity, FullScreenNotificationWebviewActivity.class);
            intent.putExtra("KEY_URL", url);
            activity.startActivity(intent);
        } catch (Exception e) {
            AZusLog.e("FullScreenTipManager", "exception exception");
        }
    }

    private void preloadWebView(final String url) {
        // WebViews must be created on the main thread. The check inside run skips a URL that is
        // already loading or ready, so duplicate messages create only one view.
        BabaApplication.mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (loadedWebViews.get(url) != null || pendingWebViews.get(url) != null) {
                    return;
                }
                FullScreenWebView webview = new FullScreenWebView(BabaApplication.getAppContext());
                webview.loadPageUrl(url);
                loadedWebViews.put(url, webview);
            }
        });
    }

    /**
     * Only the queues are replaced; currentDialog is kept, so a dialog still on screen keeps
     * blocking popups until it is dismissed.
     */
    public void reset() {
        pendingFullScreenUrls = new ArrayList<String>();
        loadedWebViews = new HashMap<String, FullScreenWebView>();
        pendingWebViews = new HashMap<String, FullScreenWebView>();

        pendingPopups = new ArrayList<RichMediaChatMessage>();
    }

    private boolean isActivityReady(Activity activity) {
    	if (activity != null && activity instanceof CocoBaseActivity) {
            CocoBaseActivity ca = (CocoBaseActivity)activity;
            return ca.isUserLoggedIn();
        }
        return false;
    }

    /**
     * Downloads a popup's preview image and queues the popup once the download succeeds.
     */
    private class PreviewImageRequest extends ResourceAsyncHttpRequestBase {

        private RichMediaChatMessage message;

        private PreviewImageRequest(Context context, RichMediaChatMessage message) {
            super(context);
            this.message = message;
        }

        @Override
        public String getUrl() {
            return message.getBlobObj().prewImgUrl;
        }

        @Override
        public void launchProgress() {

        }

        @Override
        public void publishProgress(long current, long total) {

        }

        @Override
        public void processResult(String path) {
            // An empty result path neither queues the popup nor retries.
            if (!TextUtils.isEmpty(path)) {
                pendingPopups.add(message);
                showNextPopup();
            }
        }

        @Override
        public void processFailed(AsyncHttpRequestBase.EFailType failType, int responseCode, String contentData) {
            scheduleRetry();
        }

        @Override
        public void processCanceled() {
            scheduleRetry();
        }

        /**
         * Each failure or cancel posts a fresh request 5 seconds later on the work handler, with
         * no limit on the number of attempts.
         */
        private void scheduleRetry() {
            CocoServerNotifyImplBase.getWorkHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    new PreviewImageRequest(BabaApplication.getAppContext(), message).aGet(null);
                }
            }, 5*1000);
        }
    }

}
