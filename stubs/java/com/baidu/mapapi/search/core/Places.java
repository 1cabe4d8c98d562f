package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Baidu's place database behind its location, geocoding and place-search servers: the places of the
 * places file {@code stubs/run/places.json} (or the file named by {@code -Dbaidu.places=}), a JSON array of
 * {uid, name, address, province, city, area, latitude, longitude}. The search stand-ins answer from it.
 */
public final class Places {

    private static List<PoiInfo> all;

    private Places() {
    }

    /** every place of the file; none when the file is missing */
    public static synchronized List<PoiInfo> all() {
        if (all == null) {
            all = new ArrayList<>();
            File file = new File(System.getProperty("baidu.places", "stubs/run/places.json"));
            try {
                JSONArray places = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < places.length(); i++) {
                    JSONObject p = places.getJSONObject(i);
                    PoiInfo info = new PoiInfo();
                    info.uid = p.getString("uid");
                    info.name = p.getString("name");
                    info.address = p.optString("address");
                    info.province = p.optString("province");
                    info.city = p.optString("city");
                    info.area = p.optString("area");
                    info.location = new LatLng(p.getDouble("latitude"), p.getDouble("longitude"));
                    all.add(info);
                }
            } catch (Exception e) {
                System.out.println("[baidu] no places file " + file + ": " + e);
            }
        }
        return all;
    }

    /** the places within radius metres of centre, nearest first */
    public static List<PoiInfo> near(LatLng centre, double radius) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : all()) {
            if (distance(centre, p.location) <= radius) {
                found.add(p);
            }
        }
        Collections.sort(found, Comparator.comparingDouble(p -> distance(centre, p.location)));
        return found;
    }

    /** whether the place's name or address holds the keyword */
    public static boolean matches(PoiInfo place, String keyword) {
        return place.name.contains(keyword) || place.address.contains(keyword);
    }

    /** great-circle distance in metres */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
