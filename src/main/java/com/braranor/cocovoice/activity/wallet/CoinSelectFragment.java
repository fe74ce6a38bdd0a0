/*
 * Lists the coin accounts passed in the opening intent and lets the user pick one for a transfer.
 * setupPage reads the currently selected name and the account list from intent extras. It binds
 * them to a RecyclerView through the inner adapter, which marks the matching row and shows each
 * coin's balance. Tapping a row does not return a result directly. It sends a local broadcast with
 * the chosen name, echoing back the caller's request code, and then collapses the container.
 */
package com.braranor.cocovoice.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.List;

/**
 *    转账币种选择页
 */
public class CoinSelectFragment extends ActionBarBaseFragment{

    /**
     * This list is read by position in bindItem and again in each row's click listener. A null
     * list gives no rows through getItemCount.
     */
    private List<CoinAccount> coins;
    private String selectedName;
    private RecyclerView recyclerView;
    private CoinListAdapter adapter;
    
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        setupPage();
        return view;
    }

    private void setupPage() {
        View selectCoinView = addCustomView(R.layout.select_coin_main);
        setTitleRes2(R.string.baba_chat_transfer_coin_Label);
        setNavigationBackVisible(true);
        // Each row compares its display key with this name: the symbol, or the coin code when the
        // symbol is empty.
        selectedName = getIntent2().getStringExtra("select_name_extra");
        // The list is cast unchecked from the extras. The opening intent must carry extras, or
        // getExtras() returns null and this call throws.
        coins = (List<CoinAccount>)getIntent2().getExtras().get("select_coin_object_extra");
        adapter = new CoinListAdapter();
        recyclerView = (RecyclerView) selectCoinView.findViewById(R.id.coin_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public int getFragmentKey() {
        return 73;
    }

    class CoinListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CoinViewHolder itemHold = (CoinViewHolder) holder;
            bindItem(itemHold, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);

        }

        public CoinViewHolder createItemHolder(ViewGroup parent, int position) {
            return new CoinViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_coin, parent, false));
        }

        /**
         * Each row picks one display key: the symbol when it is non-empty, otherwise the coin
         * code. The row gets the "on" icon when that key equals selectedName, and the plain icon
         * otherwise.
         */
        public void bindItem(CoinViewHolder holder, final int position) {
            final CoinAccount coinAccount = coins.get(position);
            if (!TextUtils.isEmpty(coinAccount.symbol)) {
                if (coinAccount.symbol.equals(selectedName)) {
                    holder.selectIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.select_coin_on));
                } else {
                    holder.selectIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.select_coin));
                }
            } else {
                // This branch runs when the symbol is null or empty, so the comparison falls back
                // to coinCode.
                if (coinAccount.coinCode.equals(selectedName)) {
                    holder.selectIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.select_coin_on));
                } else {
                    holder.selectIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.select_coin));
                }
            }
            String getNext;
            String crurrentNext;

            if (TextUtils.isEmpty(coinAccount.symbol) == false) {

                getNext = coinAccount.symbol;
            } else {
                getNext = coinAccount.coinCode;
            }

            // The balance prefers normalBalance and falls back to coinBalance when it is empty.
            // For example, normalBalance "" with coinBalance "2.5" and symbol "ABC" shows the
            // balance label followed by ": 2.5 ABC".
            if (TextUtils.isEmpty(coinAccount.normalBalance) == false) {

                crurrentNext = coinAccount.normalBalance;
            } else {
                crurrentNext = coinAccount.coinBalance;
            }


            // Unlike the checks above, this one tests only for null. An empty but non-null symbol
            // is therefore shown as empty text, not as the coin code.
            holder.nameText.setText(coinAccount.symbol != null ? coinAccount.symbol : coinAccount.coinCode);
            // The image prefers icon over iconUrl. The default avatar drawable is used as the
            // placeholder.
            holder.avatar.loadImage((coinAccount.icon != null ? coinAccount.icon : coinAccount.iconUrl), BabaApplication.getAppContext().getResources().getDrawable(R.drawable.default_avatar));
            holder.priceText.setText(getContext().getString(R.string.baba_wallet_give_next_balance) + ": " + crurrentNext + " " + getNext);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice goes out as a local broadcast with the action action_select_coin.
                    // The request code is copied from this page's intent, or -1 when it is absent,
                    // so the receiver can tell which selection request this answers.
                    Intent intent = new Intent("action_select_coin");
                    Intent _intent = getIntent2();
                    if (_intent != null) {
                        int requestCode = _intent.getIntExtra("extra_select_request_code", -1);
                        intent.putExtra("extra_select_request_code", requestCode);
                    }
                    // The name sent back uses the same null-only fallback as the row title, so it
                    // matches what the user saw.
                    intent.putExtra("select_name_extra",coins.get(position).symbol != null ? coins.get(position).symbol : coins.get(position).coinCode);
                    LocalBroadcastHelper.sendLocalBroadcast(intent);
                    // The page closes only after the broadcast has been sent.
                    collapseContainer();
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows, so the RecyclerView stays empty.
            return coins == null ? 0 : coins.size();
        }

        /**
         * Looks up the row's views once, so binding can reuse them without searching again.
         */
        class CoinViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout layout;
            private ImageView selectIcon;
            private ContactAvatarWidget avatar;
            private TextView nameText;
            private TextView priceText;

            public CoinViewHolder(View itemView) {
                super(itemView);
                layout = (LinearLayout) itemView.findViewById(R.id.item_coin_layout);
                selectIcon = (ImageView) itemView.findViewById(R.id.item_coin_select);
                avatar = (ContactAvatarWidget) itemView.findViewById(R.id.item_coin_image);
                nameText = (TextView) itemView.findViewById(R.id.item_coin_name);
                priceText = (TextView) itemView.findViewById(R.id.item_coin_price);
            }
        }
    }



}
