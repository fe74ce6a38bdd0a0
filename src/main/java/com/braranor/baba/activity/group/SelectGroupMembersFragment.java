/*
 * Lets the user pick group members from their contacts. loadLocalContacts builds the sorted,
 * indexed contact rows, and showSearchResult narrows them by keyword on each edit of the search
 * box. Taps on a row or on a selected avatar both go through toggleSelection. The chosen ids live
 * in the static m_selectIds set, which SelectedGroupMemberAdapter and the row items (through
 * containsUser) read directly, so all of them see one selection. notifyData refreshes both lists,
 * resizes the strip and updates the search icon, and a host activity implementing
 * SelectedListChangeCallBack hears of count changes and of hitting the limit.
 */
package com.braranor.baba.activity.group;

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

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.group.groupitem.SelectGroupMemberItemData;
import com.braranor.cocovoice.activity.friendandcontact.ContactsFragment;
import com.braranor.cocovoice.activity.friendandcontact.item.ContatcsItemDataBase;
import com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms.ContactsSort;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.HorizontalListView;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SelectGroupMembersFragment extends ContactsFragment implements SelectGroupMemberItemData.IContainUser {

    /**
     * Picked up in onAttach by casting the host activity; a host that doesn't implement it leaves
     * callBack null and gets no notifications.
     */
    public interface SelectedListChangeCallBack {
        void selectedListChange(int count);

        void exceedMaxNum();
    }

    private EditText searchBox;
    private HorizontalListView selectedListView;
    private static final String logTag2 = SelectGroupMembersFragment.class.getSimpleName();
    /**
     * Static, so the selection is shared by every instance and survives until onCreate clears it;
     * the LinkedHashSet keeps insertion order, which is the order avatars appear in the strip and
     * the order getTarget walks.
     */
    public static Set<Long> m_selectIds = new LinkedHashSet<Long>();
    public SelectedGroupMemberAdapter m_selected_adapter;
    private String action = null;
    public SelectedListChangeCallBack callBack = null;
    /**
     * Ids passed in the arguments; they are left out of the list and still count against maxCount
     * in getTotalCount.
     */
    private List<Long> existList;
    /**
     * Starts at the group maximum; onCreate replaces or lowers it according to the action.
     */
    private int maxCount = SomaConfigMgr.getInstance().getGroupMaxNumberCount();

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit rebuilds from the full contact list, so clearing the box brings every
            // contact back.
            showSearchResult(s.toString());
            updateSearchIcon();
        }
    };

    // Shows the magnifier icon only while nothing is selected and the search box is empty
    private void updateSearchIcon() {
        if (searchBox != null && isActive()) {
            if (!(m_selectIds.size() <= 0 && TextUtils.isEmpty(searchBox.getEditableText()))) {
                searchBox.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.searchbar_magnifier);
                // setCompoundDrawables draws nothing unless the drawable's bounds are set, hence
                // the explicit setBounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                searchBox.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.contacts_head).setVisibility(View.VISIBLE);
        // Returning false hides the keyboard without consuming the touch, so the list still
        // scrolls and takes clicks.
        this.m_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideIME();
                return false;
            }
        });


        searchBox = (EditText) view.findViewById(R.id.search_box);
        searchBox.addTextChangedListener(searchWatcher);
        selectedListView = (HorizontalListView) view.findViewById(R.id.selectedContacts);
        // The adapter holds the same static set, so it shows changes as soon as notifyData calls
        // notifyDataSetChanged.
        m_selected_adapter = new SelectedGroupMemberAdapter(m_selectIds);
        selectedListView.setAdapter(m_selected_adapter);
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an avatar in the strip deselects that user; the size check keeps
                // getTarget from returning null for a stale position.
                if (m_selectIds.size() > position) {
                    long uid = getTarget(m_selectIds, position);
                    toggleSelection(uid);
                }
            }
        });
        if (m_selectIds.size() > 0) {
            selectedListView.setVisibility(View.VISIBLE);
        } else {
            selectedListView.setVisibility(View.GONE);
        }
    }

    public void hideIME() {
        hideIME(searchBox);
    }

    /**
     * Walks the set in iteration order to the given position; for {5, 9, 3}, position 2 yields 3,
     * and any position past the end yields null.
     */
    public static Long getTarget(final Set<Long> m_selectIds, int position) {

        int index = 0;
        for (Long target : m_selectIds) {
            if (index == position) {
                return target;
            }
            index++;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            existList = (ArrayList<Long>) bundle.getSerializable(SelectGroupMembersActivity.keyExistList);
            action = bundle.getString("action");
        }

        // Creating a group allows one fewer than the configured group maximum (100 becomes 99);
        // creating a group call allows the call maximum minus one, adding to a call allows the
        // call maximum, and any other or missing action keeps the group maximum.
        if (SelectGroupMembersActivity.actionSourceCreateGroup.equals(action)) {
            maxCount--;
        } else if (SelectGroupMembersActivity.actionSourceCreateGroupCall.equals(action)) {
            maxCount = SomaConfigMgr.getInstance().getGroupCallMaxCount() - 1;
        } else if (SelectGroupMembersActivity.actionSourceGroupCallAddUser.equals(action)) {
            maxCount = SomaConfigMgr.getInstance().getGroupCallMaxCount();
        }
        // Clears the shared static selection so picks from an earlier screen don't carry over.
        m_selectIds.clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A ClassCastException is swallowed, leaving callBack null.
        try {
            callBack = (SelectedListChangeCallBack) activity;
        } catch (ClassCastException e) {
        }
    }

    public void showSearchResult(String keywords) {
        // Reloads everything first, so filtering always starts from the whole contact list, not
        // the previous result.
        loadLocalContacts();
        // Null or empty keywords skip filtering and leave the full list shown.
        if (keywords != null && keywords.length() >= 1) {
            List<ContatcsItemDataBase> found_item_list = new ArrayList<ContatcsItemDataBase>();
            for (ContatcsItemDataBase item : contactItemList) {
                if (item.filter(keywords)) {
                    found_item_list.add(item);
                }
            }
            contactItemList.clear();
            Collections.sort(found_item_list, new ContactsSort());
            contactItemList = addIndex(found_item_list, true);
            // A row shows its index letter when it is first or its sort key starts with a
            // different letter, case-insensitively, than the row before: "Anna", "amir", "Ben"
            // give true, false, true.
            for (int i = 0; i < contactItemList.size(); i++) {
                boolean bShowIndex = false;
                if (i == 0) {
                    bShowIndex = true;
                } else {
                    bShowIndex = contactItemList.get(i - 1).getSortKey().toUpperCase().charAt(0) != contactItemList.get(i).getSortKey().toUpperCase().charAt(0);
                }
                contactItemList.get(i).setShowIndex(bShowIndex);
            }

        }

        refleshFriendList();

    }

    @Override
    public void loadLocalContacts() {
        // Cleared before the early returns, so no contacts or no logged-in user leaves an empty
        // list.
        contactItemList.clear();
        List<ContatcsItemDataBase> item_list = new ArrayList<ContatcsItemDataBase>();
        List<ContactsModel> contactsModels = ContactsHelper.loadAll(true);
        if ((contactsModels == null) || (contactsModels.isEmpty())) {
            return;
        }
        CurrentUser currentLogined = LoginedUserMgr.getCurrentLoginedUser();
        if (currentLogined == null) {
            return;
        }
        for (ContactsModel m : contactsModels) {
            if (m == null) {
                continue;
            }
            UserModel userModel = UserHelper.getUserModel(m.getUserId());
            if (existList != null && existList.contains(userModel.getUserId())) {
                continue;
            }

            // Such users are also dropped from the selection, so they can't stay selected while
            // absent from the list.
            if (!userModel.isBaba()) {
                m_selectIds.remove(userModel.getUserId());
                continue;
            }
            // Blocked users and the logged-in user never appear as candidates.
            if (BlockHelper.isBlock(userModel.getUserId())
                    || userModel.getUserId() == currentLogined.getUserId()) {
                continue;
            }

            SelectGroupMemberItemData itemData = new SelectGroupMemberItemData(this,
                    userModel, itemClickImpl);
            item_list.add(itemData);
        }

        Collections.sort(item_list, new ContactsSort());
        contactItemList = addIndex(item_list, true);
        // Sets the same first-letter header flag as showSearchResult.
        for (int i = 0; i < item_list.size(); i++) {
            boolean bShowIndex = false;
            if (i == 0) {
                bShowIndex = true;
            } else {
                bShowIndex = contactItemList.get(i - 1).getSortKey().toUpperCase().charAt(0) != contactItemList.get(i).getSortKey().toUpperCase().charAt(0);
            }
            item_list.get(i).setShowIndex(bShowIndex);
        }
        AZusLog.d(logTag2, "size == " + contactItemList.size());
        AZusLog.d(logTag2, "selected size == " + m_selectIds.size());
        // Reports the count after loading because the loop may have removed ids from the
        // selection.
        if (callBack != null) {
            callBack.selectedListChange(m_selectIds.size());
        }

    }

    @Override
    protected void onItemClick(UserModel item) {
        if (item != null) {
            toggleSelection(item.getUserId());
            // Clearing the text fires searchWatcher, which reloads the full list after every pick.
            searchBox.setText(null);
        }
    }

    /**
     * Adds first and rolls back if the total with existing members exceeds maxCount: with maxCount
     * 9, three existing and six selected, a seventh pick makes 10, so it is removed and
     * exceedMaxNum fires. Without a callback the rollback still happens, but control falls through
     * to scrollToEnd and the usual notify.
     */
    private void toggleSelection(long uid) {
        if (m_selectIds.contains(uid)) {
            m_selectIds.remove(uid);
        } else {
            m_selectIds.add(uid);
            if (getTotalCount() > maxCount) {
                m_selectIds.remove(uid);
                notifyData();
                if (callBack != null) {
                    callBack.exceedMaxNum();
                    return;
                }
            }
            // The new id is last in insertion order, so scrolling to the end brings its avatar
            // into view.
            selectedListView.scrollToEnd();
        }
        notifyData();
        if (callBack != null) {
            callBack.selectedListChange(m_selectIds.size());
        }

    }

    /**
     * Returns the live static set, so callers see and can change the current selection.
     */
    public static Set<Long> getIdList() {
        return m_selectIds;
    }

    @Override
    public boolean containsUser(long uid) {
        if (m_selectIds == null) {
            return false;
        }

        return m_selectIds.contains(uid);
    }

    private int getTotalCount() {
        return existList == null ? m_selectIds.size() : m_selectIds.size() + existList.size();
    }

    public void notifyData() {
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
        if (m_selected_adapter != null) {
            m_selected_adapter.notifyDataSetChanged();
            if (m_selectIds.size() > 0) {
                selectedListView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = selectedListView.getLayoutParams();
                // Each avatar takes 27dp plus 16dp per gap between avatars, a lone avatar gets 9dp
                // extra, and the width caps at 244dp: three avatars give 81 + 32 = 113dp, one
                // gives 36dp, and eight (328dp) are clamped to 244dp.
                layoutParams.width = HelperFunc.dp(27) * m_selectIds.size() + +HelperFunc.dp(16) * Math.abs(m_selectIds.size() - 1);
                if (m_selectIds.size() == 1) {
                    layoutParams.width += HelperFunc.dp(9);
                }
                if (layoutParams.width > HelperFunc.dp(244)) {
                    layoutParams.width = HelperFunc.dp(244);
                }
                selectedListView.setLayoutParams(layoutParams);
            } else {
                selectedListView.setVisibility(View.GONE);
            }
        }
        updateSearchIcon();
    }

    @Override
    public void updateSubTitle(int count) {

    }

    /**
     * Removes only the given ids and refreshes the views; the callback is not told of the new
     * count.
     */
    public void clearAndNotify(Set<Long> selectIds) {
        m_selectIds.removeAll(selectIds);
        notifyData();
    }

    /**
     * Adds before removing, so an id in both sets ends up unselected; neither maxCount nor the
     * callback is involved.
     */
    public void dealDataAndNotify(Set<Long> doneIds, Set<Long> removedIds) {
        if (doneIds != null) {
            m_selectIds.addAll(doneIds);
        }
        if (removedIds != null) {
            m_selectIds.removeAll(removedIds);
        }
        notifyData();
    }

    public int getSelectedSize() {
        return m_selectIds != null ? m_selectIds.size() : 0;
    }

    /**
     * Same live set that getIdList returns.
     */
    public Set<Long> getSelected() {
        return m_selectIds;
    }
}
