package com.braranor.cocovoice.activity.map;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AbsListView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.item.LocationItem;
import com.selvevik.javaserver.location.proto.UserLocationPB;

import java.util.ArrayList;
import java.util.List;

/** Steps the place jobs share: the places the server knows, and where the phone is. */
public final class PlaceSteps {

    private PlaceSteps() {
    }

    /** The server knows a place of that name at that position (its address the vicinity). */
    public static void serverKnows(AppDriver d, String name, double lat, double lng, String address, String reference) {
        synchronized (d.server.getState()) {
            d.server.getState().places.add(new UserLocationPB.Builder().latitude(lat).longitude(lng)
                    .name(name).vicinity(address).description(address).reference(reference).build());
        }
    }

    /** The phone's GPS is on and has a fix here. */
    public static void phoneIsAt(AppDriver d, double lat, double lng) {
        LocationManager lm = (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    /** Waits until the chat on screen shows a place's bubble, and returns it. */
    public static View awaitPlaceBubble(View screen, String what) throws Exception {
        return AppDriver.await(() -> {
            List<View> views = new ArrayList<View>();
            FriendChat.collect(screen, View.class, views);
            for (View v : views) {
                if (v.getId() == R.id.msgContent && v.getTag() instanceof LocationItem) {
                    return v;
                }
            }
            return null;
        }, what);
    }

    /** The words the chat's row that holds the bubble shows, a line each. */
    public static String rowTexts(View bubble) {
        View row = bubble;
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        return AppDriver.textsOf(row);
    }
}
