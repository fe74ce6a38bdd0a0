/*
 * Shows one sticker set as a four-column grid of PNG thumbnails inside a BaseFragment3 page. A tap
 * sends the set's id and the 1-based sticker number to the EmojiPanelListener. A long press opens
 * a 136 dp popup above the cell that plays the cached GIF, and the grid's touch listener closes it
 * on up or cancel. The popup is built once and reused, and popupPosition keeps the same cell from
 * being shown again until the finger lifts.
 */
package com.braranor.cocovoice.utils.emoji;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseFragment3;
import com.braranor.cocovoice.activity.cache.StickerHelper;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;

public class StickerGridPanel extends BaseFragment3 {

    private EmojiPanelListener listener;
    private PopupWindow popupWindow;
    private StickerModel sticker;
    /**
     * Both are -1 when no preview is open; the touch listener resets them on up or cancel.
     */
    private int popupPosition = -1;
    private int touchedPosition = -1;

    public StickerGridPanel(EmojiPanelListener listener, StickerModel sticker) {
        this.listener = listener;
        this.sticker = sticker;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with the application context; inflater and container are not used, so
        // EmojiPagerAdapter's call with both null works here.
        GridView gridView = new GridView(BabaApplication.getAppContext());
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setNumColumns(4);
        gridView.setSelector(R.color.transparent);
        gridView.setBackgroundColor(BabaApplication.getAppContext().getResources().getColor(android.R.color.transparent));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Stickers are numbered from 1, so grid position 0 is sticker 1.
                    listener.onStickerSelected(sticker.getSid(), position + 1);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPopup(parent, position);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Lifting or cancelling the touch closes the preview and gives interception back
                // to ancestors such as the pager. Returning false lets the grid keep its normal
                // click handling.
                if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
                    if (popupWindow != null) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        popupWindow.dismiss();
                    }
                    popupPosition = -1;
                    touchedPosition = -1;
                }
                return false;
            }
        });
        gridView.setAdapter(new StickerAdapter());
        return gridView;
    }

    private boolean showPopup(View parent, int touchedPosition) {
        if (touchedPosition < 0) {
            return false;
        }
        GridView gridView = (GridView) parent;
        if (touchedPosition >= gridView.getAdapter().getCount()) {
            return false;
        }
        if (popupPosition == touchedPosition) {
            return false;
        }
        // Stops ancestors such as the pager from taking over the drag while the preview is up.
        parent.getParent().requestDisallowInterceptTouchEvent(true);

        View bigView;
        if (popupWindow == null) {
            bigView = LayoutInflater.from(BabaApplication.getAppContext()).inflate(R.layout.emoji_gif_popup, null);
            popupWindow = new PopupWindow(bigView, AppUtils.dipToPx(BabaApplication.getAppContext(), 136), AppUtils.dipToPx(BabaApplication.getAppContext(), 136), true);
            // The popup takes neither focus nor touches, so the ongoing gesture keeps going to the
            // grid.
            popupWindow.setFocusable(false);
            popupWindow.setTouchable(false);
            popupWindow.setOutsideTouchable(false);
        } else {
            bigView = popupWindow.getContentView();
        }
        SimpleDraweeView imageview = (SimpleDraweeView) bigView.findViewById(R.id.emoji_gif_popup_icon);
        // The GIF is set only when getCachedFile finds it, and it loads from the local path as an
        // autoplaying file URI.
        if (DownloadManager2.getCachedFile(StickerHelper.getGifUrl((int) this.sticker.getSid(), touchedPosition + 1)) != null) {
            String fileName = DownloadManager2.getLocalPath(StickerHelper.getGifUrl((int) this.sticker.getSid(), touchedPosition + 1));
            imageview.setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(Uri.parse("file://" + fileName)).build());
        }
        int[] bigViewLoc = new int[2];
        parent.getLocationOnScreen(bigViewLoc);
        int bigViewPadding = 10;
        // GridView holds only visible children, so the adapter position is shifted by the first
        // visible position to find the cell.
        View selectedView = gridView.getChildAt(touchedPosition - gridView.getFirstVisiblePosition());
        selectedView.getLocationOnScreen(bigViewLoc);
        // The popup's top sits 136 dp above the cell's top, so its bottom meets the cell.
        int offsetYPx = bigViewLoc[1] - AppUtils.dpToPx((136));

        int spanCount = 4;
        int offsetXPx;
        // The column picks the bubble: column 0 pins to the left edge plus 10 dp, column 3 pins to
        // the right edge, and columns 1 and 2 centre over the cell. Position 7 is in column 3, so
        // x = screen width - 146 dp.
        switch (touchedPosition % spanCount) {
            case 0: // align to left edge
                offsetXPx = AppUtils.dipToPx(BabaApplication.getAppContext(), bigViewPadding);
                bigView.setBackgroundResource(R.drawable.sticker_bubble_left);
                break;
            case 3: {
                int parentWidth = BabaApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
                offsetXPx = parentWidth - AppUtils.dipToPx(BabaApplication.getAppContext(), 136) - AppUtils.dipToPx(BabaApplication.getAppContext(), bigViewPadding);
                bigView.setBackgroundResource(R.drawable.sticker_bubble_right);
                break;
            }
            case 1:
            case 2: {
                selectedView.getLocationOnScreen(bigViewLoc);
                int buttonLeft = bigViewLoc[0];
                // Example: a cell at x 270 px and 270 px wide, with a 408 px popup, gives 270 +
                // (270 - 408) / 2 = 201.
                offsetXPx = buttonLeft + (selectedView.getWidth() - AppUtils.dipToPx(BabaApplication.getAppContext(), 136)) / 2;
                bigView.setBackgroundResource(R.drawable.sticker_bubble_middle);
                break;
            }
            // Not reached, since the position is never negative here.
            default: {
                offsetXPx = 0;
            }
        }
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, offsetXPx, offsetYPx);
        // Remembered so that a repeated call for this cell returns early.
        this.popupPosition = touchedPosition;
        return true;
    }

    @Override
    protected boolean shouldRegisterReceiver() {
        return false;
    }

    @Override
    public int getFragmentKey() {
        return -1;
    }

    private final class StickerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell per sticker in the set.
            return sticker.getStickerCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused; only the image URL and the tag change.
                convertView = LayoutInflater.from(BabaApplication.getAppContext()).inflate(R.layout.emoji_gif_item, null);
            }
            ImageViewEx emojiIcon = (ImageViewEx)convertView.findViewById(R.id.emoji_icon);
            // PNG thumbnails use the same 1-based numbering as clicks.
            emojiIcon.loadImage(StickerHelper.getPngUrl(sticker.getSid(), position + 1));
            convertView.setTag(position);
            return convertView;
        }
    }
}
