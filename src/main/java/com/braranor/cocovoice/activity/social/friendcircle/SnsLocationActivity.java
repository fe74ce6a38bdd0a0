/*
 * Lets the user choose a location for a moments post and reports the choice through a
 * SELECTED_LOCATION_ACTION local broadcast before finishing. The list always starts with a "hide
 * location" entry at index 0, followed by the location passed in by the caller, if there is one.
 * Once a device fix arrives, loadNearby asks GeocodeFacade for the current address and for a page
 * of nearby points. The answers come back as local broadcasts to receiver, which inserts the
 * address at index 1 and appends nearby points. Further pages load as the list scrolls, using
 * pageToken, until a reply carries no token.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.GeocodeFacade;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.map.NearbyLocationAdapter;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshBase;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshListView;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class SnsLocationActivity extends BaseActivity implements LocationHelper.LocationCallback {

    /**
     * The location the caller passed in. It is only read when the caller also passed a non-empty
     * address.
     */
    private UserLocation initialLocation;
    private UserLocation hideLocationItem;
    private NearbyLocationAdapter adapter;
    private PullToRefreshListView listView;
    private List<UserLocation> locations = new ArrayList<UserLocation>();
    private View loadingView;
    /**
     * The cursor from the last nearby reply, sent with the next request. It is null for the first
     * page.
     */
    private String pageToken;
    private String address;
    /**
     * The most recent reverse-geocoded address of the device position, or null until one arrives.
     * While it is null, each loadNearby call asks for the address again.
     */
    private UserLocation selectedLocation;
    private Location currentLocation;
    private LocationHelper locationHelper;
    /**
     * While true, loadNearby requests a location fix when none is known yet. While false, it just
     * stops the loading indicator.
     */
    private boolean locating = true;
    private View searchBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolbar();
        SnsHelper.initToolbar(getToolbar());
        inflateAndAddView(R.layout.activity_snslocation);

        setBackNavigation(true);
        setTitle(R.string.send_location_title);
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationCallback(this);
        initViews();
        // initViews must run first, because registerReceivers attaches the item-click listener to
        // listView.
        registerReceivers();
        // The extras must be read before the list is built below, because initialLocation decides
        // what goes at index 1.
        readIntentExtras();
        initPullRefresh();

        hideLocationItem = new UserLocation();
        hideLocationItem.latitude = 0.0;
        hideLocationItem.longitude = 0.0;
        hideLocationItem.setName(getString(R.string.moments_hide_location));
        hideLocationItem.center = true;
        // Position 0 always holds this entry. The item-click handler treats position 0 as the
        // choice of no address.
        locations.add(hideLocationItem);

        if (initialLocation != null) {
            locations.add(initialLocation);
        }

        adapter = new NearbyLocationAdapter(this);
        adapter.updateLocations(locations);
        adapter.setOptions(true, true, false);
        // When the caller passed a location, it sits at index 1 and starts out selected. Otherwise
        // the hide entry is selected.
        if (initialLocation != null) {
            adapter.setSelectedIndex(1);
        } else {
            adapter.setSelectedIndex(0);
        }

        ListView mPullRefreshListView = listView.getRefreshableView();
        mPullRefreshListView.setAdapter(adapter);
        listView.startLoading();
    }


    /**
     * Turns off pull-down and pull-up gestures and keeps only load-on-scroll, so reaching the list
     * end calls loadNearby through onPullUpToRefresh. It also sets the footer height to 62dp and
     * makes its hint text black.
     */
    protected void initPullRefresh() {
        // 设置上下拉
        listView.setPullLoadEnabled(false);
        listView.setPullRefreshEnabled(false);
        listView.setScrollLoadEnabled(true);
        View footerView = listView.getFooterLoadingLayout();
        View footerContent = footerView.findViewById(R.id.pull_to_load_footer_content);
        ViewGroup.LayoutParams layoutParams = footerContent.getLayoutParams();
        layoutParams.height = (int) AppUtils.dpToPx(62.0F);
        footerContent.setLayoutParams(layoutParams);

        TextView tvText = (TextView) footerView.findViewById(R.id.pull_to_load_footer_hint_textview);
        tvText.setTextColor(getResources().getColor(R.color.black));


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNearby();
            }
        });
    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            address = getIntent().getExtras().getString("address");
        }

        // The caller's location is only taken when an address string accompanies it.
        if (!TextUtils.isEmpty(address)) {
            initialLocation = (UserLocation) getIntent().getSerializableExtra("location");
        }
    }

    /**
     * Handles the replies to the requests sent by loadNearby, and the result of the search screen.
     * It has three branches: the geocoded current address, nearby points, and a search selection.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_getaddress_end".equals(intent.getAction())) {
                int errcode = intent.getIntExtra("extra_errcode", -1);
                if (errcode == 769) {
                    UserLocation ul = (UserLocation) intent.getSerializableExtra("extra_userlocation");
                    if (ul == null || TextUtils.isEmpty(ul.getName())) {
                        return;
                    }

                    // An address with the same name as the current one is ignored, so repeated
                    // replies do not insert duplicates.
                    if (selectedLocation != null && ul.getName().equals(selectedLocation.getName())) {
                        return;
                    }

                    selectedLocation = ul;
                    selectedLocation.center = true;
                    int selectIndex = adapter.getSelectedIndex();
                    if (initialLocation != null) {
                        // Example with initial location A selected at index 1. If the new address
                        // has the same name as A, A is removed and the new entry at index 1 is
                        // selected. If the name differs, the index doubles from 1 to 2, so the
                        // selection follows A as it moves down one row.
                        if (initialLocation.getName().equals(selectedLocation.getName())) {
                            //remove initialLocation.
                            locations.remove(initialLocation);
                            selectIndex = 1;
                        } else if (selectIndex == 1) {
                            selectIndex += selectIndex;
                        }
                    } else if (selectIndex == 1) {
                        selectIndex += selectIndex;
                    }

                    // Index 1 is always just below the hide entry, so the current address is
                    // always listed first among real places.
                    locations.add(1, ul);

                    adapter.updateLocations(locations);
                    adapter.setSelectedIndex(selectIndex);
                    adapter.notifyDataSetChanged();
                }
            } else if ("action_getnearbypoint_end".equals(intent.getAction())) {
                int errcode = intent.getIntExtra("extra_errcode", -1);
                // Code 770 stops loading and shows a network error. Code 769 carries the data. Any
                // other code is ignored.
                switch (errcode) {
                    case 770: {
                        hideLoading();
                        Toast.makeText(SnsLocationActivity.this, R.string.network_error,
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 769: {
                        List<UserLocation> nearby = (List<UserLocation>) intent
                                .getSerializableExtra("extra_userlocation");
                        final String token = intent.getStringExtra("extra_pagetoken");
                        final int retCode = intent.getIntExtra("extra_ret", 0);
                        // An empty token means there are no more pages, so scroll loading is
                        // switched off and onPullUpToRefresh is not reached again.
                        if (!TextUtils.isEmpty(token))
                            pageToken = token;
                        else
                            listView.setScrollLoadEnabled(false);

                        // With no list in the reply, loading stops. The error toast appears only
                        // when the reply's ret code is non-zero.
                        if (nearby == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    if (retCode != 0) {
                                        Toast.makeText(SnsLocationActivity.this, R.string.network_error,
                                                Toast.LENGTH_LONG).show();
                                    }

                                }
                            });
                            return;
                        }

                        // This drops the nearby point that duplicates the caller's location before
                        // appending the page to the list.
                        removeInitialLocation(nearby);
                        locations.addAll(nearby);
                        refreshAdapter();
                        hideLoading();
                    }

                    break;
                }
            } else if ("action_search_location_selected".equals(intent.getAction())) {
                UserLocation ul = (UserLocation) intent.getSerializableExtra("location");
                if (ul != null) {
                    // A place picked in search is re-broadcast in the same form that the
                    // item-click handler uses, so whoever listens gets one kind of result.
                    Intent myIntent = new Intent("SELECTED_LOCATION_ACTION");
                    myIntent.putExtra("address", ul.getName());
                    myIntent.putExtra("location", ul);
                    LocalBroadcastHelper.sendLocalBroadcast(myIntent);
                    finish();
                }
            }
        }
    };

    private void registerReceivers() {
        LocalBroadcastHelper
                .registerReceiverActions(receiver, "action_getnearbypoint_end",
                        "action_getaddress_end",
                        "action_search_location_selected");
        ListView mPullRefreshListView = listView.getRefreshableView();
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent("SELECTED_LOCATION_ACTION");
                // Position 0 is the hide entry. It sends an empty address and no location extra.
                if (position == 0) {
                    intent.putExtra("address", "");
                } else {
                    UserLocation selectedUserLocation = locations.get(position);
                    // The chosen place gets the current geocoded address name in its city field,
                    // when one is known.
                    if (selectedLocation!= null)
                        selectedUserLocation.city = selectedLocation.getName();
                    intent.putExtra("address", selectedUserLocation.getName());
                    intent.putExtra("location", selectedUserLocation);
                }
                LocalBroadcastHelper.sendLocalBroadcast(intent);
                finish();
            }
        });
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.address_list);
        loadingView = findViewById(R.id.location_loading);
        // It starts GONE. hideLoading later sets it INVISIBLE.
        loadingView.setVisibility(View.GONE);
        searchBar = findViewById(com.norlanex.mdt.R.id.search_bar);
        LinearLayout searchBox = (LinearLayout) searchBar.findViewById(R.id.search_box);
        searchBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search box ignores taps until a fix is known, because the search screen
                // needs its coordinates.
                if (currentLocation == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(SnsLocationActivity.this, SearchSnsLocationActivity.class);
                intent.putExtra("longitude", currentLocation.getLongitude());
                intent.putExtra("latitude", currentLocation.getLatitude());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCleanup() {
        // This detaches the location callback and both receivers, so that no callback reaches the
        // activity after cleanup.
        if (locationHelper != null) {
            locationHelper.setLocationCallback(null);
            locationHelper.unregisterReceiver();
        }
        LocalBroadcastHelper.unregisterReceiver(receiver);
        super.onCleanup();
    }

    /**
     * Without a fix, this requests one. onLocationReceived then calls back here once a fix is
     * known. With a fix, it fetches the address (only while none is known) and the next page of
     * nearby points, using pageToken.
     */
    private void loadNearby() {
        if (currentLocation == null) {
            if (locating) {
                locationHelper.requestLocationDefault();
            } else {
                hideLoading();
            }
        } else {
            if (selectedLocation == null) {
                GeocodeFacade.fetchAddress(currentLocation.getLatitude(), currentLocation.getLongitude(), AppUtils.getCurrentTime(), false, false);
            }
            GeocodeFacade.resendLocationMessage(0L, currentLocation.getLatitude(), currentLocation.getLongitude(), pageToken);
        }
    }

    private void hideLoading() {
        // This is posted with runOnUiThread so that callers on any thread can stop the indicator
        // and end the footer load.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadingView.setVisibility(View.INVISIBLE);
                listView.onLoadFinished();
            }
        });
    }

    /**
     * Selects the first entry whose name equals the caller's address, or index 0 (the hide entry)
     * when there is no address or no match. For example, an address "Park" with the list [hide,
     * Park, ...] selects 1. The index is computed on the calling thread and applied on the UI
     * thread.
     */
    private void refreshAdapter() {
        int index = 0;
        final int selected;
        if (TextUtils.isEmpty(address)) {
            selected = index;
        } else {
            // Select the entry matching the address, or the first one if none matches.
            int position = 0;
            for (UserLocation ul : locations) {
                if (address.equals(ul.getName())) {
                    index = position;
                    break;
                }
                position++;
            }
            selected = index;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adapter.updateLocations(locations);
                adapter.setSelectedIndex(selected);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void removeInitialLocation(List<UserLocation> nearby) {
        if (initialLocation == null || nearby == null) {
            return;
        }
        // A caller location marked center is not removed from the nearby results.
        if (initialLocation.center) {
            return;
        }
        UserLocation found = null;
        for (UserLocation ul : nearby) {
            // Coordinates are compared with exact double equality, and only the first match is
            // removed.
            if (ul.latitude == initialLocation.latitude && ul.longitude == initialLocation.longitude) {
                found = ul;
                break;
            }
        }
        if (found != null) {
            nearby.remove(found);
        }
    }

    @Override
    public void onLocationFailed() {

    }

    @Override
    public void onLocationReceived(double longitude, double latitude) {
        // The GPS provider name only labels this Location object. Note that the callback takes
        // longitude before latitude.
        currentLocation = new Location(LocationManager.GPS_PROVIDER);
        currentLocation.setLongitude(longitude);
        currentLocation.setLatitude(latitude);
        loadNearby();
    }
}
