/*
 * Drives the main menu, its sections and dialogs, and the place lists from the weather screen. It
 * checks what each choice stores or starts: preferences, the scheduled periodic work, started
 * intents, the clipboard, the server's logs and widget previews. Every test starts at 52.52, 13.40
 * and waits for "Feels like". openMenu opens a section item. gone waits until that screen or
 * dialog has closed, so the values read afterwards have been saved. periodicWork reads the live
 * WorkSpec back from WorkManager's database.
 */
package talvator.com.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import talvator.com.weather.helpers.DrawTextHelper;
import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.subscription.Subscription;

/** Choosing the place by hand, another city, the main menu and its sections, dialogs, widget settings. */
public class MenuPlacesTest extends AppHost {

    /**
     * Expected both as the shared text and as the URI placed on the clipboard.
     */
    private static final String LINK = "http://play.google.com/store/apps/details?id=talvator.com.weather";

    @Test
    public void choosePlaceByHand() throws Exception {
        startAtWeather();
        openMenu("mainMenuItemApp", "menuItemMyLocation");
        tap("rbIChoose");
        tapShown("btnDialogButtonPositive");
        assertTrue(texts().toString(), settleUntil("Country", 30000));
        // The country list is built from the server's data; its group count is checked before a
        // place is picked.
        assertEquals(26, ((ExpandableListView) view("elvCountries")).getExpandableListAdapter().getGroupCount());
        choosePlace("Germany", "Munich");
        assertTrue(gone("elvCities"));
        assertTrue(texts().toString(), settleUntil("Munich", 40000));
        // The stored latitude moves from the fix's 52.52 to the chosen place's value.
        assertEquals("48.135", MyConfigManager.getValue(app, Geolocation.KEY_LOCATION_LATITUDE, ""));
        // Choosing the place by hand leaves the location service disabled.
        assertFalse(Geolocation.isServiceEnabled(app));
    }

    @Test
    public void weatherInAnotherCityAndBack() throws Exception {
        startAtWeather();
        openMenu("mainMenuItemWeather", "menuItemWeatherInAnotherCity");
        choosePlace("Germany", "Hamburg");
        assertTrue(gone("elvCities"));
        // The back button appears while another city's weather is shown.
        assertTrue(shown("ibNowBackFromAnotherCity"));
        assertTrue(texts().toString(), settleUntil("Hamburg", 10000));
        tapShown("ibNowBackFromAnotherCity");
        // "Mitte" is the place shown for the start coordinates, so the app's own location is back.
        assertTrue(texts().toString(), settleUntil("Mitte", 10000));
        assertFalse(view("ibNowBackFromAnotherCity").isShown());
        // Viewing another city leaves the stored own location unchanged.
        assertEquals("52.52", MyConfigManager.getValue(app, Geolocation.KEY_LOCATION_LATITUDE, ""));
    }

    /** Back from the cities to the countries, whose panel then names the country chosen and leads back to its cities. */
    @Test
    public void placeListsBackCachedCountryAndHome() throws Exception {
        startAtWeather();
        openMenu("mainMenuItemWeather", "menuItemWeatherInAnotherCity");
        assertTrue(texts().toString(), settleUntil("Country", 30000));
        // Opens the "G" group, then picks its "Germany" child, which opens the city list.
        tapItem("G");
        tapItem("Germany");
        tapShown("ibSelectCityBack");
        assertTrue(gone("elvCities"));
        assertEquals("Germany", ((TextView) view("tvCountryCachedName")).getText().toString());
        tapShown("tvCountryCachedName");
        assertTrue(shown("elvCities"));
        tapShown("ibSelectCityHome");
        assertTrue(gone("elvCities"));
        assertTrue(view("ibNowMenu").isShown());
    }

    @Test
    public void placeListsWithoutServerShowError() throws Exception {
        startAtWeather();
        // The server stops after the first load, so only the place lists fail to load.
        server.stop();
        openMenu("mainMenuItemWeather", "menuItemWeatherInAnotherCity");
        assertTrue(texts().toString(), settleUntil("The weather data could not be read.", 40000));
    }

    @Test
    public void mainMenuSectionsAndBack() throws Exception {
        startAtWeather();
        tapShown("ibNowMenu");
        // Each row holds a tile id, the section title it must show, and an item id that proves the
        // section opened.
        String[][] sections = {{"mainMenuItemApp", "Application", "menuItemUnits"},
                {"mainMenuItemWidget", "Widgets", "menuItemWidgetIcons"},
                {"mainMenuItemWeather", "Weather", "menuItemWeatherWindRose"},
                {"mainMenuItemPrivacyAndSecurity", "Privacy and security", "menuItemSecurityData"}};
        for (String[] section : sections) {
            tapShown(section[0]);
            assertTrue(section[2], shown(section[2]));
            assertEquals(section[1], ((TextView) view("tvMenuOptions")).getText().toString());
            tapShown("ibMenuSectionBack");
            // Each section's back button must lead to the main menu tiles, not out of the menu.
            assertTrue(shown("mainMenuItemApp"));
        }
        tapShown("ibMenuBack");
        assertTrue(gone("mainMenuItemApp"));
    }

    /** A main-menu title too wide for one row, at the largest size, goes onto two rows at a space. */
    @Test
    public void menuTitleTooWideForOneRowSplitsAtASpace() {
        DrawTextHelper.TextData[] rows = DrawTextHelper.calcFontSizeForLongTextForEqualFontHeight(
                "Privacy and security", 200, 60, -1, 0, 0, 0, new Paint());
        assertEquals("Privacy and", rows[0].text);
        assertEquals("security", rows[1].text);
    }

    /** My location set by hand, then back to the app finding it: the fix's place again. */
    @Test
    public void myLocationBackToAutomatic() throws Exception {
        // Stored before the start, so the app opens in hand-chosen mode with a place other than
        // the fix at 52.52.
        Geolocation.saveLocationServiceDisableStatus(app, true);
        Geolocation.saveLocationToSharedPreferences(app, "48.135", "11.582", 0L);
        startAtWeather();
        openMenu("mainMenuItemApp", "menuItemMyLocation");
        assertTrue(((RadioButton) view("rbIChoose")).isChecked());
        tap("rbThisApp");
        tapShown("btnDialogButtonPositive");
        assertTrue(gone("rbThisApp"));
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
        assertTrue(texts().contains("Mitte"));
        assertTrue(Geolocation.isServiceEnabled(app));
        // Returning to automatic replaces the hand-chosen place with the fix's latitude.
        assertEquals("52.52", MyConfigManager.getValue(app, Geolocation.KEY_LOCATION_LATITUDE, ""));
    }

    @Test
    public void locationUpdateFrequencyReschedulesWork() throws Exception {
        startAtWeather();
        WorkSpec before = periodicWork();
        // A 60-minute period before any change; choosing 30 minutes must reschedule it.
        assertEquals(TimeUnit.MINUTES.toMillis(60), before.intervalDuration);
        openMenu("mainMenuItemApp", "menuItemGeoFrequencyUpdate");
        tap("rbEvery30Min");
        tapShown("btnDialogButtonPositive");
        assertTrue(gone("rbEvery30Min"));
        assertEquals(1, Geolocation.getGeoFrequencyCode(app));
        WorkSpec after = periodicWork();
        assertEquals(TimeUnit.MINUTES.toMillis(30), after.intervalDuration);
        // A new WorkSpec id shows the work was replaced rather than edited in place.
        assertNotEquals(before.id, after.id);
    }

    @Test
    public void unitsDialogStoresChoice() throws Exception {
        startAtWeather();
        openMenu("mainMenuItemApp", "menuItemUnits");
        tap("rbImperial");
        tapShown("btnDialogButtonPositive");
        assertTrue(gone("rbImperial"));
        assertEquals("imperial", Weather.getUnitsFormat(app));
    }

    @Test
    public void providerDialogStoresChoice() throws Exception {
        startAtWeather();
        // Provider 1 at start; choosing OpenWeather stores 0 and reloads the weather.
        assertEquals(1, Weather.getWeatherProvider(app));
        tapShown("ibNowMenu");
        tapShown("mainMenuItemChangeProvider");
        tapShown("rbOpenWeather");
        tapShown("btnDialogButtonPositive");
        assertTrue(gone("rbOpenWeather"));
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
        assertEquals(0, Weather.getWeatherProvider(app));
    }

    @Test
    public void appLinkShareAndCopy() throws Exception {
        startAtWeather();
        openMenu("mainMenuItemApp", "menuItemAppLink");
        tapShown("btnDialogButtonNegative");
        // The negative button shares the link: a chooser wrapping an ACTION_SEND intent.
        Intent chooser = shadowOf(activity.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        // The positive button copies the link; the clip's first item carries it as a URI.
        tapShown("btnDialogButtonPositive");
        assertEquals(LINK, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getUri().toString());
        assertTrue(gone("tvLinkToAppPage"));
    }

    @Test
    public void privacyPolicyOpensBrowser() throws Exception {
        startAtWeather();
        openMenu("mainMenuItemPrivacyAndSecurity", "menuItemSecurityPrivacyPolicy");
        Intent intent = null;
        // Polls in 250 ms steps, for up to 10 s, until the activity records a started intent.
        for (int t = 0; t < 10000 && (intent = shadowOf(activity.get()).getNextStartedActivity()) == null; t += 250) settle(250);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https", intent.getData().getScheme());
    }

    @Test
    public void removeMyDataOnServer() throws Exception {
        startAtWeather();
        String token = Subscription.getUserToken(app);
        assertFalse(token.isEmpty());
        // A log is seeded under the token, so its removal can be seen.
        server.logs.put(token, "log");
        openMenu("mainMenuItemPrivacyAndSecurity", "menuItemSecurityData");
        tapShown("btnDialogButtonPositive");
        assertTrue(texts().toString(), settleUntil("Your data has been removed from the server.", 30000));
        assertFalse(server.logs.containsKey(token));
    }

    @Test
    public void widgetIconSet() throws Exception {
        startAtWeather();
        // Set 3 at start; ticking the item at adapter position 1 stores set 1.
        assertEquals(3, WeatherAppWidgetManager.getIconSet(app));
        openMenu("mainMenuItemWidget", "menuItemWidgetIcons");
        assertTrue(shown("rvList"));
        // Lets the RecyclerView lay out its rows, so a view holder for position 1 exists.
        settle(1000);
        RecyclerView rv = (RecyclerView) view("rvList");
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivCheckBox).performClick();
        press("menuButtonApply");
        assertTrue(gone("rvList"));
        assertEquals(1, WeatherAppWidgetManager.getIconSet(app));
    }

    @Test
    public void dailyWidgetSettingsWithLivePreview() throws Exception {
        startAtWeather();
        openMenu("mainMenuItemWidget", "menuItemWidget2Settings");
        assertTrue(shown("rbW2sCity1"));
        settle(1000);
        Bitmap preview = ((BitmapDrawable) ((ImageView) view("ivWidgetPreview")).getDrawable()).getBitmap();
        // preview keeps the bitmap shown; the copy freezes its pixels, so the check below passes
        // only when a tap redraws that same bitmap.
        Bitmap before = preview.copy(Bitmap.Config.ARGB_8888, false);
        tap("rbW2sCity1");
        assertFalse(before.sameAs(preview));
        press("menuButtonApply");
        assertTrue(gone("ivWidgetPreview"));
        assertEquals("0", MyConfigManager.getValue(app, WeatherAppWidgetDailyForecast.PREF_WIDGET_SHOW_CITY_NAME, ""));
    }

    @Test
    public void newReleasePromptWhenTheServerOffersANewerVersion() throws Exception {
        // The server offers version "64", which makes the new-release button appear.
        useData("version", "64");
        startAtWeather();
        tapShown("ibNewRelease");
        assertTrue(texts().toString(), settleUntil(app.getString(R.string.msg_new_release_text), 10000));
    }

    private void startAtWeather() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
    }

    /** From the weather screen: the menu, a section tile, then an item of that section. */
    private void openMenu(String tile, String item) {
        tapShown("ibNowMenu");
        tapShown(tile);
        tapShown(item);
        // Gives the chosen item's screen or dialog time to open.
        settle(1500);
    }

    /** Settles until the screen holding the view of that id name has left, at most 30 s. */
    private boolean gone(String idName) {
        // Settles in 250 ms steps; returns false when the view is still there after 30 s.
        for (int t = 0; t < 30000 && view(idName) != null; t += 250) settle(250);
        return view(idName) == null;
    }

    /** The periodic work the app keeps under its unique name, as WorkManager stores it. */
    private WorkSpec periodicWork() throws Exception {
        String id = null;
        // The last unfinished entry under the unique name is kept; finished entries left by
        // replaced work are skipped.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("talvator.com.weather").get())
            if (!info.getState().isFinished()) id = info.getId().toString();
        // live is a final copy of id for use in the lambda.
        String live = id; // WorkManager's database is not read on the main thread
        // get blocks until the background read returns the WorkSpec.
        return CompletableFuture.supplyAsync(() ->
                WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(live)).get();
    }
}
