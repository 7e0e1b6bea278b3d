// Host stand-in, not a test: starts the app from MainActivity under Robolectric (AppHost does the device's part),
// taps what it is told and writes a PNG of the screen after each step, then of the notifications shown.
// Run: see README ("Start the app").
// Properties: lat, lon, taps (comma-separated id names or on-screen texts), out (folder for the PNGs),
// widgets (true to place the home-screen widgets), sizes (their cells, e.g. 4x3,2x1), data (the server's data).
package talvator.com.weather;

import org.junit.Test;

public class Launcher extends AppHost {

    @Test
    public void run() throws Exception {
        out.mkdirs();
        start(System.getProperty("lat", "52.52"), System.getProperty("lon", "13.40"));
        settle(3000);
        screenshot("start");
        settle(8000);
        screenshot("weather");
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            tap(tap.trim());
            settle(4000);
            screenshot("tap-" + tap.trim());
        }
        // the periodic work's period comes (it refreshes stale data for the widgets)
        runPeriodicWork();
        settle(3000);
        screenshot("end");
        notifications();
        if (Boolean.parseBoolean(System.getProperty("widgets", "false"))) widgets();
    }
}
