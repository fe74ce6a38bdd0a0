/*
 * Lets the user pick contacts and friends into a capped selection, shown both as a searchable list
 * and as a horizontal strip of chosen members. onCreate seeds the static selectedUserIds set from
 * the arguments and sets the cap from the action. onViewCreated then wires the search box and the
 * strip, whose adapter is built on that same set. fetchData rebuilds the candidate list, and
 * filterContacts narrows it by the query each time the search text changes. Taps on list rows or
 * strip items go through toggleSelection, which enforces the cap, redraws both views and reports
 * to the hosting activity through SelectionCallback.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.braranor.baba.R;
import com.braranor.baba.activity.group.SelectGroupMembersActivity;
import com.braranor.baba.activity.group.SelectedMemberAdapter;
import com.braranor.baba.activity.group.member.SelectableContactItem;
import com.braranor.cocovoice.activity.contactlist.ContactsFragment;
import com.braranor.cocovoice.activity.contactlist.ContactComparator;
import com.braranor.cocovoice.activity.contactitem.BaseContactItem;
import com.braranor.cocovoice.activity.contactitem.UserContactItem;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.HorizontalListView;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactSelectFragment extends ContactsFragment implements SelectableContactItem.SelectionChecker {
    private static final String TAG7 = com.braranor.baba.activity.group.ContactSelectFragment.class.getSimpleName();
    private List<Long> initialIds;
    public SelectedMemberAdapter selectedAdapter;
    private EditText searchBox;
    private HorizontalListView selectedList;
    /**
     * Static, so one selection is shared by every instance and can be read from outside through
     * getSelectedIds. Insertion order is kept, so strip positions map to ids in the order they
     * were picked.
     */
    public static Set<Long> selectedUserIds = new LinkedHashSet();
    /**
     * Upper bound on selectedUserIds.size(); toggleSelection rejects any add that would go past
     * it.
     */
    private int maxSelection;
    private String action;
    /**
     * The hosting activity, set in onAttach only when it implements SelectionCallback; while it is
     * null, every callback is skipped.
     */
    public SelectionCallback listener4 = null;
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit rebuilds the list from scratch, so deleting characters widens the results
            // again.
            ContactSelectFragment.this.filterContacts(s.toString());
            ContactSelectFragment.this.updateSearchIcon();
        }
    };

    private void updateSearchIcon() {
        // Does nothing until the box exists and the fragment is resumed.
        if (this.searchBox != null && this.isResumed()) {
            // The magnifier shows only while nothing is selected and the box is empty; setBounds
            // is needed because setCompoundDrawables draws nothing for a drawable without bounds.
            if (selectedUserIds.size() <= 0 && TextUtils.isEmpty(this.searchBox.getEditableText())) {
                Drawable searchIcon = this.getResources().getDrawable(R.drawable.searchbar_magnifier);
                searchIcon.setBounds(0, 0, searchIcon.getMinimumWidth(), searchIcon.getMinimumHeight());
                this.searchBox.setCompoundDrawables(searchIcon, null, null, null);
            } else {
                this.searchBox.setCompoundDrawables(null, null, null, null);
            }
        }

    }

    public ContactSelectFragment() {
        // Default cap; onCreate may lower or reset it depending on the action.
        this.maxSelection = SomaConfigManager.getInstance().getMaxGroupMembers();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.contacts_head).setVisibility(0);
        // Touching the list hides the keyboard, and returning false lets the list still handle
        // scrolling and clicks.
        this.listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ContactSelectFragment.this.hideSearchKeyboard();
                return false;
            }
        });
        this.searchBox = (EditText) view.findViewById(R.id.search_box);
        this.searchBox.addTextChangedListener(this.searchWatcher);
        this.selectedList = (HorizontalListView) view.findViewById(R.id.selectedContacts);
        this.selectedAdapter = new SelectedMemberAdapter(selectedUserIds);
        this.selectedList.setAdapter(this.selectedAdapter);
        this.selectedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check keeps getSelectedIdAt from returning null, which would fail when
                // unboxed to long; toggling an id that is already in the set removes it.
                if (ContactSelectFragment.selectedUserIds.size() > position) {
                    long selectedId = getSelectedIdAt(selectedUserIds, position);
                    ContactSelectFragment.this.toggleSelection(selectedId);
                }
            }
        });
        if (selectedUserIds.size() > 0) {
            this.selectedList.setVisibility(View.VISIBLE);
        } else {
            this.selectedList.setVisibility(View.GONE);
        }
    }

    public void hideSearchKeyboard() {
        this.hideKeyboard(this.searchBox);
    }

    /**
     * Walks the set in insertion order and returns the element at the given index, or null when
     * position is at or past the size; for {7, 3, 9}, position 1 gives 3.
     */
    public static Long getSelectedIdAt(Set<Long> selectedUserIds, int position) {
        int count = 0;
        Long ret = null;

        Long value;
        for (Iterator iterator = selectedUserIds.iterator(); iterator.hasNext(); ++count) {
            value = (Long) iterator.next();
            if (count == position) {
                ret = value;
                break;
            }
        }

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.initialIds = (ArrayList) bundle.getSerializable(SnsUploadActivity.extraShareToData);
            this.action = bundle.getString("action");
        }

        // Creating a group or adding to one allows one fewer than the configured member maximum,
        // and a group call allows the full maximum. Any other action keeps the constructor value.
        // With a configured maximum of 50, create-group allows 49 picks.
        if (SelectGroupMembersActivity.actionSourceCreateGroup.equals(this.action)) {
            --this.maxSelection;
        } else if (SelectGroupMembersActivity.actionSourceAddGroupUser.equals(this.action)) {
            this.maxSelection = SomaConfigManager.getInstance().getMaxGroupMembers() - 1;
        } else if (SelectGroupMembersActivity.actionSourceCreateGroupCall.equals(this.action)) {
            this.maxSelection = SomaConfigManager.getInstance().getMaxGroupMembers();
        }

        // Clearing first drops picks left by an earlier instance, since the set is static; the
        // initial ids are then copied in and count toward the cap.
        selectedUserIds.clear();
        if (this.initialIds != null && this.initialIds.size() != 0) {
            Iterator iterator = this.initialIds.iterator();

            while (iterator.hasNext()) {
                Long uid = (Long) iterator.next();
                selectedUserIds.add(uid);
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the activity does not implement SelectionCallback, the cast exception is ignored
            // and listener4 stays null.
            this.listener4 = (SelectionCallback) activity;
        } catch (ClassCastException e) {
            ;
        }

    }

    public void filterContacts(String key) {
        // Always starts from the full list, so a null or empty key shows that list unchanged.
        this.fetchData();
        if (key != null && key.length() >= 1) {
            ArrayList filtered = new ArrayList();
            Iterator iterator = this.pendingItems.iterator();

            while (iterator.hasNext()) {
                BaseContactItem item = (BaseContactItem) iterator.next();
                if (item.matchesQuery(key)) {
                    filtered.add(item);
                }
            }

            this.pendingItems.clear();
            Collections.sort(filtered, new ContactComparator());
            this.pendingItems = this.filterItems(filtered, true);

            // After sorting and filterItems, each item whose uppercased first sort-key character
            // differs from the previous item's is flagged through setFavorite; Anna, Alex, Ben
            // flags Anna and Ben.
            for (int i = 0; i < this.pendingItems.size(); ++i) {
                boolean first = i == 0 || this.pendingItems.get(i - 1).getSortKey().toUpperCase().charAt(0) != this.pendingItems.get(i).getSortKey().toUpperCase().charAt(0);
                this.pendingItems.get(i).setFavorite(first);
            }
        }

        this.updateAdapter();
    }

    @Override
    public void fetchData() {
        this.pendingItems.clear();
        List<BaseContactItem> items = new ArrayList();
        // A null result is treated as no contacts.
        List<ContactsModel> contacts = ContactsHelper.getContacts(true);
        if (contacts == null) {
            contacts = new ArrayList<ContactsModel>();
        }

        CurrentUser curUser = LoginedUserManager.getCurrentUser();
        // With no current user, the list stays empty and no count callback is sent.
        if (curUser == null) {
            return;
        }

        Iterator iterator = contacts.iterator();

        ContactsModel contact;
        UserModel user;
        while (iterator.hasNext()) {
            contact = (ContactsModel) iterator.next();
            if (contact != null) {
                user = UserDataManager.getUser(contact.getUserId());
                if (user == null) {
                    continue;
                }
                // Contacts who are not isBaba users stay out of the list and are also removed from
                // the selection. Blocked users and the current user are skipped without touching
                // the selection.
                if (!user.isBaba()) {
                    selectedUserIds.remove(user.getUserId());
                } else if (!BlockListHelper.isBlocked(user.getUserId()) && user.getUserId() != curUser.getUserId()) {
                    // The item receives this fragment, which implements SelectionChecker.
                    items.add(new SelectableContactItem(this, user, this.listener));
                }
            }
        }

        List<FriendModel> friendModelList = FriendFacade.getFriends();
        if (friendModelList != null) {
            iterator = friendModelList.iterator();

            while (iterator.hasNext()) {
                FriendModel friend = (FriendModel) iterator.next();
                user = UserDataManager.getUser(friend.getUserId());
                if (user != null && user.isBaba() && !BlockListHelper.isBlocked(user.getUserId()) && user.getUserId() != curUser.getUserId()) {
                    // Friends that are already contacts were added above
                    if (user.getContactId() > 0) {
                        continue;
                    }

                    // Friends without a contact entry become plain UserContactItem rows.
                    items.add(new UserContactItem(user, this.listener));
                }
            }
        }

        Collections.sort(items, new ContactComparator());
        this.pendingItems = this.filterItems(items, true);

        // Flags group starts as in filterContacts, comparing consecutive pendingItems entries and
        // setting the flag on the items entry with the same index.
        for (int i = 0; i < items.size(); ++i) {
            boolean first = i == 0 || this.pendingItems.get(i - 1).getSortKey().toUpperCase().charAt(0) != this.pendingItems.get(i).getSortKey().toUpperCase().charAt(0);
            items.get(i).setFavorite(first);
        }

        // Reported here because the isBaba check above may have shrunk the selection.
        if (this.listener4 != null) {
            this.listener4.onSelectionCountChanged(selectedUserIds.size());
        }

    }

    @Override
    protected void openUserChat(UserModel userInfo) {
        if (userInfo != null) {
            this.toggleSelection(userInfo.getUserId());
            this.searchBox.setText(null);
        }
    }

    private void toggleSelection(long uid) {
        if (selectedUserIds.contains(uid)) {
            selectedUserIds.remove(uid);
        } else {
            selectedUserIds.add(uid);
            // Adds first and checks afterwards: with maxSelection 49 and 49 already picked, the
            // 50th id is added, 50 > 49, and it is removed again.
            if (this.getSelectedCount() > this.maxSelection) {
                selectedUserIds.remove(uid);
                this.refreshSelectedView();
                // With a listener, onSelectionFull is sent and the method returns early, skipping
                // the count callback; without one, flow falls through to scrollToEnd and the
                // normal refresh.
                if (this.listener4 != null) {
                    this.listener4.onSelectionFull();
                    return;
                }
            }

            // Scrolls the strip so the newly added avatar comes into view.
            this.selectedList.scrollToEnd();
        }

        this.refreshSelectedView();
        if (this.listener4 != null) {
            this.listener4.onSelectionCountChanged(selectedUserIds.size());
        }

    }

    /**
     * Returns the static field itself, so callers see later changes.
     */
    public static Set<Long> getSelectedIds() {
        return selectedUserIds;
    }

    @Override
    public boolean isUserChecked(long uid) {
        return selectedUserIds == null ? false : selectedUserIds.contains(uid);
    }

    /**
     * The result is just the shared set's size, which already includes any initial ids copied in
     * by onCreate.
     */
    private int getSelectedCount() {
        if (this.initialIds == null) {
            selectedUserIds.size();
        } else {
            selectedUserIds.size();
            this.initialIds.size();
        }

        return selectedUserIds.size();
    }

    public void refreshSelectedView() {
        // Redraws the list so each row's checked state matches the set.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        if (this.selectedAdapter != null) {
            this.selectedAdapter.notifyDataSetChanged();
            if (selectedUserIds.size() > 0) {
                this.selectedList.setVisibility(View.VISIBLE);
                // Size the strip to the selected avatars, up to a fixed maximum
                ViewGroup.LayoutParams params = this.selectedList.getLayoutParams();
                // Width in dp, before conversion: 27 per avatar plus 16 per gap, with 9 more for a
                // single avatar and a 244 limit. Three picks give 81 + 32 = 113; one gives 27 + 9
                // = 36; seven give 189 + 96 = 285, clamped to 244.
                params.width = AppUtils.dipToPx(27.0F) * selectedUserIds.size() + AppUtils.dipToPx(16.0F) * Math.abs(selectedUserIds.size() - 1);
                if (selectedUserIds.size() == 1) {
                    params.width += AppUtils.dipToPx(9.0F);
                }

                if (params.width > AppUtils.dipToPx(244.0F)) {
                    params.width = AppUtils.dipToPx(244.0F);
                }

                this.selectedList.setLayoutParams(params);
            } else {
                this.selectedList.setVisibility(View.GONE);
            }
        }

        this.updateSearchIcon();
    }

    /**
     * An empty override, so calls from the base class do nothing here.
     */
    @Override
    public void scrollToPosition(int position) {
    }

    /**
     * Implemented by the hosting activity: onSelectionFull fires when an add would pass the cap,
     * and onSelectionCountChanged carries the new set size.
     */
    public interface SelectionCallback {
        void onSelectionFull();

        void onSelectionCountChanged(int count);
    }
}
