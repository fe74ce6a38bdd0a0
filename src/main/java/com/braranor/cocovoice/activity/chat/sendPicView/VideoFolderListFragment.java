/*
 * Lists the device's video folders and opens a picker for the one tapped. A background thread
 * queries the external video store, groups existing files by parent directory, orders the groups
 * and publishes them into the static folders list through updateFolders, which also refreshes
 * FolderAdapter. Each row shows the folder name, its video count and a thumbnail of the folder's
 * first video from BitmapLoader. The host activity must be a GalleryActivity, which is told when
 * the first load starts and when the page is ready.
 */
package com.braranor.cocovoice.activity.chat.sendPicView;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseFragment2;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.uiwidget.BitmapLoader;
import com.braranor.cocovoice.uiwidget.ViewHolder;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class VideoFolderListFragment extends BaseFragment2 {
	/**
	 * Static, so it outlives this fragment instance: only the first load in the process calls
	 * onFirstLoadStarted, and loadFoldersTask clears it.
	 */
	public static boolean isFirstLoad = true;
	/**
	 * Public static list that the adapter reads and updateFolders replaces; a row's position here
	 * is the pic_position handed to PicMultiSelectActivity.
	 */
	public static ArrayList<VideoFolder> folders = new ArrayList();
	private FolderAdapter adapter;
	private BitmapLoader imageLoader;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity(),PicMultiSelectActivity.class);
			// Position indexes the ordered folder list, so 0 is the camera folder when one exists,
			// otherwise the all-videos folder.
			intent.putExtra("pic_position", position);
			intent.putExtra("chat_name", getActivity().getIntent().getStringExtra("chat_name"));
			intent.putExtra("CHAT_SESSIONVALUE", CallUtil.getChatSessionValue(getActivity().getIntent()));
			intent.putExtra("CHAT_TYPE", CallUtil.getChatType(getActivity().getIntent()));
			intent.putExtra("pic_number", 0);
			intent.putExtra("pic_from_index", 3);
			// Started through the activity, so the result for request code 9004 goes to the
			// activity's onActivityResult, not to this fragment.
			getActivity().startActivityForResult(intent, 9004);
		}
	};

	private Runnable loadFoldersTask = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread started in onViewCreated, so the GalleryActivity callbacks
			// here are made off the main thread.
			if (isFirstLoad) {
				((GalleryActivity) getActivity()).onFirstLoadStarted();
			}
			isFirstLoad = false;
			ArrayList<VideoFolderListFragment.VideoFolder> result = queryFolders();
			ArrayList<String> videoPaths = new ArrayList();
			ArrayList<Integer> videoIds = new ArrayList();
			// One thumbnail source per folder: its first video, which is the newest because the
			// query sorts by date_modified descending; empty folders add nothing.
			for (VideoFolder bucket : result) {
				if (bucket.videoIds.size() == 0) continue;
				videoIds.add(bucket.videoIds.get(0));
				videoPaths.add(bucket.videoPaths.get(0));
			}
			// Until this is assigned, getView skips thumbnails; the refresh posted by
			// updateFolders then redraws rows with the loader in place.
			imageLoader = new BitmapLoader(getContext(), videoPaths, videoIds);
			updateFolders(result);
			// The query can outlast the fragment's attachment, so a detached fragment skips the
			// ready notice.
			if (getActivity() != null)
				((GalleryActivity) getActivity()).onPageReady(false);
		}
	};
	private LayoutInflater inflater = null;
	/**
	 * Bitmaps can arrive on any thread, so the view update is posted to the main thread.
	 */
	private BitmapLoader.BitmapCallback imageCallback = new BitmapLoader.BitmapCallback() {
		@Override
		public void onBitmapLoaded(final ViewHolder holder, final Bitmap bitmap, final String path) {
			AppUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// Recycled rows change holder.path: if a row asked for folder A's thumbnail
					// and was rebound to folder B, A's bitmap no longer matches and is dropped.
					if (path == null || !path.equals(holder.path))
						return;
					holder.imageView.setImageBitmap(bitmap);
				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.video_folder_list_activity, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The query runs on its own thread; the adapter is set just below, and updateFolders
		// touches it only inside the posted runnable.
		new Thread(loadFoldersTask).start();
		ListView list = (ListView) view.findViewById(R.id.folderlist);
		adapter = new FolderAdapter();

		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both caches are released here because the loader keeps thumbnails only for this screen.
		PicCache.clearCache();
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}

	/**
	 * The static list is changed on the handler's thread together with notifyDataSetChanged, so
	 * the adapter never sees a half-copied list.
	 */
	private void updateFolders(final ArrayList<VideoFolder> folders) {
		postToHandler(new Runnable() {
			@Override
			public void run() {
				VideoFolderListFragment.folders.clear();
				VideoFolderListFragment.folders.addAll(folders);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Returns camera folder first if found, then the all-videos folder, then SOMA and SOMA Video
	 * if found, then the remaining folders in sorted order; on any Throwable it returns whatever
	 * had been built so far and still closes the cursor.
	 */
	private ArrayList<VideoFolderListFragment.VideoFolder> queryFolders() {
		Cursor cur = null;
		HashMap<String, ArrayList<String>> bucketPaths = new HashMap();
		HashMap<String, ArrayList<Integer>> bucketVideoIds = new HashMap();
		// Three maps keyed by parent directory; for each key the id, path and duration lists stay
		// index-aligned, one entry per video.
		HashMap<String, ArrayList<Long>> durations = new HashMap();
		ArrayList<VideoFolderListFragment.VideoFolder> folders = new ArrayList();
		Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		try {
			String[] columns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION };
			cur = getContext().getContentResolver().query(videoUri, columns, null, null, "date_modified" + " DESC");
			ArrayList<String> videoPaths4All = new ArrayList();
			ArrayList<Integer> videoIds4All = new ArrayList();
			ArrayList<Long> durations4All = new ArrayList();
			if (cur != null && cur.moveToFirst()) {
				do {
					int idIdx = cur.getColumnIndex(MediaStore.Video.Media._ID);
					int dataIdx = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					int durationIdx = cur.getColumnIndex(MediaStore.Video.Media.DURATION);

					int id = cur.getInt(idIdx);
					String path = cur.getString(dataIdx);
					long duration = cur.getLong(durationIdx);

					// Rows with no path, no separator in the path, or a file that no longer exists
					// on disk are left out of every list.
					if (path == null || path.lastIndexOf(File.separator) < 0)
						continue;
					File file = new File(path);
					if (!file.exists())
						continue;
					// The key is the parent directory: "/sdcard/DCIM/Camera/a.mp4" gives
					// "/sdcard/DCIM/Camera".
					String path1 = path.substring(0, path.lastIndexOf(File.separator));
					ArrayList<Integer> picIdList = (ArrayList) bucketVideoIds.get(path1);
					ArrayList<String> picPathList = (ArrayList) bucketPaths.get(path1);
					ArrayList<Long> picDurationList = (ArrayList) durations.get(path1);
					// The three maps always gain a key together, so checking one list covers all
					// three.
					if (picIdList == null) {
						picIdList = new ArrayList();
						bucketVideoIds.put(path1, picIdList);
						picPathList = new ArrayList();
						bucketPaths.put(path1, picPathList);
						picDurationList = new ArrayList();
						durations.put(path1, picDurationList);
					}

					picIdList.add(Integer.valueOf(id));
					picPathList.add(path);
					picDurationList.add(Long.valueOf(duration));

					videoIds4All.add(Integer.valueOf(id));
					videoPaths4All.add(path);
					durations4All.add(Long.valueOf(duration));
				}
				while (cur.moveToNext());
			}
			ArrayList<String> folderPaths = new ArrayList(bucketPaths.keySet());
			// Shallower folders first, then character by character
			Collections.sort(folderPaths, new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					// Depth is the segment count: "/a/b" splits into "", "a", "b" (3), which sorts
					// before "/a/b/c" (4). At equal depth the first differing character decides; a
					// path that is a prefix of the other sorts first.
					String[] path1Files = o1.split(File.separator);
					String[] path2Files = o2.split(File.separator);
					int path1FileCount = path1Files.length;
					int path2FileCount = path2Files.length;
					if (path1FileCount != path2FileCount) {
						return path1FileCount > path2FileCount ? 1 : -1;
					}
					int path1Len = o1.length();
					int path2Len = o2.length();
					for (int i = 0; i < path1Len; i++) {
						if (i >= path2Len) {
							return 1;
						}
						char path1Char = o1.charAt(i);
						char path2Char = o2.charAt(i);
						if (path1Char != path2Char) {
							return path1Char > path2Char ? 1 : -1;
						}
						if (i == path1Len - 1) {
							return -1;
						}
					}
					return 0;
				}
			});
			for (String path : folderPaths) {
				ArrayList<String> picPathList = (ArrayList) bucketPaths.get(path);
				ArrayList<Integer> picIdList = (ArrayList) bucketVideoIds.get(path);
				ArrayList<Long> picDurationList = (ArrayList) durations.get(path);
				// The folder holds the very list objects from the maps rather than copies.
				VideoFolderListFragment.VideoFolder bucket = new VideoFolderListFragment.VideoFolder(path, picPathList, picIdList, picDurationList);
				folders.add(bucket);
			}

			// The path is a separator plus a localized label, so its displayName is exactly that
			// label; it holds every video that passed the filters, in query order.
			VideoFolder bucket = new VideoFolderListFragment.VideoFolder(File.separator + getString(R.string.baba_common_allvideos), videoPaths4All, videoIds4All, durations4All);
			// Iterates a copy because matching folders are removed from folders inside the loop.
			ArrayList<VideoFolder> temp = new ArrayList();
			temp.addAll(folders);
			VideoFolder cameraBucket = null;
			VideoFolder ios_pic_bucket = null;
			VideoFolder ios_video_bucket = null;
			// Pull out the special folders so they can be placed at the top
			for (VideoFolder video : temp) {
				// Matches on the last path segment; only the first camera match is moved and
				// relabelled with the localized name, later matches stay in place.
				if (cameraBucket == null && ("Camera".equalsIgnoreCase(video.displayName) || getString(R.string.send_photo_camera).equalsIgnoreCase(video.displayName))) {

					video.displayName = getString(R.string.send_photo_camera);
					folders.remove(video);
					cameraBucket = video;
					continue;
				}
				if (ios_pic_bucket == null && "SOMA".equalsIgnoreCase(video.displayName)) {
					folders.remove(video);
					ios_pic_bucket = video;
					continue;
				}
				if (ios_video_bucket == null && "SOMA Video".equalsIgnoreCase(video.displayName)) {
					folders.remove(video);
					ios_video_bucket = video;
				}
			}

			// Holds the next insertion index. Example: camera and SOMA present, SOMA Video absent
			// gives camera 0, all-videos 1, SOMA 2, the rest after.
			int has = 0;
			if (cameraBucket != null) {
				folders.add(0, cameraBucket);
				++has;
			}
			folders.add(has++, bucket);
			if (ios_pic_bucket != null) {
				folders.add(has++, ios_pic_bucket);
			}
			if (ios_video_bucket != null) {
				folders.add(has, ios_video_bucket);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return folders;
	}

	/**
	 * One directory of videos; the three public lists are index-aligned, entry i of each
	 * describing the same video.
	 */
	static public class VideoFolder {
		public String displayName;
		public ArrayList<String> videoPaths;
		public ArrayList<Integer> videoIds;
		public ArrayList<Long> durations;
		private String path;

		public VideoFolder(String path, ArrayList<String> picPathList, ArrayList<Integer> picIdList, ArrayList<Long> durationlist) {
			this.path = path;
			// Last path segment: "/sdcard/DCIM/Camera" gives "Camera"; with no separator,
			// lastIndexOf is -1 and the whole string is used.
			this.displayName = path.substring(path.lastIndexOf(File.separator) + 1);
			this.videoPaths = picPathList;
			this.videoIds = picIdList;
			this.durations = durationlist;
		}
	}

	/**
	 * Reads the static folders list directly, so it must only be notified after that list changes
	 * on the main thread.
	 */
	class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			// The item is just the boxed position; callers index folders themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows get a ViewHolder stored as the tag; recycled rows reuse it, avoiding
			// repeated findViewById.
			if (contentView == null) {
				if (inflater == null) {
					inflater = LayoutInflater.from(getContext());
				}
				contentView = inflater.inflate(R.layout.pic_folder_list_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) contentView.findViewById(R.id.folderlist_img);
				holder.nameView = (TextView) contentView.findViewById(R.id.folderlist_name);
				holder.sizeView = (TextView) contentView.findViewById(R.id.folderpic_count);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}

			VideoFolderListFragment.VideoFolder bucket = folders.get(position);
			holder.nameView.setText(bucket.displayName);
			holder.sizeView.setText("(" + bucket.videoPaths.size() + ")");
			// An empty folder shows its name and "(0)" and returns before holder.path or the image
			// is set.
			if (bucket.videoPaths.size() == 0)
				return contentView;
			holder.path = bucket.videoPaths.get(0);
			if (imageLoader != null) {
				// A non-null return is shown at once; otherwise the default drawable is shown and
				// imageCallback may replace it later if holder.path still matches.
				Bitmap bitmap = imageLoader.loadBitmap(holder.path, imageCallback, holder, 2);
				if (bitmap != null) {
					holder.imageView.setImageBitmap(bitmap);
				} else {
					holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.picfolder_item_default));
				}
			}
			return contentView;
		}

	}

}
