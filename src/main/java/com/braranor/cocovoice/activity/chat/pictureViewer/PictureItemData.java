/*
 * Records where a picture thumbnail sits on screen and how large its image is, so a viewer can
 * start from that thumbnail's position. The two-argument getItemData searches the visible rows of
 * a ListView (chat picture items) or a GridView (picture grid items) for a matching message row
 * id. The three-argument form measures an ImageView the caller already holds. Each factory stores
 * the window position with the status bar height taken off y, the view size and the drawable's
 * intrinsic size, then calls getMinScale to fill the scale fields; null means no visible match or
 * no drawable.
 */
package com.braranor.cocovoice.activity.chat.pictureViewer;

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
import com.braranor.cocovoice.activity.chat.items.ChatPicBase;
import com.braranor.cocovoice.utils.HelperFunc;

public class PictureItemData {

    /**
     * x and y are window coordinates shifted up by the status bar height; width and height are the
     * view's size, imgWidth and imgHeight the drawable's intrinsic size.
     */
    public int x, y, width, height, imgWidth, imgHeight;
    /**
     * scale starts at 1 from the constructor and is not changed here; the other three hold values
     * only after getMinScale has run.
     */
    public float scale, wScale, hScale, minScale;
    public Drawable imgDrawable;
    public long rowId;
    /**
     * lv and parentView receive the same adapter view in every factory here.
     */
    public AdapterView lv;
    public View view;
    public View parentView;

    public PictureItemData(){
        scale = 1;
    }

    /**
     * Any AdapterView that is not a ListView is cast to GridView, so callers must pass one of
     * these two types.
     */
    public static PictureItemData getItemData(AdapterView lv, long rowId) {
        if (lv instanceof ListView) {
            return findListItemData((ListView)lv, rowId);
        }
        return findGridItemData((GridView)lv, rowId);
    }

    /**
     * Only ChatPicBase rows are checked and matched on getMsgRowId; other chat rows are passed
     * over.
     */
    private static PictureItemData findListItemData(ListView lv, long rowId) {
        PictureItemData ret = null;

        int firstPos = lv.getFirstVisiblePosition();
        // The last visible position is read again on each pass, and off-screen rows are never
        // checked, so a message scrolled out of view yields null.
        for (int i=firstPos; i<=lv.getLastVisiblePosition(); i++) {
            Object obj = lv.getItemAtPosition(i);
            if (obj instanceof ChatPicBase) {
                ChatPicBase base = (ChatPicBase) obj;
                if (rowId == base.getMsgRowId()) {
                    ret = new PictureItemData();
                    int[] coords = new int[2];
                    base.getImageView().getLocationInWindow(coords);
                    ret.lv = lv;
                    ret.rowId = rowId;
                    ret.x = coords[0];
                    ret.y = coords[1] - HelperFunc.getStatusHeight();
                    ret.imgDrawable = base.getImageView().getDrawable();
                    // A match whose image has not loaded gives null rather than a half-filled
                    // object.
                    if (ret.imgDrawable == null) {
                        return null;
                    }
                    ret.width = base.getImageView().getWidth();
                    ret.height = base.getImageView().getHeight();
                    ret.imgWidth = ret.imgDrawable.getIntrinsicWidth();
                    ret.imgHeight = ret.imgDrawable.getIntrinsicHeight();
                    ret.view = base.getImageView();
                    ret.parentView = lv;
                    ret.getMinScale();
                    return ret;
                }
            }
        }
        return ret;
    }


    /**
     * Same steps as the list search, but rows are PictureItem objects matched on their message's
     * row id.
     */
    private static PictureItemData findGridItemData(GridView lv, long rowId) {
        PictureItemData ret = null;

        int firstPos = lv.getFirstVisiblePosition();
        for (int i=firstPos; i<=lv.getLastVisiblePosition(); i++) {
            Object obj = lv.getItemAtPosition(i);
            if (obj instanceof PictureViewAllFragment.PictureItem) {
                PictureViewAllFragment.PictureItem base = (PictureViewAllFragment.PictureItem) obj;
                if (rowId == base.getMessage().getRowid()) {
                    ret = new PictureItemData();
                    int[] coords = new int[2];
                    base.getImageView().getLocationInWindow(coords);
                    ret.lv = lv;
                    ret.rowId = rowId;
                    ret.x = coords[0];
                    ret.y = coords[1] - HelperFunc.getStatusHeight();
                    ret.imgDrawable = base.getImageView().getDrawable();
                    if (ret.imgDrawable == null) {
                        return null;
                    }
                    ret.width = base.getImageView().getWidth();
                    ret.height = base.getImageView().getHeight();
                    ret.imgWidth = ret.imgDrawable.getIntrinsicWidth();
                    ret.imgHeight = ret.imgDrawable.getIntrinsicHeight();
                    ret.view = base.getImageView();
                    ret.parentView = lv;
                    ret.getMinScale();
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * wScale and hScale give image pixels per view pixel on each axis, and minScale scales by
     * whichever axis makes the image cover the whole view. Example: an 800x400 image in a 200x200
     * view gives wScale 4 and hScale 2; since 800*200 > 200*400 the image is proportionally wider,
     * so minScale is 200/400 = 0.5, leaving it 400x200.
     */
    public void getMinScale(){
        // Float division, so a zero-sized view gives infinity or NaN here instead of an exception.
        wScale = imgWidth / (float)width;
        hScale = imgHeight / (float)height;
        // Cross-multiplying compares the aspect ratios imgWidth/imgHeight and width/height without
        // dividing.
        if (imgWidth * height > width * imgHeight) {
            //标准按高的比例计算
            minScale = height / (float)imgHeight;
        }else {
            minScale = width / (float)imgWidth;
        }
    }

    /**
     * Loaded once, when the class is first used, and shared by every result from the
     * three-argument factory.
     */
    private static Drawable defaultDrawable = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.pic_drawable_default);


    /**
     * Skips the search and measures the given view directly; a null view or a view with no
     * drawable gives null.
     */
    public static PictureItemData getItemData(AdapterView lv, long rowId, ImageView imageView) {
        PictureItemData ret = null;
        if (imageView == null ||imageView.getDrawable() == null) {
            return ret;
        }

        ret = new PictureItemData();
        int[] coords = new int[2];
        imageView.getLocationInWindow(coords);
        AZusLog.d("PictureItemData", "coords[0] == " + coords[0] + " coords[1] == " + coords[1]);
        ret.lv = lv;
        ret.rowId = rowId;
        ret.x = coords[0];
        ret.y = coords[1] - HelperFunc.getStatusHeight();
        // Any drawable that is not a BitmapDrawable is replaced by the default picture, so
        // imgWidth and imgHeight then describe that default image, not what the view shows.
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            ret.imgDrawable = imageView.getDrawable();
        }else {
            ret.imgDrawable = defaultDrawable;
        }
        ret.width = imageView.getWidth();
        ret.height = imageView.getHeight();
        ret.imgWidth = ret.imgDrawable.getIntrinsicWidth();
        ret.imgHeight = ret.imgDrawable.getIntrinsicHeight();
        ret.view = imageView;
        ret.parentView = lv;
        ret.getMinScale();
        return ret;
    }
}
