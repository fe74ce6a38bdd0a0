/*
 * Process-wide static store for a base URL and the list of social plugin descriptors, with lookups
 * by plugin type. Values are set from outside through setUrl and setPlugins and read by every
 * caller.
 */
package com.braranor.cocovoice.activity.social.plugin;

import com.selvevik.javaserver.misc.proto.SocialPluginPB;

import java.util.ArrayList;
import java.util.List;

public class SocialPluginManager {

    private static String url = "";
    private static List<SocialPluginPB> plugins = new ArrayList<>();

    public static void setUrl(String url) {
        SocialPluginManager.url = url;
    }

    public static String getUrl() {
        return url;
    }

    /**
     * Null is ignored so the previous list stays; any other list is stored by reference, not
     * copied.
     */
    public static void setPlugins(List<SocialPluginPB> plugins) {
        if (plugins == null) {
            return;
        }

        SocialPluginManager.plugins = plugins;
    }

    /**
     * The first plugin whose type matches decides the result; an empty list or an unknown type
     * gives false.
     */
    public static boolean isVisible(Integer type) {
        if (plugins != null && plugins.size() > 0) {
            for (SocialPluginPB pb : plugins) {
                if (pb.social_plugin_type == type) {
                    return pb.visible;
                }
            }
        }
        return false;
    }

    /**
     * Returns the URL of the first matching plugin, or an empty string when none matches.
     */
    public static String getUrlForType(Integer type) {
        if (plugins != null && plugins.size() > 0) {
            for (SocialPluginPB pb : plugins) {
                if (pb.social_plugin_type == type) {
                    return pb.url;
                }
            }
        }
        return "";
    }
}
