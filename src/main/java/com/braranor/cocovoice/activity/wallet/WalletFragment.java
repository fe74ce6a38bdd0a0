/*
 * Lists the user's coin accounts from two sources, a plain list (event 20) and a HiCoin list
 * (event 2001), in one RecyclerView under a header row. createView requests both lists. Each
 * answer in onEvent appends its accounts to WalletAdapter and sets its loaded flag, and once both
 * flags are set the loading state and refresh spinner are cleared. Pull-to-refresh and event 31 go
 * through reloadAccounts, which clears the list and asks again. Clicking a row opens the account
 * detail screen (key 71) with the account as a serialized extra.
 */
package com.braranor.cocovoice.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.cache.PageTrackUtil;
import com.braranor.cocovoice.service.EventDispatcher;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imwallet.proto.HiCoinListUserCoinAccountResponse;
import com.selvevik.javaserver.imwallet.proto.ListUserCoinAccountResponse;

import java.util.ArrayList;
import java.util.List;

public class WalletFragment extends ActionBarBaseFragment implements EventDispatcher.Listener {

    /**
     * errorPage and walletContent are toggled as a pair, with one visible and the other gone.
     */
    private View errorPage;
    private View walletContent;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private WalletAdapter adapter;
    private TextView retryButton;
    /**
     * Set once both lists have answered at least once and kept true until destroyFragment;
     * reloadAccounts requires it, so refreshes are ignored before the first full load.
     */
    private boolean allLoaded = false;
    /**
     * Per-source answer flags, set when that list's event arrives and cleared by reloadAccounts
     * before it asks again.
     */
    private boolean listLoaded = false;
    private boolean hiCoinLoaded = false;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View rootView = super.createView(inflater, container, savedInstanceState);
        addCustomView(R.layout.fragment_wallet);
        setTitleRes2(R.string.baba_me_wallet);
        setNavigationBackVisible(true);
        initViews(rootView);
        EventDispatcher.getInstance().addListener(this, 20);
        EventDispatcher.getInstance().addListener(this, 2001);
        EventDispatcher.getInstance().addListener(this, 31);
        commitHost();
        ServiceLocator.getSyncService().requestCoinAccountList();
        ServiceLocator.getSyncService().requestAccountList();
        return rootView;
    }

    private void initViews(View rootView) {
        errorPage = rootView.findViewById(R.id.network_error_page);
        walletContent = rootView.findViewById(R.id.wallet_wrapper);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.wallet_swipe_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.wallet_recycler_list);
        retryButton = (TextView) rootView.findViewById(R.id.network_error_refresh_btn);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadAccounts();
            }
        });
        // Retry asks for both lists without touching the flags or clearing the adapter, so the
        // answers append to whatever is already shown.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitHost();
                ServiceLocator.getSyncService().requestCoinAccountList();
                ServiceLocator.getSyncService().requestAccountList();
            }
        });
        // Starts with an empty list; the header is set once here, and setHeaderView throws if it
        // is called again.
        adapter = new WalletAdapter(activity, null);
        // A vertical, non-reversed LinearLayoutManager, so updateGridSpan in the adapter has
        // nothing to adjust.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        recyclerView.setAdapter(adapter);
        // Inflated without a parent, which is why setHeaderView gives it explicit match-parent
        // width and wrap-content height.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_wallet_header, null, false);
        adapter.setHeaderView(headerView);
        swipeRefresh.setEnabled(true);
    }

    /**
     * Ignored until both lists have answered the latest request, so a refresh cannot clear items
     * while a response is pending. Clearing notifies the adapter at once; the next addItems call
     * redraws the list.
     */
    private void reloadAccounts() {
        if (allLoaded && listLoaded && hiCoinLoaded) {
            listLoaded = false;
            hiCoinLoaded = false;
            swipeRefresh.setRefreshing(true);
            if (adapter != null) {
                adapter.clearItems();
            }
            ServiceLocator.getSyncService().requestCoinAccountList();
            ServiceLocator.getSyncService().requestAccountList();
        }
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public int getFragmentKey() {
        return 70;
    }

    @Override
    public void destroyFragment() {
        super.destroyFragment();
        // Flags are reset so a later load starts from the initial state.
        allLoaded = false;
        hiCoinLoaded = false;
        listLoaded = false;
        EventDispatcher.getInstance().removeListener(this, 20);
        EventDispatcher.getInstance().removeListener(this, 2001);
        EventDispatcher.getInstance().removeListener(this, 31);
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        super.addReceiverActions(intentFilter);
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        if (intent == null) {
            return;
        }
    }

    @Override
    public void onEvent(int eventId, Object... args) {
        // Events without arguments are dropped; the others are read as a response in args[0] and
        // an error code in args[1].
        if (args == null || args.length <= 0) {
            return;
        }
        // The code is parsed from the string form of args[1]; e.g. an Integer 0 becomes "0" and
        // then 0.
        int errorCode = Integer.parseInt(args[1] + "");
        if (20 == eventId) {
            // The flag is set whether the answer succeeded or failed, so a failed list still
            // counts toward allLoaded.
            listLoaded = true;
            if (hiCoinLoaded && listLoaded) {
                allLoaded = true;
            }
            if (errorCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                errorPage.setVisibility(View.GONE);
                walletContent.setVisibility(View.VISIBLE);
                ListUserCoinAccountResponse accounts = (ListUserCoinAccountResponse) args[0];
                if (accounts != null && accounts.account != null && accounts.account.size() > 0) {
                    adapter.addItems(CoinAccount.fromUserCoinAccountList(accounts.account));
                }
            } else if (adapter.getItems() == null || adapter.getItems().size() <= 0) {
                errorPage.setVisibility(View.VISIBLE);
                walletContent.setVisibility(View.GONE);
            }
        } else if (2001 == eventId) {
            hiCoinLoaded = true;
            if (hiCoinLoaded && listLoaded) {
                allLoaded = true;
            }
            if (errorCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                errorPage.setVisibility(View.GONE);
                walletContent.setVisibility(View.VISIBLE);
                HiCoinListUserCoinAccountResponse accounts = (HiCoinListUserCoinAccountResponse) args[0];
                if (accounts != null && accounts.account != null && accounts.account.size() > 0) {
                    adapter.addItems(CoinAccount.fromHiCoinAccountList(accounts.account));
                }
            } else if (adapter.getItems() == null || adapter.getItems().size() <= 0) {
                errorPage.setVisibility(View.VISIBLE);
                walletContent.setVisibility(View.GONE);
            }
        } else if (31 == eventId) {
            // Event 31 triggers a refresh, which reloadAccounts ignores while an answer is still
            // pending.
            reloadAccounts();
        }

        // After the first full load, loading is hidden and the spinner stopped once both lists
        // have answered the latest request.
        if (allLoaded && listLoaded && hiCoinLoaded) {
            dismissLoading();
            stopRefreshing();
        }
    }

    /**
     * Adapter with an optional header at position 0 and account rows after it; row positions are
     * shifted by one when the header exists.
     */
    private static class WalletAdapter extends RecyclerView.Adapter {
        /**
         * View type ids: 1000 for account rows and 1001 for the header.
         */
        private int typeItem = 1000;

        private int typeHeader = 1001;

        private Context context;
        private List<CoinAccount> items;
        private View headerView;
        private RecyclerView recyclerView;

        /**
         * A null list is replaced by a new empty one, so items is not null afterwards.
         */
        public WalletAdapter(Context context, List<CoinAccount> list) {
            this.context = context;
            if (list == null) {
                items = new ArrayList<CoinAccount>();
            } else {
                items = list;
            }
        }

        /**
         * Appends to the end, so accounts show in the order the two lists answered; it notifies
         * even when nothing was added.
         */
        public void addItems(List<CoinAccount> accounts) {
            if (accounts != null && accounts.size() > 0) {
                for (CoinAccount account : accounts) {
                    items.add(account);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Notifies at once so the list shows the cleared state.
         */
        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        public List<CoinAccount> getItems() {
            return items;
        }

        @Override
        public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header holder wraps the single header view; its row field lookups are never
            // used, because binding skips the header.
            if (viewType == typeHeader) {
                return new WalletViewHolder(headerView);
            } else {
                return new WalletViewHolder(inflateItemView(R.layout.fragment_wallet_item, parent));
            }
        }

        private View inflateItemView(int layoutId, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(layoutId, parent, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            onBindViewHolder((WalletViewHolder) viewHolder, position);
        }

        public void onBindViewHolder(WalletViewHolder holder, int position) {
            if (isHeaderPosition(position)) {
                return;
            }

            // With a header, adapter position 3 maps to items index 2.
            int actualPosition = position;
            if (hasHeader()) {
                actualPosition--;
            }

            final CoinAccount account = items.get(actualPosition);

            // These fallbacks test for null only, unlike the empty-string tests in
            // WalletAssetsFragment, so an empty symbol is shown as empty.
            holder.titleText.setText((account.symbol != null ? account.symbol : account.coinCode) + "");
            holder.balanceText.setText((account.normalBalance != null ? account.normalBalance : account.coinBalance) + "");
            holder.imageView.setImageURI(account.icon != null ? account.icon : account.iconUrl);
            // The click uses the captured account rather than looking the item up again by index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageTrackUtil.trackWallet(account.symbol != null ? account.symbol : account.coinCode + "");
                    Intent intent = new Intent();
                    intent.setClass(context, MainTabActivity.class);
                    intent.putExtra("key_fragment", 71);
                    intent.putExtra("extra_account", account);
                    MainTabActivity.launch(context, intent);
                }
            });
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            try {
                // Keeps the first RecyclerView the adapter is attached to; later attachments don't
                // replace it.
                if (this.recyclerView == null && this.recyclerView != recyclerView) {
                    this.recyclerView = recyclerView;
                }
                updateGridSpan();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // E.g. 3 accounts plus the header give a count of 4.
            int count = (items == null ? 0 : items.size());
            if (hasHeader()) count += 1;
            return count;
        }

        /**
         * Only one header is allowed; the grid span is updated and position 0 is notified as
         * inserted.
         */
        public void setHeaderView(View headerView) {
            if (hasHeader()) {
                throw new IllegalStateException("header view has already exists!");
            }
            headerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            this.headerView = headerView;
            updateGridSpan();
            notifyItemInserted(0);
        }

        /**
         * For a GridLayoutManager, the header spans the full row and every other row takes one
         * span; other layout managers are left as they are.
         */
        private void updateGridSpan() {
            if (recyclerView == null)
                return;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {

                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                gridLayoutManager.getSpanSizeLookup();
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isHeaderPosition(position)) {
                            return ((GridLayoutManager) layoutManager).getSpanCount();
                        }
                        return 1;
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return typeHeader;
            }

            return typeItem;
        }

        private boolean isHeaderPosition(int position) {
            return hasHeader() && position == 0;
        }

        private boolean hasHeader() {
            return headerView != null;
        }

    }

    /**
     * Holds the icon, name and balance views of a row; when it wraps the header view, these
     * lookups run against the header layout instead.
     */
    private static class WalletViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView imageView;
        private TextView titleText;
        private TextView balanceText;

        public WalletViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.wallet_item_coin_image);
            titleText = (TextView) itemView.findViewById(R.id.wallet_item_name);
            balanceText = (TextView) itemView.findViewById(R.id.wallet_item_coin_balance);
        }
    }

}
