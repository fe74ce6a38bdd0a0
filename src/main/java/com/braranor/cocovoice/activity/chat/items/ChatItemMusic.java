/*
 * Renders a music chat message as a list row and keeps its controls in step with upload, download
 * and playback. The constructor and setMessageDBInfo cast the model to MusicChatMessage and cache
 * its blob. creatItemView registers the sub-views and wires the retry, cancel and seek listeners.
 * drawItemView and both progress callbacks end in updateItemUI, which picks which of the play,
 * cancel, retry, waiting and progress icons are visible. Playback goes through the MediaController
 * singleton, and updatePlayIcon and updateProgressUi mirror its state onto the play icon, seek bar
 * and time text; outgoing rows track upload state, while received and self-notify rows track
 * download state.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.audio.MediaController;
import com.braranor.cocovoice.activity.chat.download.ChatDownloadHelper;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.bizlogicservice.http.AbstractChatAsyncUploadHttpRequest;
import com.braranor.cocovoice.bizlogicservice.http.ChatUploadProcessHolder;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.MusicChatMessage;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.RoundProgressBar;
import com.braranor.cocovoice.uiwidget.SeekBarView;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.utils.HelperFunc;

import java.io.File;

public class ChatItemMusic extends BaseChatItem {
  private MusicChatMessage musicMessage;
  private MusicBlob        musicBlob;
  /**
   * Formatted once in creatItemView from playTime and reused by updateProgressUi; bindMessage
   * never clears it, so a rebound message keeps the first text.
   */
  private String         durationText;

  public ChatItemMusic(ChatMessageModel msgInfo, ChatItemActions listener) {
    super(msgInfo, listener);
    bindMessage(msgInfo);
  }

  @Override
  public void setMessageDBInfo(ChatMessageModel msgInfo) {
    super.setMessageDBInfo(msgInfo);
    bindMessage(msgInfo);
  }

  /**
   * The cast throws ClassCastException for any model that is not a MusicChatMessage; it runs on
   * construction and on every rebind so musicMessage and musicBlob always follow the current
   * model.
   */
  private void bindMessage(ChatMessageModel msgInfo) {
    musicMessage = (MusicChatMessage)msgInfo;
    musicBlob = musicMessage.getBlobObj();
  }

  @Override
  public void updateProgress(ChatMessageModel msgInfo) {
    // Rebinds to the fresh model first so the refresh reads its new processBytes, then posts the
    // redraw through runOnUIThread so the view work lands on the UI thread whatever thread calls
    // this.
    super.setMessageDBInfo(msgInfo);
    bindMessage(msgInfo);

    HelperFunc.runOnUIThread(refreshRunnable);
  }

  @Override
  public void updateUploadProgress() {
    HelperFunc.runOnUIThread(refreshRunnable);
  }

  @Override
  public void updateMenu(ICocoContextMenu menu) {
    // The numeric ids are the action codes for the menu entries; reply, forward and save appear
    // only when allowed, while delete and more options are always added.
    menu.setHeaderTitle(R.string.baba_common_music);

    if (canReplyNow()) {
      menu.addItem(1, R.string.baba_common_reply);
    }

    if (musicMessage.canForward()) {
      menu.addItem(4, R.string.chat_forward);
    }

    if(musicMessage.canSaveToPhone()){
      menu.addItem(6, R.string.chat_photo_savetophone);
    }

    menu.addItem(2, R.string.Delete);
    menu.addItem(11, R.string.baba_menu_moreoption);
  }


  @Override
  public View creatItemView(Context context, ListItemViewHolder listItemHolder, int index, ViewGroup parent) {
    View view = super.creatItemView(context, listItemHolder, index, parent);
    listItemHolder.set(view, R.id.music_name);
    listItemHolder.set(view, R.id.music_author);
    listItemHolder.set(view, R.id.music_duration);
    listItemHolder.set(view, R.id.icon_play);
    listItemHolder.set(view, R.id.icon_cancel);
    listItemHolder.set(view, R.id.icon_retry);
    listItemHolder.set(view, R.id.icon_waiting);
    listItemHolder.set(view, R.id.icon_progress);
    listItemHolder.set(view, R.id.icon_state_bg);
    listItemHolder.set(view, R.id.music_seekbar);


    TextView textView = (TextView)listItemHolder.get(R.id.music_name);
    textView.setText(musicBlob.name);


    textView = (TextView)listItemHolder.get(R.id.music_author);
    textView.setText(musicBlob.author);


    textView = (TextView)listItemHolder.get(R.id.music_duration);
    // Minutes are not zero-padded here, so a playTime of 125 gives "2:05" and the label starts as
    // "00:00/2:05".
    if(durationText==null){
      durationText = String.format("%d:%02d", musicBlob.playTime / 60, musicBlob.playTime % 60);
    }
    textView.setText("00:00/" + durationText);



    ((View) listItemHolder.get(R.id.icon_retry)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isRevItem && !isSelfNotifyMessage()) {
          if (musicBlob.cancelByUser) {
            musicBlob.cancelByUser = false;
            musicMessage.setStatus(0);
            ChatMessageHelper.reSendMessage(musicMessage);
            updateItemUI();
          }
        } else {
          downloadMusic(v.getContext());
        }
      }
    });

    ((View) listItemHolder.get(R.id.icon_cancel)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Outgoing rows cancel the upload by message; incoming rows cancel the download keyed by
        // URL and row id and redraw at once.
        if (!isRevItem && !isSelfNotifyMessage()) {
          AbstractChatAsyncUploadHttpRequest.cancelUpload(m_msgInfo);
        } else {
          ChatDownloadHelper.cancelDownload(musicBlob.urlHttp, m_msgInfo.getRowid());
          updateItemUI();
        }
      }
    });

    // Runs every time the row view is created, so any received music without a local file is
    // queued for automatic download.
    if ((isRevItem || isSelfNotifyMessage()) && TextUtils.isEmpty(musicBlob.localPath) ) {
      ChatMessageUtil.autoDownloadMedia(m_msgInfo);
    }


    SeekBarView seekBarView = (SeekBarView)listItemHolder.get(R.id.music_seekbar);
    // Dragging passes the fractional seek position straight to MediaController for this blob.
    seekBarView.setDelegate(new SeekBarView.SeekBarDelegate() {
      @Override
      public void onSeekBarDrag(float progress) {
        MediaController.getInstance().seekToProgress(musicBlob, progress);
      }
    });

    if (isRevItem) {
      listItemHolder.get(R.id.icon_state_bg).setBackgroundResource(R.drawable.bg_music_oval_blue);
      seekBarView.setBlueColor();
    }

    return view;
  }

  /**
   * Does nothing once a local file path is set; with no URL the file cannot be fetched, so a
   * dialog is shown whose OK button only dismisses it.
   */
  private void downloadMusic(Context context) {
    if (TextUtils.isEmpty(musicBlob.localPath)) {
      if (TextUtils.isEmpty(musicBlob.urlHttp)) {
        CocoAlertDialog.newBuilder(context).setMessage(R.string.file_expire_notification).setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
          }
        }).create().show();
      } else {
        ChatDownloadHelper helper = new ChatDownloadHelper(musicBlob.urlHttp, m_msgInfo);
        helper.downloadMediaResource();
        updateItemUI();
      }
    }
  }


  @Override
  public void drawItemView(ListItemViewHolder listItemHolder, int index, View view, ViewGroup parent) {
    // Tagging the content view with this item ties the view back to its item; icons are set before
    // the base class finishes drawing.
    listItemHolder.get(R.id.msgContent).setTag(this);
    updateItemUI();
    super.drawItemView(listItemHolder, index, view, parent);
  }

  public void updateItemUI() {
    // A null holder means no row to refresh, so nothing changes; waiting and retry start hidden so
    // each branch only shows what it needs.
    ListItemViewHolder holder = getHolderForPartRefresh();

    if (holder != null) {
      RoundProgressBar progressBar = (RoundProgressBar) holder.get(R.id.icon_progress);
      View iconWaiting = holder.get(R.id.icon_waiting);
      iconWaiting.setVisibility(View.GONE);
      ImageView play = (ImageView) holder.get(R.id.icon_play);
      View cancel = holder.get(R.id.icon_cancel);
      ImageView retry = (ImageView) holder.get(R.id.icon_retry);
      retry.setVisibility(View.GONE);


      // Outgoing: a user-cancelled send shows only retry, an active send shows cancel plus
      // progress or waiting, and a failed or finished send shows play.
      if (!isRevItem && !isSelfNotifyMessage() ){
        if (isSending()) {
          if (musicBlob.cancelByUser) {
            play.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            iconWaiting.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            retry.setVisibility(View.VISIBLE);
          } else {
            play.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
            ChatUploadProcessHolder uploadProcessHolder = AbstractChatAsyncUploadHttpRequest.getUploadProcessHolder(
                    String.valueOf(musicMessage.getRowid()));
            // The model's processBytes is the default, replaced by the upload holder's count
            // whenever a holder exists for this row id.
            long bytes = musicMessage.getProcessBytes();
            if (uploadProcessHolder != null) {
              bytes = uploadProcessHolder.processBytes;
              if (uploadProcessHolder.fakeBytes > bytes) {
                // A fake count only replaces the real one when it is ahead of it. Either count is
                // scaled by 100 in the division below, so a fileSize of 1000 with fakeBytes of 500
                // gives a progress of 50.
                bytes = uploadProcessHolder.fakeBytes;
              }
            }
            if (bytes > 0 && musicBlob.fileSize > 0) {
              // The product is taken in long before the cast, and the value is capped at 98; 1000
              // of 1000 bytes gives 100, which shows as 98.
              int progress = (int) (bytes * 100 / musicBlob.fileSize);
              progress = progress > 98 ? 98 : progress;
              progressBar.setProgress(progress);
              progressBar.setVisibility(View.VISIBLE);
              iconWaiting.setVisibility(View.GONE);
            } else {
              iconWaiting.setVisibility(View.VISIBLE);
              progressBar.setVisibility(View.GONE);
            }
          }
        } else if (isSendFailed()) {
          iconWaiting.setVisibility(View.GONE);
          progressBar.setVisibility(View.GONE);
          cancel.setVisibility(View.GONE);
          play.setVisibility(View.VISIBLE);
          updatePlayIcon();
          retry.setVisibility(View.GONE);
        } else {
          progressBar.setVisibility(View.GONE);
          cancel.setVisibility(View.GONE);
          play.setVisibility(View.VISIBLE);
          updatePlayIcon();
        }

      } else {
        // A download is needed only when there is no local path and the row id is absent from
        // alreadyDownloadCache.
        boolean needDownload = TextUtils.isEmpty(musicBlob.localPath);
        if (needDownload) {
          if (ChatDownloadHelper.alreadyDownloadCache.get(String.valueOf(musicMessage.getRowid())) == null){
            needDownload = true;
          } else {
            needDownload = false;
          }
        }
        if (needDownload) {
          play.setVisibility(View.GONE);
          if (ChatDownloadHelper.isDownloading(musicBlob.urlHttp)) {
            long bytes = 0L;
            // The model's byte count wins; the helper's count is used only when the model reports
            // zero, and zero from both shows the waiting icon with cancel.
            bytes = musicMessage.getProcessBytes();
            if(bytes == 0){
              bytes = ChatDownloadHelper.getDownloadProgress(musicMessage.getRowid());
            }
            if(bytes == 0){
              iconWaiting.setVisibility(View.VISIBLE);
              progressBar.setVisibility(View.GONE);
              cancel.setVisibility(View.VISIBLE);
            }else{
              if (musicBlob.fileSize > 0) {
                iconWaiting.setVisibility(View.GONE);
                // Download progress is not capped: 750 of 1000 bytes gives 75; an unknown fileSize
                // falls back to the waiting icon.
                int progress = (int)(bytes * 100 / musicBlob.fileSize);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                cancel.setVisibility(View.VISIBLE);
              } else {
                iconWaiting.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
              }
            }
          } else {
            // No file and no active download: retry is shown with the download icon, and its
            // listener calls downloadMusic.
            iconWaiting.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            retry.setVisibility(View.VISIBLE);
            retry.setImageResource(R.drawable.ic_download_transfer);
          }
        } else {
          cancel.setVisibility(View.GONE);
          progressBar.setVisibility(View.GONE);
          iconWaiting.setVisibility(View.GONE);
          play.setVisibility(View.VISIBLE);
          updatePlayIcon();
        }
      }
    }

  }

  /**
   * While this blob plays, the pause icon shows and the seek bar replaces the author text;
   * otherwise the play icon and author return.
   */
  public void updatePlayIcon() {
    ListItemViewHolder holder = getHolderForPartRefresh();

    if(holder!=null){
      ImageView play = (ImageView)holder.get(R.id.icon_play);
      SeekBarView seekBarView = (SeekBarView)holder.get(R.id.music_seekbar);
      View authorText = holder.get(R.id.music_author);

      if(MediaController.getInstance().isPlayingAudio(musicBlob)){
        play.setImageResource(R.drawable.ic_pause_transfer);
        authorText.setVisibility(View.GONE);
        seekBarView.setVisibility(View.VISIBLE);
      }else{
        play.setImageResource(R.drawable.ic_play_transfer);
        authorText.setVisibility(View.VISIBLE);
        seekBarView.setVisibility(View.GONE);
      }
    }
  }

  public void updateProgressUi(long id, int song_time, float progress) {
    // Callbacks for any other player id are ignored, so only the row whose blob pId matches
    // updates.
    if(id==musicBlob.pId){
      ListItemViewHolder holder = getHolderForPartRefresh();

      if(holder!=null){
        SeekBarView seekbar = (SeekBarView)holder.get(R.id.music_seekbar);
        // Skipping the update while dragging stops playback progress from yanking the thumb away
        // from the user.
        if (!seekbar.isDragging()) {
          seekbar.setProgress(progress);
        }

        // When not playing, time shows zero; otherwise song_time 65 gives "01:05/2:05" against a
        // durationText of "2:05".
        if(!MediaController.getInstance().isPlayingAudio(musicBlob)){
          song_time = 0;
        }
        String timeT = String.format("%02d:%02d", song_time / 60, song_time % 60);
        TextView durationTextview = (TextView)holder.get(R.id.music_duration);
        durationTextview.setText(timeT + "/" + durationText);
      }
    }
  }

  @Override
  public void doClickAction(Context context) {
    // Playback is refused with a toast during a call, and clicks do nothing while the message is
    // still sending.
    if (SomaVoipManager.getInstance().isInBibiCall()) {
      ChatUtil.toastInBibiCall();
    } else if (SomaVoipManager.getInstance().isInCall()) {
      ChatUtil.toastInVoip();
    } else if (!isSending()) {

      String path = musicBlob.localPath;
      boolean hasExpired = TextUtils.isEmpty(path);

      // Received file not yet downloaded but still fetchable: do nothing
      if (hasExpired && (isRevItem || isSelfNotifyMessage()) && !TextUtils.isEmpty(musicBlob.urlHttp)) {
        return;
      }

      // A set path can still point to a deleted file, so existence on disk is checked before
      // playing.
      if (!hasExpired) {
        hasExpired = !(new File(path)).exists();
      }


      if (hasExpired) {
        CocoAlertDialog.newBuilder(context).setMessage(R.string.file_expire_notification).setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        }).create().show();
        return;
      }

      // Toggles play and pause, then records the session and row id with MediaController after
      // either action.
      if(MediaController.getInstance().isPlayingAudio(musicBlob)){
        MediaController.getInstance().pauseAudio(musicBlob);
      }else{
        MediaController.getInstance().playAudio(musicBlob);
      }
      updatePlayIcon();
      MediaController.getInstance().setPlayingMessageInfo(musicMessage.getSessionType(), musicMessage.getSessionid(), musicMessage.getRowid());
    }
  }

  @Override
  public int getSubItemLayout() {
    // Received rows pick the merged or plain receive layout; every other row uses the send layout.
    if (isRecvMessage()) {
      if(isSubMergedUi()){
        return R.layout.chat_music_grecv;
      }else{
        return R.layout.chat_music_recv;
      }
    } else {
      return R.layout.chat_music_send;
    }
  }

  /**
   * One shared runnable is posted by both progress callbacks, each run redrawing the whole row
   * state.
   */
  private Runnable refreshRunnable =new Runnable() {
    @Override
    public void run() {
      updateItemUI();
    }
  };
}
