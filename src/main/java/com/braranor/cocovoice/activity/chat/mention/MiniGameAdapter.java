/*
 * RecyclerView adapter that lists mini games, one layout per row. setItems swaps the backing list
 * without notifying the adapter, so callers must trigger a refresh themselves, and getItemCount
 * treats a null list as empty. bindItem picks a video view or an image view by how the logo URL
 * ends, and a row click reports its position and game to the optional listener.
 */
package com.braranor.cocovoice.activity.chat.mention;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.image.ImageRequest2;
import com.braranor.cocovoice.uiwidget.image.LoadCallback;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

import java.util.List;

public class MiniGameAdapter extends RecyclerView.Adapter {
	
	private List<MiniGamePB> items;
	
	private MiniGameClickListener clickListener;
	
	public interface MiniGameClickListener {
		void onGameClick(int index, MiniGamePB miniGame);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		// The cast holds because onCreateViewHolder only ever returns MiniGameViewHolder.
		bindItem((MiniGameViewHolder)viewHolder, i);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createItemHolder(viewGroup, i);
	}
	
	public void setItems(List<MiniGamePB> items)
	{
		this.items = items;
	}
	
	public MiniGameViewHolder createItemHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
		View view = mInflater.inflate(R.layout.chat_mention_game_item, parent, false);
		
		return new MiniGameViewHolder(view);
	}
	
	public void bindItem(MiniGameViewHolder holder, final int position)
	{
		// A missing list, an out-of-range position or a null game leaves the row as it was last
		// bound rather than failing.
		if (items == null || position < 0 || position >= items.size()) {
			return;
		}
		final MiniGamePB game = items.get(position);
		if (game == null) {
			return;
		}

		// mp4 logos play in the video view, others load as a plain image
		if (game.logo_url != null && game.logo_url.endsWith("mp4")) {
			holder.gameVideoView.setVisibility(View.VISIBLE);
			holder.gameIconView.setVisibility(View.GONE);
			// Both load callbacks are empty, so a failed logo load leaves the video view as it is.
			ImageRequest2 request = new ImageRequest2.ImageRequestBuilder2()
					.setUrl(game.logo_url)
					.setCallback(new LoadCallback() {

						@Override
						public void onLoadSuccess() {
						}

						@Override
						public void onLoadFailure() {
						}
					}).build();
			holder.gameVideoView.setSomaDraweeController(request);
		} else {
			holder.gameVideoView.setVisibility(View.GONE);
			holder.gameIconView.setVisibility(View.VISIBLE);
			holder.gameIconView.setImageURI(game.logo_url);
		}

		// Null name or description becomes an empty string, so a recycled row never keeps text
		// from another game.
		if(game.name != null) {
			holder.nameText.setText(game.name);
		}
		else {
			holder.nameText.setText("");
		}
		
		if(game.description != null) {
			holder.descText.setText(game.description);
		}
		else {
			holder.descText.setText("");
		}
		
		// Each bind installs a new listener capturing this row's position and game; clickListener
		// is read at click time, so a listener set after binding still receives clicks.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onGameClick(position, game);
				}
			}
		});
	}

	
	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}
	
	public void setClickListener(MiniGameClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

}
