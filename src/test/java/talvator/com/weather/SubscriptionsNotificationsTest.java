/*
 * Drives the running app, through AppHost's start, tap and settle helpers, from the weather-now
 * screen into the subscriptions screen and the notification settings. One test checks the four
 * subscription pages in order and that a buy leaves no active subscription but shows the billing
 * error. One test pauses and restarts the activity while the subscriptions screen opens. One test
 * switches the weather notification on, compares its icon and texts with what the app itself
 * draws, lets periodic work redraw it in Fahrenheit, and switches it off. Every test first waits
 * for "AQI : 42", the sign that the weather is on screen.
 */
package talvator.com.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.reactivity.ui.AnimationHelper;

import talvator.com.weather.subscription.Subscription;

/** The subscriptions screen and the weather notification, from the main menu. */
public class SubscriptionsNotificationsTest extends AppHost {

    @Test
    public void subscriptionsListTheFourAndABuyEndsUnpaid() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("AQI : 42", 40000));
        tapShown("ibNowMenu");
        tapShown("mainMenuItemPrivacyAndSecurity");
        tapShown("menuItemSubscriptions");
        assertTrue(texts().toString(), settleUntil("No ads, 1 month", 10000));
        ViewPager pager = activity.get().findViewById(R.id.viewPager);
        List<String> titles = new ArrayList<>();
        // The titles come straight from the ViewPager's adapter, so the order 1, 3, 6 and 12
        // months is checked, not just that they exist.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        assertEquals(Arrays.asList("1 month", "3 months", "6 months", "12 months"), titles);
        // The expected outcome of buying is the error panel with
        // af_error_billing_item_unavailable, while Subscription still reports no active
        // subscription.
        tapShown("state_button");
        settle(2000);
        assertFalse(Subscription.isSubscriptionActive(app));
        assertTrue(activity.get().findViewById(R.id.subsErrorPanel).isShown());
        assertTrue(texts().contains(app.getString(R.string.af_error_billing_item_unavailable)));
        // its back button takes the screen away, back to the menu section
        tap("ibSubsBack");
        // Polls in 250 ms steps, for up to 15 s of settling, until the pager is gone and the menu
        // item shows. The two asserts after it tell which of the two conditions failed.
        for (int t = 0; t < 15000 && (shown(R.id.viewPager) || !shown(R.id.menuItemSubscriptions)); t += 250) settle(250);
        assertTrue(shown(R.id.menuItemSubscriptions));
        assertFalse(shown(R.id.viewPager));
    }

    @Test
    public void subscriptionsStillComeInWhenTheAppIsLeftDuringTheirAnimation() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("AQI : 42", 40000));
        tapShown("ibNowMenu");
        tapShown("mainMenuItemPrivacyAndSecurity");
        tapShown("menuItemSubscriptions");
        // Only 100 ms in, the screen is still coming in when the activity is paused, stopped and
        // brought back. The list must still appear within 10 s.
        settle(100);
        activity.pause().stop().restart().start().resume();
        assertTrue(texts().toString(), settleUntil("No ads, 1 month", 10000));
    }

    @Test
    public void weatherNotificationOnShowsTheTemperatureNowAndOffRemovesIt() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("AQI : 42", 40000));
        // The temperature view may not be a TextView, so its text is then read from a "text" field
        // by reflection. Rounding gives the icon's text: "-0.6" becomes -1, then "-1°".
        View now = activity.get().findViewById(R.id.tvNowTemperature);
        String temperature = Math.round(Double.parseDouble(String.valueOf(now instanceof TextView ? ((TextView) now).getText()
                : ReflectionHelpers.getField(now, "text")))) + "°";
        tapShown("ibNowMenu");
        tapShown("mainMenuItemApp");
        // The times taken before and after the toggle bound the notification's clock text, so the
        // check still passes if a minute boundary falls in between.
        long before = System.currentTimeMillis();
        setNotification("rbCwnShow2");
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Notice.readCurrentWeatherNotifications(app).get(Notice.KEY_CWN_SHOW));
        Notification n = notification();
        // The expected bitmap comes from Notice's own createTemperatureIcon at 25 dp, so only a
        // pixel-equal icon passes.
        assertTrue(icon(temperature).sameAs(n.getSmallIcon().getBitmap()));
        List<String> shown = texts(n.contentView.apply(app, null));
        assertTrue(shown.toString(), shown.equals(timeAndDate(before)) || shown.equals(timeAndDate(System.currentTimeMillis())));
        // the periodic work refreshes stale weather, now in Fahrenheit, and the notification with it
        MyConfigManager.setValue(app, "keymnwltm", "0");
        MyConfigManager.setValue(app, "unitsFormat", WeatherInfo.WI_IMPERIAL);
        runPeriodicWork();
        // The wait ends once the posted small icon no longer equals the one captured in n, within
        // 20 s.
        assertTrue(settleUntil(() -> !notification().getSmallIcon().getBitmap().sameAs(n.getSmallIcon().getBitmap()), 20000));
        setNotification("rbCwnShow1");
        assertNull(notification());
    }

    /** In the Application section: Notifications, shown On or Off, applied; back to the section. */
    private void setNotification(String show) {
        tapShown("menuItemNotifications");
        assertTrue(texts().toString(), settleUntil("Weather now", 10000));
        tap(show);
        press("menuButtonApply");
        for (int i = 0; i < 15000 && !shown(R.id.menuItemNotifications); i += 250) settle(250);
    }

    /**
     * Builds the two texts the notification's content view must show. The time takes epoch
     * seconds, hence millis / 1000, and the month-day name comes from the app's months array.
     */
    private List<String> timeAndDate(long millis) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(millis);
        return Arrays.asList(DateTimeHelper.getTimeFromLong(millis / 1000), DateTimeHelper.getMonthDay(at, app.getResources().getStringArray(R.array.months)));
    }

    private Notification notification() {
        // Returns null when nothing is posted under id 445, which is how Off is checked.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(445);
    }

    /** The status-bar icon as the app draws it for that text. */
    private static Bitmap icon(String text) throws Exception {
        // Looks the method up by its (String, float) signature and opens access to it. The null
        // target in invoke means it is called as a static method.
        Method draw = Notice.class.getDeclaredMethod("createTemperatureIcon", String.class, float.class);
        draw.setAccessible(true);
        return ((Icon) draw.invoke(null, text, AnimationHelper.dpToPx(25f))).getBitmap();
    }

    private boolean shown(int id) {
        // A view missing from the current hierarchy counts as not shown.
        View v = activity.get().findViewById(id);
        return v != null && v.isShown();
    }
}
