/*
 * Stand-in for the app's server (a server that can't be had): anonymous questions
 * (miscproxy.*AnonymousInvestigation*) with the page behind their link where anybody answers
 * (GET shows the question, POST adds the body as an answer, which the asker hears of as an
 * InvestigationMsg notify), and the reports and traces the app sends (ad, file transfer, team,
 * user action and news traces, remote-control reports), which are kept and logged.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.misc.proto.AnonymousInvestigationNtfPB;
import com.selvevik.javaserver.misc.proto.AnonymousInvestigationPB;
import com.selvevik.javaserver.misc.proto.AnonymousInvestigationReplyPB;
import com.selvevik.javaserver.misc.proto.ClientAdTraceRequest;
import com.selvevik.javaserver.misc.proto.ClientAdTraceResponse;
import com.selvevik.javaserver.misc.proto.ClientSomaTeamTraceRequest;
import com.selvevik.javaserver.misc.proto.ClientSomaTeamTraceResponse;
import com.selvevik.javaserver.misc.proto.DeleteAnonymousInvestigationReplyRequest;
import com.selvevik.javaserver.misc.proto.DeleteAnonymousInvestigationReplyResponse;
import com.selvevik.javaserver.misc.proto.DeleteAnonymousInvestigationRequest;
import com.selvevik.javaserver.misc.proto.DeleteAnonymousInvestigationResponse;
import com.selvevik.javaserver.misc.proto.EndAnonymousInvestigationRequest;
import com.selvevik.javaserver.misc.proto.EndAnonymousInvestigationResponse;
import com.selvevik.javaserver.misc.proto.FileTransferTraceRequest;
import com.selvevik.javaserver.misc.proto.FileTransferTraceResponse;
import com.selvevik.javaserver.misc.proto.GetAnonymousInvestigationSettingRequest;
import com.selvevik.javaserver.misc.proto.GetAnonymousInvestigationSettingResponse;
import com.selvevik.javaserver.misc.proto.ListAnonymousInvestigationRequest;
import com.selvevik.javaserver.misc.proto.ListAnonymousInvestigationResponse;
import com.selvevik.javaserver.misc.proto.PublishAnonymousInvestigationRequest;
import com.selvevik.javaserver.misc.proto.PublishAnonymousInvestigationResponse;
import com.selvevik.javaserver.misc.proto.ReportOpenSomaNewsDetailRequest;
import com.selvevik.javaserver.misc.proto.ReportOpenSomaNewsDetailResponse;
import com.selvevik.javaserver.misc.proto.ReportOpenSomaNewsListRequest;
import com.selvevik.javaserver.misc.proto.ReportOpenSomaNewsListResponse;
import com.selvevik.javaserver.misc.proto.ReportUserActionRequest;
import com.selvevik.javaserver.misc.proto.ReportUserActionResponse;
import com.selvevik.javaserver.misc.proto.SettingAnonymousInvestigationRequest;
import com.selvevik.javaserver.misc.proto.SettingAnonymousInvestigationResponse;
import com.selvevik.javaserver.remotecontrol.proto.ClientReportRequest;
import com.selvevik.javaserver.remotecontrol.proto.ClientReportResponse;
import com.squareup.wire.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class MiscMethods extends Methods {

    /** Characters an answer to an anonymous question holds at most. */
    static final int REPLY_MAX_LENGTH = 500;

    private static final int NOT_FOUND = ECocoErrorcode.ECocoErrorcode_FAILED_ACCESS_RESOURCE.getValue();

    private MiscMethods(StandinServer server) {
        super(server);
    }

    static MiscMethods register(StandinServer server) {
        MiscMethods m = new MiscMethods(server);
        server.addRpcMethod("miscproxy.publishAnonymousInvestigation", m::publishAnonymousInvestigation);
        server.addRpcMethod("miscproxy.listAnonymousInvestigation", m::listAnonymousInvestigation);
        server.addRpcMethod("miscproxy.endAnonymousInvestigation", m::endAnonymousInvestigation);
        server.addRpcMethod("miscproxy.deleteAnonymousInvestigation", m::deleteAnonymousInvestigation);
        server.addRpcMethod("miscproxy.deleteAnonymousInvestigationReply", m::deleteAnonymousInvestigationReply);
        server.addRpcMethod("miscproxy.getAnonymousInvestigationSetting", m::getAnonymousInvestigationSetting);
        server.addRpcMethod("miscproxy.settingAnonymousInvestigation", m::settingAnonymousInvestigation);
        server.addRpcMethod("miscproxy.clientAdTrace", m::clientAdTrace);
        server.addRpcMethod("miscproxy.clientFileTransferTrace", m::clientFileTransferTrace);
        server.addRpcMethod("miscproxy.clientSomaTeamTrace", m::clientSomaTeamTrace);
        server.addRpcMethod("miscproxy.reportUserAction", m::reportUserAction);
        server.addRpcMethod("miscproxy.reportOpenSomaNewsList", m::reportOpenSomaNewsList);
        server.addRpcMethod("miscproxy.reportOpenSomaNewsDetail", m::reportOpenSomaNewsDetail);
        server.addRpcMethod("remotecontrol.clientReport", m::clientReport);
        return m;
    }

    /** The page behind the questions' links: /anonymous/{uuid}. */
    void registerHttp(HttpServer http) {
        http.createContext("/anonymous/", this::page);
    }

    private String link(String uuid) {
        return server.httpBaseUrl() + "anonymous/" + uuid;
    }

    /* ---------- anonymous questions ---------- */

    private AnonymousInvestigationPB investigationPB(StandinState.Investigation i, StandinState.User owner) {
        return new AnonymousInvestigationPB.Builder()
                .uuid(i.uuid)
                .uid(i.uid)
                .nickname(owner.name)
                .description(i.description)
                .status(i.status)
                .created(i.created)
                .replies(new ArrayList<AnonymousInvestigationReplyPB>(i.replies))
                .link(link(i.uuid))
                .build();
    }

    /** Publishes a question once per client uuid; answers its link. */
    private byte[] publishAnonymousInvestigation(long uid, byte[] req) throws Exception {
        PublishAnonymousInvestigationRequest r = parse(req, PublishAnonymousInvestigationRequest.class);
        caller(uid);
        if (val(r.description).trim().isEmpty()) {
            return new PublishAnonymousInvestigationResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
        }
        String uuid = r.uuid == null || r.uuid.isEmpty() ? UUID.randomUUID().toString() : r.uuid;
        synchronized (state) {
            StandinState.Investigation i = state.investigations.get(uuid);
            if (i == null) {
                i = new StandinState.Investigation();
                i.uuid = uuid;
                i.uid = uid;
                i.description = r.description;
                i.created = state.nextSrvTime();
                state.investigations.put(uuid, i);
            } else if (i.uid != uid) {
                return new PublishAnonymousInvestigationResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_PERMISSION_DENIED)).build().toByteArray();
            }
        }
        return new PublishAnonymousInvestigationResponse.Builder().ret(OK).link(link(uuid)).build().toByteArray();
    }

    /** The caller's questions with their answers, newest first, in one page. */
    private byte[] listAnonymousInvestigation(long uid, byte[] req) throws Exception {
        parse(req, ListAnonymousInvestigationRequest.class);
        StandinState.User me = caller(uid);
        List<AnonymousInvestigationPB> l = new ArrayList<AnonymousInvestigationPB>();
        synchronized (state) {
            for (StandinState.Investigation i : state.investigations.values()) {
                if (i.uid == uid) {
                    l.add(0, investigationPB(i, me));
                }
            }
        }
        return new ListAnonymousInvestigationResponse.Builder().ret(OK).anonymousList(l).hasMore(false).build().toByteArray();
    }

    /** The caller's question, or null. */
    private StandinState.Investigation own(String uuid, long uid) {
        StandinState.Investigation i = uuid == null ? null : state.investigations.get(uuid);
        return i != null && i.uid == uid ? i : null;
    }

    /** Ends the question: its page takes no more answers. */
    private byte[] endAnonymousInvestigation(long uid, byte[] req) throws Exception {
        EndAnonymousInvestigationRequest r = parse(req, EndAnonymousInvestigationRequest.class);
        synchronized (state) {
            StandinState.Investigation i = own(r.uuid, uid);
            if (i == null) {
                return new EndAnonymousInvestigationResponse.Builder().ret(NOT_FOUND).build().toByteArray();
            }
            i.status = 2;
        }
        return new EndAnonymousInvestigationResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] deleteAnonymousInvestigation(long uid, byte[] req) throws Exception {
        DeleteAnonymousInvestigationRequest r = parse(req, DeleteAnonymousInvestigationRequest.class);
        synchronized (state) {
            if (own(r.uuid, uid) == null) {
                return new DeleteAnonymousInvestigationResponse.Builder().ret(NOT_FOUND).build().toByteArray();
            }
            state.investigations.remove(r.uuid);
        }
        return new DeleteAnonymousInvestigationResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] deleteAnonymousInvestigationReply(long uid, byte[] req) throws Exception {
        DeleteAnonymousInvestigationReplyRequest r = parse(req, DeleteAnonymousInvestigationReplyRequest.class);
        synchronized (state) {
            for (StandinState.Investigation i : state.investigations.values()) {
                if (i.uid == uid && i.replies.removeIf(reply -> reply.replyId.equals(r.replyId))) {
                    return new DeleteAnonymousInvestigationReplyResponse.Builder().ret(OK).build().toByteArray();
                }
            }
        }
        return new DeleteAnonymousInvestigationReplyResponse.Builder().ret(NOT_FOUND).build().toByteArray();
    }

    private byte[] getAnonymousInvestigationSetting(long uid, byte[] req) throws Exception {
        parse(req, GetAnonymousInvestigationSettingRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            return new GetAnonymousInvestigationSettingResponse.Builder().ret(OK)
                    .muteNotification(me.investigationMute).receiveMessages(me.investigationReceive).build().toByteArray();
        }
    }

    private byte[] settingAnonymousInvestigation(long uid, byte[] req) throws Exception {
        SettingAnonymousInvestigationRequest r = parse(req, SettingAnonymousInvestigationRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            me.investigationMute = val(r.muteNotification);
            me.investigationReceive = val(r.receiveMessages);
            return new SettingAnonymousInvestigationResponse.Builder().ret(OK)
                    .muteNotification(me.investigationMute).receiveMessages(me.investigationReceive).build().toByteArray();
        }
    }

    /**
     * Adds an answer to an open question; its asker hears of it unless it turned answers off.
     * False when there is no such open question.
     */
    boolean reply(String uuid, String content) {
        StandinState.Investigation i;
        AnonymousInvestigationReplyPB reply;
        boolean tell;
        synchronized (state) {
            i = state.investigations.get(uuid);
            StandinState.User owner = i == null ? null : state.userByUid(i.uid);
            if (i == null || i.status != 1 || owner == null || !owner.investigationReceive) {
                return false;
            }
            reply = new AnonymousInvestigationReplyPB.Builder()
                    .uuid(uuid).content(content).created(state.nextSrvTime()).replyId(state.nextId()).build();
            i.replies.add(reply);
            tell = !owner.investigationMute;
        }
        if (tell) {
            notify(i.uid, ESessionType.ESessionType_InvestigationMsg, 0, 0, new AnonymousInvestigationNtfPB.Builder()
                    .uid(i.uid).uuid(uuid).content(reply.content).created(reply.created).replyId(reply.replyId).build());
        }
        return true;
    }

    private void page(HttpExchange ex) throws IOException {
        String uuid = ex.getRequestURI().getPath().substring("/anonymous/".length());
        int status;
        String body;
        if ("POST".equals(ex.getRequestMethod())) {
            String content = new String(readAll(ex.getRequestBody()), "UTF-8").trim();
            boolean ok = !content.isEmpty() && content.length() <= REPLY_MAX_LENGTH && reply(uuid, content);
            status = ok ? 200 : 404;
            body = ok ? "thank you" : "this question takes no answers";
        } else {
            StandinState.Investigation i;
            synchronized (state) {
                i = state.investigations.get(uuid);
            }
            status = i == null ? 404 : 200;
            body = i == null ? "no such question" : i.description;
        }
        byte[] b = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /* ---------- reports and traces ---------- */

    /** Keeps and logs a report the app sent. */
    private void keep(long uid, String method, Message report) {
        String line = method + " from uid " + uid + ": " + report;
        synchronized (state) {
            state.reports.add(line);
        }
        server.log(line);
    }

    private byte[] clientAdTrace(long uid, byte[] req) throws Exception {
        keep(uid, "ad trace", parse(req, ClientAdTraceRequest.class));
        return new ClientAdTraceResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] clientFileTransferTrace(long uid, byte[] req) throws Exception {
        keep(uid, "file transfer trace", parse(req, FileTransferTraceRequest.class));
        return new FileTransferTraceResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] clientSomaTeamTrace(long uid, byte[] req) throws Exception {
        keep(uid, "team trace", parse(req, ClientSomaTeamTraceRequest.class));
        return new ClientSomaTeamTraceResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] reportUserAction(long uid, byte[] req) throws Exception {
        keep(uid, "user actions", parse(req, ReportUserActionRequest.class));
        return new ReportUserActionResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] reportOpenSomaNewsList(long uid, byte[] req) throws Exception {
        keep(uid, "news list report", parse(req, ReportOpenSomaNewsListRequest.class));
        return new ReportOpenSomaNewsListResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] reportOpenSomaNewsDetail(long uid, byte[] req) throws Exception {
        keep(uid, "news detail report", parse(req, ReportOpenSomaNewsDetailRequest.class));
        return new ReportOpenSomaNewsDetailResponse.Builder().ret(OK).build().toByteArray();
    }

    /** The result of a diagnostic task the server asked of the app (RemoteControlNtf). */
    private byte[] clientReport(long uid, byte[] req) throws Exception {
        keep(uid, "remote control report", parse(req, ClientReportRequest.class));
        return new ClientReportResponse.Builder().ret(OK).build().toByteArray();
    }
}
