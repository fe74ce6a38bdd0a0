/*
 * Lets the user type a place query, asks GeocodeFacade for matching points near the coordinates
 * from the starting intent, and returns the tapped result to the caller. Both query callbacks
 * store searchWord and go through isSearchUnchanged, so work starts only when the trimmed text
 * differs from the last word; an empty query clears the list. Replies arrive as the local
 * broadcast added in registerExtraActions. onLocalBroadcast drops replies for an outdated word,
 * refills the shared locations list and creates the LocationAdapter on first use. Row clicks read
 * the same list, so it must stay in step with the adapter.
 */
package com.braranor.cocovoice.activity.map;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.GeocodeFacade;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchLocationActivity extends BaseActivity {
    private static final String TAG = "SearchLocationActivity";
    private ListView resultList;
    private LinearLayout searchBackLayout;
    private RelativeLayout listBgLayout;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * Holds the latest results. The adapter keeps its own copy, refilled from this list whenever
     * refreshAdapter or the broadcast handler runs, and row clicks index into this list.
     */
    private List<UserLocation> locations = Collections.synchronizedList(new ArrayList<>());
    private LocationAdapter locationAdapter;
    private String searchWord = "";
    /**
     * The last query that started work, compared trimmed with searchWord so that repeats are
     * skipped.
     */
    private String lastSearchWord = "";
    /**
     * Search origin read from the intent extras; it stays 0.0 when the extras are missing.
     */
    private double latitude = 0.0D;
    private double longitude = 0.0D;

    public SearchLocationActivity() {
    }

    /**
     * initViews must run before bindListeners, because the listeners are attached to the
     * resultList it looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflateAndAddView(R.layout.search_location_main);
        this.initViews();
        this.readIntentExtras();
        this.bindListeners();
    }

    private void initViews() {
        this.setTitle("");
        this.setBackNavigation(true);
        this.resultList = (ListView) this.findViewById(R.id.search_date);
        this.searchBackLayout = (LinearLayout) this.findViewById(R.id.search_back);
        this.listBgLayout = (RelativeLayout) this.findViewById(R.id.listView_bg);
        this.emptyText = (TextView) this.findViewById(R.id.text_em);
        this.progressBar = (ProgressBar) this.findViewById(R.id.map_progress);
        this.listBgLayout.setVisibility(View.VISIBLE);
        // The menu action carries the query listener. The submit and change handlers do the same
        // work, so pressing search on unchanged text does nothing, because onQueryTextChange has
        // already recorded that word.
        this.putMenuItem(0, new BaseActivity.ActionItem(1, R.string.Settings, R.drawable.settings, 0, true, true, new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchWord = query;
                if (isSearchUnchanged()) {
                    return true;
                } else {
                    // Clearing goes through the adapter directly; before the first result the
                    // adapter is null and the list simply stays empty.
                    if (TextUtils.isEmpty(getSearchWord().toString())) {
                        locations.clear();
                        if (locationAdapter != null) {
                            locationAdapter.updateLocations(locations);
                            locationAdapter.notifyDataSetChanged();
                        }
                    } else {
                        searchLocations(query);
                    }

                    return true;
                }
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchWord = newText;
                if (isSearchUnchanged()) {
                    return true;
                } else {
                    if (TextUtils.isEmpty(getSearchWord().toString())) {
                        locations.clear();
                        if (locationAdapter != null) {
                            locationAdapter.updateLocations(locations);
                            locationAdapter.notifyDataSetChanged();
                        }
                    } else {
                        searchLocations(newText);
                    }

                    return true;
                }
            }
        }));
        this.refreshMenu();
        this.setAdjustResize();
        // Attaches the watcher that re-applies emoji spans as the user types.
        searchEditText.addTextChangedListener(searchTextWatcher);
    }

    /**
     * onTextChanged records the edited range, and afterTextChanged uses it to add emoji spans only
     * to the inserted characters. Text over 200 characters is instead rebuilt as a whole emoji
     * spannable. setText fires the watcher again, and the trimming flag makes that nested call
     * only reset itself rather than rebuild a second time.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        private int start = 0;
        private int count = 0;
        private boolean trimming = false;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
            this.count = count;
        }

        public void afterTextChanged(Editable s) {
            String text = searchEditText.getText().toString();
            boolean topicEnable = !TextUtils.isEmpty(text);
            searchCloseButton.setEnabled(topicEnable);

            if (text.length() > 0) {
                int oldLength;
                if (text.length() > 200) {
                    if (!this.trimming) {
                        this.trimming = true;
                        oldLength = searchEditText.getSelectionStart();
                        searchEditText.setText(EmojiManager.toEmojiSpannable(text, searchEditText));
                        // Restores the cursor if it was inside the old text and otherwise puts it
                        // at the end; for example, a cursor at 50 in 250 characters stays at 50.
                        if (oldLength >= 0 && oldLength < text.length()) {
                            searchEditText.setSelection(oldLength);
                        } else {
                            searchEditText.setSelection(text.length());
                        }
                    } else {
                        this.trimming = false;
                    }
                } else {
                    this.trimming = false;
                    EmojiManager.addEmojiSpansInRange(searchEditText, this.start, this.start + this.count);
                }
            }
        }
    };

    private void readIntentExtras() {
        this.latitude = this.getIntent().getDoubleExtra("lat", 0.0D);
        this.longitude = this.getIntent().getDoubleExtra("log", 0.0D);
    }

    private void bindListeners() {
        this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserLocation location = (UserLocation) SearchLocationActivity.this.locations.get(position);
                Intent intent = new Intent();
                intent.putExtra("location", location);
                // -1 is Activity.RESULT_OK; the chosen UserLocation travels as a Serializable
                // extra named location.
                SearchLocationActivity.this.setResult(-1, intent);
                SearchLocationActivity.this.finish();
            }
        });
        this.resultList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch of the list; returning false lets the list still
                // scroll and handle clicks.
                CocoBaseActivity.hideIME(SearchLocationActivity.this.listBgLayout);
                return false;
            }
        });
    }

    private void refreshAdapter() {
        if (this.locationAdapter != null) {
            this.locationAdapter.updateLocations(this.locations);
            this.locationAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Old results are cleared at once, so rows from an earlier query do not stay on screen while
     * the spinner shows; the empty-text notice stays hidden until a reply decides it.
     */
    private void searchLocations(String word) {
        if (TextUtils.isEmpty(word)) {
            this.locations.clear();
            this.refreshAdapter();
            this.progressBar.setVisibility(View.GONE);
        } else {
            this.locations.clear();
            this.refreshAdapter();
            this.progressBar.setVisibility(View.VISIBLE);
            this.emptyText.setVisibility(View.GONE);
            GeocodeFacade.sendLocationMessage(0L, this.latitude, this.longitude, word);
        }

    }

    public String getSearchWord() {
        if (this.searchWord == null) {
            this.searchWord = "";
        }

        return this.searchWord;
    }

    /**
     * Compares trimmed text but stores the untrimmed word. For example, after cafe, typing cafe
     * with a trailing space counts as unchanged and starts no search. Null fields are reset to
     * empty first, so trim never meets null.
     */
    private boolean isSearchUnchanged() {
        if (this.searchWord == null) {
            this.searchWord = "";
        }

        if (this.lastSearchWord == null) {
            this.lastSearchWord = "";
        }

        if (this.searchWord.trim().toString().equals(this.lastSearchWord.trim().toString())) {
            return true;
        } else {
            this.lastSearchWord = this.searchWord;
            return false;
        }
    }

    @Override
    protected void registerExtraActions(IntentFilter intentFilter) {
        super.registerExtraActions(intentFilter);
        intentFilter.addAction("action_getinterestpoint_end");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        super.onLocalBroadcast(context, intent);
        if ("action_getinterestpoint_end".equals(intent.getAction())) {
            int requestid = intent.getIntExtra("code", 0);
            int nErrorCode = intent.getIntExtra("extra_errcode", -1);
            // Only code 769 carries results. 770 and every other code stop the spinner, set the
            // empty notice from the current list and show the network error dialog with the
            // request id.
            switch (nErrorCode) {
                case 769:
                    String searchword = (String) intent.getSerializableExtra("extra_searchword");
                    // A reply for a word the user has since changed or cleared only stops the
                    // spinner, so late answers do not overwrite newer results.
                    if (TextUtils.isEmpty(this.getSearchWord()) || searchword == null || !this.getSearchWord().trim().equals(searchword.trim())) {
                        this.progressBar.setVisibility(View.GONE);
                        return;
                    }

                    List<UserLocation> userlocation = (List) intent.getSerializableExtra("extra_userlocation");
                    this.locations.clear();
                    if (userlocation != null) {
                        this.locations.addAll(userlocation);
                    }

                    // The adapter is created on the first accepted reply and attached to the list;
                    // later replies reuse it and notify it.
                    if (this.locationAdapter == null) {
                        this.locationAdapter = new LocationAdapter(this);
                        this.locationAdapter.updateLocations(this.locations);
                        this.resultList.setAdapter(this.locationAdapter);
                    } else {
                        this.locationAdapter.updateLocations(this.locations);
                        this.locationAdapter.notifyDataSetChanged();
                    }

                    this.progressBar.setVisibility(View.GONE);
                    if (this.locations.size() == 0) {
                        this.emptyText.setVisibility(View.VISIBLE);
                    } else {
                        this.emptyText.setVisibility(View.GONE);
                    }
                    break;
                case 770:
                    this.progressBar.setVisibility(View.GONE);
                    if (this.locations.size() == 0) {
                        this.emptyText.setVisibility(View.VISIBLE);
                    } else {
                        this.emptyText.setVisibility(View.GONE);
                    }

                    this.showErrorDialog(R.string.network_error, requestid);
                    break;
                default:
                    this.progressBar.setVisibility(View.GONE);
                    if (this.locations.size() == 0) {
                        this.emptyText.setVisibility(View.VISIBLE);
                    } else {
                        this.emptyText.setVisibility(View.GONE);
                    }

                    this.showErrorDialog(R.string.network_error, requestid);
            }
        }

    }

    public void onResume() {
        super.onResume();
        // Clears any background drawable first, then sets a flat ARGB color on the toolbar.
        this.getToolbar().setBackgroundDrawable(null);
        this.getToolbar().setBackgroundColor(Color.parseColor("#80000000"));
    }

    @Override
    protected void finishActivity2() {
        // Hides the keyboard before the base class finishes the screen.
        hideIME(listBgLayout);
        super.finishActivity2();
    }
}
