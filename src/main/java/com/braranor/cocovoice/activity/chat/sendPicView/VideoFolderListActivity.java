/*
 * Lists folders of videos from the external media store as a page of a gallery screen.
 * onViewCreated starts a worker thread that queries MediaStore, groups videos by parent directory,
 * sorts the folders, moves a camera folder, an "all videos" entry and two named folders to the
 * front, and passes the result through post, where it replaces the static mVideoFolders list that
 * the adapter reads. An ImageLoader built from each folder's first video supplies thumbnails
 * asynchronously. Tapping a row opens PicMultiSelectActivity with the row position and the chat
 * extras; the host activity is cast to GalleryActivity, so it must be one.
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
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.uiwidget.ImageLoader;
import com.braranor.cocovoice.uiwidget.ImageLoaderViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class VideoFolderListActivity extends IphoneTitleFragment {

    public static final String KEY_PHOTO_MULTIPLE_FILES = "KEY_PHOTO_MULTIPLE_FILES";
    public static final String KEY_ORIGINAL = "KEY_ORIGINAL";
    /**
     * Static, so once any instance's load has run it stays false for later instances, and the
     * please-wait dialog is not shown again unless something sets it back to true.
     */
    public static boolean isShowDialog = true;
    /**
     * Static and shared by every instance; it is replaced only inside setVideoFolders, and the
     * adapter's positions index straight into it.
     */
    public static ArrayList<VideoFolder> mVideoFolders = new ArrayList<VideoFolder>();

    private VideoFolderAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position is the index into mVideoFolders, because the adapter's item ids
            // are positions.
            Intent intent = new Intent(getActivity(), PicMultiSelectActivity.class);
            intent.putExtra("pic_position", position);
            intent.putExtra("chat_name", getActivity().getIntent().getStringExtra("chat_name"));
            intent.putExtra("CHAT_SESSIONVALUE", ChatUtil.getSessionValue(getActivity().getIntent()));
            intent.putExtra("CHAT_TYPE", ChatUtil.getChatType(getActivity().getIntent()));
            intent.putExtra("pic_number", 0);
            intent.putExtra("pic_from_index", 3);
            // Started on the host activity, so the result goes to the activity's onActivityResult
            // under request code 9004, not to this fragment.
            getActivity().startActivityForResult(intent, 9004);
        }
    };

    /**
     * Runs on the thread started in onViewCreated, so the media query stays off the view setup
     * path.
     */
    private Runnable loadFoldersTask = new Runnable() {
        @Override
        public void run() {
            if (isShowDialog) {
                ((GalleryActivity) getActivity()).showPleaseWait();
            }
            isShowDialog = false;
            ArrayList<VideoFolder> videoFolderList = queryVideoFolders();
            ArrayList<String> arrayList = new ArrayList<String>();
            // The ids and paths stay paired by index: one entry per non-empty folder, taken from
            // that folder's first video, which is its most recently modified one.
            ArrayList<Integer> hsidList = new ArrayList<Integer>();
            for (VideoFolder vf : videoFolderList) {
                if (vf.mPicIds.size() != 0) {
                    hsidList.add(vf.mPicIds.get(0));
                    arrayList.add(vf.mPicPaths.get(0));
                }
            }
            // Assigned before setVideoFolders, so the redraw triggered by notifyDataSetChanged
            // already sees a loader; rows drawn earlier get no thumbnail because getView checks
            // for null.
            imageLoader = new ImageLoader(getContext(), arrayList, hsidList);
            setVideoFolders(videoFolderList);
            // The fragment may have been detached while the query ran; then the page-ready
            // callback is skipped.
            if (getActivity() != null)
                ((GalleryActivity) getActivity()).onPageReady(false);

        }
    };
    private LayoutInflater layoutInflater = null;
    private ImageLoader imageLoader;
    private ImageLoader.ImageLoaderListener imageLoaderListener = new ImageLoader.ImageLoaderListener() {

        @Override
        public void onImageLoaderListener(ImageLoaderViewHolder iv, Bitmap bm, final String path) {
            final Bitmap newBitmap = bm;
            final ImageLoaderViewHolder imageView = iv;
            HelperFunc.runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    // Rows are recycled, so a bitmap is applied only if the holder still shows the
                    // path it was requested for; otherwise a late load would put one folder's
                    // thumbnail on another folder's row.
                    if (path != null && path.equals(imageView.pathString)) {
                        imageView.imageView.setImageBitmap(newBitmap);
                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view returned by the superclass is discarded in favour of this layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.video_folder_list_activity, null);
        return view;
    }

    @Override
    protected void onMyCreateView() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new Thread(loadFoldersTask).start();
        ListView fileList = (ListView) view.findViewById(R.id.folderlist);
        adapter = new VideoFolderAdapter();
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SelectPicHelp.clear();
        // The worker thread may not have created the loader yet when the fragment is destroyed.
        if (imageLoader != null) {
            imageLoader.clearCache();
        }
    }

    private void setVideoFolders(final ArrayList<VideoFolder> videoFolderList) {
        // Clearing, refilling and notifying happen in one runnable, so the adapter is never told
        // to draw from a half-filled list.
        post(new Runnable() {
            @Override
            public void run() {
                mVideoFolders.clear();
                mVideoFolders.addAll(videoFolderList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Three maps keyed by folder path hold parallel lists in which index i of ids, paths and
     * durations describes the same video. Rows arrive newest-modified first, so every list is in
     * that order. On any Throwable the trace is printed and the list built so far is returned,
     * which may be empty; the cursor is closed in either case.
     */
    private ArrayList<VideoFolder> queryVideoFolders() {
        Cursor cursor = null;
        HashMap<String, ArrayList<String>> folder_path_map = new HashMap<String, ArrayList<String>>();
        HashMap<String, ArrayList<Integer>> folder_id_map = new HashMap<String, ArrayList<Integer>>();
        HashMap<String, ArrayList<Long>> folder_duration_map = new HashMap<String, ArrayList<Long>>();
        ArrayList<VideoFolder> videoFolderList = new ArrayList<VideoFolder>();
        Uri stdImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try {
            String[] imageProjection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
            cursor = getContext().getContentResolver().query(stdImageUri, imageProjection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            ArrayList<Integer> allVideoIds = new ArrayList<Integer>();
            ArrayList<String> allVideoPaths = new ArrayList<String>();
            ArrayList<Long> allVideoDurations = new ArrayList<Long>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                    // A missing DATA column throws and ends in the catch; the other two use
                    // getColumnIndex instead.
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                    int id = cursor.getInt(idColumn);
                    String data = cursor.getString(dataColumn);
                    long duration = cursor.getLong(durationColumn);// 时长
                    // Rows whose file no longer exists on disk are also dropped, so folder counts
                    // reflect files actually present.
                    if (data != null && data.lastIndexOf(File.separator) >= 0 && new File(data).exists()) {
                        // The folder key is the path up to the last separator, so
                        // "/sdcard/DCIM/Camera/a.mp4" becomes "/sdcard/DCIM/Camera". Rows
                        // with no path or no separator are skipped.
                        String folderPath = data.substring(0, data.lastIndexOf(File.separator));
                        ArrayList<Integer> imageIds = folder_id_map.get(folderPath);
                        ArrayList<String> imagePaths = folder_path_map.get(folderPath);
                        ArrayList<Long> imageDuration = folder_duration_map.get(folderPath);
                        // The three maps always gain a key together, so checking one list for null
                        // is enough.
                        if (imageIds == null) {
                            imageIds = new ArrayList<Integer>();
                            folder_id_map.put(folderPath, imageIds);
                            imagePaths = new ArrayList<String>();
                            folder_path_map.put(folderPath, imagePaths);
                            imageDuration = new ArrayList<Long>();
                            folder_duration_map.put(folderPath, imageDuration);
                        }
                        imageIds.add(id);
                        imagePaths.add(data);
                        imageDuration.add(duration);
                        // Every kept row also goes to the "all videos" lists, so that entry shows
                        // all folders' videos merged, newest first.
                        allVideoIds.add(id);
                        allVideoPaths.add(data);
                        allVideoDurations.add(duration);
                    }

                } while (cursor.moveToNext());
            }
            ArrayList<String> tempFolderPaths = new ArrayList<String>(folder_path_map.keySet());
            // Shallower folders first; folders of equal depth ordered by path characters
            Collections.sort(tempFolderPaths, new Comparator<String>() {
                @Override
                public int compare(String object1, String object2) {
                    return compareFolderPaths(object1, object2);
                }

                // Depth is the number of parts after splitting on the separator: "/sdcard/DCIM"
                // gives 3 and "/sdcard/DCIM/Camera" gives 4, so the first sorts before the second.
                // At equal depth chars compare as UTF-16 code units, so "/x/Movies" comes before
                // "/x/music" because 'M' is below 'm'. A path that is a prefix of another of the
                // same depth comes first: "/a/b" before "/a/bc".
                public int compareFolderPaths(String s1, String s2) {
                    int de = 1;

                    String[] s1Filenames = s1.split(File.separator);
                    String[] s2Filenames = s2.split(File.separator);
                    int s1length = s1Filenames.length;
                    int s2length = s2Filenames.length;
                    if (s1length == s2length) {
                        int sl1 = s1.length();
                        int sl2 = s2.length();
                        for (int i = 0; i < sl1; i++) {
                            if (i >= sl2) {
                                return 1;
                            }
                            char a = s1.charAt(i);
                            char b = s2.charAt(i);
                            if (a != b) {
                                return a > b ? de : -1;
                            }
                            if (i == sl1 - 1) {
                                // true a in front of b
                                return -1;
                            }
                        }
                        return 0;
                    }
                    return s1length > s2length ? de : -1;
                }
            });

            for (String folder : tempFolderPaths) {
                ArrayList<String> imagePaths = folder_path_map.get(folder);
                ArrayList<Integer> imageIds = folder_id_map.get(folder);
                ArrayList<Long> imageDuration = folder_duration_map.get(folder);
                // The folder keeps the map's lists themselves rather than copies.
                VideoFolder nf = new VideoFolder(folder, imagePaths, imageIds, imageDuration);

                videoFolderList.add(nf);

            }

            // The leading separator makes VideoFolder's last-segment name the resource text
            // itself.
            VideoFolder allImageFolder = new VideoFolder(File.separator + getString(R.string.baba_common_allvideos), allVideoPaths, allVideoIds, allVideoDurations);
            VideoFolder cameraFolder = null;
            VideoFolder somaFolder = null;
            VideoFolder somaCamFolder = null;
            // Iterates over a copy because removing from videoFolderList while looping over it
            // would throw ConcurrentModificationException.
            ArrayList<VideoFolder> tempFolderList = new ArrayList<VideoFolder>();
            tempFolderList.addAll(videoFolderList);
            for (VideoFolder folder : tempFolderList) {

                // Folders match by last path segment only, so a "Camera" folder under any parent
                // qualifies. When several match, only the first one seen is moved; the others
                // keep their sorted place.
                if (cameraFolder == null && ("Camera".equalsIgnoreCase(folder.mFolderName) || getString(R.string.send_photo_camera).equalsIgnoreCase(folder.mFolderName))) {
                    // A match is renamed to the localized camera label, whichever of the two names
                    // it matched.
                    folder.mFolderName = getString(R.string.send_photo_camera);
                    videoFolderList.remove(folder);
                    cameraFolder = folder;
                } else if (somaFolder == null && "SOMA".equalsIgnoreCase(folder.mFolderName)) {
                    videoFolderList.remove(folder);
                    somaFolder = folder;
                } else if (somaCamFolder == null && "SOMA Video".equalsIgnoreCase(folder.mFolderName)) {
                    videoFolderList.remove(folder);
                    somaCamFolder = folder;
                }

            }

            // The final order is camera, all videos, SOMA, SOMA Video, then the remaining folders
            // in sorted order; index advances only for entries actually inserted, so no gaps
            // appear.
            int index = 0;
            if (cameraFolder != null) {
                videoFolderList.add(0, cameraFolder);
                index++;
            }
            if (allImageFolder != null) {
                videoFolderList.add(index, allImageFolder);
                index++;
            }
            if (somaFolder != null) {
                videoFolderList.add(index, somaFolder);
                index++;
            }
            if (somaCamFolder != null) {
                videoFolderList.add(index, somaCamFolder);
            }
            return videoFolderList;
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return videoFolderList;
    }

    /**
     * Groups one directory's videos, with ids, paths and durations aligned by index as filled in
     * queryVideoFolders.
     */
    public static class VideoFolder {
        public ArrayList<String> mPicPaths;
        public String mFolderName;
        public ArrayList<Integer> mPicIds;
        public ArrayList<Long> mDurations;
        private String folderPath;

        public VideoFolder(String folderPath, ArrayList<String> picPaths, ArrayList<Integer> picIds, ArrayList<Long> durations) {
            this.folderPath = folderPath;
            // The display name is the text after the last separator: "/sdcard/DCIM/Camera" gives
            // "Camera".
            mFolderName = folderPath.substring(folderPath.lastIndexOf(File.separator) + 1);
            mPicPaths = picPaths;
            mPicIds = picIds;
            mDurations = durations;
        }
    }

    /**
     * Reads the static mVideoFolders, so it shows whatever the latest load placed there.
     */
    class VideoFolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mVideoFolders.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the folder; callers look the folder up in mVideoFolders
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageLoaderViewHolder holder;
            // A new row view is built only when none can be reused, and its holder is kept in the
            // tag for reuse.
            if (convertView == null) {
                if (layoutInflater == null) {
                    layoutInflater = LayoutInflater.from(getContext());
                }
                convertView = layoutInflater.inflate(R.layout.pic_folder_list_item, null);
                holder = new ImageLoaderViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.folderlist_img);
                holder.mNameView = (TextView) convertView.findViewById(R.id.folderlist_name);
                holder.mFolderPicCountView = (TextView) convertView.findViewById(R.id.folderpic_count);
                convertView.setTag(holder);
            } else {
                holder = (ImageLoaderViewHolder) convertView.getTag();
            }

            VideoFolder v = mVideoFolders.get(position);

            holder.mNameView.setText(v.mFolderName);

            // The count shown is the number of videos in the folder.
            holder.mFolderPicCountView.setText("(" + v.mPicPaths.size() + ")");
            if (v.mPicPaths.size() != 0) {
                // pathString is set before loading so the listener's path check can recognise this
                // request.
                holder.pathString = v.mPicPaths.get(0);
                if (imageLoader != null) {
                    // A non-null bitmap is shown at once; a null shows the default folder image
                    // until the listener delivers the loaded one.
                    Bitmap bitmap = imageLoader.loadImage(holder.pathString, imageLoaderListener, holder, 2);
                    if (bitmap != null) {
                        holder.imageView.setImageBitmap(bitmap);
                    } else {
                        holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.picfolder_item_default));
                    }
                }
            }
            return convertView;
        }

    }

}
