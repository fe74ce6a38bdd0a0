/*
 * A fragment that lists the device's music tracks from MediaStore, lets the user preview one and
 * pick one, and hands a copy of the picked file to a delegate. onCreateView builds the page, then
 * loadMusic queries MediaStore on a background thread and posts the rows back to the UI thread.
 * Tapping a row changes the selection in selectedBlobs, and tapping a row's cover plays or pauses
 * the track through MediaController. Local broadcasts about player state redraw the list so the
 * icons match the player. When the fragment is destroyed, it stops playback only if the track it
 * last started is still playing or paused.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.chat.audio.MediaController;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioSelectActivity  extends  SomaActionbarBaseFragment {


    /**
     * Starts empty, so the list shows its empty view (the loading text) until the background query
     * finishes and the UI thread replaces this list as a whole.
     */
    private List<ListItemData>              items = new ArrayList<>();
    /**
     * Keyed by blob.mId. onItemClick clears the map before adding, so it holds at most one entry;
     * drawItemView and onItemClick use containsKey to test whether a row is selected.
     */
    private Map<Long, MusicBlob>              selectedBlobs = new HashMap<>();
    /**
     * Called only from the send button, with clones whose localPath points at fresh copies rather
     * than at the MediaStore files.
     */
    public  interface AudioSelectActivityDelegate {
        void didSelectAudio(List<MusicBlob> blobs);
    }

    private CustomListViewAdapter adapter;
    private AudioSelectActivityDelegate     delegate;
    private TextView                        loadingView;
    private View                            sendButton;
    /**
     * The last track started from this screen. onDestroy uses it to decide whether the player
     * should be shut down.
     */
    private MusicBlob                       currentBlob;

    public void setDelegate(AudioSelectActivityDelegate delegate) {
        this.delegate = delegate;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An already destroyed fragment gets no view, and no MediaStore query is started.
        if (isDestroy()) {
            return null;
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This must run before loadMusic, because the posted result writes into adapter and
        // loadingView, which setupPage creates.
        setupPage();
        loadMusic();
        return view;
    }


    private void setupPage() {
        View root = setSubContentView(R.layout.audio_select);
        setTitle(R.string.baba_common_music);
        setLeftButtonBack(true);

        ListView lv = (ListView) root.findViewById(R.id.audio_list);
        loadingView = (TextView) root.findViewById(R.id.audio_loading);

        // The loading text appears while items is empty; loadMusic swaps it for the empty-storage
        // text if the query yields no rows.
        lv.setEmptyView(loadingView);

        adapter = new CustomListViewAdapter(lv, new int[] {R.layout.list_item_music}, items);

        root.findViewById(R.id.audiobar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the screen without calling the delegate.
                finishByCloseLastFragment();
            }
        });


        sendButton = root.findViewById(R.id.audiobar_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no delegate set, the button copies nothing and just closes the screen.
                if (delegate != null) {
                    List<MusicBlob> mills = new ArrayList<>();
                    for (MusicBlob blob : selectedBlobs.values()) {
                        // Each pick is copied to a fresh FileStore path, and the delegate gets a
                        // clone pointing at the copy. If a copy fails, nothing is sent and the
                        // screen stays open with the selection kept.
                        try {
                            String path = FileStore.genNewFilePath();
                            File newFile = new File(path);
                            File source = new File(blob.localPath);
                            FileUtil.copyFile(source, newFile);
                            MusicBlob clone = blob.clone();
                            clone.localPath = path;
                            mills.add(clone);
                        } catch (Exception ex) {
                            AZusLog.e("AudioSelectActivity", ex);
                            return;
                        }
                    }

                    delegate.didSelectAudio(mills);
                }
                // This is reached after the delegate call or when there is no delegate, but not
                // after a failed copy, because the catch returns first.
                finishByCloseLastFragment();
            }
        });

    }

    private void loadMusic() {
        ThreadUtil.runTask(new Runnable() {
            @Override
            public void run() {
                // The column order matters: the loop below reads these by index 0 to 5.
                String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM};
                List<ListItemData> audioList = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Only rows with a non-zero IS_MUSIC value are returned, sorted by title. If
                    // the query returns null, moveToNext throws, the catch logs it, and an empty
                    // list is posted.
                    cursor = getContext().getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                            MediaStore.Audio.Media.TITLE);
                    // Each row gets a distinct negative pId counting down: the first row gets
                    // -2000000000, the second -2000000001, and so on.
                    long i = -2000000000L;
                    while (cursor.moveToNext()) {
                        MusicBlob blob = new MusicBlob();
                        blob.mId = cursor.getInt(0);
                        blob.author = cursor.getString(1);
                        blob.name = cursor.getString(2);
                        blob.localPath = cursor.getString(3);
                        // DURATION is in milliseconds and is truncated to whole seconds; for
                        // example, 185999 ms becomes 185.
                        blob.playTime = (int) (cursor.getLong(4) / 1000);
                        blob.genere= cursor.getString(5);
                        blob.pId = i;
                        // A null path gives size 0, and File.length also returns 0 for a file that
                        // does not exist.
                        blob.fileSize = blob.localPath == null ? 0 : new File(blob.localPath).length();
                        AudioItem item = new AudioItem(blob);
                        audioList.add(item);
                        i--;
                    }
                } catch (Exception ex) {
                    AZusLog.e("AudioSelectActivity", ex);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The result is handed to the UI thread, because the adapter and the views may
                // only be touched there.
                post(new Runnable() {
                    @Override
                    public void run() {
                        items = audioList;
                        adapter.setData(items);
                        if (items.size() == 0) {
                            loadingView.setText(R.string.baba_settings_storage_empty);
                        }
                    }
                });
            }
        }, "readmusic");
    }

    /**
     * Subscribes to the player's state actions so the play and pause icons are redrawn when
     * playback starts, resets or changes.
     */
    @Override
    protected void wrapLocalBroadcastFilter(IntentFilter filter) {
        super.wrapLocalBroadcastFilter(filter);
        filter.addAction("action_did_started");
        filter.addAction("action_did_reset");
        filter.addAction("action_state_changed");
    }

    @Override
    protected void dealLocalBroadcast(Context context, Intent intent) {
        super.dealLocalBroadcast(context, intent);
        if (intent != null
                && ("action_did_reset".equals(intent.getAction())
                || "action_state_changed".equals(intent.getAction())
                || "action_did_started".equals(intent.getAction()))) {
            // The adapter may be null if a broadcast arrives before setupPage has run.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the track this screen started is stopped, so playback started elsewhere keeps
        // going.
        if (currentBlob != null && MediaController.getInstance().isPlayingOrPause(currentBlob)) {
            MediaController.getInstance().cleanupPlayer(true, true);
        }
    }

    @Override
    public int getFragmentIndex() {
        return SomaFragmentPageUtil.FRAGMENT_SELECT_AUDIO;
    }

    /**
     * Send is enabled only while a track is selected. The refresh redraws the checkboxes to match
     * selectedBlobs.
     */
    private void updateSendButton() {
        sendButton.setEnabled(selectedBlobs.size() > 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * One list row. A tap on the row changes the selection, and a tap on the cover image plays or
     * pauses the track.
     */
    private final  class AudioItem extends BaseListItemData implements View.OnClickListener {

        private MusicBlob blob;
        private ImageView coverView;

        private AudioItem(MusicBlob blob) {
            this.blob = blob;
        }

        @Override
        public void onItemClick(Context context) {
            // Tapping the selected row clears the selection, and tapping any other row replaces
            // it. For example, selecting A and then B leaves only B.
            if (selectedBlobs.containsKey(blob.mId)) {
                selectedBlobs.remove(blob.mId);
            } else {
                selectedBlobs.clear();
                selectedBlobs.put(blob.mId, blob);
            }
            updateSendButton();
        }

        @Override
        public View creatItemView(Context context, ListItemViewHolder holder,
                                  int position, ViewGroup parent) {
            View v =  super.creatItemView(context, holder, position, parent);
            holder.set(v, R.id.music_play);
            holder.set(v, R.id.music_name);
            holder.set(v, R.id.music_genre);
            holder.set(v, R.id.music_author);
            holder.set(v, R.id.music_duration);
            holder.set(v, R.id.music_checkbox);
            return v;
        }

        @Override
        public void drawItemView(ListItemViewHolder holder, int position,
                                 View convertView, ViewGroup parent) {
            ImageView cover = holder.get(R.id.music_play);
            TextView   name  = holder.get(R.id.music_name);
            TextView   genere  = holder.get(R.id.music_genre);
            TextView   author  = holder.get(R.id.music_author);
            TextView   duration = holder.get(R.id.music_duration);
            ImageView  checkBox = holder.get(R.id.music_checkbox);
            name.setText(blob.name);
            genere.setText(blob.genere);
            author.setText(blob.author);
            // Shows minutes and zero-padded seconds; for example, a playTime of 185 is shown as
            // "3:05".
            duration.setText(String.format("%d:%02d", blob.playTime / 60, blob.playTime % 60));
            // Keeps the ImageView bound most recently so that onClick can swap the icon at once,
            // without waiting for a list refresh.
            coverView = cover;

            cover.setOnClickListener(this);

            // The icon reflects the player state at draw time; the player's broadcasts trigger
            // redraws when that state changes.
            if (MediaController.getInstance().isPlayingAudio(blob)) {
                cover.setImageResource(R.drawable.ic_music_pause);
            } else {
                cover.setImageResource(R.drawable.ic_music_avatar);
            }

            if (selectedBlobs.containsKey(blob.mId)) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemLayout() {
            return R.layout.list_item_music;
        }

        @Override
        public void onClick(View v) {
            if (MediaController.getInstance().isPlayingAudio(blob)) {
                MediaController.getInstance().pauseAudio(blob);
                coverView.setImageResource(R.drawable.ic_music_avatar);
            } else {
                // During a Bibi call or a VoIP call, only a toast is shown: nothing plays and
                // currentBlob is left unchanged.
                if (SomaVoipManager.getInstance().isInBibiCall()) {
                    ChatUtil.toastInBibiCall();
                } else if (SomaVoipManager.getInstance().isInCall()) {
                    ChatUtil.toastInVoip();
                } else {
                    MediaController.getInstance().playAudio(blob);
                    coverView.setImageResource(R.drawable.ic_music_pause);
                    currentBlob = blob;
                }
            }
        }
    }


}
