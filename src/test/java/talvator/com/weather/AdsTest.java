package talvator.com.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.subscription.Subscription;

/** Ads for users without a subscription, none for a paid one (billing and server answer unpaid). */
public class AdsTest extends AppHost {

    @Test
    public void unpaidUserSeesRotatingBannersAndInterstitials() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
        // the billing query found no subscription, so the banners came
        assertFalse(Subscription.isSubscriptionActive(app));
        assertEquals(R.id.adViewContainer1, bannerShown());
        // a banner stays 12 s; the next screen then brings the next one
        settle(12500);
        tapShown("ibNowMenu");
        assertEquals(R.id.adViewContainer2, bannerShown());
        // going back shows an interstitial now and then (6 in 10, never twice running)
        boolean interstitial = false;
        for (int i = 0; i < 8 && !interstitial; i++) {
            tapShown("ibMenuBack");
            interstitial = interstitialWithin(3000);
            if (!interstitial) tapShown("ibNowMenu");
        }
        assertTrue(interstitial);
        // choosing another city always ends in one
        chooseAnotherCity();
        assertTrue(interstitialBeforeAnotherCityShown());
    }

    @Test
    public void paidUserSeesNoAds() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
        // the user has paid since; the app is opened anew
        MyConfigManager.setValue(app, "subscriptionState", "1");
        activity.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
        settle(3000);
        assertTrue(Subscription.isSubscriptionActive(app));
        assertEquals(View.NO_ID, banner());
        for (int i = 0; i < 4; i++) {
            tapShown("ibNowMenu");
            tapShown("ibMenuBack");
            assertFalse(interstitialWithin(3000));
        }
        chooseAnotherCity();
        assertFalse(interstitialBeforeAnotherCityShown());
        assertEquals(View.NO_ID, banner());
    }

    private void chooseAnotherCity() {
        tapShown("ibNowMenu");
        tapShown("mainMenuItemWeather");
        tapShown("menuItemWeatherInAnotherCity");
        choosePlace("Germany", "Hamburg");
    }

    private int bannerShown() {
        for (int t = 0; t < 10000 && banner() == View.NO_ID; t += 250) settle(250);
        return banner();
    }

    /** The id of the banner's container shown at the bottom, NO_ID when none. */
    private int banner() {
        ViewGroup banners = activity.get().findViewById(R.id.flBannersContainer);
        for (int i = 0; i < banners.getChildCount(); i++) {
            ViewGroup container = (ViewGroup) banners.getChildAt(i);
            if (container.isShown() && container.getChildAt(0) instanceof AdView) return container.getId();
        }
        return View.NO_ID;
    }

    private boolean interstitialWithin(long ms) {
        Object screens = ReflectionHelpers.getField(activity.get(), "screenWeatherInformer");
        for (long t = 0; t < ms; t += 100) {
            if ("ScreenInterstitial".equals(((ChangeWeatherInfoObservable) screens).getTopScreenName())) return true;
            settle(100);
        }
        return "ScreenInterstitial".equals(((ChangeWeatherInfoObservable) screens).getTopScreenName());
    }

    /** Whether an interstitial came before the weather of the other city (which it must show). */
    private boolean interstitialBeforeAnotherCityShown() {
        boolean interstitial = false;
        View back = null;
        for (long t = 0; t < 40000 && (back == null || !back.isShown()); t += 100) {
            interstitial |= interstitialWithin(0);
            settle(100);
            back = activity.get().findViewById(R.id.ibNowBackFromAnotherCity);
        }
        assertTrue(back.isShown());
        return interstitial;
    }
}
