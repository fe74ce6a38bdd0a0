package com.braranor.baba;

import static org.junit.Assert.assertEquals;

import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okio.ByteString;
import standin.server.StandinServer;
import standin.server.StandinState;
import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Another phone writes a text to the user over the project's transport, as its app sends one, or
 * uploads a picture to the file server as its app does.
 */
public final class PeerText {

    private PeerText() {
    }

    /**
     * The sender's uid and name come from from; toUid and msgid go into the request as given, so
     * the caller picks the message id.
     */
    public static void send(StandinClient phone, StandinState.User from, long toUid, long msgid, String text) throws Exception {
        // A plain text travels as its UTF-8 bytes, as the app sends one.
        ByteString item = ByteString.encodeUtf8(text);
        SendP2PMessageResponse sent = phone.call("msgproxy.SendP2P", new SendP2PMessageRequest.Builder()
                .baseinfo(new MobRequestBase.Builder().languagecode("en").build())
                .uid(from.uid).touid(toUid).msgid(msgid).fromnickname(from.name)
                .type(EChatSubItemType.EChatSubItemType_Text.getValue())
                .data(item).build(), SendP2PMessageResponse.class);
        assertEquals("the server takes the text", 0, (int) sent.ret);
    }

    /** Uploads the bytes as the phone's app does (multipart POST to the file server); the url. */
    public static String upload(StandinServer server, StandinState.User from, String type, byte[] data) throws Exception {
        // The nanosecond clock makes the boundary differ from call to call.
        String boundary = "----peer" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Four plain fields go before the file part, each as its own part, and public is sent as
        // "1" on every upload.
        String[][] fields = {{"type", type}, {"uid", String.valueOf(from.uid)}, {"token", from.token}, {"public", "1"}};
        for (String[] field : fields) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                    + field[1] + "\r\n").getBytes("UTF-8"));
        }
        // The file part comes last, under the field name file with the fixed filename f and a
        // generic octet-stream type.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(data);
        // Two dashes after the boundary mark the end of the multipart body.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        // With setDoOutput set, HttpURLConnection sends the body with POST instead of its default
        // GET.
        HttpURLConnection c = (HttpURLConnection) new URL(server.httpBaseUrl() + "upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = c.getOutputStream();
        out.write(body.toByteArray());
        out.close();
        // getInputStream throws an IOException on an HTTP error status, so a failed upload ends
        // the test before any JSON is read.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            answer.write(buf, 0, n);
        }
        in.close();
        // The reply is JSON whose code is zero on success and whose url is the value returned.
        JSONObject json = new JSONObject(answer.toString("UTF-8"));
        assertEquals("the file server takes the upload: " + json, 0, json.getInt("code"));
        return json.getString("url");
    }
}
