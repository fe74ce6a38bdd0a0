/*
 * Starts HTTP resource downloads keyed by DownHolder.id and reports their lifecycle to one static
 * DownloadCallBack. downLoad records the id in DownLoading to refuse duplicate starts. It adds the
 * holder to map when the request launches and removes it from both on success, cancel or failure.
 * parseResponse is a separate helper that streams bytes into a .tmp file, counts them on the
 * holder and reports each chunk to a DownloadTask, then copies the temp file to the target path.
 */
package com.braranor.cocovoice.activity.chat.util.download;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.ResourceAsyncHttpRequestBase;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.utils.CocoLruFileCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadUtil {
    /**
     * DownLoading holds the ids of requests in flight; map holds only the holders whose request
     * has reached launchProgress.
     */
    public static List<String> DownLoading = new ArrayList<>();
    public static Map<String, DownHolder> map = new HashMap<>();
    /**
     * Only one callback is held; setCallback replaces any earlier one.
     */
    private static DownloadCallBack downloadCallBack;

    public static void downLoad(final DownHolder mDownHolder) {
        // An id already in DownLoading is ignored, so repeat calls do nothing until the first
        // request ends.
        if (!DownLoading.contains(mDownHolder.id)) {
            final String url = mDownHolder.urlString;
            ResourceAsyncHttpRequestBase asyncHttpRequestBase = new ResourceAsyncHttpRequestBase(BabaApplication.getAppContext()) {

                @Override
                public String getUrl() {
                    return url;
                }

                @Override
                public void launchProgress() {
                    map.put(mDownHolder.id, mDownHolder);
                    if (downloadCallBack != null) {
                        downloadCallBack.DownLoadStartCallBack(mDownHolder);
                    }
                }

                @Override
                public void processResult(String data) {
                    map.remove(mDownHolder.id);
                    DownLoading.remove(mDownHolder.id);
                    if (mDownHolder.useMomentCache) {
                        // Passes the result data and the URL to the moments cache's migrateFile.
                        CocoLruFileCacheManager.getMomentsInstance().migrateFile(data, url);
                    }
                    if (null != downloadCallBack) {
                        downloadCallBack.DownLoadSucceedCallBack(mDownHolder);
                    }
                }

                @Override
                public void processCanceled() {
                    map.remove(mDownHolder.id);
                    DownLoading.remove(mDownHolder.id);
                    if (downloadCallBack != null) {
                        downloadCallBack.DownLoadFailCallBack(mDownHolder);
                    }
                }

                @Override
                public void processFailed(AsyncHttpRequestBase.EFailType type, int resultCode, String errMsg) {
                    map.remove(mDownHolder.id);
                    DownLoading.remove(mDownHolder.id);
                    if (downloadCallBack != null) {
                        downloadCallBack.DownLoadFailCallBack(mDownHolder);
                    }
                }

                @Override
                public void publishProgress(long downedSize, long fileSize) {
                    mDownHolder.fileSize = fileSize;
                    mDownHolder.nowDown = downedSize;
                    // Integer percent: 512 of 2048 bytes gives 51200 / 2048 = 25.
                    int progress = (int) ((downedSize) * 100 / fileSize);
                    mDownHolder.progress = progress;
                    // num becomes 1 only once more than 5% has arrived. For example, 100 of 1000
                    // bytes gives 0.1 and sends updates, while 40 of 1000 gives 0.04 and sends
                    // none.
                    int num = (mDownHolder.nowDown * 1.0f / mDownHolder.fileSize) > 0.05f ? 1 : 0;
                    // The update also needs the inherited mCallback to be non-null.
                    if (mCallback != null && num > 0 && downloadCallBack != null) {
                        downloadCallBack.UpdateDownLoadStateCallBack(mDownHolder);
                    }
                }
            };
            // The id is added before aGet, so a repeat call made during the request is refused.
            DownLoading.add(mDownHolder.id);
            asyncHttpRequestBase.aGet(null);
        }
    }


    public static boolean parseResponse(InputStream stream, String localFilepath, final DownloadTask mDownloadTask,
                                        DownHolder mDownHolder) {
        // A null path returns false without reading the stream.
        if (localFilepath == null) {
            return false;
        }
        OutputStream outputStream = null;
        File music = null;
        boolean res = false;
        try {
            // Writes to path + ".tmp" so the target file is not replaced until the whole stream
            // has been read.
            music = new File(localFilepath + ".tmp");
            if (music.exists()) {
                music.delete();
            }
            music.createNewFile();
            outputStream = new FileOutputStream(music);
            byte buffer[] = new byte[1024];
            int ch = 0;
            while ((ch = stream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, ch);
                // Adds to the existing nowDown, so the holder's count is not reset here.
                mDownHolder.nowDown += ch;
                mDownloadTask.UpdateDownLoadState(mDownHolder);
            }
            outputStream.flush();
            // res is set true before the copy; if the copy throws, the catch sets it back to
            // false.
            res = true;
            if (new File(localFilepath).exists()) {
                new File(localFilepath).delete();
            }
            // Any existing target is deleted first, then the temp file is copied over and removed.
            FileUtil.copyFile(music, new File(localFilepath));
            music.delete();
        } catch (Exception ex) {
            // On failure only DownLoading is cleared; map is not touched and no callback fires.
            DownLoading.remove(mDownHolder.id);
            if (music != null && music.exists()) {
                music.delete();
            }
            res = false;
        } finally {
            // Errors on close are ignored and do not change the result.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
            }
        }
        return res;
    }

    public static void setCallback(DownloadCallBack callBack) {
        downloadCallBack = callBack;
    }

    public static DownloadCallBack getCallback() {
        return downloadCallBack;
    }

    /**************************************************
     * Interface
     ***************************************************/

    public interface DownloadTask {
        /**
         * Of these methods, parseResponse calls only UpdateDownLoadState, once per chunk read.
         */
        public void DownLoadStart(final DownHolder mDownHolder);

        public void DownLoadSucceed(final DownHolder mDownHolder);

        public void DownLoadFail(final DownHolder mDownHolder);

        public void UpdateDownLoadState(final DownHolder mDownHolder);
    }

    /**
     * Fired by the request hooks created in downLoad; DownLoadFailCallBack covers both cancel and
     * failure.
     */
    public interface DownloadCallBack {
        public void DownLoadStartCallBack(final DownHolder mDownHolder);

        public void DownLoadSucceedCallBack(final DownHolder mDownHolder);

        public void DownLoadFailCallBack(final DownHolder mDownHolder);

        public void UpdateDownLoadStateCallBack(final DownHolder mDownHolder);
    }
}
