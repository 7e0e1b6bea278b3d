/*
 * Holds one geographic point with an optional country, city name, localized city name and
 * distance, and provides helpers around lists of such points. Lists come from a JSON array of
 * objects that carry lat, lon, country, name and local_names, or from a compact storage string
 * that toStorageString writes and fromStorageString reads back. Distances between points are plain
 * Euclidean distances measured in degrees of latitude and longitude. getNearestGeoInfo uses these
 * distances to pick the closest stored location to a current position.
 */
package talvator.com.weather;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoInfo {
	private final double lat;
	private final double lon;
	private String country;
	private String city;
	private String city_localized;
	/**
	 * Stored as already scaled by setDistance, or as read from storage; addDistanceToCity and
	 * toString render it with a "km from center" suffix.
	 */
	private double distance;
	private static final double GEO_DEGREE_DISTANCE = 111.22812;

	/**
	 * Treats degrees of latitude and longitude as equal flat axes, for example (50,30) to
	 * (50.3,30.4) gives sqrt(0.09+0.16) = 0.5.
	 */
	public static double getDistance(GeoInfo g1, GeoInfo g2) {
		return Math.sqrt(Math.pow(Math.abs(g2.lat - g1.lat), 2) + Math.pow(Math.abs(g2.lon - g1.lon), 2));
	}

	public static GeoInfo getNearestCoordinates(GeoInfo base, GeoInfo gi1, GeoInfo gi2) {
		double dsList1 = getDistance(base, gi1);
		double dsList2 = getDistance(base, gi2);
		// On equal distances gi2 wins, because only a strictly smaller distance selects gi1.
		return dsList1 < dsList2 ? gi1 : gi2;
	}

	public static boolean isCoordinatesInRadius(double lat1, double lon1, double lat2, double lon2, double R) {
		// Strict comparison, so points exactly R degrees apart are not in the radius.
		return R > Math.sqrt(Math.pow(Math.abs(lat2 - lat1), 2) + Math.pow(Math.abs(lon2 - lon1), 2));
	}
	public static boolean isCoordinatesInRadius(GeoInfo gi1, GeoInfo gi2, double R) {
		return isCoordinatesInRadius(gi1.lat, gi1.lon, gi2.lat, gi2.lon, R);
	}

	public static GeoInfo createGeoInfo(String lat, String lon) {
		// Returns null for empty or non-numeric input instead of throwing, which callers use to
		// skip bad records.
		if (!lat.isEmpty() && !lon.isEmpty()) {
			try {
				double latitude = Double.parseDouble(lat);
				double longitude = Double.parseDouble(lon);

				return new GeoInfo(latitude, longitude);
			} catch (NumberFormatException ignored) {}
		}
		return null;
	}

	/**
	 * getDouble throws when lat or lon is missing, so one bad object aborts the whole list in
	 * createGeoInfoList; a localized name is set only when local_names is an object containing
	 * locIdentifier, so city_localized otherwise stays null.
	 */
	private static GeoInfo createGeoInfoFromJSON(JSONObject geo, String locIdentifier) throws Exception {
		GeoInfo gInfo = new GeoInfo(
				geo.getDouble("lat"),
				geo.getDouble("lon"));

		gInfo.country = geo.has("country") ? geo.getString("country") : "";
		gInfo.city = geo.has("name") ? geo.getString("name") : "";

		if (geo.has("local_names")) {
			JSONObject localNames = geo.optJSONObject("local_names");
			if (localNames != null && localNames.has(locIdentifier))
				gInfo.city_localized = localNames.getString(locIdentifier);
		}
		return gInfo;
	}

	public static ArrayList<GeoInfo> createGeoInfoList(String geoInfoString, String locIdentifier) {
		ArrayList<GeoInfo> geoInfo = new ArrayList<>();
		try {
			if(geoInfoString != null && !geoInfoString.isEmpty()) {
				JSONArray geoArray = new JSONArray(geoInfoString);
				// Any exception, including a null element from optJSONObject, stops the loop;
				// entries parsed before it are kept and returned.
				for (int idx = 0; idx < geoArray.length(); idx++)
					geoInfo.add(createGeoInfoFromJSON(geoArray.optJSONObject(idx), locIdentifier));
			}
		} catch (Exception e) {
			Logger.onErrorLog(e);
		}
		return geoInfo;
	}

	public static String toStorageString(ArrayList<GeoInfo> gi) {
		StringBuilder sb = new StringBuilder();
		for(GeoInfo g : gi) g.toStorageString(sb);
		return sb.toString();
	}

	public static ArrayList<GeoInfo> fromStorageString(String geoInfoString) {
		ArrayList<GeoInfo> geoInfo = new ArrayList<>();
		if(geoInfoString != null && !geoInfoString.isEmpty()) {
			// Each record starts with "|", so the first split element is empty and is dropped by
			// the six-field check below.
			String[] aLocs = geoInfoString.split(Pattern.quote("|"));
			for (String aLoc : aLocs) {
				String[] splLok = aLoc.split(Pattern.quote("^")); // country, city, city_loc, distance, lat, lon
				if (splLok.length >= 6) {
					try {
						GeoInfo gInfo = createGeoInfo(splLok[4], splLok[5]);
						if (gInfo != null) { // It may be not numbers
							// A non-numeric distance throws here and the record is silently
							// skipped by the catch below.
							gInfo.distance = Double.parseDouble(splLok[3]);
							gInfo.country = splLok[0];
							gInfo.city = splLok[1];
							gInfo.city_localized = splLok[2];
							geoInfo.add(gInfo);
						}
					} catch (Exception ignored) {

					}
				}
			}
		}
		return geoInfo;
	}

	public static GeoInfo getNearestGeoInfo(GeoInfo curGeo, ArrayList<GeoInfo> allLocations) {
		// With no stored locations the current position itself is returned, not null.
		if(allLocations.size() == 0) return curGeo;

		GeoInfo res = allLocations.get(0);
		for(int i = 1; i < allLocations.size(); i++) {
			// Pairwise reduction; on a tie the later element replaces the current best.
			res = GeoInfo.getNearestCoordinates(curGeo, res, allLocations.get(i));
		}
		return res;
	}

	public GeoInfo(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getCountry() {
		return (country == null ? "" : country);
	}

	public String getCity() {
		return (city_localized != null && !city_localized.isEmpty() ? city_localized : (city == null ? "" : city));
	}

	public void setDistance(double quadDegreeDistance) {
		// Scales a distance in degrees; for example 0.5 becomes about 55.6.
		distance = quadDegreeDistance * GEO_DEGREE_DISTANCE;
	}

	public double getDistance() {
		return distance;
	}

	public String addDistanceToCity(String addition, boolean addBlank) {
		String res;
		// Distances under 1 are shown as nothing; 12.6 with addBlank gives " ~13" followed by the
		// addition.
		if(distance < 1) res = "";
		else {
			res = (addBlank ? " " : "") + "~" +
					(int) Math.round(distance) + addition;
		}
		return res;
	}

	@Override
	public String toString() {
		String res = "";
		if (country != null) res += country + ", ";
		String cityName = getCity();
		if (!cityName.isEmpty()) res += cityName + addDistanceToCity("km from center", true) + ", ";
		res += "lat: " + lat + ", lon: " + lon;
		return res;
	}

	public void toStorageString(StringBuilder sb) {
		// Store string |COUNTRY^CITY^NEAR_LOCALIZED_CITY^DISTANCE^lat^lon
		final String CONST_SEPARATOR = "^";
		// The distance is truncated, not rounded, to two decimals: 12.349 becomes 1234 then 12.34,
		// so a round trip can shrink it slightly.
		sb 	.append("|")
		    .append(country == null ? "" : country).append(CONST_SEPARATOR)
			.append(city == null ? "" : city).append(CONST_SEPARATOR)
			.append(city_localized == null ? "" : city_localized)
			.append(CONST_SEPARATOR)
			.append((int)(distance * 100) / 100.0)	// 2 digits after point
			.append(CONST_SEPARATOR)
			.append(lat).append(CONST_SEPARATOR)
			.append(lon);
	}
}
