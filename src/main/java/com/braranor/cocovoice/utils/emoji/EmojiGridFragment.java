/*
 * Shows a grid of emojis from a serialized array and reports each tap twice: first to an
 * EmojiPanelListener, then to an EmojiconRecents that records it as recently used. The factory
 * methods put the array and the system-defaults flag into a bundle kept as saved state.
 * onViewCreated reads them back from that bundle to build the EmojiAdapter that feeds the grid.
 */
package com.braranor.cocovoice.utils.emoji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rockerhieu.emojicon.EmojiconRecents;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.emoji.Smile;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseFragment3;

import java.util.Arrays;

public class EmojiGridFragment extends BaseFragment3 implements
        AdapterView.OnItemClickListener {
    /**
     * Overwritten in both branches of onViewCreated before the adapter is built, so this initial
     * value never reaches the adapter.
     */
    private boolean useSystemDefaults = false;

    private Emojicon[] emojis;

    /**
     * Gets each tapped emoji after itemListener. It is only set through newInstanceWithOptions, so
     * it stays null for instances made any other way, such as RecentEmojiFragment.create.
     */
    private EmojiconRecents selectListener;

    private EmojiPanelListener itemListener;

    public void setItemListener(EmojiPanelListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Same as newInstanceWithOptions with system defaults turned off.
     */
    public static EmojiGridFragment newInstance(Emojicon[] data,
                                                EmojiconRecents listener, EmojiPanelListener itemListener) {
        return newInstanceWithOptions(data, listener, false, itemListener);
    }

    /**
     * The listeners become fields while only the emoji array and the flag go into the bundle.
     * onCreate2 is called directly with that bundle right after it is stored as saved state.
     */
    public static EmojiGridFragment newInstanceWithOptions(Emojicon[] data,
                                                           EmojiconRecents listener, boolean useSystemDefaults, EmojiPanelListener itemListener) {
        EmojiGridFragment emojiGridFragment = new EmojiGridFragment();
        emojiGridFragment.itemListener = itemListener;
        Bundle args = new Bundle();
        args.putSerializable("emojicons", data);
        args.putBoolean("useSystemDefaults", useSystemDefaults);
        emojiGridFragment.setSavedState(args);
        emojiGridFragment.setSelectListener(listener);
        emojiGridFragment.onCreate2(args);
        return emojiGridFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // Inflated with the application context and no parent, so the container argument is unused
        // and the view comes back unattached.
        View gridView = LayoutInflater.from(BabaApplication.getAppContext()).inflate(
                R.layout.emojicon_grid, null);
        return gridView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);

        Bundle arguments = getSavedState();
        // Without saved state, it falls back to Smile.DATA with system defaults off.
        if (arguments == null) {
            emojis = Smile.DATA;
            useSystemDefaults = false;
        } else {
            Object[] data = (Object[]) getSavedState().getSerializable("emojicons");
            // The deserialized array may come back typed as Object[], so it is copied into an Emojicon[]
            // instead of cast.
            emojis = Arrays.asList(data).toArray(new Emojicon[data.length]);
            useSystemDefaults = arguments.getBoolean("useSystemDefaults");
        }

        // The adapter works on either the array from saved state or the fallback, and grid taps
        // come back to onItemClick below.
        EmojiAdapter emojiAdapter = new EmojiAdapter(view.getContext(), emojis, useSystemDefaults);
        gridView.setAdapter(emojiAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Each listener is optional and called on its own, and the item listener sees the tap
        // first. Example: a smile tap reaches the panel listener, then goes to the controller,
        // which pushes it to recents.
        if (itemListener != null) {
            itemListener.onEmojiClicked((Emojicon) parent.getItemAtPosition(position));
        }

        if (selectListener != null) {
            selectListener.addRecentEmoji(view.getContext(), (Emojicon) parent.getItemAtPosition(position));
        }
    }

    private void setSelectListener(EmojiconRecents listener) {
        this.selectListener = listener;
    }

    @Override
    protected boolean shouldRegisterReceiver() {
        return false;
    }

    @Override
    public int getFragmentKey() {
        return -1;
    }
}
