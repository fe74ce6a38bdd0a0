/*
 * Shows one album's image or video thumbnails in a grid and lets the user pick items into the
 * shared PicCache.paths selection. readIntentExtras picks the album from PicFolderFragment.folders
 * or VideoFolderListFragment.folders by the "pic_position" index and points the static picPaths,
 * picNames and picTypes lists at that album's lists, which the adapter and BitmapLoader then read.
 * Tapping a cell returns a single pick, opens a video editor, or opens SendPicViewActivity to
 * preview, while each cell's checkbox adds or removes its path up to maxCount. onCreate must run
 * readIntentExtras before building picLoader and calling setupViews, because both use the lists
 * and title it sets.
 */
package com.braranor.cocovoice.activity.chat.sendPicView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.baba.activity.videoeditor.VideoCutActivity;
import com.braranor.baba.activity.videoeditor.VideoEditorActivity;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.uiwidget.BitmapLoader;
import com.braranor.cocovoice.uiwidget.ViewHolder;

import java.util.ArrayList;

public class PicMultiSelectActivity extends BaseActivity {
	
	/**
	 * Display width in pixels; each cell is (screenWidth-10)/3 high, e.g. 1080 gives 356.
	 */
	private int screenWidth;
	/**
	 * Mode from "pic_from_index": 3 is a video album, 1 and 2 image albums, and 2 also labels the
	 * button "Done". Stays 0 when the intent has no extras.
	 */
	private int picFrom;
	
	private BitmapLoader picLoader;
	/**
	 * The three lists are parallel: index i in each describes the same item. picNames holds mime
	 * types for images and is empty for videos, so code reading it must check its size.
	 */
	public static ArrayList<String> picPaths = new ArrayList<String>();
	public static ArrayList<String> picNames = new ArrayList<String>();
	public static ArrayList<Integer> picTypes = new ArrayList<Integer>();
	private GridView gridView;
	private PicGridAdapter gridAdapter;
	
	private String albumTitle;
	
	private ImageView picImage;
	private TextView fullSizeText;
	private TextView sendText;
	
	private View bottomBar;
	private TextView maxToast;
	/**
	 * How many more items may be picked: starts at 9 and is reduced by "pic_number", e.g. 9 - 3 =
	 * 6.
	 */
	private int maxCount = 9;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Video mode opens an editor, VideoCutActivity below API 16 and VideoEditorActivity
			// otherwise, passing the chat details from this intent; its result returns under
			// REQUEST_VIDEO_EDIT.
			if(picFrom == 3) {
				int findex = position;
				@SuppressWarnings("rawtypes")
				Class nextClz = (Build.VERSION.SDK_INT < 16 ? VideoCutActivity.class : VideoEditorActivity.class);
				Intent i = new Intent(PicMultiSelectActivity.this, nextClz);
				i.putExtra("video_path", picPaths.get(findex));
				i.putExtra("chat_name", PicMultiSelectActivity.this.getIntent().getStringExtra("chat_name"));
				i.putExtra("CHAT_SESSIONVALUE", CallUtil.getChatSessionValue(PicMultiSelectActivity.this.getIntent()));
				i.putExtra("CHAT_TYPE", CallUtil.getChatType(PicMultiSelectActivity.this.getIntent()));
				startActivityForResult(i, 9004);
			} else {
			    // Single-pick mode ("select_picture") replaces the whole selection with the tapped
			    // path and returns RESULT_OK at once, without a preview.
			    if(selectPicture == true) {
			        PicCache.paths.clear();
			        PicCache.paths.add(picPaths.get(position));
		            setResult(Activity.RESULT_OK, null);
		            finish();
			        return;
			    }else{
    			    // Reuses this activity's own intent, so every incoming extra travels on to
    			    // SendPicViewActivity. Here "pic_path" carries the tapped index rather than a
    			    // path, and view_type 2 marks a preview started from a cell.
    			    Intent newIntent = getIntent();
    				newIntent.setClass(getApplicationContext(), SendPicViewActivity.class);
                    newIntent.putExtra("view_type", 2);
                    newIntent.putExtra("select_max_picture", getIntent().getIntExtra("select_max_picture", 9));
                    newIntent.putExtra("pic_path", position);
                    newIntent.putExtra("pic_capacity", maxCount);
                    newIntent.putExtra("pic_frome", picFrom);
                    startActivityForResult(newIntent, PicMultiSelectActivity.REQUEST_SEND_PIC);   
			    }
			}

		}
	};
	
	/**
	 * Loaded bitmaps are applied on the UI thread, and only if the holder still shows the same
	 * path; a recycled cell that now shows another item ignores the stale bitmap.
	 */
	private BitmapLoader.BitmapCallback bitmapCallback = new BitmapLoader.BitmapCallback() {
		@Override
		public void onBitmapLoaded(final ViewHolder viewHolder, final Bitmap bitmap,final String path) {
			runOnUiThread(new Runnable() {
				public void run() {
				    if (path != null && path.equals(viewHolder.path))
				    {
					    viewHolder.imageView.setImageBitmap(bitmap);
					    viewHolder.selected = true;
				    } else {
				        viewHolder.selected = false;
				    }
				}
			});
		}
	};
	
	/**
	 * Request codes that onActivityResult uses to tell the preview screen from the video editor.
	 */
	private static final int REQUEST_SEND_PIC = 1024;
	private static final int REQUEST_VIDEO_EDIT = 9004;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.pic_multi_select_activity);
		// Read before the views are set up, because the bottom bar and each cell's checkbox are
		// hidden in single-pick mode.
		selectPicture = PicMultiSelectActivity.this.getIntent().getBooleanExtra("select_picture", false);
		initViews();
		readIntentExtras();
		
		picLoader = new BitmapLoader(getApplicationContext(), PicMultiSelectActivity.picPaths, PicMultiSelectActivity.picTypes);	
		setupViews();
		setupListeners();
	}
	@Override
	public void onResume(){
		super.onResume();
		getFirstRootChild().setBackgroundDrawable(null);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			
			case REQUEST_SEND_PIC:
				gridAdapter.notifyDataSetChanged();
				updateSendButton();
				if (resultCode == Activity.RESULT_CANCELED) {
					PicMultiSelectActivity.this.setResult(Activity.RESULT_CANCELED, null);
				} else if (Activity.RESULT_OK == resultCode) {
					// Does the same as the send button before finishing: starts a sync and marks
					// PicCache as dirty.
					CallUtil.startSyncIfIdle();
			        PicCache.dirty = true;
			        PicMultiSelectActivity.this.setResult(Activity.RESULT_OK);
					PicMultiSelectActivity.this.finish();
				}
				break;
				case REQUEST_VIDEO_EDIT:
					gridAdapter.notifyDataSetChanged();
					if (resultCode == Activity.RESULT_CANCELED) {
						PicMultiSelectActivity.this.setResult(Activity.RESULT_CANCELED);
					} else if(Activity.RESULT_OK == resultCode){
				        PicMultiSelectActivity.this.setResult(Activity.RESULT_OK);
						PicMultiSelectActivity.this.finish();
					}
					break;
		}
	}
	
	private void initViews() {
		gridView = (GridView) findViewById(R.id.grid_view);
		bottomBar = findViewById(R.id.btmbar);
		picImage = (ImageView) findViewById(R.id.image_pic);
		fullSizeText = (TextView)findViewById(R.id.full_size);
		sendText = (TextView) findViewById(R.id.send_text);	
		maxToast = (TextView) findViewById(R.id.max_toast);
	}
	
	/**
	 * Without an intent or extras this returns early, leaving picFrom 0, maxCount 9 and the static
	 * lists holding whatever they held before.
	 */
	private void readIntentExtras() {
		Intent i = getIntent();
		if(i == null)
			return;
		
		Bundle b = i.getExtras();
		if(b == null)
			return;
		
		picFrom = b.getInt("pic_from_index");
		if(picFrom == 2){
			maxCount = 9;
		}else{
			maxCount = 9;
		}
		if(getIntent().getBooleanExtra("black_toolbar", false)==true){
			SnsHelper.initToolbar(getToolbar());
			setToolbarBackground(R.color.black);
		}
		// A position of -1 (the default) or one past the end of the folder list leaves the lists
		// unchanged.
		int pos = i.getIntExtra("pic_position", -1);
		if (pos >= 0) {
			if (picFrom == 2 || picFrom == 1) {
				ArrayList<PicFolderFragment.FolderItem> folderItems = PicFolderFragment.folders;
				if (folderItems!=null && folderItems.size() > pos) {
					PicFolderFragment.FolderItem folder = folderItems.get(pos);
					picPaths = folder.filePaths;
					picNames = folder.mimeTypes;
					picTypes = folder.imageIds;
					albumTitle = folder.name;
				}
			} else if (picFrom == 3) {
				if (VideoFolderListFragment.folders != null && VideoFolderListFragment.folders.size() > pos) {
				VideoFolderListFragment.VideoFolder folder = VideoFolderListFragment.folders.get(pos);
				picPaths = folder.videoPaths;
				picTypes  = folder.videoIds;
				// Videos have no mime types, so picNames becomes empty and the gif check never
				// matches. durations lines up with videoPaths by index.
				picNames = new ArrayList<String>();
				durations = folder.durations;
				albumTitle = folder.displayName;
				}
			}
		}
		
		// getInt gives 0 when "pic_number" is absent, so maxCount stays 9.
		int number = b.getInt("pic_number");
		
		maxCount -= number;
		
	}
	/**
	 * Posted when a pick would exceed the limit: shows the limit notice if the selection is
	 * exactly full, then after 2 seconds updateSendButton hides it again, because the count is
	 * then no more than maxCount.
	 */
	private Runnable maxToastRunnable = new Runnable(){

		@Override
		public void run() {
			if(PicCache.paths.size() == maxCount) {
				maxToast.setVisibility(View.VISIBLE);
			}
			postDelayedSafely(updateRunnable, 2000);
		}
	};
	private Runnable updateRunnable = new Runnable(){

		@Override
		public void run() {
			updateSendButton();
			
		}
		
	};
	private void setupViews() {	
		setTitle(albumTitle);
		showToolbar();		
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		
		gridAdapter = new PicGridAdapter();
		gridView.setAdapter(gridAdapter);
		gridView.setSelection(0);
		gridView.setOnItemClickListener(itemClickListener);
		inflater = LayoutInflater.from(this);
		updateSendButton();
	    
		// The notice text uses "select_max_picture" (9 by default), not maxCount.
		if(9 == getIntent().getIntExtra("select_max_picture", 9) )
		{
			maxToast.setText(getString(R.string.max_photos, 9));
		}
		else
		{

			maxToast.setText(getString(R.string.max_photos, (getIntent().getIntExtra("select_max_picture", 9))));
		}

		if(picFrom == 2){
			sendText.setText(getString(R.string.Done)+"("+PicCache.paths.size()+")");
		}
		// There is no multi-selection to send in video or single-pick mode, so the bar is hidden.
		bottomBar.setVisibility(picFrom == 3 || selectPicture == true ? View.GONE : View.VISIBLE);
		
	}
	
	private LayoutInflater inflater = null;
	
	private ArrayList<Long> durations = new ArrayList<Long>();
	
	private boolean selectPicture = false;
	
	/**
	 * Adapter over the static picPaths, so its count follows whichever album list readIntentExtras
	 * assigned. Each cell's checkbox mirrors whether its path is in PicCache.paths.
	 */
	class PicGridAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return picPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return picPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only new cells are inflated and given a ViewHolder; recycled cells get theirs back
			// through the tag.
			if (convertView == null) {
				if (inflater == null) {
					inflater = LayoutInflater.from(PicMultiSelectActivity.this);
				}
				convertView = inflater.inflate(R.layout.gridview_item, null);
				final ViewHolder vh = new ViewHolder();
				vh.imageView = (ImageView) convertView.findViewById(R.id.grid_avatar);
				vh.playIcon = (ImageView) convertView.findViewById(R.id.select_on);
				// playIcon is the selection checkbox here, hidden when selection is not possible.
				vh.playIcon.setVisibility(picFrom == 3 || selectPicture == true ? View.INVISIBLE : View.VISIBLE);

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (screenWidth-10)/3);
				vh.imageView.setLayoutParams(layoutParams);
				vh.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(vh);
				vh.durationView = (TextView)convertView.findViewById(R.id.grid_desc);
				vh.thumbView = (ImageView)convertView.findViewById(R.id.gif_tag);
				convertView.findViewById(R.id.grid_desc_layout).setVisibility(picFrom == 3 ? View.VISIBLE : View.INVISIBLE);
			}
			
			ViewHolder vh = (ViewHolder) convertView.getTag();
			// Reset to GONE first, because a recycled cell may still show the badge of an earlier
			// item; it is shown when the mime type contains "gif".
			if (vh.thumbView!=null) {//check gif
				vh.thumbView.setVisibility(View.GONE);
				if (picNames.size()>position) {
					String name = picNames.get(position);
					if (!TextUtils.isEmpty(name) && name.toLowerCase().contains("gif")) {
						vh.thumbView.setVisibility(View.VISIBLE);
					}
				}
			}
			
			if(picFrom == 3) {
				// Durations are in milliseconds: 125400 becomes 125 s, min 2, seconds 5, shown as
				// "02:05". Integer division drops the partial second.
				long duration = durations.get(position)/1000;
				int min = (int)(duration/60);
				int seconds = (int)Math.ceil(duration) - min*60;
				vh.durationView.setText(String.format("%02d:%02d", min,seconds));
			}
			
			// Set before loading so bitmapCallback can tell whether the cell still shows this
			// path.
			vh.path = picPaths.get(position);
			// The last argument is 2 for video and 0 for images. A null return leaves the
			// placeholder until bitmapCallback supplies the image.
			Bitmap bitmap = picLoader.loadBitmap(PicMultiSelectActivity.this.picPaths.get(position),
					bitmapCallback, vh, picFrom == 3 ? 2 : 0);
			
			if (bitmap != null) {
			    vh.selected = true;
				vh.imageView.setImageBitmap(bitmap);
			} else {
			    vh.selected = false;
			    
				vh.imageView.setImageDrawable(getResources().getDrawable(R.drawable.picfolder_item_default));
			}
			
			if (PicCache.paths.contains(PicMultiSelectActivity.this.picPaths.get(position))) {
				vh.playIcon.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_general_checked));
			} else {
				vh.playIcon.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_general_unchecked));
			}
			
			// A new listener on each bind, so it always uses this cell's current position. Adding
			// is refused once the selection reaches maxCount and posts the limit notice; removing
			// is always allowed.
			vh.playIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!PicCache.paths.contains(PicMultiSelectActivity.this.picPaths.get(position))) {
						if(PicCache.paths.size()>=maxCount ){
							postSafely(maxToastRunnable);
							return;
						}
						PicCache.paths.add(PicMultiSelectActivity.this.picPaths.get(position));
					} else {
						PicCache.paths.remove(PicMultiSelectActivity.this.picPaths.get(position));
					}
					
					updateSendButton();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Brings the bottom bar in line with the selection size: hides the limit notice while within
	 * maxCount, disables send at zero, greys fullSizeText when empty, and shows the count, e.g.
	 * "Done(3)" in mode 2 or "Send(3)" otherwise.
	 */
	private void updateSendButton() {
		
		if(picFrom == 3 ){
			findViewById(R.id.btmbar).setVisibility(View.GONE);
		}
		if (PicCache.paths.size()<=maxCount) {
			maxToast.setVisibility(View.GONE);
		}
		if (PicCache.paths.size() == 0) {
			sendText.setEnabled(false);
			} else {
			sendText.setEnabled(true);
		}
		if (PicCache.paths.size() > 0) {
				this.fullSizeText.setTextColor(getResources().getColor(R.color.text_black));
				
			} else {
				
				this.fullSizeText.setTextColor(Color.parseColor("#767676"));
		}
		if(picFrom == 2){
			sendText.setText(getString(R.string.Done)+"("+PicCache.paths.size()+")");
		}else{
			sendText.setText(getString(R.string.send)+"("+PicCache.paths.size()+")");
		}
	}
	
	private void setupListeners() {
		// Cancel drops both the selected paths and the cached bitmaps before returning
		// RESULT_CANCELED.
		putMenuItem(1, new ActionItem(1, R.string.Cancel, -1, 0, new ActionCallback() {
			@Override
			public void onAction() {
			    PicCache.bitmaps.clear();
			    PicCache.paths.clear();
			    setResult(Activity.RESULT_CANCELED, null);
			    PicMultiSelectActivity.this.finish();
			}
		}));
		refreshMenu();
		// Opens the preview of the whole selection (view_type 1, starting at index 0) and does
		// nothing when nothing is selected.
		bottomBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (PicCache.paths==null || PicCache.paths.size() <= 0) {
					return;
				}
				if (PicCache.paths.size() > 0) {
					PicMultiSelectActivity.this.fullSizeText.setTextColor(getResources().getColor(R.color.text_black));
					
				} else {
					PicMultiSelectActivity.this.fullSizeText.setTextColor(Color.parseColor("#767676"));
				}
			    Intent newIntent = PicMultiSelectActivity.this.getIntent();
				newIntent.setClass(PicMultiSelectActivity.this.getApplicationContext(), SendPicViewActivity.class);
				newIntent.putExtra("pic_paths", PicCache.paths);
                newIntent.putExtra("view_type", 1);
				newIntent.putExtra("pic_path", 0);
				newIntent.putExtra("select_max_picture", getIntent().getIntExtra("select_max_picture", 9));
                newIntent.putExtra("pic_capacity", maxCount);
                newIntent.putExtra("pic_frome", picFrom);
                startActivityForResult(newIntent, PicMultiSelectActivity.REQUEST_SEND_PIC);
			}
		});
		
		// Finishes without a preview; the chosen paths remain in PicCache.paths for the caller,
		// and PicCache.dirty flags the change.
		sendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallUtil.startSyncIfIdle();
		        PicCache.dirty = true;
		        PicMultiSelectActivity.this.setResult(Activity.RESULT_OK);
				PicMultiSelectActivity.this.finish();
			}
		});
		
	}

	@Override
	protected void onCleanup() {
		super.onCleanup();
	}
}
