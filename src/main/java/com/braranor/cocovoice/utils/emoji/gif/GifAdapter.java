/*
 * Cells are built in code by GifViewHolder.create, which GifEmojiAdapter also uses. Each bind
 * starts loading the GIF with a fresh controller and shows a spinner until the load succeeds or
 * fails. Tap and long-press listeners are set on every bind, holding the position and model of
 * that bind.
 */
package com.braranor.cocovoice.utils.emoji.gif;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.uiwidget.cpv.CircularProgressView;
import com.braranor.cocovoice.uiwidget.image.AnimatedImageView;
import com.braranor.cocovoice.uiwidget.image.SomaControllerListener;
import com.braranor.cocovoice.uiwidget.image.SomaDraweeController;

import java.util.List;

/**
 * The favourite GIFs of the emoji panel, one playing GIF a cell; taps and long presses go to the
 * delegate.
 */
public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {

    public interface GifAdapterDelegate {
        void onGifClicked(int position, GifModel gifModel);

        void onGifLongClicked(int position, GifModel gifModel);
    }

    /**
     * May be null, in which case getItemCount gives 0. getData returns this same list.
     */
    private List<GifModel> data;
    private GifAdapterDelegate delegate;

    public void setDelegate(GifAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    public List<GifModel> getData() {
        return data;
    }

    public void setData(List<GifModel> data) {
        // Does not notify the RecyclerView; the caller must call a notify method for the change to
        // show.
        this.data = data;
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return GifViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, final int position) {
        // position and gif are captured when the cell is bound; setting a listener again replaces
        // the one from the cell's earlier binding.
        final GifModel gif = data.get(position);
        holder.bind(gif);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate is read at tap time, so a delegate set after binding still gets the
                // tap. With none set, the tap is ignored.
                if (delegate != null) {
                    delegate.onGifClicked(position, gif);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (delegate != null) {
                    delegate.onGifLongClicked(position, gif);
                }
                // Returning true consumes the long press, so a click does not follow it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /** A GIF cell: the playing GIF, with a spinner until it is loaded. */
    public static class GifViewHolder extends RecyclerView.ViewHolder {
        final AnimatedImageView gifView;
        final CircularProgressView progressView;

        private GifViewHolder(View itemView, AnimatedImageView gifView, CircularProgressView progressView) {
            super(itemView);
            this.gifView = gifView;
            this.progressView = progressView;
        }

        static GifViewHolder create(ViewGroup parent) {
            // Sizes are given in dp and turned into pixels. For example, density 2.0 gives a row
            // of 80 × 2 = 160 px and a padding of 4 px.
            float density = parent.getResources().getDisplayMetrics().density;
            FrameLayout cell = new FrameLayout(parent.getContext());
            // The height comes from GifGridLayoutManager.ROW_HEIGHT_DP, so cells match that
            // manager's rows.
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (GifGridLayoutManager.ROW_HEIGHT_DP * density)));
            int padding = (int) (2 * density);
            cell.setPadding(padding, padding, padding, padding);
            AnimatedImageView gifView = new AnimatedImageView(parent.getContext());
            gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(gifView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            CircularProgressView progressView = new CircularProgressView(parent.getContext());
            // A FrameLayout draws children in the order added, so the centred spinner sits above
            // the GIF.
            cell.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new GifViewHolder(cell, gifView, progressView);
        }

        void bind(GifModel gif) {
            // Shown again on each bind because a recycled cell may have hidden it for its earlier
            // GIF.
            progressView.setVisibility(View.VISIBLE);
            // A new controller on every bind replaces the one of the cell's earlier GIF;
            // setPrevUrl is given the model's preview URL and setUrl its playable one.
            gifView.setSomaDraweeController(new SomaDraweeController.Builder().setUrl(gif.getPlayAbleUrl())
                    .setPrevUrl(gif.getPrevUrl()).setController(new SomaControllerListener() {
                        @Override
                        public void onFinalImageSet() {
                            // Success and failure both hide the spinner, so a failed load does not
                            // leave it spinning.
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure() {
                            progressView.setVisibility(View.GONE);
                        }
                    }).build());
        }
    }
}
