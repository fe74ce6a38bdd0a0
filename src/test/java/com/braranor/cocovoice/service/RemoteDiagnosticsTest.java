/*
 * Checks that a remote-control task pushed by the server is carried out and reported back. The
 * test builds a RemoteControlNtf with a TCP action addressed to the activated user. It encodes the
 * task as Base64 in a push intent's cmdata extra and starts the messaging service with that
 * intent. It then polls the test server's report lines for one from this user. That line must name
 * the task id and must address the asking uid as touid.
 */
package com.braranor.cocovoice.service;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlActionType;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlNtf;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlTcpNtf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okio.ByteString;

/**
 * Background job 8: the server asks the app, by push, to check its connection to the login
 * servers; the app connects to each and reports the result of the task to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class RemoteDiagnosticsTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void aPushedConnectionCheckIsRunAndReported() throws Exception {
        d.activateNewUser("6505550281", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // fromuid 900 is the asking side, which the report must address back as touid=900, and
        // taskid 77 must be echoed; the TCP payload is an empty RemoteControlTcpNtf.
        RemoteControlNtf task = new RemoteControlNtf.Builder().fromuid(900L).touid(ada).taskid(77)
                .actionType(RemoteControlActionType.ActionType_TCP.getValue())
                .data(ByteString.of(new RemoteControlTcpNtf.Builder().build().toByteArray())).build();
        // NO_WRAP keeps the encoded task on one line, with no line breaks inside the extra.
        Intent push = new Intent().putExtra("from", "server").putExtra("msgtype", "messages")
                .putExtra("method", "RemoteControlNtf")
                .putExtra("cmdata", Base64.encodeToString(task.toByteArray(), Base64.NO_WRAP));
        Robolectric.buildService(CustomFirebaseMessagingService.class, push).create().startCommand(0, 1);

        String report = await(() -> {
            // The report list is walked while holding the state's monitor, since a report line may
            // be added while the loop runs.
            synchronized (d.server.getState()) {
                for (String line : d.server.getState().reports) {
                    if (line.startsWith("remote control report from uid " + ada)) {
                        return line;
                    }
                }
            }
            return null;
        }, "the app reports the check to the server");
        // The whole report is passed as the assertion message, so a failure shows the line that
        // was found.
        assertTrue(report, report.contains("taskid=77"));
        assertTrue(report, report.contains("touid=900"));
    }
}
