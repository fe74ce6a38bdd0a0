/*
 * Shows a two-column grid of ten fixed group tags and acts on the user's choice. The caller
 * configures the picker before createView: setMode or setTarget, and optionally setSelectedTags
 * and setListener. setupPage builds the views and adapter, and refreshItems then fills tagItems
 * from tagNames, tagIcons and tagByIndex by index. Taps flip SocialGroupTagItem.selected: modes 1
 * and 2 keep one selection, mode 3 allows several. The next button collects the selected tags.
 * Mode 1 opens CreateGroupApplyFragment, mode 2 passes the tag to the listener, and mode 3 sends
 * setInterest, whose result arrives as the "ACTION_SETINTEREST" broadcast.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialGroupTagFragment extends ActionBarBaseFragment {

    /**
     * onTagChosen is called from the mode 2 next button, and onInterestSaved after a successful
     * "ACTION_SETINTEREST" result.
     */
    public interface TagSelectionListener {
        void onTagChosen(SocialGroupTag socialGroupTag);
        void onInterestSaved();
    }

    /**
     * Backing list for TagAdapter. The index of each item is its grid position and also its key in
     * tagByIndex.
     */
    private List<SocialGroupTagItem> tagItems = new ArrayList<>();
    private Button nextButton;
    private TextView noteText;
    private RecyclerView tagList;
    /**
     * selectionMode is compared against these two values. Its default of 0 equals
     * singleSelectMode, so the grid is single-select when neither setter is called.
     */
    private int singleSelectMode = 0;
    private int multiSelectMode = 1;
    private int selectionMode;
    /**
     * The loops read tagNames[i], tagIcons[i] and tagByIndex for i from 0 to 9. The tag_names
     * array must therefore have at least 10 entries, or indexing it throws.
     */
    private int tagCount = 10;
    /**
     * Filled by setSelectedTags, or by refreshItems with index 0 preselected. Only the
     * single-select path uses it to set each item's starting state.
     */
    private List<Boolean> selectedFlags = new ArrayList<>();
    private String[] tagNames;
    private int[] tagIcons;
    private Map<Integer, SocialGroupTag> tagByIndex;
    TagAdapter tagAdapter ;
    /**
     * In single-select, the position whose item a tap turns off before the tapped item is flipped.
     */
    private int lastClickedPosition;
    private TagSelectionListener listener;
    /**
     * With mode left at 0, the generic title is shown, the note is not changed and the next button
     * does nothing.
     */
    private int mode;
    private int targetId;
    private int targetType;
    private int targetFlag;

    public SocialGroupTagFragment() {
        tagNames = BabaApplication.getAppContext().getResources().getStringArray(R.array.tag_names);
        // The icon order matches the keys 0 to 9 in fillTagMap, so position i pairs tagNames[i],
        // tagIcons[i] and tagByIndex.get(i).
        tagIcons = new int[]{R.drawable.ic_tag_mk_friends, R.drawable.ic_tag_music_movie,
                R.drawable.ic_tag_travel, R.drawable.ic_tag_fashion, R.drawable.ic_tag_sports,
                R.drawable.ic_tag_games, R.drawable.ic_tag_business, R.drawable.ic_tag_technology,
                R.drawable.ic_tag_pet, R.drawable.ic_tag_others};
        tagByIndex = new HashMap<>();
    }

    // mode 1: tag for a new group, 2: tag handed to the listener, 3: interests sent to the server
    public void setMode(int mode) {
        this.mode = mode;
        if (1 == mode || 2 == mode) {
            selectionMode = singleSelectMode;
        } else {
            selectionMode = multiSelectMode;
        }
    }

    /**
     * Selects mode 3 with multi-select and keeps the three values that the next button passes to
     * setInterest.
     */
    public void setTarget(int targetId, int targetType, int targetFlag) {
        this.mode = 3;
        this.selectionMode = multiSelectMode;
        this.targetId = targetId;
        this.targetType = targetType;
        this.targetFlag = targetFlag;
    }

    /**
     * Builds one flag per index by matching each tag in the list against tagByIndex.
     * lastClickedPosition ends on the highest matching index; for example, [TRAVEL, Pets] gives
     * true at 2 and 8 and a position of 8. A null or empty list leaves the flags as they were.
     * Before createView (tagAdapter null) only the flags are stored for refreshItems; after it,
     * they are applied to the items straight away.
     */
    public void setSelectedTags(List<SocialGroupTag> tagList) {
        if (null == tagList || tagList.size() < 1 || null == tagItems) {
            return;
        }
        if (null == selectedFlags) {
            selectedFlags = new ArrayList<>();
        }
        selectedFlags.clear();
        // The map is empty until filled, and this method may run before refreshItems has filled
        // it.
        fillTagMap();
        for (int i = 0; i < tagCount; i++) {
            Boolean isSelected = false;
            for (int j = 0; j < tagList.size(); j++) {
                if (tagList.get(j).equals(tagByIndex.get(i))) {
                    isSelected = true;
                    lastClickedPosition = i;
                    break;
                }
            }
            selectedFlags.add(isSelected);
        }
        if (null == tagAdapter) {
            return;
        }
        for (int i = 0; i < tagItems.size() && i < selectedFlags.size(); i++) {
            tagItems.get(i).setSelected(selectedFlags.get(i));
        }
        updateNextButton();
        tagAdapter.notifyDataSetChanged();
    }

    public void setListener(TagSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.createView(inflater, container, savedInstanceState);
        // setupPage must come first: it creates nextButton and tagAdapter, which refreshItems uses
        // through updateNextButton.
        setupPage();
        refreshItems();
        onViewReady();
        return view;
    }

    @Override
    public int getFragmentKey() {
        return 201;
    }

    private void setupPage() {
        // The title and note depend on mode, so setMode or setTarget has to be called before
        // createView.
        if (3 == mode) {
            setTitleRes2(R.string.baba_Social_group_Personalization);
        } else {
            setTitleRes2(R.string.baba_social_group_cgt);
        }

        setNavigationBackVisible(true);
        View view = addCustomView(R.layout.choose_social_group_tag);

        tagList = (RecyclerView) view.findViewById(R.id.choose_group_tag_list);
        nextButton = (Button) view.findViewById(R.id.choose_group_tag_next_button);
        noteText = (TextView) view.findViewById(R.id.choose_group_tag_note1);
        if (2 == mode || 1 == mode) {
            noteText.setText(AppUtils.getString(R.string.baba_social_group_cgtnote));
        }
        if (3 == mode) {
            noteText.setText(AppUtils.getString(R.string.baba_social_group_chstpc));
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent output = new Intent();
                List<SocialGroupTag> socialGroupTags = getSelectedTags();
                // With nothing selected the tap does nothing.
                if (socialGroupTags.size() > 0) {
                    output.putExtra("selectedTags", (Serializable) socialGroupTags);
                    if (1 == mode) {
                        CreateGroupApplyFragment cf = new CreateGroupApplyFragment();
                        // In mode 1 a single tag is selected, and it is handed to a new apply form
                        // with -1L and null details. The form then takes this picker's place in
                        // the container.
                        cf.setGroupInfo(-1L, null, null, null, null, socialGroupTags.get(0));
                        startInContainer(cf, null, true, true);
                        removeSelfFromContainer();
                    } else if (2 == mode) {
                        if (null != listener) {
                            // The listener is optional, but the container collapses either way.
                            listener.onTagChosen(socialGroupTags.get(0));
                        }
                        collapseContainer();
                    } else if (3 == mode) {
                        // The RPC result is handled in handleBroadcast.
                        commitHost();
                        GroupRpcRequestService.setInterest(targetId, targetType, targetFlag, socialGroupTags);
                    }
                }
            }
        });

        tagList.setLayoutManager(new GridLayoutManager(activity, 2));
        tagAdapter = new TagAdapter();
        tagList.setAdapter(tagAdapter);


    }

    private void onViewReady() {
    }

    private void refreshItems() {
        fillTagMap();
        tagItems.clear();
        if (selectionMode == singleSelectMode) {
            // Preset flags survive only outside mode 1 and only when there are at least tagCount
            // of them. Otherwise index 0 starts selected and lastClickedPosition is reset to 0 to
            // match.
            if (1 == mode ||selectedFlags == null || selectedFlags.size() < tagCount) {
                selectedFlags.clear();
                lastClickedPosition = 0;
                for (int i = 0; i < tagCount; i++) {
                    if (i==0) {
                        selectedFlags.add(true);
                    } else {
                        selectedFlags.add(false);
                    }
                }
            }

            // Each item starts with the flag at its own index.
            for (int i = 0; i < tagCount; i++) {
                SocialGroupTagItem tagItem = (i == 0) ? new SocialGroupTagItem(tagNames[i], tagIcons[i], tagByIndex.get(i), selectedFlags.get(i))
                : new SocialGroupTagItem(tagNames[i], tagIcons[i], tagByIndex.get(i), selectedFlags.get(i));
                tagItems.add(tagItem);
            }
        } else if (selectionMode == multiSelectMode) {
            // In multi-select all ten tags start selected, whatever selectedFlags holds.
            for (int i = 0; i < tagCount; i++) {
                SocialGroupTagItem tagItem = new SocialGroupTagItem(tagNames[i], tagIcons[i], tagByIndex.get(i), true);
                tagItems.add(tagItem);
            }
        }
        // The next button starts enabled only if some item starts selected.
        updateNextButton();
    }

    /**
     * Fixed mapping from index to tag. Its order has to match tagIcons and the tag_names array.
     */
    private void fillTagMap() {
        tagByIndex.clear();
        tagByIndex.put(0, SocialGroupTag.MakeFriends);
        tagByIndex.put(1, SocialGroupTag.MusicAndMovie);
        tagByIndex.put(2, SocialGroupTag.TRAVEL);
        tagByIndex.put(3, SocialGroupTag.FASHION);
        tagByIndex.put(4, SocialGroupTag.SPORTS);
        tagByIndex.put(5, SocialGroupTag.ElectronicGames);
        tagByIndex.put(6, SocialGroupTag.Business);
        tagByIndex.put(7, SocialGroupTag.Technology);
        tagByIndex.put(8, SocialGroupTag.Pets);
        tagByIndex.put(9, SocialGroupTag.Other);
    }

    /**
     * Enables the button if any item is selected and disables it otherwise. In single-select, taps
     * do not call this, so the button keeps the state it had at setup.
     */
    private void updateNextButton() {
        if (tagItems != null) {
            for (SocialGroupTagItem tagItem : tagItems) {
                if (tagItem.isSelected()) {
                    nextButton.setEnabled(true);
                    return;
                }
            }
            nextButton.setEnabled(false);
        }

    }

    /**
     * Returns the tags in grid order and an empty list when nothing is selected.
     */
    private List<SocialGroupTag> getSelectedTags() {
        List<SocialGroupTag> tags = new ArrayList<>();
        for (int i = 0; i < tagItems.size(); i++) {
            if (tagItems.get(i).isSelected()) {
                tags.add(tagItems.get(i).getTag());
            }
        }
        return tags;
    }

    @Override
    protected void addReceiverActions(IntentFilter filter) {
        super.addReceiverActions(filter);
        filter.addAction("ACTION_SETINTEREST");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        if ("ACTION_SETINTEREST".equals(action)) {
            dismissLoading();
            // As in the other broadcast handlers, a missing ERRCODE defaults to 194, and only 193
            // counts as success.
            int errCode = intent.getIntExtra("ERRCODE", 194);
            int errType = intent.getIntExtra("code", 0);
            if (errCode == 193) {
                // On success the main tab with key 220 is opened, this picker is removed, and the
                // listener, if one is set, is told.
                MainTabNavigator.open(context, 220);
                this.removeSelfFromContainer();
                if (null != listener) {
                    listener.onInterestSaved();
                }
            } else {
                showErrorToast(R.string.network_error, errType);
            }
        }
    }

    /**
     * Reads tagItems directly, so changes made by refreshItems or setSelectedTags appear only
     * after a notify call.
     */
    private class TagAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            bindTagItem((TagViewHolder) vh, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTagHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return tagItems.size();
        }

        public TagViewHolder createTagHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(BabaApplication.getAppContext())
                    .inflate(R.layout.item_social_group_tag, parent, false);
            final TagViewHolder tagViewHolder = new TagViewHolder(view);
            return tagViewHolder;
        }

        public void bindTagItem(final TagViewHolder holder, final int position) {
            setIcon(holder.icon, tagItems.get(position));
            setLabel(holder.nameText, tagItems.get(position));
            setSelectedIcon(holder.checkIcon, tagItems.get(position).isSelected());
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode == singleSelectMode) {
                        // The previously selected item is flipped first. If its row is on screen
                        // its icon is changed directly; otherwise notifyItemChanged makes it
                        // redraw when it is bound again.
                        TagViewHolder tagViewHolder = (TagViewHolder) tagList.findViewHolderForLayoutPosition(lastClickedPosition);
                        if (null != tagViewHolder) {
                            setSelectedIcon(tagViewHolder.checkIcon, !tagItems.get(lastClickedPosition).isSelected());
                        } else {
                            notifyItemChanged(lastClickedPosition);
                        }
                        tagItems.get(lastClickedPosition).setSelected(!tagItems.get(lastClickedPosition).isSelected());
                    }

                    // Example: item 0 is selected and item 3 is tapped, so item 0 turns off, item
                    // 3 turns on and the position becomes 3. Tapping item 3 again flips it off and
                    // then back on, so the selected item cannot be cleared.
                    setSelectedIcon(holder.checkIcon, !tagItems.get(position).isSelected());
                    tagItems.get(position).setSelected(!tagItems.get(position).isSelected());
                    lastClickedPosition = position;
                    // Only multi-select updates the next button after a tap, because a selection
                    // can drop to none there.
                    if (selectionMode == multiSelectMode) {
                        updateNextButton();
                    }
                }
            });
        }

        private void setIcon(ImageViewEx imageView, SocialGroupTagItem item) {
            imageView.setBackgroundDrawable(BabaApplication.getAppContext().getResources().getDrawable(item.getIconRes()));
        }

        private void setLabel(TextView textView, SocialGroupTagItem item) {
            textView.setText(item.getName());
        }

        private void setSelectedIcon(ImageViewEx imageEx, Boolean isSelected) {
            // Rows whose check icon was not found in the layout are skipped.
            if (null == imageEx) {
                return;
            }
            if (isSelected) {
                imageEx.setBackgroundDrawable(BabaApplication.getAppContext().getResources().getDrawable(R.drawable.ic_interestgroup_tag_on));
            } else {
                imageEx.setBackgroundDrawable(BabaApplication.getAppContext().getResources().getDrawable(R.drawable.ic_interestgroup_tag_off));
            }
        }
    }

    /**
     * Finds the row's views once when the row is inflated, so binding does not look them up again.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout row;
        ImageViewEx icon;
        ImageViewEx checkIcon;
        TextView nameText;

        public TagViewHolder(View itemView) {
            super(itemView);
            row = (RelativeLayout) itemView.findViewById(R.id.social_group_tag_RL);
            icon = (ImageViewEx) itemView.findViewById(R.id.social_group_tag_iv);
            checkIcon = (ImageViewEx) itemView.findViewById(R.id.social_group_choose_iv);
            nameText = (TextView) itemView.findViewById(R.id.social_group_tag_name);
        }

    }
}
