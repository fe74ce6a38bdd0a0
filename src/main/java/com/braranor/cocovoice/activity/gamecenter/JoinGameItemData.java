/*
 * Describes one joined-game entry in the game center list and binds it to a row showing title,
 * description, logo, player counts and up to three cover images. generateFromPb builds an entry
 * from the protobuf's base ad info plus its cover URL list. creatItemView registers the row's
 * child views in the holder, and drawItemView looks them up by id to fill them. The cover click
 * listener reads the same coverUrls list to open a picture viewer at the tapped index.
 */
package com.braranor.cocovoice.activity.gamecenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.util.CustomPictureViewerActivity;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.device.ScreenTool;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;
import com.selvevik.javaserver.misc.proto.GameCenterJointAdInfoPB;

import java.util.List;

public class JoinGameItemData extends GameItemData {

    /**
     * Cover image URLs taken from the protobuf; may be null, and only the first three are shown in
     * the row.
     */
    private List<String> coverUrls;

    @Override
    public int getItemLayout() {
        return R.layout.list_item_game_join;
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        Resources resources = convertView.getContext().getResources();
        operation = ((TextView)holder.get(R.id.tv_operation));
        initOperation(operation);
        holder.get(R.id.fl_operation).setOnClickListener(clickListener);

        ((TextView)holder.get(R.id.tv_game_name)).setText(app_title);
        ((TextView)holder.get(R.id.tv_game_des)).setText(app_abstract);
        ((SimpleDraweeView)holder.get(R.id.iv_game_head)).setImageURI(app_logo_url);

        String friendDes;
        // When friends play, the text has two lines: the friend count, a newline, then the total
        // players line. Otherwise only the total players line is shown.
        if (getFriendPlayCount() > 0) {
            friendDes = resources.getString(R.string.baba_gamecenter_frienddesc, "" + getFriendPlayCount());
            friendDes += "\n"+resources.getString(R.string.baba_gamecenter_peopledesc, ""+app_players);
        } else {
            friendDes = resources.getString(R.string.baba_gamecenter_peopledesc, ""+app_players);
        }
        ((TextView)holder.get(R.id.tv_player_number)).setText(friendDes);
        operation.setTag(ad_id);

        if (coverUrls != null && coverUrls.size() != 0) {
            // A list holding one empty URL counts as no covers and hides the image strip, the same
            // as a null or empty list.
            if (coverUrls.size() == 1 && TextUtils.isEmpty(coverUrls.get(0))) {
                holder.get(R.id.ll_images).setVisibility(View.GONE);
            } else {
                holder.get(R.id.ll_images).setVisibility(View.VISIBLE);
                // Height keeps a 16:27 ratio of the screen width minus 54dp. For example, a 1080px
                // screen at density 3 gives (1080-162)*16/27 = 544px.
                int width = ScreenTool.getScreenWidth() - HelperFunc.dp(32);
                int height = (ScreenTool.getScreenWidth() - HelperFunc.dp(54)) * 16 / 27;
                ViewGroup.LayoutParams layoutParams = holder.get(R.id.ll_images).getLayoutParams();
                // The computed width is used only when the strip has no layout params yet;
                // existing params keep their width and get only the new height.
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(width, height);
                } else {
                    layoutParams.height = height;
                }
                holder.get(R.id.ll_images).setLayoutParams(layoutParams);
                // One light gray drawable is shared by every cover's loadImage call.
                ColorDrawable drawable = new ColorDrawable(resources.getColor(R.color.color_f0f0f0));
                ((ImageViewEx)holder.get(R.id.iv_cover1)).loadImage(coverUrls.get(0), drawable);
                holder.get(R.id.iv_cover1).setOnClickListener(coverClickListener);
                if (coverUrls.size() >= 2) {
                    holder.get(R.id.iv_cover2).setVisibility(View.VISIBLE);
                    ((ImageViewEx) holder.get(R.id.iv_cover2)).loadImage(coverUrls.get(1), drawable);
                    holder.get(R.id.iv_cover2).setOnClickListener(coverClickListener);
                } else {
                    // Unused slots become INVISIBLE rather than GONE, so they keep their space.
                    // They also lose their click listener, so a reused row can't open an index
                    // past the list.
                    holder.get(R.id.iv_cover2).setVisibility(View.INVISIBLE);
                    holder.get(R.id.iv_cover2).setOnClickListener(null);
                }
                if (coverUrls.size() >= 3) {
                    holder.get(R.id.iv_cover3).setVisibility(View.VISIBLE);
                    ((ImageViewEx) holder.get(R.id.iv_cover3)).loadImage(coverUrls.get(2), drawable);
                    holder.get(R.id.iv_cover3).setOnClickListener(coverClickListener);
                } else {
                    holder.get(R.id.iv_cover3).setVisibility(View.INVISIBLE);
                    holder.get(R.id.iv_cover3).setOnClickListener(null);
                }
            }
        } else {
            holder.get(R.id.ll_images).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the picture viewer on the whole cover list, starting at the index that matches the
     * tapped view; any other view id does nothing.
     */
    private View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_cover1:
                    CustomPictureViewerActivity.start(v.getContext(), coverUrls, 0);
                    break;
                case R.id.iv_cover2:
                    CustomPictureViewerActivity.start(v.getContext(), coverUrls, 1);
                    break;
                case R.id.iv_cover3:
                    CustomPictureViewerActivity.start(v.getContext(), coverUrls, 2);
                    break;
            }
        }
    };
    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        // Each child id is registered in the holder here. Any id that drawItemView fetches with
        // holder.get must appear in this list.
        View view = super.creatItemView(context, holder, position, parent);
        holder.set(view, R.id.iv_game_head);
        holder.set(view, R.id.tv_operation);
        holder.set(view, R.id.tv_game_name);
        holder.set(view, R.id.tv_game_des);
        holder.set(view, R.id.tv_player_number);
        holder.set(view, R.id.fl_operation);
        holder.set(view, R.id.ll_images);
        holder.set(view, R.id.iv_cover1);
        holder.set(view, R.id.iv_cover2);
        holder.set(view, R.id.iv_cover3);
        return view;
    }

    /**
     * Returns null for a null protobuf, but throws IllegalArgumentException when its base info is
     * missing.
     */
    public static JoinGameItemData generateFromPb( GameCenterJointAdInfoPB joinPb ) {
        if (joinPb == null) {
            return null;
        }
        GameCenterAdInfoPB base = joinPb.base;
        if (base == null) {
            throw new IllegalArgumentException("base GameAdInfo is null") ;
        } else {
            JoinGameItemData data = new JoinGameItemData();
            data.ad_id = base.ad_id;
            data.app_abstract = base.app_abstract;
            data.app_download_url = base.app_download_url;
            data.app_logo_url = base.app_logo_url;
            data.app_open = base.app_open;
            // app_players is overwritten only when the protobuf carries a value; otherwise the
            // field keeps its default.
            if (null != base.app_players) {
                data.app_players = base.app_players;
            }
            data.app_title= base.app_title;

            // The protobuf's list reference is stored directly, so the click listener later opens
            // the viewer on that same list.
            data.coverUrls = joinPb.cover_url;
            data.type = 3;
            return data;
        }
    }
}
