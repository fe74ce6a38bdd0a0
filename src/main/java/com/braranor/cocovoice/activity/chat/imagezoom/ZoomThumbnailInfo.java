/*
 * Captures where a thumbnail image view sits on screen and how its drawable fits it, so the zoom
 * transition can start from or return to that spot. fromItem picks a list or grid scan of the
 * visible rows that looks for the item whose message row id matches; fromImageView reads a given
 * view directly. Each path records window coordinates less the status bar height, the view and
 * intrinsic image sizes, and then calls computeScale to derive the aspect ratios and the covering
 * scale.
 */
package com.braranor.cocovoice.activity.chat.imagezoom;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.PictureViewAllFragment;
import com.braranor.cocovoice.activity.chat.item.ImageMessageItem;
import com.braranor.cocovoice.utils.AppUtils;

public class ZoomThumbnailInfo {
    public long itemId;
    /**
     * left and top are window coordinates less the status bar height; width and height are the
     * view size; imageWidth and imageHeight are the drawable's intrinsic size.
     */
    public int left, top, width, height, imageWidth, imageHeight;
    public Drawable drawable;
    public View sourceView;
    public View parentView;
    public AdapterView adapter;
    /**
     * Filled by computeScale: the image-to-view ratio on each axis, and the scale at which the
     * image covers the whole view.
     */
    public float widthRatio, heightRatio, fitScale;
    /**
     * Read by the zoom transition as the thumbnail's starting and ending scale; stays 1 unless a
     * caller changes it.
     */
    public float displayScale = 1.0f;
    /**
     * Loaded once when the class initialises, and used by fromImageView for drawables that are not
     * bitmaps.
     */
    private static Drawable defaultDrawable = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.pic_drawable_default);

    public static
    ZoomThumbnailInfo fromItem(AdapterView view, long itemId) {
        ZoomThumbnailInfo info = null;
        // Any AdapterView that is not a ListView is cast to GridView.
        if (view instanceof ListView) {
            info = fromListView((ListView)view, itemId);
        } else {
            info = fromGridView((GridView)view, itemId);
        }
        return info;
    }

    private static
    ZoomThumbnailInfo fromListView(ListView listView, long itemId) {
        /* Retrieve zoom info from list view item */
        for (int j = listView.getFirstVisiblePosition(); j <= listView.getLastVisiblePosition(); ++j) {
            // Only visible positions are scanned, so a matching item that is scrolled off screen
            // yields null.
            Object obj = listView.getItemAtPosition(j);
            if (!(obj instanceof ImageMessageItem)) {
                continue;
            }
            ImageMessageItem item = (ImageMessageItem)obj;
            if (itemId == item.getMessageRowId()) {
                /* Create a new zoom info */
                ZoomThumbnailInfo info = new ZoomThumbnailInfo();

                /* Find out item view absolute position (left and top) */
                int[] coords = new int[2];
                // Window coordinates are used, and top subtracts the status bar height to match
                // the overlay's layout below the status bar.
                item.getImageView().getLocationInWindow(coords);

                info.adapter = listView;
                info.itemId = itemId;
                info.left = coords[0];
                info.top = coords[1] - AppUtils.getStatusBarHeight();
                info.drawable = item.getImageView().getDrawable();
                info.width = item.getImageView().getWidth();
                info.height = item.getImageView().getHeight();
                // Unlike the grid path, this path does not check for a null drawable before
                // reading its size.
                info.imageWidth = info.drawable.getIntrinsicWidth();
                info.imageHeight = info.drawable.getIntrinsicHeight();
                info.sourceView = item.getImageView();
                info.parentView = listView;
                info.computeScale();
                return info;
            }
        }
        return null;
    }

    private static
    ZoomThumbnailInfo fromGridView(GridView gridView, long itemId) {
        /* Retrieve zoom info from grid view item */
        for (int j = gridView.getFirstVisiblePosition(); j <= gridView.getLastVisiblePosition(); ++j) {
            Object obj = gridView.getItemAtPosition(j);
            if (obj instanceof PictureViewAllFragment.PictureItem) {
                PictureViewAllFragment.PictureItem item = (PictureViewAllFragment.PictureItem)obj;
                if (itemId == item.getMessage().getRowid()) {
                    /* Create a new zoom info */
                    ZoomThumbnailInfo info = new ZoomThumbnailInfo();

                    /* Find out item view absolute position (left and top) */
                    int[] coords = new int[2];
                    item.getImageView().getLocationInWindow(coords);

                    info.adapter = gridView;
                    info.itemId = itemId;
                    info.left = coords[0];
                    info.top = coords[1] - AppUtils.getStatusBarHeight();
                    info.drawable = item.getImageView().getDrawable();
                    // A missing drawable returns null, which gives the transition no thumbnail to
                    // animate from or to.
                    if (info.drawable == null) {
                        return null;
                    }
                    info.width = item.getImageView().getWidth();
                    info.height = item.getImageView().getHeight();
                    info.imageWidth = info.drawable.getIntrinsicWidth();
                    info.imageHeight = info.drawable.getIntrinsicHeight();
                    info.sourceView = item.getImageView();
                    info.parentView = gridView;
                    info.computeScale();
                    return info;
                }
            } else if (obj instanceof PictureViewAllFragment.FileItem) {
                // File items are handled like picture items, with the row id read from their
                // message.
                PictureViewAllFragment.FileItem item = (PictureViewAllFragment.FileItem)obj;
                if (itemId == item.getMessage().getRowid()) {
                    /* Create a new zoom info */
                    ZoomThumbnailInfo info = new ZoomThumbnailInfo();

                    /* Find out item view absolute position (left and top) */
                    int[] coords = new int[2];
                    item.getImageView().getLocationInWindow(coords);

                    info.adapter = gridView;
                    info.itemId = itemId;
                    info.left = coords[0];
                    info.top = coords[1] - AppUtils.getStatusBarHeight();
                    info.drawable = item.getImageView().getDrawable();
                    if (info.drawable == null) {
                        return null;
                    }
                    info.width = item.getImageView().getWidth();
                    info.height = item.getImageView().getHeight();
                    info.imageWidth = info.drawable.getIntrinsicWidth();
                    info.imageHeight = info.drawable.getIntrinsicHeight();
                    info.sourceView = item.getImageView();
                    info.parentView = gridView;
                    info.computeScale();
                    return info;
                }
            }
        }
        return null;
    }

    public static
    ZoomThumbnailInfo fromImageView(AdapterView adapter, long itemId, ImageView imageView) {
        /* Retrieve zoom info from the given image view */
        if (imageView==null ||imageView.getDrawable()==null){
        	// Returns null when there is no view or no drawable.
        	return null;
        }
        
        ZoomThumbnailInfo info = new ZoomThumbnailInfo();

        // Find out item view absolute position (left and top)
        int[] coords = new int[2];
        imageView.getLocationInWindow(coords);
        AZusLog.d("PictureItemData", "coords[0] == " + coords[0] + " coords[1] == " + coords[1]);

        info.adapter = adapter;
        info.itemId = itemId;
        info.left = coords[0];
        info.top = coords[1] - AppUtils.getStatusBarHeight();
        // Non-bitmap drawables are replaced by the default picture, so the image size then comes
        // from that resource.
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            info.drawable = imageView.getDrawable();
        } else {
            info.drawable = defaultDrawable;
        }

        info.width = imageView.getWidth();
        info.height = imageView.getHeight();
        info.imageWidth = info.drawable.getIntrinsicWidth();
        info.imageHeight = info.drawable.getIntrinsicHeight();
        info.sourceView = imageView;
        info.parentView = adapter;
        info.computeScale();
        return info;
    }


    public void computeScale() {
        // Float division, so a zero view width or height gives infinite ratios.
        widthRatio = (float)imageWidth / width;
        heightRatio = (float)imageHeight / height;
        // Cross-multiplying compares aspect ratios without dividing, and the larger of the two
        // axis scales is chosen so the image covers the view. Example: an 800x400 image in a
        // 200x200 view gives 160000 > 80000, so fitScale is 200/400 = 0.5 rather than 0.25.
        if (imageWidth * height > width * imageHeight) {
            fitScale = (float)height / imageHeight;
        } else {
            fitScale = (float)width / imageWidth;
        }
    }
}
