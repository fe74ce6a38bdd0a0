/*
 * Lists the device's image folders from MediaStore, grouping images by parent directory, and opens
 * the multi-select screen for a tapped folder. onViewCreated starts loadFoldersTask on a
 * background thread. That task runs scanFolders, builds a BitmapLoader from each non-empty
 * folder's first image, and passes the list to showFolders, which refills the static folders list
 * through the handler and refreshes FolderAdapter. Each row asks the loader for its folder's first
 * image, and bitmapCallback fills the image in later if the row still wants that file. onDestroy
 * resets PicCache and the loader's cache.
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
import com.braranor.cocovoice.uiwidget.BitmapLoader;
import com.braranor.cocovoice.uiwidget.ViewHolder;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 文件夹选择页面
 */
public class PicFolderFragment extends BaseFragment2{
	
	/**文件夹列表*/
	public static ArrayList<FolderItem> folders = new ArrayList<FolderItem>();
	/**文件夹列表adapter*/
	private FolderAdapter folderAdapter;
	/**图片加载器，用于显示图片*/
	private BitmapLoader imageLoader;
	/**是否第一次加载数据*/
	public static boolean firstLoad = true;
	
	/**
	 * Opens the multi-select screen for the tapped row. It passes the row index into the static
	 * folders list as pic_position and copies the host intent's limits and toolbar flag, using
	 * defaults 0, 1, 9 and false when they are absent.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), PicMultiSelectActivity.class);
			intent.putExtra("pic_position", position);
			int maxNum = getActivity().getIntent().getIntExtra("pic_number", 0);
			int fromIndex = getActivity().getIntent().getIntExtra("pic_from_index", 1);
			int maxPic = getActivity().getIntent().getIntExtra("select_max_picture", 9);
			intent.putExtra("pic_number", maxNum);
			intent.putExtra("pic_from_index", fromIndex);
			intent.putExtra("select_max_picture", maxPic);
			intent.putExtra("black_toolbar", getActivity().getIntent().getBooleanExtra("black_toolbar", false));
			
			boolean selectPicture = getActivity().getIntent().getBooleanExtra("select_picture", false);
			
			// A pic_from_index of 2 always turns select_picture off, and that also picks request
			// code 1024 below; otherwise 8025 is used when select_picture is true.
			if (2 == fromIndex) {
				selectPicture = false;
			}
			
			intent.putExtra("select_picture", selectPicture);
			
			int requestCode = selectPicture ? 8025 : 1024;
			// Started from the activity, not the fragment, so the result is delivered to the host
			// activity's onActivityResult.
			getActivity().startActivityForResult(intent, requestCode);
		}
	};
	
	/**
	 * Binds rows straight from the static folders list; getItem returns the position itself, not a
	 * FolderItem.
	 */
	class FolderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder ;
			if(v == null){
				// The inflater field is created on first use and reused for later rows.
				if(inflater == null){
					inflater = LayoutInflater.from(getContext());
				}
				v = inflater.inflate(R.layout.pic_folder_list_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView)v.findViewById(R.id.folderlist_img);
				holder.nameView = (TextView)v.findViewById(R.id.folderlist_name);
				holder.sizeView = (TextView)v.findViewById(R.id.folderpic_count);
				
				v.setTag(holder);
			}else{
				holder = (ViewHolder)v.getTag();
			}
			FolderItem item = folders.get(position);
			// The name is rewritten on the shared FolderItem, so the localized camera label stays
			// for later binds.
			if (item.name.equalsIgnoreCase("camera")) {
				item.name = getString(R.string.send_photo_camera);
			}
			holder.nameView.setText(item.name);
			holder.sizeView.setText("("+item.filePaths.size()+")");
			if(item.filePaths.size() == 0){
				return v;
			}
			// holder.path records the file this row now expects, and bitmapCallback checks it
			// before applying a late result.
			holder.path = item.filePaths.get(0);
			// imageLoader stays null until loadFoldersTask has built it, so rows bound before then
			// get no image set here.
			if(imageLoader != null){
				Bitmap bitmap = imageLoader.loadBitmap(holder.path, bitmapCallback, holder);
				// 未加载到缩略图时显示默认图片
				if (bitmap != null) {
					holder.imageView.setImageBitmap(bitmap);
				}
				else {
					holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.picfolder_item_default));
				}
			}
			return v;
		}


		
	}
	/**
	 * 获取图片数据
	 */
	private Runnable loadFoldersTask  = new Runnable(){
		@Override
		public void run() {
			// firstLoad is static, so onLoadStart runs only for the first fragment to load; the
			// host must be a GalleryActivity for these casts.
			if(firstLoad) {
				((GalleryActivity) getActivity()).onLoadStart();
			}
			firstLoad = false;
			ArrayList<FolderItem> foldersTmp = scanFolders();
			ArrayList<String> urls = new ArrayList<String>();
			ArrayList<Integer> imageIds = new ArrayList<Integer>();
			
			// urls and imageIds gain one entry per folder that has images, taken from its first
			// and therefore newest image, and the all-photos entry is included.
			for(FolderItem f:foldersTmp){
				if(f.imageIds.size() == 0){ continue; }
				imageIds.add(f.imageIds.get(0));
				urls.add(f.filePaths.get(0));
			}
			
			imageLoader = new BitmapLoader(getContext(), urls, imageIds);
		
			showFolders(foldersTmp);
           // The scan can outlast the fragment's attachment, and getActivity() is null once the
           // fragment is detached, so it is checked before reporting readiness.
           if(getActivity() !=null){
        	   ((GalleryActivity) getActivity()).onPageReady(true);
           }
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.pic_folder_list_activity, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The MediaStore scan runs on a new thread, so the list view is set up here without
		// waiting for it.
		new Thread(loadFoldersTask).start();
		ListView listView = (ListView)view.findViewById(R.id.folderlist);
		folderAdapter = new FolderAdapter();
		listView.setAdapter(folderAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the shared static PicCache state, including its selections and cached bitmaps.
		PicCache.clearCache();
		if(imageLoader != null) imageLoader.clearCache();
	}
	
	/**
	 * 显示文件夹信息,并刷新文件夹列表
	 * @param ajustedFolders 当前情况下需要显示的文件夹，调整顺序使"照相机\所有图片\SOMA"在前
	 */
	private void showFolders(final ArrayList<FolderItem> ajustedFolders){
		// Called from the scanning thread, which only builds the new list; clearing and refilling
		// folders and notifying the adapter happen together in the posted runnable.
		postToHandler(new Runnable(){
			@Override
			public void run() {
				folders.clear();
				folders.addAll(ajustedFolders);
				folderAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 获取文件夹列表
	 * @return 所有搜索到的文件夹列表
	 */
	private ArrayList<FolderItem> scanFolders(){

		// The three maps are keyed by parent directory and kept index-aligned: entry i of a
		// folder's id, path and MIME lists describes the same image.
		HashMap<String, ArrayList<String>> fileMap = new HashMap<String, ArrayList<String>>();
		HashMap<String, ArrayList<String>> mimiTypeMap = new HashMap<String, ArrayList<String>>();
		HashMap<String, ArrayList<Integer>> imageIdMap = new HashMap<String, ArrayList<Integer>>();

		ArrayList<FolderItem> list = new ArrayList<FolderItem>();

		Cursor cursor = null;
		try {
			Uri originalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			// Newest-modified first, so every folder's list and the all-photos list begin with
			// their most recent image.
			cursor = getContext().getContentResolver().query(originalUri,
					new String[]{
							MediaStore.Images.Media._ID,
							MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.MIME_TYPE,
					}, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");

			ArrayList<String> allFiles = new ArrayList<String>();
			ArrayList<Integer> allImageIds = new ArrayList<Integer>();
			ArrayList<String> allMimeTypes = new ArrayList<String>();
			if (cursor != null && cursor.moveToFirst()) {
				do {

					int _id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
					int _data = cursor.getColumnIndexOrThrow(
							MediaStore.Images.Media.DATA);
					int mimi_type = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);

					int imgIdIndex = cursor.getInt(_id);
					String path = cursor.getString(_data);
					String mineType = cursor.getString(mimi_type);

					// Entries without a usable path are skipped.
					if(path == null || path.lastIndexOf(File.separator) < 0) continue;
					File f = new File(path);
					// Rows whose file no longer exists on disk are left out of every list.
					if(!f.exists()) continue;
					// Parent directory, e.g. "/sdcard/DCIM/Camera/a.jpg" gives
					// "/sdcard/DCIM/Camera".
					String folder = path.substring(0, path.lastIndexOf(File.separator));
					ArrayList<Integer> imageIds = imageIdMap.get(folder);
					ArrayList<String> fileList = fileMap.get(folder);
					ArrayList<String> mimiTypeList = mimiTypeMap.get(folder);
					// All three maps gain a key together, so checking imageIds alone shows the
					// other two are present.
					if(imageIds == null){
						imageIds = new ArrayList<Integer>();
						imageIdMap.put(folder, imageIds);
						fileList = new ArrayList<String>();
						fileMap.put(folder, fileList);
						mimiTypeList = new ArrayList<String>();
						mimiTypeMap.put(folder, mimiTypeList);
					}

					imageIds.add(imgIdIndex);
					fileList.add(path);
					mimiTypeList.add(mineType);

					allImageIds.add(imgIdIndex);
					allFiles.add(path);
					allMimeTypes.add(mineType);
				} while (cursor.moveToNext());
			}

			final ArrayList<String> thisFileMap = new ArrayList<String>();
			thisFileMap.addAll(fileMap.keySet());

			// Sorts directories by segment count, then by character code. For example,
			// "/sdcard/DCIM" (3 segments) comes before "/sdcard/DCIM/Camera" (4), and
			// "/sdcard/DCIM" comes before "/sdcard/Pics" because 'D' is below 'P'.
			Collections.sort(thisFileMap,new Comparator<String>(){
				@Override
				public int compare(String lhs, String rhs) {
					return compareFolderPaths(lhs, rhs);
				}
				private int compareFolderPaths(String p1, String p2) {
					int p1Count = p1.split(File.separator).length;
					int p2Count = p2.split(File.separator).length;
					if(p1Count != p2Count ){
						return p1Count > p2Count?1:-1;
					}
					//当长度一样时，按照字符串的passcii码大小顺序排序
					int charscountP1 = p1.length();
					int charscountP2 = p2.length();
					for(int x=0; x<charscountP1 ; x++){
						// With equal segment counts the characters are walked: when p2 is a prefix
						// of p1 the longer p1 sorts after it, and when p1 runs out first it sorts
						// before p2.
						if(x >= charscountP2){
							return 1;
						}
						char charP1 = p1.charAt(x);
						char charP2 = p2.charAt(x);
						if(charP1 != charP2){
							return (charP1 > charP2?1:-1);
						}
						if(x == charscountP1 - 1){
							return -1;
						}
					}
					return 0;
				}
			});
			// Each directory becomes a FolderItem in sorted order, holding the lists built above
			// rather than copies.
			for (String key : new ArrayList<String>(thisFileMap)) {
				ArrayList<String> files = fileMap.get(key);
				ArrayList<String> mimeTypes = mimiTypeMap.get(key);
				ArrayList<Integer> imageIds = imageIdMap.get(key);
				list.add(new FolderItem(key, files, imageIds,mimeTypes));
			}

			// The all-photos path is the separator plus the localized label, so FolderItem takes
			// that label as its name.
			final FolderItem allPics = new FolderItem(File.separator+getString(R.string.baba_common_allphotos),allFiles,
					allImageIds,
					allMimeTypes
			);

			//调整排序，确保“相机”和“所有图片”在顺序的前面。
			ArrayList<FolderItem> foldersTempList = new ArrayList<FolderItem>();
			foldersTempList.addAll(list);
			FolderItem camera = null;
			FolderItem SOMA = null;
			FolderItem SOMA_Iamge = null;
			// Iterates a copy so that removing from list does not disturb the loop. Only the first
			// folder named Camera (or the localized camera label), SOMA or SOMA Images is pulled
			// out, and later matches keep their sorted place.
			for(Iterator<FolderItem> itr = foldersTempList.iterator();itr.hasNext();){
				FolderItem item = itr.next();
				if(camera == null && ("Camera".equalsIgnoreCase(item.name) || getString(R.string.send_photo_camera).equalsIgnoreCase(item.name))){
					item.name = getString(R.string.send_photo_camera);
					list.remove(item);
					camera = item;
				}else if(SOMA == null && "SOMA".equalsIgnoreCase(item.name)){
					list.remove(item);
					SOMA = item;
				}else if(SOMA_Iamge == null && "SOMA Images".equalsIgnoreCase(item.name)){
					list.remove(item);
					SOMA_Iamge = item;
				}
			}

			// Final order: the camera folder if found, then all photos, then SOMA and SOMA Images
			// if found, then the remaining folders in sorted order.
			int index = 0;
			if(camera != null){
				list.add(index++, camera);
			}
			list.add(index++, allPics);
			if(SOMA != null){
				list.add(index++,SOMA);
			}
			if(SOMA_Iamge != null){
				list.add(index++,SOMA_Iamge);
			}


		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * One directory's images; filePaths, imageIds and mimeTypes are index-aligned lists stored as
	 * passed in, not copied.
	 */
	public static class FolderItem {
		public String path;
		public String name;

		public ArrayList<String> filePaths;

		public ArrayList<Integer> imageIds;
		public ArrayList<String> mimeTypes;


		public FolderItem(String path, ArrayList<String> filePaths, ArrayList<Integer> imageIds,ArrayList<String> mimeTypes) {
			super();
			this.path = path;
			// name is the text after the last separator, e.g. "/sdcard/DCIM/Camera" gives
			// "Camera".
			this.name = path.substring(path.lastIndexOf(File.separator)+1);
			this.filePaths = filePaths;
			this.imageIds = imageIds;
			this.mimeTypes = mimeTypes;
		}
	}
	
	private LayoutInflater inflater = null;
	
	/**
	 * A result can arrive after its row has been rebound to another folder, so the bitmap is
	 * applied through AppUtils.runOnUiThread only while holder.path still matches.
	 */
	private BitmapLoader.BitmapCallback bitmapCallback = new BitmapLoader.BitmapCallback() {
		@Override
		public void onBitmapLoaded(final ViewHolder holder, final Bitmap bitmap, final String path) {
			AppUtils.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(path != null && path.equals(holder.path)){
						holder.imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	};
	
}
