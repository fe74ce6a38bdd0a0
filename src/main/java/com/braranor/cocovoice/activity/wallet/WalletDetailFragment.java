/*
 * Shows a screen for one coin account passed in through the "extra_account" intent extra. The
 * account is read in onCreate2 and closes the fragment when the extra is absent. createView then
 * lays out the page and sets the title only when the account has a symbol.
 */
package com.braranor.cocovoice.activity.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.service.EventDispatcher;

/**
 * 提现
 */
public class WalletDetailFragment extends ActionBarBaseFragment implements EventDispatcher.Listener {
    private CoinAccount account;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // The account arrives as a serialized CoinAccount; without it there is nothing to show, so
        // the fragment closes itself.
        account = (CoinAccount)getIntent2().getSerializableExtra("extra_account");
        if (account == null) {
            destroyFragment();
            return;
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.createView(inflater, container, savedInstanceState);
        addCustomView(R.layout.fragment_wallet_reflect);

        // Only accounts built from HiCoinUserCoinAccountPB carry a symbol, so other accounts get
        // no title from this line.
        if (account != null && account.symbol != null) {
            setTitleRes2(R.string.groups_nearby_details);
        }

        setNavigationBackVisible(true);
        bindViews(contentView);
        return contentView;
    }

    private void bindViews(View contentView) {

    }

    @Override
    public void onEvent(int eventType, Object... objs) {

    }

    @Override
    public int getFragmentKey() {
        return 79;
    }
}
