/*
 * Full-screen search for points of interest near a coordinate given in the launching intent,
 * broadcasting the one the user picks. Pressing Enter runs performSearch, which empties the list,
 * shows the loading footer and sends the trimmed query through GeocodeFacade.sendLocationMessage.
 * The reply comes back later as the "action_getinterestpoint_end" local broadcast, handled by
 * receiver, which appends the results to locations and refreshes NearbyLocationAdapter. Tapping a
 * row broadcasts "action_search_location_selected" with that UserLocation and closes the screen.
 * Listeners and the adapter are set up only when the intent has extras; otherwise the screen
 * closes at once, and onCleanup unregisters the receiver.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.GeocodeFacade;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.map.NearbyLocationAdapter;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToLoadFooterLayout;
import com.braranor.cocovoice.uiwidget.pulltorefresh.ILoadingLayout;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.emoji.EmojiEditableFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchSnsLocationActivity extends BaseActivity {

    private EditText searchBox;
    private ListView resultList;
    private Button searchButton;
    private LinearLayout backButton;

    private RelativeLayout listBackground;

    private LinearLayout resultContainer;
    private TextView emptyText;
    private PullToLoadFooterLayout footerView;

    private long searchTime;

    /**
     * Backing list shared with the adapter; performSearch empties it and receiver appends to it,
     * so rows appear in the order received.
     */
    private List<UserLocation> locations = new ArrayList<>();

    private NearbyLocationAdapter locationAdapter;

    /**
     * Centre of the search; each coordinate reads as 0 when its extra is absent.
     */
    private double longitude;
    private double latitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultStatusBar();
        SnsHelper.initToolbar(getToolbar());
        setContentView(R.layout.search_sns_main);
        bindViews();
        setupToolbar();
        setupFooter();

        // With no extras, no listeners or adapter are set up and the screen closes immediately.
        if (getIntent().getExtras() != null) {
            longitude = getIntent().getDoubleExtra("longitude", 0);
            latitude = getIntent().getDoubleExtra("latitude", 0);

            registerListeners();

            // The adapter is created after registerListeners, which is why the text watcher checks
            // it for null.
            locationAdapter = new NearbyLocationAdapter(this);
            locationAdapter.updateLocations(locations);
            locationAdapter.setOptions(true, false, true);
            resultList.setAdapter(locationAdapter);
        } else {
            closeSearch();
        }

    }


    private void bindViews() {
        searchBox = (EditText) findViewById(R.id.search_box);
        resultList = (ListView) findViewById(R.id.search_date);
        searchButton = (Button) findViewById(com.norlanex.mdt.R.id.search_button);
        backButton = (LinearLayout) findViewById(R.id.search_back);
        resultContainer = (LinearLayout) findViewById(R.id.listview_search);
        listBackground = (RelativeLayout) findViewById(R.id.listView_bg);
        emptyText = (TextView) findViewById(R.id.text_em);
    }

    private void setupToolbar() {
        setTitle(R.string.Search);
        setAdjustResize();
        EmojiEditableFactory.attachEmojiWatcher(searchBox);
    }

    /**
     * The footer is built once and stays hidden until a search starts; its content height is set
     * to 62dp converted to pixels, and the hint text is made black.
     */
    private void setupFooter() {
        if (footerView == null) {
            footerView = new PullToLoadFooterLayout(this);
        }

        footerView.setVisibility(View.GONE);
        resultList.addFooterView(footerView);

        //修改footer监听状态效果和字体颜色

        View pullToRefreshView = footerView.findViewById(R.id.pull_to_load_footer_content);
        ViewGroup.LayoutParams params = pullToRefreshView.getLayoutParams();
        params.height = (int) AppUtils.dpToPx(62);
        pullToRefreshView.setLayoutParams(params);
        TextView hintTextView = (TextView) footerView.findViewById(R.id.pull_to_load_footer_hint_textview);
        hintTextView.setTextColor(getResources().getColor(R.color.black));
    }

    private void registerListeners() {

        // Registered before any search can be sent, so a reply is not missed.
        LocalBroadcastHelper
                .registerReceiverActions(receiver, "action_getinterestpoint_end");

        // 兼容点击ListView后面部分李表现
        resultContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        // Touching the list hides the keyboard; returning false lets the list still scroll and
        // handle item clicks.
        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CocoBaseActivity.clearFocusAndHideIME(searchBox);
                return false;
            }
        });

        searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-up starts one search per Enter press; key-down returns false
                // and falls through to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    CocoBaseActivity.clearFocusAndHideIME(searchBox);
                    performSearch();
                    listBackground.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into locations, because the only footer sits after
                // the last item. Taps on the footer are ignored.
                if (position >= locations.size()) {
                    return;
                }
                Intent intent = new Intent("action_search_location_selected");
                intent.putExtra("location", (Serializable) locations.get(position));
                LocalBroadcastHelper.sendLocalBroadcast(intent);

                closeSearch();
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box clears old results and hides the list background; any text
                // shows it again.
                if (TextUtils.isEmpty(s.toString())) {
                    listBackground.setVisibility(View.GONE);

                    locations.clear();
                    if (locationAdapter != null) {
                        locationAdapter.updateLocations(locations);
                        locationAdapter.notifyDataSetChanged();
                    }

                } else {
                    listBackground.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the slide-out animation; the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeSearch();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * overridePendingTransition right after finish replaces the default exit animation.
     */
    private void closeSearch() {
        clearFocusAndHideIME(searchBox);
        finish();
        overridePendingTransition(R.anim.push_down_behind, R.anim.search_out);
    }

    private void performSearch() {

        // A new search replaces earlier results, since the receiver only appends.
        locations.clear();
        locationAdapter.updateLocations(locations);
        locationAdapter.notifyDataSetChanged();

        searchTime = (int) System.currentTimeMillis();

        footerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        footerView.setState(ILoadingLayout.State.REFRESHING);

        // The query is trimmed before sending; results arrive through receiver rather than as a
        // return value.
        GeocodeFacade.sendLocationMessage(0L, latitude, longitude, searchBox.getText().toString().trim());

    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any reply hides the loading footer, and the empty-text shows whenever the list is
            // null or empty, even when extra_ret then reports an error.
            if ("action_getinterestpoint_end".equals(intent.getAction())) {
                footerView.setVisibility(View.GONE);
                List<UserLocation> ls = (List<UserLocation>) intent.getSerializableExtra("extra_userlocation");
                if (ls == null || ls.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }

                // A non-zero extra_ret shows a network error and leaves the list unchanged; a
                // missing value counts as 0, which is success.
                int ret = intent.getIntExtra("extra_ret", 0);
                if (ret != 0) {
                    Toast.makeText(SearchSnsLocationActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                    return;
                }

                if (ls != null) {
                    locations.addAll(ls);
                    locationAdapter.updateLocations(locations);
                    locationAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCleanup() {
        super.onCleanup();
        LocalBroadcastHelper.unregisterReceiver(receiver);
    }

}
