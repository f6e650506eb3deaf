// Stand-in for the Baidu search SDK's MKSearch (a geocoding and POI server): answers reverse geocoding with the
// nearest place, and POI searches with the places that match the keyword, from the class-path data file
// /stub/pois.json. Results reach the listener on the main thread; error 100 = nothing found.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MKSearch {
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	private static final int TYPE_POI_LIST = 11;
	private static final int PAGE_CAPACITY = 10;
	private static JSONObject data;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Answers with the address of the nearest known place. */
	public int reverseGeocode(GeoPoint point) {
		JSONArray places = data().optJSONArray("places");
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < places.length(); i++) {
			JSONObject p = places.optJSONObject(i);
			double d = distance(point, p);
			if (d < best) {
				best = d;
				nearest = p;
			}
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.province = nearest.optString("province");
		info.addressComponents.city = nearest.optString("city");
		info.addressComponents.district = nearest.optString("district");
		info.addressComponents.street = nearest.optString("street");
		info.addressComponents.streetNumber = nearest.optString("streetNumber");
		info.strAddr = info.addressComponents.city + info.addressComponents.district + info.addressComponents.street
				+ info.addressComponents.streetNumber;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		// Unlike the SDK, which returns -1 when a request cannot be sent, this stub returns 0 for
		// every search and reverse geocode, and the answer comes only through the listener.
		return 0;
	}

	/** Places within radius metres of centre that match key, nearest first. */
	public int poiSearchNearBy(String key, final GeoPoint centre, int radius) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray pois = data().optJSONArray("pois");
		for (int i = 0; i < pois.length(); i++) {
			JSONObject p = pois.optJSONObject(i);
			if (matches(p, key) && distance(centre, p) <= radius)
				found.add(p);
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(distance(centre, a), distance(centre, b));
			}
		});
		answerPois(found);
		return 0;
	}

	/** Places of the city (or district) that match key, in the data file's order. */
	public int poiSearchInCity(String city, String key) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray pois = data().optJSONArray("pois");
		for (int i = 0; i < pois.length(); i++) {
			JSONObject p = pois.optJSONObject(i);
			if (city != null && (p.optString("city").contains(city) || p.optString("district").contains(city))
					&& matches(p, key))
				found.add(p);
		}
		answerPois(found);
		return 0;
	}

	private static boolean matches(JSONObject poi, String key) {
		if (key == null || key.trim().length() == 0)
			return false;
		key = key.trim();
		return poi.optString("name").contains(key) || poi.optString("tag").contains(key)
				|| poi.optString("address").contains(key);
	}

	// Answers with the first page, like the SDK's default page capacity of 10.
	private void answerPois(List<JSONObject> found) {
		final MKPoiResult result;
		if (found.isEmpty()) {
			result = null;
		} else {
			List<MKPoiInfo> page = new ArrayList<MKPoiInfo>();
			for (JSONObject p : found.subList(0, Math.min(PAGE_CAPACITY, found.size()))) {
				MKPoiInfo info = new MKPoiInfo();
				info.uid = p.optString("uid");
				info.name = p.optString("name");
				info.address = p.optString("address");
				info.city = p.optString("city");
				info.phoneNum = p.optString("phone");
				info.postCode = p.optString("postCode");
				info.pt = point(p);
				page.add(info);
			}
			// Only the first page is built, yet numPages counts every match: 23 matches give (23 +
			// 9) / 10 = 3. The stub has no goToPoiPage, unlike the SDK, so pages after the first
			// can't be fetched.
			result = new MKPoiResult(page, (found.size() + PAGE_CAPACITY - 1) / PAGE_CAPACITY);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiResult(result, TYPE_POI_LIST, result == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
	}

	private static GeoPoint point(JSONObject p) {
		return new GeoPoint((int) Math.round(p.optDouble("lat") * 1e6), (int) Math.round(p.optDouble("lon") * 1e6));
	}

	// Great-circle distance in metres.
	private static double distance(GeoPoint a, JSONObject p) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6), lat2 = Math.toRadians(p.optDouble("lat"));
		double dLon = Math.toRadians(p.optDouble("lon") - a.getLongitudeE6() / 1e6);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static synchronized JSONObject data() {
		if (data == null) {
			InputStream in = MKSearch.class.getResourceAsStream("/stub/pois.json");
			if (in == null)
				throw new IllegalStateException("class-path resource /stub/pois.json not found");
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				in.close();
				data = new JSONObject(out.toString("UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return data;
	}
}
