/*
 * Reports free space on either the internal data partition or external storage, as raw bytes
 * followed by a rounded MB or GB figure.
 */
package com.braranor.baba.activity.setting;

import android.os.Environment;
import android.os.StatFs;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * sdcard大小helper
 */
public class StorageInfo {
  public static String getDataDirectoryPath() {
      return Environment.getDataDirectory().getPath();
  }
  
  public static long getAvailableBytes(boolean isExternal)
  {
	  String base = isExternal?Environment.getExternalStorageDirectory().getPath():getDataDirectoryPath();
    StatFs stat = new StatFs(base);
    long blockSize = stat.getBlockSize();
    long availableBlocks = stat.getAvailableBlocks();

    // Free bytes are block size times available blocks, e.g. 4096 × 1000 = 4,096,000.
    return blockSize * availableBlocks;
  }
  
  public static String getFreeSpaceText(boolean isExternal){
    long bytes = getAvailableBytes(isExternal);
    double frees = (double)(bytes/1024.0/1024.0);
    double GB = frees/1024.0;
    // At 1 GB or more it uses GB, else MB, e.g. 524288000 bytes gives "524288000 (500.0MB)".
    if(GB>=1){
      return bytes+" ("+new BigDecimal(GB).setScale(2, RoundingMode.HALF_UP).doubleValue()+"GB)";
    }else{
      return bytes+" ("+new BigDecimal(frees).setScale(2, RoundingMode.HALF_UP).doubleValue()+"MB)";
    }
  }
}
