/*
 * Compresses and decompresses byte arrays with gzip or a single-entry zip, and zips or unzips
 * files and folders on disk. The in-memory helpers print the exception and return null when the
 * stream fails. zipFolder and zipFiles add a file or a whole tree as entries named relative to the
 * source's parent folder. UnZipFolder extracts into a target folder, can rename file entries
 * through DigestMethod, and skips any entry whose resolved path falls outside that folder.
 */
package com.obrilia.android.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CompressUtil {

    /**
     * gzip
     */
    public static byte[] gZip(byte[] primStr) {
        // The buffer is read after close so the gzip trailer written by finish is included; null
        // is returned if any step throws.
        byte[] outStr = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzout = new GZIPOutputStream(out);
            gzout.write(primStr);
            gzout.finish();
            gzout.close();
            outStr = out.toByteArray();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outStr;
    }

    /**
     * gunzip
     */
    public static byte[] unGZip(byte[] primStr) {
        // Inflates in 1024-byte pieces until end of stream; input that is not valid gzip gives
        // null.
        byte[] outStr = null;
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(primStr);
            GZIPInputStream gzin = new GZIPInputStream(in);
            byte[] tmp = new byte[1024];
            int nRead = 0;
            ByteArrayOutputStream clearStr = new ByteArrayOutputStream();
            while ((nRead = gzin.read(tmp, 0, tmp.length)) != -1) {
                clearStr.write(tmp, 0, nRead);
            }
            outStr = clearStr.toByteArray();
            clearStr.flush();
            clearStr.close();
            gzin.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outStr;
    }


    /**
     * zip
     */
    public static byte[] zip(byte[] prim) {
        // Wraps the input as one entry named "zip" whose size is the input length; unZip reads
        // such an archive back.
        byte[] outStr = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zout = new ZipOutputStream(out);
            ZipEntry entry = new ZipEntry("zip");
            entry.setSize(prim.length);
            zout.putNextEntry(entry);
            zout.write(prim);
            zout.closeEntry();
            zout.close();
            outStr = out.toByteArray();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outStr;
    }
    /**
     * Each entry is read fully, but outStr is replaced every time, so the result is the last
     * entry's bytes. An archive with no entries gives null.
     */
    public static byte[] unZip(byte[] prim) {
        byte[] outStr = null;
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(prim);
            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry entry = null;
            while ((entry = zin.getNextEntry()) != null)	{
                byte[] tmp = new byte[1024];
                int nRead = 0;
                ByteArrayOutputStream clearStr = new ByteArrayOutputStream();
                while ((nRead = zin.read(tmp, 0, tmp.length)) != -1) {
                    clearStr.write(tmp, 0, nRead);
                }
                outStr = clearStr.toByteArray();
                clearStr.flush();
                clearStr.close();
            }
            zin.close();
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return outStr;
    }

    /**
     * Emits two uppercase hex digits per byte, e.g. {0x0A, (byte)0xFF} gives "0AFF". The 0xFF mask
     * turns a negative byte such as -1 into "ff" rather than "ffffffff".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            String sTemp = Integer.toHexString(0xFF & bytes[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }



    /**
     * 压缩指定文件夹所有文件
     * @param sourceFilePath
     * @param zipFilePath
     * @throws Exception
     */
    public static void zipFolder(String sourceFilePath, String zipFilePath)
            throws Exception
    {
        // The source is split into its parent folder and its name, so entries start at the
        // source's own name rather than a full path. The stream is closed even if zipping throws.
        ZipOutputStream zos = new ZipOutputStream(
                new FileOutputStream(zipFilePath));
        try {
            File file = new File(sourceFilePath);
            zipFiles(file.getParent() + File.separator, file.getName(), zos);
            zos.finish();
        } finally {
            zos.close();
        }
    }

    /**
     * folderPath is the fixed prefix on disk and filePath the growing entry name. A file is copied
     * in 4096-byte blocks under that name, and a folder recurses into each child with its name
     * appended.
     */
    private static void zipFiles(String folderPath, String filePath,
                          ZipOutputStream zipOutputSteam)
                          throws Exception
    {
        if (zipOutputSteam == null)
            return;
        File file = new File(folderPath + filePath);
        if (file.isFile())
        {
            ZipEntry zipEntry = new ZipEntry(filePath);
            FileInputStream inputStream = new FileInputStream(file);
            try {
                zipOutputSteam.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[4096];
                while((len=inputStream.read(buffer)) != -1)
                {
                    zipOutputSteam.write(buffer, 0, len);
                }
                zipOutputSteam.closeEntry();
            } finally {
                inputStream.close();
            }
        }
        else
        {
            String fileList[] = file.list();
            // An empty folder still gets an entry ending in the separator so it is recreated on
            // extraction.
            if (fileList.length <= 0)
            {   //空文件夹的处理
                ZipEntry zipEntry =new ZipEntry(filePath+File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            //递归压缩文件夹下的文件
            for (int i = 0; i < fileList.length; i++)
            {
                zipFiles(folderPath, filePath + File.separator + fileList[i], zipOutputSteam);
            }
        }
    }

    /**
     * Maps a file entry's name inside the archive to the relative path it should be written to.
     */
    public interface DigestMethod{
        /**
         * 通过文件路径计算暗码
         * @param filePath
         * @return
         */
        String getDigestName(String filePath);
    };

    /**
     * zip 解压
     * @param zipFile 待解压的zip文件
     * @param folderPath  解压后的保存路径
     * @throws Exception
     */
    public static void UnZipFolder(String zipFile, String folderPath,DigestMethod digestMethod ) throws Exception{
        // Entries are written as they are read from the stream. Folders come from directory
        // entries or from the parents of file entries.
        Log.v("XZip", "UnZipFolder(String, String)");
        ZipInputStream inZip    = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry zipEntry;
            // The canonical root carries a trailing separator so that a sibling such as out2
            // cannot pass the prefix check for out. Example: with target /data/out, an entry ../x
            // resolves to /data/x and is skipped.
            String targetRoot = new File(folderPath).getCanonicalPath() + File.separator;

            while ((zipEntry = inZip.getNextEntry()) != null) {
                String szName = "";
                szName        = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName  = szName.substring(0, szName.length() - 1);
                    File folder = new File(folderPath + File.separator +szName);
                    // skip entries that would land outside the target folder
                    if (!folder.getCanonicalPath().startsWith(targetRoot)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    if(digestMethod != null){
                        // Renaming happens before the path check, so the renamed location is the
                        // one that must stay inside the target.
                        szName = digestMethod.getDigestName(szName);
                    }
                    File file = new File(folderPath+ File.separator + szName);
                    // skip entries that would land outside the target folder
                    if (!file.getCanonicalPath().startsWith(targetRoot)) {
                        continue;
                    }
                    // Parent folders are created because a file entry can arrive before any entry
                    // for its folder, or with no such entry at all.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer  = new byte[1024];
                        while ((len = inZip.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }//end of while
        } finally {
            inZip.close();
        }
    }
}
