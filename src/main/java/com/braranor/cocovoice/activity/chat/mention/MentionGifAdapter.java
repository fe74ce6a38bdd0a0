/*
 * Binds a list of GifModel items into cells that are 80 dp tall, with widths taken from each GIF's
 * aspect ratio. Each cell loads its image through a SomaDraweeController given the playable and
 * preview URLs and shows a spinner until the final image is set. Clicks and reaching the last item
 * go to the MentionGifDelegate. setData only swaps the list reference, so the caller must notify
 * the adapter afterwards.
 */
package com.braranor.cocovoice.activity.chat.mention;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.uiwidget.image.SomaControllerListener;
import com.braranor.cocovoice.uiwidget.image.SomaDraweeController;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.List;

public class MentionGifAdapter extends RecyclerView.Adapter<MentionGifItemViewHolder> {

    /**
     * Holds the caller's list by reference and never copies it; a null list shows no items.
     */
    private List<GifModel> gifs;
    private MentionGifDelegate delegate;

    /**
     * Does not call notifyDataSetChanged; the caller must refresh the view.
     */
    public void setData(List<GifModel> data) {
        this.gifs = data;
    }

    @Override
    public MentionGifItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_mention_gif_item, parent, false);
        return new MentionGifItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MentionGifItemViewHolder holder, final int position) {
        // Positions outside the current list are skipped, leaving the holder as it was.
        if (gifs == null || position < 0 || position >= gifs.size()) {
            return;
        }
        final GifModel gif = gifs.get(position);

        int height = gif.getHeight();
        int width = gif.getWidth();
        // A zero side would divide by zero, so such an item is shown as a square cell.
        // For 320x240, per is 1.333, so at 80 dp tall the cell is about 107 dp wide.
        float per = (height == 0 || width == 0) ? 1.0f : width * 1.0f / height;

        // HelperFunc.dp converts 80 dp to pixels; the same value fixes the height, so only the
        // width varies between cells.
        int pxWidth = (int) (per * HelperFunc.dp(80.0f));
        ViewGroup.LayoutParams layoutParams = holder.gifView.getLayoutParams();
        layoutParams.width = pxWidth;
        layoutParams.height = HelperFunc.dp(80.0f);
        holder.gifView.setLayoutParams(layoutParams);

        // The controller gets the playable URL and the preview URL; only onFinalImageSet changes
        // the cell, and a failure leaves the spinner showing.
        SomaDraweeController controller = new SomaDraweeController.Builder().setUrl(gif.getPlayAbleUrl())
                .setPrevUrl(gif.getPrevUrl()).setController(new SomaControllerListener() {
                    @Override
                    public void onFinalImageSet() {
                        holder.circularProgressView.setVisibility(View.GONE);
                        holder.circularProgressView.clearAnimation();
                    }

                    @Override
                    public void onFailure() {
                    }
                }).build();

        holder.gifView.setSomaDraweeController(controller);

        // The click reports the position and gif captured at bind time.
        holder.gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onGifClicked(position, gif);
                }
            }
        });
        // Shown on every bind, recycled holders included, until onFinalImageSet hides it.
        holder.circularProgressView.setVisibility(View.VISIBLE);

        // 加载更多
        if (position == getItemCount() - 1 && delegate != null) {
            // Runs on every bind of the last item, so scrolling it back into view calls onLoadMore
            // again.
            delegate.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return gifs == null ? 0 : gifs.size();
    }

    public void setOnGifClickListener(MentionGifDelegate l) {
        this.delegate = l;
    }

    public interface MentionGifDelegate {

        /**
         * 加载更多
         */
        public void onLoadMore();

        /**
         * 点击Gif
         * 
         * @param position
         */
        public void onGifClicked(int position, GifModel gifModel);

    }
}
