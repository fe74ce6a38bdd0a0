/*
 * Drives a file-picker list: it fills a FileListView with storage roots or the sorted contents of
 * a directory, and turns taps and long taps on its items into navigation or selection. Entering a
 * directory pushes a HistoryEntry holding the directory being left and its scroll position. The
 * '..' item or goBack pops that entry and reopens the directory with its scroll restored, or shows
 * the roots when the stack is empty or the entry's directory is null. Tapped readable, non-empty
 * files are kept in selectedItems keyed by path and reported to the SelectionListener. A long tap
 * switches to multi-select mode, where taps toggle files until the set empties and the mode ends.
 */
package com.braranor.cocovoice.filepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Toast;

import com.braranor.baba.R;
import com.braranor.cocovoice.filepicker.view.CheckableItemView;
import com.braranor.cocovoice.filepicker.view.FileItem;
import com.braranor.cocovoice.filepicker.view.FileSizeFormatter;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class FileBrowser
{
	/**
	 * Result of getFileState for a path; showAccessError shows a toast for only the two
	 * access-error values.
	 */
	public enum BrowseState
	{
		STATE_ERROR_UNKNOW,
		STATE_SDCARD_NOT_MOUNTED,
		/**
		 * SDCard is shared over USB connection
		 */
		STATE_USB_ACTIVE,
		/**
		 * Directory is readable but does not contain any readable files
		 */
		STATE_DIR_NO_FILES,
		STATE_DIR_ACCESS_ERROR,
		STATE_DIR_NORMAL,
		STATE_FILE_NORMAL,
		STATE_FILE_ACCESS_ERROR,
		STATE_FILE_ILLEGAL_LENGTH,
	}

	/**
	 * Directory now shown, or null while the roots list is shown; it becomes the directory of the
	 * next pushed history entry.
	 */
	private File currentDir = null;
	/**
	 * Stack of earlier views; the last element is the one that '..' or goBack pops.
	 */
	private List<HistoryEntry> history = new ArrayList<HistoryEntry>();
	/**
	 * Selection keyed by File.toString(), so tapping the same path twice toggles it instead of
	 * adding a duplicate.
	 */
	private HashMap<String, FileItem> selectedItems = new HashMap<String, FileItem>();
	/**
	 * Set by a successful long tap; while it is set, directory taps are dropped and file taps
	 * toggle selection.
	 */
	private boolean multiSelectMode = false;
	private FileListView listView;
	private SelectionListener selectionListener;
	private Context context;

	public FileBrowser(Context context,FileListView listView, SelectionListener listener)
	{
		this.listView = listView;
		this.selectionListener = listener;
		this.context = context;
		this.listView.setItemClickListener(createItemListener());
	}
	
	boolean isMultiSelectMode() {
		return multiSelectMode;
	}

	private FileListView.ItemClickListener createItemListener()
	{
		return new FileListView.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position)
			{
				List<FileItem> items = FileBrowser.this.listView.getItems();
				// An empty list or an out-of-range position is ignored, so a tap arriving after
				// the list changed does nothing.
				if (items == null || items.size() == 0)
				{
					return;
				}

				if (position < 0 || position >= items.size())
				{
					return;
				}

				FileItem fileItem = items.get(position);

				File file = fileItem.file;
				// A null file marks the '..' item that listDirectory adds; this branch does the
				// same as goBack, without a return value.
				if (file == null)
				{
					if (history.isEmpty())
					{
						currentDir = null;
						showRoots();
					}
					else
					{
						HistoryEntry historyEntry = history.remove(history
								.size() - 1);
						if (historyEntry.directory != null)
						{
							currentDir = historyEntry.directory;
							openDirectory(historyEntry.directory);
							// Scroll is restored only after openDirectory has replaced and
							// refreshed the items, so the position applies to the new list.
							listView.restoreScroll(historyEntry.scrollIndex,
									historyEntry.scrollOffset);
						}
						else
						{
							currentDir = null;
							showRoots();
						}
					}
					return;
				}

				if (file.isDirectory())
				{
					// Directories can't be opened in multi-select mode; the tap is dropped.
					if(isMultiSelectMode()){
						return;
					}
					BrowseState dirState = getFileState(file);
					if (dirState == BrowseState.STATE_DIR_NORMAL)
					{
						// Saves the directory being left and its scroll position before switching,
						// so '..' returns to the same spot; a null currentDir here means '..'
						// later leads back to showRoots.
						HistoryEntry historyEntry = new HistoryEntry();
						historyEntry.scrollIndex = listView.getScrollIndex();
						historyEntry.scrollOffset = listView.getScrollOffset();
						historyEntry.directory = currentDir;
						history.add(historyEntry);

						currentDir = file;
						openDirectory(file);
					}
					else
					{
						showAccessError(dirState);
					}
				}
				else
				{
					BrowseState fileState = getFileState(file);
					if (fileState == BrowseState.STATE_FILE_NORMAL)
					{
						if (multiSelectMode){
							// Toggle: a path already in the map is removed, otherwise it is added.
							if (selectedItems.containsKey(file.toString())) {
								selectedItems.remove(file.toString());
							} else {
								selectedItems.put(file.toString(),fileItem);
							}
							// Deselecting the last file reports an empty list, ends multi-select
							// and clears the flag, so the next plain tap is a single selection
							// again.
							if (selectedItems.isEmpty()) {
								notifySelectionChanged(new ArrayList<String>());
								notifyMultiSelectEnd();
								multiSelectMode = false;
							} else {
							    List<String> selectFiles = new ArrayList<String>();
							    selectFiles.addAll(selectedItems.keySet());
								notifySelectionChanged(selectFiles);
							}
							// Only a CheckableItemView shows the check mark; fileItem.checked is
							// kept in step with the map either way.
							if (view instanceof CheckableItemView) {
								fileItem.checked = selectedItems.containsKey(fileItem.file.toString());
								((CheckableItemView)view).setChecked(selectedItems.containsKey(fileItem.file.toString()), true);
							}
						}else {
							// The map is cleared here, so only the tapped file is in the
							// reported list.
							selectedItems.clear();
							selectedItems.put(file.toString(),fileItem);
							List<String> selectFiles = new ArrayList<String>();
						    selectFiles.addAll(selectedItems.keySet());
							notifySelectionChanged(selectFiles);
						}
					
					}
					else
					{
						showAccessError(fileState);
					}
				}
			}

			@Override
			public boolean onItemLongClick(View view, int position)
			{
				List<FileItem> items = listView.getItems();
				// Returns false, meaning the long tap was not handled, when the position is out of
				// range, multi-select is already on, or the item is '..', a directory, or an
				// unreadable or empty file.
				if (position < 0 || position >= items.size())
				{
					return false;
				}
				if (multiSelectMode){
					return false;
				}
				FileItem fileItem = items.get(position);
				File file = fileItem.file;
				if (file == null || file.isDirectory())
				{
					return false;
				}
				BrowseState fileState = getFileState(file);
				if (fileState == BrowseState.STATE_FILE_NORMAL){
					multiSelectMode = true;
					notifyMultiSelectStart();
					
					if (view instanceof CheckableItemView) {
						fileItem.checked = true;
						((CheckableItemView)view).setChecked(true, true);
					}
					
					// Starts the selection from this file alone, dropping any earlier single
					// selection.
					selectedItems.clear();
					selectedItems.put(file.toString(),fileItem);
					List<String> selectFiles = new ArrayList<String>();
					selectFiles.addAll(selectedItems.keySet());
					notifySelectionChanged(selectFiles);
					return true;
				}else {
					showAccessError(fileState);
				}
				return false;
			}
		};
	}

	/**
	 * Builds a 'free X of Y' label from block counts times block size; e.g. 1000 available and
	 * 4000 total blocks of 4096 bytes give 4096000 free of 16384000 bytes before formatting.
	 * Returns an empty string when the total is zero, and the path itself if StatFs throws.
	 */
	private String getStorageInfo(String path)
	{
		try
		{
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			long blockCount = stat.getBlockCount();

			long bytesTotal = blockCount * blockSize;
			long bytesAvailable = stat.getAvailableBlocks() * blockSize;
			if (bytesTotal == 0L)
				return "";
			return "free " + FileSizeFormatter.format(bytesAvailable) + " of "
					+ FileSizeFormatter.format(bytesTotal);
		}
		catch (Exception e)
		{
			return path;
		}
	}

	/**
	 * Lists the primary external storage if it is mounted, then extra mounts read from
	 * /proc/mounts, then a fixed media folder under external storage; roots holds the paths
	 * already listed so a mount point is not added twice.
	 */
	@SuppressLint("NewApi")
	private List<FileItem> listRoots()
	{
		List<FileItem> items = new ArrayList<FileItem>();
		
		items.clear();
		// Add paths of SD-Card and external storage
		HashSet<String> roots = new HashSet<String>();

		String status = android.os.Environment.getExternalStorageState();
		if (status.equals(android.os.Environment.MEDIA_MOUNTED)
				|| status.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY))
		{
			FileItem item = new FileItem();
			// Removable primary storage is labelled as an SD card, and built-in storage gets a
			// localized name.
			if (android.os.Environment.isExternalStorageRemovable())
			{
				item.name = "SdCard";
				item.iconRes = R.mipmap.ic_external_storage;
			}
			else
			{
				item.name = AppUtils.getString(R.string.baba_file_itnstorage);
				item.iconRes = R.mipmap.ic_storage;
			}
			
			String path = android.os.Environment.getExternalStorageDirectory()
					.getPath();

			
			item.info = getStorageInfo(path);
			item.file = android.os.Environment.getExternalStorageDirectory();
			items.add(item);
			roots.add(path);
		}

		BufferedReader br = null;
		try
		{
			// Each /proc/mounts line is space-separated as device, mount point, type, options; the
			// second token is the mount point.
			br = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = br.readLine()) != null)
			{
				if (line.contains("vfat") || line.contains("/mnt"))
				{
					StringTokenizer tokens = new StringTokenizer(line, " ");
					String device = tokens.nextToken(); // device
					device = tokens.nextToken(); // mount point
					if(roots.contains(device)) {
						continue;
					}
					
					// Only vold block devices count, excluding secure, asec, obb, device-mapper
					// and tmpfs mounts.
					if((line.contains("/dev/block/vold")
							&& !line.contains("/mnt/secure")
							&& !line.contains("/mnt/asec")
							&& !line.contains("/mnt/obb")
							&& !line.contains("/dev/mapper")
							&& !line.contains("tmpfs"))){
						// If the mount point is not a directory, its last path segment is tried
						// under /storage, e.g. /mnt/media_rw/card1 becomes /storage/card1 when
						// that directory exists.
						if(!new File(device).isDirectory()) {
							int dividerIndex = device.lastIndexOf('/');
							if(dividerIndex != -1) {
								String s = "/storage/" + device.substring(dividerIndex + 1);
								if (new File(s).isDirectory())
									device = s;
							}
								
						}
						roots.add(device);
						
						// An exception while building one entry skips only that mount.
						try
						{
							FileItem item = new FileItem();
							// The label depends only on whether the lowercased path contains 'sd'.
							if (device.toLowerCase().contains("sd"))
								item.name = "SdCard";
							else
								item.name = "ExternalStorage";

							item.iconRes = R.mipmap.ic_external_storage;
							item.info = getStorageInfo(device);
							item.file = new File(device);
							items.add(item);
						}catch (Exception e) {
						}
					}
				}
			}
		}
		catch(Exception e){
		}
		finally
		{
			if (br != null)
				try
				{
					br.close();
				}
				catch (Exception e)
				{
				}
		}
		
		
		// Added even when external storage is not mounted; its info text is the folder path
		// itself.
		FileItem item1 = new FileItem();
		item1.name = "SOMA File";
		item1.info = Environment.getExternalStorageDirectory().getPath()+"/com.braranor.baba/Media/";
		item1.iconRes = R.mipmap.ic_directory;
		item1.file = new File(item1.info);
		items.add(item1);
		
		return items;
	}

	public void showRoots()
	{
		if (listView != null)
		{
			listView.setItems(listRoots());
			listView.refresh();
		}
	}

	/**
	 * Returns an empty list, without a '..' item, if the path is not a readable directory.
	 * Otherwise it sorts directories first and then by name ignoring case, drops names starting
	 * with a dot, and puts '..' at index 0.
	 */
	private List<FileItem> listDirectory(File directory)
	{
		List<FileItem> items = new ArrayList<FileItem>();
		if (!directory.isDirectory())
		{
			return items;
		}

		BrowseState dirState = getFileState(directory);
		if (dirState != BrowseState.STATE_DIR_NORMAL)
		{
			showAccessError(dirState);
			return items;
		}
		
		File[] files = null;
		
		try {
			files = directory.listFiles();
		} catch (Exception e) {
			return items;
		}

		items.clear();

		Arrays.sort(files, new Comparator() {
			public int compare(Object o1, Object o2)
			{
				return compareFiles((File) o1, (File) o2);
			}

			public int compareFiles(File f1, File f2)
			{
				if (f1.isDirectory() != f2.isDirectory())
				{
					return f1.isDirectory() ? -1 : 1;
				}
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		});

		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];

			if (file.getName().indexOf('.') == 0)
			{
				// Skip linux hidden files
				continue;
			}

			FileItem item = new FileItem();
			item.name = file.getName();
			item.file = file;
			if (file.isDirectory())
			{
				item.iconRes = R.mipmap.ic_directory;
				item.info = "Folder";
			}
			else
			{
				String fileName = file.getName();
				// The extension is the text after the last dot, e.g. 'a.tar.gz' gives 'gz'; a name
				// with no dot gets '?'.
				String[] split = fileName.split("\\.");
				item.extension = split.length > 1 ? split[split.length - 1]
						: "?";
				item.info = FileSizeFormatter.format(file.length());
				String extension = fileName.toLowerCase();
				item.iconRes = 0;
			// Image files, matched by lowercase suffix, also get imageFile set, while iconRes
			// stays 0.
			if (extension.endsWith(".jpg") || extension.endsWith(".png") || extension.endsWith(".gif") || extension.endsWith(".jpeg")) {
					item.imageFile = file;
				}
			}
			items.add(item);
		}

		FileItem back = new FileItem();
		back.name = "..";
		// The '..' info names the directory it leads to, which is the top history entry, or
		// 'Folder' when that entry is the roots or the stack is empty.
		if (history.size() > 0) {
			HistoryEntry historyEntry = history.get(history.size() - 1);
			if (historyEntry.directory == null) {
				back.info = "Folder";
			} else {
				back.info = historyEntry.directory.toString();
			}
		} else {
			back.info = "Folder";
		}
		back.iconRes = R.mipmap.ic_directory;
		// onItemClick recognises this item by its null file.
		back.file = null;
		items.add(0, back);
		return items;
	}

	public void openDirectory(File folder)
	{
		if (listView != null)
		{
			listView.setItems(listDirectory(folder));
			listView.refresh();
		}
	}

	private void notifyMultiSelectStart()
	{
		if (selectionListener != null)
		{
			selectionListener.onMultiSelectStart();
		}
	}

	private void notifyMultiSelectEnd()
	{
		if (selectionListener != null)
		{
			selectionListener.onMultiSelectEnd();
		}
	}

	private void notifySelectionChanged(List<String> resources)
	{
		if (selectionListener != null)
		{
			selectionListener.onSelectionChanged(resources);
		}
	}

	/**
	 * Classifies a path. An unreadable directory under an external-storage path reports USB
	 * sharing or unmounted storage when the storage state says so, and any other unreadable
	 * directory reports an access error. A directory whose listFiles returns null reports unknown,
	 * and a file must be readable and non-empty.
	 */
	private BrowseState getFileState(File file)
	{
		if (file.isDirectory())
		{
			if (!file.canRead())
			{
				if (file.getAbsolutePath().startsWith(
						Environment.getExternalStorageDirectory().toString())
						|| file.getAbsolutePath().startsWith("/sdcard")
						|| file.getAbsolutePath().startsWith("/mnt/sdcard"))
				{
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)
							&& !Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED_READ_ONLY))
					{
						if (Environment.MEDIA_SHARED
								.equals(Environment.getExternalStorageState()))
						{
							return BrowseState.STATE_USB_ACTIVE;
						}
						else
						{
							return BrowseState.STATE_SDCARD_NOT_MOUNTED;
						}
					}
				}
				return BrowseState.STATE_DIR_ACCESS_ERROR;
			}

			File[] children = null;
			try
			{
				children = file.listFiles();
			}
			catch (Exception e)
			{
				return BrowseState.STATE_ERROR_UNKNOW;
			}
			if (children == null)
			{
				showAccessError(BrowseState.STATE_ERROR_UNKNOW);
				return BrowseState.STATE_ERROR_UNKNOW;
			}

			return BrowseState.STATE_DIR_NORMAL;
		}
		else
		{
			if (!file.canRead())
			{
				return BrowseState.STATE_FILE_ACCESS_ERROR;
			}
			// A zero-length file is refused, so empty files can't be selected.
			if (file.length() == 0)
			{
				return BrowseState.STATE_FILE_ILLEGAL_LENGTH;
			}

			return BrowseState.STATE_FILE_NORMAL;
		}
	}

	private void showAccessError(BrowseState state)
	{
		if (state == BrowseState.STATE_DIR_ACCESS_ERROR)
		{
			Toast.makeText(context, "directory access error!", Toast.LENGTH_LONG).show();
		}
		else if (state == BrowseState.STATE_FILE_ACCESS_ERROR)
		{
			Toast.makeText(context, "file access error!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns false only when the history was already empty, after showing the roots; it returns
	 * true whenever an entry was popped.
	 */
	public boolean goBack()
	{
		if (history.isEmpty())
		{
			currentDir = null;
			showRoots();
			return false;
		}
		else
		{
			HistoryEntry historyEntry = history.remove(history.size() - 1);
			if (historyEntry.directory != null)
			{
				currentDir = historyEntry.directory;
				openDirectory(historyEntry.directory);
				listView.restoreScroll(historyEntry.scrollIndex,
						historyEntry.scrollOffset);
				return true;
			}
			else
			{
				currentDir = null;
				showRoots();
				return true;
			}
		}
	}

	/**
	 * One navigation step: the directory to return to (null for the roots) and the list scroll
	 * index and offset to restore there.
	 */
	private class HistoryEntry
	{
		int scrollIndex;
		int scrollOffset;
		File directory;
	}
}
