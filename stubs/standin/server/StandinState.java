/*
 * Stand-in for the app's server (a server that can't be had): the state the stand-in server keeps
 * in memory (accounts with their devices, tokens, profiles, settings, keys, friends and blocks,
 * issued auth codes, online sessions, P2P messages, queued server notifies, groups and social
 * groups, moments, calls, walkie-talkie rooms, gold, payment orders, catalogs of stickers, public
 * accounts, products, news, places, games, ads and plugins, the configuration files, tracking).
 */
package standin.server;

import com.selvevik.javaserver.accountapp.proto.UserEccPB;
import com.selvevik.javaserver.charge.proto.CashChargeCoinProductPB;
import com.selvevik.javaserver.charge.proto.CashChargeProductPB;
import com.selvevik.javaserver.charge.proto.CoinProductPB;
import com.selvevik.javaserver.charge.proto.GetCoinRecordByClientPB;
import com.selvevik.javaserver.compgif.proto.GifPB;
import com.selvevik.javaserver.compsticker.proto.StickerCustomizePB;
import com.selvevik.javaserver.compsticker.proto.StickerPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;
import com.selvevik.javaserver.location.proto.UserLocationPB;
import com.selvevik.javaserver.misc.proto.AnonymousInvestigationReplyPB;
import com.selvevik.javaserver.misc.proto.AppInfoPB;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;
import com.selvevik.javaserver.misc.proto.GameCenterJointAdInfoPB;
import com.selvevik.javaserver.misc.proto.GoldActivityPB;
import com.selvevik.javaserver.misc.proto.GoldRewardPB;
import com.selvevik.javaserver.misc.proto.SocialPluginPB;
import com.selvevik.javaserver.misc.proto.SomaNewsItemPB;
import com.selvevik.javaserver.misc.proto.SomanewsAdInfoPB;
import com.selvevik.javaserver.offudbsub.proto.OfficialProfilePB;
import com.selvevik.javaserver.snsapp.proto.SnsCommentEvtPB;
import com.selvevik.javaserver.snsapp.proto.SnsTopicEvtPB;
import com.selvevik.javaserver.websession.proto.WebSessionPB;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okio.ByteString;

/**
 * Everything the stand-in server knows. All methods are synchronized on the state.
 */
public final class StandinState {

    /** An auth code stays valid this long. */
    static final long AUTH_CODE_LIFETIME = 10 * 60 * 1000L;
    /** Wrong entries allowed for one auth code. */
    static final int AUTH_CODE_TRIES = 5;
    /** Seconds the app waits before it may ask for another code. */
    static final int AUTH_CODE_WAIT = 60;

    public static final class User {
        public long uid;
        public String countrycode;
        public String regioncode;
        public String phone;
        /** the login token of the device activated last; logins with another token are refused */
        public String token;
        public String devicekey;
        public String name = "";
        public long created;
        public long updated;
        /** set by a test: logins are refused as temporarily prohibited */
        public boolean prohibited;
        /** the account was deleted; its phone may sign up again as a new account */
        public boolean deleted;
        public String avatar = "";
        public int whatsUpType;
        public String customWhatsUp = "";
        public int sysWhatsUpNum;
        /** privacy types as the app sends them: 1 everybody, 3 my contacts, 2 nobody */
        public int lastSeenPrivacy = 1;
        public int profilePhotoPrivacy = 1;
        public int statusPrivacy = 1;
        public int regionPrivacy = 1;
        public boolean readReceipts = true;
        public boolean alert = true;
        public boolean vibrate = true;
        public boolean preview = true;
        public boolean webAlert = true;
        public boolean autoSaveGallery;
        /** auto-download option by setting type (photo, audio, video...) */
        public final Map<Integer, Integer> autoDownload = new HashMap<Integer, Integer>();
        public String deviceToken;
        /** the public ECC key the user uploaded last, or null */
        public UserEccPB ecc;
        /** the code the user's QR shows; a new one is made when it is revoked */
        public String qrCode;
        public final Set<Long> mutedUsers = new HashSet<Long>();
        public final Set<Long> favoriteGroups = new LinkedHashSet<Long>();
        /** friends added without a contact (both sides hold each other) */
        public final Set<Long> friends = new LinkedHashSet<Long>();
        /** users that asked this one to be friends, with their greeting */
        public final Map<Long, String> friendRequests = new LinkedHashMap<Long, String>();
        /** the phone numbers of the user's address book (country code and number, digits only) */
        public final Set<String> bookPhones = new LinkedHashSet<String>();
        /** the user's phone calls logged with friendsproxy.uploadphonecalllog: count by number */
        public final Map<Long, Integer> phoneCallLogs = new LinkedHashMap<Long, Integer>();
        public final Set<Long> blocked = new LinkedHashSet<Long>();
        /** 1 online, 2 offline (UserActiveModel) and when the user was last seen */
        public int activeStatus = 2;
        public long lastSeen;
        /** users that asked to be told when this one comes online or goes offline */
        public final Set<Long> activeSubscribers = new HashSet<Long>();
        /** coin balance; 0 unless a purchase or a test sets it */
        public long coins;
        /** end of the VIP time in ms; 0: never was VIP */
        public long vipExpire;
        public final List<GetCoinRecordByClientPB> coinRecords = new ArrayList<GetCoinRecordByClientPB>();
        /** payment password; null until set */
        public String payPwd;
        public int payPwdFailures;
        /** wallet auth code sent for setting the payment password, and when it expires */
        public String walletAuthCode;
        public long walletAuthCodeExpire;
        public boolean walletAuthCodeVerified;
        /** balances of the wallet by coin code (symbol) */
        public final Map<String, BigDecimal> walletBalances = new HashMap<String, BigDecimal>();
        public String snsCover = "";
        /** the largest server time the user read, by chat partner (msgproxy.markP2PRead) */
        public final Map<Long, Long> p2pReadUpTo = new HashMap<Long, Long>();
        /** official accounts followed, and whether their messages are received */
        public final Map<Long, Boolean> officialSubscriptions = new LinkedHashMap<Long, Boolean>();
        public final Map<Long, StickerCustomizePB> customStickers = new LinkedHashMap<Long, StickerCustomizePB>();
        public long customStickerTime;
        /** a web client is logged in as the user (weblogin.webLoginConfirm) */
        public boolean webOnline;
        /** the chats the user keeps open on the web, by peer */
        public final Map<Long, WebSessionPB> webSessions = new LinkedHashMap<Long, WebSessionPB>();
        /** anonymous questions: the user's settings */
        public boolean investigationMute;
        public boolean investigationReceive = true;
        /** GIFs the user saved, by id */
        public final Map<String, GifPB> gifs = new LinkedHashMap<String, GifPB>();
        /** social groups the user likes to be shown first (grpproxy.setInterest): tag values */
        public final Set<Integer> interestTags = new LinkedHashSet<Integer>();
        public int interestGender;
        public int interestAgeStart;
        public int interestAgeEnd;
        /** gold found by the user and not collected yet, by gold id; only a test fills it */
        public final Map<Long, GoldRewardPB> goldRewards = new LinkedHashMap<Long, GoldRewardPB>();
        /** gold collected: normal (gold type 0) and lucky (any other type) */
        public BigDecimal normalGold = BigDecimal.ZERO;
        public BigDecimal luckyGold = BigDecimal.ZERO;
        public int power;
        /** the day (yyyymmdd) a video ad last added power, and the ad views counted */
        public int videoAdsDay;
        public final Set<String> videoAdsWatched = new HashSet<String>();
        /** the user entered a friend's invitation code (the gold task); set by a test */
        public boolean invitationCodeEntered;

        public boolean isVip(long now) {
            return vipExpire > now;
        }

        /** Country code and number, digits only, without the trunk 0 of a national number. */
        public String fullPhone() {
            return countrycode + phone.replaceFirst("^0+", "");
        }
    }

    /**
     * A server notify (MsgNtf) queued for a user until the user acknowledges it with
     * imsync.AckBatchDel; pushed at once when the user is online, sent again with OffBatchNtf on
     * imsync.SyncMsg.
     */
    public static final class Notify {
        public long touid;
        public MessageNtfPB ntf;
    }

    public static final class Group {
        public long gid;
        public String name = "";
        public String avatar = "";
        public long creator;
        public long update;
        public final Set<Long> managers = new LinkedHashSet<Long>();
        /** members in the order they joined */
        public final Set<Long> members = new LinkedHashSet<Long>();
        public final Set<Long> silent = new HashSet<Long>();
        public final Set<Long> banned = new LinkedHashSet<Long>();
        /** the group's share link code and when it expires; null until one is asked for */
        public String shareCode;
        public long shareExpire;
        public final List<GroupMessage> messages = new ArrayList<GroupMessage>();
        /** each member's read mark (the largest server time read) */
        public final Map<Long, Long> readUpTo = new HashMap<Long, Long>();
        /** the group call: its room id (null when none ran yet), 1 while it runs, 0 once over */
        public String callRoom;
        public int callState;
        /** each member's state in the call: 0 not in it, 1 in it, 2 invited (ringing) */
        public final Map<Long, Integer> callMembers = new LinkedHashMap<Long, Integer>();
        public final Set<Long> callVideoOn = new HashSet<Long>();
        /** 1 for a social group (grpproxy.applyCreateSocialGroup), 0 for a chat group */
        public int category;
        /** social groups: SocialGroupTag value, language and description */
        public int tag;
        public String languagecode = "";
        public String description = "";
        /** social groups: the server's audit, 0 waiting, 1 approved, 2 rejected, and why */
        public int auditStatus;
        public String rejectReason;
        /** social groups: an admin approves who joins */
        public boolean joinApproval = true;
        /** users waiting for an admin to let them join, in the order they asked */
        public final Set<Long> joinApplicants = new LinkedHashSet<Long>();
        /** social groups: an edit of the info waiting for the server's audit, or null */
        public SocialGroupEdit pendingEdit;
    }

    /** The info a social group's creator asked to change (grpproxy.editSocialGroupInfo). */
    public static final class SocialGroupEdit {
        public String name;
        public String avatar;
        public int tag;
        public String languagecode;
        public String description;
    }

    /**
     * A walkie-talkie room (walkietalkie.getWalkieTalkieRoom): the two users, who is in it, who
     * holds the speak token. The audio itself goes between the devices and the room's media
     * address, which the stand-in does not serve.
     */
    public static final class TalkRoom {
        public int roomid;
        public long caller;
        public long callee;
        public long created;
        public String aeskey;
        public String salt;
        /** users in the room, with the time of their last heartbeat */
        public final Map<Long, Long> members = new LinkedHashMap<Long, Long>();
        /** who holds the speak token, 0 nobody */
        public long speaker;
        public boolean closed;
    }

    /** A payment order made by walletproxy.createOneCardPayOrder; unpaid unless a test pays it. */
    public static final class PayOrder {
        public String payOrderId;
        public long uid;
        public String appOrderId;
        public String productId;
        public String moneyAmount;
        public long created;
        public boolean paid;
    }

    public static final class GroupMessage {
        public long gid;
        public long fromuid;
        public long msgid;
        public long srvtime;
        public int type;
        public boolean canceled;
    }

    public static final class Topic {
        public long topicid;
        public long sender;
        public long clientuuid;
        public int datatype;
        public ByteString content;
        public int shareto;
        public final List<Long> touids = new ArrayList<Long>();
        public long created;
        public boolean deleted;
        public final List<Comment> comments = new ArrayList<Comment>();
    }

    public static final class Comment {
        public long commentid;
        public long topicid;
        public long sender;
        /** 0 like, 1 comment */
        public int commenttype;
        public int datatype;
        public ByteString content;
        public Long replytouid;
        /** the app's id of the comment, so a resend is kept once */
        public long clientuuid;
        public boolean deleted;
    }

    /** A moments event waiting for its user's snsapp.ackSnsEvt. */
    public static final class SnsEvent {
        public long touid;
        public long evtid;
        public SnsTopicEvtPB topic;
        public SnsCommentEvtPB comment;
        public boolean removed;
    }

    /** An anonymous question (miscproxy.publishAnonymousInvestigation) and its replies. */
    public static final class Investigation {
        public String uuid;
        public long uid;
        public String description;
        /** 1 open, 2 ended (as the app reads it) */
        public int status = 1;
        public long created;
        public final List<AnonymousInvestigationReplyPB> replies = new ArrayList<AnonymousInvestigationReplyPB>();
    }

    /** A one-to-one call room made by msgproxy.getVoipCall. */
    public static final class CallRoom {
        public int roomId;
        public long caller;
        public long callee;
        public int rtcType;
        public long created;
        /** the last EVoipActionType either side sent for the room */
        public int state;
        public boolean closed;
        public long lastHealth;
        public final List<String> reports = new ArrayList<String>();
        /** the issues a side reported of the call afterwards (msgproxy.reportVoipCause), by uid */
        public final Map<Long, List<Integer>> causes = new HashMap<Long, List<Integer>>();
    }

    public static final class AuthCode {
        public String code;
        public String sessionid;
        public long expire;
        public int triesLeft;
    }

    public static final class Message {
        public long fromuid;
        public long touid;
        public long msgid;
        public long srvtime;
        /** the P2PNtf push that delivers it */
        public P2PMessageNotify notify;
        /** the recipient confirmed it with msgproxy.AckReceiveds */
        public boolean acked;
        /** the sender recalled it (msgproxy.cancelSentP2P) */
        public boolean canceled;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> usersByUid = new HashMap<Long, User>();
    private final Map<String, User> usersByPhone = new HashMap<String, User>();
    private final Map<String, AuthCode> authCodes = new HashMap<String, AuthCode>();
    private final Map<Long, TcpSession> sessions = new HashMap<Long, TcpSession>();
    private final List<Message> messages = new ArrayList<Message>();
    private final List<Notify> notifies = new ArrayList<Notify>();
    public final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    public final Map<Long, Topic> topics = new LinkedHashMap<Long, Topic>();
    public final List<SnsEvent> snsEvents = new ArrayList<SnsEvent>();
    public final Map<Integer, CallRoom> callRooms = new HashMap<Integer, CallRoom>();
    public final Map<String, Investigation> investigations = new LinkedHashMap<String, Investigation>();
    /** reports and traces the apps sent (ad, file transfer, news, user action, remote control) */
    public final List<String> reports = new ArrayList<String>();
    /** the sticker store: sticker sets by sid, and when it last changed */
    public final Map<Long, StickerPB> stickers = new LinkedHashMap<Long, StickerPB>();
    public long stickerTime;
    /**
     * the files of the store's sets, served at sticker/{sid}/{width}x{height}/{name} for any size:
     * by sid, then by name (android.zip, cover.png, banner.png, tab.png, the stickers' files)
     */
    public final Map<Long, Map<String, byte[]>> stickerFiles = new HashMap<Long, Map<String, byte[]>>();
    /** the GIFs gifproxy.searchGif finds, each with the words it is found by */
    public final Map<GifPB, String> gifCatalog = new LinkedHashMap<GifPB, String>();
    /** public (official) accounts by oid; subscribed/receive_message are per user, not here */
    public final Map<Long, OfficialProfilePB> officials = new LinkedHashMap<Long, OfficialProfilePB>();
    /** the oids of the accounts recommended to a user who has just signed up */
    public final List<Long> recommendedOfficials = new ArrayList<Long>();
    /** products: bought with coins (VIP, stickers), with cash for coins, with cash for VIP */
    public final Map<Long, CoinProductPB> coinProducts = new LinkedHashMap<Long, CoinProductPB>();
    public final Map<String, CashChargeCoinProductPB> cashCoinProducts = new LinkedHashMap<String, CashChargeCoinProductPB>();
    public final Map<String, CashChargeProductPB> cashVipProducts = new LinkedHashMap<String, CashChargeProductPB>();
    /** the wallet's coins: code (symbol) and icon url by coin type */
    public final Map<Integer, String[]> walletCoinTypes = new LinkedHashMap<Integer, String[]>();
    /**
     * store purchases that were paid, by purchase token, with their product id: only a test sets
     * them (the store itself can't be had); a receipt is good once
     */
    public final Map<String, String> paidPurchases = new HashMap<String, String>();
    /** wallet transfers done, by their client uuid, so a resend is not paid twice */
    public final Set<String> walletTransfers = new HashSet<String>();
    /**
     * the keys web clients show in their login QR, with the uid that confirmed each (0 while
     * waiting); a web client of the stand-in (or a test) puts its key here
     */
    public final Map<String, Long> webLoginKeys = new HashMap<String, Long>();
    /** the news feed (miscproxy.getSomaNews) and the ads shown in it */
    public final List<SomaNewsItemPB> news = new ArrayList<SomaNewsItemPB>();
    public final List<SomanewsAdInfoPB> newsAds = new ArrayList<SomanewsAdInfoPB>();
    /** places the location methods find: name, address and coordinates of each */
    public final List<UserLocationPB> places = new ArrayList<UserLocationPB>();
    /**
     * where known radio emitters stand, {latitude, longitude}: Wi-Fi access points by MAC address
     * in lower case, cell towers by "mcc-mnc-lac-cellid"
     */
    public final Map<String, double[]> wifiPositions = new HashMap<String, double[]>();
    public final Map<String, double[]> cellPositions = new HashMap<String, double[]>();
    public final Map<Integer, TalkRoom> talkRooms = new HashMap<Integer, TalkRoom>();
    /** the media address walkie-talkie rooms name, where TalkMediaRelay listens */
    public String talkMediaHost = "127.0.0.1";
    public int talkMediaPort = 18082;
    public final Map<String, PayOrder> payOrders = new LinkedHashMap<String, PayOrder>();
    /** game centre: ads and joint ads, and the box page's lists by position (0 top, 1 middle, 2 bottom) */
    public final List<GameCenterAdInfoPB> gameCenterAds = new ArrayList<GameCenterAdInfoPB>();
    public final List<GameCenterJointAdInfoPB> gameCenterJointAds = new ArrayList<GameCenterJointAdInfoPB>();
    public final Map<Integer, List<GameCenterAdInfoPB>> boxGames = new HashMap<Integer, List<GameCenterAdInfoPB>>();
    public final Map<Integer, String> boxTitles = new HashMap<Integer, String>();
    /** the launch ad: a HomeAppAdInfoPB or a HomePageAdInfoPB, or null for none */
    public com.squareup.wire.Message homeAd;
    public final List<AppInfoPB> playground = new ArrayList<AppInfoPB>();
    public final List<SocialPluginPB> socialPlugins = new ArrayList<SocialPluginPB>();
    public String gameCenterBanner;
    /** chat backgrounds: image url and its thumbnail's, and when the list last changed */
    public final Map<String, String> chatBackgrounds = new LinkedHashMap<String, String>();
    public long chatBackgroundTime;
    /** mini-games by game id */
    public final Map<String, MiniGamePB> miniGames = new LinkedHashMap<String, MiniGamePB>();
    /** the ids of users in mini-game apps, by "appid:uid" */
    public final Map<String, Long> playerIds = new HashMap<String, Long>();
    /** apps that may sign users in (miscproxy.thirdPartyLogin): their domain by app id */
    public final Map<Long, String> thirdPartyApps = new HashMap<Long, String>();
    /** the users' ids and tokens in those apps, by "appid:uid": {open id, token, expiry ms} */
    public final Map<String, String[]> thirdPartyLogins = new HashMap<String, String[]>();
    /** gold: the activities listed, and the notice every user sees */
    public final List<GoldActivityPB> goldActivities = new ArrayList<GoldActivityPB>();
    public String goldNotice;
    /** set by a test: the next file download stops after this many bytes, as when the connection dies; -1 none */
    public long downloadStallsAfter = -1;
    /** set by a test: whether a login tells the app that video calls are on (voice calls always are) */
    public boolean videoCallsEnabled = true;
    /** the configuration files the app downloads (config/soma.cfg, config/voip.cfg): key, value */
    public final Map<String, String> somaConfig = new LinkedHashMap<String, String>();
    public final Map<String, String> voipConfig = new LinkedHashMap<String, String>();
    /** the settings files of the other deployments that voip.cfg names, by name (config/domain/{name}.cfg) */
    public final Map<String, Map<String, String>> domainConfigs = new HashMap<String, Map<String, String>>();
    /**
     * The phones Facebook Account Kit signed in, by the access token it handed the app: {country
     * code, region code, phone}. Its service is not here: a test that plays it adds the token.
     */
    public final Map<String, String[]> accountKitPhones = new HashMap<String, String[]>();
    /** the tracking calls the apps made (user/pagetrack.json...): the path and the parameters */
    public final List<Map<String, String>> tracks = new ArrayList<Map<String, String>>();
    /** the form fields of each upload to the file server, all but the file */
    public final List<Map<String, String>> uploads = new ArrayList<Map<String, String>>();
    private long nextUid = 100001;
    private long lastSrvTime = 0;
    private long nextId = 1;

    static String phoneKey(String countrycode, String phone) {
        return "+" + (countrycode == null ? "" : countrycode) + "-" + (phone == null ? "" : phone);
    }

    /** Milliseconds, strictly increasing, so message server times never repeat. */
    public synchronized long nextSrvTime() {
        lastSrvTime = Math.max(System.currentTimeMillis(), lastSrvTime + 1);
        return lastSrvTime;
    }

    /** A new id for groups, topics, comments, events, rooms and notifies; never repeats. */
    public synchronized long nextId() {
        return nextId++;
    }

    public synchronized User userByUid(long uid) {
        User u = usersByUid.get(uid);
        return u == null || u.deleted ? null : u;
    }

    /** The user with the phone given as country code and number, or null. */
    public synchronized User userByFullPhone(long countrycode, String phone) {
        return usersByPhone.get(phoneKey(String.valueOf(countrycode), phone));
    }

    /** Every user, for lookups by phone number. */
    public synchronized List<User> users() {
        List<User> ret = new ArrayList<User>();
        for (User u : usersByUid.values()) {
            if (!u.deleted) {
                ret.add(u);
            }
        }
        return ret;
    }

    /**
     * Deletes the account: its phone is free again, logins with its token are refused, and the
     * others forget it as friend and contact.
     */
    public synchronized void deleteUser(User user) {
        user.deleted = true;
        user.token = null;
        usersByPhone.remove(phoneKey(user.countrycode, user.phone));
        for (User u : usersByUid.values()) {
            u.friends.remove(user.uid);
            u.friendRequests.remove(user.uid);
        }
    }

    /**
     * Whether other is in owner's contacts: a friend or a user found in owner's address book.
     */
    public synchronized boolean isContact(long owner, long other) {
        User u = usersByUid.get(owner);
        User o = usersByUid.get(other);
        return u != null && o != null && !o.deleted && (u.friends.contains(other) || u.bookPhones.contains(o.fullPhone()));
    }

    /**
     * Whether owner lets viewer see something kept under the privacy type (1 everybody, 3 my
     * contacts, 2 nobody). Users always see their own.
     */
    public synchronized boolean allows(long owner, int privacy, long viewer) {
        if (owner == viewer) {
            return true;
        }
        User u = usersByUid.get(owner);
        if (u == null || u.blocked.contains(viewer)) {
            return false;
        }
        if (privacy == 2) {
            return false;
        }
        return privacy != 3 || isContact(owner, viewer);
    }

    /** Queues a server notify for uid; returns it. */
    public synchronized Notify queueNotify(long touid, int sessiontype, long partuid, long sessionid, ByteString data) {
        Notify n = new Notify();
        n.touid = touid;
        n.ntf = new MessageNtfPB.Builder()
                .touid(touid)
                .partuid(partuid)
                .msgsrvtime(nextSrvTime())
                .msgid(nextId())
                .sessiontype(sessiontype)
                .sessionid(sessionid)
                .data(data)
                .build();
        notifies.add(n);
        return n;
    }

    /** The notifies queued for uid and not acknowledged, oldest first. */
    public synchronized List<Notify> pendingNotifies(long uid) {
        List<Notify> ret = new ArrayList<Notify>();
        for (Notify n : notifies) {
            if (n.touid == uid) {
                ret.add(n);
            }
        }
        return ret;
    }

    /** Drops uid's queued notify of the session type with msgid; returns whether there was one. */
    public synchronized boolean ackNotify(long uid, int sessiontype, long msgid) {
        for (int i = 0; i < notifies.size(); i++) {
            Notify n = notifies.get(i);
            if (n.touid == uid && n.ntf.sessiontype == sessiontype && n.ntf.msgid == msgid) {
                notifies.remove(i);
                return true;
            }
        }
        return false;
    }

    public synchronized User userByPhone(String countrycode, String phone) {
        return usersByPhone.get(phoneKey(countrycode, phone));
    }

    /**
     * Issues a new code for the phone, replacing any earlier one, and returns it. Four digits: the
     * app's code screen sends the code once four digits are typed.
     */
    public synchronized AuthCode issueAuthCode(String countrycode, String phone, String sessionid) {
        AuthCode code = new AuthCode();
        code.code = String.format("%04d", random.nextInt(10000));
        code.sessionid = sessionid;
        code.expire = System.currentTimeMillis() + AUTH_CODE_LIFETIME;
        code.triesLeft = AUTH_CODE_TRIES;
        authCodes.put(phoneKey(countrycode, phone), code);
        return code;
    }

    /**
     * The auth code issued for the phone and still valid, or null.
     */
    public synchronized AuthCode currentAuthCode(String countrycode, String phone) {
        AuthCode code = authCodes.get(phoneKey(countrycode, phone));
        if (code != null && (code.expire < System.currentTimeMillis() || code.triesLeft <= 0)) {
            authCodes.remove(phoneKey(countrycode, phone));
            return null;
        }
        return code;
    }

    public synchronized void dropAuthCode(String countrycode, String phone) {
        authCodes.remove(phoneKey(countrycode, phone));
    }

    /**
     * Activates the phone on the device: the account of the phone (made when new) gets a new token
     * and the device, so logins from the device activated before are refused.
     */
    public synchronized User activate(String countrycode, String regioncode, String phone, String devicekey) {
        String key = phoneKey(countrycode, phone);
        User user = usersByPhone.get(key);
        long now = System.currentTimeMillis();
        if (user == null) {
            user = new User();
            // The app reads a uid as the user's number with its country code ("+" + uid).
            String digits = (countrycode + phone).replaceAll("[^0-9]", "");
            user.uid = digits.length() > 0 && digits.length() < 19 ? Long.parseLong(digits) : nextUid++;
            while (usersByUid.containsKey(user.uid)) {
                user.uid = nextUid++;
            }
            user.countrycode = countrycode;
            user.phone = phone;
            user.created = now;
            user.qrCode = newQrCode();
            usersByPhone.put(key, user);
            usersByUid.put(user.uid, user);
        }
        if (regioncode != null && regioncode.length() > 0) {
            user.regioncode = regioncode;
        }
        byte[] t = new byte[16];
        random.nextBytes(t);
        StringBuilder sb = new StringBuilder();
        for (byte b : t) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        user.token = sb.toString();
        user.devicekey = devicekey;
        user.updated = now;
        return user;
    }

    /** The link a user's QR shows, before its code (the app's AdClickHandler reads the "qruser" links). */
    public static final String QR_LINK = "https://im-service.example/qruser?code=";

    /** A fresh link with a random code for a user's QR. */
    public synchronized String newQrCode() {
        byte[] t = new byte[12];
        random.nextBytes(t);
        StringBuilder sb = new StringBuilder(QR_LINK);
        for (byte b : t) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** Random decimal digits, for codes sent by SMS. */
    public synchronized String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Makes session the online connection of uid and returns the one it replaces, if any.
     */
    public synchronized TcpSession putSession(long uid, TcpSession session) {
        return sessions.put(uid, session);
    }

    public synchronized void removeSession(long uid, TcpSession session) {
        if (sessions.get(uid) == session) {
            sessions.remove(uid);
        }
    }

    public synchronized TcpSession session(long uid) {
        return sessions.get(uid);
    }

    /**
     * Stores a message; its server time is set here, in the push too.
     */
    public synchronized Message storeMessage(long fromuid, long touid, long msgid, P2PMessageNotify.Builder push) {
        Message m = new Message();
        m.fromuid = fromuid;
        m.touid = touid;
        m.msgid = msgid;
        m.srvtime = nextSrvTime();
        m.notify = push.msgsrvtime(m.srvtime).build();
        messages.add(m);
        return m;
    }

    /**
     * The message fromuid sent to touid with msgid, if it was stored before.
     */
    public synchronized Message findMessage(long fromuid, long touid, long msgid) {
        for (Message m : messages) {
            if (m.fromuid == fromuid && m.touid == touid && m.msgid == msgid) {
                return m;
            }
        }
        return null;
    }

    /** Messages to uid that it has not acknowledged, oldest first. */
    public synchronized List<Message> unackedMessages(long uid) {
        List<Message> ret = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.touid == uid && !m.acked && !m.canceled) {
                ret.add(m);
            }
        }
        return ret;
    }

    /**
     * Marks the message fromuid sent to touid as received; returns whether there was one.
     */
    public synchronized boolean ackMessage(long touid, long fromuid, long msgid) {
        for (Message m : messages) {
            if (m.touid == touid && m.fromuid == fromuid && m.msgid == msgid) {
                m.acked = true;
                return true;
            }
        }
        return false;
    }

    public synchronized List<Message> messagesTo(long uid) {
        List<Message> ret = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.touid == uid) {
                ret.add(m);
            }
        }
        return ret;
    }
}
