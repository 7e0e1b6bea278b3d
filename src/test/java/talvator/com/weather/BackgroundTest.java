/*
 * Checks the app's background work: the periodic refresh, GeneralService's notices and stop, and
 * the error-log upload. Each test starts at 52.52, 13.40 and waits for the weather screen. It then
 * waits for GeneralService to stop before changing stored values or running the periodic work. The
 * tests then check the stored timestamps, a placed widget, the notification text, or the logs the
 * server holds under the user's token.
 */
package talvator.com.weather;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.subscription.Subscription;

/** The periodic work, GeneralService with its notices, and the log upload. */
public class BackgroundTest extends AppHost {

    @Test
    public void periodicWorkRefreshesStaleDataAndTheWidgets() throws Exception {
        startAndSettleService();
        ShadowAppWidgetManager swm = shadowOf(AppWidgetManager.getInstance(app));
        // The returned id is used later to read this widget's current views.
        int id = swm.createWidget(WeatherAppWidget.class, R.layout.waw_holder_60_4x3);
        // an hour on: location and weather are stale; the user has meanwhile chosen imperial units
        MyConfigManager.setValue(app, "keyLocationLastTime", "0");
        // Both timestamps are reset to "0", so the condition below can take any other value as
        // proof of a new write.
        MyConfigManager.setValue(app, "keymnwltm", "0");
        MyConfigManager.setValue(app, "unitsFormat", WeatherInfo.WI_IMPERIAL);
        runPeriodicWork();
        assertTrue(settleUntil(() -> !MyConfigManager.getValue(app, "keyLocationLastTime", "0").equals("0")
                && !MyConfigManager.getValue(app, "keymnwltm", "0").equals("0"), 20000));
        // Finding "mph" in the widget's texts shows it was redrawn after the switch to imperial
        // units.
        assertTrue(settleUntil(() -> String.valueOf(texts(swm.getViewFor(id))).contains("mph"), 10000));
    }

    @Test
    public void generalServiceRunsItsWorkersWithNoticesAndStops() throws Exception {
        // Keeps each distinct notice seen across the polls, in order, so a failed assertion prints
        // them all.
        Set<String> notices = new LinkedHashSet<>();
        // With fixes held back the location worker keeps waiting, so its notice stays up long
        // enough to be sampled.
        placeFixes = false;
        start("52.52", "13.40");
        // the start asks GeneralService for the location and the weather; the location worker waits for a fix
        assertTrue(notices.toString(), settleUntil(() -> {
            // A poll with no notification shown adds "".
            notices.add(notice());
            return notices.contains("Getting your location");
        }, 40000));
        // Releasing fixes lets the location worker finish and the weather load.
        placeFixes = true;
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
        assertTrue(settleUntil(() -> {
            return serviceStopped(GeneralService.class);
        }, 20000));
        assertTrue(Geolocation.isLocationRelevance(app));
        assertTrue(Weather.isWeatherRelevance(app));
    }

    @Test
    public void errorLogsReachTheServerUnderTheUsersToken() throws Exception {
        // The returned folder is the server's data, so deleting a file from it makes the next
        // request for that document fail.
        Path data = copyData();
        startAndSettleService();
        String token = Subscription.getUserToken(app);
        assertFalse(token.isEmpty());
        // Nothing is uploaded during a normal start and refresh.
        assertTrue(server.logs.isEmpty());
        // the server loses the air-quality document: the next refresh fails, and the error is sent
        Files.delete(data.resolve("waqi_aqi.json"));
        // Marks the weather stale so the periodic work refreshes it and runs into the missing
        // document.
        MyConfigManager.setValue(app, "keymnwltm", "0");
        runPeriodicWork();
        Set<String> notices = new LinkedHashSet<>();
        assertTrue(settleUntil(() -> {
            notices.add(notice());
            // Waiting for the stop as well gives the upload and its notice time to run to the end.
            return server.logs.containsKey(token) && serviceStopped(GeneralService.class);
        }, 30000));
        // The uploaded text must hold an error-level entry, marked "E/".
        assertTrue(server.logs.get(token), server.logs.get(token).contains("E/"));
        assertTrue(notices.toString(), notices.contains("Sending logs"));
    }

    private void startAndSettleService() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
        assertTrue(settleUntil(() -> {
            return serviceStopped(GeneralService.class);
        }, 20000));
    }

    /** The text of GeneralService's notification as shown. */
    private String notice() {
        // Looks up GeneralService's notification under id 444; null when none is posted.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(444);
        if (n == null) return "";
        // contentView is a RemoteViews; apply inflates it into real views, so the TextView's text
        // can be read.
        return String.valueOf(((TextView) n.contentView.apply(app, null).findViewById(R.id.tvNotificationWorkInfo)).getText());
    }
}
