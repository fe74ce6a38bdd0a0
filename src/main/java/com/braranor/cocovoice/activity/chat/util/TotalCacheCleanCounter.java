/*
 * Holds the byte totals from a cache scan, split into image, video, audio (music) and other, plus
 * a list of per-entry OneCacheCleanCounter results. The totals are plain fields filled by the
 * caller; the Mb getters format them through CacheCleanManager.formatToMb. setCleanBeanList sorts
 * the given list in place by total size, in the reverse of HelperFunc.compareLong's order, before
 * storing it.
 */
package com.braranor.cocovoice.activity.chat.util;

import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TotalCacheCleanCounter {

	/**
	 * Starts as an empty list, so reading it before setCleanBeanList gives an empty list.
	 */
	private List<OneCacheCleanCounter> cleanBeanList = new ArrayList<OneCacheCleanCounter>();
	
	/**
	 * Set on its own; nothing here checks that it equals the sum of the four category totals.
	 */
	private long totalSize;
	private long totalImageSize;
	private long totalVideoSize;
	private long totalMusicSize;  // audio
	private long totalOtherSize;  
	

	
	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	
	
	public String getTotalSizeMb(){
		return CacheCleanManager.formatToMb(totalSize);
	}
	
	
	public long getTotalImageSize() {
		return totalImageSize;
	}
	
	public String getTotalImageSizeMb(){
		return CacheCleanManager.formatToMb(totalImageSize);
	}

	public void setTotalImageSize(long totalImageSize) {
		this.totalImageSize = totalImageSize;
	}

	public long getTotalVideoSize() {
		return totalVideoSize;
	}
	
	public String getTotalVideoSizeMb(){
		return CacheCleanManager.formatToMb(totalVideoSize);
	}

	public void setTotalVideoSize(long totalVideoSize) {
		this.totalVideoSize = totalVideoSize;
	}

	public long getTotalMusicSize() {
		return totalMusicSize;
	}
	
	public String getTotalMusicSizeMb(){
		return CacheCleanManager.formatToMb(totalMusicSize);
	}

	public void setTotalMusicSize(long totalMusicSize) {
		this.totalMusicSize = totalMusicSize;
	}

	public long getTotalOtherSize() {
		return totalOtherSize;
	}
	
	public String getTotalOtherSizeMb(){
		return CacheCleanManager.formatToMb(totalOtherSize);
	}

	public void setTotalOtherSize(long totalOtherSize) {
		this.totalOtherSize = totalOtherSize;
	}


	public List<OneCacheCleanCounter> getCleanBeanList() {
		return cleanBeanList;
	}

	public void setCleanBeanList(List<OneCacheCleanCounter> list) {
		// Sorts the caller's own list, not a copy, using a raw Comparator that casts each element
		// to OneCacheCleanCounter.
		Collections.sort(list, new Comparator(){
			public int compare(Object o1, Object o2) {
				OneCacheCleanCounter bean0 = (OneCacheCleanCounter)o1;
				OneCacheCleanCounter bean1 = (OneCacheCleanCounter)o2;
				return compareByTotalSize(bean0, bean1);
			}
			
			private int compareByTotalSize(OneCacheCleanCounter bean0, OneCacheCleanCounter bean1) {
				// Negating compareLong's result reverses its ordering of the two total sizes.
				return -HelperFunc.compareLong(bean0.getTotalSize(),
						bean1.getTotalSize());
			}
			
		});
		
		
		// The same list object is kept, so later changes the caller makes to it show through
		// getCleanBeanList.
		this.cleanBeanList = list;
	}



}
