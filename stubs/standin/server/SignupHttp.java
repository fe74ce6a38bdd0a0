/*
 * Stand-in for the app's server (a server that can't be had): the HTTP side of the stand-in server,
 * the user/signup2/*.json calls of the activation screens and rpc2/req.json (RPC over http), with
 * the app's AES/RSA wrapping (see AesRsaKeyHelper), and the allot list of socket servers.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imhttpproxy.proto.IMRpcHttpProxyRequest;
import com.selvevik.javaserver.imhttpproxy.proto.IMRpcHttpProxyResponse;
import com.squareup.wire.Wire;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import okio.ByteString;

final class SignupHttp {

    /**
     * One user/signup2 call: gets the decrypted request parameters, returns the reply data (with
     * its returncode).
     */
    interface SignupMethod {
        JsonObject call(JsonObject params) throws Exception;
    }

    private static final int RET_OK = 0;
    private static final int RET_PUBKEY = 597;
    /** checkdevkeyandphone: the number is not a phone number; the app shows examplemobile */
    private static final int RET_BAD_PHONE = 502;
    /** sendauthcode: asked again too soon; the app waits waittime */
    private static final int RET_WAIT = 512;

    private final StandinServer server;
    private final StandinState state;
    private final Map<String, SignupMethod> signupMethods = new HashMap<String, SignupMethod>();
    private final SecureRandom random = new SecureRandom();
    /** when each phone last got a code, for the wait between codes */
    private final Map<String, Long> lastCodeTime = new HashMap<String, Long>();

    private SignupHttp(StandinServer server) {
        this.server = server;
        this.state = server.getState();
    }

    static void register(StandinServer server, HttpServer http) {
        final SignupHttp s = new SignupHttp(server);
        s.addSignupMethods();
        http.createContext("/user/signup2/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.signup(ex);
            }
        });
        http.createContext("/rpc2/req.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.rpc(ex);
            }
        });
        http.createContext("/apk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.apk(ex);
            }
        });
        http.createContext("/getsrvlist", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.reply(ex, 200, "status=0;imtcpaccess2&" + s.server.socketServer());
            }
        });
    }

    /* ---------- the signup calls ---------- */

    private void addSignupMethods() {
        // The same device asking for a number it activated before gets the profile at once; any
        // other gets the checked number and goes on to an auth code.
        signupMethods.put("checkdevkeyandphone.json", new SignupMethod() {
            @Override
            public JsonObject call(JsonObject p) {
                String cc = str(p, "countrycode");
                String phone = str(p, "mobile");
                if (!isPhone(phone)) {
                    JsonObject r = ret(RET_BAD_PHONE);
                    r.addProperty("examplemobile", "612345678");
                    return r;
                }
                StandinState.User user = state.userByPhone(cc, phone);
                if (user != null && str(p, "devicekey").equals(user.devicekey)) {
                    server.log("checkdevkeyandphone +" + cc + " " + phone + ": known device, uid " + user.uid);
                    JsonObject r = ret(RET_OK);
                    r.add("profile", profile(user));
                    r.add("config", config(user));
                    return r;
                }
                JsonObject r = ret(RET_OK);
                r.addProperty("countrycode", cc);
                r.addProperty("phone", phone);
                r.addProperty("formatmobile", "+" + cc + " " + phone);
                r.addProperty("regioncode", user == null || user.regioncode == null ? "" : user.regioncode);
                r.addProperty("waittime", 0);
                return r;
            }
        });

        // The stand-in sends the code itself (sendtype 1); the answer also carries the version check.
        signupMethods.put("checksendauthcodetype.json", new SignupMethod() {
            @Override
            public JsonObject call(JsonObject p) {
                JsonObject r = versionInfo(p);
                r.addProperty("sendtype", 1);
                r.addProperty("countrycode", str(p, "countrycode"));
                r.addProperty("regioncode", str(p, "regioncode"));
                r.addProperty("sessionid", newSessionId());
                r.addProperty("supportbaba", true);
                r.addProperty("somaconfig", "");
                return r;
            }
        });

        // Issues a code for the phone and "sends" it: the SMS goes to the stand-in's log.
        signupMethods.put("sendauthcode.json", new SignupMethod() {
            @Override
            public JsonObject call(JsonObject p) {
                String cc = str(p, "countrycode");
                String phone = str(p, "phone");
                if (!isPhone(phone)) {
                    return ret(ECocoErrorcode.ECocoErrorcode_SIGNUP_INVALID_PHONE.getValue());
                }
                String key = StandinState.phoneKey(cc, phone);
                long now = System.currentTimeMillis();
                synchronized (lastCodeTime) {
                    Long last = lastCodeTime.get(key);
                    if (last != null && now - last < StandinState.AUTH_CODE_WAIT * 1000L
                            && state.currentAuthCode(cc, phone) != null) {
                        JsonObject r = ret(RET_WAIT);
                        r.addProperty("waittime", StandinState.AUTH_CODE_WAIT - (now - last) / 1000);
                        return r;
                    }
                    lastCodeTime.put(key, now);
                }
                String sessionid = str(p, "sessionid");
                if (sessionid.length() == 0) {
                    sessionid = newSessionId();
                }
                StandinState.AuthCode code = state.issueAuthCode(cc, phone, sessionid);
                // the text carries the marker by which the app's SMS listener knows an activation code
                server.log("SMS to +" + cc + " " + phone + ": " + code.code + " is your activation code (SOMA Verification Code)");
                JsonObject r = ret(RET_OK);
                r.addProperty("sendtype", 1);
                r.addProperty("waittime", StandinState.AUTH_CODE_WAIT);
                r.addProperty("sessionid", sessionid);
                r.addProperty("countrycode", toInt(cc));
                r.addProperty("regioncode", str(p, "regioncode"));
                r.addProperty("tomobile", "");
                r.addProperty("smscontent", "");
                return r;
            }
        });

        // Checks the code; the right one activates the phone on the device and returns the profile
        // with uid and token.
        signupMethods.put("uploadauthcode4active.json", new SignupMethod() {
            @Override
            public JsonObject call(JsonObject p) {
                String cc = str(p, "countrycode");
                String phone = str(p, "phone");
                StandinState.User user;
                boolean isNew;
                synchronized (state) {
                    StandinState.AuthCode code = state.currentAuthCode(cc, phone);
                    if (code == null) {
                        return ret(ECocoErrorcode.ECocoErrorcode_SIGNUP_EXPIRED_AUTHENTICODE.getValue());
                    }
                    if (!code.code.equals(str(p, "authcode"))) {
                        code.triesLeft--;
                        JsonObject r = ret(ECocoErrorcode.ECocoErrorcode_SIGNUP_ERROR_INPUT_AUTHENTICODE.getValue());
                        r.addProperty("remainretrycount", code.triesLeft);
                        return r;
                    }
                    state.dropAuthCode(cc, phone);
                    isNew = state.userByPhone(cc, phone) == null;
                    user = state.activate(cc, str(p, "regioncode"), phone, str(p, "devicekey"));
                }
                server.log("activated +" + cc + " " + phone + " as uid " + user.uid);
                if (isNew) {
                    server.friendMethods.userRegistered(user);
                }
                JsonObject r = ret(RET_OK);
                r.add("profile", profile(user));
                r.add("config", config(user));
                return r;
            }
        });

        // Signs in the phone that Account Kit's token stands for and activates it on the device.
        signupMethods.put("fbvalidatephone.json", new SignupMethod() {
            @Override
            public JsonObject call(JsonObject p) {
                String[] phone;
                StandinState.User user;
                boolean isNew;
                synchronized (state) {
                    phone = state.accountKitPhones.get(str(p, "token"));
                    if (phone == null || !"1".equals(str(p, "tokentype"))) {
                        return ret(ECocoErrorcode.ECocoErrorcode_SIGNUP_INVALID_TOKEN.getValue());
                    }
                    isNew = state.userByPhone(phone[0], phone[2]) == null;
                    user = state.activate(phone[0], phone[1], phone[2], str(p, "devicekey"));
                }
                server.log("activated +" + phone[0] + " " + phone[2] + " through Account Kit as uid " + user.uid);
                if (isNew) {
                    server.friendMethods.userRegistered(user);
                }
                JsonObject r = ret(RET_OK);
                r.add("profile", profile(user));
                r.add("config", config(user));
                return r;
            }
        });

        signupMethods.put("checkversion.json", new SignupMethod() {
            @Override
            public JsonObject call(JsonObject p) {
                return versionInfo(p);
            }
        });
    }

    private JsonObject versionInfo(JsonObject p) {
        String version = str(p, "version");
        String latest = server.latestVersion == null ? version : server.latestVersion;
        byte[] apk = server.latestApk;
        // a newer version with an APK to download is offered with a prompt
        boolean offered = compareVersions(version, latest) < 0 && apk != null;
        JsonObject r = ret(RET_OK);
        r.addProperty("upgradetype", compareVersions(version, latest) < 0 ? 1 : 0);
        r.addProperty("alert", offered);
        r.addProperty("checkcycle", 86400);
        r.addProperty("latestversion", latest);
        r.addProperty("updatedesc", "");
        r.addProperty("marketupgradeurl", "");
        r.addProperty("backupupgradeurl", offered ? server.httpBaseUrl() + "apk/" + latest + ".apk" : "");
        r.addProperty("forcedownloadapk", false);
        r.addProperty("upgradeinfo", "");
        r.addProperty("expiredtime", 0);
        r.addProperty("apksize", offered ? apk.length : 0); // bytes
        return r;
    }

    /** Serves the APK of the latest version. */
    private void apk(HttpExchange ex) throws IOException {
        byte[] apk = server.latestApk;
        String name = ex.getRequestURI().getPath().substring("/apk/".length());
        if (apk == null || !name.equals(server.latestVersion + ".apk")) {
            reply(ex, 404, "not found");
            return;
        }
        server.log("download of the APK of version " + server.latestVersion);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, apk.length);
        OutputStream os = ex.getResponseBody();
        os.write(apk);
        os.close();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? toInt(x[i]) : 0;
            int yi = i < y.length ? toInt(y[i]) : 0;
            if (xi != yi) {
                return xi < yi ? -1 : 1;
            }
        }
        return 0;
    }

    /** The user's settings as the app keeps them after a login (UserConfigBean). */
    private JsonObject config(StandinState.User user) {
        JsonObject o = new JsonObject();
        synchronized (state) {
            o.addProperty("alert", user.alert);
            o.addProperty("vibrate", user.vibrate);
            o.addProperty("preview", user.preview);
            o.addProperty("webAlert", user.webAlert);
            o.addProperty("lastSeenPrivacyType", user.lastSeenPrivacy);
            o.addProperty("profilePhotoPrivacyType", user.profilePhotoPrivacy);
            o.addProperty("statusPrivacyType", user.statusPrivacy);
            o.addProperty("regionPrivacyType", user.regionPrivacy);
            o.addProperty("haveReadPrivacyType", user.readReceipts ? 1 : 0);
            o.addProperty("autoSaveGalleryOption", user.autoSaveGallery ? 1 : 0);
        }
        return o;
    }

    private JsonObject profile(StandinState.User user) {
        JsonObject o = new JsonObject();
        synchronized (state) {
            o.addProperty("uid", user.uid);
            o.addProperty("token", user.token);
            o.addProperty("status", 0);
            o.addProperty("name", user.name);
            o.addProperty("countrycode", toInt(user.countrycode));
            o.addProperty("regionCode", user.regioncode == null ? "" : user.regioncode);
            o.addProperty("mobile", user.phone);
            o.addProperty("avartar", user.avatar);
            o.addProperty("lastDevKey", user.devicekey);
            o.addProperty("lastDevType", 1);
            o.addProperty("created", user.created);
            o.addProperty("updated", user.updated);
            o.addProperty("whatsUpType", user.whatsUpType);
            o.addProperty("sysWhatsUpNum", user.sysWhatsUpNum);
            o.addProperty("customWhatsUpContent", user.customWhatsUp);
            o.addProperty("isVip", user.isVip(System.currentTimeMillis()));
            o.addProperty("vipExpireDate", user.vipExpire);
        }
        return o;
    }

    private void signup(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        SignupMethod m = signupMethods.get(name);
        if (m == null) {
            server.log("signup call " + name + ", which the stand-in does not serve");
            reply(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        Envelope env = open(ex);
        if (env == null) {
            return;
        }
        try {
            JsonObject params = new JsonParser().parse(new String(
                    StandinCrypto.aesDecryptBase64(str(env.body, "reqdata"), env.aesKey, true), "UTF-8")).getAsJsonObject();
            JsonObject data = env.pubkeyOk ? m.call(params) : pubkeyReply(env);
            server.log("signup " + name + ": returncode " + data.get("returncode"));
            answer(ex, env, data);
        } catch (Exception e) {
            server.log("signup " + name + ": " + e);
            reply(ex, 200, "{\"code\":400,\"msg\":\"bad request\"}");
        }
    }

    /* ---------- rpc2/req.json ---------- */

    private void rpc(HttpExchange ex) throws IOException {
        Envelope env = open(ex);
        if (env == null) {
            return;
        }
        try {
            if (!env.pubkeyOk) {
                answer(ex, env, pubkeyReply(env));
                return;
            }
            byte[] reqBytes = StandinCrypto.aesDecryptBase64(str(env.body, "reqdata"), env.aesKey, true);
            IMRpcHttpProxyRequest req = new Wire().parseFrom(reqBytes, IMRpcHttpProxyRequest.class);
            int ret = 0;
            byte[] rsp = new byte[0];
            StandinState.User user = state.userByUid(req.uid);
            if (user == null) {
                ret = ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED.getValue();
            } else if (user.token == null || !user.token.equals(req.token)) {
                ret = ECocoErrorcode.ECocoErrorcode_USER_LOGINED_OTHERDEVICE.getValue();
            } else {
                StandinServer.RpcMethod m = server.rpcMethod(req.method);
                if (m == null) {
                    server.log("uid " + req.uid + " called " + req.method + " over http, which the stand-in does not serve");
                    ret = ECocoErrorcode.ECocoErrorcode_ERROR_SYSTEM.getValue();
                } else {
                    try {
                        rsp = m.call(req.uid, req.param == null ? new byte[0] : req.param.toByteArray());
                    } catch (StandinServer.RpcError e) {
                        ret = e.ret;
                    } catch (Exception e) {
                        server.log(req.method + " over http of uid " + req.uid + " failed: " + e);
                        ret = ECocoErrorcode.ECocoErrorcode_INVALID_PARAM.getValue();
                    }
                }
            }
            server.log("rpc2 " + req.method + " of uid " + req.uid + ": ret " + ret);
            IMRpcHttpProxyResponse r = new IMRpcHttpProxyResponse.Builder().ret(ret).rspdata(ByteString.of(rsp)).build();
            JsonObject data = ret(RET_OK);
            data.addProperty("rsp", Base64.getEncoder().encodeToString(r.toByteArray()));
            answer(ex, env, data);
        } catch (Exception e) {
            server.log("rpc2: " + e);
            reply(ex, 200, "{\"code\":400,\"msg\":\"bad request\"}");
        }
    }

    /* ---------- the envelope ---------- */

    /** A decrypted request: its JSON envelope, the client's AES key, whether it used our public key. */
    private static final class Envelope {
        JsonObject body;
        String aesKey;
        boolean pubkeyOk;
    }

    /**
     * Reads the "data" form field: the envelope encrypted with the request key, whose token is the
     * client's AES key under our RSA key. Answers the request itself and returns null when it cannot
     * be read.
     */
    private Envelope open(HttpExchange ex) throws IOException {
        try {
            Map<String, String> form = parseForm(ex);
            String data = form.get("data");
            if (data == null) {
                reply(ex, 200, "{\"code\":400,\"msg\":\"no data\"}");
                return null;
            }
            Envelope env = new Envelope();
            env.body = new JsonParser().parse(new String(
                    StandinCrypto.aesDecryptBase64(data, StandinCrypto.requestKey(), false), "UTF-8")).getAsJsonObject();
            String token = URLDecoder.decode(str(env.body, "token"), "UTF-8");
            env.aesKey = new String(server.getCrypto().rsaDecrypt(Base64.getMimeDecoder().decode(token)), "UTF-8");
            env.pubkeyOk = server.getCrypto().publicKeyMd5().equals(str(env.body, "pukmd5"));
            return env;
        } catch (Exception e) {
            server.log(ex.getRequestURI().getPath() + ": cannot read the request: " + e);
            reply(ex, 200, "{\"code\":400,\"msg\":\"bad request\"}");
            return null;
        }
    }

    /** 597: the client encrypted with another public key; it gets ours and its own AES key back. */
    private JsonObject pubkeyReply(Envelope env) {
        JsonObject r = ret(RET_PUBKEY);
        r.addProperty("pubkey", server.getCrypto().publicKeyPem());
        r.addProperty("synaeskey", env.aesKey);
        return r;
    }

    private void answer(HttpExchange ex, Envelope env, JsonObject data) throws Exception {
        data.addProperty("servertime", state.nextSrvTime());
        JsonObject out = new JsonObject();
        int code = data.get("returncode").getAsInt() == RET_PUBKEY ? RET_PUBKEY : 0;
        out.addProperty("code", code);
        out.addProperty("msg", "ok");
        out.addProperty("data", StandinCrypto.aesEncryptToBase64(data.toString(), env.aesKey));
        reply(ex, 200, out.toString());
    }

    private static Map<String, String> parseForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            addPairs(form, query);
        }
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        if (bos.size() > 0) {
            addPairs(form, new String(bos.toByteArray(), "UTF-8"));
        }
        return form;
    }

    private static void addPairs(Map<String, String> form, String s) throws IOException {
        for (String pair : s.split("&")) {
            int ix = pair.indexOf('=');
            if (ix > 0) {
                form.put(URLDecoder.decode(pair.substring(0, ix), "UTF-8"), URLDecoder.decode(pair.substring(ix + 1), "UTF-8"));
            }
        }
    }

    private void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    /* ---------- small helpers ---------- */

    private static JsonObject ret(int returncode) {
        JsonObject r = new JsonObject();
        r.addProperty("returncode", returncode);
        return r;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean isPhone(String phone) {
        return phone.matches("[0-9]{5,15}");
    }

    private String newSessionId() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }
}
