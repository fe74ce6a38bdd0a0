/*
 * Prepares the phone's storage with a document in the Download folder, then drives the attachment
 * menu and file browser by tapping rows found by their text. The document is read back on Bob's
 * side through ChatMediaSteps.download, and decrypted only when the message carries a key. For the
 * return trip, Bob uploads a plain text file, sends a document message pointing at it, and the
 * test taps the bubble until the app starts an ACTION_VIEW intent, whose content it reads through
 * the content resolver.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.item.FileMessageItem;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatDocumentItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Sending a file: from the chat's attachments the user browses the phone's storage to the
 * Download folder and picks a document; it goes up to the file server and Bob's phone gets a
 * document message naming it, whose file it downloads. Bob sends a document back: the user
 * downloads it from its bubble and opens it in the phone's app for its type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class FileMessageTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // Touch mode is set before any view is tapped, so clicks behave as they do under a finger.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userSendsADocumentAndOpensOneBobSends() throws Exception {
        DeviceMedia.install();
        // Gives external storage 1 << 20 blocks in total, with 1 << 19 of them free and available,
        // so the app sees room on the phone.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        // Byte i holds i * 7 cut to a byte, e.g. i = 40 gives 280, stored as 24, so any shifted or
        // truncated copy fails the comparison below.
        byte[] content = new byte[3000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        // The document the user will pick: 3000 bytes in the Download folder.
        File plan = new File(folder, "plan.pdf");
        FileOutputStream out = new FileOutputStream(plan);
        out.write(content);
        out.close();
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");

        // The camera button opens the attachment menu; its file entry starts the file browser.
        AppDriver.shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.baba_common_file));
        // The browser is walked one level at a time, each tap waiting for the next list to show.
        FriendChat.tapRow(await(() -> find(screen, TextView.class, d.app.getString(R.string.baba_file_itnstorage)),
                "the file picker lists the phone's storage"));
        FriendChat.tapRow(await(() -> find(screen, TextView.class, "Download"), "the storage lists the Download folder"));
        FriendChat.tapRow(await(() -> find(screen, TextView.class, "plan.pdf"), "the folder lists the document"));

        // Polls Bob's phone until it gets a message; the lambda gives null until then.
        P2PMessageNotify got = await(() -> chat.friendGets(50), "Bob's phone gets the document");
        assertEquals(EChatSubItemType.EChatSubItemType_Document.getValue(), (int) got.type);
        IMChatDocumentItemPB item = new Wire().parseFrom(got.data.toByteArray(), IMChatDocumentItemPB.class);
        assertEquals("plan.pdf", item.file_name);
        // The size sent is the 3000 bytes written above.
        assertEquals(3000L, (long) item.file_size);
        byte[] file = ChatMediaSteps.download(item.file_url);
        // With a key, the download is the padded ciphertext; decrypt turns it back and cuts it to
        // file_size.
        if (item.fileaes256key != null && !item.fileaes256key.isEmpty()) {
            file = ChatMediaSteps.decrypt(file, item.fileaes256key, item.file_size);
        }
        // Byte for byte, Bob's phone must end up with what was written to plan.pdf.
        assertTrue("Bob's phone opens the very document", Arrays.equals(content, file));
        // The sent document is the first file message in the chat.
        View bubble = ChatMediaSteps.awaitNewest(screen, FileMessageItem.class, 1, "the chat shows the document");
        String shown = AppDriver.textsOf(bubble);
        assertTrue(shown, shown.contains("plan.pdf"));

        // 16 bytes of text; the buffer read below is large enough to hold them.
        byte[] menu = "Soup, bread, tea".getBytes("UTF-8");
        // Uploaded with no key, so the message below carries none and the app fetches it as is.
        String url = PeerText.upload(d.server, chat.friend, "file", menu);
        ChatMediaSteps.friendSends(chat, EChatSubItemType.EChatSubItemType_Document.getValue(), new IMChatDocumentItemPB.Builder()
                .file_name("menu.txt").mime_type("text/plain").file_size((long) menu.length).file_url(url).build(), 5401L);
        // The count is 2: the user's own document plus Bob's.
        View received = ChatMediaSteps.awaitNewest(screen, FileMessageItem.class, 2, "the chat shows Bob's document");
        assertTrue(AppDriver.textsOf(received).contains("menu.txt"));
        // A received document is not fetched until this button is tapped.
        received.findViewById(R.id.icon_retry).performClick();
        // Once downloaded, a tap on the bubble opens the document.
        Intent open = await(() -> {
            // The bubble is looked up again and tapped on every attempt, so taps made before the
            // download ends simply retry.
            ChatMediaSteps.awaitNewest(screen, FileMessageItem.class, 2, "the chat shows Bob's document").performClick();
            Intent next = shadowOf(d.app).getNextStartedActivity();
            while (next != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
                next = shadowOf(d.app).getNextStartedActivity();
            }
            return next;
        }, "the document goes to the phone's app for text");
        // The intent keeps the MIME type Bob sent.
        assertEquals("text/plain", open.getType());
        // The data URI must be readable through the content resolver by the app that opens it.
        InputStream in = d.app.getContentResolver().openInputStream(open.getData());
        byte[] opened = new byte[100];
        // One read is expected to return the whole 16 bytes; n limits the string to what was read.
        int n = in.read(opened);
        in.close();
        assertEquals("the app gets Bob's document", "Soup, bread, tea", new String(opened, 0, n, "UTF-8"));
    }
}
