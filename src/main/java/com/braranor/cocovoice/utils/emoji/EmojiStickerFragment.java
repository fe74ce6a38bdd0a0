/*
 * Shows one sticker set as a four-column grid of thumbnails, reports taps to the supplied
 * listener, and previews a sticker in a popup on long press. The adapter draws each cell's
 * thumbnail from the set id and a one-based sticker index. The long-click handler builds or reuses
 * a single popup that plays the downloaded animated sticker above the pressed cell. The grid's
 * touch listener dismisses that popup when the finger lifts or the gesture is cancelled.
 * popupPosition links these steps: it stops the same cell from re-showing the popup and is reset
 * to -1 on release.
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
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.SomaBaseFragment;
import com.braranor.cocovoice.activity.helper.StickerHelper;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.download.DownLoadManager;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.HelperFunc;

public class EmojiStickerFragment extends SomaBaseFragment {
    private StickerModel sticker;
    private PopupWindow popupWindow;
    /**
     * -1 means no cell is being previewed; showPopup sets it to the previewed position and the
     * touch listener resets it.
     */
    private int popupPosition = -1;
    private int longPressPosition = -1;
    private OnEmojiOrBackClickListener clickListener;

    /**
     * The sticker must be non-null before the view is created, because the adapter count, the
     * click handler and the popup all read it.
     */
    public EmojiStickerFragment(OnEmojiOrBackClickListener clickListener, StickerModel sticker) {
        this.clickListener = clickListener;
        this.sticker = sticker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid is built in code with the application context, not inflated from a layout.
        GridView grid = new GridView(BabaApplication.getAppContext());
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setNumColumns(4);
        grid.setSelector(R.color.transparent);
        grid.setBackgroundColor(BabaApplication.getAppContext().getResources().getColor(android.R.color.transparent));

        grid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    // Grid positions are zero-based but sticker indices are one-based, so the
                    // first cell (position 0) reports sticker 1; thumbnail and preview URLs use
                    // the same +1.
                    clickListener.onStickerClicked(sticker.getSid(), position + 1);
                }
            }
        });
        grid.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPopup(parent, position);
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire for that gesture.
                return true;
            }
        });

        grid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                int action = event.getAction();
                // On release or cancel both positions reset to -1, so a later long press on the
                // same cell can show the preview again.
                if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
                    if (popupWindow != null) {
                        // Hands touch interception back to the parent, undoing the request
                        // showPopup made when the preview opened.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        popupWindow.dismiss();
                        result = false;
                    }
                    popupPosition = -1;
                    longPressPosition = -1;
                }
                // Always false, so the GridView still processes the event for its own click and
                // scroll handling.
                return result;
            }
        });
        StickerGridAdapter adapter = new StickerGridAdapter();
        grid.setAdapter(adapter);
        return grid;
    }

    private final class StickerGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sticker.getStickerCount();
        }

        @Override
        public Object getItem(int position) {
            // Cells are identified only by position, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused and only get a new thumbnail; new cells are inflated
            // without a parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(BabaApplication.getAppContext()).inflate(R.layout.emoji_gif_item, null);
            }
            ((ImageViewEx) convertView.findViewById(R.id.emoji_icon)).loadImage(StickerHelper.getThumbUrl(sticker.getSid(),
                    (position + 1)));

            convertView.setTag(position);
            return convertView;
        }
    }

    private boolean showPopup(View v, int position) {
        // Out-of-range positions and a repeat long press on the cell already previewed both fall
        // through to return false.
        if (position >= 0 && position < ((GridView) v).getAdapter().getCount()) {
            if (popupPosition != position) {
                boolean result = false;
                // Keeps the parent from taking over the gesture while the preview is up; the
                // grid's touch listener releases this on finger up.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                View contentView;
                // The popup is created once at 136dp square and reused. It is neither focusable
                // nor touchable, so touches keep going to the grid and its listener sees the
                // release.
                if (popupWindow == null) {
                    contentView = LayoutInflater.from(BabaApplication.getAppContext()).inflate(R.layout.emoji_gif_popup,
                            null);
                    popupWindow = new PopupWindow(contentView,
                            HelperFunc.dip2pixel(BabaApplication.getAppContext(), 136),
                            HelperFunc.dip2pixel(BabaApplication.getAppContext(), 136),
                            true);
                    popupWindow.setFocusable(false);
                    popupWindow.setTouchable(false);
                    popupWindow.setOutsideTouchable(false);

                } else {
                    contentView = popupWindow.getContentView();
                }
                final SimpleDraweeView icon = (SimpleDraweeView) contentView
                        .findViewById(R.id.emoji_gif_popup_icon);
                int sid = (int) sticker.getSid();
                // The animated file is loaded, from its local download path with autoplay, only
                // when downloadFile returns non-null. Otherwise the preview keeps whatever
                // controller it already had.
                if (DownLoadManager.downloadFile(StickerHelper.getStickerUrl
                        (sid, position + 1)) != null) {
                    String gifPath = DownLoadManager.getDownloadFilePathByUrl
                            (StickerHelper.getStickerUrl(sid, position + 1));
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("file://" + gifPath))
                            .build();
                    icon.setController(controller);
                }

                int[] location = new int[2];
                v.getLocationOnScreen(location);
                GridView grid = (GridView) v;
                // getChildAt counts only visible children, so the adapter position is offset by
                // the first visible one; for example, position 9 with first visible 4 gives child
                // 5.
                View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
                child.getLocationOnScreen(location);
                // Places the popup's top edge 136 scaled units above the pressed cell's top.
                int y = location[1] - HelperFunc.scale(136);
                int x = 0;
                // Column picks placement and bubble shape. Column 0 is pinned 10dp from the left
                // and column 3 10dp from the right screen edge. Columns 1 and 2 are centred on the
                // cell: a cell at x 200 and 180px wide with a 136px popup gives 200 + (180 − 136)
                // / 2 = 222.
                int column = position % 4;
                int margin = HelperFunc.dip2pixel(BabaApplication.getAppContext(), 10);
                switch (column) {
                    case 0:
                        x = margin;
                        contentView.setBackgroundResource(R.drawable.sticker_bubble_left);
                        break;
                    case 2:
                    case 1:
                        child.getLocationOnScreen(location);
                        x = location[0] + (child.getWidth() - HelperFunc.dip2pixel(
                                BabaApplication.getAppContext(), 136)) / 2;
                        contentView.setBackgroundResource(R.drawable.sticker_bubble_middle);
                        break;
                    case 3:
                        x = BabaApplication.getAppContext().getResources().getDisplayMetrics()
                                .widthPixels - HelperFunc.dip2pixel(
                                BabaApplication.getAppContext(), 136) - margin;
                        contentView.setBackgroundResource(R.drawable.sticker_bubble_right);
                        break;
                }
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
                result = true;
                // Recorded so a further long press on this cell does not rebuild the popup.
                popupPosition = position;
                return result;
            }
        }

        return false;
    }

    @Override
    public int getFragmentIndex() {
        return -1;
    }

    @Override
    protected boolean needRegistBroadcast() {
        return false;
    }

}
