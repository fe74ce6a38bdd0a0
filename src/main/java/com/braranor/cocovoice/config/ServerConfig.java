package com.braranor.cocovoice.config;

import com.braranor.cocovoice.consts.AppConstants;

/**
 * The server addresses of the new code set. They start as the url_* settings that AppConstants
 * reads (res/values/arrays_server.xml: the stand-in server on this machine by default) and may be
 * pointed elsewhere at run time, before the requests that read them are made.
 */
public class ServerConfig {

    /** Base of the signup calls (user/signup2/*.json) and of rpc2/req.json. */
    public static String baseUrl = AppConstants.URL_SIGNUP_HTTP;

    /** Base of the tracking calls (user/pagetrack.json...). */
    public static String API_BASE_URL = AppConstants.URL_LOGTRACK;

    /** Allot url that lists the access servers of the socket. */
    public static String allotUrl = AppConstants.URL_ALLOT;

    /** rpc2/req.json base of voice call requests over http. */
    public static String alternateBaseUrl = AppConstants.URL_VOICECALLHTTPPROXY;

    /** rpc2/req.json base of video call requests over http. */
    public static String backupBaseUrl = AppConstants.URL_VIDEOCALLHTTPPROXY;

    /** The app configuration file (soma.cfg). */
    public static String configUrl = AppConstants.URL_SOMA_CONFIG;

    /** The voip configuration file. */
    public static String voipConfigUrl = AppConstants.URL_VOIP_CONFIG;

    /** Where the sticker sets' files (covers, banners, zips) are served: its "sticker/" folder. */
    public static String stickerUrl = AppConstants.URL_HTTP;

    /** The file server that takes uploads (pictures, voice, video, files, avatars). */
    public static String uploadUrl = AppConstants.URL_TCPUPLOAD;

    /**
     * "host:port" of the socket servers; null takes AppConstants.getDefaultSocketServers().
     */
    public static String[] socketServers = null;

    /** Broadcast that closes the open pickers and galleries. */
    public static final String ACTION_FINISH_ACTIVITY = "ACTION_FINISH_ACTIVITY";
    public static final String FINISH_ACTION = ACTION_FINISH_ACTIVITY;

    /**
     * The socket servers to log in to, "host:port" each.
     */
    public static String[] getLastLoginSrvs() {
        String[] srvs = socketServers;
        if (srvs != null && srvs.length > 0) {
            return srvs.clone();
        }
        return AppConstants.getDefaultSocketServers();
    }
}
