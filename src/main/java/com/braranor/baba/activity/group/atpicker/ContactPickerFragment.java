/*
 * Lets the user pick one friend from a group chat's members and returns that pick to the calling
 * activity. getGroupMembers reads the group from the host activity's intent, and fetchData turns
 * the members who are friends into sorted PickerContactItem rows in pendingItems. Each edit in the
 * search box runs filterContacts, which refetches, narrows the rows by the query and calls
 * updateAdapter. The static selectedUsers list is shared by all instances: fetchData replaces it
 * and onDestroy clears it. Picking a contact goes through openUserChat, which sets the activity
 * result and finishes.
 */
package com.braranor.baba.activity.group.atpicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseFragment2;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.contactlist.ContactListFragment;
import com.braranor.cocovoice.activity.contactlist.ContactsFragment;
import com.braranor.cocovoice.activity.contactlist.ContactComparator;
import com.braranor.cocovoice.activity.contactitem.BaseContactItem;
import com.braranor.cocovoice.activity.contacts.SelectContactForCreateChatActivity;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactPickerFragment extends ContactsFragment {
    /**
     * Runs after every edit. It always refilters from the full member list rather than the
     * previous result, so deleting characters widens the list again.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            filterContacts(s.toString());
            updateSearchIcon();
        }
    };

    private EditText searchBox;
    /**
     * A static field, so every instance of the fragment sees it. fetchData replaces it with a new
     * list of the friends it found.
     */
    public static List<UserModel> selectedUsers = new CopyOnWriteArrayList<UserModel>();
    /**
     * Set in onAttach only when the host activity implements PositionCallback. It stays null
     * otherwise.
     */
    private ContactListFragment.PositionCallback pickerListener;

    @Override
    public void fetchData() {
        // Cleared before anything else, so a missing or empty member list leaves no rows pending.
        pendingItems.clear();

        List<UserModel> users = getGroupMembers();
        if (users == null || users.isEmpty()) {
            return;
        }

        List<BaseContactItem> items = new ArrayList<BaseContactItem>();
        List<UserModel> tempUsers = new ArrayList<UserModel>();
        for (UserModel u : users) {
            // Members who are not friends are skipped completely: they get neither a row nor a
            // selectedUsers entry.
            if (!ContactsHelper.isFriend(u.getUserId())) {
                continue;
            }
            tempUsers.add(u);
            items.add(new PickerContactItem(u, listener));
        }
        // For members [A (friend), B (not a friend)], selectedUsers becomes [A].
        selectedUsers = new CopyOnWriteArrayList<UserModel>(tempUsers);

        Collections.sort(items, new ContactComparator());
        pendingItems = filterItems(items, true);
        // set favorite
        for (int i = 0; i < items.size(); i++) {
            boolean first;
            if (i == 0) {
                first = true;
            } else {
                first = items.get(i - 1).getSortKey().toUpperCase()
                        .charAt(0) != items.get(i).getSortKey().toUpperCase()
                        .charAt(0);
            }
            ((BaseContactItem) items.get(i)).setFavorite(first);
        }
    }

    @Override
    protected void onInitListView() {

    }

    /**
     * The magnifier icon shows only while the box is empty and is removed once text is typed.
     * Nothing happens before onViewCreated has set searchBox, or while the view isn't ready.
     */
    private void updateSearchIcon() {
        if (searchBox == null) {
            return;
        }
        if (isViewReady()) {
            if (!TextUtils.isEmpty(searchBox.getEditableText())) {
                searchBox.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable drawble = getResources().getDrawable(R.drawable.searchbar_magnifier);
                drawble.setBounds(0, 0, drawble.getMinimumWidth(), drawble.getMinimumHeight());//设置边界
                searchBox.setCompoundDrawables(drawble, null, null, null);
            }
        }
    }

    /**
     * For a null or empty query the full fetched list stays. For "a", only items whose
     * matchesQuery("a") is true are kept, then re-sorted, and their letter headers are recomputed
     * over the filtered rows.
     */
    public void filterContacts(String query) {
        fetchData();
        if (query != null && query.length() >= 1) {
            ArrayList<BaseContactItem> filterList = new ArrayList<BaseContactItem>();
            for (BaseContactItem item : pendingItems) {
                if (item.matchesQuery(query)) {
                    filterList.add(item);
                }
            }
            // The loop above has already copied the matches, so clearing here loses nothing.
            pendingItems.clear();
            Collections.sort(filterList, new ContactComparator());
            pendingItems = filterItems(filterList, true);

            // Same first-of-letter rule as in fetchData, applied to the filtered rows so that
            // headers match what is shown.
            for (int i = 0; i < pendingItems.size(); i++) {
                boolean first;
                if (i == 0) {
                    first = true;
                } else {
                    first = pendingItems.get(i - 1).getSortKey().toUpperCase()
                            .charAt(0) != pendingItems.get(i).getSortKey().toUpperCase()
                            .charAt(0);
                }
                pendingItems.get(i).setFavorite(first);
            }
        }
        // Also runs for an empty query, so clearing the search restores the full list.
        updateAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Makes the head area visible; it holds the search box found next.
        view.findViewById(R.id.contacts_head).setVisibility(View.VISIBLE);
        searchBox = (EditText) view.findViewById(R.id.search_box);
        searchBox.addTextChangedListener(searchWatcher);
        // Touching the list hides the keyboard. Returning false leaves the touch to the list, so
        // scrolling and clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BaseFragment2.hideKeyboard(searchBox);
                return false;
            }
        });
    }

    @Override
    protected void openUserChat(UserModel baseContact) {
        Intent intent = new Intent();
        intent.putExtra("username", baseContact.getNickName());
        intent.putExtra("uid", baseContact.getUserId());
        // The caller receives result code 9020 with these extras once the activity finishes.
        getActivity().setResult(9020, intent);
        getActivity().finish();
    }

    @Override
    public void scrollToPosition(int viewType) {
        // Forwarded to the host; ContactPickerActivity's handler does nothing.
        if (pickerListener != null) {
            pickerListener.onPositionSelected(viewType);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without PositionCallback is tolerated: the exception is ignored and
        // pickerListener stays null.
        try {
            pickerListener = (ContactListFragment.PositionCallback) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared static list when this fragment is destroyed.
        selectedUsers.clear();
    }

    protected List<UserModel> getGroupMembers() {
        LinkedList<UserModel> memberIds = new LinkedList<UserModel>();
        // Both extras default to -1 when missing. The group is looked up only when CHAT_TYPE is 1.
        long groupId = getActivity().getIntent().getLongExtra("cocoIdIndex", -1);
        GroupModel group = null;
        if (1 == getActivity().getIntent().getIntExtra("CHAT_TYPE", -1)) {
            group = GroupFacade.getGroup(groupId);
        }
        // When no group is found, the host activity is finished and an empty list is returned, so
        // fetchData stops early.
        if (null == group) {
            getActivity().finish();
            return memberIds;
        }
        return group.getOtherUserModels();
    }
}
