// Host stand-in: runs the app from MainActivity under Robolectric and does the device's part (location
// permission and fix, the sky's surface, the services and periodic work the app asks for, widgets, taps,
// screenshots), against the stand-in server. Launcher and the tests of the app's jobs build on it.
package talvator.com.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import server.WeatherStubServer;
import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.weatherinfo.WeatherInfoManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowNetworkConnection.class, AppHost.ShadowSkySurfaceView.class}, qualifiers = "w360dp-h640dp-port-hdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppHost {

    protected final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    protected ActivityController<MainActivity> activity;
    protected WeatherStubServer server;
    protected File out = new File(System.getProperty("out", "target/screens"));
    private int shot;

    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop();
        System.clearProperty("data");
    }

    /** The next start()'s server answers from this copy of the example data, to change before or after. */
    public Path copyData() throws IOException {
        Path data = Files.createTempDirectory("data");
        Path example = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(example)) {
            for (Path f : (Iterable<Path>) files.skip(1)::iterator) Files.copy(f, data.resolve(example.relativize(f).toString()));
        }
        System.setProperty("data", data.toString());
        return data;
    }

    /** The next start()'s server answers from a copy of the example data with this file written into it. */
    public void useData(String name, String content) throws IOException {
        Files.writeString(copyData().resolve(name), content);
    }

    /** The device's part of a start: server, permission, location, WorkManager, then MainActivity and its sky. */
    public void start(String lat, String lon) throws Exception {
        server = new WeatherStubServer(0, System.getProperty("data", "stubs/server/data")).start();
        MyConfigManager.setValue(app, WeatherInfoManager.KEY_SERVER_HOST, "http://127.0.0.1:" + server.getPort());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        ShadowLocationManager slm = shadowOf(lm);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(Double.parseDouble(lat));
        fix.setLongitude(Double.parseDouble(lon));
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            slm.setProviderEnabled(provider, true);
            slm.setLastKnownLocation(provider, fix);
        }
        location = fix;
        // the main thread keeps the animation clock of a test before; read unlocked, it takes this one's
        AnimationUtils.currentAnimationTimeMillis();
        // frames come at the display's rate as app time passes, not at once (the app runs endless animations)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // what the manifest's startup provider does on a device (each test's app anew)
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().build());

        activity = Robolectric.buildActivity(MainActivity.class).setup();
        settle(100);
        // the system creates the sky's surface; its view then punches its hole in the window
        SurfaceView msv = activity.get().findViewById(R.id.msv);
        sky = (Surface) msv.getHolder();
        sky.frame = Bitmap.createBitmap(msv.getWidth(), msv.getHeight(), Bitmap.Config.ARGB_8888);
        for (SurfaceHolder.Callback callback : sky.callbacks) {
            callback.surfaceCreated(sky);
            callback.surfaceChanged(sky, 0, msv.getWidth(), msv.getHeight());
        }
        ReflectionHelpers.setField(msv, "mDrawFinished", true);
    }

    private Location location;
    /** False holds the providers' fixes back (the device has no fix yet). */
    public boolean placeFixes = true;
    private Surface sky;

    /** The sky view's surface: what the app's drawing thread posts is the frame a screenshot shows below the window. */
    public static class Surface implements SurfaceHolder {
        final List<Callback> callbacks = new ArrayList<>();
        final ReentrantLock lock = new ReentrantLock();
        Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { lock.lock(); return new Canvas(frame); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { lock.unlock(); }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, frame.getWidth(), frame.getHeight()); }
        @Override public android.view.Surface getSurface() { return null; }
    }

    @Implements(SurfaceView.class)
    public static class ShadowSkySurfaceView extends ShadowSurfaceView {
        private final Surface holder = new Surface();

        @Implementation
        protected SurfaceHolder getHolder() { return holder; }
    }

    /** Runs the main looper in step with real time, as the app's own threads sleep in real time. */
    public void settle(long ms) {
        long start = System.currentTimeMillis();
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            long wait = start + t + 20 - System.currentTimeMillis();
            if (wait > 0) try { Thread.sleep(wait); } catch (InterruptedException e) { return; }
            if (t % 500 == 0) {
                runStartedServices();
                placeFix();
            }
        }
    }

    /** Settles until done answers true, at most maxMs; returns its last answer. */
    public boolean settleUntil(BooleanSupplier done, long maxMs) {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 250) settle(250);
        return done.getAsBoolean();
    }

    /** Each enabled provider answers with the fix, when the app may have it. */
    private void placeFix() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        if (!placeFixes || app.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!lm.isProviderEnabled(provider)) continue;
            Location fix = new Location(location);
            fix.setProvider(provider);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
        }
    }

    /** What the job scheduler does when the periodic work's period comes: WorkManager runs it. */
    public void runPeriodicWork() throws Exception {
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosForUniqueWork("talvator.com.weather").get())
            WorkManagerImpl.getInstance(app).startWork(work.getId().toString());
    }

    /** True once the service of that class has stopped itself. */
    public boolean serviceStopped(Class<?> cls) {
        ServiceController<?> sc = services.get(cls);
        return sc != null && shadowOf(sc.get()).isStoppedBySelf();
    }

    /** Robolectric only records startService: run each intent through the service, as Android would. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                ServiceController<?> sc = services.get(cls);
                if (sc == null || shadowOf(sc.get()).isStoppedBySelf()) {
                    sc = Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create();
                    services.put(cls, sc);
                }
                sc.withIntent(intent).startCommand(0, services.size());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public View view(String idName) {
        return activity.get().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
    }

    /** Settles until the view of that id name, or a view showing that text, is shown, at most 30 s. */
    public boolean shown(String what) {
        return settleUntil(() -> view(what) != null ? view(what).isShown() : texts().contains(what), 30000);
    }

    /** Taps as a user would, once the screen shows it (screens come in with animations; the app ignores taps within 1.1 s). */
    public void tapShown(String what) {
        shown(what);
        settle(1200);
        tap(what);
    }

    /** Touches the middle of a view that answers touches, not clicks (MenuMainItem): it takes its touch area from its last drawing. */
    public void press(String idName) {
        press(view(idName));
    }

    private void press(View v) {
        settle(1200);
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    /** Taps the row of a list (the countries' A-Z groups, countries, cities) that shows the text. */
    public void tapItem(String text) {
        settle(1500);
        tapItem(findText(activity.get().getWindow().getDecorView(), text));
    }

    private void tapItem(View row) {
        while (!(row.getParent() instanceof AbsListView)) row = (View) row.getParent();
        AbsListView list = (AbsListView) row.getParent();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    /** On the countries list: the country's A-Z group, the country, then on its cities list the city's group and the city. */
    public void choosePlace(String country, String city) {
        assertTrue(texts().toString(), settleUntil("Country", 30000));
        tapItem(country.substring(0, 1));
        tapItem(country);
        assertTrue(texts().toString(), settleUntil("City", 30000));
        tapItem(city.substring(0, 1));
        tapItem(city);
    }

    /**
     * Taps a view given by its id name (scrolling the shown lists until one holds it), else the view showing
     * that text: its clickable parent, else its list's item click for a row, else a touch in its middle.
     */
    public void tap(String what) {
        View root = activity.get().getWindow().getDecorView();
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        if (id != 0 && v == null)
            for (RecyclerView list : lists(root, new ArrayList<>()))
                for (int i = 0; v == null && i < list.getAdapter().getItemCount(); i++) {
                    list.scrollToPosition(i);
                    settle(100);
                    v = root.findViewById(id);
                }
        if (v == null) v = findText(root, what);
        if (v == null) throw new IllegalArgumentException("nothing to tap: " + what);
        View c = v;
        while (!c.isClickable() && !(c.getParent() instanceof AbsListView) && c.getParent() instanceof View) c = (View) c.getParent();
        if (c.isClickable()) c.performClick();
        else if (c.getParent() instanceof AbsListView) tapItem(c);
        else press(v);
    }

    private static List<RecyclerView> lists(View v, List<RecyclerView> found) {
        if (v instanceof RecyclerView && v.isShown()) found.add((RecyclerView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Writes a PNG of the window (the sky's surface below it, as the compositor would) and prints its texts. */
    public void screenshot(String name) {
        View root = activity.get().getWindow().getDecorView();
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        View msv = activity.get().findViewById(R.id.msv);
        if (msv.isShown()) {
            int[] at = new int[2];
            msv.getLocationInWindow(at);
            sky.lock.lock();
            canvas.drawBitmap(sky.frame, at[0], at[1], null);
            sky.lock.unlock();
        }
        canvas.drawBitmap(window, 0, 0, null);
        save(bitmap, name);
        System.out.println("== " + name + ": " + String.join(" | ", texts()));
    }

    /** The texts on screen, top to bottom as laid out in the view tree. */
    public List<String> texts() {
        return texts(activity.get().getWindow().getDecorView());
    }

    /** The texts shown in a view and its children. */
    public static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        collectTexts(v, texts);
        return texts;
    }

    /** Settles until the screen shows the text (a whole TextView's text), at most maxMs; true when shown. */
    public boolean settleUntil(String text, long maxMs) {
        return settleUntil(() -> texts().contains(text), maxMs);
    }

    private void save(Bitmap bitmap, String name) {
        File file = new File(out, String.format("%02d-%s.png", ++shot, name.replaceAll("[^A-Za-z0-9_.-]", "_")));
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void collectTexts(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), texts);
    }

    /** Places both widget providers at the given sizes (cells "4x3,2x1") on this screen's home grid, writes their PNGs. */
    public void widgets() {
        ShadowAppWidgetManager swm = shadowOf(AppWidgetManager.getInstance(app));
        int cell = WeatherAppWidgetManager.WidgetSizeInfo.calculateCellSize(app);
        for (String size : System.getProperty("sizes", "4x3,2x1,1x1").split(",")) {
            int x = Integer.parseInt(size.split("x")[0]), y = Integer.parseInt(size.split("x")[1]);
            int id = swm.createWidget(WeatherAppWidget.class, R.layout.waw_holder_60_4x3);
            // what a launcher reports of the widget's place
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, x * cell);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, y * cell);
            AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
            settle(3000);
            save(swm.getViewFor(id), x * cell, y * cell, 0xff303840, "widget-" + size);
        }
        int daily = swm.createWidget(WeatherAppWidgetDailyForecast.class, R.layout.waw_daily_forecast_layout);
        settle(3000);
        save(swm.getViewFor(daily), 4 * cell, 3 * cell, 0xff303840, "widget-daily");
    }

    /** The status bar's part: each notification's icon (on the dark bar) and content (on the light shade) as PNGs, and its texts. */
    public void notifications() {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            icon.eraseColor(0xff303840);
            Drawable d = n.getSmallIcon().loadDrawable(app);
            d.setBounds(0, 0, 48, 48);
            d.draw(new Canvas(icon));
            save(icon, "notification-icon");
            View content = n.contentView.apply(app, null);
            save(content, 320, 48, 0xfff0f0f0, "notification");
            System.out.println("== notification: " + String.join(" | ", texts(content)));
        }
    }

    /** The view laid out at that size as the home screen (a widget, on a dark wallpaper) or the notification shade draws it. */
    private void save(View v, int widthDp, int heightDp, int background, String name) {
        float density = app.getResources().getDisplayMetrics().density;
        v.measure(View.MeasureSpec.makeMeasureSpec((int) (widthDp * density), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (heightDp * density), View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        v.draw(new Canvas(bitmap));
        save(bitmap, name);
    }

    public MainActivity getActivity() {
        return activity.get();
    }
}
