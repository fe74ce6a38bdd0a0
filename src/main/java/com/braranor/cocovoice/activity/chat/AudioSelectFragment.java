/*
 * Shows the device's music tracks in a list, lets the user preview them and pick one, and hands
 * copies of the picked files to a listener. createView builds the page, then starts loadMusicList,
 * which queries MediaStore on GlobalQueueHolder.globalQueue and posts the finished item list back
 * to the adapter. MusicItem rows share the fragment's selectedBlobs map, so a toggle on one row
 * updates the send button and redraws every row's checkmark. Playback goes through the
 * MusicController singleton, and playingBlob remembers the last track started here so onDestroy
 * can stop it.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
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
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.chat.audio.MusicController;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.service.GlobalQueueHolder;
import com.braranor.cocovoice.uiwidget.ViewCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioSelectFragment extends ActionBarBaseFragment {
	
	/**
	 * Receives the copied tracks when send is tapped; while it is null, send only collapses the
	 * screen.
	 */
	private OnMusicSelectedListener musicListener;
	
	public void setMusicListener(OnMusicSelectedListener musicListener) {
		this.musicListener = musicListener;
	}

	/**
	 * Starts empty; the loader builds its own list off the UI thread and swaps the whole list in
	 * here.
	 */
	private List<ListItem> musicItems = new ArrayList<ListItem>();
	/**
	 * Keyed by MediaStore audio id; MusicItem.onAttach keeps at most one entry.
	 */
	private Map<Long, MusicBlob> selectedBlobs = new HashMap<Long, MusicBlob>();  
	private MultiTypeListAdapter adapter;
	private TextView loadingView;
	private View sendButton;
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Skips building any view once the fragment is destroyed.
		if(isDestroyed()) return null;
		
		View cv = super.createView(inflater, container, savedInstanceState);
		
		// setupPage must run first because it creates the adapter and loadingView that the
		// loader's posted callback uses.
		setupPage();
		loadMusicList();
		
		return cv;
	}
	
	private void setupPage() {
		View view = addCustomView(R.layout.audio_select);
		setTitleRes2(R.string.baba_common_music);
		setNavigationBackVisible(true);
		
		ListView mListview = (ListView)view.findViewById(R.id.audio_list);
		
		loadingView =(TextView)view.findViewById(R.id.audio_loading);
		// The loading text doubles as the empty view, so it shows until items arrive and stays if
		// none do, with its text then changed to the empty-storage message.
		mListview.setEmptyView(loadingView);
		
		adapter = new MultiTypeListAdapter(mListview, new int[]{R.layout.list_item_music}, musicItems);
		
		view.findViewById(R.id.audiobar_cancel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				collapseContainer();
			}});
		sendButton = view.findViewById(R.id.audiobar_send);
		sendButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (musicListener != null) {
					List<MusicBlob> blobs = new ArrayList<MusicBlob>();
					// If a copy fails, nothing is sent and the screen stays open with the
					// selection kept.
					for(MusicBlob blob : selectedBlobs.values()) {
						try {
							// Each selected file is copied to a fresh FileStore path and sent as a
							// clone that points at the copy, so the stored blob keeps its original
							// path.
							String path = FileStore.genNewFilePath();
							FileUtil.copyFile(new File(blob.localPath), new File(path));
							
		                	MusicBlob b = blob.clone();
		                	b.localPath = path;
		                	blobs.add(b);
						} catch (Exception e) {
							AZusLog.e("AudioSelectActivity", e);
							return;
						}
					}
					musicListener.onMusicSelected(blobs);
				}
				// Runs whether or not a listener is set, but the return above skips it when a copy
				// fails.
				collapseContainer();
			}});
	}
	
	private void loadMusicList() {
		GlobalQueueHolder.globalQueue.post(new Runnable() {
			@Override
			public void run() {
		    	Cursor musicCursor = null;
		    	// This local list shadows the field, so the UI keeps the old list until the post
		    	// below swaps it in.
		    	List<ListItem> musicItems = new ArrayList<ListItem>();
		    	try {  
			    	final String[] queryParams = new String[] {  
			    		BaseColumns._ID,  
			    		AudioColumns.ARTIST,  
			    		AudioColumns.TITLE,  
			    		AudioColumns.DATA,  
			    		AudioColumns.DURATION,  
			    		MediaStore.Video.Media.ALBUM};  
			    	StringBuilder where = new StringBuilder();  
			    	where.append(MediaStore.Audio.Media.IS_MUSIC + " != 0");  
			    	
			    	musicCursor  = getContext().getContentResolver().query(  
		    				  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,  
		    				  queryParams,  
		    				  where.toString(),  
		    				  null,  
		    				  MediaStore.Audio.Media.TITLE);
			    	// Each row gets a distinct negative pId counting down: -2000000000,
			    	// -2000000001, and so on.
			    	long id = -2000000000L;  
					while(musicCursor.moveToNext()) {  
		        		MusicBlob blob = new MusicBlob();
		                // Column indexes follow the order of queryParams.
		                blob.mId = musicCursor.getInt(0); // audio id 
		                blob.author = musicCursor.getString(1);
		                blob.name = musicCursor.getString(2); // title 
		                blob.localPath = musicCursor.getString(3);
		                // DURATION is in milliseconds; for example 125000 becomes 125 seconds,
		                // later shown as 2:05.
		                blob.playTime = (int) (musicCursor.getLong(4)/1000); // duration  
		                blob.genere = musicCursor.getString(5);
		                blob.pId = id--;
		                // A missing file, or a null DATA path, gives a length of 0.
		                blob.fileSize = blob.localPath == null ? 0 : new File(blob.localPath).length();
		                
		                musicItems.add(new MusicItem(blob));
					}
		    	} catch(Exception e) {
		    		// A failure is logged, and any rows read before it still reach the list.
		    		AZusLog.e("AudioSelectActivity", e);
		    	} finally {
		    		if(musicCursor != null )
		    			musicCursor.close();
		    	}
		    	
		    	final List<ListItem> items = musicItems;
		    	// post runs the swap on the UI thread, where the adapter and views may be touched.
		    	post(new Runnable() {
                    @Override
                    public void run() {
                    	AudioSelectFragment.this.musicItems = items;
                    	adapter.setItems(musicItems);
                    	if (musicItems.size()==0) {
                    		loadingView.setText(R.string.baba_settings_storage_empty);
                    	}
                    }});
			}});
	}
	
	@Override
	protected void addReceiverActions(IntentFilter intentFilter) {
		// Adds the three playback actions on top of the base class's actions.
		super.addReceiverActions(intentFilter);
		
		intentFilter.addAction("action_did_started");
		intentFilter.addAction("action_did_reset");
		intentFilter.addAction("action_state_changed");
	}
	
	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
		if (intent == null)
			return;
		
		if ("action_did_reset".equals(intent.getAction())
				|| "action_state_changed".equals(intent.getAction())
				|| "action_did_started".equals(intent.getAction())) {
			// Redrawing rows makes bindView re-read MusicController state, so each play icon
			// follows these playback changes; the adapter is null only before setupPage.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Last track started from this screen; it is kept after pausing.
	 */
	private MusicBlob playingBlob;
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Resets the controller only if it still holds this screen's track, so playback started
		// elsewhere is left alone.
		if (playingBlob != null) {
			if (MusicController.getInstance().isCurrent(playingBlob)) {
				MusicController.getInstance().reset(true, true);
			}
		}
	}
	
	private void updateSendState() {
		// Send is enabled only while a track is selected, and every row is redrawn to move the
		// checkmark.
		sendButton.setEnabled(selectedBlobs.size()>0);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public int getFragmentKey() {
		return 60;
	}
	
	/**
	 * One list row per track; it also handles its own play button.
	 */
	private final class MusicItem extends BaseListItem implements View.OnClickListener{
		private MusicBlob blob;
		/**
		 * Set on each bind to the row's current play button, which onClick then updates.
		 */
		private ImageView playButton;
		
		private MusicItem(MusicBlob blob) {
			super();
			this.blob = blob;
		}
		
		@Override
		public void onAttach(Context context) {
			// Toggles selection: the selected track is deselected, and any other track replaces
			// the current choice, so at most one is ever selected.
			if (selectedBlobs.containsKey(blob.mId)) {
				selectedBlobs.remove(blob.mId);
			} else {
				selectedBlobs.clear();
				selectedBlobs.put(blob.mId, blob);
			}
			updateSendState();
		}
		
		@Override
		public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
			View view = super.createView(context, viewCache, position, parent);

			// Registers the row's sub-views in the cache so bindView can fetch them with getView2.
			viewCache.setViewFor(view, R.id.music_play);
			viewCache.setViewFor(view, R.id.music_name);
			viewCache.setViewFor(view, R.id.music_genre);
			viewCache.setViewFor(view, R.id.music_author);
			viewCache.setViewFor(view, R.id.music_duration);
			viewCache.setViewFor(view, R.id.music_checkbox);
			return view;
		}
		
		@Override
		public void bindView(ViewCache viewCache, int position, View convertView, ViewGroup parent) {
			ImageView playButton = (ImageView)viewCache.getView2(R.id.music_play);
			TextView nameView = (TextView)viewCache.getView2(R.id.music_name);
			TextView genreView = (TextView)viewCache.getView2(R.id.music_genre);
			TextView authorView = (TextView)viewCache.getView2(R.id.music_author);
			TextView durationView = (TextView)viewCache.getView2(R.id.music_duration);
			
			ImageView checkBox = (ImageView)viewCache.getView2(R.id.music_checkbox);
			
			nameView.setText(blob.name);
			genreView.setText(blob.genere);
			authorView.setText(blob.author);
			// Minutes and zero-padded seconds, for example 65 seconds prints as 1:05.
			durationView.setText(String.format("%d:%02d", blob.playTime/60, blob.playTime%60));
			
			this.playButton = playButton;
			playButton.setOnClickListener(this);
			// Shows pause while this track is playing, otherwise the play image.
			playButton.setImageResource(MusicController.getInstance().isPlayingBlob(blob)? 
                    R.drawable.ic_music_pause:R.drawable.ic_music_avatar);
			if (selectedBlobs.containsKey(blob.mId)) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			// Tapping a playing track pauses it; otherwise play is refused during a walkie-talkie
			// session or any call, each with its own toast.
			if(MusicController.getInstance().isPlayingBlob(blob)) {
				MusicController.getInstance().pause(blob);
				playButton.setImageResource(R.drawable.ic_music_avatar);
			} else {
				if (CallStateManager.getInstance().isWalkieTalkActive()) {
					CallUtil.showSemInModeToast();
					return;
				}

				if(CallStateManager.getInstance().isInAnyCall()){
					CallUtil.showVoipDuringCallToast();
				}else {
					MusicController.getInstance().play(blob);
					playButton.setImageResource(R.drawable.ic_music_pause);
					
					// Remembered so onDestroy can stop it.
					playingBlob = blob;
				}
			}
		}
		
		@Override
		public int getLayoutId() {
			return R.layout.list_item_music;
		}
	}
	
	public interface OnMusicSelectedListener {
		void onMusicSelected(List<MusicBlob> blob);
	}
}
