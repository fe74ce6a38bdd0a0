package com.braranor.baba.activity.setting;

import android.os.Environment;
import android.os.StatFs;

import java.math.BigDecimal;

public class SDcardHelper {

	public static String getPhoneCardPath(){
		 return Environment.getDataDirectory().getPath();
	}
	
	/**
	 * get SD Card Free Space size
	 *@param isRemoveable true of SDcard,false of PhoneCard.
	 */
	public static long getAvailaleSize(boolean isRemoveable){
		String path = isRemoveable ? Environment.getExternalStorageDirectory().getPath() : getPhoneCardPath(); 
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize(); //The size, in bytes, of a block on the file system. 
		long  availableBlocks = stat.getAvailableBlocks(); //The number of blocks that are free on the file system and available to applications.
		return availableBlocks*blockSize;
	}
	
	/**
	 * Bytes first, then a size rounded half-up to two decimals. Example: 1610612736 gives
	 * "1610612736 (1.5GB)".
	 */
	public static String getAvailaleSizeStr(boolean isRemoveable){
		long blockSize  = getAvailaleSize(isRemoveable);
		double gSize = blockSize /1024.0/1024.0/1024.0;
		if(gSize >= 1)
			return blockSize +" ("+new BigDecimal((double)blockSize /1024/1024/1024).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+"GB)";
		else
			return blockSize +" ("+new BigDecimal((double)blockSize /1024/1024).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+"MB)";
	}
}
