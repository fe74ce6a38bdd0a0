/*
 * Lets the user pick one of four sharing scopes for a moment post and hands the choice back to the
 * calling screen. The four option rows sit in optionViews at indexes 0 to 3, and that index is the
 * value passed around as the share type; selectOption marks a row by showing its first child and
 * stores the index in selectedIndex. Options 0 and 1 return at once through returnSelection, while
 * options 2 and 3 open SelectFriendQuanContactActivity to pick user ids, which come back through
 * onActivityResult, refresh the summary text and enable Done. The launching intent and the result
 * both use extraShareToType for the index and extraShareToData for the ids as a long array.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;

import java.util.ArrayList;
import java.util.List;

public class FriendQuanShareToActivity extends BaseActivity {

    /**
     * Value meaning no option is marked yet; the range check in selectOption skips hiding a
     * previous mark for it.
     */
    private static int defaultIndex = -1;

    private ViewGroup selectAllView;
    private ViewGroup selectPrivateView;
    private ViewGroup selectShareWithView;
    private ViewGroup selectNotShareView;

    private TextView includeText;
    private TextView excludeText;

    /**
     * Id of the Done action item, shared by putMenuItem and every findMenuItem call so they
     * address the same item.
     */
    private int doneMenuId = 1;

    /**
     * Request code for the contact picker, matched in onActivityResult to tell its result apart
     * from others.
     */
    private int requestCode = 101;

    private int selectedIndex = defaultIndex;

    /**
     * User ids picked for option 2 (share with) or option 3 (do not share with); their order is
     * kept when copied into the long array extra.
     */
    private List<Long> selectedIds = new ArrayList<>();

    /**
     * A row's position here is the option index sent as the share type, so the order of the adds
     * in initViews fixes that mapping.
     */
    private List<ViewGroup> optionViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultStatusBar();
        SnsHelper.initToolbar(getToolbar());
        setContentView(R.layout.activity_friendquan_shareto);
        initViews();
    }

    private void initViews() {
        setBackNavigation(true);
        setTitle(com.norlanex.mdt.R.string.abc_shareactionprovider_share_with);

        selectAllView = (ViewGroup) findViewById(R.id.select_all);
        selectPrivateView = (ViewGroup) findViewById(R.id.select_private);
        selectShareWithView = (ViewGroup) findViewById(R.id.select_sharewith);
        selectNotShareView = (ViewGroup) findViewById(R.id.select_not_share);

        includeText = (TextView) findViewById(R.id.share_include);
        excludeText = (TextView) findViewById(R.id.share_exclude);

        optionViews.add(selectAllView);
        optionViews.add(selectPrivateView);
        optionViews.add(selectShareWithView);
        optionViews.add(selectNotShareView);

        for (int i = 0; i < optionViews.size(); i++) {
            ViewGroup viewGroup = optionViews.get(i);
            viewGroup.setOnClickListener(new ShareOptionClickListener(i));
        }

        // The share type defaults to 0 when the extra is missing; it must be selected before
        // updateSummaryText runs, because the summary depends on selectedIndex.
        selectOption(getIntent().getIntExtra(SnsUploadActivity.extraShareToType, 0));
        selectedIds = parseSelectedIds(getIntent());
        updateSummaryText();

        // Done returns whatever is currently selected; openContactPicker and onActivityResult turn
        // it on and off.
        putMenuItem(doneMenuId, new ActionItem(doneMenuId, com.norlanex.mdt.R.string.abc_action_mode_done, -1, 0, new ActionCallback() {
            @Override
            public void onAction() {
                returnSelection();
            }
        }));

        refreshMenu();
    }

    private class ShareOptionClickListener implements View.OnClickListener {

        private int optionIndex;

        ShareOptionClickListener(int optionIndex) {
            this.optionIndex = optionIndex;
        }

        @Override
        public void onClick(View v) {
            // The previous index is kept to tell a switch between options 2 and 3 from a repeat
            // tap on the same one.
            int old = selectedIndex;
            selectOption(optionIndex);

            if (optionIndex == 2 || optionIndex == 3 ) {
                // Moving from 2 to 3 or back makes the old ids belong to the other mode, so they
                // are cleared and the summary is reset before the picker opens; tapping the same
                // option keeps the ids so the picker starts with them.
                if (old != selectedIndex && (old == 2 || old == 3)) {
                    selectedIds.clear();
                    updateSummaryText();
                    openContactPicker();
                } else {
                    openContactPicker();
                }
            } else {
                // Options 0 and 1 carry no ids, so clearing them keeps extraShareToData out of the
                // result, and the screen finishes immediately.
                selectedIds.clear();
                returnSelection();
            }

        }
    }

    private void returnSelection() {
        Intent data = new Intent();
        data.putExtra(SnsUploadActivity.extraShareToType, selectedIndex);
        // The ids extra is left out when the list is empty, so the receiver reads null rather than
        // an empty array.
        if (selectedIds != null && selectedIds.size() != 0) {
            long[] ss = new long[selectedIds.size()];
            for (int i = 0; i < selectedIds.size(); i++) {
                ss[i] = selectedIds.get(i);
            }
            data.putExtra(SnsUploadActivity.extraShareToData, ss);
        }
        setResult(Activity.RESULT_OK, data);
        finish();

    }

    private void updateSummaryText() {
        // Only options 2 and 3 have summaries; for 0 and 1 both texts keep whatever they showed
        // before.
        if (selectedIndex == 2) {
            if (selectedIds == null || selectedIds.size() == 0) {
                includeText.setText(getResources().getText(R.string.baba_moments_selected));
                includeText.setTextColor(getResources().getColor(R.color.color_888888));
            } else {
                // Picked names are shown joined by commas, for example two ids give "Ann,Bob", in
                // the highlight colour.
                String text = joinNames(selectedIds);
                includeText.setText(text);
                includeText.setTextColor(getResources().getColor(R.color.color_0099CC));
            }

            excludeText.setText(getResources().getText(R.string.baba_moments_exclude));
            excludeText.setTextColor(getResources().getColor(R.color.color_888888));
        } else if (selectedIndex == 3) {
            if (selectedIds == null || selectedIds.size() == 0) {
                excludeText.setText(getResources().getText(R.string.baba_moments_exclude));
                excludeText.setTextColor(getResources().getColor(R.color.color_888888));
            } else {
                String text = joinNames(selectedIds);
                excludeText.setText(text);
                excludeText.setTextColor(getResources().getColor(R.color.color_0099CC));
            }

            includeText.setText(getResources().getText(R.string.baba_moments_selected));
            includeText.setTextColor(getResources().getColor(R.color.color_888888));
        }
    }

    /**
     * Needs a non-empty list: for "A,B," of length 4 the substring is taken from 0 to 3, giving
     * "A,B", but an empty builder would ask for end index -1 and throw, so every caller checks the
     * size first.
     */
    private String joinNames(List<Long> uids) {
        StringBuilder builder = new StringBuilder();
        for (Long uid : uids) {
            builder.append(UserDataManager.getUser(uid).getDisplayName()).append(',');
        }

        String text = builder.substring(0, builder.length() - 1);
        return text;
    }

    /**
     * The old mark is hidden only when the index changes and lies in range, while the new mark is
     * shown on every call; an index outside 0 to 3 makes optionViews.get throw.
     */
    private void selectOption(int optionIndex) {

        if (selectedIndex != optionIndex) {

            if (selectedIndex >= 0 && selectedIndex < optionViews.size()) {
                ViewGroup viewGroup = optionViews.get(selectedIndex);
                viewGroup.getChildAt(0).setVisibility(View.INVISIBLE);
            }
        }

        ViewGroup viewGroup = optionViews.get(optionIndex);
        viewGroup.getChildAt(0).setVisibility(View.VISIBLE);

        selectedIndex = optionIndex;
    }


    private void openContactPicker() {
        Intent intent = new Intent(FriendQuanShareToActivity.this, SelectFriendQuanContactActivity.class);
        intent.putExtra(SnsUploadActivity.extraShareToType, selectedIndex);
        if (selectedIds != null && selectedIds.size() != 0) {
            long[] ss = new long[selectedIds.size()];
            for (int i = 0; i < selectedIds.size(); i++) {
                ss[i] = selectedIds.get(i);
            }
            intent.putExtra(SnsUploadActivity.extraShareToData, ss);
        }

        // Done stays off while the picker is open; onActivityResult turns it back on depending on
        // what comes back.
        findMenuItem(doneMenuId).setEnabled(false);

        startActivityForResult(intent, requestCode);

    }

    /**
     * Always returns a new list, never null; it is empty when the intent is null or has no ids or
     * an empty array.
     */
    private List<Long> parseSelectedIds(Intent data) {
        List<Long> ids = new ArrayList<>();
        if (data == null) {
            return ids;
        }
        long[] people = data.getLongArrayExtra(SnsUploadActivity.extraShareToData);
        if (people == null || people.length == 0) {
            return ids;
        }


        for (int i = 0; i < people.length; i++) {
            ids.add(people[i]);
        }
        return ids;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            selectedIds = parseSelectedIds(data);
            // Done is enabled only when the picker returned at least one id.
            if (selectedIds == null || selectedIds.size() == 0) {
                findMenuItem(doneMenuId).setEnabled(false);
            } else {
                findMenuItem(doneMenuId).setEnabled(true);
            }

            updateSummaryText();
        } else if (requestCode == this.requestCode && resultCode == Activity.RESULT_CANCELED) {

                // On cancel with no ids, the current option's mark is hidden and Done disabled
                // while selectedIndex keeps its value; with ids still present the mark stays shown
                // and Done is enabled.
                if (selectedIds.size() == 0) {
                    ViewGroup viewGroup = optionViews.get(selectedIndex);
                    viewGroup.getChildAt(0).setVisibility(View.INVISIBLE);
                    findMenuItem(doneMenuId).setEnabled(false);
                } else {
                    ViewGroup viewGroup = optionViews.get(selectedIndex);
                    viewGroup.getChildAt(0).setVisibility(View.VISIBLE);
                    findMenuItem(doneMenuId).setEnabled(true);
                }

        }
    }
}
