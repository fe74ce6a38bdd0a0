/*
 * Carries out network checks the server asks for and reports each result back over the socket RPC
 * channel. Each report method takes its targets from the app's server configuration and measures
 * TCP connects, UDP round trips, an HTTP fetch, DNS lookups or the device's own interface
 * addresses, building one protobuf result per target. send wraps that payload with the task id,
 * the given uid and the current user's details and calls remotecontrol.clientReport. The checks
 * block the calling thread, up to several seconds per target.
 */
package com.braranor.cocovoice.service;

import android.net.Uri;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;
import com.selvevik.javaserver.remotecontrol.proto.ClientReportRequest;
import com.selvevik.javaserver.remotecontrol.proto.OneDnsResult;
import com.selvevik.javaserver.remotecontrol.proto.OneHttpResult;
import com.selvevik.javaserver.remotecontrol.proto.OneTcpResult;
import com.selvevik.javaserver.remotecontrol.proto.OneUdpResult;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlAccessNtf;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlAccessResult;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlActionType;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlDnsNtf;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlHttpNtf;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlTcpNtf;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlUdpNtf;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * Runs the network checks that the server asks for (remote-control tasks) against the app's own
 * servers, and reports each result with the task id back to the server. Called on the
 * remote-control thread, so the checks may block.
 */
public final class RemoteControlReporter {

    private static final String TAG = "RemoteControlReporter";
    /**
     * Bound for a TCP connect and for the HTTP connect and read each; for UDP it is split across
     * the packets.
     */
    private static final int TIMEOUT_MS = 5000;
    /**
     * UDP probe: 5 packets of 64 zero bytes, 200 ms apart.
     */
    private static final int UDP_PACKAGES = 5;
    private static final int UDP_LENGTH = 64;
    private static final int UDP_INTERVAL_MS = 200;

    private RemoteControlReporter() {
    }

    /**
     * Connects to each login server ("host:port").
     */
    public static void reportTcp(RemoteControlTcpNtf ntf, Integer taskid, long fromuid) {
        String[] servers = ServerConfig.getLastLoginSrvs();
        // No known login servers: nothing is reported at all.
        if (servers == null) {
            return;
        }
        for (String ipPort : servers) {
            InetSocketAddress address = toAddress(ipPort);
            if (address == null) {
                // Malformed entries are skipped without a report.
                continue;
            }
            long start = System.currentTimeMillis();
            OneTcpResult.Builder result = new OneTcpResult.Builder().ipPort(ipPort);
            Socket socket = new Socket();
            try {
                socket.connect(address, TIMEOUT_MS);
                // 0 for a connect within the timeout, -1 with the exception's message otherwise
                // (the text null when the exception has none).
                result.connectResult(0);
            } catch (Exception e) {
                result.connectResult(-1).errorMsg(String.valueOf(e.getMessage()));
            } finally {
                closeQuietly(socket);
            }
            // Measured after the finally block, so the time includes closing the socket.
            result.costTime(System.currentTimeMillis() - start);
            // One report per server, sent as soon as its check ends.
            send(RemoteControlActionType.ActionType_TCP, taskid, fromuid, result.build().toByteArray());
        }
    }

    /**
     * Sends a few packets to each UDP ping server and counts the answers.
     */
    public static void reportUdp(RemoteControlUdpNtf ntf, Integer taskid, long fromuid) {
        for (String ipPort : SomaConfigManager.getInstance().getShuffledKeys()) {
            InetSocketAddress address = toAddress(ipPort);
            if (address == null) {
                continue;
            }
            OneUdpResult.Builder result = new OneUdpResult.Builder().ipPort(ipPort)
                    .udpPackageCount(UDP_PACKAGES).udpPackageLength(UDP_LENGTH)
                    .udpPackageInterval(UDP_INTERVAL_MS);
            int success = 0;
            long successCost = 0;
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                // Each answer is awaited 5000 / 5 = 1000 ms, so one server takes at most about 5 x
                // (1000 + 200) = 6000 ms.
                socket.setSoTimeout(TIMEOUT_MS / UDP_PACKAGES);
                byte[] buffer = new byte[UDP_LENGTH];
                for (int i = 0; i < UDP_PACKAGES; i++) {
                    long start = System.currentTimeMillis();
                    // Any datagram received within the wait counts as the answer to this packet.
                    socket.send(new DatagramPacket(new byte[UDP_LENGTH], UDP_LENGTH, address));
                    try {
                        socket.receive(new DatagramPacket(buffer, buffer.length));
                        success++;
                        // successCost is the sum, not the average, of the answered round trips;
                        // answers after 40, 50 and 60 ms give a count of 3 and a cost of 150.
                        successCost += System.currentTimeMillis() - start;
                    } catch (Exception timeout) {
                        // no answer to this packet
                    }
                    // Sleeps after every packet, the last one included.
                    Thread.sleep(UDP_INTERVAL_MS);
                }
            } catch (Exception e) {
                // A failure to open the socket or to send ends this server's probe; the counts
                // reached so far are still reported with the message.
                result.errorMsg(String.valueOf(e.getMessage()));
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
            result.successCount(success).successCostTime((int) successCost);
            send(RemoteControlActionType.ActionType_UDP, taskid, fromuid, result.build().toByteArray());
        }
    }

    /**
     * Fetches the HTTP server's base URL.
     */
    public static void reportHttp(RemoteControlHttpNtf ntf, Integer taskid, long fromuid) {
        String url = ServerConfig.baseUrl;
        // No HTTP base URL: nothing is reported.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        OneHttpResult.Builder result = new OneHttpResult.Builder().url(url).httpHost(Uri.parse(url).getHost());
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.connect();
            // Time from the start until the connection is made.
            result.tcpCostTime(System.currentTimeMillis() - start);
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream; the body is read to its end
            // only to count its bytes.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            int length = 0;
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    length += n;
                }
                in.close();
            }
            // contentLength is the number of body bytes actually read, not a header value.
            result.httpCode(code).contentLength(length);
            result.httpCostTime(System.currentTimeMillis() - start);
        } catch (Exception e) {
            result.errorMsg(String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Set after failures too, so every result carries the total time plus whatever fields were
        // filled before an error.
        result.allCostTime(System.currentTimeMillis() - start);
        send(RemoteControlActionType.ActionType_HTTP, taskid, fromuid, result.build().toByteArray());
    }

    /**
     * Resolves the hosts of the HTTP and allot servers.
     */
    public static void reportDns(RemoteControlDnsNtf ntf, Integer taskid, long fromuid) {
        for (String url : new String[]{ServerConfig.baseUrl, ServerConfig.allotUrl}) {
            // Hosts of the two configured URLs; an empty URL or one without a host is skipped.
            String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
            if (TextUtils.isEmpty(host)) {
                continue;
            }
            List<String> ips = new ArrayList<String>();
            try {
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    ips.add(address.getHostAddress());
                }
            } catch (Exception e) {
                // A failed lookup is logged and still reported, with an empty address list.
                AZusLog.e(TAG, e);
            }
            OneDnsResult result = new OneDnsResult.Builder().domain(host).ipList(ips).build();
            send(RemoteControlActionType.ActionType_DNS, taskid, fromuid, result.toByteArray());
        }
    }

    /**
     * Reports the addresses the device's network interfaces hold.
     */
    public static void reportAccess(RemoteControlAccessNtf ntf, Integer taskid, long fromuid) {
        List<String> ips = new ArrayList<String>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Loopback addresses are left out; IPv4 and IPv6 addresses of every other
                    // interface are kept.
                    if (!address.isLoopbackAddress()) {
                        ips.add(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            // Any error ends the collection; the addresses gathered up to then are still reported.
            AZusLog.e(TAG, e);
        }
        RemoteControlAccessResult result = new RemoteControlAccessResult.Builder().ipList(ips).build();
        send(RemoteControlActionType.ActionType_ACCESS, taskid, fromuid, result.toByteArray());
    }

    private static void send(RemoteControlActionType type, Integer taskid, long fromuid, byte[] data) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        // Without a logged-in user the result is dropped.
        if (user == null) {
            return;
        }
        ClientReportRequest request = new ClientReportRequest.Builder()
                .baseinfo(AppUtils.getBaseInfo())
                .uid(user.getUserId())
                .touid(fromuid)
                .taskid(taskid)
                .actionType(type.getValue())
                .appStatus(AppUtils.isAppInForeground() ? 1 : 0)
                .netType(NetworkBroadcastReceiver.getNetType())
                .countryCode(user.getCountryInt())
                .data(ByteString.of(data))
                .build();
        SocketRpcClient.callMethod("remotecontrol.clientReport", request.toByteArray(), 10,
                new EmptyAsyncCallback() {
                }, true, false);
    }

    private static InetSocketAddress toAddress(String ipPort) {
        if (TextUtils.isEmpty(ipPort)) {
            return null;
        }
        int colon = ipPort.lastIndexOf(':');
        if (colon <= 0) {
            return null;
        }
        try {
            // A port that is not a number or is out of range throws and yields null; this
            // constructor also tries to resolve the host name.
            return new InetSocketAddress(ipPort.substring(0, colon), Integer.parseInt(ipPort.substring(colon + 1)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A close error would otherwise escape reportTcp and skip the reports for this and the
     * remaining servers.
     */
    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
            // already closed
        }
    }
}
