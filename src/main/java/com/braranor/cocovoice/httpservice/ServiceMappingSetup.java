package com.braranor.cocovoice.httpservice;

import android.net.Uri;
import android.text.TextUtils;

import com.obrilia.android.http.ServiceMappingListener;
import com.obrilia.android.http.ServiceMappingManager;
import com.obrilia.android.http.ServiceNode;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.config.ServerConfig;

import java.util.Map;

/**
 * Sets up the service mapping (the list of server nodes behind each service URL) at start: the
 * last mapping is restored from the preferences, every new mapping is saved back there, the
 * mapping is fetched from the allot server named in ServerConfig, and the background refresh is
 * started.
 */
public class ServiceMappingSetup {

    private static final String PREF_MAPPING_CACHE = "service_mapping_cache";
    private static final String MAPPING_PATH = "/allot/mappings";

    private static boolean initialized = false;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        final ServiceMappingManager manager = ServiceMappingManager.getSingleton();
        String cached = BabaApplication.getPreferences().getString(PREF_MAPPING_CACHE, "");
        if (!TextUtils.isEmpty(cached)) {
            manager.loadCachedJSON(cached);
        }
        manager.addMappingListener(new ServiceMappingListener() {
            @Override
            public void onListChanged(Map<String, ServiceNode[]> nodeMap) {
                BabaApplication.getPreferences().putString(PREF_MAPPING_CACHE, manager.toCachedJSON());
            }

            @Override
            public void onPropertyUpdated(Map<String, ServiceNode[]> nodeMap) {
                BabaApplication.getPreferences().putString(PREF_MAPPING_CACHE, manager.toCachedJSON());
            }

            @Override
            public void onServerOK(String host) {
            }

            @Override
            public void onServerFailed(String host) {
            }

            @Override
            public void onAllotFatal(Map<String, ServiceNode[]> nodeMap, boolean isGateway) {
            }

            @Override
            public void onAllotOK() {
            }
        });
        String allotOrigin = originOf(ServerConfig.allotUrl);
        if (allotOrigin != null) {
            manager.setMappingURL(allotOrigin, MAPPING_PATH);
        }
        manager.startMappingMonitor();
    }

    /**
     * Asks the allot server for a fresh mapping now (after the client's region changed).
     */
    public static void setupServiceMapping() {
        ServiceMappingManager.getSingleton().notifyMappingSynchronizing();
    }

    /**
     * "scheme://host[:port]" of the URL, or null when it has none.
     */
    private static String originOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getAuthority() == null) {
            return null;
        }
        return uri.getScheme() + "://" + uri.getAuthority();
    }
}
