/*
 * Keeps downloaded files for http URLs in a disk cache directory and tracks them through a
 * DiskLruCache opened on that same directory. The constructor picks the directory (the external
 * cache if usable, else the internal one) and records it in cachePath. Every path method later
 * joins cachePath with the MD5 of the URL, so init must run before any lookup. The same MD5 serves
 * as the DiskLruCache key, so a file's name and its cache entry match. Downloads finish through
 * migrateFile, which renames a temporary file to the target path and then calls commit, while use
 * and remove pass the key to the cache.
 */
package com.obrilia.android.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obrilia.android.util.FileUtil;
import com.obrilia.android.util.MD5Util;

import java.io.File;

public  final class CocoLruFileCacheStore  implements FileCachePolicyDelegate {


        /**
         * Null when opening in init failed; getSize checks for that, and the other cache calls
         * rely on their catch blocks.
         */
        private DiskLruCache mDiskLruCache;
        /**
         * Set only by getDiskCacheDir, as the base directory plus the given name; all path methods
         * build on it.
         */
        private String cachePath;

    public CocoLruFileCacheStore(Context context,String diskCacheDir,
                                 long diskCacheSize) {
        init(context, diskCacheDir, diskCacheSize);
    }

    private void init(Context context, String diskCacheDir, long diskCacheSize) {
        try {
            File cacheDir = getDiskCacheDir(context, diskCacheDir);

            // Created before DiskLruCache.open is handed the directory.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // Any failure here, including one thrown in getDiskCacheDir, is caught and leaves
            // mDiskLruCache null.
            mDiskLruCache = DiskLruCache.open(cacheDir, 1, 1, diskCacheSize);
        } catch (Throwable e) {
        }
    }


    public File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath = null;
        String pkgName = context.getPackageName();
        File externalCacheDir = null;
        // External cache is tried when media is mounted or storage is built in; if
        // getExternalCacheDir still returns null, the internal cache dir is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            externalCacheDir = context.getExternalCacheDir();
        }
        if (externalCacheDir != null) {
            cachePath = externalCacheDir.getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        // Side effect: this overwrites the cachePath field, so calling it again with another name
        // moves where every later path points.
        this.cachePath = cachePath + File.separator + uniqueName;
        return new File(this.cachePath);
    }

    public long getSize() {
        if (mDiskLruCache == null) {
            return 0;
        }
        return mDiskLruCache.size();
    }

    public void clean() {
        try {
            mDiskLruCache.delete();
        } catch (Throwable e) {
        }

    }


        /**
	 * 用url换取存储名称.
	 */
	public static String getKey(String url) {
		return MD5Util.md5(url);
	}

    /**
     * 获取cache对象对应的url的cache文件路径(文件名会与url关联,具体方法在这里不作要求.)
     */
    @Override
    public String getTargetCacheFilePath(String url) {
        String path = null;
        // startsWith("http") also matches https, and such a URL maps to cachePath plus separator
        // plus md5(url); a null or local path is returned unchanged, as if it were already a file
        // path.
        if (url != null && url.startsWith("http")) {
            String fileName = MD5Util.md5(url);
            path = cachePath + File.separator + fileName;
        } else {
            path = url;
        }

        return path;
    }

    /**
     * 如果cache文件存在,返回文件地址.
     */
    @Override
    public String getCacheFilePathByUrl(String url) {
        String path = null;
        if (url != null && url.startsWith("http")) {
            String fileName = MD5Util.md5(url);
            path = cachePath + File.separator + fileName;
            // Unlike getTargetCacheFilePath, an http URL with no file on disk yields an empty
            // string rather than a path.
            if (new File(path).exists()) {
                return path;
            } else {
                return "";
            }
        } else {
            path = url;
            return path;
        }
    }

    /**
     * 取出Url对应的文件的大小(如果已经缓存或者正在缓存)
     */
    @Override
    public long getCacheFileLength(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        // For an http URL not yet on disk, this passes an empty path to FileUtil.getFileSize.
        String path = getCacheFilePathByUrl(url);
        long length = FileUtil.getFileSize(path);
        return length;
    }

    /**
     * 在下载完毕后将零时文件改为正式文件名
     *
     */
    @Override
    public String migrateFile(String oldName, String url) {
        if ((TextUtils.isEmpty(oldName)) || TextUtils.isEmpty(url)) {
            return oldName;
        }
        // Return values: oldName when either argument is empty, an empty string when oldName is
        // missing or the rename fails, and newName otherwise.
        if (!new File(oldName).exists()) {
            return "";
        }
        String newName = getTargetCacheFilePath(url);

        if (oldName.equals(newName)) {
            return newName;
        }

        if (FileUtil.renameFile(oldName, newName)) {
            // Commit runs only after a successful rename, so the cache entry is recorded once the
            // file sits at its final name.
            commit(url);
            return newName;
        }

        return "";
    }

    /**
     * 在下载完成后,或者文件被修改后,通知实现类把相应的url的文件从守护列表中删除,使其可以保存
     */
    @Override
    public void commit(String url) {
        try {
            // Same MD5 as the file name, so the entry key matches the cached file's name; failures
            // are swallowed.
            final String key = getKey(url);
            mDiskLruCache.tempEdit(key).tempCommit();
        } catch (Throwable e) {
        }
    }

    /**
     * cache文件被使用.调用此函数,表示实际程序正在使用此cache文件(文件可能只被打开或者被写入)
     * <p>
     * <p>
     * 实现类需要将这个url的文件加入守护列表中.在守护列表上的文件不能被删除
     */
    @Override
    public void use(String url) {
        try {
            final String key = getKey(url);
            mDiskLruCache.tempGet(key);
        } catch (Throwable e) {
        }
    }

    /**
     * 当文件使用完毕后(一般发生在其对应的消息发送完毕后)
     * <p>
     * 实现类需要将这个url的文件从守护列表中删除
     */
    @Override
    public void remove(String url) {
        try {
            final String key = getKey(url);
            mDiskLruCache.remove(key);
        } catch (Throwable e) {
        }
    }

}
