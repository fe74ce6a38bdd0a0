/*
 * Shows the user's saved GIFs in a RecyclerView grid and forwards selection and deletion requests
 * to an EmojiPanelListener. createView inflates the layout and wires the adapter and a
 * GifGridLayoutManager. The layout manager reads each GIF's width and height from the adapter to
 * work out item size and span count. loadGifs pulls the list from GifDao, either forced at setup
 * or later when the DAO reports changes. A long press asks for confirmation before passing the GIF
 * on for deletion.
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
import com.braranor.cocovoice.activity.base.BaseFragment3;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.GifDao;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.emoji.gif.GifEmojiAdapter;
import com.braranor.cocovoice.utils.emoji.gif.GifGridLayoutManager;

public class GifEmojiFragment extends BaseFragment3 implements GifEmojiAdapter.GifActionCallback{
    private RecyclerView recyclerView;
    private GifEmojiAdapter gifAdapter;
    private GifGridLayoutManager layoutManager;

    private EmojiPanelListener listener;

    /**
     * The listener is held directly. A null listener makes clicks and confirmed deletes do
     * nothing.
     */
    public GifEmojiFragment(EmojiPanelListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected boolean shouldRegisterReceiver() {
        return false;
    }

    @Override
    public int getFragmentKey() {
        // -1 together with shouldRegisterReceiver returning false keeps the fragment out of the
        // base class's keyed and broadcast handling.
        return -1;
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated with the application context and no parent. Views and layout parameters do not
        // take the hosting activity's theme or container.
        View view = LayoutInflater.from(BabaApplication.getAppContext()).inflate(R.layout.emoji_gif_container, null);
        initViews(view);
        return view;
    }


    private void initViews(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        gifAdapter = new GifEmojiAdapter();
        gifAdapter.setCallback(this);
        // Item sizes come from each GifModel's stored dimensions. When the adapter has no list
        // yet, an empty ItemSize is returned.
        layoutManager = new GifGridLayoutManager(getContext(), 100) {
            @Override
            protected ItemSize getItemSize(int position) {
                GifModel gifModel =  gifAdapter.getGifs() == null ? null : gifAdapter.getGifs().get(position);
                ItemSize itemSize = new ItemSize();
                if( gifModel != null ){
                    itemSize.setWidth( gifModel.getWidth() );
                    itemSize.setHeight( gifModel.getHeight());
                }
                return itemSize;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // Span sizes are delegated back to the custom layout manager, so each item's width in grid
        // columns follows the size it computed.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return layoutManager.getSpanSize(position);
            }
        });
        recyclerView.setAdapter(gifAdapter);
        // Always loads on first build, whatever the DAO's change flag says.
        loadGifs(true);
    }

    public void loadGifs(boolean force){
        // Before createView has run there is no adapter, so calls from outside are ignored until
        // the view exists.
        if( gifAdapter == null){
            return;
        }
        GifDao gifDao = DaoManager.getInstance().getGifDao();
        if( gifDao == null){
            return;
        }
        // Reloads when forced or when hasGifChanges reports true. The list is read and handed to the
        // adapter before clearGifChanges runs.
        if( force || gifDao.hasGifChanges()){
            gifAdapter.setGifs( gifDao.getAllGifs());
            gifAdapter.notifyDataSetChanged();
            gifDao.clearGifChanges();
        }
    }

    @Override
    public void onGifClick(int position, GifModel gifModel) {
        if(listener != null ){
            listener.onGifClicked(gifModel);
        }
    }


    @Override
    public void onGifLongClick(int position, final GifModel gifModel) {
        // Shown on the current foreground activity, since the dialog needs an activity rather than
        // the application context. It cannot be cancelled, so the user must choose Cancel or OK.
        // Only OK reaches the listener.
        AlertDialogBuilder.with(CocoBaseActivity.foregroundActivity)
            .setTitle(com.norlanex.mdt.R.string.app_name).setMessage(R.string.baba_chats_deletegif_alert)
            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listener != null ){
                        listener.onGifLongClicked(gifModel);
                    }
                }
            }).setCancelable(false).build().show();
    }


}
