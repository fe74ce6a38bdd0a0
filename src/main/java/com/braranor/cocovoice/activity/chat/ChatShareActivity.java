/*
 * Turns content shared from other apps into chat messages. On each resume it builds one text,
 * image, or music message from an ACTION_SEND intent, or up to nine image messages from
 * ACTION_SEND_MULTIPLE, hands them to ForwardActivity, and then finishes. A shared video opens a
 * video editor instead of being forwarded. shareToChat does a similar single-item conversion for
 * an intent supplied by another activity, wrapping a video as a video message and starting
 * ForwardActivity for result. Music metadata comes from MediaStore through queryMusicBlob, falling
 * back to the file's tags. Nothing happens without a logged-in user.
 */
package com.braranor.cocovoice.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.videoeditor.VideoCutActivity;
import com.braranor.baba.activity.videoeditor.VideoEditorActivity;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.GroupMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.MusicChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.TextChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.audio.AudioMetadataReader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatShareActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.baba_baba);
        setBackNavigation(false);
        inflateAndAddView(R.layout.chat_profile);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding runs synchronously and finish() follows at once, so the screen only ever
        // hands content on and closes, even when nothing was sent.
        forwardSharedContent();
        finish();
    }

    private void forwardSharedContent() {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }

        final String action = getIntent().getAction();
        final String type = getIntent().getType();
        // Both an action and a MIME type are required; if either is missing the activity closes
        // silently.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(type)) {
            return;
        }

        GroupMessageModel msg = null;
        if (Intent.ACTION_SEND.equals(action)) {
            if ("text/plain".equals(type)) {
                // Handle text being sent
                String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                if (text != null) {
                    TextChatMessage textChatMessage = new TextChatMessage();
                    msg = textChatMessage;
                    textChatMessage.setContent(text);
                }
            } else if (type.contains("image/")) {
                // The stream must resolve to a local file path. If PictureHelper returns an empty
                // path, msg stays null and the unable-to-send toast appears.
                Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    String path = PictureHelper.getPathFromUri(imageUri);
                    if (!TextUtils.isEmpty(path)) {
                        ImageChatMessage imageChatMessage = new ImageChatMessage();
                        msg = imageChatMessage;
                        imageChatMessage.setImgUrl(path);
                    }
                }
            } else if (type.contains("video/")) {
                Uri videoUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (videoUri != null) {
                    String path = PictureHelper.getPathFromUri(videoUri);
                    if (!TextUtils.isEmpty(path)) {
                        // The editor receives the path, and the method returns before the
                        // forward-or-toast step, so no message or toast follows.
                        openVideoEditor(path);
                        return;
                    }
                }
            } else if (type.contains("audio/")) {
                Uri audioUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (audioUri != null) {
                    String path = PictureHelper.getPathFromUri(audioUri);
                    if (!TextUtils.isEmpty(path)) {
                        try {
                            // MediaStore metadata is used only when a row exists with a positive
                            // playTime; otherwise the file's own tags are read.
                            MusicBlob musicBlob = queryMusicBlob(path);
                            if (musicBlob != null && musicBlob.playTime > 0) {
                                MusicChatMessage musicChatMessage = new MusicChatMessage();
                                msg = musicChatMessage;
                                MusicBlob musicBlob1 = musicChatMessage.getBlobObj();
                                musicBlob1.localPath = path;
                                musicBlob1.fileSize = new File(path).length();
                                musicBlob1.name = musicBlob.name;
                                musicBlob1.author = musicBlob.author;
                                musicBlob1.playTime = musicBlob.playTime;
                                musicBlob1.genere = musicBlob.genere;
                            } else {
                                AudioMetadataReader reader = AudioMetadataReader.read(new File(path));
                                if (reader != null && reader.getDuration() > 0) {
                                    MusicChatMessage musicChatMessage = new MusicChatMessage();
                                    msg = musicChatMessage;
                                    MusicBlob musicBlob1 = musicChatMessage.getBlobObj();
                                    musicBlob1.localPath = path;
                                    musicBlob1.fileSize = new File(path).length();
                                    musicBlob1.name = reader.getTitle();
                                    // A missing title falls back to the file name. For example,
                                    // /sdcard/Music/song.mp3 becomes song.mp3.
                                    if (TextUtils.isEmpty(musicBlob1.name)) {
                                        musicBlob1.name = new File(path).getName();
                                    }
                                    musicBlob1.author = reader.getArtist();
                                    // The duration is divided by 1000 and truncated, so 215400
                                    // becomes 215.
                                    musicBlob1.playTime = (int) (reader.getDuration() / 1000);
                                    musicBlob1.genere = reader.getGenre();
                                }
                            }
                        } catch (Exception e) {
                            AZusLog.e("ChatShareActivity", e);
                        }
                    }
                }
            }

            // A single item goes out under the forward_msg extra; the multi-image branch uses
            // forward_msglist instead.
            if (msg != null) {
                Intent intent = new Intent();
                intent.putExtra("forward_msg", msg);
                intent.setClass(this, ForwardActivity.class);
                startActivity(intent);
            } else {
                AppUtils.makeToastRes(this, R.string.moments_unable_send, Toast.LENGTH_SHORT).show();
            }

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            if (type.contains("image/")) {
                List<Uri> imagesUri = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imagesUri != null) {
                    // More than nine images shows the limit toast and forwards nothing. For
                    // example, 10 images are refused while 9 go through.
                    int maxCount = 9;
                    if (imagesUri.size() > maxCount) {
                        AppUtils.makeToast(this, getString(R.string.max_photos, maxCount), Toast.LENGTH_SHORT).show();
                    } else {
                        List<GroupMessageModel> msgList = new ArrayList<>();
                        for (Uri imageUri : imagesUri) {
                            String path = PictureHelper.getPathFromUri(imageUri);
                            // Images whose path can't be resolved are skipped rather than failing
                            // the whole batch.
                            if (TextUtils.isEmpty(path)) {
                                continue;
                            }
                            ImageChatMessage msgTmp = new ImageChatMessage();
                            msgTmp.setImgUrl(path);
                            msgList.add(msgTmp);
                        }

                        Intent intent = new Intent();
                        intent.putExtra("forward_msglist", (Serializable) msgList);
                        intent.setClass(this, ForwardActivity.class);
                        startActivity(intent);
                    }
                }
            } else {
                // Multiple shares that aren't images are refused with the same toast as a failed
                // single share.
                AppUtils.makeToastRes(this, R.string.moments_unable_send, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openVideoEditor(String path) {
        // API levels below 16 get VideoCutActivity and later levels get VideoEditorActivity; both
        // receive the path as video_path.
        Class cls = (Build.VERSION.SDK_INT < 16) ?
                VideoCutActivity.class : VideoEditorActivity.class;

        Intent intent = new Intent(this, cls);
        intent.putExtra("video_path", path);
        startActivity(intent);
    }

    /**
     * Reads the given intent's type whatever its action is, builds one text, image, or video
     * message, and shows no toast when nothing can be built. A video becomes a VideoChatMessage
     * built from the file rather than opening the editor, and audio is not handled.
     * ForwardActivity is started for result with request code 9010, so the result is delivered to
     * the passed activity.
     */
    public static void shareToChat(Intent shareIntent, Activity activity) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }

        final String type = shareIntent.getType();
        if (TextUtils.isEmpty(type)) {
            return;
        }

        GroupMessageModel msg = null;
        if ("text/plain".equals(type)) {
            // Handle text being sent
            String text = shareIntent.getStringExtra(Intent.EXTRA_TEXT);
            if (text != null) {
                TextChatMessage textMsg = new TextChatMessage();
                msg = textMsg;
                textMsg.setContent(text);
            }

        } else if (type.contains("image/")) {
            Uri imageUri = shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null) {
                String path = PictureHelper.getPathFromUri(imageUri);
                if (!TextUtils.isEmpty(path)) {
                    ImageChatMessage imageMsg = new ImageChatMessage();
                    msg = imageMsg;
                    imageMsg.setImgUrl(path);
                }
            }

        } else if (type.contains("video/")) {
            Uri videoUri = shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            String path = PictureHelper.getPathFromUri(videoUri);
            if (!TextUtils.isEmpty(path)) {
                ShortVideoBlob shortVideoBlob = ShortVideoBlob.getShortVideoBlobFromNordenoVideo(path);
                VideoChatMessage videoMsg = new VideoChatMessage();
                msg = videoMsg;
                videoMsg.setBlobObj(shortVideoBlob);
            }
        }

        if (msg != null) {
            Intent intent = new Intent();
            intent.putExtra("forward_msg", msg);
            intent.setClass(activity, ForwardActivity.class);
            activity.startActivityForResult(intent, 9010);
        }
    }

    /**
     * Looks up the external MediaStore audio row whose DATA column equals path. It returns a blob
     * built from the first match, or null when nothing matches or the query throws. The cursor is
     * closed in finally either way.
     */
    private static MusicBlob queryMusicBlob(String path) {
        MusicBlob musicBlob;

        Cursor cursor = null;
        // The reads below use column indexes 0 to 4 in this order, so reordering the array changes
        // which field each value fills.
        String[] mCursorCols = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM
        };

        String where = MediaStore.Audio.Media.DATA + "=?";
        String[] selectionArgs = {path};

        try {
            cursor = BabaApplication.getAppContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mCursorCols, where, selectionArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                int mId = cursor.getInt(0);
                String artistStr = cursor.getString(1);
                String name = cursor.getString(2);
                // DURATION is divided by 1000 and truncated, so 183999 gives 183. A row under 1000
                // gives 0, which fails the caller's playTime > 0 check.
                int playTime = (int) (cursor.getLong(3) / 1000);
                String genere = cursor.getString(4);

                musicBlob = new MusicBlob();
                musicBlob.mId = mId;
                musicBlob.author = artistStr;
                musicBlob.name = name;
                musicBlob.playTime = playTime;
                musicBlob.genere = genere;

                musicBlob.localPath = path;
                musicBlob.fileSize = new File(musicBlob.localPath).length();
                // Returning inside the loop means only the first matching row is used.
                return musicBlob;
            }
        } catch (Exception ex) {
            AZusLog.e("ChatShareActivity", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

}
