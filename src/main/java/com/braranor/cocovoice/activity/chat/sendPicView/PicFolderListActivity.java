/*
 * Lists the device's image folders for a picture picker and opens the multi-select screen for the
 * folder tapped. Once the view exists, a worker thread queries MediaStore and groups images by
 * parent directory. It sorts the folders and pins the camera folder, an all-photos entry and the
 * SOMA folders at the top. It then creates an ImageLoader for each folder's first image and
 * publishes the list into the static mPicFolders through post. The adapter reads mPicFolders for
 * each row's name, image count and cover thumbnail, which the loader may supply later through its
 * listener.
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
import com.braranor.cocovoice.activity.base.IphoneTitleFragment;
import com.braranor.cocovoice.uiwidget.ImageLoader;
import com.braranor.cocovoice.uiwidget.ImageLoaderViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PicFolderListActivity extends IphoneTitleFragment {
	
	/** 返回多张图片路径的key*/
	public static final String KEY_PHOTO_MULTIPLE_FILES = "KEY_PHOTO_MULTIPLE_FILES";
	/** 获取原图的key*/
	public static final String KEY_ORIGINAL = "KEY_ORIGINAL";

    /**
     * Shared static list read by the adapter; a folder's index here equals the row position sent
     * on as pic_position.
     */
    public static ArrayList<PicFolder> mPicFolders = new ArrayList<PicFolderListActivity.PicFolder>();

    private PicFolderAdapter adapter;

    /**
     * Static, so after the first load has shown the wait dialog, later instances skip it until
     * something sets this back to true.
     */
    public static boolean isShowDialog = true;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Extras from the hosting activity's intent are passed on, defaulting to 0 pictures,
            // index 1 and a limit of 9 when absent.
            Intent intent = new Intent(getActivity(), PicMultiSelectActivity.class);
            intent.putExtra("pic_position", position);
            int count = getActivity().getIntent().getIntExtra("pic_number", 0);
            int originIndex = getActivity().getIntent().getIntExtra("pic_from_index", 1);
            int selectMax = getActivity().getIntent().getIntExtra("select_max_picture",9);
            intent.putExtra("pic_number", count);
            intent.putExtra("pic_from_index", originIndex);
            intent.putExtra("select_max_picture",selectMax);
            boolean blackToolbar = getActivity().getIntent().getBooleanExtra("black_toolbar", false);
            intent.putExtra("black_toolbar", blackToolbar);

            // 需要回传数据处理
            boolean flag = getActivity().getIntent().getBooleanExtra("select_picture", false);
            // Index 2 always turns the result round trip off, whatever select_picture said.
            if (2 == originIndex) {
                flag = false;
            }
            intent.putExtra("select_picture", flag);
            // The request code is 8025 when select_picture stays true and 1024 otherwise, so the
            // activity's result handling can tell the two modes apart.
            getActivity().startActivityForResult(intent, flag?8025:1024);

        }
    };

    /**
     * One folder's images: paths, MediaStore ids and MIME types as parallel lists kept
     * index-aligned.
     */
    public static class PicFolder{
        public String mFolderPath;
        public String mFolderName;
        public ArrayList<String> mPicPaths;
        public ArrayList<Integer> mPicIds;
        public ArrayList<String> mMimeTypes;

        public PicFolder(String folderPath, ArrayList<String> picPaths, ArrayList<Integer> picIds, ArrayList<String> mimeTypes){
            this.mFolderPath = folderPath;
            // The name is the text after the last separator, e.g. "/sdcard/DCIM/Camera" gives
            // "Camera"; a path with no separator keeps the whole string.
            this.mFolderName = folderPath.substring(folderPath.lastIndexOf(File.separator) + 1);
            this.mPicPaths = picPaths;
            this.mPicIds = picIds;
            this.mMimeTypes = mimeTypes;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.pic_folder_list_activity, null);
    }

    @Override
    protected void onMyCreateView() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The query runs on its own thread so the UI thread is not held; its results arrive later
        // through refreshFolders.
        new Thread(loadFoldersTask).start();

        ListView folderList = (ListView) view.findViewById(R.id.folderlist);
        adapter = new PicFolderAdapter();
        folderList.setAdapter(adapter);
        folderList.setOnItemClickListener(onItemClickListener);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the static selection and bitmap cache shared with the picker screens, so the
        // next session starts empty.
        SelectPicHelp.clear();
        if (imageLoader != null)
            imageLoader.clearCache();
    }

    private Runnable loadFoldersTask = new Runnable() {

        @Override
        public void run() {

            if (isShowDialog)
            	((GalleryActivity)getActivity()).showPleaseWait();
            isShowDialog = false;
            ArrayList<PicFolder> folders = queryFolders();

            ArrayList<String> paths = new ArrayList<String>();
            ArrayList<Integer> ids = new ArrayList<Integer>();

            // Each non-empty folder contributes its first, newest image; these are the covers
            // getView will ask the loader for.
            for (PicFolder folder : folders) {
                if (folder.mPicIds.size() != 0) {
                       ids.add(folder.mPicIds.get(0));
                       paths.add(folder.mPicPaths.get(0));
                }
            }

            // Set before refreshFolders so rows find a loader; while it is still null, getView
            // leaves the cover image as it is.
            imageLoader = new ImageLoader(getContext(), paths, ids);

            refreshFolders(folders);

            // The fragment may have been detached while the query ran, so the ready callback is
            // skipped then.
            if (getActivity() != null) {
                ((GalleryActivity)getActivity()).onPageReady(true);
            }
        }
    };

    private LayoutInflater inflater = null;
    private ImageLoader imageLoader;
    private ImageLoader.ImageLoaderListener imageLoaderListener = new ImageLoader.ImageLoaderListener() {

        @Override
        public void onImageLoaderListener(final ImageLoaderViewHolder iv, final Bitmap bm, final String path) {
            // The loader may call back from its own thread, so the bitmap is applied on the UI
            // thread.
            HelperFunc.runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    // Rows are recycled; if this holder has since been bound to another folder,
                    // its pathString differs and the late bitmap is dropped.
                    if (path!=null && path.equals(iv.pathString))
                        iv.imageView.setImageBitmap(bm);
                }
            });
        }
    };

    /**
     * The static list and the adapter are touched only inside the posted runnable, after the
     * worker thread has finished building the new list.
     */
    private void refreshFolders(final ArrayList<PicFolder> folders){
        post(new Runnable() {

            @Override
            public void run() {
                mPicFolders.clear();
                mPicFolders.addAll(folders);
                adapter.notifyDataSetChanged();
            }
        });
    }

    class PicFolderAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mPicFolders.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the folder; the click handler uses only the
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageLoaderViewHolder holder = null;
            // Views are looked up once per inflated row and kept in its tag for reuse.
            if (null == convertView) {
                if (inflater == null)
                  inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.pic_folder_list_item, null);
                holder = new ImageLoaderViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.folderlist_img);
                holder.mNameView = (TextView) convertView.findViewById(R.id.folderlist_name);
                holder.mFolderPicCountView = (TextView) convertView.findViewById(R.id.folderpic_count);
                convertView.setTag(holder);
            } else {
                holder = (ImageLoaderViewHolder) convertView.getTag();
            }
            PicFolder folder = mPicFolders.get(position);
            // Rewrites the stored name in place, so the localized label stays in mPicFolders after
            // the first bind.
            if (folder.mFolderName.equalsIgnoreCase("camera")) {
                folder.mFolderName = getString(R.string.send_photo_camera);
            }
            holder.mNameView.setText(folder.mFolderName);
            holder.mFolderPicCountView.setText("(" + folder.mPicPaths.size() + ")");

            // 最新一张图片的缩略图
            if (folder.mPicPaths.size() != 0){
                holder.pathString = folder.mPicPaths.get(0);
                if (imageLoader != null){
                    // A cached bitmap is shown at once; otherwise a placeholder is shown until the
                    // listener delivers the loaded image.
                    Bitmap bitmap = imageLoader.loadImage(holder.pathString, imageLoaderListener, holder);
                    if (bitmap != null)
                        holder.imageView.setImageBitmap(bitmap);
                    else
                        holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.picfolder_item_default));
                }
            }
            return convertView;
        }
    }

    /**
     * Builds the folder list from one MediaStore query sorted by modification date, newest first,
     * so every per-folder list and the all-photos list are newest first. Any failure is printed
     * and the folders gathered so far, possibly none, are returned; the cursor is closed either
     * way.
     */
    private ArrayList<PicFolder> queryFolders() {

        // The three maps are keyed by parent directory, and their lists are created and appended
        // together, so index i in each refers to the same image.
        HashMap<String, ArrayList<String>> folderCaches = new HashMap<String, ArrayList<String>>();// 文件夹缓存

        HashMap<String, ArrayList<Integer>> folderIdCaches = new HashMap<String, ArrayList<Integer>>();// 文件夹缓存

        HashMap<String, ArrayList<String>> folderMimeTypeCaches = new HashMap<String, ArrayList<String>>();

        ArrayList<PicFolder> picFolders = new ArrayList<PicFolderListActivity.PicFolder>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            String[] mImageProjection = new String[] {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
            };
            cursor = this.getContext().getContentResolver().query(uri,
                    mImageProjection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

            ArrayList<Integer> allIds = new ArrayList<Integer>();
            ArrayList<String> allPaths = new ArrayList<String>();
            ArrayList<String> allMimeTypes = new ArrayList<String>();


            if(cursor != null && cursor.moveToFirst()) {
                do {
                    String path;
                    // The Audio constants name the same shared MediaColumns columns that the
                    // Images projection requested.
                    int _idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int _dateColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    int mimeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
                    int id = cursor.getInt(_idColumnIndex);
                    path = cursor.getString(_dateColumnIndex);
                    String mimeType = cursor.getString(mimeIndex);

                    // A null path or one with no separator has no parent directory to group by, so
                    // the row is dropped.
                    if (path == null || path.lastIndexOf(File.separator) < 0) continue;
                    File file = new File(path);// 文件不存在跳过
                    if (!file.exists()) {
                        continue;
                    }
                    // Parent directory, e.g. "/sdcard/DCIM/Camera/a.jpg" gives
                    // "/sdcard/DCIM/Camera".
                    String folderPath = path.substring(0, path.lastIndexOf(File.separator));

                    ArrayList<String> list = folderCaches.get(folderPath);
                    ArrayList<String> mimeTypeList = folderMimeTypeCaches.get(folderPath);
                    ArrayList<Integer> idList = folderIdCaches.get(folderPath);

                    if (list == null) {// 该文件夹第一次查找到
                        list = new ArrayList<String>();
                        folderCaches.put(folderPath, list);
                        idList = new ArrayList<Integer>();
                        folderIdCaches.put(folderPath, idList);
                        mimeTypeList = new ArrayList<String>();
                        folderMimeTypeCaches.put(folderPath, mimeTypeList);
                    }

                    idList.add(id);
                    list.add(path);// 记录下该路径
                    mimeTypeList.add(mimeType);

                    allIds.add(id);
                    allPaths.add(path);
                    allMimeTypes.add(mimeType);
                }while (cursor.moveToNext());
            }

            Set<String> folderPaths = folderCaches.keySet();// 获取所有文件夹路径
            List<String> list = new ArrayList<String>(folderPaths);
            // Shallower directories come first; directories of equal depth are ordered character
            // by character.
            Collections.sort(list, new Comparator<Object>() {

                @Override
                public int compare(Object obj1, Object obj2) {
                    return compareFolderNames((String) obj1, (String) obj2);
                }

                public int compareFolderNames(String folderName1, String folderName2) {
                    // 按路径深度升序
                    int len1 = folderName1.split(File.separator).length;
                    // Depth counts segments, so "/sdcard/DCIM" gives 3, because the leading
                    // separator yields an empty first segment.
                    int len2 = folderName2.split(File.separator).length;
                    if (len1 == len2) {
                        // 深度相同时逐字符比较
                        len1 = folderName1.length();
                        len2 = folderName2.length();
                        // On a shared prefix, name1 sorts after if name2 runs out first and before
                        // if name1 ends first, so "/a/b" precedes "/a/bc"; two identical strings
                        // return -1.
                        for (int i = 0; i < len1; i++) {
                            if (i >= len2) return 1;
                            char s = folderName1.charAt(i);
                            char l = folderName2.charAt(i);
                            if (s != l) {
                                return s > l ? 1 : -1;
                            }
                            if (i == len1 - 1) return -1;
                        }
                        return 0;
                    }
                    return len1 > len2 ? 1 : -1;
                }
            });

            // 排序后的文件夹名称整理
            List<String> temp = new ArrayList<String>(list);
            // Folder objects are created in sorted order and reuse the lists held in the maps.
            for (String folderPath : temp) {
                ArrayList<String> paths = folderCaches.get(folderPath);

                ArrayList<Integer> ids = folderIdCaches.get(folderPath);
                ArrayList<String> mimeTypes = folderMimeTypeCaches.get(folderPath);

                PicFolder pifolder = new PicFolder(folderPath, paths, ids, mimeTypes);
                picFolders.add(pifolder);

            }

            // The leading separator makes the folder name just the localized all-photos label once
            // PicFolder strips the path.
            PicFolder allPhotos = new PicFolder(File.separator + getString(R.string.baba_common_allphotos), allPaths, allIds, allMimeTypes);

            PicFolder camera = null, somaFolder = null, somaImages = null;
            ArrayList<PicFolder> temps = new ArrayList<PicFolderListActivity.PicFolder>();
            temps.addAll(picFolders);
            // Iterates a copy so removing from picFolders does not throw
            // ConcurrentModificationException. If several folders match the same name, only the
            // first is pinned and the others stay in the sorted list.
            for (PicFolder folder : temps) {
                // Matches either the literal folder name or the already localized label, and sets
                // the name to the label.
                if (camera == null && ("Camera".equalsIgnoreCase(folder.mFolderName)
                        || getString(R.string.send_photo_camera).equalsIgnoreCase(folder.mFolderName))) {
                    folder.mFolderName = getString(R.string.send_photo_camera);
                    picFolders.remove(folder);
                    camera = folder;
                }else if(somaFolder == null && "SOMA".equalsIgnoreCase(folder.mFolderName)){
                    picFolders.remove(folder);
                    somaFolder = folder;
                }else if(somaImages == null && "SOMA Images".equalsIgnoreCase(folder.mFolderName)){
                    picFolders.remove(folder);
                    somaImages = folder;
                }
            }
            // Pinned entries go to the front as camera, all photos, SOMA, SOMA Images; index
            // counts those already placed, so with no camera folder all photos lands at 0.
            int index = 0;
            if (camera != null) {
                picFolders.add(0, camera);
                ++index;
            }
            if (allPhotos != null) {
                picFolders.add(index++, allPhotos);
            }
            if (somaFolder != null) {
				picFolders.add(index++, somaFolder);
			}
            if (somaImages != null) {
				picFolders.add(index++, somaImages);
			}


            return picFolders;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) cursor.close();
        }
        return picFolders;
    }


}
