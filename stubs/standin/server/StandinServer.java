/*
 * Stand-in for the app's server (a server that can't be had): a small working server on this
 * machine that speaks the app's TCP RPC protocol (com.obrilia.android.tcplogin: login, requests and
 * responses, pushes, heartbeats) and its HTTP endpoints (user/signup2/*.json, rpc2/req.json, the
 * allot list, file upload and download, the anonymous questions' page, payment orders' checkout
 * pages, the configuration files, the tracking calls), keeps real state and
 * computes each answer from the request with the project's own proto classes. Main class; see
 * main() for how it is started.
 */
package standin.server;

import com.selvevik.javaserver.misc.proto.SomaNewsItemPB;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The stand-in server: a TCP listener for the socket protocol and an HTTP listener, both on the
 * loopback address. RPC methods are looked up by name in one map, which both the socket and
 * rpc2/req.json use; the method groups (RpcMethods for one-to-one chat, AccountMethods,
 * FriendMethods, GroupMethods, GroupCallMethods, SocialGroupMethods, CallMethods, SnsMethods,
 * UserActiveMethods, StickerMethods, OfficialMethods, NewsMethods, WalletMethods, WebMethods,
 * MiscMethods, LocationMethods, WalkieTalkieMethods, GameMethods, GoldMethods) fill it with
 * addRpcMethod. A method nobody added is answered with code 4 (ERROR_SYSTEM).
 */
public final class StandinServer {

    /** Ports that res/values/arrays_server.xml points the app at. */
    public static final int DEFAULT_HTTP_PORT = 18080;
    public static final int DEFAULT_TCP_PORT = 18081;

    static final String HOST = "127.0.0.1";

    /**
     * One RPC method: gets the calling user's uid and the protobuf request, returns the protobuf
     * response. An RpcError answers with its ret code.
     */
    public interface RpcMethod {
        byte[] call(long uid, byte[] req) throws Exception;
    }

    public static final class RpcError extends Exception {
        private static final long serialVersionUID = 1L;
        final int ret;

        public RpcError(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    private final StandinState state = new StandinState();
    private final StandinCrypto crypto = new StandinCrypto();
    private final Map<String, RpcMethod> rpcMethods = new ConcurrentHashMap<String, RpcMethod>();
    private final List<String> log = new ArrayList<String>();
    private final List<TcpSession> connections = new ArrayList<TcpSession>();
    private ServerSocketChannel tcp;
    private HttpServer http;
    private TalkMediaRelay talkMedia;
    private volatile boolean running;
    /** the version checkversion offers; null: the version the app runs is the latest */
    volatile String latestVersion;
    /** the APK of the latest version, served at apk/; null: none to download */
    volatile byte[] latestApk;
    /** tells address-book owners of new users (ContactNtf) */
    final FriendMethods friendMethods;
    /** follows the call items the chat methods relay */
    final CallMethods callMethods;
    /** takes users whose connection closed offline */
    final UserActiveMethods userActiveMethods;
    /** serves the page behind the anonymous questions' links */
    private final MiscMethods miscMethods;
    /** takes the server's audit of social groups */
    private final SocialGroupMethods socialGroupMethods;
    /** sends published news */
    private final NewsMethods newsMethods;
    /** pays payment orders and serves their checkout pages */
    private final WalletMethods walletMethods;

    public StandinServer() {
        RpcMethods.register(this);
        AccountMethods.register(this);
        friendMethods = FriendMethods.register(this);
        callMethods = CallMethods.register(this);
        GroupMethods groupMethods = GroupMethods.register(this);
        GroupCallMethods.register(this, groupMethods);
        socialGroupMethods = SocialGroupMethods.register(this, groupMethods);
        SnsMethods.register(this);
        userActiveMethods = UserActiveMethods.register(this);
        StickerMethods.register(this);
        OfficialMethods.register(this);
        newsMethods = NewsMethods.register(this);
        walletMethods = WalletMethods.register(this);
        WebMethods.register(this);
        miscMethods = MiscMethods.register(this);
        LocationMethods.register(this);
        WalkieTalkieMethods.register(this);
        GameMethods.register(this);
        GoldMethods.register(this);
    }

    /**
     * Starts listening on 127.0.0.1; a port of 0 takes a free one (see getHttpPort/getTcpPort).
     */
    public synchronized void start(int httpPort, int tcpPort) throws IOException {
        tcp = ServerSocketChannel.open();
        tcp.socket().setReuseAddress(true);
        tcp.socket().bind(new InetSocketAddress(HOST, tcpPort));
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        SignupHttp.register(this, http);
        miscMethods.registerHttp(http);
        walletMethods.registerHttp(http);
        FileHttp.register(this, http);
        ConfigHttp.register(this, http);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        // the walkie-talkie rooms' media address: a free port when the others are
        talkMedia = TalkMediaRelay.start(this, state.talkMediaHost, tcpPort == 0 ? 0 : state.talkMediaPort);
        state.talkMediaPort = talkMedia.port();
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening: http " + httpBaseUrl() + ", socket " + socketServer());
    }

    public synchronized void stop() {
        running = false;
        try {
            if (tcp != null) {
                tcp.close();
            }
        } catch (IOException e) {
            log("close: " + e);
        }
        if (http != null) {
            http.stop(0);
        }
        if (talkMedia != null) {
            talkMedia.stop();
        }
        List<TcpSession> open;
        synchronized (connections) {
            open = new ArrayList<TcpSession>(connections);
        }
        for (TcpSession s : open) {
            s.close();
        }
        log("stopped");
    }

    private void acceptLoop() {
        while (running) {
            try {
                SocketChannel ch = tcp.accept();
                TcpSession s = new TcpSession(this, ch);
                synchronized (connections) {
                    connections.add(s);
                }
                Thread t = new Thread(s, "standin-conn-" + ch.socket().getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    log("accept: " + e);
                }
            }
        }
    }

    void connectionClosed(TcpSession s) {
        synchronized (connections) {
            connections.remove(s);
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getTcpPort() {
        return tcp.socket().getLocalPort();
    }

    /** What ServerConfig.baseUrl and the url_* http entries point at, ending in "/". */
    public String httpBaseUrl() {
        return "http://" + HOST + ":" + getHttpPort() + "/";
    }

    /** "host:port" of the socket, as the app's server lists hold it. */
    public String socketServer() {
        return HOST + ":" + getTcpPort();
    }

    public StandinState getState() {
        return state;
    }

    StandinCrypto getCrypto() {
        return crypto;
    }

    /** Sets the version checkversion offers (null: none newer than the app's). */
    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** Offers a newer version with its APK to download: checkversion then prompts for it. */
    public void setLatestVersion(String version, byte[] apk) {
        latestApk = apk;
        latestVersion = version;
    }

    /**
     * The server's audit of a social group (its creation, else an edit of its info), which the
     * stand-in leaves to a test; the creator hears the decision. False when nothing waits for it.
     */
    public boolean auditSocialGroup(long gid, boolean reject, String reason) {
        return socialGroupMethods.audit(gid, reject, reason);
    }

    /** Adds the news to the feed and sends it to every user. */
    public void publishNews(SomaNewsItemPB news) {
        newsMethods.publish(news);
    }

    /**
     * Pays a payment order (walletproxy.createOneCardPayOrder), as the payment service would; only
     * a test calls it. False when there is no such unpaid order.
     */
    public boolean payOrder(String payOrderId) {
        return walletMethods.payOrder(payOrderId);
    }

    public void addRpcMethod(String name, RpcMethod method) {
        rpcMethods.put(name, method);
    }

    RpcMethod rpcMethod(String name) {
        return rpcMethods.get(name);
    }

    /**
     * Pushes pb as the server notify method to uid's connection; false when uid is not online.
     */
    public boolean push(long uid, String method, byte[] pb) {
        TcpSession s = state.session(uid);
        if (s == null) {
            return false;
        }
        return s.sendNotify(method, pb);
    }

    public void log(String line) {
        String stamped = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [standin] " + line;
        synchronized (log) {
            log.add(stamped);
        }
        System.out.println(stamped);
    }

    /** The lines logged so far (auth codes are "sent" here, as an SMS gateway would). */
    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    /**
     * Runs the stand-in until the process ends: java standin.server.StandinServer [httpPort [tcpPort]]
     * (defaults 18080 and 18081, where the app's url_* settings point; 0 takes a free port).
     */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_TCP_PORT;
        StandinServer server = new StandinServer();
        server.start(httpPort, tcpPort);
        Thread.currentThread().join();
    }
}
