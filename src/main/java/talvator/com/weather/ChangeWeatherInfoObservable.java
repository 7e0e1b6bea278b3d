/*
 * Keeps an ordered stack of screens and one shared map of current weather data, and pushes that
 * data, plus a color theme chosen from the month and stored latitude, into each screen's views.
 * Data comes from a ConfigWrapper, read at construction, by initFromConfig or by setWeatherInfo.
 * init parses units, address, provider-specific current, hourly and daily weather, air quality and
 * Kp index into weatherInformation, then picks the theme. The screen methods keep the top screen
 * last in the list and hand screens to the ContentChangeAnimator. notifyListeners walks the
 * screens from the top down through updateListener and returns the longest animation time in
 * milliseconds. The optional nature-picture panel PNP is repainted by updatePanelNaturePicture
 * from its own id lists.
 */
package talvator.com.weather;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.AdInfo;
import talvator.com.weather.changeweatherinfo.BackgroundImage;
import talvator.com.weather.changeweatherinfo.BackgroundPanel;
import talvator.com.weather.changeweatherinfo.ChangeThemeListener;
import talvator.com.weather.changeweatherinfo.ChangeWeatherInfoListener;
import talvator.com.weather.changeweatherinfo.DecorationImage;
import talvator.com.weather.changeweatherinfo.DecorationPanelInfo;
import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.changeweatherinfo.WeatherImage;
import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.reactivity.MhzAction1;
import talvator.com.weather.reactivity.MhzAsyncObservable;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.AnimationHelper;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeAnimator;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeBehavior;
import talvator.com.weather.subscription.Subscription;
import talvator.com.weather.wa.WeatherSurfaceView;
import talvator.com.weather.weatherinfo.WeatherInfoManager;

/**
 * Not thread-confined by design: the data setters and notifyListeners are synchronized, but the
 * screen-stack methods are not, so they are expected to run on the UI thread that owns the views.
 */
public class ChangeWeatherInfoObservable {
    /**
     * Public keys of weatherInformation. The value types follow the puts in this class:
     * WeatherInfo for the current and 3/6-hour entries, ArrayList<WeatherInfo> for the hourly
     * forecast, ArrayList<WeatherDailyInfo> for the daily forecast, Double for the coordinates,
     * String for the units, degree symbol and UV value, Integer for the provider id.
     */
    public static final String OKEY_WEATHER_INFO = "key_weather_info";
    public static final String OKEY_WEATHER_FORECAST = "key_weather_forecast";
    public static final String OKEY_WEATHER_DAILY_FORECAST = "key_weather_daily_forecast";
    public static final String OKEY_LATITUDE = "key_latitude";
    public static final String OKEY_LONGITUDE = "key_longitude";
    /**
     * Holds the raw text of config field 23 unparsed; getGeoReceiptTimeFromInformation turns it
     * into a long, falling back to 0.
     */
    public static final String OKEY_GEO_REC_TIME = "key.geo.rec.tm";
    public static final String OKEY_WEATHER_INFO_IN_3_HRS = "key.wi.3.hrs";
    public static final String OKEY_WEATHER_INFO_IN_6_HRS = "key.wi.6.hrs";
    /**
     * Private because only setListenerWeatherInfo reads it, for text item type 5; init stores the
     * formatted time of the received data here.
     */
    private static final String OKEY_DATA_RECEIVED_TIME = "key.dt.tm";
    public static final String OKEY_WEATHER_APP_THEME = "key_weather_app_theme";
    public static final String OKEY_ULTRAVIOLET_VALUE = "key_ultraviolet_value";
    /**
     * Set to "F" only for the exact units string "imperial"; every other units value gives "C".
     */
    public static final String OKEY_DEGREE_SYMBOL = "key_degree_symbol";
    public static final String OKEY_KP_INDEX_INFO = "key_kpi";
    public static final String OKEY_AIR_QUALITY_INFO = "key_aqi";
    public static final String OKEY_UNITS_FORMAT = "key_units_format";
    /**
     * Integer provider id from the config; 0 and 1 select the parsers in init, and text item type
     * 31 turns it into a provider name.
     */
    public static final String OKEY_DATA_PROVIDER_ID = "key.dp.id";
    /**
     * Animation times in milliseconds. hideShowViewWithAction is given one duration, and the
     * callers count that duration twice (hide plus show) when they report how long a change lasts.
     */
    public static final int CHANGE_DURATION_WEATHER_ICON = 200;
    private static final int CHANGE_DURATION_BACKGROUND_IMAGE = 600;
    private static final int CHANGE_DURATION_STATIC_DECOR_IMAGE = 400;
    private static final int CHANGE_DURATION_PANEL_BACKGROUND = 1000;
    /**
     * Stagger step between decoration images in an animated update: the start delay is (rawIndex2
     * + 1) * 300 ms.
     */
    private static final int CHANGE_OFFSET_STATIC_DECOR_IMAGE = 300;
    /**
     * Receives the surface animation type chosen by setSurfaceViewWeather; only screens whose
     * isWeatherSurfaceResponsible returns true drive it.
     */
    public final WeatherSurfaceView WSV;
    /**
     * Receives every screen shown by this class and runs the queued operations used by the two
     * notify methods that take callbacks.
     */
    public final ContentChangeAnimator CCD;
    /**
     * Collects exceptions caught while parsing data, updating listeners and loading ads; every use
     * is guarded by a null check.
     */
    private final MhzSafeAction1<Throwable> errorLogger;
    private final FragmentActivity activity;
    /**
     * Screen stack with the top screen at the last index. Entries are ContentChangeBehavior,
     * Fragment or View objects, and any of them may also implement the listener interfaces checked
     * with instanceof.
     */
    private final ArrayList<Object> screens = new ArrayList<>();
    /**
     * Null until getCurrentTheme runs, and again after resetTheme; updateListener and
     * updatePanelNaturePicture dereference it, so callers make sure a theme is set first.
     */
    private WeatherAppTheme currentTheme = null;
    /**
     * themeID last painted into PNP; -1 means PNP has never been painted. updatePanelNaturePicture
     * redoes the theme-dependent backgrounds only when this differs from the current themeID.
     */
    private int previousThemeId = -1;
    /**
     * Starts at -1 so the first getNextTheme call yields index 0.
     */
    private int currentThemeIndex = -1;
    /**
     * Starts at -1 so the first nextWeatherType call shows the first code of its list.
     */
    private int curWeatherTypeIndex = -1;
    /**
     * Created by the first init and only cleared on later calls, so the same map instance is
     * handed to the listeners each time.
     */
    private HashMap<String, Object> weatherInformation;
    /**
     * Null when config field 27 is empty or fails to parse; text item 20 and button key 22 are
     * hidden while it is null.
     */
    private KpIndexInfo KPI;
    /**
     * Null when no relevant air-quality text exists or parsing fails; button key 21 and text item
     * 17 are then hidden.
     */
    private AirQualityInfo AQI;
    private PanelNaturePicture PNP;
    private Weather.WeatherAddress weatherAddress;
    /**
     * Set when the city name is still empty but config field 16 holds a value; updateListener then
     * shows a wait panel, and notifyListeners clears the flag after its pass.
     */
    private boolean isCityWaiting;
    /**
     * Same rule as isCityWaiting for air quality, based on config field 20.
     */
    private boolean isAqiWaiting;
    /**
     * Set when the air-quality data supplies the first UV value;
     * notifyListenersOfAdditionalInformation consumes it once by adding bit 0x10 to the info type.
     */
    private boolean isUvIndexNeedUpdate;
    /**
     * Candidate places read from storage text; used for the city and sub-locality texts whenever
     * weatherAddress is incomplete.
     */
    private ArrayList<GeoInfo> arrGI;
    private String unitsFormat;
    /**
     * These lists describe the PNP container and are filled only by initPanelNaturePictureLayer.
     * In textItems the pair's first value is the item type read by setListenerWeatherInfo and the
     * second is the view id.
     */
    private final ArrayList<BackgroundPanel> panels = new ArrayList<>();
    private final ArrayList<WeatherImage> weatherImages = new ArrayList<>();
    private final ArrayList<Pair<Integer, Integer>> textItems = new ArrayList<>();
    private final ArrayList<BackgroundImage> backImages = new ArrayList<>();
    /**
     * Ids of PNP texts painted with the theme's second panel background color by
     * setListenerSecondTextColor.
     */
    protected ArrayList<Integer> secondColorTextIds = new ArrayList<>();
    /**
     * Pushed to every listener on each updateListener call, and to all listeners at once when one
     * of the setters changes it.
     */
    private boolean isLocationError = false;
    private boolean isNetworkError = false;

    /**
     * The constructor loads the stored config right away, so weatherInformation and currentTheme
     * already exist before the first screen arrives, because init ends with getCurrentTheme.
     */
    public ChangeWeatherInfoObservable(@NonNull FragmentActivity activity,
                                       @NonNull ContentChangeAnimator CCD,
                                       @NonNull WeatherSurfaceView WSV,
                                       @NonNull MhzSafeAction1<Throwable> errorLogger) {
        this.activity = activity;
        this.CCD = CCD;
        this.WSV = WSV;
        this.errorLogger = errorLogger;
        initFromConfig(true);
    }

    /**
     * Pushes the first screen and fills it without animation before the animator shows it. Errors
     * while filling are only logged, and the screen is still passed on to CCD.
     */
    public void addFirstScreen(@NonNull ContentChangeBehavior screen) {
        screens.add(screen);
        if (screen instanceof ChangeWeatherInfoListener) {
            try {
                // A missing current weather entry triggers a full reload from the config before
                // the screen is filled.
                if (weatherInformation == null || weatherInformation.get(OKEY_WEATHER_INFO) == null) {
                    initFromConfig(true);
                }
                if (currentTheme == null) {
                    getCurrentTheme();
                }
                updateListener((ChangeWeatherInfoListener) screen, false);
                // Scaling is applied after the values are written, so it acts on views that
                // already hold their final content.
                scaleListener((ChangeWeatherInfoListener) screen);
            } catch (Throwable err) {
                if (errorLogger != null) {
                    errorLogger.action(err);
                }
            }
        }
        CCD.addFirstContentChangeObject(screen);
    }

    /**
     * With zero or one screen nothing is removed and the callback runs at once. Otherwise the top
     * screen is popped and the new top is shown again without animation. If the new top is neither
     * a ContentChangeBehavior, a Fragment nor a View, nothing is shown and the callback is not
     * called.
     */
    public void removeScreenAndShowPrevious(@Nullable MhzSafeAction cbContentChanged) {
        if (screens.isEmpty() || screens.size() == 1) {
            if (cbContentChanged != null) {
                cbContentChanged.action();
            }
            return;
        }
        Object screen1 = screens.get(screens.size() - 1);
        Object screen2 = screens.get(screens.size() - 2);
        screens.remove(screen1);
        if (screen2 instanceof ContentChangeBehavior) {
            CCD.addContentChangeObject((ContentChangeBehavior) screen2, false, cbContentChanged);
        }
        else if (screen2 instanceof Fragment) {
            CCD.addFragmentAnimated((Fragment) screen2, false, cbContentChanged);
        }
        else if (screen2 instanceof View) {
            CCD.addViewAnimated((View) screen2, false, cbContentChanged);
        }
    }

    /**
     * Pops up to screensRemovalCount screens but always leaves at least one. For example, with 4
     * screens and a count of 5 it pops 3 and stops at 1; with a count of 0 nothing is popped and
     * the current top is shown again without animation.
     */
    public void removeScreensAndShowTopRemaining(int screensRemovalCount, @Nullable MhzSafeAction cbContentChanged) {
        if (screens.isEmpty() || screens.size() == 1) {
            if (cbContentChanged != null) {
                cbContentChanged.action();
            }
            return;
        }
        for (int i = 0; i < screensRemovalCount; i++) {
            screens.remove(screens.size() - 1);
            // Checked after each removal so the bottom screen is never removed.
            if (screens.size() == 1) { break; }
        }
        Object topScreen = screens.get(screens.size() - 1);
        if (topScreen instanceof ContentChangeBehavior) {
            CCD.addContentChangeObject((ContentChangeBehavior) topScreen, false, cbContentChanged);
        }
        else if (topScreen instanceof Fragment) {
            CCD.addFragmentAnimated((Fragment) topScreen, false, cbContentChanged);
        }
        else if (topScreen instanceof View) {
            CCD.addViewAnimated((View) topScreen, false, cbContentChanged);
        }
    }

    /**
     * Refused screens are not pushed, and the callback runs at once. An accepted screen gets the
     * PNP, the weather data and the theme before CCD shows it; any object that is neither a
     * ContentChangeBehavior nor a Fragment must be a View, or the final cast throws.
     */
    public void addScreen(@NonNull Object screen,
                          boolean animated,
                          @Nullable MhzSafeAction cbContentChanged) {
        if (!CCD.canAddObject(screen)) {
            if (cbContentChanged != null) {
                cbContentChanged.action();
            }
            return;
        }
        screens.add(screen);
        if (screen instanceof PanelNaturePicture.Client) {
            ((PanelNaturePicture.Client) screen).setPanelNaturePicture(this.PNP);
            // A previousThemeId of -1 means PNP was never painted, so it is painted now without
            // animation.
            if (previousThemeId == -1) { updatePanelNaturePicture(false); }
        }
        // 0 forwards the callback only; 1 also loads the screen's ad after the content change
        // completes.
        int typeAction = 0;
        if (screen instanceof ChangeWeatherInfoListener) {
            try {
                if (weatherInformation == null || weatherInformation.get(OKEY_WEATHER_INFO) == null) {
                    initFromConfig(true);
                }
                if (currentTheme == null) {
                    getCurrentTheme();
                    // A theme picked here has never been painted into PNP, so PNP is refreshed as
                    // well.
                    updatePanelNaturePicture(false);
                }
                updateListener((ChangeWeatherInfoListener) screen, false);
                scaleListener((ChangeWeatherInfoListener) screen);
            } catch (Throwable err) {
                if (errorLogger != null) {
                    errorLogger.action(err);
                }
            }
            // Read even when filling the listener threw, so an auto ad still gets scheduled.
            AdInfo adInfo = ((ChangeWeatherInfoListener) screen).getAdInfo();
            if (adInfo != null && adInfo.isAuto) {
                typeAction = 1;
            }
        }
        if (screen instanceof ChangeThemeListener) {
            ((ChangeThemeListener) screen).setThemeDataProvider(currentTheme);
        }
        // Only ContentChangeBehavior screens get the wrapped callback, so only they can trigger
        // the ad load.
        if (screen instanceof ContentChangeBehavior) {
            CCD.addContentChangeObject((ContentChangeBehavior) screen,
                    animated,
                    typeAction == 0 ?
                    () -> {
                        if (cbContentChanged != null) {
                            cbContentChanged.action();
                        }
                    } :
                    () -> {
                        if (cbContentChanged != null) {
                            cbContentChanged.action();
                        }
                        // Runs after the caller's callback, once the new content is in place; only
                        // an ad of type 1 loads the AdView whose id is adId.
                        ChangeWeatherInfoListener l = (ChangeWeatherInfoListener) screen;
                        AdInfo adInfo = l.getAdInfo();
                        if  (adInfo.type == 1) {
                            loadAdView(l.getListenerView(), adInfo.adId);
                        }
                    }
            );
        }
        else if (screen instanceof Fragment) {
            CCD.addFragmentAnimated((Fragment) screen, animated, cbContentChanged);
        }
        else {
            CCD.addViewAnimated((View) screen, animated, cbContentChanged);
        }
    }

    /**
     * Pops the top screen without showing it, then delegates to addScreen. If addScreen refuses
     * the new screen, the stack ends up one entry shorter.
     */
    public void replaceScreen(@NonNull Object screen, boolean animated,
                              @Nullable MhzSafeAction cbContentChanged) {
        if (screens.size() >= 1) {
            Object screen1 = screens.get(screens.size() - 1);
            screens.remove(screen1);
        }
        addScreen(screen, animated, cbContentChanged);
    }

    /**
     * Pops up to count screens; once the stack is empty the remaining iterations do nothing.
     */
    public void replaceScreen(int count, @NonNull Object screen, boolean animated,
                              @Nullable MhzSafeAction cbContentChanged) {
        for (int i = 0; i < count; i++) {
            if (screens.size() >= 1) {
                Object screen1 = screens.get(screens.size() - 1);
                screens.remove(screen1);
            }
        }
        addScreen(screen, animated, cbContentChanged);
    }

    /**
     * The stack is emptied before addScreen, so a refused screen leaves no screens at all.
     */
    public void replaceAllScreens(@NonNull Object screen, boolean animated,
                                  @Nullable MhzSafeAction cbContentChanged) {
        screens.clear();
        addScreen(screen, animated, cbContentChanged);
    }

    @NonNull
    public String getTopScreenName() {
        // Empty when the stack is empty or the top screen is not a ContentChangeBehavior.
        String name = "";
        if (screens.size() >= 1) {
            Object screen1 = screens.get(screens.size() - 1);
            if (screen1 instanceof ContentChangeBehavior) {
                name = ((ContentChangeBehavior) screen1).getBehaviorName();
            }
        }
        return name;
    }

    @Nullable
    public ContentChangeBehavior getTopScreen() {
        // Null under the same two conditions as the empty name in getTopScreenName.
        ContentChangeBehavior ccb = null;
        if (screens.size() >= 1) {
            Object screen1 = screens.get(screens.size() - 1);
            if (screen1 instanceof ContentChangeBehavior) {
                ccb = (ContentChangeBehavior) screen1;
            }
        }
        return ccb;
    }

    public void restartScreen() {
        // PNP is reset only while CCD still reports its handling as incomplete.
        if (!CCD.isHandleCdiCompleted() && PNP != null) {
            PNP.reset();
        }
        CCD.restart();
    }

    /**
     * Builds PNP with layers 0, 1 and 2 and registers the view ids of each layer in the tracking
     * lists. The errorLogger parameter is passed to PNP and hides the field of the same name.
     */
    public void createPanelNaturePicture(float w, float h, View parent,
                                         MhzAction1<Throwable> errorLogger) {
        this.PNP = new PanelNaturePicture(activity, w, h, parent, errorLogger, WSV);
        this.PNP.addLayer(0)
                .addLayer(1)
                .addLayer(2);
        initPanelNaturePictureLayer(0);
        initPanelNaturePictureLayer(1);
        initPanelNaturePictureLayer(2);
    }

    /**
     * Layer 0 adds only the picture container panel and its season image; layers 1 and 2 also add
     * a weather icon, city and temperature texts, and a season image. Any other type adds nothing.
     */
    private void initPanelNaturePictureLayer(int layerType) {
        switch (layerType) {
            case 1:
                panels.add(new BackgroundPanel(R.id.layerLightContainer, 1));
                weatherImages.add(new WeatherImage(R.id.ivLightWeatherIcon, 3));
                secondColorTextIds.add(R.id.tvLightCity);
                secondColorTextIds.add(R.id.tvLightTemperature);
                // Item type 1 writes the city and type 0 writes the temperature when
                // setListenerWeatherInfo fills the PNP container.
                textItems.add(new Pair<>(1, R.id.tvLightCity));
                textItems.add(new Pair<>(0, R.id.tvLightTemperature));
                backImages.add(new BackgroundImage(R.id.ivLightSeason, 0, 1));
                break;
            case 2:
                panels.add(new BackgroundPanel(R.id.layerDarkContainer, 2));
                weatherImages.add(new WeatherImage(R.id.ivDarkWeatherIcon, 3));
                secondColorTextIds.add(R.id.tvDarkCity);
                secondColorTextIds.add(R.id.tvDarkTemperature);
                textItems.add(new Pair<>(1, R.id.tvDarkCity));
                textItems.add(new Pair<>(0, R.id.tvDarkTemperature));
                backImages.add(new BackgroundImage(R.id.ivDarkSeason, 0, 2, 1, 0x101010));
                break;
            case 0:
                panels.add(new BackgroundPanel(R.id.layerPictureContainer, 0));
                backImages.add(new BackgroundImage(R.id.ivPictureSeason, 0, 0));
                break;
        }
    }


    /**
     * Rebuilds weatherInformation from the fields of one ConfigWrapper. Units are read first
     * because the provider parsers need them. The provider parsers run before the air-quality
     * step, so a UV value from the provider wins over the one from AQI. The theme comes last
     * because the season depends on the latitude that the parsers store.
     */
    private void init(ConfigWrapper currentItem) {
        if (weatherInformation == null) {
            weatherInformation = new HashMap<>();
        }
        else {
            // Clearing drops every entry from earlier data, including UV and coordinates, so no
            // stale value survives a reload.
            weatherInformation.clear();
        }
        unitsFormat = currentItem.get(2);
        // An empty units value falls back to "metric".
        if (unitsFormat.isEmpty()) { unitsFormat = "metric"; }
        weatherInformation.put(OKEY_UNITS_FORMAT, unitsFormat);
        String degreeSymbol = unitsFormat.contentEquals("imperial") ? "F" : "C";
        weatherInformation.put(OKEY_DEGREE_SYMBOL, degreeSymbol);
        String dateText = currentItem.get(3);
        long lDT = DateTimeHelper.convertTimeStampFromString(dateText);
        long deviceDT = System.currentTimeMillis();
        // A zero timestamp from the stored text falls back to the device clock.
        if (lDT == 0) { lDT = deviceDT; }
        // Dividing by 1000 turns the milliseconds into seconds before formatting.
        dateText = DateTimeHelper.getTimeFromLong(lDT / 1000);
        weatherInformation.put(OKEY_DATA_RECEIVED_TIME, dateText);
        String geoTime = currentItem.get(23);
        weatherInformation.put(OKEY_GEO_REC_TIME, geoTime);
        String tmp = currentItem.get(10);
        // Field 10 supplies the city name, and field 15 is used only when field 10 is empty.
        String cityName = tmp.isEmpty() ? currentItem.get(15) : tmp;
        tmp = currentItem.get(11);
        String subLocality = tmp;
        tmp = currentItem.get(12);
        String thErFare = tmp;
        weatherAddress = new Weather.WeatherAddress(cityName, subLocality, thErFare);
        tmp = currentItem.get(16);
        // A city is awaited only when none is known yet and field 16 is non-empty.
        isCityWaiting = cityName.isEmpty() && !tmp.isEmpty();
        final String cityNamePreviouslyIdentified = currentItem.get(17);
        // Field 17 is parsed into the candidate place list used by retrieveCityName and
        // retrieveSubLocality.
        arrGI = GeoInfo.fromStorageString(cityNamePreviouslyIdentified);
        int provider = currentItem.getProvider();
        weatherInformation.put(OKEY_DATA_PROVIDER_ID, provider);

        // Only providers 0 and 1 fill the weather entries; any other id leaves OKEY_WEATHER_INFO
        // unset, so the next notify or addScreen reloads from the config.
        switch (provider) {
            case 0:
                initOpenWeather(currentItem, unitsFormat);
                break;
            case 1:
                initMetNorway(currentItem, unitsFormat);
                break;
            default:
                break;
        }
        tmp = currentItem.get(19);
        // The air-quality text in field 18 is used only when field 19 is empty or
        // Weather.isAqiRelevance accepts it; otherwise it counts as absent.
        String aqiText = tmp.isEmpty() || Weather.isAqiRelevance(tmp) ?
                currentItem.get(18) : "";
        tmp = currentItem.get(20);
        isAqiWaiting = aqiText.isEmpty() && !tmp.isEmpty();
        final String kpText = currentItem.get(27);
        // Reset first so that a parse failure leaves AQI null instead of the previous value.
        AQI = null;
        if (!aqiText.isEmpty()) {
            try {
                AQI = AirQualityInfo.createAirQualityInfo(aqiText);
                String aqiTextForecast = currentItem.get(29);
                // Field 29 adds forecast data to the AQI object just created.
                AirQualityInfo.dataAdditionAqiFromOP(AQI, aqiTextForecast);
            }
            catch (Exception e) {
                if (errorLogger != null) { errorLogger.action(e); }
            }
        }
        // Put even when null, so the key is always present after init.
        weatherInformation.put(OKEY_AIR_QUALITY_INFO, AQI);
        KPI = null;
        if (!kpText.isEmpty()) {
            try {
                KPI = KpIndexInfo.createKpIndexInfo(kpText);
            }
            catch (Exception e) {
                if (errorLogger != null) { errorLogger.action(e); }
            }
        }
        weatherInformation.put(OKEY_KP_INDEX_INFO, KPI);
        // The AQI fallback applies only when no provider parser stored a UV value; -1.0 means no
        // value at all.
        if (!weatherInformation.containsKey(OKEY_ULTRAVIOLET_VALUE)) {
            double uvValue = AQI != null ? AQI.getNearestMaxUVIndex() : -1.0;
            if (uvValue != -1.0) {
                weatherInformation.put(OKEY_ULTRAVIOLET_VALUE, String.valueOf(uvValue));
            }
        }
        getCurrentTheme();
        // getCurrentTheme puts the theme only when it changes; this covers an unchanged theme
        // whose entry was removed by the clear above.
        if (!weatherInformation.containsKey(OKEY_WEATHER_APP_THEME)) {
            weatherInformation.put(OKEY_WEATHER_APP_THEME, currentTheme);
        }
    }

    /**
     * Parses the first provider's data: field 4 is the current weather, field 5 the hourly
     * forecast, field 7 the daily forecast (checked against the coordinates in fields 8 and 9),
     * and fields 24 and 25 the coordinates. A parse failure leaves the matching value null and is
     * logged.
     */
    private void initOpenWeather(ConfigWrapper currentItem,
                                 @NonNull String unitsFormat) {
        String tmp;
        WeatherInfo wi = null;
        tmp = currentItem.get(4);
        if (!tmp.isEmpty()) {
            try {
                wi = WeatherInfo.createWeatherInfo(tmp, unitsFormat);
            } catch (Exception e) {
                if (errorLogger != null) {
                    errorLogger.action(e);
                }
            }
        }

        ArrayList<WeatherInfo> hourlyForecastWi = null;
        String weatherForecast = currentItem.get(5);
        if (!weatherForecast.isEmpty()) {
            try {
                hourlyForecastWi = WeatherInfo.createWeatherInfoHourly(weatherForecast, unitsFormat);
            } catch (Exception e) {
                if (errorLogger != null) {
                    errorLogger.action(e);
                }
            }
        }

        // Outdated forecast items are removed only when both the current entry and the hourly list
        // exist.
        if (wi != null && hourlyForecastWi != null) { WeatherInfo.removeTimeoutItems(wi, hourlyForecastWi); }
        // Called even when wi is null, and its result replaces wi.
        wi = WeatherInfo.correctWeatherInfoForTime(wi, System.currentTimeMillis());
        weatherInformation.put(OKEY_WEATHER_INFO, wi);
        weatherInformation.put(OKEY_WEATHER_FORECAST, hourlyForecastWi);

        // The 3- and 6-hour entries are derived from the current weather and the hourly list and
        // are stored under their own keys.
        final WeatherInfo wi3 = WeatherInfo.getWeatherInfoForTime(wi, hourlyForecastWi, 3);
        final WeatherInfo wi6 = WeatherInfo.getWeatherInfoForTime(wi, hourlyForecastWi, 6);
        weatherInformation.put(OKEY_WEATHER_INFO_IN_3_HRS, wi3);
        weatherInformation.put(OKEY_WEATHER_INFO_IN_6_HRS, wi6);

        double latitude = 0.0;
        double longitude = 0.0;
        boolean success = false;
        // Coordinates are stored only when current weather exists; success records that both
        // parsed and gates the daily forecast below.
        if (wi != null) {
            try {
                String lat = currentItem.get(24);
                String lng = currentItem.get(25);
                if (!lat.isEmpty() && !lng.isEmpty()) {
                    latitude = Double.parseDouble(lat);
                    weatherInformation.put(OKEY_LATITUDE, latitude);
                    longitude = Double.parseDouble(lng);
                    weatherInformation.put(OKEY_LONGITUDE, longitude);
                    success = true;
                }
            } catch (Exception ignored) { }
        }

        ArrayList<WeatherDailyInfo> weatherForecastDailyOW = null;
        tmp = currentItem.get(7);
        // The daily forecast is used only when both coordinates parsed and the position stored
        // with it (fields 8 and 9, parsed with a default of 0) lies within a radius of 0.35 of the
        // current coordinates, as Geolocation.isCoordinatesInRadius measures it.
        if (!tmp.isEmpty() && success && Geolocation.isCoordinatesInRadius(latitude, longitude,
                MyConfigManager.getFloatFromString(currentItem.get(8), 0f),
                MyConfigManager.getFloatFromString(currentItem.get(9), 0f),
                0.35)) {
            try {
                weatherForecastDailyOW = WeatherDailyInfo.createDailyWeatherInfoList(tmp, unitsFormat);
                if (weatherForecastDailyOW.size() > 0) {
                    WeatherDailyInfo wdi = weatherForecastDailyOW.get(0);
                    // The UV value of the first daily entry overrides any earlier one unless it is
                    // the -1.0 sentinel.
                    if (wdi.uvi != -1.0) {
                        weatherInformation.put(OKEY_ULTRAVIOLET_VALUE, String.valueOf(wdi.uvi));
                    }
                }
            } catch (Exception e) {
                if (errorLogger != null) {
                    errorLogger.action(e);
                }
            }
        }

        // Builds daily entries from the hourly list, one per date. Dates with a single item are
        // skipped, and when a daily forecast exists, every date after the first with fewer than 4
        // items is skipped too. For example, dates with 2, 8 and 3 items give entries for the
        // first two dates, and the third date is then taken from the daily forecast.
        if (hourlyForecastWi != null) {
            ArrayList<String> dates = WeatherInfo.getDates(hourlyForecastWi);
            ArrayList<WeatherDailyInfo> weatherForecastDailyKK = new ArrayList<>();
            ArrayList<WeatherInfo> items = new ArrayList<>();
            for (int i = 0; i < dates.size(); i++) {
                String currentDate = dates.get(i);
                items.clear();
                for (WeatherInfo wiKK : hourlyForecastWi) {
                    if (currentDate.contentEquals(wiKK.getDate())) {
                        items.add(wiKK);
                    }
                }
                if (items.size() == 1) { continue; }
                if (i > 0 && items.size() < 4 && weatherForecastDailyOW != null) { continue; }
                WeatherDailyInfo wdi = WeatherDailyInfo.createDailyWeatherInfoFromWeatherInfoList(
                        items, unitsFormat);
                if (wdi != null) {
                    weatherForecastDailyKK.add(wdi);
                }
            }
            if (weatherForecastDailyOW != null) {
                // Starts at 1, so the daily forecast's first entry never fills a gap; later
                // entries are added only for dates not already built from hourly data.
                for (int i1 = 1; i1 < weatherForecastDailyOW.size(); i1++) {
                    WeatherDailyInfo wdi1 = weatherForecastDailyOW.get(i1);
                    String date = DateTimeHelper.getDate(DateTimeHelper.createCalendarObject(wdi1.dt));
                    if (!WeatherDailyInfo.isDatePresent(weatherForecastDailyKK, date)) {
                        weatherForecastDailyKK.add(wdi1);
                    }
                }
            }
            weatherInformation.put(OKEY_WEATHER_DAILY_FORECAST, weatherForecastDailyKK);
        }
        else {
            if (weatherForecastDailyOW != null) {
                weatherInformation.put(OKEY_WEATHER_DAILY_FORECAST, weatherForecastDailyOW);
            }
        }
    }

    /**
     * Parses the second provider's data: field 4 holds one list whose first item becomes the
     * current weather, and the rest stays as the hourly forecast. The UV value comes from the list
     * itself.
     */
    private void initMetNorway(ConfigWrapper currentItem, @NonNull String unitsFormat) {
        String tmp;
        WeatherInfo wi = null;
        ArrayList<WeatherInfo> hourlyForecastWi = null;
        tmp = currentItem.get(4);
        if (!tmp.isEmpty()) {
            try {
                hourlyForecastWi = WeatherInfo.createWeatherInfoList_MN(activity, tmp, unitsFormat);
                double uvi = WeatherInfo.getUVIndexFromWeatherInfoList(hourlyForecastWi);
                if (uvi != -1.0) {
                    weatherInformation.put(OKEY_ULTRAVIOLET_VALUE, String.valueOf(uvi));
                }
                // With a single item, wi stays null and the item stays in the list.
                if (hourlyForecastWi.size() > 1) {
                    wi = hourlyForecastWi.remove(0);
                }
            } catch (Exception e) {
                if (errorLogger != null) {
                    errorLogger.action(e);
                }
            }
        }
        // A non-null wi implies the list was parsed, so removeTimeoutItems always receives both.
        if (wi != null) { WeatherInfo.removeTimeoutItems(wi, hourlyForecastWi); }
        wi = WeatherInfo.correctWeatherInfoForTime(wi, System.currentTimeMillis());
        weatherInformation.put(OKEY_WEATHER_INFO, wi);
        weatherInformation.put(OKEY_WEATHER_FORECAST, hourlyForecastWi);

        final WeatherInfo wi3 = WeatherInfo.getWeatherInfoForTime(wi, hourlyForecastWi, 3);
        final WeatherInfo wi6 = WeatherInfo.getWeatherInfoForTime(wi, hourlyForecastWi, 6);
        weatherInformation.put(OKEY_WEATHER_INFO_IN_3_HRS, wi3);
        weatherInformation.put(OKEY_WEATHER_INFO_IN_6_HRS, wi6);

        // Unlike initOpenWeather, no success flag is kept, since there is no separate daily
        // forecast to check against the coordinates.
        if (wi != null) {
            try {
                String lat = currentItem.get(24);
                String lng = currentItem.get(25);
                if (!lat.isEmpty() && !lng.isEmpty()) {
                    double latitude = Double.parseDouble(lat);
                    weatherInformation.put(OKEY_LATITUDE, latitude);
                    double longitude = Double.parseDouble(lng);
                    weatherInformation.put(OKEY_LONGITUDE, longitude);
                }
            } catch (Exception ignored) {
            }
        }

        // Groups the hourly items by date as in initOpenWeather, but without the fewer-than-4
        // rule, because no other daily source exists here.
        if (hourlyForecastWi != null) {
            ArrayList<String> dates = WeatherInfo.getDates(hourlyForecastWi);
            ArrayList<WeatherDailyInfo> weatherForecastDaily = new ArrayList<>();
            ArrayList<WeatherInfo> items = new ArrayList<>();
            for (int i = 0; i < dates.size(); i++) {
                String currentDate = dates.get(i);
                items.clear();
                for (WeatherInfo wiKK : hourlyForecastWi) {
                    if (currentDate.contentEquals(wiKK.getDate())) {
                        items.add(wiKK);
                    }
                }
                if (items.size() == 1) {
                    continue;
                }
                WeatherDailyInfo wdi = WeatherDailyInfo.createDailyWeatherInfoFromWeatherInfoList(
                        items, unitsFormat);
                if (wdi != null) {
                    weatherForecastDaily.add(wdi);
                }
            }
            weatherInformation.put(OKEY_WEATHER_DAILY_FORECAST, weatherForecastDaily);
        }
    }

    /**
     * Wraps a raw key/value map in a ConfigWrapper and rebuilds all data from it; a null map is
     * ignored.
     */
    public synchronized void setWeatherInfo(@NonNull HashMap<String, String> currentItem) {
        if (currentItem == null) { return; }
        ConfigWrapper wrapper = ConfigWrapper.createFromHashMap(activity, currentItem);
        init(wrapper);
    }

    public synchronized void setWeatherInfo(@NonNull ConfigWrapper wrapper) {
        init(wrapper);
    }

    /**
     * With reinitialize false, the config is read only when no data has been loaded yet or the map
     * is empty.
     */
    public synchronized void initFromConfig(boolean reinitialize) {
        if (reinitialize || weatherInformation == null || weatherInformation.isEmpty()) {
            ConfigWrapper wrapper = ConfigWrapper.createForWeatherInfoObservableFromConfig(activity);
            init(wrapper);
        }
    }

    /**
     * Converts the stored values to new units without reparsing. The current and hourly entries go
     * through WeatherInfo.changeUnits, the 3/6-hour entries through a metric flag, and the daily
     * list through WeatherDailyInfo.changeUnits; all screens are then refreshed without animation.
     */
    public void changeUnits(@NonNull String unitsFormat) {
        if (unitsFormat.isEmpty()) {
            unitsFormat = "metric";
        }
        weatherInformation.put(OKEY_UNITS_FORMAT, unitsFormat);
        this.unitsFormat = unitsFormat;
        String degreeSymbol = unitsFormat.contentEquals("imperial") ? "F" : "C";
        weatherInformation.put(OKEY_DEGREE_SYMBOL, degreeSymbol);
        Object o1 = weatherInformation.get(OKEY_WEATHER_FORECAST);
        ArrayList<WeatherInfo> whi = null;
        if (o1 instanceof ArrayList<?>) {
            whi = (ArrayList<WeatherInfo>) o1;
        }
        Object o2 = weatherInformation.get(OKEY_WEATHER_INFO);
        WeatherInfo wi = null;
        if (o2 instanceof WeatherInfo) {
            wi = (WeatherInfo) o2;
        }
        WeatherInfo.changeUnits(wi, whi, unitsFormat);
        // True only for exactly "metric"; "imperial" or any other value counts as non-metric.
        boolean metric = unitsFormat.contentEquals("metric");
        Object o3 = weatherInformation.get(OKEY_WEATHER_INFO_IN_3_HRS);
        if (o3 instanceof WeatherInfo) { ((WeatherInfo) o3).changeUnits(metric); }
        o3 = weatherInformation.get(OKEY_WEATHER_INFO_IN_6_HRS);
        if (o3 instanceof WeatherInfo) { ((WeatherInfo) o3).changeUnits(metric); }
        o3 = weatherInformation.get(OKEY_WEATHER_DAILY_FORECAST);
        if (o3 instanceof ArrayList<?>) {
            WeatherDailyInfo.changeUnits((ArrayList<WeatherDailyInfo>) o3, unitsFormat);
        }
        notifyListeners(false);
    }
    /**
     * infoType is a bit mask: 2 reloads air quality, 4 the city address, 8 the candidate place
     * list; bits combine, so 6 updates both air quality and city. Nothing is redrawn here;
     * notifyListenersOfAdditionalInformation must follow with the same type.
     */
    public synchronized void setWeatherInfoAdditional(@NonNull HashMap<String, String> additionalInfo,
                                                      final int infoType) {
        if (additionalInfo == null) {
            return;
        }
        // Additional data is ignored until init has created the map.
        if (weatherInformation == null) {
            return;
        }
        // air quality index
        if ((infoType & 2) != 0) {
            String tmp = additionalInfo.get("keyaqinfo");
            // Reset first so a missing or unparsable text leaves AQI null.
            AQI = null;
            if (tmp != null && !tmp.isEmpty()) {
                try {
                    AQI = AirQualityInfo.createAirQualityInfo(tmp);
                    String aqiTextForecast = additionalInfo.get("key.aqi.op.fore");
                    AirQualityInfo.dataAdditionAqiFromOP(AQI, aqiTextForecast);
                } catch (Exception e) {
                    if (errorLogger != null) {
                        errorLogger.action(e);
                    }
                }
            }
            weatherInformation.put(OKEY_AIR_QUALITY_INFO, AQI);
            // The UV value is taken from AQI only when none is stored, and the redraw flag is
            // raised so the next additional-info pass also redraws UV texts.
            if (!weatherInformation.containsKey(OKEY_ULTRAVIOLET_VALUE)) {
                double uvValue = AQI != null ? AQI.getNearestMaxUVIndex() : -1.0;
                if (uvValue != -1.0) {
                    weatherInformation.put(OKEY_ULTRAVIOLET_VALUE, String.valueOf(uvValue));
                    isUvIndexNeedUpdate = true;
                }
            }
        }
        // city name
        if ((infoType & 4) != 0) {
            String tmp = additionalInfo.get("keyCityNameLocalized");
            // The localized name is preferred; keyCityName is used when it is missing or empty.
            String cityName = tmp == null || tmp.isEmpty() ? additionalInfo.get("keyCityName") : tmp;
            this.weatherAddress = new Weather.WeatherAddress(cityName,
                    additionalInfo.get("key.city.sub.loc"),
                    additionalInfo.get("key.city.thor.fare"));
        }
        // previously determined geo information
        if ((infoType & 8) != 0) {
            String tmp = additionalInfo.get("key.city.geo.info");
            arrGI = GeoInfo.fromStorageString(tmp);
            String cityNameTmp = additionalInfo.get("keyCityName");
            // The plain city name replaces the address only when all three address parts are
            // empty.
            if (cityNameTmp != null && !cityNameTmp.isEmpty() && weatherAddress != null
                    && weatherAddress.cityName.isEmpty()
                    && weatherAddress.subLocality.isEmpty()
                    && weatherAddress.thoroughFare.isEmpty()) {
                weatherAddress = new Weather.WeatherAddress(cityNameTmp, "", "");
            }
        }
    }
    /**
     * Codes that match no case leave weather at -1 and fall to setNextWeatherType(0). "01d" maps to 1, which has
     * no case below, so it also ends in setNextWeatherType(0). "00d" maps to 0 and then to setNextWeatherType(-1).
     */
    private void setSurfaceViewWeather(@NonNull String icon) {
        // Without a surface view the call does nothing.
        if (WSV == null) { return; }
        // icon code -> intermediate index -> surface animation type
        int weather = -1;
        switch (icon) {
            case "01d":
                weather = 1;
                break;
            case "01n":
                weather = 14;
                break;
            case "02d":
                weather = 3;
                break;
            case "02n":
                weather = 15;
                break;
            case "03d":
                weather = 4;
                break;
            case "03n":
                weather = 16;
                break;
            case "04d":
                weather = 5;
                break;
            case "04n":
                weather = 17;
                break;
            case "09d":
                weather = 7;
                break;
            case "09n":
                weather = 19;
                break;
            case "10d":
                weather = 6;
                break;
            case "10n":
                weather = 18;
                break;
            case "11d":
                weather = 8;
                break;
            case "11n":
                weather = 20;
                break;
            case "13d":
                weather = 9;
                break;
            case "13n":
                weather = 21;
                break;
            case "50d":
                weather = 11;
                break;
            case "50n":
                weather = 23;
                break;
            case "90d":
                weather = 10;
                break;
            case "90n":
                weather = 22;
                break;
            case "91d":
                weather = 12;
                break;
            case "91n":
                weather = 24;
                break;
            case "92d":
                weather = 13;
                break;
            case "92n":
                weather = 25;
                break;
            case "00d":
                weather = 0;
                break;
        }
        // Night codes map to indexes 14 to 25 and then to surface types 20 to 31; day codes map to
        // 3 to 13 and then to 1 to 11, with a few pairs swapped. For example, "10d" gives 6 and
        // then type 5, "09d" gives 7 and then type 4, and "10n" gives 18 and then type 25.
        switch (weather) {
            case 0:
                WSV.setNextWeatherType(-1);
                break;
            case 3:
                WSV.setNextWeatherType(1);
                break;
            case 4:
                WSV.setNextWeatherType(2);
                break;
            case 5:
                WSV.setNextWeatherType(3);
                break;
            case 6:
                WSV.setNextWeatherType(5);
                break;
            case 7:
                WSV.setNextWeatherType(4);
                break;
            case 8:
                WSV.setNextWeatherType(6);
                break;
            case 9:
                WSV.setNextWeatherType(7);
                break;
            case 10:
                WSV.setNextWeatherType(9);
                break;
            case 11:
                WSV.setNextWeatherType(8);
                break;
            case 12:
                WSV.setNextWeatherType(10);
                break;
            case 13:
                WSV.setNextWeatherType(11);
                break;
            case 14:
                WSV.setNextWeatherType(20);
                break;
            case 15:
                WSV.setNextWeatherType(21);
                break;
            case 16:
                WSV.setNextWeatherType(22);
                break;
            case 17:
                WSV.setNextWeatherType(23);
                break;
            case 18:
                WSV.setNextWeatherType(25);
                break;
            case 19:
                WSV.setNextWeatherType(24);
                break;
            case 20:
                WSV.setNextWeatherType(26);
                break;
            case 21:
                WSV.setNextWeatherType(27);
                break;
            case 22:
                WSV.setNextWeatherType(29);
                break;
            case 23:
                WSV.setNextWeatherType(28);
                break;
            case 24:
                WSV.setNextWeatherType(30);
                break;
            case 25:
                WSV.setNextWeatherType(31);
                break;
            default:
                WSV.setNextWeatherType(0);
                break;
        }
    }

    /**
     * Drops the pending operations in CCD.
     */
    public void stop() {
        CCD.clearQueue();
    }

    @Nullable
    private WeatherInfo getWeatherInfoForForecastTime(ChangeWeatherInfoListener l) {
        // Forecast time type 1 selects the 3-hour entry, 2 the 6-hour entry, and any other value
        // the current weather; a missing entry or one of another type gives null.
        int timeType = l.getForecastTimeType();
        String key = OKEY_WEATHER_INFO;
        switch (timeType) {
            case 1:
                key = OKEY_WEATHER_INFO_IN_3_HRS;
                break;
            case 2:
                key = OKEY_WEATHER_INFO_IN_6_HRS;
                break;
        }
        Object o = weatherInformation.get(key);
        WeatherInfo wi = null;
        if (o instanceof WeatherInfo) {
            wi = (WeatherInfo) o;
        }
        return wi;
    }

    /**
     * Reloads data and theme if needed and repaints PNP, then updates every screen from the top
     * down, setting the theme before the weather data. Only the top screen animates, because the
     * lower ones are not visible. The return value is the longest change time in ms among PNP and
     * all screens, and the waiting flags are cleared afterwards, so wait panels appear only on the
     * first pass after new data.
     */
    public synchronized int notifyListeners(boolean animated) {
        if (weatherInformation == null || weatherInformation.get(OKEY_WEATHER_INFO) == null) {
            initFromConfig(true);
        }
        if (currentTheme == null) {
            getCurrentTheme();
        }
        int ret = updatePanelNaturePicture(animated);
        // With no screens, only the PNP time is returned, and the waiting flags stay set.
        if (screens.isEmpty()) { return ret; }
        int lastIndex = screens.size() - 1;
        int panelBGDelay;
        for (int i = lastIndex; i >= 0; i--) {
            final Object screen = screens.get(i);
            if (screen instanceof ChangeThemeListener) {
                ((ChangeThemeListener) screen).setThemeDataProvider(currentTheme);
            }
            if (screen instanceof ChangeWeatherInfoListener) {
                panelBGDelay = updateListener((ChangeWeatherInfoListener) screen,
                        (i == lastIndex && animated));
                if (panelBGDelay > ret) { ret = panelBGDelay; }
            }
        }
        isAqiWaiting = false;
        isCityWaiting = false;
        return ret;
    }

    /**
     * Runs the animated update as a CCD operation and ends that operation only after the longest
     * change time has passed, so queued operations do not start during the animation. The wait
     * runs on a separate thread, and the end callback is posted back to the UI thread.
     */
    public void notifyListeners(MhzSafeAction cbBusyEnded) {
        CCD.runOperation(cbActionEnd -> {
            final int waitTime = notifyListeners(true);
            new Thread(() -> {
                // An interruption ends the wait early; the operation is still ended.
                try { Thread.sleep(waitTime); } catch (InterruptedException ignored) { }
                activity.runOnUiThread(cbActionEnd::action);
            }).start();
        }, cbBusyEnded);
    }

    /**
     * Applies data stored by setWeatherInfoAdditional to the screens as a CCD operation. Type 0
     * does nothing; the bits match setWeatherInfoAdditional, and 0x10 is added internally when UV
     * texts need a redraw.
     */
    public void notifyListenersOfAdditionalInformation(final int type) {
        if (type == 0) { return; }
        CCD.runOperation(cbActionEnd -> {
            if (weatherInformation == null || weatherInformation.get(OKEY_WEATHER_INFO) == null) {
                initFromConfig(true);
            }
            final int infoType;
            // The UV flag is consumed once, so only this pass adds bit 0x10.
            if (isUvIndexNeedUpdate) {
                infoType = type | 0x10;
                isUvIndexNeedUpdate = false;
            }
            else {
                infoType = type;
            }
            for (int i = screens.size() - 1; i >= 0; i--) {
                final Object screen = screens.get(i);
                if (screen instanceof ChangeWeatherInfoListener) {
                    ChangeWeatherInfoListener l = (ChangeWeatherInfoListener) screen;
                    // Only listeners that declare interest in the combined type are touched, and
                    // their wait panel is hidden first.
                    if (l.hasAdditionalInfo(infoType)) {
                        l.showWaitPanelForAdditionalInfo(false, infoType);
                        View listener = l.getListenerView();
                        if (listener != null) {
                            // air quality index
                            if ((infoType & 2) != 0) {
                                updateListenerAQI(l);
                            }
                            // ultraviolet index
                            if ((infoType & 0x10) != 0) {
                                updateListenerUVI(listener, l.getWeatherItemTextIds());
                            }
                            // city name or previously determined geo information
                            if ((infoType & 0xc) != 0) {
                                updateListenerGEO(listener, l.getWeatherItemTextIds());
                            }
                            if (weatherInformation != null) {
                                // The listener receives the caller's type without the internal
                                // 0x10 bit.
                                l.setAdditionalInfo(weatherInformation, type);
                            }
                        }
                    }
                }
            }
            if ((infoType & 0xc) != 0) {
                // The PNP container texts are refreshed as well, since they show the city too.
                updateListenerGEO(PNP.getContainer(), textItems);
            }
            // Ends the operation at once; these text changes have no animation to wait for.
            cbActionEnd.action();
        }, null);
    }

    /**
     * Fills one screen from the current theme and data and returns how many ms its animations
     * take. The status bar is recolored even when the screen has no view. The order is: surface
     * view, panel backgrounds, seasonal decorations, decoration images, background images, weather
     * icons, buttons, item icons, texts, then the listener's own setters.
     */
    private int updateListener(ChangeWeatherInfoListener l, boolean animated) {
        // Local copy of the units field used for the text values below.
        final String unitsFormat = this.unitsFormat;
        Window window = activity.getWindow();
        // The status bar color set by setStatusBarColor takes effect only with translucent status
        // cleared and system-bar backgrounds drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(currentTheme.colorSecondPanelBackground);
        View listener = l.getListenerView();
        // Without a view, nothing else is touched and the delay is 0.
        if (listener == null) { return 0; }

        final WeatherInfo wi = getWeatherInfoForForecastTime(l);
        final int forecastTimeType = l.getForecastTimeType();
        // 0, 3 or 6 hours ahead, used by the air-quality and Kp lookups.
        final int pastHoursAmount = getForecastNextHoursByType(forecastTimeType);
        // Only the screen responsible for the surface drives it. Missing weather sends "00d",
        // which the surface switch turns into type -1.
        if (l.isWeatherSurfaceResponsible()) {
            if (wi != null) {
                setSurfaceViewWeather(wi.weatherIcon);
            }
            else {
                setSurfaceViewWeather("00d");
            }
        }
        // ----------------- панели background -----------------
        int timeMax = 0;

        // background панелей
        int timeT = setListenerPanelsBackground(listener, l.getPanelBackgrounds(), animated);
        // timeMax starts from the panel background time, 1000 ms whenever an animated color change
        // happens.
        timeMax = timeT > 0 ? timeT : timeMax;
        timeT = 0;
        // декоративные изображения, которые зависят от времени года
        ArrayList<DecorationPanelInfo> decorList = l.getDecorationPanels();
        if (decorList != null && decorList.size() > 0) {
            for (DecorationPanelInfo dpi : decorList) {
                // Seasonal decoration images are rebuilt only when the season differs from the one
                // a panel was built for; the panel is then marked with the new season.
                if (dpi.getCreatedForSeason() != currentTheme.getSeason()) {
                    PanelDecorationStatic.createDecorationStaticImages(activity,
                            PNP.getWidth(),
                            PNP.getHeight(),
                            currentTheme.getSeason(),
                            dpi,
                            listener,
                            l.getDecorationImages());
                    dpi.setCreatedForSeason(currentTheme.getSeason());
                }
            }
        }
        // декоративные изображения
        int rawIndex1 = 0;
        int rawIndex2 = 0;
        ArrayList<DecorationImage> listDec = l.getDecorationImages();
        WeatherAppTheme.DecorationImageInfo dii = null;
        // Without animation, only images of imageType 1 are themed, and the change happens at
        // once.
        if (!animated) {
            if (listDec != null && listDec.size() > 0) {
                for (DecorationImage di3 : listDec) {
                    dii = null;
                    if (di3.imageType == 1) {
                        if (di3.imageGroup == 3) {
                            dii = currentTheme.getStaticDecorationImage(rawIndex1, di3.imageGroup);
                            rawIndex1++;
                        } else {
                            dii = currentTheme.getStaticDecorationImage(rawIndex2, di3.imageGroup);
                            rawIndex2++;
                        }
                    }
                    if (dii != null) {
                        boolean restart = false;
                        // A running animation is stopped before the swap and restarted afterwards.
                        if (di3.observable != null) {
                            di3.observable.stopAnimation();
                            restart = true;
                        }
                        if (di3.ivImage != null) {
                            // Pending image data is applied before the new image, so the position
                            // used for sizing is current.
                            if (di3.hasNextDecorationImageData()) {
                                di3.applyNextDecorationImageData();
                            }
                            // Raw images are tinted by setColoredImage and, when a position is
                            // known, sized to its width and height; other images are set from the
                            // resource id.
                            if (dii.isRaw) {
                                if (di3.position == null) {
                                    WeatherAppTheme.setColoredImage(activity,
                                            dii, di3.ivImage);
                                }
                                else {
                                    WeatherAppTheme.setColoredImage(activity, dii,
                                            di3.ivImage, di3.position.getWidth(),
                                            di3.position.getHeight());
                                }
                            }
                            else {
                                di3.ivImage.setImageResource(dii.rid);
                            }
                            di3.setAngleStart(dii.angle);
                            // The rotation is measured from the new start angle, so a changed
                            // image keeps its working angle.
                            di3.ivImage.setRotation((-di3.angleStart) + di3.angleWork);
                            if (restart) {
                                AdapterScreenNaturePicture.setAnimationForDecorationImage(di3);
                            }
                        }
                    }
                }
            }
        }
        else {
            // With animation, every decoration image is themed regardless of imageType and swapped
            // inside a hide/show animation that restarts the image's own animation. Images without
            // a theme image are skipped and add no delay.
            if (listDec != null && listDec.size() > 0) {
                for (DecorationImage di3 : listDec) {
                    dii = null;
                    if (di3.imageGroup == 3) {
                        dii = currentTheme.getStaticDecorationImage(rawIndex1, di3.imageGroup);
                        rawIndex1++;
                    } else {
                        dii = currentTheme.getStaticDecorationImage(rawIndex2, di3.imageGroup);
                        rawIndex2++;
                    }
                    if (dii == null) { continue; }
                    // the start delay follows the counter of the non-cloud images
                    final int delay = (rawIndex2 + 1) * CHANGE_OFFSET_STATIC_DECOR_IMAGE;
                    // Effectively-final copy of dii for the lambda.
                    WeatherAppTheme.DecorationImageInfo dii2 = dii;
                    AnimationHelper.hideShowViewWithAction(di3.ivImage,
                            CHANGE_DURATION_STATIC_DECOR_IMAGE,
                            delay,
                            () -> {
                                if (di3.observable != null) {
                                    di3.observable.stopAnimation();
                                }
                                if (di3.ivImage != null) {
                                    if (di3.hasNextDecorationImageData()) {
                                        di3.applyNextDecorationImageData();
                                    }
                                    if (dii2.isRaw) {
                                        if (di3.position == null) {
                                            WeatherAppTheme.setColoredImage(
                                                    activity,
                                                    dii2, di3.ivImage);
                                        } else {
                                            WeatherAppTheme.setColoredImage(
                                                    activity, dii2,
                                                    di3.ivImage,
                                                    di3.position.getWidth(),
                                                    di3.position.getHeight());
                                        }
                                    } else {
                                        di3.ivImage.setImageResource(dii2.rid);
                                    }
                                    di3.setAngleStart(dii2.angle);
                                    di3.ivImage.setRotation((-di3.angleStart) + di3.angleWork);
                                    AdapterScreenNaturePicture
                                            .setAnimationForDecorationImage(di3);
                                }
                            },
                            null);
                    // The change ends after the start delay plus hide and show. For example, the
                    // first image outside group 3 has rawIndex2 equal to 1, so its delay is 600
                    // and the change lasts 600 + 800 = 1400 ms.
                    timeT = delay + 2 * CHANGE_DURATION_STATIC_DECOR_IMAGE;
                    timeMax = timeT > timeMax ? timeT : timeMax;
                }
            }
        }
        // background изображения
        timeT = setListenerBackgroundImages(listener, l.getBackgroundImages(), animated);
        // Background images take 1200 ms when animated, and weather icons 400 ms.
        timeMax = timeT > timeMax ? timeT : timeMax;
        // изображения состояния погоды
        timeT = setListenerWeatherImages(listener, l.getWeatherImages(), animated);
        timeMax = timeT > timeMax ? timeT : timeMax;
        // ----------------- кнопки -----------------
        SparseIntArray listButtons = l.getButtonItems();
        if (listButtons != null && listButtons.size() > 0) {
            int color = currentTheme.colorCustomRadio;
            // Two shared drawables for all buttons of this screen: shape1 from the radio color,
            // shape2 from the button background color.
            ShapeDrawable shape1 = CustomBackgroundDrawable.createRoundRectDrawable(
                    activity, color, true);
            color = currentTheme.colorButtonBackground;
            ShapeDrawable shape2 = CustomBackgroundDrawable.createRoundRectDrawable(
                    activity, color, false);
            for (int i = 0; i < listButtons.size(); i++) {
                Integer key = listButtons.keyAt(i);
                View v = listener.findViewById(listButtons.get(key));
                // The listed keys get the button background drawable; every other key gets the
                // radio-colored one.
                if (key == 0 ||
                        key == 13 ||
                        key == 23 ||
                        key == 25 ||
                        key == 15 ||
                        key == 16 ||
                        key == 19 ||
                        key == 20 ||
                        key == 30 ||
                        key == 31) {
                    v.setBackground(shape2);
                }
                else {
                    v.setBackground(shape1);
                }
                // air quality button
                if (key == 21 &&
                    v instanceof ImageButton) {
                    // The air-quality button is hidden without data; otherwise its icon reflects
                    // the index level at the screen's forecast time.
                    if (AQI == null) {
                        v.setVisibility(View.GONE);
                    }
                    else {
                        int indexLevel = AirQualityInfo.getAirQualityIndexLevel(AQI, pastHoursAmount);
                        ((ImageButton) v).setImageResource(
                                AirQualityInfo.getButtonItemIconResId(indexLevel, false));
                        v.setVisibility(View.VISIBLE);
                    }
                }
                // Kp index button
                else if (key == 22) {
                    // The Kp button is visible only when Kp data exists.
                    v.setVisibility(KPI == null ? View.GONE : View.VISIBLE);

                }
            }
            // The button size resource converted to dp; when it rounds to 2, the buttons switch to
            // the ic_1_50 icon set, and the air-quality icon is requested with the second flag
            // true.
            if (Math.round(activity.getResources().getDimension(R.dimen.ic_button_item_size) /
                    Resources.getSystem().getDisplayMetrics().density) == 2) {
                for (int i = 0; i < listButtons.size(); i++) {
                    Integer key = listButtons.keyAt(i);
                    // Key 18 keeps its icon; keys absent from the switch keep theirs too.
                    if (key == 18) { continue; }
                    View v = listener.findViewById(listButtons.get(key));
                    if (v instanceof ImageButton) {
                        switch (key) {
                            case 0:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_arrow_left);
                                break;
                            }
                            case 1:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_menu_horz);
                                break;
                            }
                            case 2:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_weather_item_white_uv_index);
                                break;
                            }
                            case 3:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_weather_item_white_dew_point);
                                break;
                            }
                            case 4:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_button_item_units_format);
                                break;
                            }
                            case 5:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_location);
                                break;
                            }
                            case 6:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_button_item_weather_in_another_city);
                                break;
                            }
                            case 7:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_button_item_privacy_policy);
                                break;
                            }
                            case 8:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_arrow_right);
                                break;
                            }
                            case 9:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_button_item_country);
                                break;
                            }
                            case 10:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_button_item_home);
                                break;
                            }
                            // Keys 11 and 26 share one icon.
                            case 11:
                            case 26:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_weather_item_white_month);
                                break;
                            }
                            case 12:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_network_off);
                                break;
                            }
                            case 14:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_location);
                                break;
                            }
                            case 16:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_button_item_home);
                                break;
                            }
                            case 17:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_button_item_wind_rose);
                                break;
                            }
                            case 19:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_button_item_maximize);
                                break;
                            }
                            case 20:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_button_item_minimize);
                                break;
                            }
                            case 21:
                            {
                                int indexLevel = AirQualityInfo.getAirQualityIndexLevel(AQI, pastHoursAmount);
                                ((ImageButton) v).setImageResource(
                                        AirQualityInfo.getButtonItemIconResId(indexLevel, true));
                                break;
                            }
                            case 22:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_button_item_kp_index);
                                break;
                            }
                            case 23:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_button_item_diagram);
                                break;
                            }
                            case 24:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_button_item_new_release);
                                break;
                            }
                            case 27:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_button_item_change_provider);
                                break;
                            }
                            case 31:
                            {
                                ((ImageButton) v).setImageResource(R.drawable.ic_1_50_menu);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The map keys are icon keys for WeatherAppTheme.setWeatherItemIcon, and the values are
        // the ImageView ids; every icon is tinted with the main text color and sized to
        // weather_icon_item_size_more.
        SparseIntArray listWeatherItems = l.getWeatherItemIcons();
        if (listWeatherItems != null && listWeatherItems.size() > 0) {
            int dimIcon2 = activity.getResources().getDimensionPixelSize(R.dimen.weather_icon_item_size_more);
            int color = currentTheme.colorMainText;
            for (int i = 0; i < listWeatherItems.size(); i++) {
                Integer key = listWeatherItems.keyAt(i);
                ImageView iv = listener.findViewById(listWeatherItems.get(key));
                // the wind item takes its icon from the wind direction
                if (key == R.id.weather_item_wind) {
                    key = WeatherAppTheme.getWindDeg(wi != null ? wi.windDeg : -1.0);
                }
                // For the wind item, the key passed here is the result of getWindDeg; a missing
                // wind direction is passed as -1.0.
                WeatherAppTheme.setWeatherItemIcon(activity, key, color, iv, dimIcon2);
            }
        }
        // Text colors are set before the values; both use the same id lists from the listener.
        setListenerMainTextColor(listener, l.getTextIds());
        setListenerWeatherInfo(listener, wi, forecastTimeType, l.getWeatherItemTextIds(),
                unitsFormat);
        // The listener receives the whole map after the shared texts are filled, so its own
        // setters can override them.
        if (weatherInformation != null) {
            if (animated) {
                l.setWeatherInfoAnimated(weatherInformation);
            }
            else {
                l.setWeatherInfo(weatherInformation);
            }
        }
        l.setLocationError(isLocationError);
        l.setNetworkError(isNetworkError);
        // The listener is told a newer release exists whenever the version reported by
        // Subscription.getPlayVersion exceeds 63.
        l.setNewReleaseVersion(Subscription.getPlayVersion(activity) > 63);
        // Bit mask of the pending items to show a wait panel for: 2 for air quality, 4 for the
        // city, matching the bits of setWeatherInfoAdditional.
        int isAQI = 0;
        if (l.hasAdditionalInfo(2) &&
            isAqiWaiting) {
            isAQI = 2;
        }
        if (l.hasAdditionalInfo(4) &&
            isCityWaiting) {
            isAQI |= 4;
        }
        if (isAQI != 0) {
            l.showWaitPanelForAdditionalInfo(true, isAQI);
        }
        // The listener's extra delay is added to the maximum, not compared with it.
        timeMax += l.getAdditionalDelayForUpdatingWithAnimation();
        return timeMax;
    }

    /**
     * Applies the listener's scaling list to its view.
     */
    private void scaleListener(ChangeWeatherInfoListener l) {
        ScalableControl.applyScalingToControls(activity, l.getListenerView(), l.getScalableItems());
    }

    /**
     * Redraws only the air-quality parts of a screen after new AQI data: the first button with key
     * 21, and text items 17 and 18. Unlike updateListener, text item 18 is hidden when there is no
     * data.
     */
    private void updateListenerAQI(ChangeWeatherInfoListener l) {
        View listener = l.getListenerView();
        if (listener == null) { return; }
        final int forecastTimeType = l.getForecastTimeType();
        final int pastHoursAmount = getForecastNextHoursByType(forecastTimeType);
        SparseIntArray listButtons = l.getButtonItems();
        if (listButtons != null && listButtons.size() > 0) {
            // Same dp test as in updateListener, here passed as the icon flag.
            boolean standardIcon = Math.round(activity.getResources().getDimension(R.dimen.ic_button_item_size) /
                    Resources.getSystem().getDisplayMetrics().density) == 2;
            for (int i = 0; i < listButtons.size(); i++) {
                Integer key = listButtons.keyAt(i);
                View v = listener.findViewById(listButtons.get(key));
                if (key == 21 &&
                        v instanceof ImageButton) {
                    if (AQI == null) {
                        v.setVisibility(View.GONE);
                    }
                    else {
                        int indexLevel = AirQualityInfo.getAirQualityIndexLevel(AQI, pastHoursAmount);
                        ((ImageButton) v).setImageResource(
                                AirQualityInfo.getButtonItemIconResId(indexLevel, standardIcon));
                        v.setVisibility(View.VISIBLE);
                    }
                    // Only the first air-quality button is updated.
                    break;
                }
            }
        }

        final ArrayList<Pair<Integer, Integer>> list = l.getWeatherItemTextIds();
        if (list == null || list.size() <= 0) { return; }
        Pair<Integer, Integer> pair;
        int itemType;
        SetText _t;
        View item;
        for (int i = 0; i < list.size(); i++) {
            pair = list.get(i);
            itemType = pair.first;
            int id = pair.second;
            item = listener.findViewById(id);
            if (item == null) { continue; }
            // The SetText reference lets one switch write to both text view kinds; any other view
            // found is cast to TextView.
            if (item instanceof CustomTextView) {
                _t = ((CustomTextView) item)::setText;
            }
            else {
                _t = ((TextView) item)::setText;
            }
            switch (itemType) {
                case 17:
                {
                    if (AQI == null) {
                        item.setVisibility(View.GONE);
                        break;
                    }
                    int index = AirQualityInfo.getAirQualityIndexLevel(AQI, pastHoursAmount);
                    String[] arr = activity.getResources().getStringArray(
                            AirQualityInfo.getLabelArrayResId(true));
                    // The index level selects the label from the string array.
                    _t.setText(arr[index]);
                    item.setVisibility(View.VISIBLE);
                    break;
                }
                case 18:
                {
                    if (AQI == null) {
                        item.setVisibility(View.GONE);
                        break;
                    }
                    // The nearest index is truncated to an int for display.
                    _t.setText("AQI : " + (int) AQI.getNearestAirQualityIndex(pastHoursAmount));
                    item.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Rewrites only city (type 1) and sub-locality (type 2) texts; other types are left alone.
     * With no address, both are cleared.
     */
    private void updateListenerGEO(View listener, ArrayList<Pair<Integer, Integer>> list) {
        if (listener == null) { return; }
        if (list == null || list.size() <= 0) { return; }
        Pair<Integer, Integer> pair;
        int itemType;
        SetText _t;
        View item;
        for (int i = 0; i < list.size(); i++) {
            pair = list.get(i);
            itemType = pair.first;
            int id = pair.second;
            item = listener.findViewById(id);
            if (item == null) { continue; }
            if (item instanceof CustomTextView) {
                _t = ((CustomTextView) item)::setText;
            }
            else {
                _t = ((TextView) item)::setText;
            }
            switch (itemType) {
                case 1:
                {
                    if (weatherAddress != null) {
                        _t.setText(retrieveCityName());
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 2:
                {
                    if (weatherAddress != null) {
                        _t.setText(retrieveSubLocality());
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Rewrites only UV texts from the stored string: type 10 shows it whole, 24 its whole part, 25
     * its fractional part. The placeholders "...", ".." and "." stand in while no UV value exists.
     */
    private void updateListenerUVI(View listener, ArrayList<Pair<Integer, Integer>> list) {
        if (listener == null) { return; }
        if (list == null || list.size() <= 0) { return; }
        Pair<Integer, Integer> pair;
        int itemType;
        SetText _t;
        View item;
        for (int i = 0; i < list.size(); i++) {
            pair = list.get(i);
            itemType = pair.first;
            int id = pair.second;
            item = listener.findViewById(id);
            if (item == null) { continue; }
            if (item instanceof CustomTextView) {
                _t = ((CustomTextView) item)::setText;
            }
            else {
                _t = ((TextView) item)::setText;
            }
            switch (itemType) {
                case 10:
                {
                    Object o = weatherInformation.get(OKEY_ULTRAVIOLET_VALUE);
                    String uvi = "...";
                    uvi = o != null ? o.toString() : uvi;
                    _t.setText(uvi);
                    break;
                }
                case 24:
                {
                    Object o = weatherInformation.get(OKEY_ULTRAVIOLET_VALUE);
                    String uvi = "..";
                    if (o != null) {
                        uvi = WeatherInfo.getWholePartAsString(o.toString());
                        _t.setText(uvi);
                    } else {
                        _t.setText(uvi);
                    }
                    break;
                }
                case 25:
                {
                    Object o = weatherInformation.get(OKEY_ULTRAVIOLET_VALUE);
                    String uvi = ".";
                    if (o != null) {
                        uvi = WeatherInfo.getFractionalPartAsString(o.toString());
                        _t.setText(uvi);
                    } else {
                        _t.setText(uvi);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Colors each panel from the theme by colorType: 0 and 1 use the background color, 2 the first
     * panel color, 3 the second panel color, 5 the button color, and any other type uses bp.value
     * as a literal color. The return value is the longest change time, 1000 ms when any animated
     * color change runs.
     */
    private int setListenerPanelsBackground(View listener, ArrayList<BackgroundPanel> panels,
                                            boolean animated) {
        if (panels == null || panels.size() <= 0) { return 0; }
        View panel;
        BackgroundPanel bp;
        int bgColorC;
        int timeT = 0;
        int timeMax = 0;
        for (int i = 0; i < panels.size(); i++) {
            bp = panels.get(i);
            bgColorC = 0;
            switch (bp.colorType) {
                case 0:
                case 1:
                {
                    bgColorC = currentTheme.colorBackground;
                    break;
                }
                case 2:
                {
                    bgColorC = currentTheme.colorFirstPanelBackground;
                    break;
                }
                case 3:
                {
                    bgColorC = currentTheme.colorSecondPanelBackground;
                    break;
                }
                case 5:
                {
                    bgColorC = currentTheme.colorButtonBackground;
                    break;
                }
                default:
                {
                    bgColorC = bp.value;
                    break;
                }
            }
            // value holds the color offset: 1 - add, 2 - subtract
            if (bp.colorType != 4 && bp.colorChangeType != 0) {
                // The adjustment uses the red, green and blue of value per channel. For example,
                // colorChangeType 2 with a value whose channels are all 16 darkens each channel by
                // 16.
                if (bp.colorChangeType == 1) {
                    bgColorC = WeatherAppTheme.changeIntColorBy(bgColorC,
                            Color.red(bp.value), Color.green(bp.value), Color.blue(bp.value));
                }
                else if (bp.colorChangeType == 2) {
                    bgColorC = WeatherAppTheme.changeIntColorBy(bgColorC,
                            -Color.red(bp.value), -Color.green(bp.value), -Color.blue(bp.value));
                }
            }
            // A panel id missing from the view gives a null view, which changeBgColor skips with a
            // time of 0.
            panel = listener.findViewById(bp.panelId);
            timeT = changeBgColor(panel, bgColorC, animated);
            timeMax = timeT > timeMax ? timeT : timeMax;
        }
        return timeMax;
    }

    /**
     * Sets season images (imageType 0) by colorType 0 to 2 and the static decoration image
     * (imageType 1); entries with id -1 and other types are skipped. An animated season change
     * reports 1200 ms even when its colorType matches no case.
     */
    private int setListenerBackgroundImages(View listener, ArrayList<BackgroundImage> backImages,
                                            boolean animated) {
        if (backImages == null || backImages.size() <= 0) { return 0; }
        BackgroundImage bi;
        int timeMax = 0;
        for (int i = 0; i < backImages.size(); i++) {
            bi = backImages.get(i);
            if (bi.imageId == -1) { continue; }
            ImageView iv = listener.findViewById(bi.imageId);
            if (bi.imageType == 0) {
                if (!animated) {
                    switch (bi.colorType) {
                        case 0:
                        {
                            currentTheme.setSeasonImage(activity, iv, 0);
                            break;
                        }
                        case 1:
                        {
                            currentTheme.setSeasonImage(activity, iv, 1);
                            break;
                        }
                        case 2:
                        {
                            currentTheme.setSeasonImage(activity, iv, 2);
                            break;
                        }
                    }
                }
                else {
                    MhzSafeAction cb = null;
                    switch (bi.colorType) {
                        case 0:
                        {
                            cb = () -> currentTheme.setSeasonImage(activity, iv, 0);
                            break;
                        }
                        case 1:
                        {
                            cb = () -> currentTheme.setSeasonImage(activity, iv, 1);
                            break;
                        }
                        case 2:
                        {
                            cb = () -> currentTheme.setSeasonImage(activity, iv, 2);
                            break;
                        }
                    }
                    if (cb != null) {
                        AnimationHelper.hideShowViewWithAction(iv,
                                CHANGE_DURATION_BACKGROUND_IMAGE,
                                -1,
                                cb,
                                null);
                    }
                    timeMax = 2 * CHANGE_DURATION_BACKGROUND_IMAGE;
                }
            }
            else if (bi.imageType == 1) {
                WeatherAppTheme.DecorationImageInfo dii;
                // The same decoration image (0, 7) that updatePanelNaturePicture hands to PNP as
                // its branch image.
                dii = currentTheme.getStaticDecorationImage(0, 7);
                if (dii.isRaw) {
                    WeatherAppTheme.setColoredImage(activity, dii, iv);
                }
                else {
                    iv.setImageResource(dii.rid);
                }
            }
        }
        return timeMax;
    }

    private int setListenerWeatherImages(View listener, ArrayList<WeatherImage> weatherImages,
                                         boolean animated) {
        // Always the current weather, whatever forecast time the screen shows.
        Object obj = weatherInformation.get(OKEY_WEATHER_INFO);
        WeatherInfo wi = null;
        if (obj instanceof WeatherInfo) {
            wi = (WeatherInfo) obj;
        }
        if (weatherImages == null || weatherImages.size() <= 0) { return 0; }
        WeatherImage wi2;
        ImageView iv;
        int timeMax = 0;
        for (int i = 0; i < weatherImages.size(); i++) {
            wi2 = weatherImages.get(i);
            iv = listener.findViewById(wi2.weatherIconId);
            // Without weather data, every icon is hidden.
            if (wi == null) {
                iv.setVisibility(View.GONE);
                continue;
            }
            iv.setVisibility(View.VISIBLE);
            // colorType 2 icons skip the comparison below and animate on every animated update.
            boolean anim = animated;
            // animate only when the icon shown differs from the new one
            if (anim && wi2.colorType != 2) {
                String currentIcon = wi.weatherIcon == null ? "" : wi.weatherIcon;
                String prevIcon = currentIcon;
                Object o = iv.getTag();
                // Without a String tag the previous icon counts as equal, so the first fill of a
                // view never animates.
                if (o instanceof String) { prevIcon = (String) o; }
                if (currentIcon.contentEquals(prevIcon)) { anim = false; }
            }
            // The tag records the icon shown, for the comparison on the next update.
            iv.setTag(wi.weatherIcon);
            if (anim) {
                MhzSafeAction cb = null;
                final ImageView iv2 = iv;
                switch (wi2.colorType) {
                    case 1:
                    {
                        final WeatherInfo wi22 = wi;
                        // Each color type tints the icon for the layer it sits on: background,
                        // first panel or second panel color.
                        cb = () -> currentTheme.setWeatherIconForLayer(activity, wi22.weatherIcon, iv2, currentTheme.colorBackground);
                        break;
                    }
                    case 2:
                    {
                        final WeatherInfo wi22 = wi;
                        cb = () -> currentTheme.setWeatherIconForLayer(activity, wi22.weatherIcon, iv2, currentTheme.colorFirstPanelBackground);
                        break;
                    }
                    case 3:
                    {
                        final WeatherInfo wi22 = wi;
                        cb = () -> currentTheme.setWeatherIconForLayer(activity, wi22.weatherIcon, iv2, currentTheme.colorSecondPanelBackground);
                        break;
                    }
                }
                if (cb != null) {
                    AnimationHelper.hideShowViewWithAction(iv,
                            CHANGE_DURATION_WEATHER_ICON,
                            -1,
                            cb,
                            null);
                }
                // Hide plus show, 400 ms.
                timeMax = 2 * CHANGE_DURATION_WEATHER_ICON;
            }
            else {
                switch (wi2.colorType) {
                    case 1:
                    {
                        currentTheme.setWeatherIconForLayer(activity, wi.weatherIcon, iv, currentTheme.colorBackground);
                        break;
                    }
                    case 2:
                    {
                        currentTheme.setWeatherIconForLayer(activity, wi.weatherIcon, iv, currentTheme.colorFirstPanelBackground);
                        break;
                    }
                    case 3:
                    {
                        currentTheme.setWeatherIconForLayer(activity, wi.weatherIcon, iv, currentTheme.colorSecondPanelBackground);
                        break;
                    }
                }
            }
        }
        return timeMax;
    }

    /**
     * A view that is both kinds is treated as a TextView, since that check comes first.
     */
    private void setListenerMainTextColor(View listener, ArrayList<Integer> mainTextIds) {
        if (mainTextIds == null || mainTextIds.size() <= 0) { return; }
        View v;
        for (int i = 0; i < mainTextIds.size(); i++) {
            v = listener.findViewById(mainTextIds.get(i));
            if (v == null) { continue; }
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(currentTheme.colorMainText);
            }
            else if (v instanceof CustomTextView) {
                ((CustomTextView) v).setFontColor(currentTheme.colorMainText);
            }
        }
    }
    /**
     * Uses the second panel background color as the text color; only the PNP texts are painted
     * this way.
     */
    private void setListenerSecondTextColor(View listener, ArrayList<Integer> secondTextIds) {
        if (secondTextIds == null || secondTextIds.size() <= 0) { return; }
        View v;
        for (int i = 0; i < secondTextIds.size(); i++) {
            v = listener.findViewById(secondTextIds.get(i));
            if (v == null) { continue; }
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(currentTheme.colorSecondPanelBackground);
            }
            else if (v instanceof CustomTextView) {
                ((CustomTextView) v).setFontColor(currentTheme.colorSecondPanelBackground);
            }
        }
    }
    /**
     * Writes one text per pair by item type; types not listed are left unchanged. Most
     * weather-based types write an empty string when wi is null, while the unit labels, provider
     * name, dew point and wind-direction types are written even without weather.
     */
    private void setListenerWeatherInfo(View listener, WeatherInfo wi, int forecastTimeType,
                                        ArrayList<Pair<Integer, Integer>> list,
                                        @NonNull String unitsFormat) {
        if (list == null || list.size() <= 0) { return; }
        Pair<Integer, Integer> pair;
        int itemType;
        SetText _t;
        View item;
        final int count = list.size();
        Object o;
        final int pastHoursAmount = getForecastNextHoursByType(forecastTimeType);
        for (int i = 0; i < count; i++) {
            pair = list.get(i);
            itemType = pair.first;
            int id = pair.second;
            item = listener.findViewById(id);
            if (item == null) { continue; }
            if (item instanceof CustomTextView) {
                _t = ((CustomTextView) item)::setText;
            }
            else {
                _t = ((TextView) item)::setText;
            }
            switch (itemType) {
                case 0:
                {
                    if (wi != null) {
                        _t.setText(wi.getTempAsString());
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 3:
                {
                    if (wi != null) {
                        _t.setText(wi.getFeelsLikeTempWithoutDegreeAsString());
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 21:
                {
                    if (wi != null) {
                        _t.setText(wi.getTempWithoutDegreeAsString());
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 1:
                {
                    // The address texts need both weather and an address; retrieveCityName and
                    // retrieveSubLocality pick between the address and the nearest stored place.
                    if (wi != null && weatherAddress != null) {
                        _t.setText(retrieveCityName());
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 2:
                {
                    if (wi != null && weatherAddress != null) {
                        _t.setText(retrieveSubLocality());
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 4:
                {
                    if (wi != null) {
                        _t.setText(wi.weatherDetail);
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 5:
                {
                    // Shows the formatted receive time from init, or "..." while none is stored.
                    o = weatherInformation.get(OKEY_DATA_RECEIVED_TIME);
                    String dateText = "...";
                    dateText = o != null ? o.toString() : dateText;
                    _t.setText(dateText);
                    break;
                }
                case 6:
                {
                    if (wi != null) {
                        _t.setText(wi.getWindSpeedAsString());
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 7:
                {
                    // The wind speed unit depends only on the units string, not on the data.
                    _t.setText(activity.getString(WeatherInfo.getUnitsWindSpeed(unitsFormat)));
                    break;
                }
                case 8:
                {
                    if (wi != null) {
                        _t.setText(WeatherInfo.getHumidityAsString(wi.humidity));
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 9:
                {
                    if (wi != null) {
                        _t.setText(WeatherInfo.getOvercastAsString(wi.overcast));
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 10:
                {
                    o = weatherInformation.get(OKEY_ULTRAVIOLET_VALUE);
                    String uvi = "...";
                    uvi = o != null ? o.toString() : uvi;
                    _t.setText(uvi);
                    break;
                }
                case 20:
                {
                    if (KPI == null) {
                        item.setVisibility(View.GONE);
                        break;
                    }
                    // Same 0, 3 or 6 hours as pastHoursAmount.
                    int pastHours = getForecastNextHoursByType(forecastTimeType);
                    _t.setText(KPI.getCurrentKpIndexValue(pastHours));
                    item.setVisibility(View.VISIBLE);
                    break;
                }
                case 14:
                {
                    if (wi != null) {
                        _t.setText(WeatherInfo.getPressureAsString(activity, wi.pressure, false));
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 15:
                {
                    // Russian-language interfaces get the mm Hg label; every other language gets
                    // hPa.
                    if (WeatherInfoManager.getLanguage().contentEquals("ru")) {
                        _t.setText(activity.getString(R.string.units_pressure_mm_hg));
                    }
                    else {
                        _t.setText(activity.getString(R.string.units_pressure_hpa));
                    }
                    break;
                }
                case 16:
                {
                    _t.setText(WeatherInfo.getWindDirLetterDesignation(activity,
                            wi != null ? wi.windDeg : -1.0d, " : ", true, false));
                    break;
                }
                case 32:
                {
                    _t.setText(activity.getString(R.string.weather_label_wind) +
                            " : " +
                            activity.getString(WeatherInfo.getWindDegLetterDesignationResId(
                                    wi != null ? wi.windDeg : -1.0d, false)));
                    break;
                }
                case 12:
                {
                    if (wi != null) {
                        _t.setText(wi.sunRise);
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 13:
                {
                    if (wi != null) {
                        _t.setText(wi.sunSet);
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 17:
                {
                    if (AQI == null) {
                        item.setVisibility(View.GONE);
                        break;
                    }
                    // The index level selects the label from the string array, as in
                    // updateListenerAQI.
                    int index = AirQualityInfo.getAirQualityIndexLevel(AQI, pastHoursAmount);
                    String[] arr = activity.getResources().getStringArray(
                            AirQualityInfo.getLabelArrayResId(true));
                    _t.setText(arr[index]);
                    item.setVisibility(View.VISIBLE);
                    break;
                }
                case 18:
                {
                    // Unlike updateListenerAQI, this type stays visible and shows just "AQI" when
                    // there is no data.
                    _t.setText(AQI == null ? "AQI" :
                            "AQI : " + (int) AQI.getNearestAirQualityIndex(pastHoursAmount));
                    break;
                }
                case 11:
                {
                    // wi is passed even when null; the dew point types 11, 26 and 27 all use
                    // calculateDewPointValue.
                    _t.setText(WeatherInfo.calculateDewPointValue(unitsFormat, wi));
                    break;
                }
                case 30:
                {
                    _t.setText(WeatherInfo.getUnitsTemperature(unitsFormat));
                    break;
                }
                case 24:
                {
                    o = weatherInformation.get(OKEY_ULTRAVIOLET_VALUE);
                    String uvi = "..";
                    if (o != null) {
                        uvi = WeatherInfo.getWholePartAsString(o.toString());
                        _t.setText(uvi);
                    } else {
                        _t.setText(uvi);
                    }
                    break;
                }
                case 25:
                {
                    o = weatherInformation.get(OKEY_ULTRAVIOLET_VALUE);
                    String uvi = ".";
                    if (o != null) {
                        uvi = WeatherInfo.getFractionalPartAsString(o.toString());
                        _t.setText(uvi);
                    } else {
                        _t.setText(uvi);
                    }
                    break;
                }
                case 26:
                {
                    _t.setText(WeatherInfo.getWholePartAsString(
                            WeatherInfo.calculateDewPointValue(unitsFormat, wi)));
                    break;
                }
                case 27:
                {
                    _t.setText(WeatherInfo.getFractionalPartAsString(
                            WeatherInfo.calculateDewPointValue(unitsFormat, wi)));
                    break;
                }
                case 22:
                {
                    if (wi != null) {
                        _t.setText(WeatherInfo.getWholePartAsString(wi.getWindSpeed()));
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 23:
                {
                    if (wi != null) {
                        _t.setText(WeatherInfo.getFractionalPartAsString(wi.getWindSpeed()));
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 31:
                {
                    o = weatherInformation.get(OKEY_DATA_PROVIDER_ID);
                    // Only an Integer provider id yields a name; otherwise the text is empty.
                    _t.setText(o instanceof Integer ? Weather.getWeatherProviderName(activity, (int) o) :
                            "");
                    break;
                }
                case 28:
                {
                    if (wi != null) {
                        _t.setText(WeatherInfo.getOvercastAsString(wi.overcast, false));
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
                case 29:
                {
                    if (wi != null) {
                        _t.setText(WeatherInfo.getHumidityAsString(wi.humidity, false));
                    }
                    else {
                        _t.setText("");
                    }
                    break;
                }
            }
        }
    }
    /**
     * Changes a view's background color and remembers it in the view tag. An animated change runs
     * through ArgbEvaluator for 1000 ms only when the remembered color differs. A view with no tag
     * is treated as already showing the color, so the first call sets it directly and returns 0.
     */
    private int changeBgColor(View v, int color, boolean animation) {
        if (v == null) { return 0; }
        int timeMax = 0;
        int colorOld = color;
        Object obj = v.getTag();
        if (obj instanceof Integer) {
            colorOld = (int) obj;
        }
        if (animation && colorOld != color) {
            ValueAnimator vaColor = ValueAnimator.ofObject(new ArgbEvaluator(), colorOld, color);
            timeMax = CHANGE_DURATION_PANEL_BACKGROUND;
            vaColor.setDuration(CHANGE_DURATION_PANEL_BACKGROUND);
            vaColor.addUpdateListener(animation1 -> v.setBackgroundColor((int) animation1.getAnimatedValue()));
            vaColor.start();
        }
        else {
            v.setBackgroundColor(color);
        }
        // The tag holds the target color as soon as the change begins.
        v.setTag(color);
        return timeMax;
    }

    /**
     * Returns the view of button key 0 on the top screen, or null when there is no such screen, no
     * button list, or no key 0.
     */
    @Nullable
    public View getBackButton() {
        if (screens.isEmpty()) { return null; }
        Object screen = screens.get(screens.size() - 1);
        if (!(screen instanceof ChangeWeatherInfoListener)) { return null; }
        ChangeWeatherInfoListener l = (ChangeWeatherInfoListener) screen;
        SparseIntArray listButtons = l.getButtonItems();
        if (listButtons != null && listButtons.size() > 0) {
            int id = (int) listButtons.get(0, -1);
            if (id == -1) { return null; }
            return l.getListenerView().findViewById(id);
        }
        return null;
    }
    /**
     * The address city is used only when the address has a city and at least one of sub-locality
     * or thoroughfare. Otherwise the stored place with the smallest distance wins (on a tie the
     * earlier one), and without places the bare address city, or an empty string, is returned.
     */
    private String retrieveCityName() {
        String city = "";
        if (weatherAddress == null || (weatherAddress.subLocality.isEmpty() &&
                weatherAddress.thoroughFare.isEmpty()) ||
                weatherAddress.cityName.isEmpty()) {
            if (arrGI != null && arrGI.size() > 0) {
                GeoInfo geo = arrGI.get(0);
                GeoInfo geo2;
                for (int i = 1; i < arrGI.size(); i++) {
                    geo2 = arrGI.get(i);
                    if (geo.getDistance() > geo2.getDistance()) {
                        geo = geo2;
                    }
                }
                city = geo.getCity();
            }
            else {
                city = weatherAddress != null ? weatherAddress.cityName : "";
            }
        }
        else {
            city = weatherAddress.cityName;
        }
        return city;
    }
    /**
     * Follows the same test as retrieveCityName. Without a complete address, it gives the nearest
     * place text formatted by addDistanceToCity, or an empty string when no places exist. With a
     * complete address, it gives the sub-locality, or the thoroughfare when the sub-locality is
     * empty.
     */
    private String retrieveSubLocality() {
        String subLocality = "";
        if (weatherAddress == null || (weatherAddress.subLocality.isEmpty() &&
                weatherAddress.thoroughFare.isEmpty()) ||
                weatherAddress.cityName.isEmpty()) {
            if (arrGI != null && arrGI.size() > 0) {
                GeoInfo geo = arrGI.get(0);
                GeoInfo geo2;
                for (int i = 1; i < arrGI.size(); i++) {
                    geo2 = arrGI.get(i);
                    if (geo.getDistance() > geo2.getDistance()) {
                        geo = geo2;
                    }
                }
                subLocality = geo.addDistanceToCity(
                        activity.getResources().getString(R.string.navigation_km_from_center), false);

            }
        }
        else {
            subLocality = !weatherAddress.subLocality.isEmpty() ?
                    weatherAddress.subLocality : weatherAddress.thoroughFare;
        }
        return subLocality;
    }
    /**
     * Pushes the state only on a change, to all listeners from the bottom of the stack up;
     * updateListener passes it again on every later update.
     */
    public synchronized void setLocationError(boolean isLocationError) {
        if (this.isLocationError == isLocationError) { return; }
        this.isLocationError = isLocationError;
        for (int i = 0; i < screens.size(); i++) {
            final Object screen = screens.get(i);
            if (screen instanceof ChangeWeatherInfoListener) {
                ((ChangeWeatherInfoListener)screen).setLocationError(isLocationError);
            }
        }
    }
    public synchronized void setNetworkError(boolean isNetworkError) {
        if (this.isNetworkError == isNetworkError) { return; }
        this.isNetworkError = isNetworkError;
        for (int i = 0; i < screens.size(); i++) {
            final Object screen = screens.get(i);
            if (screen instanceof ChangeWeatherInfoListener) {
                ((ChangeWeatherInfoListener)screen).setNetworkError(isNetworkError);
            }
        }
    }
    /**
     * Loads an ad into the AdView with id adId in the given view; a missing view or AdView does
     * nothing, and any error is logged.
     */
    private void loadAdView(View listener, int adId) {
        if (listener == null) { return; }
        try {
            AdView adView = listener.findViewById(adId);
            if (adView == null) { return; }
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Throwable err) {
            if (errorLogger != null) {
                errorLogger.action(err);
            }
        }
    }
    /**
     * Repaints the PNP container and returns its change time in ms. Panel colors and background
     * images change only when the theme id differs from the last painted one; the weather icon and
     * texts are redrawn every time with forecast type 0. currentTheme must already be set.
     */
    private int updatePanelNaturePicture(boolean animation) {
        if (this.PNP == null) { return 0; }
        Object o = weatherInformation.get(OKEY_UNITS_FORMAT);
        String unitsFormat = "metric";
        // Units come from the map, defaulting to metric when the entry is missing or null.
        if (weatherInformation.containsKey(OKEY_UNITS_FORMAT) && o != null) {
            unitsFormat = o.toString();
        }
        WeatherInfo wi = null;
        o = weatherInformation.get(OKEY_WEATHER_INFO);
        if (o instanceof WeatherInfo) {
            wi = (WeatherInfo) o;
        }
        int timeT = 0;
        int timeMax = 0;
        if (previousThemeId != currentTheme.themeID) {
            // background панелей, фоновые изображения
            timeT = setListenerPanelsBackground(PNP.getContainer(), panels, animation);
            timeMax = timeT > 0 ? timeT : timeMax;
            // background изображения
            if (animation) {
                // With animation, season images go through the PNP move animation instead of a
                // hide/show fade.
                timeT = setPanelNaturePicturesBackgroundImages(backImages);
            }
            else {
                timeT = setListenerBackgroundImages(PNP.getContainer(), backImages, false);
            }
            timeMax = timeT > timeMax ? timeT : timeMax;
        }
        // изображения состояния погоды
        timeT = setListenerWeatherImages(PNP.getContainer(), weatherImages, animation);
        timeMax = timeT > timeMax ? timeT : timeMax;
        // информация о погоде
        setListenerWeatherInfo(PNP.getContainer(), wi, 0, textItems, unitsFormat);
        // вторые основные текстовые поля
        setListenerSecondTextColor(PNP.getContainer(), secondColorTextIds);
        // PNP receives the theme's flight image and branch image on every call, even when the
        // theme is unchanged.
        PNP.setFlightDecorationImage(currentTheme.getFlightDecorationImage());
        PNP.setBranchDecorationImage(currentTheme.getStaticDecorationImage(0, 7));
        // Recorded last, so a repeat call with the same theme skips the background work.
        previousThemeId = currentTheme.themeID;
        return timeMax;
    }
    /**
     * Runs the season-image change through PNP: a first move over 600 ms; when it completes, the
     * season images are cached and applied, and a second move from position 0 runs with 1200 and
     * 300 passed as its duration data. The returned 2100 ms is 600 + 1200 + 300.
     */
    private int setPanelNaturePicturesBackgroundImages(@Nullable ArrayList<BackgroundImage> list) {
        if (list == null || list.isEmpty()) { return 0; }
        View container = PNP.getContainer();
        int index = PNP.getCurrentSeasonPosition();
        PNP.setImageMoveData(0, index, 8)
                .setImageDurationData(0, 600, -1)
                .animate(() -> {

            // подгрузка в кэш изображений
            MhzAsyncObservable.create(() -> {
                // The cache is filled inside MhzAsyncObservable, while each image is set through
                // View.post, which runs it on the view's UI thread.
                currentTheme.createCacheSeasonImages(activity);
                for (BackgroundImage bi : list) {
                    if (bi.imageId == -1 || bi.imageType != 0) { continue; }
                    ImageView iv = container.findViewById(bi.imageId);
                    switch (bi.colorType) {
                        case 0:
                        {
                            iv.post(() -> currentTheme.setSeasonImage(activity, iv, 0));
                            break;
                        }
                        case 1:
                        {
                            iv.post(() -> currentTheme.setSeasonImage(activity, iv, 1));
                            break;
                        }
                        case 2:
                        {
                            iv.post(() -> currentTheme.setSeasonImage(activity, iv, 2));
                            break;
                        }
                    }
                }
                // The return value is not used.
                return 0;
            }).subscribe();
            PNP
                    .moveImageToPosition(0, 0)
                    .setImageMoveData(0, 0, index)
                    .setImageDurationData(0, 1200, 300)
                    .animate(null);
        });
        return 600 + 1200 + 300;
    }

    /**
     * After this, the next getCurrentTheme call picks a new theme.
     */
    public void resetTheme() {
        currentTheme = null;
        weatherInformation.remove(OKEY_WEATHER_APP_THEME);
    }
    /**
     * A new theme is picked only when none exists or the season changed; its index is random, so
     * repeated calls within one season keep the same theme.
     */
    public void getCurrentTheme() {
        int season = getSeasonByGeoCoordinates();
        if (currentTheme == null || currentTheme.getSeason() != season) {
            currentTheme = getTheme(season);
            weatherInformation.put(OKEY_WEATHER_APP_THEME, currentTheme);
        }
    }
    // 0 - winter, 1 - spring, 2 - summer, 3 - autumn, 4 and 5 - transitional themes
    private int getSeasonByGeoCoordinates() {
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        double lat = 0;
        int ret = 4;
        // Without both coordinates, the result depends on the month alone: 5 from December to
        // February and from June to August, 4 otherwise.
        if (weatherInformation.containsKey(OKEY_LATITUDE) &&
            weatherInformation.containsKey(OKEY_LONGITUDE)) {
            try {
                Object oLatitude = weatherInformation.get(OKEY_LATITUDE);
                Object oLongitude = weatherInformation.get(OKEY_LONGITUDE);

                if (oLatitude != null && oLongitude != null) {
                    // The cast requires the stored latitude to be a Double; any failure falls back
                    // to 4.
                    lat = (double) oLatitude;
                    // Latitudes from -20 to 20 inclusive count as summer all year. Further out,
                    // the quarter decides, mirrored by hemisphere. For example, a latitude of 50
                    // in January gives 0, and -35 in January gives 2.
                    if (lat >= -20 && lat <= 20) {
                        ret = 2;
                    }
                    else {
                        switch (month) {
                            case Calendar.DECEMBER:
                            case Calendar.JANUARY:
                            case Calendar.FEBRUARY:
                            {
                                ret = lat > 0 ? 0 : 2;
                                break;
                            }
                            case Calendar.MARCH:
                            case Calendar.APRIL:
                            case Calendar.MAY:
                            {
                                ret = lat > 0 ? 1 : 3;
                                break;
                            }
                            case Calendar.JUNE:
                            case Calendar.JULY:
                            case Calendar.AUGUST:
                            {
                                ret = lat > 0 ? 2 : 0;
                                break;
                            }
                            case Calendar.SEPTEMBER:
                            case Calendar.OCTOBER:
                            case Calendar.NOVEMBER:
                            {
                                ret = lat > 0 ? 3 : 1;
                                break;
                            }
                        }
                    }
                }
            }
            catch (Throwable e) {
                ret = 4;
            }
        }
        else {
            switch (month) {
                case Calendar.DECEMBER:
                case Calendar.JANUARY:
                case Calendar.FEBRUARY:
                case Calendar.JUNE:
                case Calendar.JULY:
                case Calendar.AUGUST:
                {
                    ret = 5;
                    break;
                }
                default:
                {
                    ret = 4;
                    break;
                }
            }
        }
        return ret;
    }
    /**
     * Number of theme indexes per season; getTheme draws a random index below the count, so winter
     * yields 0 to 5.
     */
    private int getThemeSpringCount() { return 4; }
    private int getThemeSummerCount() { return 1; }
    private int getThemeAutumnCount() { return 1; }
    private int getThemeWinterCount() { return 6; }
    /**
     * Seasons 4 and 5 use summer and spring themes with the first flag set; any unknown value
     * falls back to a plain summer theme.
     */
    private WeatherAppTheme getTheme(int season) {
        WeatherAppTheme theme = null;
        switch (season) {
            case 1:
            {
                theme = getThemeSpringByIndex(
                        (int) (Math.random() * getThemeSpringCount()), false);
                break;
            }
            case 3:
            {
                theme = getThemeAutumnByIndex((int) (Math.random() * getThemeAutumnCount()));
                break;
            }
            case 0:
            {
                theme = getThemeWinterByIndex((int) (Math.random() * getThemeWinterCount()));
                break;
            }
            case 2:
            {
                theme = getThemeSummerByIndex((int) (Math.random() * getThemeSummerCount()), false);
                break;
            }
            case 4:
            {
                theme = getThemeSummerByIndex((int) (Math.random() * getThemeSummerCount()), true);
                break;
            }
            case 5:
            {
                theme = getThemeSpringByIndex((int) (Math.random() * getThemeSpringCount()), true);
                break;
            }
            default:
            {
                theme = getThemeSummerByIndex((int) (Math.random() * getThemeSummerCount()), false);
                break;
            }
        }
        return theme;
    }
    /**
     * The colors are fixed per season; the index only changes themeID, which is index + 100 here,
     * + 200 for spring, + 300 for summer and + 400 for autumn.
     */
    private WeatherAppTheme getThemeWinterByIndex(int index) {
        return new WeatherAppTheme(-198408, -15443043, -16602399, -6639927, -16498044, -16602399,
                0, index + 100);
    }
    private WeatherAppTheme getThemeSpringByIndex(int index, boolean first) {
        // The first flag gives type 5 instead of 1.
        int type = first ? 5 : 1;
        return new WeatherAppTheme(-198408, -14916466, -1413209, -4799542, -10782571, -1413209,
                type, index + 200);
    }
    private WeatherAppTheme getThemeSummerByIndex(int index, boolean first) {
        // The first flag gives type 4 instead of 2.
        int type = first ? 4 : 2;
        return new WeatherAppTheme(-198408, -14004093, -9914320, -6373963, -14652831, -9914320,
                type, index + 300);
    }
    private WeatherAppTheme getThemeAutumnByIndex(int index) {
        return new WeatherAppTheme(-198408, -12297592, -1596605, -5065034, -11446429, -1596605,
                3, index + 400);
    }
    public WeatherAppTheme getThemeFromInformation() {
        // Null when no theme is stored, for instance after resetTheme.
        if (weatherInformation.containsKey(OKEY_WEATHER_APP_THEME)) {
            return (WeatherAppTheme) weatherInformation.get(OKEY_WEATHER_APP_THEME);
        }
        return null;
    }
    public KpIndexInfo getKpIndexFromInformation() { return this.KPI; }
    @NonNull
    public String getCityFromInformation() { return weatherAddress != null ? weatherAddress.cityName : ""; }
    public ArrayList<WeatherInfo> getWeatherInfoHourlyFromInformation() {
        // Null when the key is absent or the stored value is null.
        if (weatherInformation.containsKey(OKEY_WEATHER_FORECAST)) {
            return (ArrayList<WeatherInfo>) weatherInformation.get(OKEY_WEATHER_FORECAST);
        }
        return null;
    }
    public Weather.WeatherAddress getWeatherAddressFromInformation() {
        return weatherAddress;
    }
    public ArrayList<GeoInfo> getGeoInfoListFromInformation() { return arrGI; }
    public double getLatitudeFromInformation() {
        Object o = weatherInformation.get(OKEY_LATITUDE);
        // 0.0 when no coordinate is stored.
        return o instanceof Double ? (double) o : 0.0;
    }
    public double getLongitudeFromInformation() {
        Object o = weatherInformation.get(OKEY_LONGITUDE);
        return o instanceof Double ? (double) o : 0.0;
    }
    public long getGeoReceiptTimeFromInformation() {
        Object o = weatherInformation.get(OKEY_GEO_REC_TIME);
        // The stored text is parsed with a default of 0.
        return o != null ? MyConfigManager.getLongFromString(o.toString(), 0L) : 0L;
    }
    /**
     * Steps to the next theme index within the current season and wraps at the season's count,
     * then stores the theme in the map. Spring cycles 0 to 3, while summer and autumn always give
     * 0. Any season other than 0, 1 or 3 uses summer themes. The screens are not refreshed here.
     */
    public int getNextTheme() {
        currentThemeIndex++;
        switch (currentTheme.getSeason()) {
            case 0:
            {
                if (currentThemeIndex >= getThemeWinterCount()) {
                    currentThemeIndex = 0;
                }
                currentTheme = getThemeWinterByIndex(currentThemeIndex);
                break;
            }
            case 1:
            {
                if (currentThemeIndex >= getThemeSpringCount()) {
                    currentThemeIndex = 0;
                }
                currentTheme = getThemeSpringByIndex(currentThemeIndex, false);
                break;
            }
            case 3:
            {
                if (currentThemeIndex >= getThemeAutumnCount()) {
                    currentThemeIndex = 0;
                }
                currentTheme = getThemeAutumnByIndex(currentThemeIndex);
                break;
            }
            default:
            {
                if (currentThemeIndex >= getThemeSummerCount()) {
                    currentThemeIndex = 0;
                }
                currentTheme = getThemeSummerByIndex(currentThemeIndex, false);
                break;
            }
        }
        weatherInformation.put(OKEY_WEATHER_APP_THEME, currentTheme);
        return currentThemeIndex;
    }
    public void nextSeason() {
        // Moves to the next of seasons 0 to 3 and restarts at index 0; seasons 3, 4 and 5 all wrap
        // to winter.
        int nextSeason = currentTheme.getSeason() + 1;
        if (nextSeason >= 4) { nextSeason = 0; }
        currentThemeIndex = 0;
        switch (nextSeason) {
            case 0:
            {
                currentTheme = getThemeWinterByIndex(currentThemeIndex);
                break;
            }
            case 1:
            {
                currentTheme = getThemeSpringByIndex(currentThemeIndex, false);
                break;
            }
            case 3:
            {
                currentTheme = getThemeAutumnByIndex(currentThemeIndex);
                break;
            }
            default:
            {
                currentTheme = getThemeSummerByIndex(currentThemeIndex, false);
                break;
            }
        }
        weatherInformation.put(OKEY_WEATHER_APP_THEME, currentTheme);
    }
    /**
     * Cycles the surface through 24 icon codes, day codes first and then night codes, wrapping
     * after "92n"; only the surface view changes.
     */
    public void nextWeatherType() {
        final String[] weatherId = new String[] {
                "01d", "02d", "03d", "04d", "09d", "10d", "11d", "13d", "50d", "90d", "91d", "92d",
                "01n", "02n", "03n", "04n", "09n", "10n", "11n", "13n", "50n", "90n", "91n", "92n"
        };
        curWeatherTypeIndex++;
        if (curWeatherTypeIndex >= weatherId.length) {
            curWeatherTypeIndex = 0;
        }
        setSurfaceViewWeather(weatherId[curWeatherTypeIndex]);
    }
    /**
     * Forecast type 1 gives 3 hours, 2 gives 6, and any other value gives 0.
     */
    private int getForecastNextHoursByType(final int forecastTimeType) {
        int pastHoursAmount = 0;
        switch (forecastTimeType) {
            case 1:
                pastHoursAmount = 3;
                break;
            case 2:
                pastHoursAmount = 6;
                break;
        }
        return pastHoursAmount;
    }

    /**
     * Common setter so that CustomTextView and TextView texts can be written through one method
     * reference.
     */
    private interface SetText {
        void setText(CharSequence text);
    }
}
