/*
 * newInstance stores the emoji array in the bundle args, keeps recents and the listener as plain
 * fields, and calls onCreate itself with those args. onViewCreated reads the array back from the
 * args and fills the grid. A tap on a grid item goes first to the listener, then into the recents.
 */
package com.braranor.cocovoice.utils.emoji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.SomaBaseFragment;
import com.rockerhieu.emojicon.EmojiconRecents;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.Arrays;

/**
 * Emoji grid page of the EmojiWidget panels. A click tells the click listener, then the recents
 * listener.
 */
public class EmojiconGridFragment extends SomaBaseFragment implements AdapterView.OnItemClickListener {

    private EmojiconRecents recents;
    private OnEmojiOrBackClickListener mOnEmojiOrBackClickListener;

    public static EmojiconGridFragment newInstance(Emojicon[] emojicons, EmojiconRecents recents, OnEmojiOrBackClickListener listener) {
        EmojiconGridFragment fragment = new EmojiconGridFragment();
        Bundle args = new Bundle();
        // Written under "emojicons" as a Serializable; onViewCreated reads it back under the same
        // key.
        args.putSerializable("emojicons", emojicons);
        args.putBoolean("useSystemDefaults", false);
        fragment.setBundleArgs(args);
        // These are not in the bundle, so they exist only on this instance and are null on one
        // built another way.
        fragment.recents = recents;
        fragment.mOnEmojiOrBackClickListener = listener;
        fragment.onCreate(args);
        return fragment;
    }

    public void setmOnEmojiOrBackClickListener(OnEmojiOrBackClickListener listener) {
        mOnEmojiOrBackClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the application context and no parent, so container and savedInstanceState
        // play no part. EmojiPagersAdapter later adds the view with MATCH_PARENT size.
        return LayoutInflater.from(BabaApplication.getAppContext()).inflate(R.layout.emojicon_grid, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getBundleArgs();
        // Needs args holding "emojicons", as newInstance sets them; without them data is null and
        // the next line throws.
        Object[] data = (Object[]) args.getSerializable("emojicons");
        // The array may come back as Object[], so it is copied into an Emojicon[].
        Emojicon[] emojicons = Arrays.asList(data).toArray(new Emojicon[data.length]);
        GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
        // view.getContext() is the application context, because the view was inflated with it.
        gridView.setAdapter(new EmojiAdapter(view.getContext(), emojicons, args.getBoolean("useSystemDefaults")));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);
        if (mOnEmojiOrBackClickListener != null) {
            mOnEmojiOrBackClickListener.onEmojiconClicked(emojicon);
        }
        // Runs after the listener, so the listener sees the tap before the recents list changes.
        if (recents != null) {
            recents.addRecentEmoji(view.getContext(), emojicon);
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
}
