/*
 * Shows recently used emoji in a grid backed by the shared EmojiconRecentsManager, and inherits
 * click handling from EmojiconGridFragment. addRecentEmoji pushes an emoji into the manager and
 * redraws the grid only while its adapter exists.
 */
package com.braranor.cocovoice.utils.emoji;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.braranor.baba.R;
import com.rockerhieu.emojicon.EmojiconRecents;
import com.rockerhieu.emojicon.EmojiconRecentsManager;
import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconRecentsGridFragment extends EmojiconGridFragment implements EmojiconRecents {

	private EmojiRecentsAdapter mAdapter;
	private boolean useSystemDefault = false;

	public static EmojiconRecentsGridFragment newInstance() {
		return newInstance(false);
	}

	public static EmojiconRecentsGridFragment newInstance(
			boolean useSystemDefault) {
		EmojiconRecentsGridFragment instance = new EmojiconRecentsGridFragment();

		Bundle args = new Bundle();
		args.putBoolean("useSystemDefaults", useSystemDefault);
		instance.setBundleArgs(args);
		// newInstance calls onCreate itself, so the flag is read before the fragment is shown.
		instance.onCreate(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the flag falls back to false.
		if (getBundleArgs() != null) {
			useSystemDefault = getBundleArgs().getBoolean("useSystemDefaults");
		} else {
			useSystemDefault = false;
		}
	}

	@Override
	public void onViewCreated(View rootView, Bundle state) {

		EmojiconRecentsManager recents = EmojiconRecentsManager.getInstance(rootView.getContext());
		mAdapter = new EmojiRecentsAdapter(rootView.getContext(), recents, useSystemDefault);

		GridView gridView = (GridView) rootView.findViewById(R.id.Emoji_GridView);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Until the view is made again, addRecentEmoji only stores the emoji, without a redraw.
		mAdapter = null;
	}

	@Override
	public void addRecentEmoji(Context context, Emojicon emojicon) {
		EmojiconRecentsManager recents = EmojiconRecentsManager.getInstance(context);
		recents.push(emojicon);

		// Update the adapter
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
