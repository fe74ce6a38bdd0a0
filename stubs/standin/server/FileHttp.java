/*
 * Stand-in for the app's server (a server that can't be had): its file server. The app uploads
 * pictures, voice, video and files (avatars, moments, chat media) as the multipart POST that
 * FileTransferTask sends to url_tcpupload (fields type, uid, token, public, file and the sender's
 * extra fields, kept in StandinState.uploads) and gets {"code":0,"url":...}; the url serves the
 * file back, from a byte on when asked for a range ("Range: bytes=N-", as a broken download is
 * resumed). It also serves the files of the sticker store's sets (StandinState.stickerFiles), as
 * the sticker CDN does.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps uploads in memory, in the files map under a random id. upload reads the multipart body
 * with multipart, checks the uid and token fields against the stored user, keeps the file part and
 * records the other fields in the state's uploads. download answers the file from byte N for a
 * "bytes=N-" range, and from byte 0 when N is past the end. It takes the state's
 * downloadStallsAfter and resets it to -1; when that value is set, download sends only that many
 * bytes, waits STALL_MS and closes the connection. sticker answers files from the state's
 * stickerFiles by set id and name.
 */
final class FileHttp {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** how long a stalled download stays silent: longer than the app waits for the next bytes (25 s) */
    private static final long STALL_MS = 30000;

    /** One stored file. */
    private static final class StoredFile {
        long owner;
        String type;
        byte[] data;
        long time;
    }

    private final StandinServer server;
    private final Map<String, StoredFile> files = new ConcurrentHashMap<String, StoredFile>();

    private FileHttp(StandinServer server) {
        this.server = server;
    }

    static void register(StandinServer server, HttpServer http) {
        FileHttp f = new FileHttp(server);
        http.createContext("/upload", f::upload);
        http.createContext("/files/", f::download);
        http.createContext("/sticker/", f::sticker);
    }

    /** Takes an upload of a logged-in user and answers the url it is served at. */
    private void upload(HttpExchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            int b = contentType.indexOf("boundary=");
            Map<String, byte[]> parts = b < 0 ? new HashMap<String, byte[]>()
                    : multipart(readAll(ex.getRequestBody()), contentType.substring(b + "boundary=".length()));
            long uid = parts.containsKey("uid") ? Long.parseLong(text(parts.get("uid"))) : 0;
            StandinState.User user = server.getState().userByUid(uid);
            if (user == null || user.token == null || !user.token.equals(text(parts.get("token")))) {
                answer.addProperty("code", ECocoErrorcode.ECocoErrorcode_SESSION_TIMEOUTED.getValue());
                answer.addProperty("msg", "not logged in");
            } else if (!parts.containsKey("file")) {
                answer.addProperty("code", ECocoErrorcode.ECocoErrorcode_INVALID_PARAM.getValue());
                answer.addProperty("msg", "no file");
            } else {
                StoredFile f = new StoredFile();
                f.owner = uid;
                f.type = parts.containsKey("type") ? text(parts.get("type")) : "";
                f.data = parts.get("file");
                f.time = System.currentTimeMillis() / 1000 * 1000;
                String id = UUID.randomUUID().toString().replace("-", "");
                files.put(id, f);
                Map<String, String> fields = new HashMap<String, String>();
                for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                    if (!part.getKey().equals("file")) {
                        fields.put(part.getKey(), text(part.getValue()));
                    }
                }
                synchronized (server.getState()) {
                    server.getState().uploads.add(fields);
                }
                answer.addProperty("code", 0);
                answer.addProperty("url", server.httpBaseUrl() + "files/" + id);
                server.log("upload of uid " + uid + ": " + f.type + ", " + f.data.length + " bytes as " + id);
            }
        } catch (RuntimeException e) {
            answer.addProperty("code", ECocoErrorcode.ECocoErrorcode_INVALID_PARAM.getValue());
            answer.addProperty("msg", e.toString());
        }
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF8));
    }

    private void download(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/files/".length());
        StoredFile f = files.get(id);
        if (f == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF8));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from >= f.data.length) {
            from = 0;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(Instant.ofEpochMilli(f.time), ZoneOffset.UTC)));
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.data.length - 1) + "/" + f.data.length);
            server.log("file " + id + " sent from byte " + from);
        }
        long stallAfter;
        StandinState state = server.getState();
        synchronized (state) {
            stallAfter = state.downloadStallsAfter;
            state.downloadStallsAfter = -1;
        }
        if (stallAfter < 0) {
            send(ex, from > 0 ? 206 : 200, "application/octet-stream", Arrays.copyOfRange(f.data, from, f.data.length));
            return;
        }
        // The connection dies on the way: the bytes stop coming, and the phone gives up waiting.
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(from > 0 ? 206 : 200, f.data.length - from);
        ex.getResponseBody().write(f.data, from, (int) Math.min(stallAfter, f.data.length - from));
        ex.getResponseBody().flush();
        server.log("file " + id + " stalls after " + stallAfter + " bytes");
        try {
            Thread.sleep(STALL_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ex.close();
    }

    /** A file of a sticker set of the store: sticker/{sid}/{width}x{height}/{name}. */
    private void sticker(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring("/sticker/".length()).split("/");
        byte[] data = null;
        if (parts.length == 3 && parts[0].matches("[0-9]+")) {
            StandinState state = server.getState();
            synchronized (state) {
                Map<String, byte[]> set = state.stickerFiles.get(Long.valueOf(parts[0]));
                data = set == null ? null : set.get(parts[2]);
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF8));
        } else {
            send(ex, 200, "application/octet-stream", data);
        }
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, UTF8).trim();
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(UTF8);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, UTF8);
                int n = head.indexOf("name=\"");
                if (n >= 0) {
                    String name = head.substring(n + 6, head.indexOf('"', n + 6));
                    // the part's data ends with the CRLF before the next delimiter
                    parts.put(name, Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
                }
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= a.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (a[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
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
