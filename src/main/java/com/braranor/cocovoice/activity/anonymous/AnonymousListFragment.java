/*
 * Shows a paged list of anonymous investigations with their replies, and lets the user load more,
 * close, delete, share, or start a new one. Requests go out through MiscRpcRequests. The fragment
 * reacts to the matching "_end" broadcasts in handleBroadcast and reads the fetched page from
 * AnonymousInvestigationManager. buildItems flattens each page into allItems as title, comment,
 * read-more, shadow and no-comment rows, and updateList filters those rows into displayItems,
 * which ItemAdapter draws. nextCursor decides whether a reply replaces the list or is appended to
 * it, openUuid tracks the one open investigation, and expandedUuids keeps expanded reply sections
 * open across reloads.
 */
package com.braranor.cocovoice.activity.anonymous;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.badge.BadgeManager;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.uiwidget.ShareMediaDialog;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.TimeFormatter;
import com.selvevik.javaserver.misc.proto.AnonymousInvestigationPB;
import com.selvevik.javaserver.misc.proto.AnonymousInvestigationReplyPB;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AnonymousListFragment extends ActionBarBaseFragment implements  ShareMediaDialog.ShareListener{

    private ImageView addButton;
    private LinearLayout emptyView;
    private PullLoadMoreRecyclerView listView;
    private ItemAdapter adapter;
    /**
     * Created once in setupViews. Title and comment share buttons set shareText just before
     * calling show(), and onShare, registered as its listener, then reads that text.
     */
    private ShareMediaDialog shareDialog;
    private String shareText;

    /**
     * Null means the next list reply is treated as a first page. refreshPagingState sets it from
     * the server's nextInfo after each successful page, and requestList resets it to null.
     */
    private String nextCursor = null;
    /**
     * Every investigation loaded so far across all pages, in the order received.
     * refreshPagingState scans it to find openUuid.
     */
    private List<AnonymousInvestigationPB> investigations = new ArrayList<>();
    /**
     * The rows the adapter shows: allItems minus collapsed comments and hidden read-more rows. It
     * is always cleared and refilled from allItems, never patched row by row.
     */
    private List<ListItem> displayItems = new ArrayList<>();
    /**
     * Every row built for every loaded page, hidden ones included. The expand toggle flips flags
     * here and then refilters into displayItems.
     */
    private ArrayList<ListItem> allItems = new ArrayList<>();
    /**
     * Uuids whose replies are fully expanded. buildItems checks it, so a reload keeps those
     * sections open. A uuid is added only when contains is false, so it holds no duplicates.
     */
    private List<String> expandedUuids = new ArrayList<String>();
    /**
     * Uuid of the first loaded investigation with status 1, or null. It decides what the add
     * button does and whether a title row offers sharing.
     */
    private String openUuid = null;

    /**
     * Three reply avatars; each comment row stores an index into this array.
     */
    private int[] avatarIcons = {R.drawable.shenmi, R.drawable.shenmi2, R.drawable.shenmi3};

    /**
     * Registers six completion actions. handleBroadcast splits them into the list reply, a group
     * that only reloads, and the end action.
     */
    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        intentFilter.addAction("action_listanonymousinvestigation_end");
        intentFilter.addAction("action_endanonymousinvestigation_end");
        intentFilter.addAction("action_deleteanonymousinvestigation_end");
        intentFilter.addAction("action_deleteanonymousinvestigationreply_end");
        intentFilter.addAction("action_newanonymousinvestigation");
        intentFilter.addAction("action_publishanonymousinvestigation_end");

    }

    @Override
    protected void handleBroadcast(Context ctx, Intent intent) {
        super.handleBroadcast(ctx, intent);
        String action = intent.getAction();
        AZusLog.d("AnonymousListFragment", "action == "+action);

        // A list page arrived. Both cursor branches stop the pull and push spinner before the
        // result code is looked at.
        if ("action_listanonymousinvestigation_end".equals(action)) {
            if (nextCursor == null) {
                listView.setPullLoadMoreCompleted();
            } else {
                listView.setPullLoadMoreCompleted();
            }
            // Only 600 is handled as success. A missing extra defaults to 601, and that value,
            // like any other, shows the network error toast with the server code.
            int errorCode = intent.getIntExtra("extra_code",
                    601);
            int serverCode = intent.getIntExtra("code",
                    0);
            switch (errorCode) {
                case 600: {

                    // With no list data, the empty view is shown and the paging state is left as
                    // it was.
                    if (AnonymousInvestigationManager.getInvestigationList() == null || AnonymousInvestigationManager.getInvestigationList().anonymousList == null) {
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }

                    // nextCursor still holds the cursor used for this request, because
                    // refreshPagingState only overwrites it below. Null means a fresh first page
                    // replaces investigations and rebuilds every row; otherwise the page is
                    // appended and only its rows are built.
                    if (nextCursor == null) {
                        // Copied into a new ArrayList, so later page appends don't alter the
                        // manager's list.
                        investigations = new ArrayList<>(AnonymousInvestigationManager.getInvestigationList().anonymousList);
                        updateList(false, null);
                    } else {
                        // Appends the new page. updateList then builds rows only for that page,
                        // while allItems keeps the older rows.
                        investigations.addAll(AnonymousInvestigationManager.getInvestigationList().anonymousList);
                        updateList(true, AnonymousInvestigationManager.getInvestigationList().anonymousList);
                    }

                    if (investigations.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }

                    // The whole data set is reported changed because updateList replaced
                    // displayItems entirely.
                    adapter.notifyDataSetChanged();
                    // Must run after updateList, since it overwrites nextCursor, which the branch
                    // above used to choose between replacing and appending.
                    refreshPagingState();
                    break;
                }
                case 601:
                default:
                    showErrorToast(R.string.network_error, serverCode);
                    break;
            }
        }else if ("action_deleteanonymousinvestigation_end".equals(action)
                || "action_publishanonymousinvestigation_end".equals(action)
                || "action_deleteanonymousinvestigationreply_end".equals(action)
                || "action_newanonymousinvestigation".equals(action)
                ) {
            // Delete, publish, delete-reply and new-item completions all end the same way: hide
            // loading and, on 600, reload from the first page so every row is rebuilt.
            dismissLoading();
            int errorCode = intent.getIntExtra("extra_code",
                    601);
            int serverCode = intent.getIntExtra("code",
                    0);
            switch (errorCode) {
                case 600: {
                    // The spinner is shown by hand because this reload is not started by a pull
                    // gesture.
                    listView.setRefreshing(true);
                    requestList();
                    break;
                }
                case 601:
                default:
                    showErrorToast(R.string.network_error, serverCode);
                    break;
            }
        }else if ("action_endanonymousinvestigation_end".equals(action)) {
            dismissLoading();
            int errorCode = intent.getIntExtra("extra_code",
                    601);
            int serverCode = intent.getIntExtra("code",
                    0);
            switch (errorCode) {
                case 600: {
                    listView.setRefreshing(true);
                    requestList();

                    // End action "1" comes only from the add button's confirm dialog. openUuid is
                    // cleared at once and navigator target 251 opens. The title menu's close sends
                    // null, so it only reloads.
                    if ("1".equals(intent.getStringExtra("end_action"))){
                        openUuid = null;
                        MainTabNavigator.open(getContext(), 251);
                    }
                    break;
                }
                case 601:
                default:
                    showErrorToast(R.string.network_error, serverCode);
                    break;
            }
        }

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are set up before requestList, so listView and adapter already exist when the
        // first list broadcast is handled.
        View view = super.createView(inflater, container, savedInstanceState);

        setupViews();

        requestList();

        return view;
    }

    private void setupViews() {


        // Inflates the list layout into the base fragment's content area; the findViewById calls
        // below search this view.
        View view = addCustomView(R.layout.anonymous_list_main);
        setTitleRes2(R.string.baba_chats_anonymous_msg);

        setNavigationBackVisible(true);

        // Menu item 1 opens navigator target 252.
        addMenuItem(1, new MenuItemInfo(1, R.string.Settings, R.drawable.ic_settings, 0, new MenuItemListener() {
            @Override
            public void onActionSelected() {
                MainTabNavigator.open(getContext(), 252);
            }
        }));

        refreshMenu();

        emptyView = (LinearLayout) view.findViewById(R.id.anonymous_list_emp);
        addButton = (ImageView) view.findViewById(R.id.add_anonymous);

        listView = (PullLoadMoreRecyclerView) view.findViewById(R.id.anonymous_list);
        // Both directions start enabled. refreshPagingState turns push-to-load off once the server
        // reports no more pages.
        listView.setPullRefreshEnable(true);
        listView.setPushRefreshEnable(true);
        listView.setLinearLayout();
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        // Pull-down restarts from the first page. Push-up sends the saved cursor unchanged, so
        // handleBroadcast appends the reply.
        listView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                requestList();
            }

            @Override
            public void onLoadMore() {
                MiscRpcRequests.listAnonymousInvestigation(nextCursor);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Only one investigation is tracked as open. If one exists, the user must confirm
                // ending it, and navigation to 251 then happens when the end broadcast with action
                // "1" arrives. Otherwise 251 opens right away.
                if (!TextUtils.isEmpty(openUuid)){
                    AlertDialogBuilder.newBuilder(activity)
                            .setTitle(R.string.confirm_tag).setMessage(R.string.baba_chats_anonymous_newnote)
                            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton(R.string.sem_ended, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    commitHost();
                                    MiscRpcRequests.endAnonymousInvestigation(openUuid, "1");
                                }
                            })
                            .create()
                            .show();
                } else {
                    MainTabNavigator.open(getContext(), 251);
                }
            }
        });

        // The spinner shows until the first list broadcast, and the empty view stays hidden until
        // that reply finds nothing.
        listView.setRefreshing(true);
        emptyView.setVisibility(View.INVISIBLE);
        shareDialog = new ShareMediaDialog(getContext(), R.style.ShareMediaDialog);
        shareDialog.setListener(this);
        // Shares plain text; onShare is the listener that acts on the chosen target.
        shareDialog.setMimeType("text/plain");

        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

    }

    /**
     * Resetting the cursor first marks the coming reply as a first page, so handleBroadcast
     * replaces the list rather than appending to it.
     */
    private void requestList(){
        nextCursor = null;
        MiscRpcRequests.listAnonymousInvestigation(nextCursor);
    }

    /**
     * When b is false, it clears allItems and rebuilds rows from the field this.investigations.
     * When true, it appends rows only for the page passed in, since the parameter shadows the
     * field. Either way displayItems is refiltered from all rows.
     */
    private void updateList(boolean b, List<AnonymousInvestigationPB> investigations) {
        displayItems.clear();

        if (!b) {
            allItems.clear();
            buildItems(this.investigations);
        } else {
            buildItems(investigations);
        }

        // Hidden comments and read-more rows with expanded false are skipped; title, shadow and
        // no-comment rows always show. For example, 5 replies give title, 3 comments, read-more
        // and shadow, which is 6 rows. 2 replies give title, 2 comments and shadow, which is 4
        // rows.
        for (ListItem item : allItems) {

            if (item.type == ListItem.TYPE_COMMENT && item.expanded == false) {
                continue;
            }

            if (item.type == ListItem.TYPE_READMORE && item.expanded == false) {
                continue;
            }

            displayItems.add(item);

        }
    }

    /**
     * Derives openUuid, nextCursor and the load-more state from the latest reply. It needs
     * getInvestigationList() to be non-null, which handleBroadcast checks before calling it.
     */
    private void refreshPagingState() {
        // remember the investigation that is still open
        openUuid = null;
        // Scans every loaded page, not just the new one, and stops at the first status 1, so at
        // most one uuid is tracked.
        for (AnonymousInvestigationPB investigation : investigations) {
            if (investigation.status == 1) {
                openUuid = investigation.uuid;
                break;
            }
        }

        // The server's next-page token; onLoadMore passes it back unchanged.
        nextCursor = AnonymousInvestigationManager.getInvestigationList().nextInfo;

        if (AnonymousInvestigationManager.getInvestigationList().hasMore) {
            listView.setPushRefreshEnable(true);
        } else {
            listView.setPushRefreshEnable(false);
        }

    }

    /**
     * Appends rows to allItems in display order for each non-null investigation: a title, then
     * either a no-comment row or its replies plus a read-more row, and finally a shadow row.
     */
    private void buildItems(List<AnonymousInvestigationPB> targets) {
        // A new generator per call, so the avatar for the same reply can change whenever its page
        // is rebuilt.
        Random random = new Random();
        for (AnonymousInvestigationPB investigation : targets) {
            if (investigation == null) {
                continue;
            }

            ListItem item = new ListItem();
            item.type = ListItem.TYPE_TITLE;
            item.investigation = investigation;
            allItems.add(item);

            if (investigation.replies == null || investigation.replies.isEmpty()) {
                ListItem nonCment = new ListItem();
                nonCment.type = ListItem.TYPE_NONCOMMENT;
                allItems.add(nonCment);

                ListItem shadow = new ListItem();
                shadow.type = ListItem.TYPE_SHADOW;
                allItems.add(shadow);
                continue;
            }

            // i counts only non-null replies, so the first three non-null replies are the ones
            // initially shown.
            int i = 0;
            for (AnonymousInvestigationReplyPB comment : investigation.replies) {
                if (comment == null) {
                    continue;
                }
                item = new ListItem();
                item.type = ListItem.TYPE_COMMENT;
                item.initiallyVisible = i < 3;
                // An investigation the user expanded keeps all its replies visible after a reload.
                // initiallyVisible still records the first-three rule, so collapsing can restore
                // it.
                if (expandedUuids.contains(investigation.uuid)){
                    item.expanded =  true;
                }else {
                    item.expanded = i < 3;
                }
                item.investigation = investigation;
                item.reply = comment;
                // nextInt over the array length gives 0 to 2, always a valid index into
                // avatarIcons.
                item.avatarIndex = random.nextInt(avatarIcons.length);
                allItems.add(item);
                i++;
            }

            item = new ListItem();
            item.type = ListItem.TYPE_READMORE;
            item.investigation = investigation;
            // The read-more row is shown only when the reply list size is above three. With 4
            // replies, size 4 gives true; with 3, it stays hidden.
            item.expanded = investigation.replies.size() > 3;
            allItems.add(item);

            ListItem shadow = new ListItem();
            shadow.type = ListItem.TYPE_SHADOW;
            allItems.add(shadow);

        }
    }

    @Override
    public void onResume2() {
        super.onResume2();

        // Each time the screen resumes, the unread count is zeroed, the notification cancelled and
        // badges recomputed, and then the clear-unread broadcast is sent.
        UserPrefs.setAnonymousInvestigationUnreadCnt(0);

        NotificationHelper.getInstance().cancelStaticNotification();

        BadgeManager.refreshBadgeFromAllSources();

        LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_newanonymousinvestigation_clearunreadcnt"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends the clear-unread broadcast again when the fragment is destroyed.
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_newanonymousinvestigation_clearunreadcnt"));
    }

    @Override
    public void onShare(ResolveInfo resolveInfo, String mimeType, String tag) {
        // Nothing happens while shareText is empty. A concrete target gets an explicit ACTION_SEND
        // with the text and a resource URI for R.drawable.icon. Otherwise the mimeType argument
        // selects the route: "1" copies to the clipboard, "2" opens the system chooser, and any
        // other value does nothing.
        if (!TextUtils.isEmpty(shareText)) {
            if (resolveInfo != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(resolveInfo.activityInfo.packageName);
                // setClassName targets the exact activity the dialog picked, not just its package.
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.putExtra(Intent.EXTRA_STREAM, getResourceUri(getContext(), R.drawable.icon));
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } else if ("1".equals(mimeType)) {
                ClipboardManager clipData = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipData.setText(shareText);
                showShortToast(R.string.baba_grpinvite_linkclip);
            } else if ("2".equals(mimeType)) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity2(Intent.createChooser(sendIntent, "Share SOMA Media"));
            }
        }
    }

    private static Uri getResourceUri(Context context, int resID) {
        return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resID);
    }

    @Override
    public int getFragmentKey() {
        return 250;
    }

    @Override
    public String getChatId() {
        return null;
    }

    /**
     * One row of the flattened list; which fields are set depends on type.
     */
    class ListItem {
        public static final int TYPE_TITLE = 0;
        public static final int TYPE_COMMENT = 1;
        public static final int TYPE_READMORE = 2;
        public static final int TYPE_SHADOW = 3;
        public static final int TYPE_NONCOMMENT = 4;



        /**
         * One of the TYPE_ constants, and also used directly as the RecyclerView view type.
         */
        private int type;
        /**
         * Set on title, comment and read-more rows; shadow and no-comment rows leave it null.
         */
        private AnonymousInvestigationPB investigation;
        /**
         * Set only on comment rows.
         */
        private AnonymousInvestigationReplyPB reply;
        /**
         * -1 means no avatar was chosen yet; binding then picks a random one on each bind.
         */
        private int avatarIndex = -1;
        /**
         * For a comment, whether the row is shown. For a read-more row, whether the investigation
         * has more than three replies, which is also what makes the row visible.
         */
        private boolean expanded = false;
        /**
         * Comment rows only: true for the first three replies, and copied back into expanded when
         * the section collapses.
         */
        private boolean initiallyVisible = false;
    }

    /**
     * Draws displayItems. Every holder is an ItemViewHolder, and its viewType decides which child
     * views were looked up.
     */
    class ItemAdapter extends RecyclerView.Adapter {

        @Override

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The cast holds because createItemViewHolder only ever returns ItemViewHolder.
            bindItemViewHolder((ItemViewHolder) holder, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Maps the row type straight to a view type. TYPE_NONCOMMENT, or any other value,
            // falls through to the last return.
            if (displayItems.get(position).type == ListItem.TYPE_COMMENT) {
                return ListItem.TYPE_COMMENT;
            }else if (displayItems.get(position).type == ListItem.TYPE_TITLE) {
                return ListItem.TYPE_TITLE;
            }else if (displayItems.get(position).type == ListItem.TYPE_READMORE) {
                return ListItem.TYPE_READMORE;
            }else if (displayItems.get(position).type == ListItem.TYPE_SHADOW) {
                return ListItem.TYPE_SHADOW;
            }
            return ListItem.TYPE_NONCOMMENT;
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Each type inflates its own layout; TYPE_NONCOMMENT and any unknown type use the
            // no-comment layout.
            if (viewType == ListItem.TYPE_TITLE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.anonymous_item_title, parent, false);
                ItemViewHolder holder = new ItemViewHolder(itemView, viewType);
                return holder;
            }else if (ListItem.TYPE_COMMENT == viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.anonymous_item_comment, parent, false);
                ItemViewHolder holder = new ItemViewHolder(itemView, viewType);
                return holder;
            }else if (ListItem.TYPE_READMORE == viewType) {//显示所有
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.anonymous_item_comment_show_all, parent, false);
                ItemViewHolder holder = new ItemViewHolder(itemView, viewType);
                return holder;
            }else if (ListItem.TYPE_SHADOW == viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.anonymous_item_comment_shadow, parent, false);
                ItemViewHolder holder = new ItemViewHolder(itemView, viewType);
                return holder;
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.anonymous_item_no_comment, parent, false);
                ItemViewHolder holder = new ItemViewHolder(itemView, viewType);
                return holder;
            }
        }

        @Override
        public int getItemCount() {
            return displayItems.size();
        }

        /**
         * Binds according to the holder's viewType. Shadow and no-comment rows carry no data and
         * stay as inflated.
         */
        public void bindItemViewHolder(ItemViewHolder holder, int position) {
            if (holder.viewType == ListItem.TYPE_TITLE) {
                final ListItem item = displayItems.get(position);
                holder.titleText.setText(item.investigation.description);
                // Listeners are set again on every bind, so a recycled holder acts on the item it
                // currently shows.
                holder.actionButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        final ActionSheet actionSheet = ActionSheetFactory.create(activity);
                        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onItemSelected(Context context, int i) {
                                // Item ids are the same string resources used as labels, so the
                                // switch matches on them.
                                switch (i){
                                    case R.string.baba_chats_anonymous_closeqst:
                                        AlertDialogBuilder.newBuilder(context)
                                                .setTitle(R.string.confirm_tag).setMessage(R.string.baba_chats_anonymous_close)
                                                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                                .setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        commitHost();
                                                        // A null end action makes the end broadcast only
                                                        // reload the list, with no navigation.
                                                        MiscRpcRequests.endAnonymousInvestigation(item.investigation.uuid, null);
                                                    }
                                                })
                                                .create()
                                                .show();
                                        break;
                                    case R.string.opinion_profile_delete:

                                        AlertDialogBuilder.newBuilder(context)
                                                .setTitle(R.string.confirm_tag).setMessage(R.string.baba_chats_anonymous_deletenotice)
                                                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                                .setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        commitHost();
                                                        MiscRpcRequests.deleteAnonymousInvestigation(item.investigation.uuid);
                                                    }
                                                })
                                                .create()
                                                .show();
                                        break;
                                    case R.string.baba_grpinvite_sharelink:
                                        // The share text is the description followed by the
                                        // formatted link string; onShare sends it once a target is
                                        // picked.
                                        shareText = item.investigation.description + AppUtils.getFormatString(R.string.baba_chats_anonymous_sharetext2, item.investigation.link);
                                        shareDialog.show();
                                        break;
                                    default:
                                }
                            }
                        };
                        actionSheet.setListener(listener);

                        // Sharing is offered only for the investigation tracked as open.
                        if (item.investigation.uuid.equals(openUuid)){
                            actionSheet.addItem(R.string.baba_grpinvite_sharelink, R.string.baba_grpinvite_sharelink);
                        }
                        // Status 1 offers close, and any other status offers delete, so the two
                        // never appear together.
                        if (1 == item.investigation.status){
                            actionSheet.addItem(R.string.baba_chats_anonymous_closeqst, R.string.baba_chats_anonymous_closeqst);
                        }else{
                            actionSheet.addItem(R.string.opinion_profile_delete, R.string.opinion_profile_delete);
                        }

                        actionSheet.show();
                    }
                });
            }else if (ListItem.TYPE_COMMENT == holder.viewType) {
                final ListItem item = displayItems.get(position);

                // Hidden comments are normally filtered out before binding, but the comment body's
                // visibility still follows expanded.
                if (item.expanded) {
                    holder.commentLayout.setVisibility(View.VISIBLE);
                }else{
                    holder.commentLayout.setVisibility(View.GONE);
                }

                // buildItems sets avatarIndex for every row it makes; -1 falls back to a fresh
                // random pick on each bind.
                if (item.avatarIndex == -1) {
                    Random random = new Random();
                    holder.commentImage.setImageDrawable(ContextCompat.getDrawable(getContext(), avatarIcons[random.nextInt(avatarIcons.length)]));
                }else{
                    holder.commentImage.setImageDrawable(ContextCompat.getDrawable(getContext(), avatarIcons[item.avatarIndex]));
                }

                holder.commentContent.setText(item.reply.content.trim());
                // Shows a relative time computed from the reply's created value.
                holder.commentTime.setText(TimeFormatter.formatTimeAgo(item.reply.created, getContext()));

                holder.commentShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reply share text combines the reply content with the investigation's
                        // description plus formatted link in a single formatted string.
                        shareText = AppUtils.getFormatString(R.string.baba_chats_anonymous_sharetext, item.reply.content,
                                item.investigation.description + AppUtils.getFormatString(R.string.baba_chats_anonymous_sharetext2, item.investigation.link));
                        shareDialog.show();
                    }
                });

                holder.commentDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogBuilder.newBuilder(activity)
                                .setTitle(R.string.confirm_tag).setMessage(R.string.moments_delete_comment)
                                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        commitHost();
                                        // Deletes by replyId. A success arrives as the
                                        // delete-reply broadcast, which reloads the whole list.
                                        MiscRpcRequests.deleteAnonymousInvestigationReply(item.reply.replyId);
                                    }
                                })
                                .create()
                                .show();
                    }
                });

            }else if (ListItem.TYPE_READMORE == holder.viewType) {
                final ListItem item = displayItems.get(position);
                //展示全部按钮
                if (expandedUuids.contains(item.investigation.uuid)) {
                    holder.showAllText.setText(R.string.voip_hide);
                }else{
                    holder.showAllText.setText(R.string.coco_team_view_all);
                }
                holder.showAllLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Collapsing removes the uuid and resets each of its comments to
                        // initiallyVisible, so the first three stay shown. Expanding adds the uuid
                        // and shows every comment. Both then refilter allItems and redraw
                        // everything.
                        if(expandedUuids.contains(item.investigation.uuid)){
                            expandedUuids.remove(item.investigation.uuid);
                            for (ListItem entry : allItems) {
                                if (entry.type == ListItem.TYPE_COMMENT && entry.investigation.uuid.equals(item.investigation.uuid)) {

                                    entry.expanded = entry.initiallyVisible;

                                }
                            }

                            // Same filter rules as updateList; the two must stay in step or rows
                            // will differ after a toggle versus a reload.
                            displayItems.clear();

                            for (ListItem entry : allItems) {

                                if (entry.type == ListItem.TYPE_COMMENT && entry.expanded == false) {
                                    continue;
                                }

                                if (entry.type == ListItem.TYPE_READMORE && entry.expanded == false) {
                                    continue;
                                }

                                displayItems.add(entry);

                            }

                            notifyDataSetChanged();
                        } else {
                            expandedUuids.add(item.investigation.uuid);
                            for (ListItem entry : allItems) {
                                if (entry.type == ListItem.TYPE_COMMENT && entry.investigation.uuid.equals(item.investigation.uuid)) {
                                    entry.expanded = true;
                                }
                            }

                            displayItems.clear();

                            for (ListItem entry : allItems) {

                                if (entry.type == ListItem.TYPE_COMMENT && entry.expanded == false) {
                                    continue;
                                }

                                if (entry.type == ListItem.TYPE_READMORE && entry.expanded == false) {
                                    continue;
                                }

                                displayItems.add(entry);

                            }

                            notifyDataSetChanged();
                        }
                    }
                });
            }

        }

        /**
         * Looks up only the views its viewType needs; the other fields stay null.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            private int viewType;
            private TextView titleText;
            private ImageView actionButton;

            private LinearLayout commentLayout;
            private ImageView commentImage;
            private TextView commentContent;
            private TextView commentTime;
            private TextView commentDelete;
            private ImageView commentShare;

            private LinearLayout showAllLayout;
            private TextView showAllText;

            public ItemViewHolder(View itemView, int viewType) {

                super(itemView);

                this.viewType = viewType;
                if (viewType == ListItem.TYPE_TITLE) {
                    titleText = (TextView) itemView.findViewById(R.id.anonymous_title);
                    actionButton = (ImageView) itemView.findViewById(R.id.anonymous_action);
                }else if (ListItem.TYPE_COMMENT == viewType){
                    commentLayout = (LinearLayout) itemView.findViewById(R.id.anonymous_item_comment_layout);
                    commentImage = (ImageView) itemView.findViewById(R.id.anonymous_item_comment_image);
                    commentContent = (TextView) itemView.findViewById(R.id.anonymous_item_comment_con);
                    commentTime = (TextView) itemView.findViewById(R.id.anonymous_item_comment_time);
                    commentDelete = (TextView) itemView.findViewById(R.id.anonymous_item_comment_delete);
                    commentShare = (ImageView) itemView.findViewById(R.id.anonymous_item_comment_share);
                }else{
                    showAllLayout = (LinearLayout) itemView.findViewById(R.id.anonymous_item_show_layout);
                    showAllText = (TextView) itemView.findViewById(R.id.show_all_text);
                }
            }
        }
    }
}
