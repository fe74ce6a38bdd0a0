/*
 * Builds the contact-list row that shows a fixed title and a count read from the
 * "setting_add_friend_num" preference, and opens page key 4 through MainTabNavigator when tapped.
 * createView registers the three view ids with the ViewCache so that bindView can fetch them with
 * getView2 on each bind. bindView skips any of them that comes back null.
 */
package com.braranor.cocovoice.activity.contactitem;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.uiwidget.ViewCache;

/**
 * "New friends" entry of the contact list: shows how many friend requests came in since the
 * requests page was last opened, and opens that page (key 4).
 */
public class AddFriendItem extends BaseContactItem {

    /**
     * Kept so onAttach can open the page from this activity. When it is null, the context passed
     * to onAttach is used instead.
     */
    private Activity activity;

    public AddFriendItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_add_friend;
    }

    @Override
    public void bindView(ViewCache vc, int num, View convertView, ViewGroup parent) {
        TextView titleView = (TextView) vc.getView2(R.id.contact_name);
        if (titleView != null) {
            titleView.setText(R.string.baba_social_group_nf);
        }
        TextView countView = (TextView) vc.getView2(R.id.note);
        if (countView != null) {
            // A missing preference reads as 0. For example, 3 shows "3" and makes the count
            // visible, while 0 sets it GONE so it takes no space in the row.
            int count = UserPrefs.getIntPref("setting_add_friend_num", 0);
            countView.setText(String.valueOf(count));
            countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
        View divider = vc.getView2(R.id.contact_bottom_divider);
        if (divider != null) {
            // INVISIBLE rather than GONE keeps the divider's space, so the row keeps one height
            // whether or not the divider shows.
            divider.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public View createView(Context context, ViewCache vc, int num, ViewGroup parent) {
        View convertView = super.createView(context, vc, num, parent);
        vc.setViewFor(convertView, R.id.contact_name);
        vc.setViewFor(convertView, R.id.note);
        vc.setViewFor(convertView, R.id.contact_bottom_divider);
        return convertView;
    }

    @Override
    public void onAttach(Context context) {
        // Key 4 of MainTabNavigator's table (a direct start takes SomaFragmentPageUtil's key 4,
        // the call detail page).
        MainTabNavigator.open(activity != null ? activity : context, 4);
    }
}
