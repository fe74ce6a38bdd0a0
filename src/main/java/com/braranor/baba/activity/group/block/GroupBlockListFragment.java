/*
 * Shows the banned members of a group, page by page, and lets the user unban one. Pages are
 * requested with GroupFacade.setGroupAdmin(groupId, nextOffset). The result arrives as the local
 * broadcast "ACTION_listBanGroupMember", and the rows are then read from
 * GroupFacade.getBannedMembers. A long press leads to a confirmation dialog and
 * GroupFacade.kickGroupMember. Its "ACTION_unBanGroupMember" broadcast removes the matching uid
 * from the list. The scroll listener and the broadcast handler share nextOffset, hasMore and
 * loading to decide when another page may be requested.
 */
package com.braranor.baba.activity.group.block;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.selvevik.javaserver.groupchat.proto.BanGroupMemberPB;

import java.util.ArrayList;
import java.util.List;

public class GroupBlockListFragment extends ActionBarBaseFragment {
    private RecyclerView blockListView;
    /**
     * Stays -1 when the intent has no "cocoIdIndex"; setupPage then calls destroyFragment.
     */
    private long groupId = -1;
    private BlockListAdapter memberAdapter;
    /**
     * Backs the adapter. It is either replaced or appended to, and the adapter is notified after
     * each change.
     */
    private List<BanGroupMemberPB> blockedMembers = new ArrayList<>();

    /**
     * Null until a response reports more pages. While it is null, each list response replaces the
     * rows instead of appending.
     */
    private Long nextOffset = null;
    /**
     * Once false, the scroll listener stops requesting pages.
     */
    private boolean hasMore = true;
    /**
     * True from the moment a page is requested until its list broadcast has been handled.
     */
    private boolean loading = false;

    @Override
    protected void addReceiverActions(IntentFilter filter) {
        // Both actions must be registered here for handleBroadcast to see them.
        filter.addAction("ACTION_listBanGroupMember");
        filter.addAction("ACTION_unBanGroupMember");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        AZusLog.d("GroupBlockListFragment", "action == " + action);
        if ("ACTION_listBanGroupMember".equals(action)) {
            dismissLoading();
            // A missing ERRCODE defaults to 194, which takes the error-toast path.
            int result = intent.getIntExtra("ERRCODE", 194);
            int index = intent.getIntExtra("code", 0);
            switch (result) {
                case 193:
                    // The first page (nextOffset still null) replaces the list, and later pages
                    // are appended. For example, a first response of 20 rows with has_more and
                    // offset X sets nextOffset to X, and the next response's rows are added after
                    // those 20.
                    if (null == nextOffset) {
                        blockedMembers = new ArrayList<>(GroupFacade.getBannedMembers(groupId));
                        memberAdapter.notifyDataSetChanged();
                    } else {
                        blockedMembers.addAll(new ArrayList(GroupFacade.getBannedMembers(groupId)));
                        memberAdapter.notifyDataSetChanged();
                    }

                    // The offset is taken only when more pages exist. Otherwise nextOffset keeps
                    // its last value and hasMore turns false.
                    if (intent.getBooleanExtra("extra_intent_has_more", false)) {
                        Long _nextOffset = (Long) intent.getSerializableExtra("extra_intent_next_offset");
                        nextOffset = _nextOffset;
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    break;
                case 194:
                    showErrorToast(R.string.network_error, index);
                    break;
                default:
                    showErrorToast(R.string.network_error, index);
                    break;
            }
            // Cleared after every outcome, including errors, so the next scroll to the bottom can
            // request the same page again.
            loading = false;
        } else if ("ACTION_unBanGroupMember".equals(action)) {
            dismissLoading();
            int result = intent.getIntExtra("ERRCODE", 194);
            int index = intent.getIntExtra("code", 0);
            switch (result) {
                case 193:
                    // Defaults to -1 when the extra is missing. The list is then left unchanged,
                    // but the toast below still shows.
                    long id = intent.getLongExtra("COCO_GROUP_UNBLOCK_ID", -1L);
                    if (-1 != id) {
                        // The removal is done on a copy, which then replaces blockedMembers before
                        // the adapter is notified.
                        List<BanGroupMemberPB> items = new ArrayList<>(blockedMembers);
                        int i;
                        // Finds the first member whose uid matches. Running off the end (i ==
                        // size) is mapped to -1, so nothing is removed.
                        for (i = 0; i < blockedMembers.size(); i++) {
                            if (id == blockedMembers.get(i).uid) {
                                break;
                            }
                        }
                        if (i == blockedMembers.size()) {
                            i = -1;
                        }
                        if (i != -1) {
                            items.remove(i);
                            blockedMembers = items;
                            memberAdapter.notifyDataSetChanged();
                        }
                    }
                    // Shown on every 193 result, whether or not the uid was found in the list.
                    showShortToast(R.string.baba_social_group_userisun);
                    break;
                case 194:
                    showErrorToast(R.string.network_error, index);
                    break;
                default:
                    showErrorToast(R.string.network_error, index);
                    break;
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View createView = super.createView(inflater, container, savedInstanceState);
        // setupPage must run first: it sets groupId and creates the adapter that the first
        // load and its broadcast rely on.
        setupPage();
        loadBlockedMembers();
        return createView;
    }

    private void setupPage() {
        View root = addCustomView(R.layout.group_block_main);
        setTitleRes2(R.string.block_list_title);
        setNavigationBackVisible(true);

        // Read from the host's intent; the same id is used for every page request and every unban.
        groupId = getIntent2().getLongExtra("cocoIdIndex", -1);
        if (-1 == groupId) {
            // The rest of the setup still runs after this call.
            destroyFragment();
        }

        blockListView = (RecyclerView) root.findViewById(R.id.block_list);
        blockListView.setLayoutManager(new LinearLayoutManager(getContext()));
        memberAdapter = new BlockListAdapter();
        blockListView.setAdapter(memberAdapter);

        // Load the next page once the list can no longer scroll down
        blockListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The hasMore and loading checks keep repeated scroll-state changes at the bottom
                // from sending duplicate or past-the-end requests.
                if (!recyclerView.canScrollVertically(1) && hasMore && !loading) {
                    loading = true;
                    // This is the same request that loadBlockedMembers makes, sent with the
                    // current nextOffset.
                    GroupFacade.setGroupAdmin(groupId, nextOffset);
                }
            }
        });
    }

    private void loadBlockedMembers() {
        // commitHost is also called before the unban request, right before kickGroupMember.
        commitHost();
        // Set before the first request, so a scroll event during the initial load cannot send a
        // second one.
        loading = true;
        GroupFacade.setGroupAdmin(groupId, nextOffset);
    }

    @Override
    public void onDestroy() {
        // Clears the banned-member data held by GroupFacade before the base class tears the
        // fragment down.
        GroupFacade.clearBannedMembers();
        super.onDestroy();
    }

    @Override
    public int getFragmentKey() {
        return 216;
    }

    class BlockListAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindMember((BlockMemberHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMemberHolder(parent, viewType);
        }

        public BlockMemberHolder createMemberHolder(ViewGroup parent, int type) {
            return new BlockMemberHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_group_block, parent, false));
        }

        public void bindMember(BlockMemberHolder holder, int position) {
            final BanGroupMemberPB member;
            // getHeaderCount returns 0, so realItemPosition equals position. getItemCount adds the
            // same count, keeping the two in step.
            int realItemPosition = position - getHeaderCount();

            member = blockedMembers.get(realItemPosition);
            holder.nameView.setText(member.nickName);

            // The default_avatar drawable is passed along with the member's avatar to loadImage.
            holder.avatarView.loadImage(member.avatar, BabaApplication.getAppContext().getResources().getDrawable(R.drawable.default_avatar));
            // This row layout's note and admin views are always hidden on this screen.
            holder.noteView.setVisibility(View.GONE);
            holder.adminView.setVisibility(View.GONE);

            // A long press opens an action sheet with a single "unblock" option. The option's id
            // is the string resource itself, which is what onItemClick compares against.
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    ActionSheet actionSheet = ActionSheetFactory.create(view.getContext());
                    actionSheet.setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onItemClick(Context context, int id) {
                            if (R.string.unblock_user == id) {

                                AlertDialogBuilder.create(context).setTitle(R.string.unblock_user).
                                        setMessage(R.string.baba_Social_group_rusuunblock).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        }).setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // The list is not changed here. The row disappears
                                                // only when "ACTION_unBanGroupMember" returns 193
                                                // with this member's uid.
                                                commitHost();
                                                GroupFacade.kickGroupMember(groupId, member.uid);
                                            }
                                        }).build().show();
                            }
                        }
                    });

                    actionSheet.addOption(R.string.unblock_user, R.string.unblock_user);

                    actionSheet.show();
                    // Returning true consumes the long click, so no normal click follows it.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return blockedMembers.size() + getHeaderCount();
        }

        private int getHeaderCount() {
            return 0;
        }

        /**
         * Looks up each row's sub-views once when the holder is created, so bindMember only fills
         * them in.
         */
        class BlockMemberHolder extends RecyclerView.ViewHolder {
            private View itemLayout;
            private TextView nameView;
            private TextView noteView;
            private ContactAvatarWidget avatarView;
            private TextView adminView;

            public BlockMemberHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.item_layout);
                nameView = (TextView) itemView.findViewById(R.id.list_item_group_info_member_name);
                noteView = (TextView) itemView.findViewById(R.id.list_item_group_info_member_note);
                avatarView = (ContactAvatarWidget) itemView.findViewById(R.id.list_item_group_info_member_avatar);
                adminView = (TextView) itemView.findViewById(R.id.list_item_group_info_member_admin);
            }
        }

    }
}
