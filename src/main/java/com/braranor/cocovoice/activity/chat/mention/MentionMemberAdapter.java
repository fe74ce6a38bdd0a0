/*
 * Keeps a bot list and a group-member list and concatenates them, bots first and bots only while
 * enabled, into combinedItems. displayItems is either a full copy of that list or the subset whose
 * search name contains the query. setUserData and setEnableBot rebuild the lists without notifying
 * the view; showSearchResult filters or rebuilds, reports the shown items to the delegate and is
 * the only method that calls notifyDataSetChanged.
 */
package com.braranor.cocovoice.activity.chat.mention;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.UserModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 显示@列表
 */
public class MentionMemberAdapter extends RecyclerView.Adapter<MentionMemberItemViewHolder> {

    /**
     * Returned by getItemViewType; onCreateViewHolder inflates the same layout for both.
     */
    public static final int VIEW_TYPE_BOT = 1;
    public static final int VIEW_TYPE_MEMBER = 2;

    private List<BotItem> botItems;
    private List<MemberItem> memberItems;

    /**
     * combinedItems is the full ordered list; displayItems is what the RecyclerView shows and may
     * be a filtered subset.
     */
    private List<MentionItem> combinedItems;
    private List<MentionItem> displayItems;

    private MentionMemberDelegate listener;

    /**
     * When false, rebuildItems leaves the bot entries out of the list.
     */
    private boolean enableBot = true;

    /**
     * The bot list is built at once, so the list holds the bot entry before any members are set.
     */
    public MentionMemberAdapter() {
        initBotItems();
    }

    public interface MentionMemberDelegate {

        public void onSearchMemberFinished(List<MentionItem> members);

        public void onMentionItemClicked(MentionItem item, int position);
    }

    /**
     * 展示bot列表
     * 
     */
    public void initBotItems() {
        botItems = new ArrayList<BotItem>();
        // Adds one bot entry, the only one, from BotFactory.
        botItems.add(BotFactory.getBotItem(-1001L));

        rebuildItems();
    }

    /**
     * 添加群成员的信息
     * 
     * @param users
     */
    public void setUserData(List<UserModel> users) {
        // A null list is ignored and keeps the previous members; an empty list clears them.
        if (users == null) {
            return;
        }

        if (memberItems == null) {
            memberItems = new ArrayList<MemberItem>();
        } else {
            memberItems.clear();
        }

        Iterator<UserModel> iterator = users.iterator();
        while (iterator.hasNext()) {
            UserModel user = iterator.next();
            MemberItem item = new MemberItem(user);
            memberItems.add(item);
        }

        // Rebuilding drops any active search filter and does not notify the view.
        rebuildItems();
    }

    public void setOnMentionItemClickListener(MentionMemberDelegate l) {
        this.listener = l;
    }

    public MentionMemberDelegate getOnMentionItemClickListener() {
        return listener;
    }

    /**
     * 重建列表
     */
    private void rebuildItems() {
        if (combinedItems == null) {
            combinedItems = new ArrayList<MentionItem>();
        } else {
            combinedItems.clear();
        }

        if (botItems != null && enableBot) {
            combinedItems.addAll(botItems);
        }

        if (memberItems != null) {
            combinedItems.addAll(memberItems);
        }

        if (displayItems == null) {
            displayItems = new ArrayList<MentionItem>();
        } else {
            displayItems.clear();
        }
        // Resets the shown list to the full list, undoing any filter.
        displayItems.addAll(combinedItems);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
     */
    @Override
    public MentionMemberItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_mention_member_item, parent,
                false);
        return new MentionMemberItemViewHolder(rootView);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
     */
    @Override
    public void onBindViewHolder(final MentionMemberItemViewHolder holder, final int position) {
        // A position outside displayItems yields null, and binding is skipped.
        final MentionItem mentionItem = getMentionItemAtPosition(position);

        if (mentionItem == null) {
            return;
        }

        if (mentionItem.getMentionType() == MentionItem.MENTION_TYPE_BOT) {
            BotItem botItem = (BotItem) mentionItem;
            // A bot's avatar comes from its drawable resource, with an empty URL.
            Drawable drawable = BabaApplication.getAppContext().getResources().getDrawable(botItem.getLogoId());
            holder.userAvatar.loadImage("", drawable);
            holder.userName.setText(botItem.getShowName());
            holder.hint.setText(botItem.getHint());

        } else if (mentionItem.getMentionType() == MentionItem.MENTION_TYPE_MEMBER) {
            MemberItem memberItem = (MemberItem) mentionItem;
            holder.userAvatar.setUser(memberItem.getUserModel());
            holder.userName.setText(memberItem.getShowName());
            holder.hint.setText("");
        }

        // The listener gets the position in displayItems, which may be a filtered list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // 回调
                    listener.onMentionItemClicked(mentionItem, position);
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
     */
    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    public int getBotItemCount() {
        return botItems == null ? 0 : botItems.size();
    }

    public int getMemberCount() {
        return memberItems == null ? 0 : memberItems.size();
    }

    /**
     * @param position
     * @return 当前显示列表中该位置的项，越界时返回null
     */
    public MentionItem getMentionItemAtPosition(int position) {
        if (position >= 0 && position < getItemCount()) {
            return displayItems.get(position);
        }
        return null;

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v7.widget.RecyclerView.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {

        // The type is decided from the unfiltered bot and member counts. Example with 1 bot and 3
        // members: position 0 is BOT, 1 to 3 are MEMBER, and 4 or more fall back to the default
        // type. Binding itself branches on getMentionType.
        int botCount = getBotItemCount();
        int memberCount = getMemberCount();

        if (position < botCount) {
            return VIEW_TYPE_BOT;
        } else if (position < botCount + memberCount) {
            return VIEW_TYPE_MEMBER;
        }

        return super.getItemViewType(position);
    }

    /**
     * 过滤掉那些不在query中的项目
     * 
     * @param query
     */
    public void showSearchResult(String query) {
        // A null or empty query restores the full list.
        if (query != null && query.length() >= 1) {
            List<MentionItem> resultItems = new ArrayList<MentionItem>();
            Iterator<MentionItem> iterator = combinedItems.iterator();
            while (iterator.hasNext()) {
                MentionItem item = (MentionItem) iterator.next();
                // Substring match ignoring case; for example, query "al" keeps "Alice" and "Sal".
                if (item.getSearchName() != null
                        && item.getSearchName().toLowerCase().contains(query.toLowerCase())) {
                    resultItems.add(item);
                }
            }
            displayItems.clear();
            displayItems.addAll(resultItems);

        } else {
            rebuildItems();
        }

        // 回调
        if (listener != null) {
            // The delegate receives the live displayItems list, which later rebuilds or searches
            // clear and refill.
            listener.onSearchMemberFinished(displayItems);
        }

        notifyDataSetChanged();
    }

    /**
     * @param enable
     */
    public void setEnableBot(boolean enable) {
        // Rebuilding drops any search filter and does not notify the view.
        this.enableBot = enable;
        rebuildItems();
    }

    public boolean isEnableBot() {
        return enableBot;
    }

}
