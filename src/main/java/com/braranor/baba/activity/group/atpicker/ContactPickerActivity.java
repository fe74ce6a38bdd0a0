/*
 * Shows a "select contact" screen by hosting ContactPickerFragment in the container view and
 * handing it the launching intent's extras as arguments. The activity closes either through
 * finishActivity2 or when the local broadcast ServerConfig.ACTION_FINISH_ACTIVITY arrives. It
 * implements PositionCallback with an empty handler, so position events forwarded by the fragment
 * stop here.
 */
package com.braranor.baba.activity.group.atpicker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.FragmentSwitcher;
import com.braranor.cocovoice.activity.contactlist.ContactListFragment;
import com.braranor.cocovoice.config.ServerConfig;

public class ContactPickerActivity extends BaseActivity implements ContactListFragment.PositionCallback {
    private TextView titleView;
    private FragmentSwitcher fragmentHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateAndAddView(R.layout.activity_baba_selectcontacts);
        setBackNavigation(true);
        // The title TextView lives in a custom layout inflated into the toolbar, not in the
        // activity's own content layout.
        titleView = (TextView) inflateIntoToolbar(R.layout.custom_actionbar_selectgroup).findViewById(R.id.action_bar_title);
        titleView.setText(R.string.baba_ios_selectcontact);
        Intent intent = getIntent();
        fragmentHost = new FragmentSwitcher(this, R.id.container);
        // The fragment reads the group id and chat type from getActivity().getIntent() directly,
        // so the same intent must carry those extras.
        fragmentHost.switchFragment(ContactPickerFragment.class, intent.getExtras());
        this.refreshMenu();
    }

    @Override
    protected void finishActivity2() {
        finish();
    }

    @Override
    protected void registerExtraActions(IntentFilter filter) {
        // Registering this action is what lets onLocalBroadcast below receive it and close the
        // screen.
        filter.addAction(ServerConfig.ACTION_FINISH_ACTIVITY);
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (ServerConfig.ACTION_FINISH_ACTIVITY.equals(action)) {
            finish();
        }
    }

    @Override
    public void onPositionSelected(int viewType) {
    }

}
