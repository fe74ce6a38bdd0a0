/*
 * Queries a public DNS-over-HTTPS JSON endpoint for a fixed host name and turns the answers into
 * service mapping nodes. sendRequest starts an asynchronous GET. On a non-null reply, parsing is
 * posted to the sync handler, where updateServiceMappings builds a map from origin URL to nodes.
 * Each non-empty list is handed to the ServiceMappingManager singleton, which is then notified
 * once. Failures and exceptions are only logged.
 */
package com.braranor.cocovoice.httpservice.google;

import android.text.TextUtils;

import com.obrilia.android.http.ActivityASyncJsonHttpRequestBase;
import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.ServiceMappingManager;
import com.obrilia.android.http.ServiceNode;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class GoogleDnsHelper {
    /**
     * Runs from the Runnable posted in processResult, not on the HTTP callback itself.
     */
    static void handleResponse(JSONObject json) {
        updateServiceMappings(json);
    }

    public static void sendRequest() {
        AZusLog.d("GoogleDns", "doGoogleDnsRequest");
        final ActivityASyncJsonHttpRequestBase  request = new ActivityASyncJsonHttpRequestBase(BabaApplication.getAppContext()) {

            @Override
            public void processResult(JSONObject json) {
                if (json == null) {
                    AZusLog.e("GoogleDns", "process failed, json response empty");
                    return;
                }
                // Posting moves parsing and the mapping updates onto the sync handler's thread
                // instead of the request callback.
                CocoServerNotifyImplBase.getSyncHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handleResponse(json);
                    }
                });
            }

            @Override
            public void processFailed(AsyncHttpRequestBase.EFailType eFailType, int ncount, String strErr, JSONObject jsonResponse) {
                // Only logged, with the count argument; nothing here retries.
                AZusLog.e("GoogleDns", "process failed:" + ncount);
            }

            @Override
            public String getUrl() {
                return "https://dns.google.com/resolve?name=xxx.messenger.example";
            }
        };
        try {
            // Any Throwable raised while starting the request is caught and logged, so the caller
            // of sendRequest does not see it.
            request.aGet(null);
        } catch (Throwable e) {
            AZusLog.e("GoogleDns", "send request post EXCEPTION");
        }
    }

    private static void updateServiceMappings(JSONObject jsonResponse) {
        try {
            AZusLog.d("GoogleDns", "process processResult success:" + jsonResponse.toString());
            GoogleDnsResponse dnsResponse = JSONUtils.fromJson(jsonResponse, GoogleDnsResponse.class);
            // A zero Status with a non-null Answer list is required; otherwise nothing is updated
            // and no notification is sent.
            if (dnsResponse.Status == 0 && dnsResponse.Answer != null) {
                Map<String, List<ServiceNode>> mappingsMap = new HashMap<>();
                final List<String> baseUrls = new ArrayList<>();
                for (GoogleDnsData answer : dnsResponse.Answer) {
                    // Only type-1 answers are used; other types, and answers with an empty name,
                    // are skipped.
                    if (answer.type == 1) {
                        String rawName = answer.name;
                        if (TextUtils.isEmpty(rawName))
                            continue;
                        // The trailing dot is stripped, so a.example. becomes a.example, while a
                        // name that is only a dot is skipped.
                        if (rawName.endsWith(".")) {
                            if (rawName.length() <= 1)
                                continue;
                            rawName = rawName.substring(0, rawName.length() - 1);
                        }
                        String baseUrl = "https://" + rawName;
                        // The first time a host appears, and it is not the fixed origin itself, a
                        // node for the host URL is added under the fixed origin key; baseUrls
                        // prevents a second such node.
                        if (!baseUrls.contains(baseUrl) && !"https://dns.onesixtwosix.com".equals(baseUrl)) {
                            List<ServiceNode> nodes = mappingsMap.get("https://dns.onesixtwosix.com");
                            if (nodes == null) {
                                nodes = new ArrayList<>();
                                mappingsMap.put("https://dns.onesixtwosix.com", nodes);
                            }
                            ServiceNode node2 = new ServiceNode();
                            node2.url = baseUrl;
                            node2.synced = System.currentTimeMillis();
                            nodes.add(node2);
                            baseUrls.add(baseUrl);
                        }
                        List<ServiceNode> nodes = mappingsMap.get(baseUrl);
                        if (nodes == null) {
                            nodes = new ArrayList<>();
                            mappingsMap.put(baseUrl, nodes);
                        }
                        ServiceNode node1 = new ServiceNode();
                        node1.url = "https://" + answer.data;
                        node1.synced = System.currentTimeMillis();
                        nodes.add(node1);
                    }
                }

                // updateMappingNodes is called once per key with a non-empty list, and
                // notifyMappingSynchronizing is called once afterwards; both are skipped when no
                // usable answer was found.
                if (mappingsMap.size() > 0) {
                    Iterator<Map.Entry<String, List<ServiceNode>>> itr = mappingsMap.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry<String, List<ServiceNode>> entry = itr.next();
                        String originUrl = entry.getKey().toString();
                        List<ServiceNode> nodes = mappingsMap.get(originUrl);
                        int nodeSize = nodes.size();
                        if (nodeSize > 0)
                            ServiceMappingManager.getSingleton().updateMappingNodes(originUrl, nodes.toArray(new ServiceNode[nodeSize]), false);
                    }

                    ServiceMappingManager.getSingleton().notifyMappingSynchronizing();
                }
            }
        } catch (Exception e) {
            // Exceptions from parsing or updating are logged and not rethrown.
            AZusLog.e("GoogleDns", "update service mappings EXCEPTION: " + e);
        }
    }
}
