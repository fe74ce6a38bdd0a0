/*
 * Holds the string keys for broadcast-style actions and extras, a few numeric codes and timings,
 * and the server endpoints the app uses, grouped by feature into nested interfaces. The endpoint
 * fields are read once, when the class initializes, from Android string-array resources through
 * the application context, and each takes the entry at URL_INDEX. getDefaultSocketServers builds
 * the socket server list from URL_SOCKET. It asks ServiceMappingManager to resolve a tcp URL, cuts
 * each resolved URL down to host and port, and appends URL_SOCKET itself as the last choice. The
 * nested interfaces only hold constants and share no state.
 */
package com.braranor.cocovoice.consts;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.ServiceMappingManager;
import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and the class is used without instances. Its static initializer runs the
 * resource lookups below by calling ApplicationHelper.getContext().getResources(), so the context
 * returned has to be usable when the class is first initialized. Only the literal String and int
 * finals are compile-time constants. Reading one of those does not initialize the class. Touching
 * URL_HTTP, ACTION_FINISH_ACTIVITY or getDefaultSocketServers does.
 */
public class AppConstants {

    /**
     * Its value is the same text as its name. Like every literal constant here, it is copied into
     * calling classes when they compile, so a changed value only reaches callers that are
     * recompiled.
     */
    public static final String kNEXT_ROWID_RANGEBEGIN = "kNEXT_ROWID_RANGEBEGIN";

    /**
     * Action names for the login-server connection states. The values follow no single pattern:
     * most are lower-case action_loginserver_ strings, but EVT_ACTION_NETLOST is its own
     * upper-case name, so match on the constant rather than rebuilding the text from a pattern.
     */
    public static final String EVT_ACTION_LOGING = "action_loginserver_loging";
    public static final String EVT_ACTION_LOGINSERVER_FAIL = "action_loginserver_fail";
    public static final String EVT_ACTION_LOGINSERVER_SUCCESS = "action_loginserver_success";
    public static final String EVT_ACTION_LOGINSERVER_RESUCCESS = "action_loginserver_resuccess";
    public static final String EVT_ACTION_NETLOST = "EVT_ACTION_NETLOST";
    public static final String EVT_ACTION_MANUALLOGOUT="action_loginserver_manuallogout";

    /**
     * Keys that go with the login-failure action. Each value is the same text as its field name.
     */
    public static final String EVT_LOGINFAIL_ERRCODE = "EVT_LOGINFAIL_ERRCODE";
    public static final String EVT_LOGINFAIL_EXTRADATA = "EVT_LOGINFAIL_EXTRADATA";

    /**
     * COCO_ID_INDEX is a plain key string. INVALID_ID is -1, the same number as RpcRetCode.FAIL.
     */
    public static final String COCO_ID_INDEX = "cocoIdIndex";
    public static final int INVALID_ID = -1;

    /**
     * Picks which entry of each endpoint string array is used. The value 1 means the second entry,
     * so every array read below needs at least two items. Otherwise the static initializer throws
     * ArrayIndexOutOfBoundsException, surfaced as ExceptionInInitializerError, and later uses of
     * the class fail with NoClassDefFoundError.
     */
    public static final int URL_INDEX = 1;

    /**
     * Each endpoint comes from its own string-array resource at URL_INDEX, so changing URL_INDEX
     * switches all of them together. The values are computed once and stay fixed for the life of
     * the process.
     */
    public static final String URL_HTTP = ApplicationHelper.getContext().getResources().getStringArray(R.array.url_http)[URL_INDEX];
    public static final String URL_ALLOT = ApplicationHelper.getContext().getResources().getStringArray(R.array.url_allot)[URL_INDEX];

    /**
     * URL_SOCKET plays two roles in getDefaultSocketServers. It is wrapped into the URL handed to
     * the resolver, and it is also returned as is, as the fallback and last entry.
     */
    public static final String URL_SOCKET = ApplicationHelper.getContext().getResources().getStringArray(R.array.url_socket)[URL_INDEX];
    public static final String URL_LOGTRACK = ApplicationHelper.getContext().getResources().getStringArray(R.array.url_logtrack)[URL_INDEX];
    /**
     * This one reads the url_http_base array, not url_http, so it can differ from URL_HTTP.
     */
    public static final String URL_SIGNUP_HTTP = ApplicationHelper.getContext().getResources().getStringArray(R.array.url_http_base)[URL_INDEX];
    public static final String URL_IMHTTPPROXY = ApplicationHelper.getContext().getResources().getStringArray(R.array.url_httpproxy)[URL_INDEX];
    public static final String URL_VOIP_CONFIG = ApplicationHelper.getContext().getResources().getStringArray(R.array.url_voip_config)[URL_INDEX];
    public static final String URL_SOMA_CONFIG = ApplicationHelper.getContext().getResources().getStringArray(R.array.url_soma_config)[URL_INDEX];

    /**
     * Voice and video proxies read separate arrays, so the two can point at different hosts.
     */
    public static final String URL_VOICECALLHTTPPROXY = ApplicationHelper.getContext().getResources().getStringArray(R.array.url_httpvoicecall)[URL_INDEX];
    public static final String URL_VIDEOCALLHTTPPROXY = ApplicationHelper.getContext().getResources().getStringArray(R.array.url_httpvideocall)[URL_INDEX];

    public static final String URL_TCPUPLOAD = ApplicationHelper.getContext().getResources().getStringArray(R.array.url_tcpupload)[URL_INDEX];

    /**
     * This field is not final, so it is not a compile-time constant. Any code can reassign it, and
     * each read goes through the static field, which initializes the class and runs all the
     * resource lookups above.
     */
    public static String ACTION_FINISH_ACTIVITY = "ACTION_FINISH_ACTIVITY";

    /**
     * Returns host-and-port strings in the order the resolver gave them, with URL_SOCKET always
     * last. The result is never null and never empty. Duplicates are kept, so a resolved entry
     * equal to URL_SOCKET shows up twice. The resolver is called on every invocation, and its
     * answer is not stored here.
     */
    public static String[] getDefaultSocketServers() {
        String strServiceUrl = "tcp://" + URL_SOCKET + "/";
        String[] ipstring = ServiceMappingManager.getSingleton().resolveServiceURL(strServiceUrl);


        String[] target_socketServers;
        // A null or empty answer from the resolver leaves a one-element array holding the
        // configured endpoint exactly as the resource gives it.
        if (ipstring == null || ipstring.length == 0) {

            target_socketServers = new String[1];
            target_socketServers[0] = URL_SOCKET;
        } else {
            /*host+port*/
            List<String> tmp = new ArrayList<String>();
            String prefix = "tcp://";
            int start = prefix.length();
            for (String url : ipstring) {
                // Null entries and entries with any other scheme are skipped without notice. If
                // every entry is skipped, the result holds only URL_SOCKET.
                if (url == null || !url.startsWith(prefix)) {
                    continue;
                }
                String tmpurl = url.substring(start);
                // drop the path after host:port
                int index = tmpurl.indexOf('/');
                if (index != -1) {
                    tmpurl = tmpurl.substring(0, index);
                }
                tmp.add(tmpurl);

            }
            // Appending the configured endpoint after the resolved ones keeps it as the final
            // choice, and the list can never come out empty.
            tmp.add(URL_SOCKET);
            // The array passed in is sized to the list, so toArray fills and returns that same
            // array.
            target_socketServers = tmp.toArray(new String[tmp.size()]);
        }
        return target_socketServers;

    }

    /**
     * Numeric return codes, 0 for OK and -1 for FAIL. Fields declared in an interface are
     * implicitly public static final, so none of the constants in the nested interfaces can be
     * reassigned.
     */
    public interface RpcRetCode {
        public static final int OK = 0;
        public static final int FAIL = -1;
    }

    /**
     * Key name retCode, kept apart from the numeric codes above.
     */
    public interface RpcRetKey {
        public static final String KEY_RETCODE = "retCode";
    }

    /**
     * The key code plus two numbers: 0 as the default and 2 for IOException. These fields leave
     * out final, but interface fields are final anyway, so they behave like every other constant
     * here.
     */
    public interface NetWorkErrorCode {
        public static String Code = "code";
        public static int Default_Code = 0;

        public static int IOException_Code = 2;
    }

    /**
     * Most action values in this group end in _end, but ACTION_REPLACEIMAGEBLOB and
     * ACTION_SEARCH_LOCATION_SELECTED do not. Every EXTRA_ value here begins with extra_.
     */
    public interface SnsAction {
        public static final String ACTION_GETTOPICDETAIL_END = "action_getTopicDetail_end";
        public static final String ACTION_LIKETOPIC_END = "action_likeTopic_end";
        public static final String ACTION_DISLIKETOPIC_END = "action_dislikeTopic_end";
        public static final String ACTION_POSTTOPICCOMMENT_END = "action_postTopicComment_end";
        public static final String ACTION_DELTOPICCOMMENT_END = "action_delTopicComment_end";
        public static final String ACTION_GET_USER_RECENTSNSDATA_END = "action_getUserRecentSnsData_end";
        public static final String ACTION_GET_USER_NEXTPAGESNSDATA_END = "action_getUserNextPageSnsData_end";
        public static final String ACTION_REFRESHSNSDATA_END = "action_refreshSnsData_end";
        public static final String ACTION_SYNCSNSDATA_END = "action_syncSnsData_end";
        public static final String ACTION_ACKSNSEVT_END = "action_ackSnsEvt_end";
        public static final String ACTION_GET_USER_SNSPROFILEIMG_END = "action_getUserSnsProfileImg_end";
        public static final String ACTION_REPLACEIMAGEBLOB = "action_replace_imageblob";
        public static final String ACTION_POSTTOPIC_END = "action_postTopic_end";
        public static final String ACTION_DELTOPIC_END = "action_delTopic_end";
        public static final String ACTION_MODIFY_USERCOVER_END = "action_modifyUserCover_end";
        public static final String ACTION_GET_USERCOVER_END = "action_getUserCover_end";
        public static final String ACTION_SEARCH_LOCATION_SELECTED = "action_search_location_selected";

        public static final String EXTRA_ROWID = "extra_rowid";
        public static final String EXTRA_ERRCODE = "extra_errcode";
        public static final String EXTRA_INTENT_HAS_MORE = "extra_intent_has_more";
        public static final String EXTRA_MODELNAME = "extra_modelname";
        public static final String EXTRA_INTENT_SNS_MSGEVTIDS = "extra_intent_sns_msgevtids";
        public static final String EXTRA_TOPICID = "extra_topicid";
        public static final String EXTRA_REPLYTOUID = "extra_replyto_uid";
        public static final String EXTRA_REPLACEBLOB = "extra_replaceblob";
    }

    /**
     * EXTRA_FRIENDID's value begins with action_ rather than extra_, and
     * ACTION_GET_RECENT_CALLLOGS has no prefix at all. Code should use the constants instead of
     * rebuilding the strings from the naming pattern.
     */
    public interface FriendShipAction {
        public static final String ACTION_GETBLOCKLIST_END = "action_getblocklist_end";
        public static final String ACTION_BLOCKCONTACT_END = "action_blockContact_end";
        public static final String ACTION_GETMATCHUSERS_END = "action_getmatchusers_end";
        public static final String EXTRA_ERRCODE = "extra_errcode";
        public static final String EXTRA_FRIENDID = "action_friendid";
        public static final String ACTION_GET_RECENT_CALLLOGS = "getrecentphonecalllogs";
    }

    /**
     * Each value here is the same text as its field name, in capitals, except EXTRA_ERRCODE.
     */
    public interface UserActiveAction {
        public static final String ACTION_USERACTIVE_HEARTBEAT = "ACTION_USERACTIVE_HEARTBEAT";
        public static final String ACTION_UPLOAD_USERACTIVE_STATUS = "ACTION_UPLOAD_USERACTIVE_STATUS";
        public static final String ACTION_GET_BATCHUSER_LASTSEEN = "ACTION_GET_BATCHUSER_LASTSEEN";
        public static final String ACTION_GETLASTSEEN_AND_SUBSRIBE = "ACTION_GETLASTSEEN_AND_SUBSRIBE";
        public static final String ACTION_UNSUBSCRIBE_USERACTIVE = "ACTION_UNSUBSCRIBE_USERACTIVE";
        public static final String EXTRA_ERRCODE = "extra_errcode";
    }


    public interface UserBackgroundAction {
        public static final String ACTION_GETCHATBACKGROUNDLIST = "ACTION_GETCHATBACKGROUNDLIST";
        public static final String EXTRA_ERRCODE = "extra_errcode";
    }

    /**
     * EXTRA_ERRCODE has the value extra_errcode, the same text used by several other groups.
     * Because equal strings are the same key, any of those constants reads the same extra.
     */
    public interface FriendAction {
        public static final String ACTION_READCONTACT_END = "action_readcontact_end";
        public static final String ACTION_ACCEPT_END = "action_accept_end";
        public static final String ACTION_REMOVE_END = "action_remove_end";
        public static final String ACTION_SYNFRIENDLIST_END = "action_synfriendlist_end";
        public static final String ACTION_UPDATA_COCOFRIEND_END = "action_updata_cocofriend_end";
        public static final String ACTION_UPDATE_NOTIFSTATUS_END = "action_update_notification_status_end";
        public static final String ACTION_FRIENDS_REACH_LIMIT = "action_friends_reach_limit";

        public static final String ACTION_INVITEDFRIEND_LOADALL = "action_invitedfriend_loadall";
        public static final String EXTRA_ERRCODE = "extra_errcode";
    }

    /**
     * User-setting actions mix two styles, some ending in _end and some not. The value of each
     * constant, not its name, is what senders and receivers must agree on.
     */
    public interface UserAction {
        public static final String ACTION_GETSIMPLE_END = "action_getsimple_end";
        public static final String ACTION_UPDATENAME_END = "action_updatename_end";
        public static final String ACTION_UPDATEPREVIEW_END = "action_updatepreview_end";
        public static final String ACTION_UPDATESTATUS_END = "action_updatestatus_end";
        public static final String ACTION_UPDATEALERT_END = "action_updatealert_end";
        public static final String ACTION_UPDATEVIBRATE_END = "action_updatevibrate_end";
        public static final String ACTION_UPDATEDEVICETOKEN_END = "action_updatedevicetoken_end";
        public static final String ACTION_DEALGROUP_TO_FAV = "action_dealgroup_to_fav";
        public static final String ACTION_UPDATEAVATAR_END = "action_updateavatar_end";
        public static final String ACTION_UPDATE_STATUSPRIVACY = "action_update_statusPrivacy";
        public static final String ACTION_UPDATE_LASTSEENPRIVACY = "action_update_lastseenPrivacy";
        public static final String ACTION_UPDATE_AVATARPRIVACY = "action_update_avatarPrivacy";
        public static final String ACTION_UPDATE_HAVEREAD_PRIVACY = "action_update_haveread_privacy";
        public static final String ACTION_UPDATE_AUTOSAVEGALLERY = "action_update_Auto_SaveGallery";
        public static final String ACTION_UPDATE_CALLS_ACCEPTONLYFRIEND_END = "action_calls_accept_only_friend_end";
        public static final String ACTION_UPDATE_USERECC = "action_update_user_ecc";
        public static final String ACTION_GET_USERECC = "action_get_user_ecc";

        public static final String ACTION_UPDATE_AUTODOWNLOAD_OPTION = "action_updateAutodownloadOption";

        public static final String ACTION_RESET_AUTODOWNLOAD_OPTION = "action_resetAutodownloadOption";

        public static final String ACTION_UPDATE_USER_SILENT = "action_update_user_silent";

        public static final String ACTION_DELETE_ACCOUNT = "action_delete_account";

        public static final String ACTION_GETCOCOACCOUNTCONFIG_END = "action_getCocoAccountConfig_end";

        public static final String ACTION_UPDATEPROFILEPICTURE_END = "action_updateaprofilepicture_end";

        public static final String ACTION_USER_LOADFINISH = "action_user_loadfinish";

        public static final String ACTION_COCOACCOUNT_LOGOUT_END = "action_cocoaccount_logout_end";

        public static final String ACTION_GET_BATCH_USERECC = "action_get_batch_user_ecc";

        public static final String ACTION_GET_BABAACCOUNT_END = "action_get_babaAccount_end";

        public static final String EXTRA_ERRCODE = "extra_errcode";
    }

    /**
     * Web-login action names share the action_ prefix with the error key extra_errcode.
     */
    public interface WebLoginAction {
        public static final String ACTION_WEBLOGIN_CONFIRM = "action_weblogin_confirm";
        public static final String ACTION_WEBLOGIN_CHECK = "action_weblogin_check";
        public static final String ACTION_WEBLOGIN_UPDATE_MOBSTAT = "action_weblogin_update_mobstat";
        public static final String ACTION_WEB_REMOVE_AUTH = "action_web_removeauth";
        public static final String EXTRA_ERRCODE = "extra_errcode";
    }

    /**
     * Web-session actions use the action_websession_ prefix, with the same extra_errcode key as
     * most other groups.
     */
    public interface WebSessionAction {
        public static final String ACTION_SYNC_SESSION = "action_websession_sync";
        public static final String ACTION_DELETE_SESSION = "action_websession_delete";
        public static final String EXTRA_ERRCODE = "extra_errcode";
    }

    /**
     * The group error key is ERRCODE, with value ERRCODE, unlike the extra_errcode used by most
     * groups. Group results therefore need this key, not another group's EXTRA_ERRCODE.
     */
    public interface GroupAction {
        public static final String ACTION_CREATEGROUP_END = "action_creategroup_end";
        public static final String ACTION_REMOVEUSER_END = "action_removeuser_end";
        public static final String ACTION_ADDGROUPUSER_END = "action_addgroupuser_end";
        public static final String ACTION_GROUPRENAME_END = "action_grouprename_end";
        public static final String ACTION_MARKSILENT_END = "action_marksilent_end";
        public static final String ACTION_SEND_BLOCKLIST_END = "action_send_blocklist_end";
        public static final String ACTION_UPDATE_GROUPAVATAR_END = "action_update_groupavatar_end";
        public static final String ACTION_GETQRCODE_END = "action_getqrcode_end";
        public static final String ACTION_ADDUSER_BYQRCODE_END = "action_adduser_byqrcode_end";
        public static final String ACTION_GETGROUPINFO_END = "action_getgroupinfo_end";
        public static final String ACTION_GET_ALLGROUPINFO = "action_get_allgroupinfo";
        public static final String ACTION_ADDGRPUSER_BYSHARELINK = "action_addgrpuser_bysharelink";
        public static final String ACTION_GETGROUP_SHARELINK = "action_getgroup_sharelink";
        public static final String ACTION_REVOKEGROUP_SHARELINK = "action_revokegroup_sharelink";
        public static final String ACTION_QUERYGROUP_SHARELINK = "action_querygroup_sharelink";
        /**
         * ACTION_GROUPVOIP_INVITE's value is spelled groupvovip, so it differs from the groupvoip
         * prefix of the other call actions.
         */
        public static final String ACTION_GROUPVOIP_INVITE = "action_groupvovip_invite";
        public static final String ACTION_GROUPVOIP_INVITENEW = "action_groupvoip_invitenew";
        public static final String ACTION_GROUPVOIP_INVITENEW_NO_CHECK_MIN = "action_groupvoip_invitenew_nocheck_min";
        public static final String ACTION_GROUPVOIP_JOIN = "action_groupvoip_join";
        public static final String ACTION_GROUPVOIP_INVITEMEMBER = "action_groupvoip_invitemember";
        public static final String ACTION_MAKE_ADMIN_END = "action_make_admin_end";
        public static final String ACTION_SCANQRCODE_END = "action_scanqrcode_end";
        public static final String EXTRA_GID = "extra_gid";
        public static final String ERRCODE = "ERRCODE";
    }

    /**
     * Sticker actions carry a separate error key for each action, each value ending in _errcode,
     * instead of one shared EXTRA_ERRCODE. EXTRA_STICKERID's value begins with action_.
     */
    public interface StickerAction {
        public static final String ACTION_GETSTICKERDETAIL_END = "action_getstickerdetail_end";
        public static final String ACTION_GETSTICKERDETAIL_ERRCODE = "action_getstickerdetail_errcode";
        public static final String ACTION_REMOVE_END = "action_remove_end";
        public static final String ACTION_REMOVE_ERRCODE = "action_remove_errcode";
        public static final String ACTION_SYNSTICKERLIST_END = "action_synstickerlist_end";
        public static final String ACTION_SYNSTICKERLIST_ERRCODE = "action_synstickerlist_errcode";
        public static final String ACTION_UPLOADSTICKERCUSTOMIZE_END = "action_uploadStickerCustomize_end";
        public static final String ACTION_UPLOADSTICKERCUSTOMIZE_ERRCODE = "action_uploadStickerCustomize_errcode";
        public static final String EXTRA_STICKERID = "action_stickerid";
    }

    /**
     * This group mixes both styles: per-action keys ending in _errcode or _errorcode, plus an
     * EXTRA_ERRCODE whose value is extra_code rather than extra_errcode. Reading its results with
     * another group's EXTRA_ERRCODE would use a different key.
     */
    public interface MiscAction {
        public static final String ACTION_GETBACKGROUDLIST_END = "action_getbackgroundlist_end";
        public static final String ACTION_GETBACKGROUDLIST_ERRCODE = "action_getbackgroundlist_errcode";
        public static final String ACTION_GETFRIENDSILENTLIST_END = "action_getfriendsilentlist_end";
        public static final String ACTION_GETFRIENDSILENTLIST_ERRCODE = "action_getfriendsilentlist_errcode";
        public static final String ACTION_UPDATEFRIENDSILENT_END = "action_updatefriendsilent_end";
        public static final String ACTION_UPDATEFRIENDSILENT_ERRCODE = "action_updatefriendsilent_errcode";
        public static final String ACTION_GEOLOCATION_END = "action_geolocation_end";
        public static final String ACTION_GEOLOCATION_ERRORCODE = "action_geolocation_errorcode";
        public static final String ACTION_REPORT_ERRCODE = "action_report_errcode";
        public static final String ACTION_REPORT_SNS_TOPIC = "action_report_sns_topic";
        public static final String ACTION_GET_GAMECENTERADS = "action_get_gamecenter_ads";
        public static final String ACTION_GET_JOIN_GAMECENTERADS = "action_get_join_gamecenter_ads";

        public static final String EXTRA_ERRCODE = "extra_code";
        public static final String KEY_GEOLOCATION_LONGITUDE = "key_geolocation_longitude";
        public static final String KEY_GEOLOCATION_LATITUDE = "key_geolocation_latitude";
    }

    /**
     * ACTION_BACKGROUND_VOIP_END's value is spelled BACKGROUD. TYPE_RTC is 1, the same number as
     * MSG_UPDATE_DURATION, but it is a separate kind of value.
     */
    public interface VoipConstans {
        public static final String ACTION_BACKGROUND_VOIP_END = "ACTION_BACKGROUD_VOIP_END";
        public static final int TYPE_RTC = 1;
        /**
         * The MSG_ values 1 through 9 are all distinct, so code that switches on them can tell
         * them apart. A new message code needs a number not used here.
         */
        public static final int MSG_UPDATE_DURATION = 1;
        public static final int MSG_CALL_TIME_OUT = 2;
        public static final int MSG_RECONNECTING_TIME_OUT = 3;
        public static final int MSG_VOICE_MAIL_TIME_OUT = 4;
        public static final int MSG_VOICE_MAIL_START = 5;
        public static final int MSG_UPDATE_NOTIFYCATION = 6;
        public static final int MSG_HEADSET_DISCONNECTED = 7;
        public static final int MSG_HEADSET_CONNECTED = 8;
        /**
         * Both update delays are 1000.
         */
        public static final int DELAY_UPDATE_DURATION = 1000;
        public static final int DELAY_UPDATE_NOTIFY_DURATION = 1000;
        /**
         * The products evaluate to 120000 for the call timeout, 2000 for call end and 90000 for
         * reconnect. They are int, far below int overflow.
         */
        public static final int DURATION_CALL_TIME_OUT = 1000 * 120;
        public static final int DURATION_CALL_END = 2 * 1000;
        public static final int DURATION_RECONNECT_TIME_OUT = 90 * 1000;
        public static final int MSG_DELAY_UNACCEPT_TOAST = 9;

    }

    /**
     * Location results use action_ names ending in _end. The extra_ keys carry the query inputs
     * and the result, and error codes go under extra_errcode.
     */
    public interface LocationAction {
        public static final String ACTION_GETNEARBYPOINT_END = "action_getnearbypoint_end";
        public static final String ACTION_GETINTERESTPOINT_END = "action_getinterestpoint_end";
        public static final String ACTION_GETADDRESS_END = "action_getaddress_end";
        public static final String EXTRA_USERLOCATION = "extra_userlocation";
        public static final String EXTRA_SEARCHWORD = "extra_searchword";
        public static final String EXTRA_ERRCODE = "extra_errcode";
        public static final String EXTRA_PAGETOKEN = "extra_pagetoken";
        public static final String EXTRA_NEEDGETNEARBYPOINT = "extra_needgetnearbypoint";
        public static final String EXTRA_LAT = "extra_lat";
        public static final String EXTRA_LOG = "extra_log";
        public static final String EXTRA_LANGUAGE = "extra_language";
        public static final String EXTRA_RET = "extra_ret";
    }

    /**
     * Values equal their field names, in capitals with the SERVICE_ACTION_ prefix.
     */
    public interface WalkieTalkie {
        public static final String SERVICE_ACTION_HIDE_TOP_BAR = "SERVICE_ACTION_HIDE_TOP_BAR";
        public static final String SERVICE_ACTION_DISPLAY_TOP_BAR = "SERVICE_ACTION_DISPLAY_TOP_BAR";
    }


    public interface SomaFragmentAction {
        /**
         * The value ends in REMOVESELF while the field name ends in REMOVECHAT, so match on the
         * constant, not its name.
         */
        public static final String ACTION_SOMAFRAGMENT_REMOVECHAT = "ACTION_SOMAFRAGMENT_REMOVESELF";
    }

    /**
     * As in MiscAction, EXTRA_ERRCODE here has the value extra_code, not extra_errcode. EXTRA_DATA
     * shares the value extra_data with PublicAccountAction.
     */
    public interface SomanewsAction {

        public static final String ACTION_PUSH_NEW = "ACTION_PUSH_NEW";
        public static final String ACTION_LOAD_FULL = "ACTION_LOAD_FULL";
        public static final String ACTION_LOAD_PULLDOWN = "ACTION_LOAD_PULLDOWN";
        public static final String ACTION_LOAD_PULLUP = "ACTION_LOAD_PULLUP";
        public static final String ACTION_CACHE_UPDATED = "ACTION_CACHE_UPDATED";
        public static final String ACTION_REFRESH_SOCIAL_TAB = "ACTION_REFRESH_SOCIAL_TAB";

        public static final String EXTRA_DATA = "extra_data";
        public static final String EXTRA_ERRCODE = "extra_code";
    }

    /**
     * The action values equal their upper-case field names. The extras use lower-case extra_ keys,
     * including extra_errcode.
     */
    public interface PublicAccountAction {

        public static final String ACTION_LIST_RECOMMENDOFFICAL = "ACTION_LIST_RECOMMENDOFFICAL";
        public static final String ACTION_SEARCHOFFICIAL = "ACTION_SEARCHOFFICIAL";
        public static final String ACTION_SUBSCRIBE = "ACTION_SUBSCRIBE";
        public static final String ACTION_SUBSCRIBEBATCH = "ACTION_SUBSCRIBEBATCH";
        public static final String ACTION_UNSUBSCRIBE = "ACTION_UNSUBSCRIBE";
        public static final String ACTION_LISTSUB_OFFICALMSG = "ACTION_LISTSUB_OFFICALMSG";
        public static final String ACTION_ACQUIRE_OFFICALPROFILE = "ACTION_ACQUIRE_OFFICALPROFILE";
        public static final String ACTION_ALERTRECEIVE_OFFICALMSG = "ACTION_ALERTRECEIVE_OFFICALMSG";
        public static final String EXTRA_ERRCODE = "extra_errcode";
        public static final String EXTRA_DATA = "extra_data";
        public static final String EXTRA_LASTPAGE = "extra_lastpage";
        public static final String EXTRA_BEAN = "extra_bean";

    }

    public interface ChargeAction {

        public static final String ACTION_COIN_PRODUCT_LIST = "ACTION_COIN_CHARGE_PRODUCT_LIST";
        public static final String ACTION_COIN_CHARGE_PRODUCT_LIST = "ACTION_COIN_CHARGE_PRODUCT_LIST";
        public static final String ACTION_COIN_RECORDS = "ACTION_COIN_RECORDS";
        public static final String ACTION_CHARGE_BY_COIN = "ACTION_CHARGE_BY_COIN";
        public static final String ACTION_CASHCHARGEPRODUCTLIST = "action_cashchargeproductlist";

        /**
         * These keys and the GOOPAY actions below are upper-case strings equal to their field
         * names.
         */
        public static final String KEY_COIN_RECORDS_IS_LOAD_MORE = "KEY_COIN_RECORDS_IS_LOAD_MORE";
        public static final String KEY_CHARGE_BY_COIN_BALANCE = "KEY_CHARGE_BY_COIN_BALANCE";
        public static final String KEY_CHARGE_BY_COIN_VIP_EXPIRE = "KEY_CHARGE_BY_COIN_VIP_EXPIRE";

        public static final String ACTION_GOOPAY_COIN_RESULT="ACTION_GOOPAY_COIN_RESULT";
        public static final String ACTION_GOOPAY_VIP_RESULT="ACTION_GOOPAY_VIP_RESULT";
        public static final String ACTION_GOOPAY_INITERROR="ACTION_GOOPAY_INITERROR";
        public static final String ACTION_GOOPAY_ERRORMSG="ACTION_GOOPAY_ERRORMSG";

        public static final String KEY_GOOPAY_ERRORMSG="KEY_GOOPAY_ERRORMSG";

    }

    /**
     * ACTION_VIPSTATE_CHANEGE keeps the same spelling in its name and its value.
     */
    public interface VipCenterAction {
        public static final String ACTION_VIPSTATE_CHANEGE = "ACTION_VIPSTATE_CHANEGE";
        public static final String ACTION_UPDATE_MAINTAB_ICON = "ACTION_UPDATE_MAINTAB_ICON";

    }

    public interface HWPERMISSION {
        /**
         * The value is action_hw_permissiontip, lower case unlike the interface name.
         */
        public static final String ACTION_SHOWPERMISSIONTIP = "action_hw_permissiontip";
    }

    public interface SNSSENDACTION{
        /**
         * Name and value both read draf, so both must be used exactly as written.
         */
        public static final String ACTION_SEND_DRAF_END="action_senddraf_end";
    }

    public interface CocoSystemAction {
        /**
         * Version-check results use a separate _errcode key rather than a shared EXTRA_ERRCODE.
         */
        public static final String ACTION_CHECKVERSION_END = "action_checkversion_end";
        public static final String ACTION_CHECKVERSION_ERRCODE = "action_checkversion_errcode";
        public static final String ACTION_SOMACONFIG_UPDATED = "action_somaconfig_updated";
        public static final String ACTION_APPLICATION_TO_FRONT = "action_application_to_front";
        public static final String ACTION_ACTIVITY_CONFIGURATION_CHANGE= "action_configuration_change";

        public static final String ACTION_NOSDCARD = "action_nosdcard";
        public static final String ACTION_NORDENO_SHARE_OK = "action_nordeno_share_ok";

        /**
         * These two values carry a dotted com.baba. prefix, unlike the plain action_ values
         * elsewhere in this group.
         */
        public static final String ACTION_KICK_OUT="com.baba.ACTION_KICK_OUT";
        public static final String DELEGATE_ACTIVITY_ACTION = "com.baba.ACTION_KILL_ACTIVITY";

    }

    public interface MusicAction {
        /**
         * ACTION_AUDIO_START has the value action_did_started, so the name and value differ. The
         * KEY_ values equal their field names.
         */
        public static final String ACTION_AUDIO_START = "action_did_started";
        public static final String ACTION_PROGRESS_CHANGED = "action_progress_changed";
        public static final String ACTION_STATE_CHANGED = "action_state_changed";
        public static final String ACTION_DID_RESET = "action_did_reset";

        public static final String KEY_PROGRESS="KEY_PROGRESS";
        public static final String KEY_SECOND = "KEY_SECOND";
        public static final String KEY_ID = "KEY_ID";
    }

}
