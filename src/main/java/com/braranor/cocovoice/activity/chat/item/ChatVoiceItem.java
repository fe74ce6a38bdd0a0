/*
 * Renders one voice chat message: its play length, a play or playing icon tied to the row that
 * ChatAudioManager is playing, an unread marker for received voices, and a pulsing loading
 * animation while a remote file is not cached yet. createView starts a download for a received
 * http file missing from the cache, and a later bindView clears the pulse once the cache file
 * exists. Clicks play only local file paths through ChatAudioManager, after call and permission
 * checks, and opening the menu stops playback of this row. The animating and loadingAnimating
 * flags keep either animation from restarting on each rebind.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioManager;
import com.braranor.cocovoice.activity.chat.media.MediaDownloadTask;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.dao.model.blobs.AudioBlob;
import com.braranor.cocovoice.dao.model.chatmessage.AudioChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.File;

public class ChatVoiceItem extends ChatItemBase {
    /**
     * True while the playing frame animation runs; startPlayAnimation checks it so a rebind does
     * not restart the animation.
     */
    private boolean animating = false;
    private AudioBlob audioBlob;
    private AudioChatMessage audioMessage;
    private boolean autoPlay;
    /**
     * True while the content view pulses for a pending remote file; bindView checks it so the
     * pulse starts only once.
     */
    private boolean loadingAnimating = false;
    private Animation voiceAnimation;

    public ChatVoiceItem(ChatMessageModel chatModel, ChatItemActions chatModule) {
        super(chatModel, chatModule);
        this.audioMessage = (AudioChatMessage) chatModel;
        this.audioBlob = this.audioMessage.getBlobObj();
        // Loaded once per item from the application context and reused for the loading pulse.
        this.voiceAnimation = AnimationUtils.loadAnimation(BabaApplication.getAppContext(), R.anim.chat_voice);
    }

    @Override
    public void setMessage(ChatMessageModel chatMessageModel) {
        super.setMessage(chatMessageModel);
        this.audioMessage = (AudioChatMessage) chatMessageModel;
        this.audioBlob = this.audioMessage.getBlobObj();
    }

    @Override
    public void createMenu(ActionSheet actionSheet) {
        actionSheet.setTitle(R.string.inbox_p2p_voice);
        if (canReply()) {
            actionSheet.addItem(1, R.string.baba_common_reply);
        }
        if (canRecall()) {
            actionSheet.addItem(3, R.string.baba_common_recall);
        }
        actionSheet.addItem(2, R.string.Delete);
        // Opening the menu stops this row if it is the one playing and resets its icon.
        if (isVoicePlaying()) {
            ChatAudioManager.getInstance().stopRowIfPlaying(this.message.getRowid());
            resetPlayUI();
        }
        actionSheet.addItem(12, R.string.baba_menu_moreoption);
    }

    public boolean isUnplayed() {
        return !this.audioBlob.played;
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    private String getDurationText() {
        // playTime is passed through formatPlayTime and given an s suffix.
        return AppUtils.formatPlayTime((long) this.audioBlob.playTime) + "s";
    }

    private void startPlayAnimation(ImageView imageView) {
        if (!this.animating) {
            this.animating = true;
            // The playing animation for the message's side is set as the drawable, then started as
            // an AnimationDrawable.
            imageView.setImageResource(this.fromOthers ? R.anim.voice_playing_left : R.anim.voice_playing_right);
            ((AnimationDrawable) imageView.getDrawable()).start();
        }
    }

    private void refreshPlayIcon() {
        // Does nothing when the play view is not found; otherwise the reset is posted to the
        // view's queue so it runs on the UI thread.
        final ImageView imageView = (ImageView) findChildView(R.id.playView);
        if (imageView != null) {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    ChatVoiceItem.this.stopPlayAnimation(imageView);
                }
            });
        }
    }

    private void stopPlayAnimation(ImageView imageView) {
        // Clearing the flag lets the next startPlayAnimation run again.
        this.animating = false;
        imageView.clearAnimation();
        imageView.setImageResource(this.fromOthers ? R.drawable.icon_play_left : R.drawable.icon_play_right);
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View view, ViewGroup viewGroup) {
        TextView textView = (TextView) viewCache.getView2(R.id.voiceLenText);
        ImageView imageView = (ImageView) viewCache.getView2(R.id.playView);
        textView.setText(getDurationText());
        View contentView = viewCache.getView2(R.id.msgContent);
        if (this.fromOthers) {
            // For a received voice, the animation is stopped when this row is recording in
            // auto-play mode, and then the playing state picks the icon.
            if (isAutoPlay() && ChatAudioManager.getInstance().isRecordingRow(this.audioMessage.getRowid())) {
                stopPlayAnimation(imageView);
            }
            if (isVoicePlaying()) {
                startPlayAnimation(imageView);
            } else {
                stopPlayAnimation(imageView);
            }
            View unreadTip = viewCache.getView2(R.id.unreadTip);
            if (unreadTip != null) {
                // Invisible (4) rather than gone once played, so the tip keeps its space in the
                // layout.
                unreadTip.setVisibility(isUnplayed() ? 0 : 4);
            }
            View stampTime = viewCache.getView2(R.id.stamp_time);
            if (!TextUtils.isEmpty(this.audioBlob.fileUrl)) {
                // a remote file that is not cached yet is still loading
                boolean startsWith = this.audioBlob.fileUrl.startsWith("http");
                if (startsWith) {
                    String cacheFilePath = FileCacheStore.getCacheFilePath(this.audioBlob.fileUrl);
                    if (!TextUtils.isEmpty(cacheFilePath) && new File(cacheFilePath).exists()) {
                        startsWith = false;
                    }
                }
                if (startsWith) {
                    // While loading, text, icon and stamp are hidden (4) and the pulse starts only
                    // if it is not already running.
                    if (!this.loadingAnimating) {
                        textView.setVisibility(4);
                        imageView.setVisibility(4);
                        if (stampTime != null) {
                            stampTime.setVisibility(4);
                        }
                        contentView.startAnimation(this.voiceAnimation);
                        this.loadingAnimating = true;
                    }
                } else {
                    // Once the file is cached or local, the views are shown again and the pulse is
                    // cleared.
                    textView.setVisibility(0);
                    imageView.setVisibility(0);
                    if (stampTime != null) {
                        stampTime.setVisibility(0);
                    }
                    this.loadingAnimating = false;
                    contentView.clearAnimation();
                }
            }
        } else {
            // Own voices always show the icon, animated only while this row is playing.
            imageView.setVisibility(0);
            if (isVoicePlaying()) {
                startPlayAnimation(imageView);
            } else {
                stopPlayAnimation(imageView);
            }
        }
        super.bindView(viewCache, position, view, viewGroup);
    }

    public void resetPlayUI() {
        AZusLog.d("ChatItemVoice", "resetPlayUI");
        refreshPlayIcon();
    }

    private boolean isVoicePlaying() {
        return ChatAudioManager.getInstance().isRowPlaying(this.message.getRowid());
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup viewGroup) {
        View itemView = super.createView(context, viewCache, position, viewGroup);
        viewCache.setViewFor(itemView, R.id.voiceLenText);
        viewCache.setViewFor(itemView, R.id.loading_progress);
        viewCache.setViewFor(itemView, R.id.unreadTip);
        viewCache.setViewFor(itemView, R.id.playView);
        // A received http file is downloaded only when its cache path is non-empty and no file
        // exists there; an empty cache path skips the download.
        if (this.fromOthers && !TextUtils.isEmpty(this.audioBlob.fileUrl) && this.audioBlob.fileUrl.startsWith("http")) {
            String cacheFilePath = FileCacheStore.getCacheFilePath(this.audioBlob.fileUrl);
            if (!(TextUtils.isEmpty(cacheFilePath) || new File(cacheFilePath).exists())) {
                new MediaDownloadTask(this.audioBlob.fileUrl, this.audioMessage).startDownload();
            }
        }
        return itemView;
    }

    @Override
    public void onContentClick(Context context) {
        if (CallStateManager.getInstance().isWalkieTalkActive()) {
            CallUtil.showSemInModeToast();
        } else if (CallStateManager.getInstance().isInAnyCall()) {
            CallUtil.showVoipDuringCallToast();
        } else if (TextUtils.isEmpty(this.audioBlob.fileUrl)) {
            AlertDialogBuilder.from(context).setMessage(R.string.file_expire_notification).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            }).build().show();
        } else if (!PermissionUtils.promptFileReceivePermission((Activity) context) && !this.audioBlob.fileUrl.startsWith("http")) {
            // A local path whose file no longer exists shows the expired-file dialog.
            if (new File(this.audioBlob.fileUrl).exists()) {
                AZusLog.e("ChatItemVoice", "voice file url=" + this.audioBlob.fileUrl);
                // The host's audio callback is checked before ChatAudioManager starts this row.
                this.host.checkAudioCallback();
                // isUnplayed is passed as true while the voice has not yet been played.
                ChatAudioManager.getInstance().play(this, isUnplayed(), this.message.getSessionType());
                return;
            }
            AlertDialogBuilder.from(context).setMessage(R.string.file_expire_notification).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            }).build().show();
        }
    }

    @Override
    public int getContentLayoutId() {
        // Both directions choose the g layout variant when isSubMergedUi is true, and the recv or
        // send layout otherwise.
        if (this.fromOthers) {
            return isSubMergedUi() ? R.layout.chat_voice_grecv : R.layout.chat_voice_recv;
        } else {
            return isSubMergedUi() ? R.layout.chat_voice_gsend : R.layout.chat_voice_send;
        }
    }
}
