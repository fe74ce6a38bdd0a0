/*
 * A contact-style list with a search header, a side alphabet strip and a floating letter toast.
 * setData groups the items into letter sections with header rows and records in letterPositions
 * where each letter starts; touching a letter on the strip scrolls the list there. Typing in the
 * search box takes a snapshot of the full list into allItems, shows only the matching items and
 * hides the strip. Clearing the text puts the snapshot back and drops it. After release the views
 * and adapter are null, so the widget must not be used again.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ListViewWithIndex extends RelativeLayout {
    private Context context;
    /**
     * A letter overlay shown while the strip is touched; toastHideTask hides it 1100 ms after the
     * last letter change.
     */
    protected TextView alphaToast = null;
    private ListView listView;
    private MultiTypeListAdapter adapter = null;
    private AlphabetView alphabetView;
    private EditTextWithClear searchBox;
    private TextView emptyTextView;

    /**
     * Non-null only while a search is active: it holds the unfiltered items, so each keystroke
     * filters the whole list and restoreFullList can put it back.
     */
    private ArrayList<ListItem> allItems = null;
    /**
     * The list's own empty view is taken off while searching so that emptyTextView alone reports
     * no matches, and it is put back on restore.
     */
    private View emptyView = null;
    private boolean hasSearch = false;
    /**
     * Maps each section letter to its index among the grouped items, not counting list header
     * views; getPositionForLetter adds those.
     */
    private final HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
    private EditText searchInput;
    private Handler handler;
    private ToastHideTask toastHideTask;

    private LinearLayout searchBar = null;

    public ListViewWithIndex(Context context) {
        super(context);
        init(context, null);
    }

    public ListViewWithIndex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ListViewWithIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Called on every edit of the search text. A null or empty keyword ends the search; otherwise
     * the items are matched against the snapshot, so both narrowing and widening a query work.
     */
    public void filterByKeyword(String keyword) {
        if (keyword == null || keyword.length() < 1) {
            restoreFullList();
            emptyTextView.setVisibility(View.GONE);
            return;
        }

        // The first keystroke of a search takes the snapshot from the adapter; later keystrokes
        // reuse it.
        if (allItems == null) {
            emptyView = listView.getEmptyView(); // empty view (if available)
            listView.setEmptyView(null);

            allItems = new ArrayList<ListItem>();
            allItems.addAll(adapter.getItems());
        }
        ArrayList<ListItem> newList = new ArrayList<ListItem>();
        for (ListItem item : allItems) {
            if (item.matchesQuery(keyword)) {
                // setItemSelected marks the last item of a run. In a filtered result, only the final
                // match is marked.
                item.setItemSelected(false);
                newList.add(item);
            }
        }
        if (newList.size() > 0) {
            newList.get(newList.size() - 1).setItemSelected(true);
        }

        adapter.setItems(newList);

        if (newList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
        }
        // The strip is hidden because letterPositions index the full grouped list, not the
        // filtered rows.
        alphabetView.setVisibility(View.GONE);
    }

    public MultiTypeListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the strip only when there are at least five non-header items. For example, 3 headers
     * and 4 contacts pass the size check of 7 but count only 4, so the strip stays hidden.
     */
    private void updateAlphabetVisibility(List<ListItem> items) {
        int size = 0;
        if (items != null) {
            size = items.size();
        }

        if (size < 5) {
            alphabetView.setVisibility(View.GONE);
            return;
        }

        int count = 0;
        for (ListItem item : items) {
            if (item instanceof AlphaHeaderItem) {
                continue;
            }
            count++;

            if (count >= 5) {
                alphabetView.setKeys(letterPositions.keySet());
                alphabetView.setVisibility(View.VISIBLE);
                return;
            }
        }
        alphabetView.setVisibility(View.GONE);
    }

    /**
     * Puts the snapshot back and rebuilds the last-of-run flags: each item just before a header
     * and the final item are flagged, and every other non-header item is cleared. For [H_A, a1,
     * a2, H_B, b1] this flags a2 and b1. With no snapshot, only the strip (hidden because the size
     * is 0), the empty view and focus are affected.
     */
    public void restoreFullList() {
        listView.setEmptyView(emptyView);
        updateAlphabetVisibility(allItems);
        if (allItems != null) {
            for (int i = 0; i < allItems.size(); i++) {
                ListItem item = allItems.get(i);
                if (item instanceof AlphaHeaderItem) {
                    if (i - 1 >= 0) {
                        ListItem itemlist = allItems.get(i - 1);
                        itemlist.setItemSelected(true);
                    }
                } else {
                    item.setItemSelected(false);
                }
            }
            if (allItems.size() > 0) {
                allItems.get(allItems.size() - 1).setItemSelected(true);
            }
            adapter.setItems(allItems);
        }
        // A null snapshot marks the search as over, so the next keyword takes a fresh one.
        allItems = null;
        emptyView = null;
        if (searchInput != null && !searchInput.isFocused()) {
            searchInput.requestFocus();
        }
    }

    public ListView getListView() {
        return listView;
    }

    // 查看哪个字母对应哪个ListView position
    public Integer getPositionForLetter(String letter) {
        // Returns -1 for a letter with no section. Otherwise it adds the list's header views, so
        // with the search bar as one header, index 4 becomes row 5.
        Integer position = letterPositions.get(letter);
        if (position == null) {
            return -1;
        }

        return position.intValue() + listView.getHeaderViewsCount();
    }

    /**
     * Sorts letters case-insensitively after mapping four symbols to digits so they come before
     * letters, and '#' to a key that sorts after every letter.
     */
    public static void sortLetters(ArrayList<String> letters) {
        Collections.sort(letters, new Comparator<String>() {

            private String toSortKey(String str) {
                if ("#".equals(str))
                    return "}"; // ASCii after z
                else if ("$".equals(str))
                    return "0";
                else if ("+".equals(str))
                    return "1";
                else if ("@".equals(str))
                    return "2";
                else if ("&".equals(str))
                    return "3";
                else
                    return str;
            }

            @Override
            public int compare(String o1, String o2) {
                return toSortKey(o1).compareToIgnoreCase(toSortKey(o2));
            }
        });
    }

    /**
     * Builds the display list: items are bucketed by the first character of their key, buckets
     * follow sortLetters order, each bucket is sorted by id, and the last item of each bucket is
     * flagged. The given map is cleared and refilled with each letter's display index; a null map
     * returns null.
     */
    public static List<ListItem> groupContacts(List<ListItem> items, HashMap<String, Integer> letterPositions,
            boolean needRetainHeader) {
        if (letterPositions == null) {
            return null;
        }
        letterPositions.clear();

        Map<String, LinkedList<ListItem>> groups = new HashMap<String, LinkedList<ListItem>>();
        if (items != null) {
            for (ListItem item : items) {
                addToGroup(item, groups);
            }
        }

        ArrayList<String> letters = new ArrayList<String>();
        letters.addAll(groups.keySet());
        ListViewWithIndex.sortLetters(letters);

        List<ListItem> displayItems = new Vector<ListItem>();
        for (String letter : letters) {
            List<ListItem> list = groups.get(letter);
            if (null != list && list.size() >= 1) {
                Collections.sort(list, new Comparator<ListItem>() {
                    @Override
                    public int compare(ListItem lhs, ListItem rhs) {
                        return compareItems(lhs, rhs);
                    }

                    public int compareItems(ListItem lhs, ListItem rhs) {
                        return AppUtils.compare(lhs.getId(), rhs.getId());
                    }
                });

                ListItem first = list.get(0);
                ListItem retListItem = list.get(list.size() - 1);
                retListItem.setItemSelected(true);
                // A header row is inserted only when the bucket's first item is selectable. The
                // letter then points at that header: with 3 rows already placed, the header lands
                // at index 3.
                if (first.isSelectable()) {
                    letterPositions.put(letter, displayItems.size());
                    displayItems.add(new AlphaHeaderItem(letter, first.getName()));
                } else {
                    // With no header, the letter points at the last row of the previous bucket, or
                    // 0 for the first bucket.
                    int position = displayItems.size() - 1;
                    if (position < 0) {
                        position = 0;
                    }
                    letterPositions.put(letter, position);
                }
                displayItems.addAll(list);
            }

        }
        return displayItems;
    }

    private List<ListItem> groupIntoSections(List<ListItem> items) {
        return groupContacts(items, letterPositions, hasSearch);
    }

    /**
     * The bucket key is the upper-cased first character of getKey(), or "#" when the key is null;
     * for example, "bob" goes to bucket "B".
     */
    private static void addToGroup(ListItem item, Map<String, LinkedList<ListItem>> groups) {
        String key = item.getKey();
        if (key == null) {
            key = "#";
        } else {
            key = key.toUpperCase();
        }
        if (key.length() > 1) {
            key = key.substring(0, 1);
        }

        LinkedList<ListItem> groupList = null;
        if (!groups.containsKey(key)) {
            groupList = new LinkedList<ListItem>();
            groups.put(key, groupList);
        } else {
            groupList = groups.get(key);
        }

        groupList.add(item);
    }

    /**
     * Lets this widget do the grouping and compute the letter positions.
     */
    public MultiTypeListAdapter setData(List<ListItem> items, int[] itemTypes) {
        return setDataWithIndex(items, itemTypes, null);
    }

    /**
     * The header layout id is always included, and the set drops duplicate types. The array
     * follows HashSet iteration order, not input order.
     */
    private int[] buildViewTypes(int[] supportedTypes) {
        Set<Integer> supportedViewTypes = new HashSet<Integer>();
        AlphaHeaderItem headerItem = new AlphaHeaderItem(null, null);
        supportedViewTypes.add(headerItem.getLayoutId());
        if (supportedTypes != null) {
            for (int itemType : supportedTypes) {
                supportedViewTypes.add(itemType);
            }
        }

        int[] itemTypesArray = new int[supportedViewTypes.size()];
        int index = 0;
        for (int supportedType : supportedViewTypes) {
            itemTypesArray[index++] = supportedType;
        }
        return itemTypesArray;
    }

    /**
     * With a null map, the items are grouped here and the positions are computed. With a given
     * map, the items must already be grouped to match it, and the map is copied in. The adapter
     * and its view types are created only on the first call; later calls only swap the items.
     */
    public MultiTypeListAdapter setDataWithIndex(List<ListItem> items, int[] itemTypes,
            HashMap<String, Integer> letterPositions) {
        if (letterPositions == null) {
            items = groupIntoSections(items);
        } else {
            this.letterPositions.clear();
            this.letterPositions.putAll(letterPositions);
        }

        if (adapter == null) {
            adapter = new MultiTypeListAdapter(this.listView, buildViewTypes(itemTypes), items);
        } else {
            adapter.setItems(items);

        }
        if (itemTypes != null) {
            // 刷新的时候也要重置search_input
            resetSearchInput();
        }
        updateAlphabetVisibility(items);
        if (allItems != null) {
            // A search is still active: the snapshot takes the new items and the filter runs again.
            allItems = new ArrayList<ListItem>();
            if (items != null) {
                allItems.addAll(items);
            }
            // When itemTypes was given, the search text has just been cleared, so this call
            // restores the new full list and ends the search.
            filterByKeyword(searchInput != null ? searchInput.getText().toString() : null);
        }
        return adapter;
    }

    /**
     * The watcher is removed while the text is cleared so that clearing does not run
     * filterByKeyword on its own; the caller handles any active search.
     */
    private void resetSearchInput() {
        if (null == searchInput) {
            return;
        }
        searchInput.removeTextChangedListener(searchWatcher);
        searchInput.setText("");
        searchInput.addTextChangedListener(searchWatcher);
    }

    public void hideKeyboard() {
        if (searchInput != null) {
            CocoBaseActivity.clearFocusAndHideIME(searchInput);
        }
    }

    /**
     * Tears down in order: keyboard, search header, list listeners and adapter, then the adapter
     * and strip. Afterwards the widget's fields are null.
     */
    public void release() {
        if (searchInput != null) {
            CocoBaseActivity.clearFocusAndHideIME(searchInput);
            searchInput = null;
        }

        if (searchBar != null) {
            if (listView != null && adapter != null) {
                listView.removeHeaderView(searchBar);
            }

            searchBar.removeAllViews();
            searchBar = null;
        }

        if (listView != null) {
            listView.setAdapter(null);
            listView.setOnTouchListener(null);
            listView.setOnItemClickListener(null);
            listView.setOnScrollListener(null);
            listView.setOnCreateContextMenuListener(null);
            listView.setEmptyView(null);
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        if (alphabetView != null) {
            alphabetView.release();
            alphabetView = null;
        }

        context = null;
        alphabetView = null;
        handler = null;
        listView = null;
        allItems = null;
        emptyView = null;
    }

    /**
     * 这个动作才是真正的搜索，输入框中的任何输入，都要读取该监听器
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Runs on each edit, then refreshes the clear button so it matches the new text.
            filterByKeyword(s.toString());
            searchBox.refreshClearButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * The search bar is inflated and added as a list header only once while shown. Hiding it
     * removes it and drops the reference, so showing it again inflates a new bar.
     */
    public void setShowSearchBar(boolean isShow) {
        boolean inflated = false;
        if (isShow && searchBar == null) {
            inflated = true;
            searchBar = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_search_contact, null);
            searchBox = (EditTextWithClear) searchBar.findViewById(R.id.search_box_view);
            searchInput = (EditText) searchBar.findViewById(R.id.search_box);
            searchInput.addTextChangedListener(searchWatcher);
        }
        if (!isShow) {
            if (searchBar != null) {
                listView.removeHeaderView(searchBar);
            }

            searchBar = null;

        } else if (inflated) {
            listView.addHeaderView(searchBar);
        }
    }

    public void setHasSearch(boolean hasSearch) {
        this.hasSearch = hasSearch;
    }

    /**
     * Reads the letter-style flag from the first styleable attribute, inflates the layout into
     * this view, connects the strip to the letter listener and adds the search bar.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        boolean letterEnable = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListViewWithIndex);
            letterEnable = a.getBoolean(0, false);
            a.recycle();
        }

        handler = new Handler();
        toastHideTask = new ToastHideTask();

        View root = LayoutInflater.from(context).inflate(R.layout.listview_with_index, this, true);

        listView = (ListView) root.findViewById(R.id.listview_with_index_lv);
        alphabetView = (AlphabetView) root.findViewById(R.id.listview_with_index_av);
        if (letterEnable) {
            alphabetView.enableLetterStyle();
        }
        alphabetView.setOnTouchingLetterChangedListener(new LetterTouchListener());
        alphaToast = (TextView) root.findViewById(R.id.alpha_index_toast);
        emptyTextView = (TextView) root.findViewById(R.id.text_em);
        setShowSearchBar(true);

        // A touch on the list while the search box has focus only dismisses the keyboard;
        // returning true swallows it, so that touch neither scrolls nor clicks.
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchInput != null && searchInput.hasFocus()) {
                    CocoBaseActivity.clearFocusAndHideIME(searchInput);
                    return true;
                }
                return false;
            }
        });
    }

    public EditText getSearchInput() {
        return searchInput;
    }

    /**
     * Replaces the strip from the layout; later visibility and key updates go to the new strip.
     */
    public void setLetterListView(AlphabetView letterListView) {
        this.alphabetView = letterListView;
        alphabetView.setOnTouchingLetterChangedListener(new LetterTouchListener());
    }

    private class ToastHideTask implements Runnable {
        @Override
        public void run() {
            if (alphaToast != null) {
                alphaToast.setVisibility(GONE);
            }

        }
    }

    private class LetterTouchListener implements AlphabetView.LetterChangeListener {

        @Override
        public void onLetterChanged(String letter) {
            // Does nothing before an adapter exists or after release has nulled the fields.
            if (adapter == null || letter == null || listView == null || alphaToast == null || handler == null) {
                return;
            }

            // While the keyboard is up, the first letter touch only dismisses it and does not
            // scroll.
            if (searchInput != null && searchInput.hasFocus()) {
                CocoBaseActivity.clearFocusAndHideIME(searchInput);
                return;
            }
            Integer index = getPositionForLetter(letter);
            // Jumps only to letters that have a section. Removing the pending hide before posting
            // it again keeps the toast up until 1100 ms after the last letter, so sliding across
            // three letters hides it 1100 ms after the third.
            if (index != null && index >= 0) {
                listView.setSelection(index);
                alphaToast.setText(letter);
                alphaToast.setVisibility(VISIBLE);
                handler.removeCallbacks(toastHideTask);
                handler.postDelayed(toastHideTask, 1100);
            }
        }
    }
}
