package talvator.com.weather;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.subscription.Subscription;

/** Job 17 and 18: the periodic work, GeneralService with its notices, and the log upload. */
public class BackgroundTest extends AppHost {

    /** WorkManager keeps its first instance, bound to the first test's app, unless it is dropped. */
    @Before
    public void forgetWorkManager() {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    @Test
    public void periodicWorkRefreshesStaleDataAndTheWidgets() throws Exception {
        startAndSettleService();
        ShadowAppWidgetManager swm = shadowOf(AppWidgetManager.getInstance(app));
        int id = swm.createWidget(WeatherAppWidget.class, R.layout.waw_holder_60_4x3);
        // an hour on: location and weather are stale; the user has meanwhile chosen imperial units
        MyConfigManager.setValue(app, "keyLocationLastTime", "0");
        MyConfigManager.setValue(app, "keymnwltm", "0");
        MyConfigManager.setValue(app, "unitsFormat", WeatherInfo.WI_IMPERIAL);
        runPeriodicWork();
        assertTrue(settleUntil(() -> !MyConfigManager.getValue(app, "keyLocationLastTime", "0").equals("0")
                && !MyConfigManager.getValue(app, "keymnwltm", "0").equals("0"), 20000));
        assertTrue(settleUntil(() -> String.valueOf(texts(swm.getViewFor(id))).contains("mph"), 10000));
    }

    @Test
    public void generalServiceRunsItsWorkersWithNoticesAndStops() throws Exception {
        Set<String> notices = new LinkedHashSet<>();
        start("52.52", "13.40");
        // the start asks GeneralService for the location and the weather; a GPS fix ends the location worker
        assertTrue(settleUntil(() -> {
            notices.add(notice());
            return texts().contains("Feels like");
        }, 40000));
        assertTrue(notices.toString(), notices.contains("Getting your location"));
        assertTrue(settleUntil(() -> {
            gpsFix();
            return serviceStopped();
        }, 20000));
        assertTrue(Geolocation.isLocationRelevance(app));
        assertTrue(Weather.isWeatherRelevance(app));
    }

    @Test
    public void errorLogsReachTheServerUnderTheUsersToken() throws Exception {
        Path data = Files.createTempDirectory("data");
        try (var files = Files.list(Paths.get("stubs/server/data"))) {
            for (Path f : (Iterable<Path>) files::iterator) if (!Files.isDirectory(f)) Files.copy(f, data.resolve(f.getFileName()));
        }
        System.setProperty("data", data.toString());
        try {
            startAndSettleService();
        } finally {
            System.clearProperty("data");
        }
        String token = Subscription.getUserToken(app);
        assertFalse(token.isEmpty());
        assertTrue(server.logs.isEmpty());
        // the server loses the air-quality document: the next refresh fails, and the error is sent
        Files.delete(data.resolve("waqi_aqi.json"));
        MyConfigManager.setValue(app, "keymnwltm", "0");
        runPeriodicWork();
        Set<String> notices = new LinkedHashSet<>();
        assertTrue(settleUntil(() -> {
            notices.add(notice());
            return server.logs.containsKey(token) && serviceStopped();
        }, 30000));
        assertTrue(server.logs.get(token), server.logs.get(token).contains("E/"));
        assertTrue(notices.toString(), notices.contains("Sending logs"));
    }

    private void startAndSettleService() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
        assertTrue(settleUntil(() -> {
            gpsFix();
            return serviceStopped();
        }, 20000));
    }

    /** What the job scheduler does when the work's period comes: WorkManager runs it (its first run). */
    private void runPeriodicWork() throws Exception {
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosForUniqueWork("talvator.com.weather").get())
            WorkManagerImpl.getInstance(app).startWork(work.getId().toString());
    }

    /** The device's GPS answers too (the host places only a network fix). */
    private void gpsFix() {
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(52.52);
        gps.setLongitude(13.40);
        gps.setAccuracy(5);
        gps.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(gps);
    }

    private boolean serviceStopped() {
        ServiceController<?> sc = ((Map<Class<?>, ServiceController<?>>) ReflectionHelpers.getField(this, "services")).get(GeneralService.class);
        return sc != null && shadowOf(sc.get()).isStoppedBySelf();
    }

    /** The text of GeneralService's notification as shown. */
    private String notice() {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(444);
        if (n == null) return "";
        return String.valueOf(((TextView) n.contentView.apply(app, null).findViewById(R.id.tvNotificationWorkInfo)).getText());
    }

    private boolean settleUntil(BooleanSupplier done, long maxMs) {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 250) settle(250);
        return done.getAsBoolean();
    }

    private static String texts(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
