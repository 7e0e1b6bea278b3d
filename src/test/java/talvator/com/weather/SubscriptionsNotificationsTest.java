package talvator.com.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import talvator.com.weather.subscription.Subscription;

/** Issue 10: the subscriptions screen and the notification settings, from the main menu. */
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
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        assertEquals(Arrays.asList("1 month", "3 months", "6 months", "12 months"), titles);
        tapShown("state_button");
        settle(2000);
        assertFalse(Subscription.isSubscriptionActive(app));
        assertTrue(activity.get().findViewById(R.id.subsErrorPanel).isShown());
        assertTrue(texts().contains(app.getString(R.string.af_error_billing_item_unavailable)));
        // its back button takes the screen away, back to the menu section
        tap("ibSubsBack");
        for (int t = 0; t < 15000 && (shown(R.id.viewPager) || !shown(R.id.menuItemSubscriptions)); t += 250) settle(250);
        assertTrue(shown(R.id.menuItemSubscriptions));
        assertFalse(shown(R.id.viewPager));
    }

    @Test
    public void notificationSettingsShowAndSave() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("AQI : 42", 40000));
        tapShown("ibNowMenu");
        tapShown("mainMenuItemApp");
        tapShown("menuItemNotifications");
        assertTrue(texts().toString(), settleUntil("Weather now", 10000));
        tap("rbCwnShow2");
        tap("rbCwnType2");
        settle(1200);
        View apply = activity.get().findViewById(R.id.menuButtonApply);
        apply.draw(new Canvas(Bitmap.createBitmap(apply.getWidth(), apply.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        apply.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, apply.getWidth() / 2f, apply.getHeight() / 2f, 0));
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        HashMap<String, String> saved = Notice.readCurrentWeatherNotifications(app);
        assertEquals("1", saved.get(Notice.KEY_CWN_SHOW));
        assertEquals("1", saved.get(Notice.KEY_CWN_TYPE));
        for (int i = 0; i < 15000 && !shown(R.id.menuItemNotifications); i += 250) settle(250);
        assertTrue(shown(R.id.menuItemNotifications));
    }

    private boolean shown(int id) {
        View v = activity.get().findViewById(id);
        return v != null && v.isShown();
    }
}
