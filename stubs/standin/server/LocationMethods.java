/*
 * Stand-in for the app's server (a server that can't be had): the location methods
 * (locationproxy.*), answered from the places and the radio emitters' positions in StandinState
 * (empty until a test fills them); there is no outside geocoder. Nearby points are the places
 * around the coordinates, nearest first, a page at a time; interest points the places whose name,
 * address or description holds the search word; the address the nearest place close enough; the
 * position of a device the mean of the positions of the Wi-Fi access points and cell towers it
 * sees that are known.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.location.proto.GeoLocationRequest;
import com.selvevik.javaserver.location.proto.GeoLocationResponse;
import com.selvevik.javaserver.location.proto.GetAddressRequest;
import com.selvevik.javaserver.location.proto.GetAddressResponse;
import com.selvevik.javaserver.location.proto.GetInterestPointRequest;
import com.selvevik.javaserver.location.proto.GetInterestPointResponse;
import com.selvevik.javaserver.location.proto.GetNearBypointRequest;
import com.selvevik.javaserver.location.proto.GetNearBypointResponse;
import com.selvevik.javaserver.location.proto.UserLocationPB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class LocationMethods extends Methods {

    /** Places per page. */
    static final int PAGE = 20;
    /** Nearby points lie within this many metres. */
    static final double NEARBY_RADIUS = 1000;
    /** The address of a point is that of a place at most this many metres away. */
    static final double ADDRESS_RADIUS = 100;

    private static final double EARTH_RADIUS = 6371000;
    private static final int NOT_FOUND = ECocoErrorcode.ECocoErrorcode_FAILED_ACCESS_RESOURCE.getValue();

    private LocationMethods(StandinServer server) {
        super(server);
    }

    static void register(StandinServer server) {
        LocationMethods m = new LocationMethods(server);
        server.addRpcMethod("locationproxy.getNearBypoint", m::getNearBypoint);
        server.addRpcMethod("locationproxy.getInterestPoint", m::getInterestPoint);
        server.addRpcMethod("locationproxy.getAddress", m::getAddress);
        server.addRpcMethod("locationproxy.geoLocation", m::geoLocation);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double lat(UserLocationPB p) {
        return p.latitude == null ? 0 : p.latitude;
    }

    private static double lng(UserLocationPB p) {
        return p.longitude == null ? 0 : p.longitude;
    }

    /** The places within maxDistance metres (any when negative) that hold the word, nearest first. */
    private List<UserLocationPB> around(final double lat, final double lng, double maxDistance, String word) {
        List<UserLocationPB> l = new ArrayList<UserLocationPB>();
        String w = word == null ? null : word.trim().toLowerCase(Locale.ROOT);
        synchronized (state) {
            for (UserLocationPB p : state.places) {
                if (maxDistance >= 0 && distance(lat, lng, lat(p), lng(p)) > maxDistance) {
                    continue;
                }
                if (w != null && !(val(p.name).toLowerCase(Locale.ROOT).contains(w)
                        || val(p.vicinity).toLowerCase(Locale.ROOT).contains(w)
                        || val(p.description).toLowerCase(Locale.ROOT).contains(w))) {
                    continue;
                }
                l.add(p);
            }
        }
        Collections.sort(l, new Comparator<UserLocationPB>() {
            @Override
            public int compare(UserLocationPB a, UserLocationPB b) {
                return Double.compare(distance(lat, lng, lat(a), lng(a)), distance(lat, lng, lat(b), lng(b)));
            }
        });
        return l;
    }

    /** The places around the point, a page at a time; the page token is where the next page starts. */
    private byte[] getNearBypoint(long uid, byte[] req) throws Exception {
        GetNearBypointRequest r = parse(req, GetNearBypointRequest.class);
        int from;
        try {
            from = r.pagetoken == null || r.pagetoken.isEmpty() ? 0 : Integer.parseInt(r.pagetoken);
        } catch (NumberFormatException e) {
            return new GetNearBypointResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
        }
        List<UserLocationPB> l = around(r.latitude, r.longitude, NEARBY_RADIUS, null);
        List<UserLocationPB> page = new ArrayList<UserLocationPB>();
        for (int i = Math.max(0, from); i < l.size() && i < from + PAGE; i++) {
            page.add(l.get(i));
        }
        GetNearBypointResponse.Builder b = new GetNearBypointResponse.Builder().ret(OK).locations(page);
        if (from + PAGE < l.size()) {
            b.pagetoken(String.valueOf(from + PAGE));
        }
        return b.build().toByteArray();
    }

    /** The places that hold the search word, nearest first. */
    private byte[] getInterestPoint(long uid, byte[] req) throws Exception {
        GetInterestPointRequest r = parse(req, GetInterestPointRequest.class);
        if (val(r.searchWord).trim().isEmpty()) {
            return new GetInterestPointResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
        }
        List<UserLocationPB> l = around(r.latitude, r.longitude, -1, r.searchWord);
        return new GetInterestPointResponse.Builder().ret(OK).locations(l.subList(0, Math.min(PAGE, l.size()))).build().toByteArray();
    }

    /** The nearest place close to the point; none (the app keeps the point) when none is. */
    private byte[] getAddress(long uid, byte[] req) throws Exception {
        GetAddressRequest r = parse(req, GetAddressRequest.class);
        List<UserLocationPB> l = around(r.latitude, r.longitude, ADDRESS_RADIUS, null);
        GetAddressResponse.Builder b = new GetAddressResponse.Builder().ret(OK);
        if (!l.isEmpty()) {
            b.location(l.get(0));
        }
        return b.build().toByteArray();
    }

    /**
     * The position of a device from what it sees (the geolocation JSON: cellTowers with
     * mobileCountryCode, mobileNetworkCode, locationAreaCode, cellId; wifiAccessPoints with
     * macAddress): the mean of the known ones' positions.
     */
    private byte[] geoLocation(long uid, byte[] req) throws Exception {
        GeoLocationRequest r = parse(req, GeoLocationRequest.class);
        List<double[]> seen = new ArrayList<double[]>();
        try {
            JsonObject o = new JsonParser().parse(val(r.geoJson)).getAsJsonObject();
            synchronized (state) {
                for (JsonElement e : array(o, "wifiAccessPoints")) {
                    double[] p = state.wifiPositions.get(str(e.getAsJsonObject(), "macAddress").toLowerCase(Locale.ROOT));
                    if (p != null) {
                        seen.add(p);
                    }
                }
                for (JsonElement e : array(o, "cellTowers")) {
                    JsonObject t = e.getAsJsonObject();
                    double[] p = state.cellPositions.get(str(t, "mobileCountryCode") + "-" + str(t, "mobileNetworkCode")
                            + "-" + str(t, "locationAreaCode") + "-" + str(t, "cellId"));
                    if (p != null) {
                        seen.add(p);
                    }
                }
            }
        } catch (RuntimeException e) {
            return new GeoLocationResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
        }
        if (seen.isEmpty()) {
            return new GeoLocationResponse.Builder().ret(NOT_FOUND).build().toByteArray();
        }
        double lat = 0;
        double lng = 0;
        for (double[] p : seen) {
            lat += p[0];
            lng += p[1];
        }
        return new GeoLocationResponse.Builder().ret(OK).latitude(lat / seen.size()).longitude(lng / seen.size()).build().toByteArray();
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
