/*
 * Puts the app into each error screen and walks it out again. Two shadows, switched by the static
 * refused flag, make location behave as on a device. While refused, location permission checks
 * fail and LocationManager calls throw SecurityException; while both providers are off, there is
 * no last location. startAsked sets the flag before start and waits for the activity's permission
 * request. answer sets the flag from the result before delivering onRequestPermissionsResult. The
 * tests cover refusal with a retry and then choosing a place, location off and then turned on in
 * settings, and a stopped server followed by a fresh activity after Exit.
 */
package talvator.com.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLocationManager;

import server.WeatherStubServer;

/** The error screens: location permission refused, location off, server down; their retry and choose-place paths. */
@Config(shadows = {WeatherErrorsTest.ShadowPermissionAsked.class, WeatherErrorsTest.ShadowDeviceLocation.class})
public class WeatherErrorsTest extends AppHost {

    /** Location permission stays refused until the user's answer grants it (AppHost grants it before the start). */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowPermissionAsked extends ShadowContextImpl {
        /**
         * Static because Robolectric creates the shadow instances itself. startAsked sets it true,
         * and answer changes it.
         */
        static boolean refused;

        @Implementation
        protected int checkPermission(String permission, int pid, int uid) {
            // Only permissions whose name contains "LOCATION", such as ACCESS_FINE_LOCATION, are
            // refused. All others go to the normal shadow.
            return refused && permission.contains("LOCATION") ? PackageManager.PERMISSION_DENIED
                    : super.checkPermission(permission, pid, uid);
        }
    }

    /** As on a device: no location without the permission, no last one while location is off (AppHost keeps placing its fix). */
    @Implements(LocationManager.class)
    public static class ShadowDeviceLocation extends ShadowLocationManager {
        @Implementation
        protected Location getLastKnownLocation(String provider) {
            // Throws the same SecurityException a device throws when the permission is missing, so
            // the app's own error path runs.
            if (ShadowPermissionAsked.refused) throw new SecurityException(provider);
            // With both the GPS and network providers off, this returns null even though AppHost
            // has placed a fix.
            return isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? super.getLastKnownLocation(provider) : null;
        }

        @Implementation
        protected void requestSingleUpdate(String provider, LocationListener listener, Looper looper) {
            if (ShadowPermissionAsked.refused) throw new SecurityException(provider);
            super.requestSingleUpdate(provider, listener, looper);
        }
    }

    // The last permission request seen. awaitRequest compares by identity to tell a new request
    // from this one.
    private ShadowActivity.PermissionsRequest asked;

    /** Starts the app and waits for its location permission request. */
    private void startAsked() throws Exception {
        ShadowPermissionAsked.refused = true;
        start("52.52", "13.40");
        awaitRequest();
    }

    private void awaitRequest() {
        ShadowActivity.PermissionsRequest last = asked;
        // Polls for up to 30 s in 250 ms steps until the activity reports a different request
        // object. assertNotSame fails the test if none arrives, and the new request is stored.
        for (int t = 0; t < 30000 && shadowOf(getActivity()).getLastRequestedPermission() == last; t += 250) settle(250);
        assertNotSame(last, asked = shadowOf(getActivity()).getLastRequestedPermission());
        settle(2000); // the user reads the request
    }

    private void answer(int result) {
        // The flag changes before the result is delivered, so permission checks made while
        // handling it already see the answer.
        ShadowPermissionAsked.refused = result != PackageManager.PERMISSION_GRANTED;
        // Every requested permission gets the same result; two location permissions, for example,
        // are both DENIED.
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        getActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        settle(2500);
    }

    private void go(String text) {
        tap(text);
        settle(2500);
    }

    @Test
    public void permissionRefusedRetryThenChoosePlace() throws Exception {
        startAsked();
        String refused = "Access to your location is not allowed. Try again or choose a place.";
        answer(PackageManager.PERMISSION_DENIED);
        assertTrue(texts().toString(), settleUntil(refused, 20000));
        // Back on the refused screen leads to a second request, which awaitRequest waits for
        // before the second answer.
        go("Back");
        awaitRequest();
        answer(PackageManager.PERMISSION_DENIED);
        assertTrue(texts().toString(), settleUntil(refused, 20000));
        go("Choose place");
        choosePlace("Germany", "Berlin");
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
    }

    @Test
    public void locationOffThenTurnedOnInSettings() throws Exception {
        startAsked();
        ShadowLocationManager slm = shadowOf(app.getSystemService(LocationManager.class));
        // Both providers are turned off before the grant, so the grant leads to the location-off
        // message rather than the weather.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
            slm.setProviderEnabled(provider, false);
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(texts().toString(), settleUntil("Location is turned off. Turn it on in the settings or choose a place.", 20000));
        assertTrue(texts().contains("Choose place"));
        go("Settings");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // the user turns location on in the settings and comes back
        activity.pause().stop();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
            slm.setProviderEnabled(provider, true);
        activity.restart().resume();
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
    }

    @Test
    public void serverDownThenAppStartedAgain() throws Exception {
        startAsked();
        // The port is kept so the server started after Exit listens where the app already points.
        int port = server.getPort();
        server.stop();
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(texts().toString(), settleUntil("No network", 40000));
        go("Settings");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        go("Exit");
        assertTrue(getActivity().isFinishing());
        server = new WeatherStubServer(port, "stubs/server/data").start();
        // setup takes the new activity through create, start and resume. With the server back, it
        // must reach the weather screen.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
    }
}
