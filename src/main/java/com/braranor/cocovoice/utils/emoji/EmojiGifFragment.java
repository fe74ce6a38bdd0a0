/*
 * Shows the user's favourite GIFs in a grid and reports taps to the listener given at
 * construction. initViews builds a GifAdapter that calls back into this fragment. It also builds a
 * GifGridLayoutManager subclass that sizes each item from its GifModel's width and height and
 * supplies the grid's span sizes. updateEmojiGif reloads the list from GifDao when forced or when
 * the DAO reports a change, then marks that change as consumed. A tap passes the GIF to the
 * listener. A long press asks for confirmation and only then asks the listener to delete it; the
 * fragment does not remove it itself.
 */
package com.braranor.cocovoice.utils.emoji;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.SomaBaseFragment;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.GifDao;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.utils.emoji.gif.GifAdapter;
import com.braranor.cocovoice.utils.emoji.gif.GifGridLayoutManager;

public class EmojiGifFragment extends SomaBaseFragment implements GifAdapter.GifAdapterDelegate {

    private RecyclerView recyclerView;
    private GifAdapter adapter;
    private GifGridLayoutManager layoutManager;

    private OnEmojiOrBackClickListener listener;

    /**
     * The listener may be null, in which case taps and confirmed deletes do nothing.
     */
    public EmojiGifFragment(OnEmojiOrBackClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with the application context and no parent, so the root view's layout_
        // attributes from the XML are not applied here.
        View parentview = LayoutInflater.from(BabaApplication.getAppContext()).inflate(R.layout.emoji_gif_container, null);
        initViews(parentview);
        return parentview;
    }

    private void initViews(View parentview) {

        recyclerView = (RecyclerView) parentview.findViewById(R.id.recycler_view);

        adapter = new GifAdapter();
        adapter.setDelegate(this);

        layoutManager = new GifGridLayoutManager(getContext(), 100) {
            @Override
            protected GifGridLayoutManager.GifSize getSizeForItem(int i) {
                // With no data set yet, an empty GifSize with default dimensions is returned.
                GifModel gifModel = adapter.getData() == null ? null : (GifModel) adapter.getData().get(i);
                GifSize size = new GifSize();
                if (gifModel != null) {
                    size.setWidth(gifModel.getWidth());
                    size.setHeight(gifModel.getHeight());
                }
                return size;
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Delegates to the layout manager, so each item's span follows the size that
                // getSizeForItem reported.
                return layoutManager.getSpanSizeForItem(position);
            }
        });
        recyclerView.setAdapter(adapter);

        // Forced so the first display loads from the DAO regardless of its change flag.
        updateEmojiGif(true);
    }

    public void updateEmojiGif(boolean forceUpdate) {
        if (adapter != null) {
            GifDao gifDao = CocoDBFactory.getInstance().getGifDao();
            // Without force, nothing is reloaded unless the DAO reports a change.
            // onDataChangeConsumed is called only after a reload has happened.
            if (gifDao != null && (forceUpdate || gifDao.hasDataChange())) {
                adapter.setData(gifDao.getFavGifModelList());
                adapter.notifyDataSetChanged();
                gifDao.onDataChangeConsumed();
            }
        }
    }

    @Override
    public int getFragmentIndex() {
        return -1;
    }

    @Override
    protected boolean needRegistBroadcast() {
        return false;
    }


    @Override
    public void onGifClicked(int position, GifModel gifModel) {
        if (listener != null) {
            listener.onGifClicked(gifModel);
        }
    }

    @Override
    public void onGifLongClicked(int position, final GifModel gifModel) {
        // The dialog is built on CocoBaseActivity.currentActivity and cannot be dismissed with the
        // back key; Cancel only closes it.
        CocoAlertDialog.newBuilder(CocoBaseActivity.currentActivity)
                .setTitle(com.elvirio.R.string.app_name)
                .setMessage(R.string.baba_chats_deletegif_alert)
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onGifClickDelete(gifModel);
                        }
                    }
                })
                .setCancelable(false).create().show();
    }

}
