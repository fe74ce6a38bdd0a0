/*
 * Grid row that shows up to two group cards side by side. createView registers the two card
 * containers in the ViewCache, and bindView fills each one from its GroupModel: a tag label, a
 * display name with emoji, member count over capacity, and a square avatar. A null group leaves
 * its card invisible, so the row can hold a single card. Taps go to the listener set with
 * setListener, which is read when the click happens, so it can be set after binding.
 */
package com.braranor.cocovoice.activity.social.groupnearby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.social.groupnearby.GroupTagUtils;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.DisplayUtils;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

public class NearbyGroupItem extends BaseListItem {
    private GroupModel leftGroup;
    private GroupModel rightGroup;
    private OnGroupClickListener listener;

    public interface OnGroupClickListener {
        void onGroupClick(GroupModel group);
    }

    /**
     * Computed once when the class loads: half the screen width minus 21dp in pixels. For example,
     * a 1080px screen at density 3 gives 540 - 63 = 477px, used for both avatar sides.
     */
    private static int thumbSize = DisplayUtils.ScreenUtil.getScreenWidth() / 2 - (int) AppUtils.dpToPx(21);

    public void setListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    public NearbyGroupItem(GroupModel leftGroup, GroupModel rightGroup) {
        this.leftGroup = leftGroup;
        this.rightGroup = rightGroup;
    }

    @Override
    public void bindView(ViewCache viewCache, int index, View v, ViewGroup parent) {
        View group1 = viewCache.getView2(R.id.group1);
        View group2 = viewCache.getView2(R.id.group2);
        bindGroup(group1, leftGroup, v.getContext());
        bindGroup(group2, rightGroup, v.getContext());
    }

    private void bindGroup(View groupView, final GroupModel group, Context context) {
        // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
        if (group == null) {
            groupView.setVisibility(View.INVISIBLE);
        } else {
            // A new listener capturing this group is set on every bind, so a reused card view
            // reports the group it currently shows.
            groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupClick(group);
                    }
                }
            });

            groupView.setVisibility(View.VISIBLE);
            TextView tagTV = (TextView) groupView.findViewById(R.id.tag_row_text);
            SocialGroupTag type = GroupTagUtils.getTagByIndex(group.getTag());
            int tagNameRes = GroupTagUtils.getTagNameRes(type);
            // A non-positive resource id is taken as no known tag, and the label is cleared so a
            // reused view shows no stale tag.
            if (tagNameRes > 0) {
                tagTV.setText("#" + AppUtils.getString(tagNameRes));
            } else {
                tagTV.setText("");
            }
            TextView nameTV = (TextView) groupView.findViewById(R.id.name_row_text);
            EmojiManager.setEmojiText(nameTV, group.getDisplayName());

            TextView membersTV = (TextView) groupView.findViewById(R.id.membercount_row_text);
            // Current members over capacity, for example 12/50.
            membersTV.setText(group.getSimpleMemberCount() + "/" + group.getMaxCount());

            SimpleDraweeView avatarIcon = (SimpleDraweeView) groupView.findViewById(R.id.group_avatar);
            // appendSizeSuffix adds the square thumbSize to the original avatar URL before the
            // Fresco view loads it.
            avatarIcon.setImageURI(ImageUrlUtils.appendSizeSuffix(group.getGroupOriginalAvatar(), thumbSize, thumbSize));
        }
    }


    @Override
    public View createView(Context context, ViewCache viewCache, int index, ViewGroup parent) {
        View v = super.createView(context, viewCache, index, parent);
        // Both card containers are registered here so bindView can fetch them by id with getView2.
        viewCache.setViewFor(v, R.id.group1);
        viewCache.setViewFor(v, R.id.group2);
        return v;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_nearbygroup;
    }


}
