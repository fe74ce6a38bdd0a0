/*
 * Stand-in for the app's server (a server that can't be had): the configuration files the app
 * downloads (config/soma.cfg, config/voip.cfg), written as properties files from the settings in
 * StandinState (empty until a test fills them; with an empty file the app keeps its defaults), and
 * the tracking calls (user/pagetrack.json, user/tellfriends.json, official/recommends.json,
 * official/forwards.json), whose parameters are recorded and logged.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

final class ConfigHttp {

    private final StandinServer server;
    private final StandinState state;

    private ConfigHttp(StandinServer server) {
        this.server = server;
        this.state = server.getState();
    }

    static void register(StandinServer server, HttpServer http) {
        ConfigHttp c = new ConfigHttp(server);
        http.createContext("/config/soma.cfg", ex -> c.config(ex, c.state.somaConfig));
        http.createContext("/config/voip.cfg", ex -> c.config(ex, c.state.voipConfig));
        http.createContext("/config/domain/", c::domainConfig);
        http.createContext("/user/pagetrack.json", c::track);
        http.createContext("/user/tellfriends.json", c::track);
        http.createContext("/official/recommends.json", c::track);
        http.createContext("/official/forwards.json", c::track);
    }

    /** The settings as a properties file (the query the app adds is not needed to answer). */
    private void config(HttpExchange ex, Map<String, String> settings) throws IOException {
        Properties p = new Properties();
        synchronized (state) {
            p.putAll(settings);
        }
        StringWriter w = new StringWriter();
        p.store(w, null);
        send(ex, 200, "text/plain; charset=utf-8", w.toString().getBytes("UTF-8"));
    }

    /** The settings file of another deployment, config/domain/{name}.cfg; 404 for a name it has none for. */
    private void domainConfig(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/config/domain/".length()).replace(".cfg", "");
        Map<String, String> settings;
        synchronized (state) {
            settings = state.domainConfigs.get(name);
        }
        if (settings == null) {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
        } else {
            config(ex, settings);
        }
    }

    /** Records the call's parameters (query and form body) under its path; answers code 0. */
    private void track(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("path", ex.getRequestURI().getPath());
        addPairs(params, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (type.startsWith("multipart/") && b >= 0) {
            for (Map.Entry<String, byte[]> e : FileHttp.multipart(body, type.substring(b + "boundary=".length())).entrySet()) {
                params.put(e.getKey(), new String(e.getValue(), "UTF-8"));
            }
        } else {
            addPairs(params, new String(body, "UTF-8"));
        }
        synchronized (state) {
            state.tracks.add(params);
        }
        server.log("tracking " + params);
        send(ex, 200, "application/json; charset=utf-8", "{\"code\":0}".getBytes("UTF-8"));
    }

    private static void addPairs(Map<String, String> params, String s) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int ix = pair.indexOf('=');
            if (ix > 0) {
                params.put(URLDecoder.decode(pair.substring(0, ix), "UTF-8"), URLDecoder.decode(pair.substring(ix + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
