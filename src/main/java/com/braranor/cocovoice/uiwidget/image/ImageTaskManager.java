/*
 * Lazily created singleton whose methods each lock the instance, so the pending-request map and
 * requested-URL set can be shared across threads. Views are registered and removed per URL,
 * snapshot lists can be taken for notifying, and markRequested works as an atomic test-and-set per
 * URL.
 */
package com.braranor.cocovoice.uiwidget.image;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps the pending image requests per URL and the URLs already requested.
 */
public class ImageTaskManager {
    private static ImageTaskManager instance;
    private HashMap<String, ArrayList<PendingRequest>> pendingRequests;
    private HashSet<String> requestedUrls;

    ImageTaskManager() {
        requestedUrls = new HashSet<String>();
        pendingRequests = new HashMap<String, ArrayList<PendingRequest>>();
    }

    /**
     * The class lock makes lazy creation happen only once, even when several threads call this for
     * the first time together.
     */
    public static ImageTaskManager getInstance() {
        synchronized (ImageTaskManager.class) {
            if (instance != null) {
                return instance;
            }
            instance = new ImageTaskManager();
            return instance;
        }
    }

    /**
     * Returns true when another request for the URL was already listed and false for the first.
     * The same view can be added more than once.
     */
    public boolean addRequest(String url, ImageViewEx view) {
        synchronized (this) {
            ArrayList<PendingRequest> requests = pendingRequests.get(url);
            if (requests == null) {
                requests = new ArrayList<PendingRequest>();
                pendingRequests.put(url, requests);
            }

            boolean pending = requests.size() > 0;

            PendingRequest request = new PendingRequest();
            request.setUrl(url);
            request.setView(view);

            requests.add(request);

            return pending;
        }
    }

    public void removeRequest(String url, ImageViewEx view) {
        synchronized (this) {
            ArrayList<PendingRequest> requests = pendingRequests.get(url);
            if (requests == null) {
                return;
            }

            // Only the first entry for the view is removed. The break is needed because removing
            // from an ArrayList while iterating it with for-each would throw
            // ConcurrentModificationException on the next step.
            for (PendingRequest requst : requests) {
                if (requst.getView() == view) {
                    requests.remove(requst);
                    break;
                }
            }

            // An emptied list is dropped, so a later addRequest for the URL returns false again.
            if (requests.size() == 0) {
                pendingRequests.remove(url);
            }
        }
    }

    /**
     * Forgets both the pending views and the requested mark for the URL, so the next markRequested
     * returns false.
     */
    public void clearRequests(String url) {
        synchronized (this) {
            pendingRequests.remove(url);
            requestedUrls.remove(url);
        }
    }

    /**
     * Returns a snapshot copy of the list, or null. The caller uses it outside the lock.
     */
    public ArrayList<PendingRequest> getRequests(String url) {
        synchronized (this) {
            ArrayList<PendingRequest> requests = pendingRequests.get(url);
            return requests == null ? null : new ArrayList<PendingRequest>(requests);
        }
    }

    public boolean markRequested(String url) {
        synchronized (this) {
            // Returns whether the URL was already marked and marks it in the same locked step, so
            // only the first caller sees false.
            boolean requested = requestedUrls.contains(url);
            requestedUrls.add(url);
            return requested;
        }
    }

    public static class PendingRequest {
        private ImageViewEx view;
        private String url;

        public ImageViewEx getView() {
            return view;
        }

        public void setView(ImageViewEx view) {
            this.view = view;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }
}
