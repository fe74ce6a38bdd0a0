/*
 * Shows a Google map in one of two modes: picking a location to send, when the intent has no
 * "intent_location_msg", or viewing a received location message. In send mode, device fixes from
 * LocationHelper and significant camera moves start address and nearby-place lookups through
 * GeocodeFacade, each tagged with requestTime. The replies arrive in onLocalBroadcast and fill
 * nearbyList, whose first entry stands for the position under the centred layout. The chosen entry
 * goes back to the caller through setResult. In view mode, the intent's location is pinned and its
 * address is fetched for the marker title. The flags userMovedMap, fromSearch, needNearbyRequest
 * and autoCenter decide which camera moves trigger lookups.
 */
package com.braranor.cocovoice.activity.map;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.GeocodeFacade;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocationHelper;
import com.braranor.cocovoice.utils.map.MapIntentHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapActivity extends BaseActivity
{
	private static final String TAG = "MapActivity";

	/**
	 * Shared zoom used by every camera move in this class.
	 */
	private static float zoomLevel = 16;
	/**
	 * Static and reset to true in onCreate. The camera listener clears it when the view settles
	 * 0.0002 degrees or more from the last device fix, and showLocation only recenters on a fix
	 * while it is true.
	 */
	public static boolean autoCenter = true;
	
	private View markerView;
	private TextView markerTitleView;
	private GoogleMap googleMap;
    private Marker selectedMarker;
    private MarkerOptions markerOptions;
	private LocationHelper locationHelper;
	private CameraPosition cameraPosition;
    /**
     * Set by parseIntent before initViews reads it to choose the menu items and the info window
     * layout.
     */
    private boolean isSendMode = true;
    /**
     * Cleared by a map tap, a list tap or a search result, and no code in this class sets it back
     * to true. Once it is false, device fixes no longer move the camera.
     */
    private boolean cameraFollowsUser=true;
	/**
	 * Entry 0 is the pinned position (a bare coordinate, a search result or a geocoded address).
	 * Nearby results follow it, and the adapter displays the list.
	 */
	private List<UserLocation> nearbyList = new ArrayList<UserLocation>();
	private NearbyLocationAdapter nearbyAdapter;
	private ListView nearbyListView;
	private View nearbyLayout;
	private ProgressBar progressBar;
	private TextView timeoutView;
	private RelativeLayout centerLayout;
	
	/**
	 * Last device fix applied by showLocation. It is compared against each new fix to skip repeats
	 * and is passed to the search screen as "lat" and "log".
	 */
	private double latitude;
	private double longitude;
	/**
	 * Raw last fix from LocationHelper. The camera listener compares it with the camera target to
	 * decide autoCenter.
	 */
	private double lastLatitude;
	private double lastLongitude;
	
	/**
	 * The value sendLocation returns. It is set by the first fix, a list tap, a search result or
	 * an address reply.
	 */
	private UserLocation selectedLocation;
	
	private ChatMessageModel locationMessage;

	private long requestTime;

    private List<UserLocation> unusedLocations=new ArrayList<UserLocation>();
    
    private long startTime;
    /**
     * Set by a list tap so that the camera animation it starts keeps the list and sends no
     * lookups. The next significant camera move, or the my-location button, clears it again.
     */
    private boolean userMovedMap=false;
    
    /**
     * Set by a search result so that the next camera move puts selectedLocation at the top of the
     * list and skips the address lookup. Every camera change clears it.
     */
    private AtomicBoolean fromSearch=new AtomicBoolean(false);
    /**
     * showLocation sets this to false after issuing its own lookups, so the camera change caused
     * by its moveCamera does not issue them a second time.
     */
    private AtomicBoolean needNearbyRequest=new AtomicBoolean(true);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		GeocodeFacade.resetGeocodeFailCount();
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.map_main);
		startTime=System.currentTimeMillis();
		autoCenter = true;
		// Must run before initViews, because the menu and layouts depend on isSendMode.
		parseIntent();
        initViews();
		// Without Play Services the activity is already finishing, so no location updates and no
		// list listener are set up.
		if (!checkPlayServices())
		{
			return;
		}
		initLocation();
		initNearbyClick();
	}

	private void parseIntent()
	{
		// A missing message means send mode. In view mode the "intent_location" extra is also
		// required, and without it a toast is shown and the activity finishes.
		Serializable object = getIntent().getSerializableExtra("intent_location_msg");
		if (object == null)
		{
			isSendMode = true;
		}
		else
		{
			isSendMode = false;
			locationMessage = (ChatMessageModel) getIntent().getSerializableExtra("intent_location_msg");
			if (getIntent().getSerializableExtra("intent_location") == null)
			{
				AppUtils.makeToast(this.getApplicationContext(), R.string.network_error, 1).show();
				finish();
			}
		}
	}

	private void initViews()
	{
		setBackNavigation(true);
		if (isSendMode)
		{
			setTitle(R.string.send_location_title);
			// Opens the search screen with request code 2, seeded with the current fix. The result
			// is handled in onActivityResult.
			putMenuItem(3, new ActionItem(3,R.string.Search, R.drawable.btn_search, 0, new ActionCallback(){
				@Override
				public void onAction()
				{
					Intent intent = new Intent();
					intent.setClass(getActivityContext(), SearchLocationActivity.class);
					intent.putExtra("lat", latitude);
					intent.putExtra("log", longitude);
					startActivityForResult(intent, 2);
				}
			}));
			putMenuItem(4, new ActionItem(4,R.string.send,R.drawable.word_map_send,0, new ActionCallback(){
				@Override
				public void onAction()
				{
					sendLocation();
				}
			}));
			refreshMenu();
		}
		else
		{
			setTitle(R.string.send_location_title);
			// View mode offers forwarding the message (request 9010) and opening the location in
			// another map app.
			putMenuItem(1, new ActionItem(1, R.string.chat_forward, R.drawable.settings, 1,
					new ActionCallback()
					{
						@Override
						public void onAction()
						{
							Intent intent = new Intent();
							intent.putExtra("forward_msg", locationMessage);
							intent.setClass(MapActivity.this, ForwardActivity.class);
							startActivityForResult(intent, 9010);
						}
					}));
			putMenuItem(2, new ActionItem(2, R.string.send_location_openinmap,
					R.drawable.settings, 1, new ActionCallback()
					{
						@Override
						public void onAction()
						{
							UserLocation location=(UserLocation)getIntent().getSerializableExtra("intent_location");
							if(location==null)return;
							// If no installed map app handles the location, the fallback is tried
							// instead.
							boolean result= MapIntentHelper.openInstalledMap(getActivityContext(), location);
							if(!result)
							{
								MapIntentHelper.openMapFallback(getActivityContext(), location);
							}
						}
					}));
			refreshMenu();
		}
		SupportMapFragment mapfragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// googleMap stays null until this callback runs, and showLocation does nothing useful
		// before that. showLocation(null) at the end of the callback draws the view-mode pin once
		// the map exists.
		mapfragment.getMapAsync(new OnMapReadyCallback()
		{

			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				MapActivity.this.googleMap = googleMap;
				MapActivity.this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				MapActivity.this.googleMap.setTrafficEnabled(false);
				MapActivity.this.googleMap.setMyLocationEnabled(true);
				MapActivity.this.googleMap.setBuildingsEnabled(true); 
				MapActivity.this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
				{
					@Override
					public void onMapClick(LatLng latLng)
					{
						// Any tap on the map stops device fixes from recentering the camera.
						cameraFollowsUser = false;
		                if(selectedMarker != null && !isSendMode)
		                    selectedMarker.showInfoWindow();
					}
				});
				MapActivity.this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
				{
					@Override
					public void onInfoWindowClick(Marker marker)
					{
					}
				});
				MapActivity.this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
				{
					@Override
					public View getInfoWindow(Marker marker)
					{
						// A fresh view is inflated on each call, with a different layout per mode,
						// and the marker's title is copied into it.
						if(isSendMode ){
							markerView = getLayoutInflater().inflate(R.layout.marker_window_pop_send, null);
						}else{
							markerView = getLayoutInflater().inflate(R.layout.marker_window_pop, null);
						}
						markerTitleView = (TextView) markerView.findViewById(R.id.marker_title);
						markerTitleView.setText(marker.getTitle());
						markerTitleView.invalidate();
						markerView.invalidate();
						return markerView;
					}

					@Override
					public View getInfoContents(Marker marker)
					{
						// Because getInfoWindow returns a view, the map never falls back to this
						// method.
						return null;
					}
				});

				MapActivity.this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
				{
					@Override
					public void onCameraChange(CameraPosition position)
					{
						AZusLog.d(TAG, "onCameraChange position.target.latitude == " +
								position.target.latitude + "longitude == " + position.target.longitude);
						// Moves smaller than about 0.0002 degrees are not treated as a new position
						if (cameraPosition != null
								&& (cameraPosition == null
								|| (Math.abs(cameraPosition.target.latitude
										- position.target.latitude)
										+ Math.abs(cameraPosition.target.longitude
												- position.target.longitude) >= 0.0002)))
						{
							// For example, a target moving from (10.0000, 20.0000) to (10.0001,
							// 20.0002) differs by 0.0001 + 0.0002 = 0.0003, which reaches the
							// 0.0002 limit and is handled here. The very first camera event has
							// cameraPosition null and goes to the else branch, so it starts no
							// lookups.
							AZusLog.d(TAG, " setOnCameraChangeListener move");
							if (!userMovedMap)
							{
								// A camera that settles 0.0002 or more from the last device fix
								// was moved away from the user, so autoCenter is turned off. A
								// move that lands on the fix turns it back on.
								if (cameraPosition != null &&
										(Math.abs(lastLatitude - position.target.latitude)
												+ Math.abs(lastLongitude - position.target.longitude) >= 0.0002))
								{
									autoCenter = false;
								}
								else
								{
									autoCenter = true;
								}
							}
							AZusLog.d(TAG, "onCameraChange In");
							cameraPosition = position;
							if (isSendMode)
							{
								// In send mode the marker is dropped on every move, while
								// centerLayout stays visible for the centre position.
								if(selectedMarker!=null)
								{
									selectedMarker.remove();
								}
								if (!userMovedMap)
								{
									// requestTime tags this round of lookups. Address and nearby
									// results whose id differs from the latest requestTime are
									// dropped in onLocalBroadcast, so a late reply for an older
									// position cannot overwrite a newer one. The move a device
									// fix makes sends no lookups and keeps the fix's round.
									if (needNearbyRequest.get())
										requestTime = System.currentTimeMillis();
									UserLocation location = new UserLocation();
									location.latitude = cameraPosition.target.latitude;
									location.longitude = cameraPosition.target.longitude;

									nearbyList.clear();
									// After a search, the top entry is the search result with its
									// name rather than a bare coordinate.
									if (fromSearch.get())
									{
										nearbyList.add(selectedLocation);
									}
									else
									{
										nearbyList.add(location);
									}
									refreshNearbyList();

									AZusLog.d(TAG, "移动图钉，清除nearby数据");

									// A search result already carries its own text, so only drags
									// ask for the address.
									if (!fromSearch.get() && needNearbyRequest.get())
									{
										AZusLog.d(TAG, "getAddress  request 来自滑动屏幕，不是来自于搜索");
										GeocodeFacade.fetchAddress(location.latitude, location.longitude, requestTime, true, userMovedMap);
									}

									if (needNearbyRequest.get())
									{
										AZusLog
												.d(TAG, "getNearBypoint  request setOnCameraChangeListener getNearBypoint");
										GeocodeFacade.sendLocation(requestTime, location.latitude,
												location.longitude);
									}
									// Both flags are reset here so that they affect only the one
									// camera move that follows a search or a fix.
									fromSearch.set(false);
									needNearbyRequest.set(true);
								}
								else
								{
									// This camera move came from a list tap, so the list and
									// selection stay as they are and only the flag is cleared.
									userMovedMap = false;
								}
							}
						}
						else
						{
							// Small moves and the first event only record the position and reset
							// the flags, so a leftover flag cannot suppress a later real move.
							needNearbyRequest.set(true);
							fromSearch.set(false);
							if (cameraPosition == null)
							{
								AZusLog.d(TAG, " setOnCameraChangeListener myPosition == null");
							}
							else
							{
								AZusLog.d(TAG, "onCameraChange myPosition.target.latitude == " +
										cameraPosition.target.latitude + "longitude == "
										+
										cameraPosition.target.longitude);
							}
							cameraPosition = position;
						}
					}
				});
				MapActivity.this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
				{
					@Override
					public boolean onMarkerClick(Marker marker)
					{
						// Returning false keeps the map's default marker click behaviour.
						return false;
					}
				});
				MapActivity.this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener()
                {
                    @Override
                    public boolean onMyLocationButtonClick()
                    {
                    	// Clearing the flag lets the recentering that follows rebuild the list and
                    	// send new lookups. Returning false keeps the default recentering.
                    	userMovedMap = false;
						return false;
                    }
                });
				// In send mode a null location only requests focus. In view mode it pins the
				// intent's location.
				showLocation(null);
			}
		});

		centerLayout = (RelativeLayout) findViewById(R.id.sel_loc_center_layout);
		nearbyLayout = findViewById(R.id.nearby_layout);
		nearbyListView = (ListView) findViewById(R.id.nearby_listview);
		
		progressBar = (ProgressBar) findViewById(R.id.map_progress);
		timeoutView = (TextView) findViewById(R.id.map_timeout);
	}

	private boolean checkPlayServices()
	{
		if (!AppUtils.isPlayServicesAvailable())
		{
			// The toast uses the application context, so it still shows after finish.
			finish();
			AppUtils.makeToast(this.getApplicationContext(),
					getString(com.norlanex.mdt.R.string.common_google_play_services_unsupported_text,
							"SOMA"), 1).show();
			return false;
		}
		return true;
	}

	private void initLocation()
	{
		// The centre layout and nearby list are only needed when picking a location.
		if (isSendMode)
		{
			centerLayout.setVisibility(View.VISIBLE);
			nearbyLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			centerLayout.setVisibility(View.INVISIBLE);
			nearbyLayout.setVisibility(View.GONE);
		}
		if (isSendMode)
		{
			// Location updates are only started in send mode. Note that the callback hands
			// longitude first and latitude second.
			locationHelper = new LocationHelper(this);
			locationHelper.setLocationCallback(new LocationHelper.LocationCallback()
			{

				@Override
				public void onLocationChanged(double log, double lat)
				{
					lastLatitude = lat;
					lastLongitude = log;
					LatLng location = new LatLng(lat, log);
					showLocation(location);
				}

				@Override
				public void onLocationFailed()
				{

				}

			});
			locationHelper.start();
		}
	}

	private void initNearbyClick()
	{
		// 点击列表中的条目时触发
		nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Flagging the move as user-made keeps the camera listener from clearing the list
				// during the animation below.
				userMovedMap = true;
				nearbyAdapter.setSelectedIndex(position);
				nearbyAdapter.notifyDataSetInvalidated();
				UserLocation location = nearbyList.get(position);
				LatLng selectLocation = new LatLng(location.getLatitude(),
						location.getLongitude());
				cameraFollowsUser=false;
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectLocation,
						zoomLevel));

                if(isSendMode){
                    // An invisible marker records the tapped place with its vicinity as the title,
                    // and selectedLocation becomes that entry.
                    markerOptions = new MarkerOptions();
                    markerOptions.position(selectLocation);
                    
					markerOptions.title(location.getVicinity());
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent));

                    if(selectedMarker!=null)
                    {
                        selectedMarker.remove();
                    }
                    
                    selectedMarker = googleMap.addMarker(markerOptions);
                    if(!isSendMode)
                    {
                        selectedMarker.showInfoWindow();
                    }
                    
                    selectedLocation=location;
                }
			}
		});
	}

	/**
	 * When nothing was selected, the camera target is sent with an empty description, or 0.0, 0.0
	 * if the camera has never reported a position.
	 */
	private void sendLocation()
	{
		if (isSendMode)
		{
			// CallUtil.startSyncIfIdle is called before the result is built.
			CallUtil.startSyncIfIdle();
			
			Intent intent = new Intent();
			if (selectedLocation == null)
			{
				selectedLocation = new UserLocation();
				if (cameraPosition == null)
				{
					selectedLocation.latitude = 0.0;
					selectedLocation.longitude = 0.0;
				}
				else
				{
					selectedLocation.latitude = cameraPosition.target.latitude;
					selectedLocation.longitude = cameraPosition.target.longitude;
				}
				selectedLocation.description = "";
			}
			// The caller reads the chosen location from this extra.
			intent.putExtra("KEY_EXTEND_TEXT_RESULT", selectedLocation);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void showLocation(LatLng location)
	{
		 if (googleMap != null && AppUtils.isPlayServicesAvailable())
		{
			if (isSendMode)
			{
				// A fix is applied only while the camera follows the user and autoCenter is on,
				// and only when it differs from the last applied fix. An identical repeated fix
				// sends no new lookups.
				if (location != null && cameraFollowsUser && autoCenter
						&& (latitude != location.latitude || longitude != location.longitude))
				{
					// Starts a new lookup round, and replies tagged with an older id are then
					// ignored.
					requestTime = System.currentTimeMillis();
					latitude = location.latitude;
					longitude = location.longitude;
					AZusLog.d(TAG, "onResume lat == " + latitude + " log == " + longitude);
					AZusLog.d(TAG, "getAddress  setMapInfo isSend true");
					GeocodeFacade.fetchAddress(location.latitude, location.longitude, requestTime, true, false);
					
					// selectedLocation is created only if none exists yet, so a later fix reuses
					// the earlier object as the top entry.
					if (selectedLocation == null)
					{
						selectedLocation = new UserLocation();
						selectedLocation.latitude = latitude;
						selectedLocation.longitude = longitude;
					}
					nearbyList.clear();
					nearbyList.add(selectedLocation);
					refreshNearbyList();
					
					AZusLog.d(TAG, " getNearBypoint setmapinfo  isNeedToRequest == false");
					GeocodeFacade.sendLocation(requestTime, location.latitude, location.longitude);
					// The moveCamera below fires the camera listener, and this flag stops it from
					// repeating the lookups or replacing requestTime.
					needNearbyRequest.set(false);
					
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location,zoomLevel));
				}
			}
			else
			{
				// parseIntent finishes the activity when this extra is missing, and nothing is
				// shown in that case.
				UserLocation backLocation = (UserLocation) getIntent().getSerializableExtra(
						"intent_location");
				if (backLocation == null)
				{
					return;
				}

				// The received location gets a visible pin and its address is fetched to use as
				// the marker title.
				LatLng backLatLng = new LatLng(backLocation.getLatitude(), backLocation.getLongitude());
				markerOptions = new MarkerOptions();
				markerOptions.position(backLatLng);
				if (isSendMode)
				{
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent));
				}
				else
				{
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin));
				}

				if (selectedMarker != null)
				{
					selectedMarker.remove();
				}
				selectedMarker = googleMap.addMarker(markerOptions);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(backLatLng,zoomLevel));
				
				requestTime = System.currentTimeMillis();
				
				AZusLog.d(TAG, "getAddress  setMapInfo isSend = false");
				GeocodeFacade.fetchAddress(backLocation.getLatitude(), backLocation.getLongitude(), requestTime, true, false);
			}
			centerLayout.requestFocus();

		}
		else
		{
			// Reached when the map is not ready yet or Play Services is unavailable, and in either
			// case the activity closes.
			this.finish();
			AppUtils.makeToast(this.getApplicationContext(),
					getString(com.norlanex.mdt.R.string.common_google_play_services_unsupported_text,
							"SOMA"), 1).show();
		}
	}

	@Override
	protected void registerExtraActions(IntentFilter intentfilter)
	{
		super.registerExtraActions(intentfilter);
		// These two actions carry the address and nearby replies handled in onLocalBroadcast.
		intentfilter.addAction("action_getaddress_end");
		intentfilter.addAction("action_getnearbypoint_end");
	}

	@Override
	protected void onLocalBroadcast(Context c, Intent intent)
	{
		super.onLocalBroadcast(c, intent);
		AZusLog.d(TAG, " action == " + intent.getAction());
		if ("action_getaddress_end".equals(intent.getAction()))
		{
		// A missing code reads as -1 and, like 770, goes to the default branch.
		int errcode = intent.getIntExtra("extra_errcode", -1);
		switch (errcode)
		{
		case 769:
			UserLocation callbackuLocation = (UserLocation) intent
					.getSerializableExtra("extra_userlocation");
			// Results of an older request are dropped
			if (callbackuLocation == null
					|| callbackuLocation.getId() != requestTime)
			{
				return;
			}

			// Passed to updateAddress, which only replaces the list's first entry when this flag
			// is false.
			boolean needGetNearBy=(Boolean) intent
			.getSerializableExtra("extra_needgetnearbypoint");
			
			AZusLog.d(TAG, "getLatitude == "
					+ callbackuLocation.getLatitude());
			AZusLog.d(TAG, "getLongitude == "
					+ callbackuLocation.getLongitude());
	        updateAddress(needGetNearBy,callbackuLocation);
			break;
		case 770:
		default:
            // showIntentMarker does nothing in send mode. In view mode it pins the intent location
            // with its stored description.
            showIntentMarker();
			break;
		}
	}
	else if ("action_getnearbypoint_end".equals(intent.getAction()))
	{
		intent.getIntExtra("code", 0);

		int errcode = intent.getIntExtra("extra_errcode", -1);
		switch (errcode)
		{
		case 769:
			List<UserLocation> responseLocationList = (List<UserLocation>) intent
					.getSerializableExtra("extra_userlocation");
			// With no results, the spinner stops, and the timeout text appears if the list holds
			// only the top entry.
			if (responseLocationList == null || responseLocationList.isEmpty())
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						updateNearbyState();
					}
				});
				
				return;
			}
			if(responseLocationList.get(0)==null){
				updateNearbyState();
				return;
			}
			// Results of an older request are dropped
			if (responseLocationList.get(0).getId() != requestTime)
				return;
			AZusLog.d(TAG, "getNearBypoint 获取数据ok，设置数据");
			// The top entry is kept and every older nearby result behind it is replaced by the new
			// batch.
			UserLocation firstLocation=nearbyList.get(0);
			nearbyList.clear();
			nearbyList.add(firstLocation);
			nearbyList.addAll(responseLocationList);
			AZusLog.d(TAG, "getNearBypoint nearbyList。size ==" + nearbyList.size());
			refreshNearbyList();
			break;
		case 770:
		default:
			updateNearbyState();
			break;
		}
	}


	}

	/**
	 * Clears the map, the marker and the location updates before base cleanup.
	 */
	@Override
	protected void onCleanup()
	{
		if (googleMap != null)
		{
			googleMap.clear();
			googleMap = null;
		}
		if (selectedMarker != null)
		{
			selectedMarker.remove();
			selectedMarker = null;
		}
		if (locationHelper != null)
		{
			locationHelper.stopUpdates();
			locationHelper.unregisterReceiver();
		}
		super.onCleanup();
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// locationHelper exists only in send mode, so view mode skips this.
		if (locationHelper != null)
			locationHelper.resumeUpdates();
	}

	@Override
	protected void onPause()
	{
		// Both branches stop location updates before super.onPause.
		if (googleMap == null)
		{
			if (locationHelper != null)
				locationHelper.stopUpdates();
			super.onPause();
			return;
		}
		if (locationHelper != null)
			locationHelper.stopUpdates();
		super.onPause();
	}
	
	private void updateNearbyState(){
		progressBar.setVisibility(View.INVISIBLE);
		// For example, a list of size 1 (only the top entry) shows the timeout text, while a list
		// of size 3 hides it.
		timeoutView.setVisibility(nearbyList.size()<=1?View.VISIBLE:View.INVISIBLE);
	}
	
	private void removeDuplicateNearby(){
		// Only the first two entries are compared. If the top address and the first nearby place
		// both render as "Cafe, Main St", the nearby copy is removed.
		if(nearbyList.size()>=2&&this.buildAddressText(nearbyList.get(0)).equals(this.buildAddressText(nearbyList.get(1)))){
			nearbyList.remove(1);
		}
	}
	
	public void refreshNearbyList()
	{

		// The adapter is created on the first refresh and reused after that. Either way,
		// duplicates are removed before the list is handed over.
		if (nearbyAdapter == null)
		{
			nearbyAdapter = new NearbyLocationAdapter(this);
			removeDuplicateNearby();
			nearbyAdapter.updateLocations(nearbyList);
			nearbyListView.setAdapter(nearbyAdapter);
		}
		else
		{
			removeDuplicateNearby();
			nearbyAdapter.updateLocations(nearbyList);
		}
		if (nearbyAdapter != null)
		{
			// Each refresh resets the highlight to the top entry.
			nearbyAdapter.setSelectedIndex(0);
			nearbyAdapter.notifyDataSetChanged();
		}
		// The spinner stays visible while only the top entry exists. For example, size 1 shows it
		// and size 4 hides it.
		progressBar.setVisibility(nearbyList.size()>1?View.INVISIBLE:View.VISIBLE);
		timeoutView.setVisibility( View.INVISIBLE);
		AZusLog.d(TAG, "getNearBypoint 更新listview");
	}

	private void showIntentMarker()
	{
		if (isSendMode)
        {
            return;
        }
		// Draws a pin with the stored description. The info window opens only when that
		// description is non-empty.
		UserLocation location = (UserLocation) getIntent().getSerializableExtra("intent_location");
		if (location != null)
		{
			String title = location.getDescription();
			LatLng backLatlng = new LatLng(location.getLatitude(), location.getLongitude());
			markerOptions = new MarkerOptions();
			markerOptions.position(backLatlng);
			markerOptions.title(title);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin));

			if (selectedMarker != null)
			{
				selectedMarker.remove();
			}
			selectedMarker = googleMap.addMarker(markerOptions);
			if (TextUtils.isEmpty(title))
			{
				selectedMarker.hideInfoWindow();
			}
			else
			{
				selectedMarker.showInfoWindow();
			}
		}
	}
	/**
	 * Produces "name, description", or whichever of the two is non-empty, or "" for a null
	 * location. For example, name "Park" with an empty description gives "Park".
	 */
	private String buildAddressText(UserLocation location){
		
    	if(location==null)return "";
        StringBuffer buffer=new StringBuffer();
        
        if(!TextUtils.isEmpty(location.getName()))
        {
        	buffer.append(location.getName());
        	if(!TextUtils.isEmpty(location.getDescription()))
        	{
        		buffer.append(", ");
        		buffer.append(location.getDescription());
        	}
        }
        else if(!TextUtils.isEmpty(location.getDescription()))
    	{
    		buffer.append(location.getDescription());
    	}
        return buffer.toString();
    }
	
	public void updateAddress(boolean needNearBy,UserLocation responseLocation){
		// In send mode, an address that did not come with a nearby request replaces the list's top
		// entry.
		if(isSendMode&&needNearBy==false){
			if(this.nearbyList.size()>0){
				this.nearbyList.remove(0);
			}
			this.nearbyList.add(0,responseLocation);
			AZusLog.d(TAG, "getNearBypoint  updateAddress");
			refreshNearbyList();
		}
		LatLng myLocation=new LatLng(responseLocation.getLatitude(),responseLocation.getLongitude());
        markerOptions=new MarkerOptions();
        markerOptions.position( myLocation);
        
        String title=responseLocation.description;
        // In view mode, an address reply with no description falls back to the text built from the
        // intent's location.
        if(!isSendMode&&TextUtils.isEmpty(title))
        {
        	UserLocation location = (UserLocation) getIntent().getSerializableExtra("intent_location");
        	if(location != null){
	        	title=	buildAddressText(location);
        	}
        }
        markerOptions.title(title);
        if(isSendMode)
        {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent));
        }
        else
        {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin));
        }
        if(selectedMarker!=null)
        {
        	selectedMarker.remove();
        }
        selectedMarker=googleMap.addMarker(markerOptions);
        // An empty title hides the info window. A titled marker opens it only in view mode, since
        // send-mode markers are invisible.
        if(TextUtils.isEmpty(title))
        {
             selectedMarker.hideInfoWindow();
        }
        else if(!isSendMode)
        {
            selectedMarker.showInfoWindow();
        }
        // The geocoded location becomes the selection in both modes, so sendLocation returns it.
        selectedLocation = responseLocation;
	}
		@Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);
    		if(resultCode != RESULT_OK || data==null) 
    			return;
    		
    		// Only the search result (request 2) is handled here, and other results pass through.
    		if(requestCode == 2)
            {
    			UserLocation location = (UserLocation)data.getSerializableExtra("location");
                if(location == null)
                	return;
                AZusLog.d(TAG, "onActivityResult  "+location.toString());
                LatLng locationLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                
                if(isSendMode)
                {
                	selectedLocation = location;
                	// The location itself is marked as coming from a search before it becomes the
                	// selection.
                	selectedLocation.setFromSearch(true);
                }
                // needNearbyRequest stays true, so the camera move below still gets a new
                // requestTime and a nearby lookup, with this result kept at the top.
                fromSearch.set(true);
                // userMovedMap is not set here, so the camera listener treats this animation as a
                // real move and rebuilds the list.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locationLatlng, zoomLevel));
                AZusLog.d(TAG, "onItemClick  moveCamera");
                cameraFollowsUser = false;
                if(isSendMode)
                {
                    markerOptions = new MarkerOptions();
                    markerOptions.position(locationLatlng);
                    
    				markerOptions.title(location.getName());
    				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent));

                    if(selectedMarker!=null)
                    {
                        selectedMarker.remove();
                    }
                    
                    selectedMarker = googleMap.addMarker(markerOptions);
                    if(!isSendMode)
                    {
                        selectedMarker.showInfoWindow();
                    }
                }
            }
        }
}
