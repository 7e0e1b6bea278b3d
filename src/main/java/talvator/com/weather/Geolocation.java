/*
 * Finds the device position from several sources, stores it through MyConfigManager, tells the app
 * about progress by package-scoped broadcasts, and asks a subclass to refresh weather when the
 * position has moved. startWork must run first: it records the start time and the previously
 * stored coordinates, then requests the Play services last location and single network and GPS
 * updates. The thread's run loop then waits in 20-second cycles, broadcasting a timeout after each
 * cycle while no fix has arrived. The loop ends after a GPS fix, 5 minutes after the latest
 * network fix, or on stopThread, and then it removes updates and calls afterWork. Static helpers
 * read and write the stored location, its freshness rules and the frequency code.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.helpers.MyConfigManager;

public abstract class Geolocation extends Thread implements LocationListener {
	private static final String TAG = "===== Location";
	public static final String ACTION_LOCATION_TIMEOUT = "talvator.com.weather.LOCATION_TIMEOUT";
	public static final String ACTION_LOCATION_ERROR = "talvator.com.weather.LOCATION_ERROR";
	public static final String ACTION_LOCATION_SUCCESS = "talvator.com.weather.LOCATION_SUCCESS";
	public static final String BROADCAST_KEY_PROVIDERS_ENABLED = "keyProvidersEnabled";

	private static final String KEY_LOCATION_SERVICE_DISABLE = "keyLocationServiceDisable";
	public static final String KEY_LOCATION_LATITUDE = "keyLocationLatitude"; // float
	public static final String KEY_LOCATION_LONGITUDE = "keyLocationLongitude"; // float
	public static final String KEY_LOCATION_RECEIPT_TIME = "key.loc.rec.tm"; // long
	private static final String KEY_LOCATION_LAST_TIME = "keyLocationLastTime"; // long
	private static final String KEY_LOCATION_FREQUENCY = "keyLocationFrequency"; // int

	/**
	 * Number of one-second sleeps per waiting cycle, so timeout broadcasts go out about every 20
	 * seconds.
	 */
	private static final int TIMEOUT_TICKS = 20;
	/**
	 * Bits of locationServiceState record which sources have delivered a fix; they can combine,
	 * for example network then GPS gives 6.
	 */
	private static final int STATE_LOCATION_NONE = 0;
	private static final int STATE_LOCATION_FUSED = 1;
	private static final int STATE_LOCATION_NETWORK = 2;
	private static final int STATE_LOCATION_GPS = 4;

	/**
	 * If the distance between cities less than allowed margin then
	 * Weather don't need rechecking.
	 */
	public static final double RADIUS_20KM = 0.20; // When refresh weather/location
	public static final double RADIUS_02KM = 0.02; // When refresh weather/location

	/**
	 * Written by stopThread from callback threads and read by the run loop each second, hence
	 * volatile.
	 */
	private volatile boolean isRun = true;
	/**
	 * Stays -1 until the first network fix, which disables the GPS deadline check in run.
	 */
	private volatile long gpsTimeOut = -1;
	private long serviceStartTime;
	private boolean isGoogleApiAvailable = false;
	private volatile int locationServiceState = STATE_LOCATION_NONE;
	/**
	 * Last coordinates compared against new fixes; seeded from storage in startWork, 0 when
	 * nothing is stored.
	 */
	private double prevLat;
	private double prevLon;

	public static boolean isServiceEnabled(Context context) {
		// Only an explicit stored 0 means enabled; the default -1, when nothing was ever saved,
		// counts as disabled.
		return MyConfigManager.getValueInt(context, KEY_LOCATION_SERVICE_DISABLE, -1) == 0;
	}

	public static boolean isLocationRelevance(Context context) {
		HashMap<String, String> params = MyConfigManager.getValues(context,
				new String[]{
						KEY_LOCATION_LAST_TIME, KEY_LOCATION_LATITUDE,
						KEY_LOCATION_LONGITUDE, KEY_LOCATION_FREQUENCY
				},
				new String[]{
						"0", "", "", "2"
				});

		String lat = params.get(KEY_LOCATION_LATITUDE);
		String lon = params.get(KEY_LOCATION_LONGITUDE);

		if (lat != null && !lat.isEmpty() && lon != null && !lon.isEmpty()) {
			// The frequency code defaults to 2, which maps to the two-hour interval; code 4 gives
			// -1, meaning stored coordinates never expire.
			long locationTimeInterval = getLocationRelevanceInterval(MyConfigManager.getIntFromHashMap(params, KEY_LOCATION_FREQUENCY, 2));
			if(locationTimeInterval == -1) return true;
			String locationTime = params.get(KEY_LOCATION_LAST_TIME);
			// The age check uses KEY_LOCATION_LAST_TIME, the device time when the coordinates were
			// saved, not the time of the fix.
			return DateTimeHelper.isCurTimeLessThanEquals(locationTime, locationTimeInterval);
		} else {
			return false;
		}
	}

	public static Location getLastKnownLocation(Context context) throws Exception {
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		// Providers are tried in this order and the first usable fix wins.
		String[] providers = new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
		for(String provider : providers) {
			try {
				final Location location = lm.getLastKnownLocation(provider);
				// A fix at exactly (0,0) is treated as no data and the next provider is tried.
				if(location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
					Logger.s(TAG, "Last info from : " + location.getProvider() + ", " + DateTimeHelper.getDateTimeFromLong(location.getTime()));
					return location;
				}
			} catch (SecurityException se) {
				Logger.onErrorLog(se);
			} catch (Throwable th) {
				Logger.onErrorLog(th);
			}
		}
		throw new Exception("Last location unknown");
	}

	public static void saveLocationToSharedPreferences(Context context, Location location) {
		if(location != null) {
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			long receiptTime = location.getTime();
			// Round to three digits after point
			double roundedLat = Math.round(lat * 1000.0) / 1000.0;
			double roundedLon = Math.round(lon * 1000.0) / 1000.0;
			saveLocationToSharedPreferences(context, String.valueOf(roundedLat), String.valueOf(roundedLon), receiptTime);
		}
	}

	public static void saveLocationToSharedPreferences(Context context, String round2Lat, String round2Lon, long receiptTime) {
		int preciseLat, preciseLon;

		// Get three digits after point
		if((preciseLat = round2Lat.indexOf(".")) != -1 && preciseLat + 4 < round2Lat.length())
			round2Lat = round2Lat.substring(0, preciseLat + 4);

		if((preciseLon = round2Lon.indexOf(".")) != -1 && preciseLon + 4 < round2Lon.length())
			round2Lon = round2Lon.substring(0, preciseLon + 4);

		HashMap<String, String> params = new HashMap<>();
		params.put(KEY_LOCATION_LATITUDE, round2Lat);
		params.put(KEY_LOCATION_LONGITUDE, round2Lon);
		params.put(KEY_LOCATION_LAST_TIME, String.valueOf(System.currentTimeMillis())); // Save LOCAL time, not geoposition
		params.put(KEY_LOCATION_RECEIPT_TIME, String.valueOf(receiptTime));
		MyConfigManager.setValues(context, params);
	}

	public static boolean isLocationPresentInSharedPreferences(Context context) {
		HashMap<String, String> values = MyConfigManager.getValues(context, new String[] { KEY_LOCATION_LATITUDE, KEY_LOCATION_LONGITUDE }, new String[] { "", "" });
		String lat = values.get(KEY_LOCATION_LATITUDE);
		String lon = values.get(KEY_LOCATION_LONGITUDE);
		return lat != null && !lat.isEmpty() && lon != null && !lon.isEmpty();
	}

	public static void saveLocationServiceDisableStatus(Context context, boolean isDisable) {
		MyConfigManager.setValue(context, KEY_LOCATION_SERVICE_DISABLE, (isDisable ? "1" : "0"));
	}

	/**
	 * Empty strings make isLocationPresentInSharedPreferences and isLocationRelevance return false
	 * afterwards.
	 */
	public static void clearLocationInSharedPreferences(Context context) {
		HashMap<String, String> params = new HashMap<>();
		params.put(KEY_LOCATION_LATITUDE, "");
		params.put(KEY_LOCATION_LONGITUDE, "");
		params.put(KEY_LOCATION_LAST_TIME, "");
		params.put(KEY_LOCATION_RECEIPT_TIME, "");
		MyConfigManager.setValues(context, params);
	}

	// Bitmask of enabled providers: 1 - GPS, 2 - network
	private static int getProvidersEnabled(Context context, LocationManager lm) {
		int res = 0;
		// Looks up the system LocationManager when the caller passes none; if that is also
		// unavailable the mask is 0.
		if(lm == null) lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		if(lm != null) {
			res |= lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
			res |= lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? 2 : 0;
		}
		return res;
	}

	public static boolean isProvidersEnabled(Context context) {
		return (getProvidersEnabled(context, null) != 0);
	}

	public static int getGeoFrequencyCode(Context context) {
		return MyConfigManager.getValueInt(context, Geolocation.KEY_LOCATION_FREQUENCY, 2);
	}

	public static void setGeoFrequencyCode(Context context, int code) {
		MyConfigManager.setValue(context, Geolocation.KEY_LOCATION_FREQUENCY, String.valueOf(code));
	}

	public static int getLocationIntervalForWorkManager(Context context) {
		int code = MyConfigManager.getValueInt(context, Geolocation.KEY_LOCATION_FREQUENCY, 2);
		return getLocationIntervalForWorkManager(code);
	}

	public static int getLocationIntervalForWorkManager(int locationFrequencyCode) {
		// Code 1 gives 30 and every other code gives 60.
		return (locationFrequencyCode == 1 ? 30 : 60);
	}

	private static long getLocationRelevanceInterval(int freqCode) {
		switch(freqCode) {
			case 1: return 30 * 60000; // 30 min
			case 3: return 24 * 60 * 60000; // 24 hours
			case 4: return -1; // Unlimited
			case 0: return 60 * 60000; // 1 hour
			// Code 2 and any unknown code fall through to two hours.
			default: return 2 * 60 * 60000; // 2 hours
		}
	}

	public static boolean isCoordinatesInRadius(double lat1, double lon1, double lat2, double lon2, double R) {
		return R > Math.sqrt(Math.pow(Math.abs(lat2 - lat1), 2) + Math.pow(Math.abs(lon2 - lon1), 2));
	}

	public static boolean isCoordinatesInRadius(String lat1, String lon1, String lat2, String lon2, double R) {
		try {
			// Null, empty or non-numeric coordinates make the result false instead of throwing,
			// and the distance is in degrees as in the double overload.
			return lat1 != null && !lat1.isEmpty() && lon1 != null && !lon1.isEmpty() &&
					lat2 != null && !lat2.isEmpty() && lon2 != null && !lon2.isEmpty() &&
					R > Math.sqrt(Math.pow(Math.abs(Double.parseDouble(lat2)
							- Double.parseDouble(lat1)), 2) +
							Math.pow(Math.abs(Double.parseDouble(lon2) -
									Double.parseDouble(lon1)), 2));
		} catch(Exception e) {
			return false;
		}
	}

	protected abstract Context getContext();
	protected abstract void afterWork();
	protected abstract void startWeatherService();

	public boolean startWork() {
		serviceStartTime = System.currentTimeMillis();
		prevLat = MyConfigManager.getValueFloat(getContext(), KEY_LOCATION_LATITUDE, 0);
		prevLon = MyConfigManager.getValueFloat(getContext(), KEY_LOCATION_LONGITUDE, 0);

		// The fused request is asynchronous, so its result may arrive after this method returns,
		// or not at all.
		registerForFusedLocationProvider();
		boolean isCoordinatesRequested = registerForLocationManagerUpdates();
		// The error broadcast is sent when neither network nor GPS could be requested, even if the
		// fused request is still pending.
		if(!isCoordinatesRequested) {
			sendBroadcastError();
			Logger.w(TAG, "registerForLocationManagerUpdates : Not registered");
		}

		// Succeeds if at least one LocationManager request was registered or Play services are
		// available.
		return isCoordinatesRequested || isGoogleApiAvailable;
	}

	@Override
	public void run() {
		Logger.s(TAG, "Geolocation.run : START");

		try {
			// WARNING! isRun may be changed by stopThread() from different thread.
			mainLoop:
			while(isRun) {
				for(int idx = 0; idx < TIMEOUT_TICKS; idx++) {
					Thread.sleep(1000);
					// Checked every second so stopThread takes effect within about a second
					// instead of after a full cycle.
					if(!isRun) break mainLoop;
					// After a network fix, waiting for GPS is limited by the deadline set in
					// setGpsTimeOut.
					if(((locationServiceState & STATE_LOCATION_NETWORK) != 0) &&
							gpsTimeOut != -1 && System.currentTimeMillis() >= gpsTimeOut) {
						Logger.s(TAG, "GPS timeout. Stop service");
						break mainLoop;
					}
				}

				// Repeats every cycle until any source has delivered a fix.
				if(locationServiceState == STATE_LOCATION_NONE)
					sendBroadcastTimeout();
			}
		} catch(InterruptedException e) {
			Logger.w(TAG, e);
		}

		LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
		// Cleanup and afterWork run however the loop ended, including after an interrupt.
		if(locationManager != null) locationManager.removeUpdates(this);

		Logger.s(TAG, "Geolocation.run : STOP");

		afterWork();
	}

	public void stopThread() {
		isRun = false;
	}

	public void updateFusedLocation() {
		// Repeats the fused request only after more than 240000 ms have passed since startWork.
		if(System.currentTimeMillis() - serviceStartTime > 240000) // Update Google API location after 4 min
			registerForFusedLocationProvider();
	}

	public boolean isAnyLocationRetrieved() {
		return locationServiceState != STATE_LOCATION_NONE;
	}

	private void setGpsTimeOut() {
		// Called on every network fix, so each new network fix pushes the deadline 5 minutes
		// further.
		gpsTimeOut = System.currentTimeMillis() + 300000; // TIMEOUT 5 min
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	private void registerForFusedLocationProvider() {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
		// Refreshed on every call, so the value returned by startWork reflects the latest check.
		isGoogleApiAvailable = resultCode == ConnectionResult.SUCCESS;

		if (resultCode == ConnectionResult.SUCCESS) {
			final FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
			try {
				mFusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
					// Since && binds tighter than ||, the fix is ignored when it is null or when
					// both coordinates are 0.
					if (location == null || location.getLatitude() == 0 && location.getLongitude() == 0) {
						Logger.d(TAG, "Fused Location is null or 0.0");
						return;
					}
					locationServiceState |= STATE_LOCATION_FUSED;
					saveLocationToSharedPreferences(getContext(), location);
					Logger.s(TAG, "onLocationFused Google API" +
							" (" + location.getProvider() + ")" +
							", acc : " + location.getAccuracy() +
							", time : " + DateTimeHelper.getDateTimeFromLong(location.getTime()) +
							", state : " + locationServiceState);
					sendBroadcastSuccess();
					startWeatherServiceIfNeeded(location.getLatitude(), location.getLongitude());
				});
			} catch(SecurityException se) {
				Logger.onErrorLog(se);
			}
		}
	}

	private boolean registerForNetworkProvider(LocationManager locationManager) {
		// STATE_LOCATION_NETWORK is 2, which is also the network bit in the providers mask, so
		// this masks out everything but the network provider.
		int locationProviderEnabled = (getProvidersEnabled(getContext(), locationManager) & STATE_LOCATION_NETWORK);
		if(locationProviderEnabled == 0) {
			Logger.d(TAG, "network : disabled");
			return false;
		}

		if(locationManager != null) {
			try {
				locationManager.requestSingleUpdate(android.location.LocationManager.NETWORK_PROVIDER, this, null);
				return true;
			} catch(SecurityException se) {
				Logger.w(TAG, se);
				Logger.w(TAG, "network : " + (locationProviderEnabled != 0 ? "enabled" : "disabled"));
			} catch(Throwable th) {
				Logger.w(TAG, th);
				Logger.w(TAG, "network : " + (locationProviderEnabled != 0 ? "enabled" : "disabled"));
			}
		}

		return false;
	}

	private boolean registerForGpsProvider(LocationManager locationManager) {
		// Bit 1 of the providers mask is GPS
		int locationProviderEnabled = (getProvidersEnabled(getContext(), locationManager) & 1);
		if(!(locationProviderEnabled != 0)) {
			Logger.d(TAG, "gps : disabled");
			return false;
		}
		if(locationManager != null) {
			try {
				locationManager.requestSingleUpdate(android.location.LocationManager.GPS_PROVIDER, this, null);
				return true;
			} catch(SecurityException se) {
				Logger.w(TAG, se);
				Logger.w(TAG, "gps : " + (locationProviderEnabled != 0 ? "enabled" : "disabled"));
			} catch(Throwable th) {
				Logger.w(TAG, th);
				Logger.w(TAG, "gps : " + (locationProviderEnabled != 0 ? "enabled" : "disabled"));
			}
		}

		return false;
	}

	private boolean registerForLocationManagerUpdates() {
		LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
		// The non-short-circuit | makes sure GPS is requested even when the network request
		// succeeds.
		return registerForNetworkProvider(locationManager) |
				registerForGpsProvider(locationManager);
	}

	private void startWeatherServiceIfNeeded(double currentLat, double currentLon) {
		// With no stored weather, any fix starts the weather service.
		if(!Weather.isWeatherPresentInSharedPreferences(getContext())) {
			Logger.s(TAG, "Weather is absence. Start WeatherService");
			startWeatherService();
			prevLat = currentLat;
			prevLon = currentLon;
		} else {
			// Example: prev (50.00,30.00) and current (50.15,30.15) give sqrt(0.0225+0.0225) =
			// 0.212, which is not below 0.20, so the service starts.
			if(!isCoordinatesInRadius(prevLat, prevLon, currentLat, currentLon, RADIUS_20KM)) {
				Logger.s(TAG, "Geo differences. Start WeatherService");
				startWeatherService();
			} else Logger.s(TAG, "Geo NOT differences. No Start WeatherService.");
			// Updated even when no refresh is started, so each fix is compared with the previous
			// fix, not with the position of the last refresh.
			prevLat = currentLat;
			prevLon = currentLon;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// A GPS fix is final and ends the thread, while a network fix only starts the GPS
		// deadline; fixes from other providers are saved and broadcast without changing state.
		if(location.getProvider().contentEquals(LocationManager.GPS_PROVIDER)) {
			locationServiceState |= STATE_LOCATION_GPS;
			stopThread();
		} else if(location.getProvider().contentEquals(LocationManager.NETWORK_PROVIDER)) {
			locationServiceState |= STATE_LOCATION_NETWORK;
			setGpsTimeOut();
		}
		saveLocationToSharedPreferences(getContext(), location);
		Logger.s(TAG, "onLocationChanged" +
				" (" + location.getProvider() + ")" +
				", acc : " + location.getAccuracy() +
				", time : " + DateTimeHelper.getDateTimeFromLong(location.getTime()) +
				", state : " + locationServiceState);
		sendBroadcastSuccess();
		startWeatherServiceIfNeeded(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onProviderEnabled(String provider) {
		Logger.s(TAG, "onProviderEnabled : " + provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		Logger.s(TAG, "onProviderDisabled : " + provider);
	}

	private void sendBroadcastSuccess() {
		Intent i = new Intent(ACTION_LOCATION_SUCCESS);
		// Setting the package limits delivery to receivers inside this app.
		i.setPackage(getContext().getPackageName());
		getContext().sendBroadcast(i);
	}

	private void sendBroadcastError() {
		Intent i = new Intent(ACTION_LOCATION_ERROR);
		i.setPackage(getContext().getPackageName());
		getContext().sendBroadcast(i);
	}

	private void sendBroadcastTimeout() {
		// Extra holds the bitmask of enabled providers
		Intent i = new Intent(ACTION_LOCATION_TIMEOUT);
		i.putExtra(BROADCAST_KEY_PROVIDERS_ENABLED, getProvidersEnabled(getContext(), null));
		i.setPackage(getContext().getPackageName());
		getContext().sendBroadcast(i);
	}
}
