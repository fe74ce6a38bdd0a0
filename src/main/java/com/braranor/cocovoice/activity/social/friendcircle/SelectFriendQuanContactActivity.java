/*
 * Lets the user pick the contacts a moments post is shared with, and returns them to the caller as
 * an activity result. Ids passed in under the share-to key are collapsed into a set and handed to
 * ContactSelectFragment as preselected contacts. The fragment reports selection changes through
 * onSelectionCountChanged, which updates the toolbar title and the confirm button. On confirm, the
 * ids are read back from ContactSelectFragment and returned with the share type.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.FragmentSwitcher;
import com.braranor.cocovoice.activity.cache.SnsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SelectFriendQuanContactActivity extends BaseActivity implements ContactSelectFragment.SelectionCallback {
    private static final String TAG = "SelectFriendQuanContactActivity";

    /**
     * Hosts ContactSelectFragment in the container view; it is created once, in onCreate.
     */
    private FragmentSwitcher fragmentSwitcher;

    private TextView rightButton;
    private TextView titleView;
    /**
     * Holds only the incoming preselection. Confirming reads
     * ContactSelectFragment.getSelectedIds() instead, so this set does not track later changes.
     */
    private Set<Long> selectedIds = new HashSet<Long>();


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showToolbar();
        SnsHelper.initToolbar(getToolbar());
        inflateAndAddView(R.layout.activity_baba_selectcontacts);
        View rightFuncView = inflateIntoToolbar(R.layout.custom_action_bar_right_func);
        // rightButton must be assigned here, before setConfirmEnabled(false) runs below.
        rightButton = (TextView) rightFuncView.findViewById(R.id.action_bar_right_function_button);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Set<Long> ids = ContactSelectFragment.getSelectedIds();
                // With nothing selected, a tap does nothing: the activity stays open and no result
                // is set.
                if (ids == null || ids.size() == 0)
                    return;

                Intent intent = new Intent();
                // The array is sized from the set and filled in the set's iteration order, which a
                // HashSet does not define.
                long[] buddyIds = new long[ids.size()];
                int i = 0;
                for (Long id : ids) {
                    buddyIds[i++] = id;
                }
                intent.putExtra(SnsUploadActivity.extraShareToData, buddyIds);
                // The caller's share type is echoed back unchanged; if the caller sent none, 2 is
                // returned.
                intent.putExtra(SnsUploadActivity.extraShareToType, getIntent().getIntExtra(SnsUploadActivity.extraShareToType, 2));
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        });
        // setTitleText skips the update while titleView is null, so this lookup has to come before
        // setTitle below.
        titleView = (TextView) rightFuncView.findViewById(com.norlanex.mdt.R.id.action_bar_title);

        setConfirmEnabled(false);
        setBackNavigation(true);
        setTitle(R.string.baba_ios_selectcontact);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.select_contact_title_tv_size));

        long[] ids = getIntent().getLongArrayExtra(SnsUploadActivity.extraShareToData);
        // Ids arrive as a long array. Copying them into the set drops duplicates, so [5, 5, 7]
        // becomes {5, 7}.
        if (ids != null && ids.length != 0) {
            selectedIds.clear();
            for (int i = 0; i < ids.length; i++) {
                selectedIds.add(ids[i]);
            }
        }
        Bundle args = new Bundle();
        // The argument is only added when there is a preselection, so with none the fragment gets
        // an empty bundle. The set is wrapped in an ArrayList to pass it as a Serializable.
        if (selectedIds != null && selectedIds.size() != 0)
            args.putSerializable(SnsUploadActivity.extraShareToData, new ArrayList<Long>(selectedIds));
        fragmentSwitcher = new FragmentSwitcher(this, R.id.container);
        fragmentSwitcher.switchFragment(ContactSelectFragment.class, args);
    }

    /**
     * Enables or disables the confirm button. The text colour is the white resource when enabled
     * and a fixed ARGB literal when disabled, and the check icon changes to match.
     */
    private void setConfirmEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
        if (enabled) {
            rightButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            rightButton.setTextColor(0xA9FFFFFF);
        }

        Drawable checkIcon;
        if (enabled) {
            checkIcon = getResources().getDrawable(R.drawable.ic_check_enable);
        } else {
            checkIcon = getResources().getDrawable(R.drawable.ic_check_disable);
        }
        // A drawable given to setCompoundDrawables needs bounds, or it is not drawn. Here the
        // bounds are its minimum size.
        checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());
        rightButton.setCompoundDrawables(checkIcon, null, null, null);
    }

    @Override
    protected void finishActivity2() {
        finish();
    }

    /**
     * Set the activity title.
     */
    public void setTitleText(String title) {
        if (titleView != null)
            titleView.setText("  " + title);
    }

    /**
     * Set the activity title text.
     */
    @Override
    public void setTitle(int resId) {
        // Sends resource titles through setTitleText, so they get the same padding and the same
        // null check on titleView.
        setTitleText(getString(resId));
    }


    @Override
    public void onSelectionCountChanged(final int count) {
        // The change is posted with postSafely rather than applied directly. For a count of 3, the
        // title becomes the select-contact string followed by "(3)" and confirm is enabled. A
        // count of 0 restores the plain title and disables confirm.
        postSafely(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    setTitleText(getString(R.string.baba_ios_selectcontact) + "(" + count + ")");
                    setConfirmEnabled(true);
                } else {
                    setTitle(R.string.baba_ios_selectcontact);
                    setConfirmEnabled(false);
                }
            }
        });
    }

    @Override
    public void onSelectionFull() {

    }
}
