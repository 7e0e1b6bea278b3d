/*
 * Runs the app's main activity as a state machine held in the int field state. Lifecycle
 * callbacks, button handlers and an inner broadcast receiver move it between start, geolocation
 * wait, weather display, manual country and city choice, another-city preview and error screens.
 * Every screen push, replace and pop goes through screenWeatherInformer. Weather and location work
 * is handed to GeneralService, and its results come back as broadcasts to MainBroadcastReceiver,
 * which is registered in onStart and unregistered in onStop. Country and city lists are fetched
 * over the network, parsed from JSON into letter groups and shown in expandable lists, while
 * settings dialogs write preferences, reschedule the periodic worker and refresh the home-screen
 * widgets.
 */
package talvator.com.weather;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.reactivity.MhzAsyncObservable;
import talvator.com.weather.reactivity.MhzObservable;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.network.MhzNetworkObservable;
import talvator.com.weather.reactivity.ui.AnimationHelper;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeAnimator;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeBehavior;
import talvator.com.weather.reactivity.ui.contentchanging.LinearAnyCCA;
import talvator.com.weather.subscription.Subscription;
import talvator.com.weather.subscription.SubscriptionManager;
import talvator.com.weather.wa.WeatherSurfaceView;
import talvator.com.weather.weatherinfo.WeatherInfoManager;

import org.json.JSONArray;

/**
 * The non-static fields below live only as long as this activity instance. The click-debounce time
 * and the interstitial skip flag are static, so every instance in the process shares them.
 */
public class MainActivity extends AppCompatActivity
{
    private static final String TAG = "===== MainActivity";

    /**
     * Id of the notification channel created in onCreate on API 26 and above; it is public, so
     * code outside this class can post to the same channel.
     */
    public static final String CHANNEL_ID = "WeatherForecastChannelId";

    /**
     * Values of the state field. state starts at 0, which is STATE_START, because int fields
     * default to zero. onStart branches on it to rebuild the screen after the activity was
     * stopped, and the broadcast receiver checks it to decide whether an incoming result changes
     * the screen.
     */
    private static final int
    STATE_START = 0,
    STATE_WAIT_WEATHER = 1, //обновление/получение погоды для выбранной пользователем локации (ручной выбор) + ожидание результата геолакации (сразу после запуска)
    STATE_SHOW_WEATHER = 2,
    STATE_GEO_MANUALLY = 3,
    STATE_NETWORK_ERROR = 4,
    STATE_CHOOSE_COUNTRY = 5,
    STATE_LOAD_CITIES = 6,
    STATE_CHOOSE_CITY = 7,
    STATE_WAIT_WEATHER_FOR_ANOTHER_CITY = 8,
    STATE_SHOW_WEATHER_FOR_ANOTHER_CITY = 9,
    STATE_SHOW_ERROR = 10,
    STATE_SHOW_INTERSTITIAL_FOR_ANOTHER_CITY = 11,
    STATE_WAIT_GEO_LOCATION = 13,
    STATE_WAIT_GEO_LOCATION_DIALOG = 14,
    STATE_SHOW_LOCATION_ERROR = 15;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results with any
     * other request code only reach super there.
     */
    private static final int REQUEST_CODE_FOR_LOCATION_PERMISSIONS = 234;
    /**
     * Minimum gap in milliseconds between two accepted button clicks. The test is a strict
     * greater-than, so a click exactly 1100 ms after the last accepted one is still rejected.
     */
    private static final long MIN_TIME_BETWEEN_THE_BUTTON_CLICK = 1100;
    /**
     * Time of the last accepted click. Being static, one debounce window is shared by all handlers
     * and survives recreation of the activity within the same process.
     */
    private static long lastTimeBtnClick = 0;
    /**
     * Set to true after isNeedInterstitialAd returns true, which forces its next call to return
     * false.
     */
    private static boolean isSkipCheckForInterstitial = false;

    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String INTERSTITIAL_AD_UNIT_ID_DEBUG = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Random gate for interstitials that never allows two in a row. A call right after a true
     * result returns false and clears the flag; otherwise a digit 0..9 is drawn and the result is
     * true for 0..5, about six in ten. Example: draw 3 gives true and sets the flag, the next call
     * gives false, and the one after that draws again.
     */
    private static boolean isNeedInterstitialAd()
    {
        if(MainActivity.isSkipCheckForInterstitial)
        {
            MainActivity.isSkipCheckForInterstitial = false;
            return false;
        }
        else
        {
            // Math.random() is in [0, 1), so the cast yields 0..9 and never 10.
            int mod = (int)(Math.random() * 10);
            Logger.dmna(TAG, "isNeedInterstitialAd : " + mod);
            MainActivity.isSkipCheckForInterstitial = (mod < 6);
            return MainActivity.isSkipCheckForInterstitial;
        }
    }

    /**
     * Debounce used by most click handlers. It returns true and records the time only when more
     * than MIN_TIME_BETWEEN_THE_BUTTON_CLICK has passed since the last accepted click. Rejected
     * taps leave the time unchanged, so a burst of taps does not keep extending the block.
     * Example: a click accepted at T, a tap at T+500 rejected, a tap at T+1200 accepted and made
     * the new reference. The first click always passes because lastTimeBtnClick starts at 0.
     */
    public static boolean isNeedHandleButtonClick()
    {
        long current = System.currentTimeMillis();
        boolean isNeed = (current - MainActivity.lastTimeBtnClick > MainActivity.MIN_TIME_BETWEEN_THE_BUTTON_CLICK);
        if(isNeed)
        {
            MainActivity.lastTimeBtnClick = current;
        }
        return isNeed;
    }

    /**
     * Runs the same test as isNeedHandleButtonClick without recording the time, so a caller can
     * ask whether a click would pass without using up the window.
     */
    public static boolean isNeedHandleButtonClickWithoutWrite()
    {
        long current = System.currentTimeMillis();
        return (current - MainActivity.lastTimeBtnClick > MainActivity.MIN_TIME_BETWEEN_THE_BUTTON_CLICK);
    }

    private int state;
    /**
     * Surface view whose drawing thread is suspended in onPause, resumed in onResume, stopped in
     * onStop and started again in onRestart.
     */
    private WeatherSurfaceView MSV;
    /**
     * Screen stack and weather data holder; every screen push, replace and pop in this class goes
     * through it.
     */
    private ChangeWeatherInfoObservable screenWeatherInformer;
    /**
     * Weather screen created once by the startup thread in onStart and reused by
     * showFragmentWeather; it stays null until that thread has run.
     */
    private AdapterScreenNaturePicture screenWeatherNow;
    /**
     * Guard that lets initAdMobAndInterstitial run its body only once per activity instance.
     */
    private boolean isAdInitialized;

    private MainBroadcastReceiver MBR;

    /**
     * True while the user is choosing or viewing weather for a city other than the saved one. The
     * city click handler and the receiver read it to decide whether results belong to the preview
     * or to the saved location.
     */
    private boolean isAnotherCityPreview = false;

    /**
     * Country groups: 26 parents A..Z, with one child list per parent at the same index. They are
     * kept after the first fetch, so the menu paths can show the list again without a network
     * call.
     */
    private ArrayList<Map<String, String>> countriesParentNodes;
    private ArrayList<ArrayList<Map<String, String>>> countriesChildNodes;
    /**
     * Name of the last tapped country, passed to both the country and the city screens.
     */
    private String countryCachedName;
    private ArrayList<Map<String, String>> citiesParentNodes;
    /**
     * City groups, rebuilt for each country. Parents and children are parallel lists with one
     * entry per distinct first letter.
     */
    private ArrayList<ArrayList<Map<String, String>>> citiesChildNodes;

    /**
     * Radio choices of the units and my-location dialogs. The radio click listeners write them,
     * and the Apply handlers read them.
     */
    private int unitSelectedItem;
    private int mlSelectedItem;

    /**
     * Running spinner animation, or null when none runs; hideLoadingImage uses the null to know
     * there is nothing to stop.
     */
    private MhzObservable<Float> loadingAnimation;

    /**
     * Sets up the layout, locks portrait mode, creates the notification channel, wires the screen
     * animator and weather holder, and schedules the periodic background worker. No screen is
     * chosen here; onStart picks the first screen from state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Subscription.initSubscriptionFromConfig(this);
        Logger.dmna(TAG, "##########");
        WeatherAppTheme.initCacheImageThread(this); //запуск потока кэширования изображений

        //создание канала для нотификации (>= 8-ki)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String description = getResources().getString(R.string.app_notification_channel_description);
            // IMPORTANCE_MIN with the badge turned off keeps this channel quiet. Creating a
            // channel again with the same values performs no operation on the platform, so running
            // this on every onCreate adds nothing new.
            NotificationChannel channel = new NotificationChannel(MainActivity.CHANNEL_ID, "WeatherNotificationChannel", NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(description);
            channel.setShowBadge(false);
            NotificationManager nm = ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE));
            if(nm != null)
            {
                nm.createNotificationChannel(channel);
            }
        }

        MBR = new MainBroadcastReceiver();
        // The animator gets the two frame ids, two LinearAnyCCA instances and the logger
        // callbacks, and is then handed to screenWeatherInformer, which uses it for its screen
        // changes.
        ContentChangeAnimator CCA = new ContentChangeAnimator(this, R.id.frameOne, R.id.frameTwo,
        new LinearAnyCCA(-1, -1, 17, null),
        new LinearAnyCCA(-1, -1, 34, null),
        Logger::dcca, Logger::onErrorLog);
        MSV = findViewById(R.id.msv);
        screenWeatherInformer = new ChangeWeatherInfoObservable(this, CCA, MSV, Logger::onErrorLog);

        Class<? extends ListenableWorker> AWorker = ServiceWorker.class;
        // Interval in minutes comes from the saved geolocation frequency setting, and the flex
        // window is 85% of it, rounded. Example: 120 minutes gives a flex of 102 minutes, so each
        // run may happen in the last 102 minutes of its period.
        int repeatInterval = Geolocation.getLocationIntervalForWorkManager(this); //получаем интервал запроса из конфигурации
        int repeatIntervalFlex = Math.round(repeatInterval * 0.85F);

        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder
        (AWorker, repeatInterval, TimeUnit.MINUTES, repeatIntervalFlex, TimeUnit.MINUTES);
        // After a failed run, WorkManager waits linearly longer before retrying, starting at one
        // hour.
        builder = builder.setBackoffCriteria(BackoffPolicy.LINEAR, 1L, TimeUnit.HOURS);

        PeriodicWorkRequest request = builder.build();
        // The unique name with REPLACE means each onCreate swaps any existing schedule for this
        // request instead of adding a second one.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork
        ("talvator.com.weather", ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    /**
     * Registers the receiver, then rebuilds the screen for the current state. On a fresh instance
     * state is STATE_START and the startup path runs; after onStop the same state value restores
     * the screen shown before.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        Logger.dmna(TAG, "onStart. state = " + state);

        final String LOCATION_SUCCESS = "talvator.com.weather.LOCATION_SUCCESS";
        final String LOCATION_ERROR = "talvator.com.weather.LOCATION_ERROR";
        final String LOCATION_TIMEOUT = "talvator.com.weather.LOCATION_TIMEOUT";

        final String WEATHER_SUCCESS = "talvator.com.weather.WEATHER_SUCCESS";
        final String WEATHER_ADDITIONAL = "talvator.com.weather.ACTION_WEATHER_ADDITIONAL";
        final String WEATHER_ERROR = "talvator.com.weather.WEATHER_ERROR";

        final String WEATHER_FOR_ANOTHER_CITY = "talvator.com.weather.WEATHER_ANOTHER_CITY";
        final String WEATHER_FOR_ANOTHER_CITY_ADDITIONAL = "talvator.com.weather.WEATHER_ANOTHER_CITY_ADDITIONAL";

        //регистрация получателя широковещательных сообщений
        IntentFilter intentFilterWeather = new IntentFilter(LOCATION_SUCCESS);
        intentFilterWeather.addAction(LOCATION_ERROR);
        intentFilterWeather.addAction(LOCATION_TIMEOUT);
        intentFilterWeather.addAction(WEATHER_SUCCESS);
        intentFilterWeather.addAction(WEATHER_ADDITIONAL);
        intentFilterWeather.addAction(WEATHER_ERROR);
        intentFilterWeather.addAction(WEATHER_FOR_ANOTHER_CITY);
        intentFilterWeather.addAction(WEATHER_FOR_ANOTHER_CITY_ADDITIONAL);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The matching
        // unregisterReceiver is in onStop, so each onStart must be paired with one onStop.
        ContextCompat.registerReceiver(this, MBR, intentFilterWeather, ContextCompat.RECEIVER_NOT_EXPORTED);

        //восстановление этапа
        if(state == STATE_START)
        {
            //показываем стартовый экран
            screenWeatherInformer.addFirstScreen(new ScreenStart(this, R.layout.screen_start,
            findViewById(R.id.flMain), Logger::onErrorLog));
            // Startup work runs on a plain background thread, so building the nature panel, the
            // weather screen and the ad setup does not block onStart. The permission and relevance
            // checks are posted back with runOnUiThread once that work is done.
            new Thread
            (() ->
            {
                long cur = System.currentTimeMillis();

                //добавим панель с рисунками природы
                View parent = findViewById(R.id.flMain);
                screenWeatherInformer.createPanelNaturePicture
                (
                parent.getWidth(),
                parent.getHeight(),
                parent,
                Logger::onErrorLog
                );
                // screenWeatherNow is assigned here, so any code that runs before this thread ends
                // sees null; the WEATHER_SUCCESS handler checks for that. A tap on one of its
                // radio buttons notifies listeners again with false.
                screenWeatherNow = new ScreenWeatherNow(this, R.layout.screen_weather,
                findViewById(R.id.flMain), Logger::onErrorLog) //экран погоды "Сейчас"
                .setOnRadioClick(rb ->
                {
                    screenWeatherInformer.notifyListeners(false);
                });

                // Ad SDK setup is skipped while a subscription is active.
                if(!Subscription.isSubscriptionActive(this))
                {
                    initAdMobAndInterstitial();
                }

                long t = System.currentTimeMillis() - cur;
                Logger.dmna(TAG, "time : " + t);

                // Chooses the first step. With the location service enabled, or with no saved
                // location yet, the permission check runs. Otherwise a manually chosen location
                // exists, and only the weather's freshness is checked.
                runOnUiThread(() ->
                {
                    //проверка доступа к геолокации
                    if(Geolocation.isServiceEnabled(this)) //пользователь выбрал автоматическое определение где он находится
                    {
                        checkPermissionsForAccessLocation(); //проверяем, есть ли доступ к геолокации
                    }
                    else //пользователь выбрал вручную указать пункт назначения (страна, город)
                    {
                        if(!Geolocation.isLocationPresentInSharedPreferences(this)) //в настройках нет геолокации (человек впервые попал в прогу)
                        {
                            checkPermissionsForAccessLocation(); //проверяем, есть ли доступ к геолокации
                        }
                        else //в настройках есть геолокация
                        {
                            checkWeatherRelevanceForLocationDisabled(); //проверяем актуальность погоды
                        }
                    }
                });
            })
            .start();
        }
        else if(state == STATE_WAIT_WEATHER)
        {
            // Without saved weather nothing is shown in this branch; a later WEATHER_SUCCESS in
            // STATE_WAIT_WEATHER moves the flow on to the weather screen.
            if(Weather.isWeatherPresentInSharedPreferences(this))
            {
                //восстанавливаем таблицу погоды из SaredPreferences
                screenWeatherInformer.initFromConfig(true);
                //показываем таблицу погоды
                showFragmentWeather();
            }
        }
        else if(state == STATE_SHOW_WEATHER)
        {
            Logger.dmna(TAG, "restartScreen (show weather)");
            //восстанавливаем настройки текущего экрана
            screenWeatherInformer.resetTheme();
            //восстанавливаем информацию по погоде
            screenWeatherInformer.initFromConfig(true);
            //восстанавливаем активности
            screenWeatherInformer.notifyListeners(false);
            //восстанавливаем анимацию текущей активности
            screenWeatherInformer.restartScreen();
            //обновляем погоду если приложение было закрыто слишком давно
            int type = Weather.getWeatherRelevanceType(this);
            // Weather is refreshed only when a location is saved and the weather is not relevant.
            // Relevance types 0 and 1 refresh without the spinner; any other type shows it.
            if(Geolocation.isLocationPresentInSharedPreferences(this))
            {
                if(!Weather.isWeatherRelevance(type))
                {
                    //обновляем погоду в ручную
                    GeneralService.startServiceWeather(this);
                    if(type != 0 && type != 1)
                    {
                        //обновление жеотаргетной погоды не делаем бесшумно
                        showLoadingImage();
                    }
                }
            }
            // Separately, with automatic location on, a stale location starts a new geolocation
            // run.
            if(Geolocation.isServiceEnabled(this))
            {
                if(!Geolocation.isLocationRelevance(this))
                {
                    //в ручную запускаем сервис по определению местоположения
                    GeneralService.startServiceGeolocation(this);
                }
            }
        }
        else if(state == STATE_GEO_MANUALLY || state == STATE_LOAD_CITIES)
        {
            //показываем окно загрузки и заново запрашиваем список стран
            screenWeatherInformer.replaceScreen
            (
            new ScreenWaitWeather(this, R.layout.screen_wait,
            findViewById(R.id.flMain), Logger::onErrorLog),
            true,
            this::getCountriesList
            );
        }
        else if(state == STATE_WAIT_WEATHER_FOR_ANOTHER_CITY)
        {
            Logger.dmna(TAG, "restartScreen (show weather for wait weather for another city)");
            // If the other city's weather already arrived and was saved, it is shown now.
            // Otherwise only the current screen animation restarts, and the WEATHER_ANOTHER_CITY
            // broadcast shows the result when it comes.
            if(Weather.isWeatherForAnotherCityPresentInSharedPreferences(this))
            {
                showWeatherScreenForAnotherCity(Weather.readWeatherForAnotherCityFromSharedPreferences(this));
            }
            else
            {
                screenWeatherInformer.restartScreen();
            }
        }
        else if(state == STATE_SHOW_WEATHER_FOR_ANOTHER_CITY)
        {
            Logger.dmna(TAG, "restartScreen (show weather for another city)");
            if(Weather.isWeatherForAnotherCityPresentInSharedPreferences(this))
            {
                //восстанавливаем информацию по погоде
                screenWeatherInformer.setWeatherInfo(Weather.readWeatherForAnotherCityFromSharedPreferences(this));
            }
            //восстанавливаем активности
            screenWeatherInformer.notifyListeners(false);
            //восстанавливаем анимацию текущей активности
            screenWeatherInformer.restartScreen();
        }
        else if(state == STATE_SHOW_ERROR || state == STATE_CHOOSE_COUNTRY || state == STATE_CHOOSE_CITY)
        {
            Logger.dmna(TAG, "restartScreen");
            screenWeatherInformer.restartScreen();
        }
        else if(state == STATE_SHOW_LOCATION_ERROR)
        {
            // Restores the saved weather, then checks the location again, which leads either to a
            // weather request or to a new geolocation run.
            if(Weather.isWeatherPresentInSharedPreferences(this))
            {
                //восстанавливаем таблицу погоды из SaredPreferences
                screenWeatherInformer.initFromConfig(false);
            }
            checkGeoLocationRelevance();
        }
    }

    /**
     * Resumes the drawing thread and checks subscriptions again; that check does nothing until
     * afterShowFragmentWeather has created the subscription manager.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.dmna(TAG, "onResume");

        //Resume
        if(MSV != null)
        {
            MSV.resumeThread();
        }
        //recheck subs
        obtainingValidSubscriptions();
    }

    /**
     * onStop stopped both the image cache thread and the drawing thread, so both are started again
     * here, before onStart runs.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        Logger.dmna(TAG, "onRestart");
        WeatherAppTheme.initCacheImageThread(this); //запуск потока кэширования изображений
        if(MSV != null)
        {
            MSV.startThreadIfNeeded();
        }
    }

    /**
     * Suspends drawing, stops the spinner and flushes the log. The logger service starts only when
     * something was written or unsent screens remain, and super.onPause is called last.
     */
    @Override
    protected void onPause()
    {
        Logger.dmna(TAG, "onPause");
        //отмена выполняемых потоков
        if(MSV != null)
        {
            MSV.suspendThread();
        }
        hideLoadingImage(); //скрываем анимацию обновления погоды

        boolean flush = Logger.flush(); //запись отладочной информации в лог
        if(flush || Logger.hasScreens()) //если записан лог или если есть невыведенные экраны
        {
            GeneralService.startServiceLogger(getApplicationContext());
        }

        super.onPause();
    }

    /**
     * Undoes onStart: stops drawing, unregisters the receiver registered there, and stops the
     * screen holder and the image cache thread.
     */
    @Override
    protected void onStop()
    {
        Logger.dmna(TAG, "onStop");
        if(MSV != null)
        {
            //удаляем выполняемые потоки которые остановлены
            MSV.stopThread();
        }
        unregisterReceiver(MBR);
        screenWeatherInformer.stop();
        WeatherAppTheme.stopCacheImageThread(); //чистим кэш, останавливаем поток
        super.onStop();
    }

    /**
     * When the top screen exposes a back button, the system back press goes to btnNavigationBack
     * with that view, so both paths behave the same, including the click debounce. Otherwise the
     * default back behavior runs.
     */
    @Override
    public void onBackPressed()
    {
        if(screenWeatherInformer != null)
        {
            View button = screenWeatherInformer.getBackButton();
            if(button != null)
            {
                btnNavigationBack(button);
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Sets up banner ads and loads an interstitial if none is held. On the first call the ad SDK
     * init runs on a low-priority background thread (MIN_PRIORITY + 2, which is 3), and the view
     * work is posted to the main thread; later calls go to the main thread directly.
     */
    private void initAdsInApp()
    {
        if(!isAdInitialized)
        {
            Runnable run = () ->
            {
                Logger.dmna(TAG, "Init Ads");
                initAdMobAndInterstitial();
                runOnUiThread
                (() ->
                {
                    screenWeatherInformer.CCD.createAdBannerManager
                    (
                    this,
                    findViewById(R.id.flMain),
                    R.id.flBannersContainer
                    );
                    // A loaded ad may already be held, in which case no new load is requested.
                    if(interstitialAd == null)
                    {
                        //если объявление в данный момент не готово
                        //прогрузим его
                        screenWeatherInformer.CCD.runOperation
                        (
                        action ->
                        {
                            // The load starts inside runOperation, and action.action() is called
                            // right after that, without waiting for the ad to arrive.
                            loadInterstitialAd();
                            action.action();
                        },
                        null
                        );
                    }
                });
            };
            Thread t = new Thread(run);
            t.setPriority(Thread.MIN_PRIORITY + 2);
            t.start();
        }
        else
        {
            runOnUiThread
            (() ->
            {
                screenWeatherInformer.CCD.createAdBannerManager
                (
                this,
                findViewById(R.id.flMain),
                R.id.flBannersContainer
                );
                if(interstitialAd == null)
                {
                    //если объявление в данный момент не готово
                    //прогрузим его
                    screenWeatherInformer.CCD.runOperation
                    (
                    action ->
                    {
                        loadInterstitialAd();
                        action.action();
                    },
                    null
                    );
                }
            });
        }
    }

    //Реклама (AdMob)
    private InterstitialAdLoadCallback adLoadCallback;
    /**
     * Loaded ad ready to show, or null. onAdLoaded sets it, and dismissing a shown ad clears it.
     */
    private InterstitialAd interstitialAd;

    /**
     * Runs once per instance because of isAdInitialized. It initializes the ad SDK and builds
     * adLoadCallback; loadInterstitialAd passes that field to every load, so this method must have
     * run first.
     */
    private void initAdMobAndInterstitial()
    {
        if(isAdInitialized)
        {
            return;
        }
        isAdInitialized = true;

        MobileAds.initialize(this, initializationStatus -> {});

        Logger.dmna(TAG, "Initialized: AdMob");

        //стандартное объявление на весь экран
        adLoadCallback = new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interAd)
            {
                super.onAdLoaded(interAd);
                // Stores the ad for later show calls and attaches the dismiss handler, which
                // clears it and moves the flow on.
                interstitialAd = interAd;
                //действия после взаимодействия с объявлением
                interAd.setFullScreenContentCallback(new FullScreenContentCallback()
                {
                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        super.onAdDismissedFullScreenContent();
                        Logger.dmna(TAG, "Inter Ad closed");
                        // The field is cleared before continuing, so the next check sees that a
                        // fresh ad has to be loaded.
                        interstitialAd = null;
                        //показываем экран или продолжаем работу
                        showScreenAfterInterstitialAd();
                    }
                });
                Logger.dmna(TAG, "Inter Ad loaded");
            }
        };
        Logger.dmna(TAG, "Initialized: Inter Ad");
    }

    /**
     * Starts a load only when no ad is held; the result arrives later through adLoadCallback.
     */
    private void loadInterstitialAd()
    {
        if(interstitialAd == null)
        {
            InterstitialAd.load(this, MainActivity.INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(), this.adLoadCallback);
        }
    }

    //SubscriptionManager -----------------------------start

    private SubscriptionManager SM;

    /**
     * Queries subscriptions asynchronously. When the query completes, an active subscription
     * disposes the banner manager and an inactive one starts ad setup. It returns at once while SM
     * is null, which is the case until afterShowFragmentWeather first runs.
     */
    private void obtainingValidSubscriptions()
    {
        //проверка на Активность Подписки
        if(SM == null)
        {
            return;
        }
        SM.querySubscriptionsAsync
        (
        () ->
        {
            if(Subscription.isSubscriptionActive(this))
            {
                Logger.dmna(TAG, "Subs Active: " + Subscription.getSubscription(this).toString());
                screenWeatherInformer.CCD.disposeAdBannerManager(); //закончим работу с рекламой
            }
            else
            {
                Logger.dmna(TAG, "No active subs");
                initAdsInApp();
            }
        }
        );
    }

    //SubscriptionManager -----------------------------end

    /**
     * Проверка доступа к геолокации.
     * Если доступа нет, запрашивает его.
     * Результат запроса будет возвращен в методе onRequestPermissionsResult().
     */
    private void checkPermissionsForAccessLocation()
    {
        Logger.dmna(TAG, "checkPermissionsForAccessLocation");
        //проверка есть или доступа к геолокации
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED)
        {
            //допуск к геопозиции не дан
            ActivityCompat.requestPermissions(
            this,
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION},
            MainActivity.REQUEST_CODE_FOR_LOCATION_PERMISSIONS
            );
        }
        else
        {
            //допуск к геопозиции есть
            Geolocation.saveLocationServiceDisableStatus(this, false); //указываем что геолокация включена
            // With the permission already granted, the flow goes straight to the weather freshness
            // check rather than to geolocation.
            checkWeatherRelevance();
        }
    }

    /**
     * Обрабатывает результаты запроса требуемых разрешений.
     * Данный метод всегда вызывается после запроса прав доступа,
     * независимо от диалогового окна, отображаемого для пользователя.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.dmna(TAG, "onRequestPermissionsResult");
        if(requestCode == MainActivity.REQUEST_CODE_FOR_LOCATION_PERMISSIONS) //ответ на запрос доступа
        {
            // An interrupted request returns empty results and is not a grant.
            if(grantResults.length == 0)
            {
                onRefusedPermissionsAccessLocation(); //отказано в получении доступа к сервису геолокации
                return;
            }
            // A single denied entry counts as a refusal and marks the location service as
            // disabled; the flow continues only when every entry is granted.
            for(int i = 0; i < grantResults.length; i++)
            {
                if(grantResults[i] == PackageManager.PERMISSION_DENIED) //если допуск получен не был
                {
                    Geolocation.saveLocationServiceDisableStatus(this, true); //указываем что геолокация выключена
                    onRefusedPermissionsAccessLocation(); //отказано в получении доступа к сервису геолокации
                    return;
                }
            }

            //получаем доступ к сервису геоопределения
            Geolocation.saveLocationServiceDisableStatus(this, false); //указываем что геолокация включена
            // After a fresh grant the weather freshness check is skipped, and a location is
            // fetched directly.
            getLastKnownGeolocation(); //вызываем надежный метод получения последней локации
        }
    }

    /**
     * Проверяем погоду
     * Да - показываем
     * Нет - проверяем локацию
     */
    private void checkWeatherRelevance()
    {
        Logger.dmna(TAG, "checkWeatherRelevance");
        if(Weather.isWeatherRelevance(this)) //проверяем на свежесть погоду
        {
            showFragmentWeather(); //погода свежая, показываем
        }
        else
        {
            checkGeoLocationRelevance();
        }
    }

    /**
     * Проверяем локацию
     * Да - обновляем погоду
     * Нет - вызываем надежный метод - getLastKnownGeolocation(); (далее обновляем погоду)
     */
    private void checkGeoLocationRelevance()
    {
        Logger.dmna(TAG, "checkGeoLocationRelevance");
        if(Geolocation.isLocationRelevance(this)) //проверяем на свежесть локацию
        {
            weatherRequestAndShowPrevWeather(); //локация свежая, значит можно получить по ней погоду и показать ее при этом (если она есть)
        }
        else
        {
            getLastKnownGeolocation();
        }
    }

    /**
     * Вызываем надежный метод - getLastKnownLocation(); (далее обновляем погоду)
     */
    private void getLastKnownGeolocation()
    {
        Logger.dmna(TAG, "getLastKnownGeolocation");
        // The block runs asynchronously: it starts the geolocation service and returns the last
        // known location. The result goes to onLastLocationRetrieved, and any failure goes to
        // onLastLocationError.
        MhzAsyncObservable.create
        (
        () ->
        {
            //запуск службы геолокации
            GeneralService.startServiceGeolocation(this);
            return Geolocation.getLastKnownLocation(this);
        },
        Logger::onErrorLog
        )
        .subscribe
        (
        this::onLastLocationRetrieved,
        this::onLastLocationError
        );
    }

    /**
     * Shows saved weather when it exists and has not expired, then requests a refresh. Otherwise
     * it shows the wait screen in STATE_WAIT_WEATHER and requests weather, leaving it to the
     * WEATHER_SUCCESS broadcast to show the result.
     */
    private void weatherRequestAndShowPrevWeather()
    {
        Logger.dmna(TAG, "weatherRequestAndShowPrevWeather");
        int type = Weather.getWeatherRelevanceType(this);
        if(Weather.isWeatherPresentInSharedPreferences(this) && Weather.isWeatherNotExpire(type))
        {
            //погода в SharedPreferences есть и она не ровная и годится для отображения сейчас
            showFragmentWeather
            (() ->
            {
                //обновляем погоду в ручную
                GeneralService.startServiceWeather(this);
                if(type != 0 && type != 1)
                {
                    //обновление жеотаргетной погоды не делаем бесшумно
                    showLoadingImage();
                }
            });
        }
        else
        {
            //в SharedPreferences нет погоды или она устарела
            //запускаем сбор погоды и в это время отображаем пользователю окно загрузки
            state = STATE_WAIT_WEATHER;
            // The weather service starts only in the action passed to replaceScreen, after the
            // wait screen change has been requested.
            screenWeatherInformer.replaceScreen
            (
            new ScreenWaitWeather(this, R.layout.screen_wait,
            findViewById(R.id.flMain), Logger::onErrorLog),
            true,
            () ->
            {
                GeneralService.startServiceWeather(this);
            }
            );
        }
    }

    /**
     * Отображаем погоду
     */
    private void showFragmentWeather()
    {
        showFragmentWeather(this::afterShowFragmentWeather);
    }

    /**
     * Sets STATE_SHOW_WEATHER before the screen change, clears the another-city mark on the
     * weather screen and replaces the whole stack with it; action is passed through to
     * replaceAllScreens.
     */
    private void showFragmentWeather(MhzSafeAction action)
    {
        Logger.dmna(TAG, "showFragmentWeather");
        state = STATE_SHOW_WEATHER;
        screenWeatherNow.setAnotherCityPreview(false);
        screenWeatherInformer.replaceAllScreens
        (
        screenWeatherNow,
        true,
        action
        );
    }

    /**
     * Действие после показа погоды
     */
    private void afterShowFragmentWeather()
    {
        // Creates the subscription manager on the first call only, and queries subscriptions then;
        // later calls only initialize the banner manager again. It runs after weather is shown and
        // from the receiver after fresh weather.
        Logger.dmna(TAG, "afterShowFragmentWeather");
        //менеджер покупок
        if(SM == null)
        {
            SM = new SubscriptionManager(this);
            obtainingValidSubscriptions();
        }

        screenWeatherInformer.CCD.initAdBannerManager();
    }

    public void btnTestClick(View view)
    {
    }

    /**
     * Продолжение цепочки выполнения
     */
    private void getCountriesList()
    {
        // Sets STATE_GEO_MANUALLY, so onStart starts this fetch again if the activity is stopped
        // midway. The URL carries the user token; success goes to handleCountriesList and any
        // error to showScreenError.
        Logger.dmna(TAG, "getCountriesList");
        state = STATE_GEO_MANUALLY;
        String urlCountries = WeatherInfoManager.getCountriesListUrl
                (this, Subscription.getUserToken(this));
        MhzNetworkObservable
        .create(this, new String[]{urlCountries})
        .subscribe
        (
        this::handleCountriesList,
        this::showScreenError
        );
    }

    /**
     * Parses a JSON array of objects with keys n and c, stored as childName and countryCode, into
     * 26 letter groups. It throws on a bad encoding or bad JSON, and handleCountriesList turns
     * that into the error screen.
     */
    private void makeCountriesList(byte[] bytes) throws Exception
    {
        String s = new String(bytes, 0, bytes.length, "UTF8");
        JSONArray joCountries = new JSONArray(s);

        countriesParentNodes = new ArrayList<>();
        countriesChildNodes = new ArrayList<>();

        // 65 is the char code of 'A', so n = 0..25 gives the groups 'A'..'Z'. Every letter gets a
        // group, even when no country starts with it.
        for(int n = 0; n < 26; n ++) //заполняем словарь алфавитом
        {
            Map<String, String> itemParent = new HashMap<>();
            itemParent.put("parentName", Character.toString((char)(65 + n)));
            countriesParentNodes.add(itemParent);
            ArrayList<Map<String, String>> itemsChild = new ArrayList<>();
            countriesChildNodes.add(itemsChild);
        }

        for(int i = 0; i < joCountries.length(); i ++)
        {
            Map<String, String> itemChild = new HashMap<>();
            String nameCur = joCountries.getJSONObject(i).getString("n");
            String codeCur = joCountries.getJSONObject(i).getString("c");
            itemChild.put("childName", nameCur);
            itemChild.put("countryCode", codeCur);
            // Group index from the first character: 'C' (67) gives 2. Names that start beyond 'Z',
            // such as lowercase or non-Latin letters, give an index above 25 and are left out by
            // the check below.
            int index = nameCur.charAt(0) - 65;
            if(index <= countriesChildNodes.size() - 1)
            {
                //заносим название страны в группу по первой букве
                countriesChildNodes.get(index).add(itemChild);
            }
        }
    }

    /**
     * Builds an expandable list adapter from the cached country groups, mapping parentName and
     * childName to tvText1 in their row layouts. A tap on a child caches the country name and
     * loads that country's cities; state becomes STATE_CHOOSE_COUNTRY only in the action after the
     * screen change.
     */
    private void showCountriesList()
    {
        Logger.dmna(TAG, "showCountriesList");
        SimpleExpandableListAdapter sela = new SimpleExpandableListAdapter(this,
        countriesParentNodes,
        R.layout.list_item_expandable,
        new String[]{"parentName"},
        new int[]{R.id.tvText1},
        countriesChildNodes,
        R.layout.list_item,
        new String[]{"childName"},
        new int[]{R.id.tvText1});

        ScreenSelectCountry ssc = (ScreenSelectCountry)new ScreenSelectCountry(this, R.layout.screen_select_country,
        findViewById(R.id.flMain), Logger::onErrorLog, sela);
        ssc.setCachedCountryName(countryCachedName);

        //обрабатываем нажатие на кнопку
        ssc.setOnChildClickListener((parent, v, groupPosition, childPosition, id) ->
        {
            //показываем города по кнопке
            String countryCode = countriesChildNodes.get(groupPosition).get(childPosition).get("countryCode");
            countryCachedName = countriesChildNodes.get(groupPosition).get(childPosition).get("childName");
            ssc.setCachedCountryName(countryCachedName);
            getCitiesList(countryCode);
            return true;
        });
        screenWeatherInformer.replaceScreen
        (
        ssc,
        true,
        () ->
        {
            state = STATE_CHOOSE_COUNTRY;
        }
        );
    }

    /**
     * Parsing and showing share one try block, so a parse failure skips showing the list; any
     * Throwable goes to the error screen.
     */
    private void handleCountriesList(byte[] bytes)
    {
        Logger.dmna(TAG, "handleCountriesList");
        try
        {
            makeCountriesList(bytes);
            showCountriesList();
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Sets STATE_LOAD_CITIES, adds a wait screen on top of the country list and fetches the cities
     * in the action after it. Because the wait screen is added, not replaced, the country list
     * stays underneath.
     */
    private void getCitiesList(String countryCode)
    {
        Logger.dmna(TAG, "getCitiesList : " + countryCode);
        state = STATE_LOAD_CITIES;
        try
        {
            screenWeatherInformer.addScreen
            (
            new ScreenWaitWeather(this, R.layout.screen_wait,
            findViewById(R.id.flMain), Logger::onErrorLog),
            true,
            () ->
            {
                String urlCities = WeatherInfoManager.getCitiesListUrl
                (this, Subscription.getUserToken(this), countryCode);
                MhzNetworkObservable
                .create(this, new String[]{urlCities}, Logger::onErrorLog)
                .subscribe
                (
                this::handleCitiesList,
                this::showScreenError
                );
            }
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Parses a JSON array with keys n, lt and ln into groups by first character, in the order
     * letters first appear rather than alphabetically. Example: Bonn, Aachen, Berlin give group B
     * with Bonn and Berlin, then group A with Aachen.
     */
    private void makeCitiesList(byte[] bytes) throws Exception
    {
        String s = new String(bytes, 0, bytes.length, "UTF8");
        JSONArray joCities = new JSONArray(s);

        citiesParentNodes = new ArrayList<>();
        citiesChildNodes = new ArrayList<>();
        for(int i = 0; i < joCities.length(); i ++)
        {
            Map<String, String> itemChild = new HashMap<>();
            String cityName = joCities.getJSONObject(i).getString("n");
            // Entries with an empty name or the name "-" are skipped, which also keeps
            // substring(0, 1) below from failing on an empty string.
            if(cityName.isEmpty()){continue;}
            if(cityName.contentEquals("-")){continue;}
            String cityLat = joCities.getJSONObject(i).getString("lt");
            String cityLon = joCities.getJSONObject(i).getString("ln");
            itemChild.put("childName", cityName);
            itemChild.put("lat", cityLat);
            itemChild.put("lon", cityLon);

            int index = 0;
            boolean find = false;
            String firstLetter = cityName.substring(0, 1);

            // Linear search over the existing groups. When the loop ends without a match, index
            // equals the group count and is set below to the new group.
            for(; index < citiesParentNodes.size(); index ++)
            {
                if(firstLetter.contentEquals(citiesParentNodes.get(index).get("parentName")))
                {
                    find = true;
                    break;
                }
            }

            if(!find)
            {
                Map<String, String> itemParent = new HashMap<>();
                itemParent.put("parentName", firstLetter);
                citiesParentNodes.add(itemParent);
                // A new parent and its child list are appended together, which keeps both lists
                // aligned by index.
                index = citiesParentNodes.size() - 1;
                ArrayList<Map<String, String>> itemsChild = new ArrayList<>();
                citiesChildNodes.add(itemsChild);
            }
            //заносим название города в группу по первой букве
            citiesChildNodes.get(index).add(itemChild);
        }
    }

    /**
     * Shows the parsed cities. A tap on a city either starts an another-city preview or saves the
     * city as the location, then shows a wait screen and starts the weather fetch through
     * loadInterstitialAdsAndStartWeatherService.
     */
    private void showCitiesList()
    {
        Logger.dmna(TAG, "showCitiesList");
        SimpleExpandableListAdapter sela = new SimpleExpandableListAdapter
        (this,
        citiesParentNodes,
        R.layout.list_item_expandable,
        new String[]{"parentName"},
        new int[]{R.id.tvText1},
        citiesChildNodes,
        R.layout.list_item,
        new String[]{"childName"},
        new int[]{R.id.tvText1});
        ScreenSelectCity ssc = (ScreenSelectCity)new ScreenSelectCity(this, R.layout.screen_select_city,
        findViewById(R.id.flMain), Logger::onErrorLog, sela);
        ssc.setCachedCountryName(countryCachedName);

        //обрабатываем нажатие на кнопку
        ssc.setOnChildClickListener((parent, v, groupPosition, childPosition, id) ->
        {
            //выбираем город и вернемся в погоду
            String lat = citiesChildNodes.get(groupPosition).get(childPosition).get("lat");
            String lon = citiesChildNodes.get(groupPosition).get(childPosition).get("lon");
            // In preview mode the saved location stays as it is, and only the old preview data is
            // erased.
            if(isAnotherCityPreview)
            {
                //погода для другого города
                state = STATE_WAIT_WEATHER_FOR_ANOTHER_CITY;
                //стираем сохраненные данные по погоде
                Weather.clearWeatherForAnotherCityInSharedPreferences(this);
            }
            else
            {
                //заносим в SaredPreferences координаты выбранного города
                Geolocation.saveLocationToSharedPreferences(this, lat, lon, 0L);
                //стираем сохраненные данные по погоде
                Weather.clearWeatherInfoInSharedPreferences(this);
                // The location was saved with time 0L and the old weather erased before the fetch,
                // so the next weather request targets this city.
                state = STATE_WAIT_WEATHER;
            }
            //показываем окно загрузки и запрашиваем погоду
            screenWeatherInformer.replaceScreen
            (
            STATE_SHOW_WEATHER,
            new ScreenWaitWeather(this, R.layout.screen_wait,
            findViewById(R.id.flMain), Logger::onErrorLog),
            false,
            () ->
            {
                // isAnotherCityPreview is read when this action runs, not when the tap happened.
                loadInterstitialAdsAndStartWeatherService(lat, lon, isAnotherCityPreview);
            }
            );
            return true;
        });

        // The first argument is 0 when the top screen's name is ScreenSelectCountry and 1
        // otherwise. STATE_CHOOSE_CITY is set only after the screen change.
        screenWeatherInformer.replaceScreen
        (
        screenWeatherInformer.getTopScreenName().contentEquals("ScreenSelectCountry") ? 0 : 1,
        ssc,
        true,
        () ->
        {
            state = STATE_CHOOSE_CITY;
        }
        );
    }

    private void handleCitiesList(byte[] bytes)
    {
        Logger.dmna(TAG, "handleCitiesList");
        try
        {
            makeCitiesList(bytes);
            showCitiesList();
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    //методы обратной связи с вьюшками начинаются с btnXxxXxxClick
    //методы которые связаны с меню начинаются с onMenuItemXxxXxx

    private void showScreenInterstitialWithAd()
    {
        // Shows the interstitial placeholder screen, then the ad if one is held. If the ad was
        // cleared in the meantime, the flow continues as if it had just closed.
        Logger.dmna(TAG, "showScreenInterstitialWithAd");
        screenWeatherInformer.replaceScreen
        (
        new ScreenInterstitial(this, R.layout.screen_interstitial,
        findViewById(R.id.flMain), Logger::onErrorLog),
        true ,
        () ->
        {
            if(interstitialAd != null)
            {
                interstitialAd.show(this);
            }
            else
            {
                showScreenAfterInterstitialAd();
            }
        }
        );
    }

    /**
     * Called after an ad closes or when none could be shown. After an another-city interstitial it
     * pops screens with removeScreensAndShowTopRemaining and sets
     * STATE_SHOW_WEATHER_FOR_ANOTHER_CITY; otherwise it pops the placeholder and returns to
     * STATE_SHOW_WEATHER.
     */
    private void showScreenAfterInterstitialAd()
    {
        Logger.dmna(TAG, "showScreenAfterInterstitialAd");
        if(state == STATE_SHOW_INTERSTITIAL_FOR_ANOTHER_CITY)
        {
            screenWeatherInformer.removeScreensAndShowTopRemaining
            (
            STATE_SHOW_WEATHER,
            () ->
            {
                state = STATE_SHOW_WEATHER_FOR_ANOTHER_CITY;
            }
            );
        }
        else
        {
            screenWeatherInformer.removeScreenAndShowPrevious(() ->
            {
                state = STATE_SHOW_WEATHER;
            });
        }
    }

    /**
     * Загружаем Interstitial рекламу (пытаемся) и запускаем обновление погоды.
     * @param lat широта
     * @param lon долгота
     * @param isWeatherForAnotherCity это погода для выбранного пользователем другого города?
     */
    private void loadInterstitialAdsAndStartWeatherService
    (
    String lat,
    String lon,
    boolean isWeatherForAnotherCity
    )
    {
        // When no ad is held and no subscription is active, an ad load starts, and a helper thread
        // waits for the ad before starting the weather service. The service therefore starts only
        // after the ad arrived or the wait ran out; otherwise it starts at once.
        if(interstitialAd == null && !Subscription.isSubscriptionActive(this))
        {
            loadInterstitialAd();
            Thread t = new Thread(() ->
            {
                try
                {
                    //Ожидаем прогрузки объявления
                    int i = 0;
                    // Polls every 200 ms for at most 50 rounds, which is 50 × 200 ms = 10 s. An
                    // interrupt ends the wait early, and the service still starts after it.
                    while(interstitialAd == null)
                    {
                        if(i >= 50){break;} //но не более 10 сек
                        Thread.sleep(200);
                        i ++;
                    }
                }
                catch(InterruptedException ignored) {}
                //обновляем погоду в ручную
                if(isWeatherForAnotherCity && lat != null && lon != null)
                {
                    //обновляем погоду для выбранного пользователем другого города в ручную
                    GeneralService.startServiceWeather(this, lat, lon);
                }
                else
                {
                    //обновляем погоду для той локации с которой приходит и которая находится в SharedPreferences
                    //Вероятно, выбранный пользователем город был сразу же записан в Geolocation.saveLocationToSharedPreferences()
                    GeneralService.startServiceWeather(this);
                }
            });
            t.start();
        }
        else
        {
            //обновляем погоду в ручную
            if(isWeatherForAnotherCity && lat != null && lon != null)
            {
                //обновляем погоду для выбранного пользователем другого города в ручную
                GeneralService.startServiceWeather(this, lat, lon);
            }
            else
            {
                //обновляем погоду для той локации с которой приходит и которая находится в SharedPreferences
                //Вероятно, выбранный пользователем город был сразу же записан в Geolocation.saveLocationToSharedPreferences()
                GeneralService.startServiceWeather(this);
            }
        }
    }

    /**
     * Проверяем погоду если локация выключена
     * Да - показываем
     * Нет - обновляем погоду (далее показываем)
     */
    private void checkWeatherRelevanceForLocationDisabled()
    {
        // Reached from startup when the location service is off and a location is saved.
        Logger.dmna(TAG, "checkWeatherRelevanceForLocationDisabled");
        if(Weather.isWeatherRelevance(this))
        {
            //показываем погоду
            showFragmentWeather();
        }
        else
        {
            //может быть две ситуации, погоды вообще нет, либо она изменилась ручную
            //запрашиваем погоду
            weatherRequestAndShowPrevWeather();
        }
    }

    /**
     * Проверка актуальности погоды после смены провайдера
     */
    private void checkWeatherRelevanceForChangeProvider()
    {
        // Called after the provider changed in its dialog. With still-relevant weather, the saved
        // data is reloaded into the screens and both widgets are refreshed before the weather
        // screen is shown. Otherwise the wait screen is shown in STATE_WAIT_WEATHER, and a weather
        // fetch starts.
        Logger.dmna(TAG, "checkWeatherRelevanceForChangeProvider");
        if(Weather.isWeatherRelevance(this))
        {
            //показываем погоду
            //восстанавливаем информацию по погоде
            screenWeatherInformer.initFromConfig(true);
            screenWeatherInformer.notifyListeners(false);
            updateWidget(true, true);
            showFragmentWeather();
        }
        else
        {
            //запрашиваем погоду в ручную
            state = STATE_WAIT_WEATHER;
            screenWeatherInformer.replaceScreen
            (
            new ScreenWaitWeather(this, R.layout.screen_wait,
            findViewById(R.id.flMain), Logger::onErrorLog),
            true ,
            () ->
            {
                //обновляем погоду
                GeneralService.startServiceWeather(this);
            }
            );
        }
    }

    /**
     * Shows the permission-refused error, with one button for retry and one for manual choice.
     * Image 2 is passed, and newState -1 makes showAppError set STATE_SHOW_ERROR.
     */
    private void onRefusedPermissionsAccessLocation()
    {
        Logger.u(TAG, "onRefusedPermissionsAccessLocation");
        showAppError
        (
        2,
        R.string.msg_wait_geolocation_title,
        R.string.msg_disable_geolocation,
        R.string.button_back,
        this::btnErrorGeoRetry,
        R.string.button_specify,
        this::btnErrorGeoSpecify,
        -1,
        null
        );
    }

    /**
     * The location is saved before weather is requested, so the request uses this position.
     */
    private void onLastLocationRetrieved(Location loc)
    {
        Logger.dmna(TAG, "onLastLocationRetrieved.");
        Geolocation.saveLocationToSharedPreferences(this, loc);
        //показываем погоду из базы (если есть) запрашиваем в ручную
        weatherRequestAndShowPrevWeather();
    }

    /**
     * Without a fetched location, saved coordinates are used if present. Otherwise, enabled
     * providers mean waiting in STATE_WAIT_GEO_LOCATION for a LOCATION_* broadcast, and disabled
     * providers lead to the location error screen.
     */
    private void onLastLocationError(Throwable ex)
    {
        Logger.dmna(TAG, "onLastLocationError");
        Logger.w(ex.getClass().getName(), ex.getMessage());
        if(Geolocation.isLocationPresentInSharedPreferences(this))
        {
            //показываем погоду из базы (если есть) запрашиваем в ручную
            weatherRequestAndShowPrevWeather();
        }
        else
        {
            if(Geolocation.isProvidersEnabled(this))
            {
                //провайдеры включены
                showWaitWeatherScreen(STATE_WAIT_GEO_LOCATION, null);
            }
            else
            {
                //ошибка локации
                showLocationErrorScreen(false, null);
            }
        }
    }

    /**
     * Обработчик нажатия пользователем кнопки "Покинуть Приложение".
     */
    public void btnErrorGeoExit(View view)
    {
        // Also serves as the Exit button of the network and generic error screens.
        Logger.u(TAG, "btnErrorGeoExit");
        // When no location is saved, the disabled flag is cleared before finishing, so the next
        // launch goes through the permission check again. A manually chosen city is kept.
        if(!Geolocation.isLocationPresentInSharedPreferences(this))
        {
            Geolocation.saveLocationServiceDisableStatus(this, false);
        }
        finish();
    }

    /**
     * Обработчик нажатия пользователем кнопки "Указать".
     */
    public void btnErrorGeoSpecify(View view)
    {
        // Stops the geolocation service and marks it disabled before switching to manual choice,
        // so a later startup with a saved city goes straight to the weather freshness check.
        Logger.u(TAG, "btnErrorGeoSpecify");
        GeneralService.stopServiceGeolocation(this); //закрываем геолокацию
        Geolocation.saveLocationServiceDisableStatus(this, true); //указываем что геолокация выключена
        state = STATE_GEO_MANUALLY;
        screenWeatherInformer.replaceScreen
        (
        new ScreenWaitWeather(this, R.layout.screen_wait,
        findViewById(R.id.flMain), Logger::onErrorLog),
        true ,
        this::getCountriesList
        );
    }

    /**
     * Обработчик нажатия пользователем кнопки "Указать".
     */
    public void btnWeakGeoSpecify(View view)
    {
        // Unlike btnErrorGeoSpecify, this leaves the geolocation service running and the disabled
        // flag unchanged; the wait screen then loads the country list.
        Logger.u(TAG, "btnWeakGeoSpecify");
        state = STATE_GEO_MANUALLY;
        screenWeatherInformer.replaceScreen
        (
        new ScreenWaitWeather(this, R.layout.screen_wait,
        findViewById(R.id.flMain), Logger::onErrorLog),
        true ,
        this::getCountriesList
        );
    }

    /**
     * Обработчик нажатия пользователем кнопки "Повтор Определения".
     */
    public void btnErrorGeoRetry(View view)
    {
        // Full reset: the flow goes back to STATE_START with location and weather erased and
        // location enabled again. The start screen replaces the whole stack, and the permission
        // check runs after it.
        Logger.u(TAG, "btnErrorGeoRetry");
        //стираем следы локации и погоды
        state = STATE_START;
        Geolocation.clearLocationInSharedPreferences(this);
        Weather.clearWeatherInfoInSharedPreferences(this);
        //переводим локацию в состояние доступна (по умолчанию)
        Geolocation.saveLocationServiceDisableStatus(this, false);
        //возвращаемся на старт
        screenWeatherInformer.replaceAllScreens
        (
        new ScreenStart(this, R.layout.screen_start,
        findViewById(R.id.flMain), Logger::onErrorLog),
        false ,
        this::checkPermissionsForAccessLocation
        );
    }

    /**
     * Обработчик нажатия пользователем кнопки "Меню".
     */
    public void btnNavigation(View view)
    {
        Logger.u(TAG, "btnNavigation");
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        // true adds the menu as a new screen on the stack; the section back button calls
        // showMainMenu(false), which replaces the top screen instead.
        showMainMenu(true);
    }

    //методы обратной связи с вьюшками начинаются с btnXxxXxxClick
    //методы которые связаны с навигацией начинаются с btnNavigationXxxXxx

    /**
     * Обработчик нажатия пользователем кнопки "Домой" ("Назад").
     */
    public void btnNavigationBack(View view)
    {
        // Shared click handler for menu items and for back and home buttons, dispatched by view
        // id. Most ids open or replace a screen and return. The privacy policy, city back, country
        // back and any unlisted id fall through to the pop at the end, which may first show an
        // interstitial.
        Logger.u(TAG, "btnNavigationBack");
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        // Defaults for the final pop: an interstitial is allowed, and no action runs after the
        // pop.
        boolean isShowInterstitial = true;
        MhzSafeAction action = null;

        if(view.getId() == R.id.mainMenuItemChangeProvider)
        {
            onMenuItemChangeProvider(true);
            return;
        }
        else if(view.getId() == R.id.ibMenuSectionBack)
        {
            showMainMenu(false);
            return;
        }
        else if(view.getId() == R.id.mainMenuItemApp)
        {
            onMenuItemMenuSection(1);
            return;
        }
        else if(view.getId() == R.id.mainMenuItemWidget)
        {
            onMenuItemMenuSection(2);
            return;
        }
        else if(view.getId() == R.id.mainMenuItemWeather)
        {
            onMenuItemMenuSection(3);
            return;
        }
        else if(view.getId() == R.id.mainMenuItemPrivacyAndSecurity)
        {
            onMenuItemMenuSection(4);
            return;
        }
        else if(view.getId() == R.id.menuItemMyLocation)
        {
            onMenuItemMyLocation();
            return;
        }
        else if(view.getId() == R.id.menuItemUnits)
        {
            onMenuItemUnitsFormat();
            return;
        }
        else if(view.getId() == R.id.menuItemGeoFrequencyUpdate)
        {
            onMenuItemGeoFrequency();
            return;
        }
        else if(view.getId() == R.id.menuItemNotifications)
        {
            onMenuItemNotifications();
            return;
        }
        else if(view.getId() == R.id.menuItemWeatherForecast)
        {
            showDailyForecastScreen(true);
            return;
        }
        else if(view.getId() == R.id.menuItemWeatherAirQuality)
        {
            onMenuItemAirQuality();
            return;
        }
        else if(view.getId() == R.id.menuItemWeatherKpIndex)
        {
            onMenuItemKpIndex();
            return;
        }
        else if(view.getId() == R.id.menuItemWeatherWindRose)
        {
            onMenuItemWindRose();
            return;
        }
        else if(view.getId() == R.id.menuItemWeatherInAnotherCity)
        {
            onMenuItemWeatherInAnotherCity();
            return;
        }
        else if(view.getId() == R.id.menuItemWidgetIcons)
        {
            onMenuItemWidgetIcons();
            return;
        }
        else if(view.getId() == R.id.menuItemWidget2Settings)
        {
            onMenuItemWidgetSettings();
            return;
        }
        else if(view.getId() == R.id.menuItemSecurityPrivacyPolicy)
        {
            // The policy page opens only after the pop, through the action, and never behind an
            // interstitial.
            isShowInterstitial = false;
            action = this::onMenuItemPrivacyPolicy;
        }
        else if(view.getId() == R.id.menuItemSecurityData)
        {
            onMenuItemSecurityData();
            return;
        }
        else if(view.getId() == R.id.menuItemAppLink)
        {
            onMenuItemApplicationPageLink();
            return;
        }
        else if(view.getId() == R.id.menuItemSubscriptions)
        {
            // The subscriptions screen receives SM, which stays null until
            // afterShowFragmentWeather has run.
            screenWeatherInformer.addScreen(new ScreenSubscriptionsFragment(this, R.layout.screen_subscriptions, Logger::onErrorLog, SM), true, null);
            return;
        }
        else if(view.getId() == R.id.ibAqiIndexAboutHome)
        {
            screenWeatherInformer.removeScreensAndShowTopRemaining
            (
            3,
            null
            );
            return;
        }
        else if(view.getId() == R.id.ibScreenHome)
        {
            screenWeatherInformer.removeScreensAndShowTopRemaining
            (
            3,
            null
            );
            return;
        }
        else if(view.getId() == R.id.ibSelectCityHome)
        {
            // Home from the city list also sets STATE_SHOW_WEATHER, because the flow was in
            // STATE_CHOOSE_CITY.
            state = STATE_SHOW_WEATHER;
            screenWeatherInformer.removeScreensAndShowTopRemaining
            (
            3,
            null
            );
            return;
        }
        else if(view.getId() == R.id.ibSelectCityBack)
        {
            // Back from the cities goes to the countries: state returns to STATE_CHOOSE_COUNTRY,
            // and the pop below shows the list without an interstitial.
            state = STATE_CHOOSE_COUNTRY;
            isShowInterstitial = false;
        }
        else if(view.getId() == R.id.ibCountryCachedName
        || view.getId() == R.id.tvCountryCachedName)
        {
            // A tap on the cached country name shows the already parsed cities again, without a
            // network call.
            this.showCitiesList();
            return;
        }
        else if(view.getId() == R.id.ibSelectCountryBack)
        {
            // Leaving country choice always ends an another-city preview. Without saved weather
            // the flow restarts: STATE_START, location enabled again, the start screen and then
            // the permission check.
            isAnotherCityPreview = false;

            //человек перешел на экран выбора страны/города со старта, значит координат нет в Saredpreferences
            if(!Weather.isWeatherPresentInSharedPreferences(this))
            {
                //ставим семафор из этапа ШТАРТ
                state = STATE_START;
                Geolocation.saveLocationServiceDisableStatus(this, false); //грохаем признак того что локация выключена
                screenWeatherInformer.replaceScreen
                (
                new ScreenStart(this, R.layout.screen_start,
                findViewById(R.id.flMain), Logger::onErrorLog),
                false ,
                this::checkPermissionsForAccessLocation
                );
                return;
            }
            else
            {
                //погода в Saredpreferences есть
                state = STATE_SHOW_WEATHER;
            }
        }

        // && short-circuits left to right, so isNeedInterstitialAd is called, and its skip flag
        // used up, only when every other condition holds.
        if(isShowInterstitial && interstitialAd != null && !Subscription.isSubscriptionActive(this)
        && MainActivity.isNeedInterstitialAd())
        {
            //показываем рекламу
            showScreenInterstitialWithAd();
        }
        else
        {
            // Plain pop of the top screen; action is null except in the privacy policy case.
            screenWeatherInformer.removeScreenAndShowPrevious(action);
        }
    }

    /**
     * Обработчик нажатия пользователем кнопки для показа графика "Точка Росы".
     */
    public void btnDewPointClick(View view)
    {
        // Detail screens such as this one are added with false as the second argument, while menus
        // and dialogs pass true. saveUserFirstLaunch runs before each of them opens.
        Logger.u(TAG, "btnDewPointClick");
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        Subscription.saveUserFirstLaunch(this);
        try
        {
            screenWeatherInformer.addScreen(new ScreenDewPoint(this, R.layout.screen_dew_point,
            findViewById(R.id.flMain), Logger::onErrorLog) ,false, null);
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Обработчик нажатия пользователем кнопки для показа графика "УФ Индекс".
     */
    public void btnUvIndexClick(View view)
    {
        Logger.u(TAG, "btnUvIndexClick");
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        Subscription.saveUserFirstLaunch(this);
        try
        {
            screenWeatherInformer.addScreen(new ScreenUvIndex(this, R.layout.screen_uv_index,
            findViewById(R.id.flMain), Logger::onErrorLog) ,false, null);
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    public void btnForecastClick(View view)
    {
        Logger.u(TAG, "btnForecastClick");
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        showDailyForecastScreen(true);
    }

    /**
     * Switches between the two forecast screens by the toggle id, replacing the top screen rather
     * than adding one. This handler has no debounce.
     */
    public void btnToggleClick(View view)
    {
        Logger.u(TAG, "btnToggleClick");
        int id = view.getId();
        // ivDailyForecastToggle leads to ScreenWeatherForecast and ivForecastToggle back to
        // ScreenWeatherDailyForecast; each new screen gets this method again as its toggle
        // listener.
        if(id == R.id.ivDailyForecastToggle)
        {
            try
            {
                screenWeatherInformer.replaceScreen(
                new ScreenWeatherForecast(this, R.layout.screen_weather_forecast,
                findViewById(R.id.flMain), Logger::onErrorLog)
                .setOnToggleClick(this::btnToggleClick), false, null);
            }
            catch(Throwable e)
            {
                showScreenError(e);
            }
        }
        else if(id == R.id.ivForecastToggle)
        {
            try
            {
                screenWeatherInformer.replaceScreen(
                new ScreenWeatherDailyForecast(this, R.layout.screen_weather_daily_forecast,
                findViewById(R.id.flMain), Logger::onErrorLog)
                .setOnToggleClick(this::btnToggleClick), false, null);
            }
            catch(Throwable e)
            {
                showScreenError(e);
            }
        }
    }

    /**
     * Обработчик нажатия пользователем кнопки "Air".
     * @param view вьюшка (дает понять какое именно значение нажали)
     */
    public void btnAqIndexClick(View view)
    {
        Logger.u(TAG, "btnAqIndexClick");
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        Subscription.saveUserFirstLaunch(this);
        try
        {
            int id = view.getId();
            // Only two ids are handled: ibNowAqIndex opens the air quality screen, and
            // ibAqiIndexAboutBack pops the top screen. Any other id does nothing after the
            // debounce and the first-launch save.
            if(id == R.id.ibNowAqIndex)
            {
                screenWeatherInformer.addScreen(new ScreenAqIndex(this, R.layout.screen_aq_index,
                findViewById(R.id.flMain), Logger::onErrorLog)
                .setOnShowDialog(this::showDialog)
                .setOnToggleClick(this::btnToggleAqiClick),
                false, null);
            }
            else if(id == R.id.ibAqiIndexAboutBack)
            {
                screenWeatherInformer.removeScreenAndShowPrevious(null);
            }
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Toggles between the two air quality screens using the view's String tag, which names the
     * screen now shown; the other screen replaces it. A missing or non-String tag does nothing.
     */
    public void btnToggleAqiClick(View view)
    {
        Logger.u(TAG, "btnToggleAqiClick");
        Object tag = view.getTag();
        if(!(tag instanceof String))
        {
            return;
        }
        String tagS = (String)tag;
        if(tagS.contentEquals("ScreenAqIndex"))
        {
            try
            {
                screenWeatherInformer.replaceScreen
                (
                new ScreenAqIndexForecast(this, R.layout.screen_aq_index,
                findViewById(R.id.flMain),
                Logger::onErrorLog)
                .setOnShowDialog(this::showDialog)
                .setOnToggleClick(this::btnToggleAqiClick),
                false, null
                );
            }
            catch(Throwable e)
            {
                showScreenError(e);
            }
        }
        else if(tagS.contentEquals("ScreenAqIndexForecast"))
        {
            try
            {
                screenWeatherInformer.replaceScreen
                (
                new ScreenAqIndex(this, R.layout.screen_aq_index,
                findViewById(R.id.flMain),
                Logger::onErrorLog)
                .setOnShowDialog(this::showDialog)
                .setOnToggleClick(this::btnToggleAqiClick),
                false, null
                );
            }
            catch(Throwable e)
            {
                showScreenError(e);
            }
        }
    }

    /**
     * Обработчик нажатия пользователем кнопки "Уровни Air".
     * @param view вьюшка (дает понять какое именно значение нажали)
     */
    public void btnAqIndexAboutLevelClick(View view)
    {
        // Maps the six level buttons to 1..6, and any other id keeps the default 1. Example:
        // btnAqIndexLevel04 sends level 4 to the about screen.
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        int id = view.getId();
        int type = 1;
        if(id == R.id.btnAqIndexLevel01) {type = 1;}
        else if(id == R.id.btnAqIndexLevel02) {type = 2;}
        else if(id == R.id.btnAqIndexLevel03) {type = 3;}
        else if(id == R.id.btnAqIndexLevel04) {type = 4;}
        else if(id == R.id.btnAqIndexLevel05) {type = 5;}
        else if(id == R.id.btnAqIndexLevel06) {type = 6;}
        Logger.u(TAG, "btnAqIndexAboutLevelClick : " + type);

        try
        {
            screenWeatherInformer.addScreen
            (
            //экран описания уровней Air
            new ScreenAqIndexAbout(this, R.layout.screen_aq_index_about,
            findViewById(R.id.flMain), Logger::onErrorLog)
            .setAqiLevel(type),
            false, null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Метод вызываемый при нажатии пользователем на иконку ошибки сети.
     */
    public void onNetworkErrorIconClick(View view)
    {
        // Adds a network error screen whose first button closes it through btnNavigationBack and
        // whose second opens system settings. The view argument is not read, so the receiver can
        // pass null. The debounce still applies, so the screen is skipped if a click was accepted
        // within the last 1100 ms.
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        Logger.u(TAG, "onNetworkErrorIconClick");
        ScreenError se = new ScreenError(this, R.layout.screen_error, findViewById(R.id.flMain), Logger::onErrorLog)
        .setError(R.string.dialog_title_network_error, R.string.dialog_message_network_error, R.string.dialog_button_close, this::btnNavigationBack,
        R.string.dialog_button_settings, view1 ->
        {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        });
        screenWeatherInformer.addScreen(se, true, null);
    }

    /**
     * Adds the location error screen on top of the stack, which also sets
     * STATE_SHOW_LOCATION_ERROR.
     */
    public void onLocationErrorIconClick(View view)
    {
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        Logger.u(TAG, "onLocationErrorIconClick");
        showLocationErrorScreen(true, null);
    }

    /**
     * Ends an another-city preview: the preview data is erased, state returns to
     * STATE_SHOW_WEATHER and the saved weather is reloaded from config into the screens.
     */
    public void onBackFromAnotherCityIconClick(View view)
    {
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        Logger.u(TAG, "onBackFromAnotherCityIconClick");
        isAnotherCityPreview = false;
        //стираем сохраненные данные по погоде
        Weather.clearWeatherForAnotherCityInSharedPreferences(this);
        state = STATE_SHOW_WEATHER;
        screenWeatherNow.setAnotherCityPreview(false);
        screenWeatherInformer.resetTheme();
        screenWeatherInformer.initFromConfig(true);
        screenWeatherInformer.notifyListeners(null);
    }

    public void onNewReleaseIconClick(View view)
    {
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        Logger.u(TAG, "onNewReleaseIconClick");
        ScreenError se = (ScreenError)new ScreenError(this, R.layout.screen_error, findViewById(R.id.flMain), Logger::onErrorLog)
        .setError
        (
        R.string.msg_new_release_title,
        R.string.msg_new_release_text,
        R.string.button_update,
        (View v) ->
        {
            //переходим на страничку с приложением на маркете
            try
            {
                // The store app link is tried first. When no app can handle it,
                // ActivityNotFoundException switches to the web page of the same listing.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=talvator.com.weather"));
                startActivity(intent);
            }
            catch(ActivityNotFoundException e)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=talvator.com.weather"));
                startActivity(intent);
            }
        },
        R.string.button_cancel,
        this::btnNavigationBack
        ).setErrorPanelImage(1);
        screenWeatherInformer.addScreen(se, true, null);
    }

    public void btnKpIndexClick(View view)
    {
        Logger.u(TAG, "btnKpIndexClick");
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        Subscription.saveUserFirstLaunch(this);
        try
        {
            screenWeatherInformer.addScreen
            (
            new ScreenKpIndex(this, R.layout.screen_kp_index, findViewById(R.id.flMain), Logger::onErrorLog)
            .setOnShowDialog(this::showDialog),
            false, null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Обработчик нажатия пользователем уровня "Kp Index". Открывает экран данных об этом значении.
     * @param view вьюшка (дает понять, какое именно значение нажали)
     */
    public void btnKpIndexAboutValueClick(View view)
    {
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        int id = view.getId();
        // Unknown ids fall back to 1.
        int who = 1;
        if(id == R.id.btnKpIndexValue2) {who = 2;}
        else if(id == R.id.btnKpIndexValue4) {who = 4;}
        else if(id == R.id.btnKpIndexValue7) {who = 7;}
        Logger.u(TAG, "btnKpIndexAboutValueClick : " + who);

        try
        {
            screenWeatherInformer.addScreen
            (
            //экран описания значений Kp Index
            new ScreenKpIndexAbout(this, R.layout.screen_kp_index_about,
            findViewById(R.id.flMain), Logger::onErrorLog)
            .setKpIndexValue(who),
            false, null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Builds the full Kp diagram from the Kp data and the theme held by screenWeatherInformer, and
     * shows it in a list dialog.
     */
    public void btnKpIndexFullDiagram(View view)
    {
        Logger.u(TAG, "btnKpIndexFullDiagram");
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        try
        {
            KpIndexFullDiagramRecyclerAdapter adapter = new KpIndexFullDiagramRecyclerAdapter(this,
            screenWeatherInformer.getKpIndexFromInformation(), screenWeatherInformer.getThemeFromInformation());

            screenWeatherInformer.addScreen
            (
            new ScreenListDialog(this, R.layout.screen_list_dialog,
            findViewById(R.id.flMain),
            Logger::onErrorLog)
            .setHeaderResId(R.string.kp_index_header_full_diagram)
            .setRecyclerAdapter(adapter)
            .setDecorationPanelInfo(R.dimen.panel_margin_double, R.dimen.banner_bottom_height, 0.65F, true)
            .setLayoutWeight(1.35F, 0.65F),
            true,
            null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    public void btnChangeProviderClick(View view)
    {
        Logger.u(TAG, "btnChangeProviderClick");
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        onMenuItemChangeProvider(true);
    }

    /**
     * Collects the address, geo info list, coordinates, receipt time and theme from
     * screenWeatherInformer into the adapter, whose entries can open dialogs through showDialog.
     */
    public void btnLocationInformationClick(View view)
    {
        Logger.u(TAG, "btnLocationInformationClick");
        if(!MainActivity.isNeedHandleButtonClick())
        {
            return;
        }
        try
        {
            LocationInformationRecyclerAdapter adapter = new LocationInformationRecyclerAdapter(this,
            screenWeatherInformer.getWeatherAddressFromInformation(), screenWeatherInformer.getGeoInfoListFromInformation(),
            screenWeatherInformer.getLatitudeFromInformation(), screenWeatherInformer.getLongitudeFromInformation(),
            screenWeatherInformer.getGeoReceiptTimeFromInformation(),
            screenWeatherInformer.getThemeFromInformation(), findViewById(R.id.flMain), this::showDialog);

            screenWeatherInformer.addScreen
            (
            new ScreenListDialog(this, R.layout.screen_list_dialog,
            findViewById(R.id.flMain),
            Logger::onErrorLog)
            .setHeaderResId(R.string.navigation_header)
            .showHomeButton(false)
            .setRecyclerAdapter(adapter)
            .setDecorationPanelInfo(R.dimen.panel_margin_double, R.dimen.banner_bottom_height, 0.75F, true)
            .setLayoutWeight(1.5F, 0.5F),
            true,
            null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * true adds the main menu as a new screen, and false replaces the top screen. Any failure goes
     * to the error screen.
     */
    private void showMainMenu(boolean addToStack)
    {
        try
        {
            if(addToStack)
            {
                //добавляем в стек
                screenWeatherInformer.addScreen
                (
                new ScreenMenuMain(this, R.layout.screen_menu_main,
                findViewById(R.id.flMain),
                Logger::onErrorLog)
                .setOnClickListener(this::btnNavigationBack),
                true,
                null
                );
            }
            else
            {
                //заменяем параметры текущего экрана
                screenWeatherInformer.replaceScreen
                (
                new ScreenMenuMain(this, R.layout.screen_menu_main,
                findViewById(R.id.flMain),
                Logger::onErrorLog)
                .setOnClickListener(this::btnNavigationBack),
                true,
                null
                );
            }
        }
        catch(Throwable ex)
        {
            showScreenError(ex);
        }
    }

    /**
     * Same add-or-replace choice as showMainMenu, for the daily forecast screen.
     */
    private void showDailyForecastScreen(boolean addToStack)
    {
        try
        {
            if(addToStack)
            {
                //добавляем в стек
                screenWeatherInformer.addScreen(
                new ScreenWeatherDailyForecast(this, R.layout.screen_weather_daily_forecast,
                findViewById(R.id.flMain), Logger::onErrorLog)
                .setOnToggleClick(this::btnToggleClick),
                true,
                null);
            }
            else
            {
                //заменяем параметры текущего экрана
                screenWeatherInformer.replaceScreen(
                new ScreenWeatherDailyForecast(this, R.layout.screen_weather_daily_forecast,
                findViewById(R.id.flMain), Logger::onErrorLog)
                .setOnToggleClick(this::btnToggleClick),
                true,
                null);
            }
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Sets STATE_SHOW_LOCATION_ERROR. When added on top of the stack, the screen also gets a back
     * button; otherwise it replaces every screen, leaving nothing to go back to.
     */
    private void showLocationErrorScreen(boolean addToStack, MhzSafeAction actionAfterShow)
    {
            ScreenError se = new ScreenError(this, R.layout.screen_error, findViewById(R.id.flMain), Logger::onErrorLog)
            .setError
            (
            R.string.msg_error_geolocation_title, R.string.msg_error_geolocation_text,
            R.string.dialog_button_settings,
            view ->
            {
                // Opens system location settings. On return, onStart in STATE_SHOW_LOCATION_ERROR
                // checks the location again.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            },
            R.string.button_specify,
            this::btnErrorGeoSpecify
            )
            .setErrorPanelImage(0);
            state = STATE_SHOW_LOCATION_ERROR;

            if(addToStack)
            {
                screenWeatherInformer.addScreen(
                se.setNeutralButton(R.string.button_back, this::btnNavigationBack),
                true,
                actionAfterShow);
            }
            else
            {
                screenWeatherInformer.replaceAllScreens
                (
                se,
                true,
                actionAfterShow
                );
            }
    }

    /**
     * Sets newState and replaces the top screen with the wait screen; actionAfterShow is passed
     * through and may be null.
     */
    private void showWaitWeatherScreen(int newState, MhzSafeAction actionAfterShow)
    {
        state = newState;
        //показываем окно загрузки и запрашиваем погоду
        screenWeatherInformer.replaceScreen
        (
        new ScreenWaitWeather(this, R.layout.screen_wait,
        findViewById(R.id.flMain), Logger::onErrorLog),
        true,
        actionAfterShow
        );
    }

    /**
     * Unwraps the saved ConfigWrapper into its map.
     */
    private void showWeatherScreenForAnotherCity(ConfigWrapper cwrp)
    {
        showWeatherScreenForAnotherCity(cwrp.getHM());
    }

    /**
     * Loads the other city's data into the screens. In the action passed to notifyListeners, it
     * marks the weather screen as a preview and sets STATE_SHOW_WEATHER_FOR_ANOTHER_CITY. With an
     * ad held and no subscription, a placeholder and then the ad are shown under
     * STATE_SHOW_INTERSTITIAL_FOR_ANOTHER_CITY, which tells the dismiss path where to return;
     * otherwise screens are popped back to the weather screen.
     */
    private void showWeatherScreenForAnotherCity(HashMap<String, String> hm)
    {
        screenWeatherInformer.resetTheme();
        screenWeatherInformer.setWeatherInfo(hm);
        screenWeatherInformer.notifyListeners
        (
        () ->
        {
            screenWeatherNow.setAnotherCityPreview(true);
            state = STATE_SHOW_WEATHER_FOR_ANOTHER_CITY;
            if(interstitialAd != null && !Subscription.isSubscriptionActive(this))
            {
                //показываем экран загрузки перед показом рекламы
                screenWeatherInformer.replaceScreen
                (
                new ScreenInterstitial(this, R.layout.screen_interstitial,
                findViewById(R.id.flMain), Logger::onErrorLog),
                true,
                () ->
                {
                    //показываем рекламу
                    state = STATE_SHOW_INTERSTITIAL_FOR_ANOTHER_CITY;
                    if(interstitialAd != null)
                    {
                        interstitialAd.show(this);
                    }
                }
                );
            }
            else
            {
                //показываем экран погоды
                screenWeatherInformer.removeScreensAndShowTopRemaining
                (
                STATE_SHOW_WEATHER,
                null
                );
            }
        });
    }

    /**
     * Shows a dialog described by data. The negative button is always set to Close with
     * btnNavigationBack, replacing whatever the caller put there, and null data is ignored.
     */
    public void showDialog(AdapterScreenNaturePicture.DialogData data)
    {
        if(data == null)
        {
            return;
        }
        Logger.u(TAG, "showDialog : " + data.title);

        data.negativeFunc = this::btnNavigationBack;
        data.resIdNegativeButtonText = R.string.dialog_button_close;
        try
        {
            screenWeatherInformer.addScreen
            (
            new ScreenDialog(this, R.layout.screen_dialog,
            findViewById(R.id.flMain), Logger::onErrorLog)
            .setDialog(data),
            true,
            null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Dialog for the weather provider. Saved provider 0 checks the first radio button, and any
     * other value checks the second; Apply maps the first button to 0 and the second to 1.
     * Applying an unchanged choice does nothing.
     */
    private void onMenuItemChangeProvider(boolean addToStack)
    {
        Logger.u(TAG, "onMenuItemChangeProvider");
        //текущий вид из main_activity
        ViewGroup vg = findViewById(R.id.flMain);

        View v = getLayoutInflater().inflate(R.layout.panel_dialog_weather_provider, vg, false);

        //значение выбранное пользователем
        int provider = Weather.getWeatherProvider(this);

        //радиокнопки
        RadioButton rbOpenWeather = v.findViewById(R.id.rbOpenWeather);
        RadioButton rbMetNorway = v.findViewById(R.id.rbMetNorway);
        if(provider == 0)
        {
            rbOpenWeather.setChecked(true);
        }
        else
        {
            rbMetNorway.setChecked(true);
        }

        //управляемые элементы
        ArrayList<ScalableControl> scVector = new ArrayList<>();
        scVector.add(new ScalableControl(R.id.tvChangeProviderDescription, R.dimen.font_size_header_h5));
        scVector.add(new ScalableControl(R.id.tvChangeProviderSubTitle, R.dimen.font_size_header_h4));
        scVector.add(new ScalableControl(R.id.rbOpenWeather, R.dimen.font_size_header_h3));
        scVector.add(new ScalableControl(R.id.tvOpenWeatherLink, R.dimen.font_size_header_h4, 3));
        scVector.add(new ScalableControl(R.id.rbMetNorway, R.dimen.font_size_header_h3));
        scVector.add(new ScalableControl(R.id.tvMetNorwayLink, R.dimen.font_size_header_h4, 3));

        //диалоговое окно
        ScreenDialog sd = new ScreenDialog(this, R.layout.screen_dialog,
        vg, Logger::onErrorLog)
        .setDialog
        (
        R.string.dialog_title_change_provider,
        -1,
        R.string.dialog_button_cancel,
        this::btnNavigationBack,
        R.string.dialog_button_apply,
        (view) ->
        {
            int selected = rbOpenWeather.isChecked() ? 0 : 1;
            if(selected == provider)
            {
                //провайдер не изменился
                return;
            }
            //запишем новый провайдер
            Weather.setWeatherProvider(this, selected);

            //остались данные сторонней погоды для сторонних городов. Удаляем.
            if(isAnotherCityPreview)
            {
                // A provider change discards any preview data from the old provider before the
                // relevance check runs.
                isAnotherCityPreview = false;
                screenWeatherNow.setAnotherCityPreview(false);
                //стираем сохраненные данные по погоде
                Weather.clearWeatherForAnotherCityInSharedPreferences(this);
            }
            checkWeatherRelevanceForChangeProvider();
        })
        .setDialogContent(v)
        .setScalableControls(scVector);

        try
        {
            if(addToStack)
            {
                screenWeatherInformer.addScreen(sd, true, null);
            }
            else
            {
                screenWeatherInformer.replaceScreen(sd, true, null);
            }
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Replaces the top screen with the menu section for sectionType; btnNavigationBack passes 1
     * for the app, 2 for widgets, 3 for weather and 4 for privacy and security.
     */
    private void onMenuItemMenuSection(int sectionType)
    {
        Logger.u(TAG, "onMenuItemMenuSection : " + sectionType);
        try
        {
            //заменяем параметры текущего экрана
            screenWeatherInformer.replaceScreen
            (
            new ScreenMenuSection(this, R.layout.screen_menu_section,
            findViewById(R.id.flMain), Logger::onErrorLog)
            .setOnClickListener(this::btnNavigationBack)
            .setSectionType(sectionType),
            true,
            null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Units dialog. The saved string "metric" maps to 0 and anything else to 1. The radio
     * listeners update unitSelectedItem, and Apply compares it with the saved value, writes the
     * new units, passes them to the screens and pops back.
     */
    private void onMenuItemUnitsFormat()
    {
        Logger.u(TAG, "onMenuItemUnitsFormat");
        View v = getLayoutInflater().inflate(R.layout.panel_dialog_unitsformat,
        findViewById(R.id.flMain), false);
        String units = Weather.getUnitsFormat(this);

        unitSelectedItem = units.contentEquals("metric") ? 0 : 1;
        //радиокнопки
        RadioButton rbMetric = v.findViewById(R.id.rbMetric);
        RadioButton rbImperial = v.findViewById(R.id.rbImperial);
        if(unitSelectedItem == 0)
        {
            rbMetric.setChecked(true);
        }
        else
        {
            rbImperial.setChecked(true);
        }

        rbMetric.setOnClickListener(view ->
        {
            unitSelectedItem = 0;
        });
        rbImperial.setOnClickListener(view ->
        {
            unitSelectedItem = 1;
        });

        //управляемые элементы
        ArrayList<ScalableControl> scVector = new ArrayList<>();
        scVector.add(new ScalableControl(R.id.rbMetric, R.dimen.font_size_header_h3));
        scVector.add(new ScalableControl(R.id.rbImperial, R.dimen.font_size_header_h3));

        //диалоговое окно
        try
        {
            screenWeatherInformer.addScreen(new ScreenDialog(this, R.layout.screen_dialog,
            findViewById(R.id.flMain), Logger::onErrorLog)
            .setDialog(R.string.dialog_title_units_format, -1, R.string.dialog_button_cancel, this::btnNavigationBack,
            R.string.dialog_button_apply, (view) ->
            {
                int selected = units.contentEquals("metric") ? 0 : 1;
                if(selected == unitSelectedItem) { return; }
                String newUnits = unitSelectedItem == 0 ? "metric" : "imperial";
                Weather.setUnitsFormat(this, newUnits);
                screenWeatherInformer.changeUnits(newUnits);
                //заменяем параметры текущего экрана
                screenWeatherInformer.removeScreensAndShowTopRemaining
                (
                STATE_SHOW_WEATHER,
                null
                );
            })
            .setDialogContent(v)
            .setScalableControls(scVector), true, null);
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * My-location dialog, where choice 0 means automatic location and 1 manual. Apply returns
     * early only when automatic stays automatic; choosing manual again still saves the flag and
     * opens country choice.
     */
    private void onMenuItemMyLocation()
    {
        Logger.u(TAG, "onMenuItemMyLocation");
        //текущий вид из main_activity
        View v = getLayoutInflater().inflate(R.layout.panel_dialog_mylocation,
        findViewById(R.id.flMain), false);

        //значение выбранное пользователем
        boolean wasServiceEnabled = Geolocation.isServiceEnabled(this);
        mlSelectedItem = wasServiceEnabled ? 0 : 1;

        //радиокнопки
        RadioButton rbThisApp = v.findViewById(R.id.rbThisApp);
        RadioButton rbIChoose = v.findViewById(R.id.rbIChoose);
        if(mlSelectedItem == 0)
        {
            rbThisApp.setChecked(true);
        }
        else
        {
            rbIChoose.setChecked(true);
        }

        rbThisApp.setOnClickListener(view ->
        {
            mlSelectedItem = 0;
        });
        rbIChoose.setOnClickListener(view ->
        {
            mlSelectedItem = 1;
        });

        //управляемые элементы
        ArrayList<ScalableControl> scVector = new ArrayList<>();
        scVector.add(new ScalableControl(R.id.rbThisApp, R.dimen.font_size_header_h3));
        scVector.add(new ScalableControl(R.id.rbIChoose, R.dimen.font_size_header_h3));

        //диалоговое окно
        try
        {
            screenWeatherInformer.addScreen
            (
            new ScreenDialog(this, R.layout.screen_dialog,
            findViewById(R.id.flMain), Logger::onErrorLog)
            .setDialog
            (
            R.string.dialog_title_my_location,
            -1,
            R.string.dialog_button_cancel,
            this::btnNavigationBack,
            R.string.dialog_button_apply,
            (view) ->
            {
                //если настройка диалогового окна "Моей Локации" не изменилась, выходим
                if(mlSelectedItem == 0 && wasServiceEnabled)
                {
                    return;
                }
                //запишем новый выбор пользователя
                Geolocation.saveLocationServiceDisableStatus(this, this.mlSelectedItem == 1);

                // Switching to automatic wipes location and weather and restarts from the start
                // screen with the permission check, just as btnErrorGeoRetry does.
                if(this.mlSelectedItem == 0)
                {
                    //пользователь решил использовать автомат (Dynamic Location)
                    //добавляем геолокация включена ГЕОЛОКАЦИЯ
                    state = STATE_START;
                    Geolocation.clearLocationInSharedPreferences(this); //стираем данные по координатам
                    Weather.clearWeatherInfoInSharedPreferences(this); //стираем данные по погоде
                    screenWeatherInformer.replaceAllScreens
                    (
                    new ScreenStart(this, R.layout.screen_start,
                    findViewById(R.id.flMain),
                    Logger::onErrorLog),
                    false,
                    this::checkPermissionsForAccessLocation
                    );
                }
                else
                {
                    //пользователь решил выбрать локацию вручную
                    state = STATE_GEO_MANUALLY;
                    // Country groups cached from an earlier fetch are shown at once; otherwise a
                    // wait screen replaces the dialog, and the list is fetched.
                    if(this.countriesParentNodes != null && this.countriesChildNodes != null)
                    {
                        //списки из страны и городов созданы, показываем
                        showCountriesList();
                    }
                    else
                    {
                        //списков не существует, приходится грузить их из сети
                        screenWeatherInformer.replaceScreen
                        (
                        STATE_SHOW_WEATHER,
                        new ScreenWaitWeather(this, R.layout.screen_wait,
                        findViewById(R.id.flMain), Logger::onErrorLog),
                        false,
                        this::getCountriesList
                        );
                    }
                }
            })
            .setDialogContent(v)
            .setScalableControls(scVector),
            true,
            null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Geolocation frequency dialog. Saved codes map to buttons as 0 hourly, 1 every 30 minutes, 3
     * daily, 4 no update and anything else every 2 hours. Apply maps back the same way, so an
     * unknown saved code becomes 2 once applied.
     */
    private void onMenuItemGeoFrequency()
    {
        Logger.u(TAG, "onMenuItemGeoFrequency");
        //текущий вид из main_activity
        ViewGroup vg = findViewById(R.id.flMain);

        View view = getLayoutInflater().inflate(R.layout.panel_dialog_geolocation_frequency, vg, false);

        //значение выбранное пользователем
        int geoFrequency = Geolocation.getGeoFrequencyCode(this);

        //радиокнопки
        RadioButton rb30min = view.findViewById(R.id.rbEvery30Min);
        RadioButton rb1hour = view.findViewById(R.id.rbEveryHour);
        RadioButton rb2hours = view.findViewById(R.id.rbEvery2Hours);
        RadioButton rb24hours = view.findViewById(R.id.rbEvery24Hours);
        RadioButton rbDoNotUpdate = view.findViewById(R.id.rbEveryDoNotUpdate);

        switch(geoFrequency)
        {
            case 0:
            {
                rb1hour.setChecked(true);
                break;
            }
            case 1:
            {
                rb30min.setChecked(true);
                break;
            }
            case 3:
            {
                rb24hours.setChecked(true);
                break;
            }
            case 4:
            {
                rbDoNotUpdate.setChecked(true);
                break;
            }
            default:
            {
                rb2hours.setChecked(true);
                break;
            }
        }

        //управляемые элементы
        ArrayList<ScalableControl> scVector = new ArrayList<>();
        scVector.add(new ScalableControl(R.id.tvGeoFrequencyDescription, R.dimen.font_size_header_h5));
        scVector.add(new ScalableControl(R.id.tvGeoFrequencySubTitle, R.dimen.font_size_header_h4));
        scVector.add(new ScalableControl(R.id.rbEvery30Min, R.dimen.font_size_header_h3));
        scVector.add(new ScalableControl(R.id.rbEveryHour, R.dimen.font_size_header_h3));
        scVector.add(new ScalableControl(R.id.rbEvery2Hours, R.dimen.font_size_header_h3));
        scVector.add(new ScalableControl(R.id.rbEvery24Hours, R.dimen.font_size_header_h3));
        scVector.add(new ScalableControl(R.id.rbEveryDoNotUpdate, R.dimen.font_size_header_h3));

        //диалоговое окно
        try
        {
            screenWeatherInformer.addScreen(new ScreenDialog(this, R.layout.screen_dialog,
            findViewById(R.id.flMain), Logger::onErrorLog)
            .setDialog(R.string.dialog_geo_rate_title, -1, R.string.dialog_button_cancel,
            this::btnNavigationBack,
            R.string.dialog_button_apply, (view1) ->
            {
                int gfSelected;

                if(rb1hour.isChecked())
                {
                    gfSelected = 0;
                }
                else if(rb30min.isChecked())
                {
                    gfSelected = 1;
                }
                else if(rb24hours.isChecked())
                {
                    gfSelected = 3;
                }
                else if(rbDoNotUpdate.isChecked())
                {
                    gfSelected = 4;
                }
                else
                {
                    gfSelected = 2;
                }

                // With an unchanged code nothing is saved, and this handler does not call
                // btnNavigationBack.
                if(gfSelected == geoFrequency) { return; }

                Geolocation.setGeoFrequencyCode(this, gfSelected);
                Toast.makeText
                (
                this,
                R.string.app_toast_updated_successfully,
                Toast.LENGTH_SHORT
                ).show();

                // Intervals are compared rather than codes, so two codes with the same interval
                // keep the existing schedule. On a change, the work is cancelled and enqueued
                // again under the same unique name with the new interval and an 85% flex. Example:
                // 30 minutes gives a flex of Math.round(25.5F) = 26.
                int lastinterval = Geolocation.getLocationIntervalForWorkManager(geoFrequency);
                int curInterval = Geolocation.getLocationIntervalForWorkManager(gfSelected);

                if(lastinterval != curInterval)
                {
                    //произошла смена значения в настройках периодичности опроса геолокации
                    WorkManager.getInstance(this).cancelUniqueWork("talvator.com.weather");

                    Class<? extends ListenableWorker> AWorker = ServiceWorker.class;
                    PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder
                    (AWorker, curInterval, TimeUnit.MINUTES, Math.round(curInterval * 0.85F), TimeUnit.MINUTES);

                    PeriodicWorkRequest request = builder.build();
                    WorkManager.getInstance(this).enqueueUniquePeriodicWork
                    ("talvator.com.weather", ExistingPeriodicWorkPolicy.REPLACE, request);
                }
                // A stale location starts a geolocation run now instead of waiting for the next
                // scheduled one.
                if(!Geolocation.isLocationRelevance(this)) //если локация устарела
                {
                    GeneralService.startServiceGeolocation(this);
                }

                btnNavigationBack(view1);
            })
            .setDialogContent(view)
            .setScalableControls(scVector),
            true,
            null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Starts an another-city preview: sets the flag and STATE_GEO_MANUALLY, then shows the cached
     * countries or fetches them. The saved location is left untouched.
     */
    private void onMenuItemWeatherInAnotherCity()
    {
        Logger.u(TAG, "onMenuItemWeatherInAnotherCity");
        isAnotherCityPreview = true;
        state = STATE_GEO_MANUALLY;
        try
        {
            if(this.countriesParentNodes != null && this.countriesChildNodes != null)
            {
                //списки из страны и городов созданы, показываем
                showCountriesList();
            }
            else
            {
                //списков не существует, приходится грузить их из сети
                screenWeatherInformer.replaceScreen
                (
                new ScreenWaitWeather(this, R.layout.screen_wait,
                findViewById(R.id.flMain), Logger::onErrorLog),
                false,
                this::getCountriesList
                );
            }
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    private void onMenuItemPrivacyPolicy()
    {
        Logger.u(TAG, "onMenuItemPrivacyPolicy");
        //показываем страницу с политикой конфиденциальности
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://weatherapp.example/weatherforecast/privacy-policy.html"));
        startActivity(i);
    }

    private void onMenuItemWindRose()
    {
        Logger.u(TAG, "onMenuItemWindRose");

        try
        {
            screenWeatherInformer.addScreen(new ScreenWindRose(this, R.layout.screen_wind_rose,
            findViewById(R.id.flMain), Logger::onErrorLog) ,true, null);
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Icon set dialog. The adapter starts at the saved set, and Apply saves the new set and
     * refreshes both widget types only when the selection changed, then pops back.
     */
    private void onMenuItemWidgetIcons()
    {
        Logger.u(TAG, "onMenuItemWidgetIcons");
        try
        {
            int currentValue = WeatherAppWidgetManager.getIconSet(this);

            SelectWidgetIconsRecyclerAdapter adapter = new SelectWidgetIconsRecyclerAdapter(this,
            screenWeatherInformer.getThemeFromInformation());
            adapter.setSelectedValue(currentValue);

            screenWeatherInformer.addScreen
            (
            new ScreenListDialog(this, R.layout.screen_list_dialog,
            findViewById(R.id.flMain), Logger::onErrorLog)
            .setHeaderResId(R.string.dialog_widget_icons_title)
            .setApplyClickListener(view ->
            {
                int nv = adapter.getSelectedValue();
                if(nv != currentValue)
                {
                    //стили виджетов поменяли
                    WeatherAppWidgetManager.setIconSet(this, nv);
                    Toast.makeText
                    (
                    this,
                    R.string.app_toast_updated_successfully,
                    Toast.LENGTH_SHORT
                    )
                    .show();
                    updateWidget(true, true); //обновляем виджет
                }
                this.btnNavigationBack(view);
            })
            .setRecyclerAdapter(adapter)
            .setDecorationPanelInfo(R.dimen.panel_margin_double, R.dimen.banner_bottom_height, 0.625F, true),
            true,
            null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }

    }

    /**
     * Widget settings screen with a live preview: the hourly forecast diagram is drawn into an
     * offscreen bitmap shown in ivWidgetPreview, and each option change redraws it.
     */
    private void onMenuItemWidgetSettings()
    {
        Logger.u(TAG, "onMenuItemWidgetSettings");
        try
        {
            HashMap<String, String> init = WeatherAppWidgetDailyForecast.readCurrentWidgetSettings(this);

            //подготовим данные
            Resources res = this.getResources();
            float dmPxWidth = AnimationHelper.dpToPx(res.getConfiguration().screenWidthDp);
            float dmPxHeight = AnimationHelper.dpToPx(res.getConfiguration().screenHeightDp);
            // Preview size: the width-based spacing is (screen width − 2 × button margin) / 5, and
            // the height-based one is 45% of the height left after two dimensions, divided by 4;
            // the smaller one wins. Example: a width of 1080 px with a 16 px margin gives (1080 −
            // 32) / 5 = 209.6, cast to 209.
            int spacingDiagram = (int)((dmPxWidth - res.getDimensionPixelSize(R.dimen.button_item_margin) * 2) / 5.0F);
            int spacingW2S = (int)((dmPxHeight - res.getDimensionPixelSize(R.dimen.panel_margin_and_three_quarters)
            - res.getDimensionPixelSize(R.dimen.banner_bottom_height)) * 0.45F / 4.0F);
            float dimension = Math.min(spacingDiagram, spacingW2S);
            // The bitmap measures 4.2 by 3.2 spacings; a spacing of 200 gives 840 × 640 px.
            int wBmp = (int)(dimension * 4.2F);
            int hBmp = (int)(dimension * 3.2F);

            Bitmap bmp = Bitmap.createBitmap(wBmp, hBmp, Bitmap.Config.ARGB_8888);
            Canvas cnv = new Canvas(bmp);

            //создадим диаграмму
            ForecastDiagram fDiagram = new ForecastDiagram(this);
            fDiagram.setData(screenWeatherInformer.getWeatherInfoHourlyFromInformation(),
            res.getStringArray(R.array.months), res.getStringArray(R.array.days), true);
            fDiagram.setMainTitle(screenWeatherInformer.getCityFromInformation());
            fDiagram.setColor(Color.WHITE, Color.WHITE);

            //флаги диаграммы, которые включены всегда
            final int FLAG_DEFAULT = 0x62a;

            int flag = WeatherAppWidgetDailyForecast.getFlagFromHashMap(init);
            // The FLAG_DEFAULT bits are ORed in, so those diagram options stay on whatever the
            // saved flags say.
            fDiagram.setFlags(flag | FLAG_DEFAULT);

            ScreenListDialog scrsd = new ScreenListDialog(this, R.layout.screen_widget_settings,
            this.findViewById(R.id.flMain),
            Logger::onErrorLog);

            ImageView iv = scrsd.getListenerView().findViewById(R.id.ivWidgetPreview);
            iv.setImageBitmap(bmp);

            // With stretch on, FIT_CENTER scales the bitmap into the view; with it off, CENTER
            // shows it at its pixel size.
            if(WeatherAppWidgetDailyForecast.isStretchWidget(init))
            {
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else
            {
                iv.setScaleType(ImageView.ScaleType.CENTER);
            }

            View vContainer = scrsd.getListenerView().findViewById(R.id.flWidgetPreviewContainer);

            // A widget background draws the chosen color into the bitmap and gives the container
            // the white backdrop. Otherwise bit 0x10 of the flag selects the light backdrop.
            if(WeatherAppWidgetDailyForecast.isBackgroundWidget(init))
            {
                vContainer.setBackgroundResource(R.drawable.bg_widget_settings_white);
                WeatherAppWidgetDailyForecast.drawBackground
                (
                cnv,
                WeatherAppWidgetDailyForecast.getBackgroundColor(init),
                wBmp, hBmp
                );
            }
            else if((flag & 0x10) != 0)
            {
                vContainer.setBackgroundResource(R.drawable.bg_widget_settings_light);
            }
            // The diagram is drawn after the background, so it lands on top.
            fDiagram.drawDiagram(cnv, wBmp, hBmp);

            //создадим адаптер
            MultiSelectableRecyclerAdapter adapter = new MultiSelectableRecyclerAdapter
            (
            this,
            screenWeatherInformer.getThemeFromInformation()
            )
            {
                // Called on each option change. The stretch key only switches the scale type. Any
                // other key reads the flags again from this.getHashMap(init), clears the bitmap,
                // draws background and diagram again and updates the container backdrop.
                @Override
                protected void handleClick(KeyValue kv)
                {
                    if(kv.key.contentEquals("waw.df.stretch"))
                    {
                        if(kv.value == 0)
                        {
                            iv.setScaleType(ImageView.ScaleType.CENTER);
                        }
                        else
                        {
                            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                    else
                    {
                        int flag = WeatherAppWidgetDailyForecast.getFlagFromHashMap(this.getHashMap(init));

                        // Clearing to transparent first keeps the old diagram from showing through
                        // the new one.
                        cnv.drawColor(0, PorterDuff.Mode.CLEAR);

                        if(WeatherAppWidgetDailyForecast.isBackgroundWidget(init))
                        {
                            WeatherAppWidgetDailyForecast.drawBackground
                            (
                            cnv,
                            WeatherAppWidgetDailyForecast.getBackgroundColor(init),
                            wBmp, hBmp
                            );
                        }
                        fDiagram.setFlags(flag | FLAG_DEFAULT);
                        fDiagram.drawDiagram(cnv, wBmp, hBmp);
                        // The bitmap changes in place, so the ImageView must be invalidated to
                        // draw it again.
                        iv.invalidate();

                        if(WeatherAppWidgetDailyForecast.isBackgroundWidget(init))
                        {
                            vContainer.setBackgroundResource(R.drawable.bg_widget_settings_white);
                        }
                        else if((flag & 0x10) != 0)
                        {
                            vContainer.setBackgroundResource(R.drawable.bg_widget_settings_light);
                        }
                        else
                        {
                            vContainer.setBackgroundResource(R.drawable.bg_widget_settings_dark);
                        }
                    }
                }
            };
            adapter.setSubstrateType(11);

            ArrayList<ScalableControl> scVector;
            //настройка названия города  -----------------------------------
            {
                scVector = new ArrayList<>();
                scVector.add(new ScalableControl(R.id.tvTitle, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbW2sCity1, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbW2sCity2, R.dimen.font_size_header_h3, 3));

                // Each KeyValue ties a settings key and its current value (default 1 for the city
                // option, 0 for the others) to a panel layout, the ids of its radio group and the
                // controls to scale.
                adapter.addKeyValue(new MultiSelectableRecyclerAdapter.KeyValue
                (
                "waw.df.city",
                MyConfigManager.getIntFromHashMap(init, "waw.df.city", 1), //текущее значение
                R.layout.panel_w2s_city,
                new int[]{R.id.rbW2sCity1, R.id.rbW2sCity2}, //идентификаторы группы
                scVector
                ));
            }
            //настройка размера  -------------------------------------------
            {
                scVector = new ArrayList<>();
                scVector.add(new ScalableControl(R.id.tvTitle, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbW2sStretch1, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbW2sStretch2, R.dimen.font_size_header_h3, 3));

                adapter.addKeyValue(new MultiSelectableRecyclerAdapter.KeyValue
                (
                "waw.df.stretch",
                MyConfigManager.getIntFromHashMap(init, "waw.df.stretch", 0), //текущее значение
                R.layout.panel_w2s_stretch,
                new int[]{R.id.rbW2sStretch1, R.id.rbW2sStretch2}, //идентификаторы группы
                scVector
                ));
            }
            //настройка диаграммы  -----------------------------------------
            {
                scVector = new ArrayList<>();
                scVector.add(new ScalableControl(R.id.tvTitle, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbW2sDiagram1, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbW2sDiagram2, R.dimen.font_size_header_h3, 3));

                adapter.addKeyValue(new MultiSelectableRecyclerAdapter.KeyValue
                (
                "waw.df.diagram",
                MyConfigManager.getIntFromHashMap(init, "waw.df.diagram", 0), //текущее значение
                R.layout.panel_w2s_diagram,
                new int[]{R.id.rbW2sDiagram1, R.id.rbW2sDiagram2}, //идентификаторы группы
                scVector
                ));
            }
            //настройка градусник  -----------------------------------------
            {
                scVector = new ArrayList<>();
                scVector.add(new ScalableControl(R.id.tvTitle, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbW2sTemp1, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbW2sTemp2, R.dimen.font_size_header_h3, 3));

                adapter.addKeyValue(new MultiSelectableRecyclerAdapter.KeyValue
                (
                "waw.df.temp",
                MyConfigManager.getIntFromHashMap(init, "waw.df.temp", 0), //текущее значение
                R.layout.panel_w2s_temperature,
                new int[]{R.id.rbW2sTemp1, R.id.rbW2sTemp2}, //идентификаторы группы
                scVector
                ));
            }
            //настройка теней  ---------------------------------------------
            {
                scVector = new ArrayList<>();
                scVector.add(new ScalableControl(R.id.tvTitle, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbW2sShadow1, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbW2sShadow2, R.dimen.font_size_header_h3, 3));

                adapter.addKeyValue(new MultiSelectableRecyclerAdapter.KeyValue
                (
                "waw.df.shadow",
                MyConfigManager.getIntFromHashMap(init, "waw.df.shadow", 0), //текущее значение
                R.layout.panel_w2s_shadow,
                new int[]{R.id.rbW2sShadow1, R.id.rbW2sShadow2}, //идентификаторы группы
                scVector
                ));
            }
            //настройка подложки-------------------------------------------
            {
                scVector = new ArrayList<>();
                scVector.add(new ScalableControl(R.id.tvTitle, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbW2sBg1, R.dimen.font_size_header_h3, 3));

                // The background option lists container and radio ids in pairs for six choices and
                // passes one more argument, true.
                adapter.addKeyValue(new MultiSelectableRecyclerAdapter.KeyValue
                (
                "waw.df.bg",
                MyConfigManager.getIntFromHashMap(init, "waw.df.bg", 0), //текущее значение
                R.layout.panel_w2s_background,
                new int[]{R.id.llW2sBg1, R.id.rbW2sBg1, R.id.llW2sBg2, R.id.rbW2sBg2, R.id.llW2sBg3, R.id.rbW2sBg3,
                R.id.llW2sBg4, R.id.rbW2sBg4, R.id.llW2sBg5, R.id.rbW2sBg5,
                R.id.llW2sBg6, R.id.rbW2sBg6}, //идентификаторы группы
                scVector,
                true
                ));
            }

            screenWeatherInformer.addScreen
            (
            scrsd.setHeaderResId(R.string.app_menu_section_item_widget_2_settings)
            .setApplyClickListener(view ->
            {
                // All option values are written to config at once, and then only the daily
                // forecast widget is updated, since needWeather is false.
                MyConfigManager.setValues(this, adapter.getHashMap());
                Toast.makeText
                (
                this,
                R.string.app_toast_updated_successfully,
                Toast.LENGTH_SHORT
                )
                .show();
                //обновляем виджет
                updateWidget(false, true);
                this.btnNavigationBack(view);
            })
            .setRecyclerAdapter(adapter)
            .setDecorationPanelInfo
            (
            R.dimen.panel_margin_and_three_quarters,
            R.dimen.panel_margin_and_three_quarters,
            0.55F,
            false
            ),
            true,
            null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Notification settings with four options, each defaulting to 0 when unset; Apply writes them
     * all together.
     */
    private void onMenuItemNotifications()
    {
        Logger.u(TAG, "onMenuItemNotifications");

        try
        {
            HashMap<String, String> hmInit = Notice.readCurrentWeatherNotifications(this);

            //создадим адаптер
            MultiSelectableRecyclerAdapter adapter = new MultiSelectableRecyclerAdapter
            (
            this,
            screenWeatherInformer.getThemeFromInformation()
            );

            ArrayList<ScalableControl> scVector;
            //настройка включения  -------------------------------------------
            {
                scVector = new ArrayList<>();
                scVector.add(new ScalableControl(R.id.tvTitle, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbCwnShow1, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbCwnShow2, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.tvCwnAttention, R.dimen.font_size_header_h4, 3));

                adapter.addKeyValue(new MultiSelectableRecyclerAdapter.KeyValue
                (
                "keycwnshow",
                MyConfigManager.getIntFromHashMap(hmInit, "keycwnshow", 0), //текущее значение
                R.layout.panel_cwn_show,
                new int[]{R.id.rbCwnShow1, R.id.rbCwnShow2}, //идентификаторы группы
                scVector
                ));
            }
            //настройка тип оповещения  -------------------------------------------
            {
                scVector = new ArrayList<>();
                scVector.add(new ScalableControl(R.id.tvTitle, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbCwnType1, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbCwnType2, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbCwnType3, R.dimen.font_size_header_h3, 3));

                adapter.addKeyValue(new MultiSelectableRecyclerAdapter.KeyValue
                (
                "keycwntype",
                MyConfigManager.getIntFromHashMap(hmInit, "keycwntype", 0), //текущее значение
                R.layout.panel_cwn_type,
                new int[]{R.id.rbCwnType1, R.id.rbCwnType2, R.id.rbCwnType3}, //идентификаторы группы
                scVector
                ));
            }
            //настройка значка оповещения  -------------------------------------------
            {
                scVector = new ArrayList<>();
                scVector.add(new ScalableControl(R.id.tvTitle, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbCwnIcon1, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbCwnIcon2, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbCwnIcon3, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.tvCwnAttention, R.dimen.font_size_header_h4, 3));
                scVector.add(new ScalableControl(R.id.tvCwnAttention2, R.dimen.font_size_header_h4, 3));

                adapter.addKeyValue(new MultiSelectableRecyclerAdapter.KeyValue
                (
                "keycwnicon",
                MyConfigManager.getIntFromHashMap(hmInit, "keycwnicon", 0), //текущее значение
                R.layout.panel_cwn_icon,
                new int[]{R.id.rbCwnIcon1, R.id.rbCwnIcon2, R.id.rbCwnIcon3}, //идентификаторы группы
                scVector
                ));
            }
            //настройка набора значка оповещения  -------------------------------------------
            {
                scVector = new ArrayList<>();
                scVector.add(new ScalableControl(R.id.tvTitle, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbCwnSet1, R.dimen.font_size_header_h3, 3));
                scVector.add(new ScalableControl(R.id.rbCwnSet2, R.dimen.font_size_header_h3, 3));

                adapter.addKeyValue(new MultiSelectableRecyclerAdapter.KeyValue
                (
                "keycwnset",
                MyConfigManager.getIntFromHashMap(hmInit, "keycwnset", 0), //текущее значение
                R.layout.panel_cwn_icon_set,
                new int[]{R.id.rbCwnSet1, R.id.rbCwnSet2}, //идентификаторы группы
                scVector
                ));
            }

            screenWeatherInformer.addScreen(new ScreenListDialog(this, R.layout.screen_list_dialog,
            this.findViewById(R.id.flMain), Logger::onErrorLog)
            .setHeaderResId(R.string.cwn_header)
            .setApplyClickListener(view ->
            {
                // The notification settings are saved and the weather notification follows them.
                MyConfigManager.setValues(this, adapter.getHashMap());
                Notice.updateWeatherNotification(this);
                Toast.makeText
                (
                this,
                R.string.app_toast_updated_successfully,
                Toast.LENGTH_SHORT
                )
                .show();
                this.btnNavigationBack(view);
            })
            .setRecyclerAdapter(adapter)
            .setLayoutWeight(1.5F, 0.5F)
            .setDecorationPanelInfo(R.dimen.panel_margin_double, R.dimen.banner_bottom_height, 0.725F, true),
            true,
            null);
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * App link dialog: it shows the store link, shares it through a chooser or copies it to the
     * clipboard as a raw URI, and only a copy pops back afterwards.
     */
    private void onMenuItemApplicationPageLink()
    {
        Logger.u(TAG, "onMenuItemApplicationPageLink");
        View v = getLayoutInflater().inflate(R.layout.panel_dialog_app_page_link, findViewById(R.id.flMain), false);

        TextView tv = v.findViewById(R.id.tvLinkToAppPage);
        String s = "http://play.google.com/store/apps/details?id=talvator.com.weather";
        if(tv != null)
        {
            tv.setText(s);
        }

        //управляемые элементы
        ArrayList<ScalableControl> scVector = new ArrayList<>();
        scVector.add(new ScalableControl(R.id.tvLinkToAppPage, R.dimen.font_size_header_h4));
        scVector.add(new ScalableControl(R.id.tvLinkShareInfo, R.dimen.font_size_header_h3));
        scVector.add(new ScalableControl(R.id.tvLinkCopyInfo, R.dimen.font_size_header_h3));

        try
        {
            screenWeatherInformer.addScreen
            (
            new ScreenDialog(this, R.layout.screen_dialog,
            findViewById(R.id.flMain), Logger::onErrorLog)
            .setDialog
            (
            R.string.dialog_title_application_page_link,
            -1,
            R.string.dialog_button_share,
            view ->
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String s1 = "http://play.google.com/store/apps/details?id=talvator.com.weather";
                sendIntent.putExtra(Intent.EXTRA_TEXT, s1);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, this.getString(R.string.dialog_title_application_page_link));
                startActivity(shareIntent);
            },
            R.string.dialog_button_copy,
            view ->
            {
                // The clip label is the dialog title string, and the copied value is the same link
                // as the shared text.
                ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newRawUri
                (
                this.getString(R.string.dialog_title_application_page_link),
                Uri.parse("http://play.google.com/store/apps/details?id=talvator.com.weather")
                );
                cmb.setPrimaryClip(cd);
                Toast.makeText
                (
                this,
                R.string.app_toast_copied_successfully,
                Toast.LENGTH_SHORT
                )
                .show();
                this.btnNavigationBack(view);
            })
            .setDialogContent(v)
            .setScalableControls(scVector)
            .setToolbarVisible(),
            true,
            null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Opens the same screen as btnAqIndexClick, but from the menu, without the first-launch save.
     */
    private void onMenuItemAirQuality()
    {
        Logger.u(TAG, "onMenuItemAirQuality");
        try
        {
            screenWeatherInformer.addScreen
            (
            new ScreenAqIndex(this, R.layout.screen_aq_index,
            findViewById(R.id.flMain),
            Logger::onErrorLog)
            .setOnShowDialog(this::showDialog)
            .setOnToggleClick(this::btnToggleAqiClick),
            false, null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Menu path to the Kp index screen; unlike btnKpIndexClick, it does not call
     * saveUserFirstLaunch.
     */
    private void onMenuItemKpIndex()
    {
        Logger.u(TAG, "onMenuItemKpIndex");
        try
        {
            screenWeatherInformer.addScreen
            (
            new ScreenKpIndex(this, R.layout.screen_kp_index,
            findViewById(R.id.flMain),
            Logger::onErrorLog)
            .setOnShowDialog(this::showDialog),
            false, null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Security data dialog. tvInfo02 gets LinkMovementMethod so links in its text respond to taps,
     * and the removal button shows a wait screen in the current state, then sends the removal
     * request after it.
     */
    private void onMenuItemSecurityData()
    {
        View v = getLayoutInflater().inflate(R.layout.panel_dialog_security_data, findViewById(R.id.flMain), false);

        //кликабельные ссылки
        TextView tv = v.findViewById(R.id.tvInfo02);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        try
        {
            screenWeatherInformer.addScreen(new ScreenDialog(this, R.layout.screen_dialog,
            findViewById(R.id.flMain), Logger::onErrorLog)
            .setDialog(R.string.dialog_security_data_title, -1, -1,
            this::btnNavigationBack,
            R.string.dialog_security_data_button_remove_data,
            view -> showWaitWeatherScreen(state, this::removeUserDataRequest))
            .setToolbarVisible()
            .setDialogContent(v),
            true,
            null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Отправить запрос на удаление данных пользователя.
     */
    private void removeUserDataRequest()
    {
        // Calls the removal URL, which carries the user token; success shows the confirmation and
        // failure the error screen.
        MhzNetworkObservable
        .create
        (
        this,
        new String[]{WeatherInfoManager.getRemoveUserDataUrl(this, Subscription.getUserToken(this))}
        )
        .subscribe
        (
        this::onRemoveUserDataResult,
        this::showScreenError
        );
    }

    /**
     * The response body is not read: any successful response replaces the wait screen with the
     * confirmation dialog.
     */
    private void onRemoveUserDataResult(byte[] bytes)
    {
        View v = getLayoutInflater().inflate(R.layout.panel_dialog_security_data_removing_success,
        findViewById(R.id.flMain), false);

        try
        {
            screenWeatherInformer.replaceScreen
            (
            new ScreenDialog(this, R.layout.screen_dialog,
            findViewById(R.id.flMain),
            Logger::onErrorLog)
            .setDialog(-1, -1, R.string.dialog_button_close,
            this::btnNavigationBack,
            -1, null)
            .setToolbarVisible()
            .setDialogContent(v),
            true,
            null
            );
        }
        catch(Throwable e)
        {
            showScreenError(e);
        }
    }

    /**
     * Shows an error screen with up to two buttons and moves to newState. An image of -1 means
     * image 0, and a state of -1 means STATE_SHOW_ERROR. When an error screen is already on top in
     * a network or generic error state, it is updated in place instead of replacing the stack.
     */
    private void showAppError
    (
    int imgResId,
    int titleError,
    int messageError,
    int firstTextButton,
    View.OnClickListener listenerB1,
    int secondTextButton,
    View.OnClickListener listenerB2,
    int newState,
    MhzSafeAction actionAfterShow
    )
    {
        if(imgResId == -1) {imgResId = 0;}
        if(newState == -1) {newState = MainActivity.STATE_SHOW_ERROR;}

        if((state == MainActivity.STATE_NETWORK_ERROR || state == MainActivity.STATE_SHOW_ERROR)
        && screenWeatherInformer.getTopScreen() instanceof ScreenError)
        {
            ScreenError se = (ScreenError)screenWeatherInformer.getTopScreen();
            se.setError
            (
            titleError, messageError, firstTextButton, listenerB1, secondTextButton, listenerB2
            )
            .setErrorPanelImage(imgResId);
            // In this branch the action runs before the assignment at the end, so any state it
            // sets is then replaced by newState.
            if(actionAfterShow != null)
            {
                actionAfterShow.action();
            }
        }
        else
        {
            screenWeatherInformer.replaceAllScreens(new ScreenError(this, R.layout.screen_error,
            findViewById(R.id.flMain), Logger::onErrorLog)
            .setError(titleError, messageError, firstTextButton, listenerB1, secondTextButton, listenerB2)
            .setErrorPanelImage(imgResId),
            true,
            actionAfterShow
            );
        }
        // state is set after the screen request in both branches.
        state = newState;
    }

    /**
     * Logs the error and picks texts and buttons by its type. Out of memory offers only Cancel,
     * which returns to the weather screen; UnknownHostException offers Exit or system settings and
     * sets STATE_NETWORK_ERROR in its action; anything else offers only Exit.
     */
    private void showScreenError(Throwable e)
    {
        Logger.onErrorLog(e);

        int firstTextButton;
        int secondTextButton;
        int titleError;
        int messageError;
        MhzSafeAction actionAfterShow = null;
        View.OnClickListener listenerB1;
        View.OnClickListener listenerB2;

        if(e instanceof OutOfMemoryError)
        {
            firstTextButton = R.string.button_cancel;
            secondTextButton = -1;
            titleError = R.string.dialog_title_error;
            messageError = R.string.msg_data_out_of_memory_error;
            listenerB1 = (View v) ->
            {
                showFragmentWeather();
            };
            listenerB2 = null;
            actionAfterShow = null;
        }
        else if(e instanceof UnknownHostException)
        {
            firstTextButton = R.string.button_exit;
            secondTextButton = R.string.dialog_button_settings;
            titleError = R.string.dialog_title_network_error;
            messageError = R.string.dialog_message_network_error;
            listenerB1 = this::btnErrorGeoExit;
            listenerB2 = (View v) ->
            {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            };
            actionAfterShow = () ->
            {
                state = MainActivity.STATE_NETWORK_ERROR;
            };
        }
        else
        {
            firstTextButton = R.string.button_exit;
            secondTextButton = -1;
            titleError = R.string.dialog_title_error;
            messageError = R.string.msg_data_processing_error;
            listenerB1 = this::btnErrorGeoExit;
            listenerB2 = null;
            actionAfterShow = null;
        }
        try
        {
            showAppError
            (
            -1,
            titleError,
            messageError,
            firstTextButton,
            listenerB1,
            secondTextButton,
            listenerB2,
            -1,
            actionAfterShow
            );
        }
        catch(Throwable ex)
        {
            // If even building the error screen throws, screens are removed with
            // removeScreensAndShowTopRemaining(20, ...), and the message is shown as a long toast
            // instead.
            screenWeatherInformer.removeScreensAndShowTopRemaining
            (
            20,
            () -> Toast.makeText(this, messageError, Toast.LENGTH_LONG).show()
            );
        }
    }

    /**
     * Updates the current-weather widgets with mode 0 and the daily forecast widgets with mode 1,
     * each by their instance ids. Exceptions are logged and not rethrown.
     */
    private void updateWidget(boolean needWeather, boolean needDF)
    {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        try
        {
            //обновляем виджет с текущей погодой
            if(needWeather)
            {
                int mWidgetIds[] = widgetManager.getAppWidgetIds(
                new ComponentName(this, WeatherAppWidget.class));
                WeatherAppWidgetManager.updateWidget(this, widgetManager, mWidgetIds,
                0);
            }
            //обновляем виджет с ежедневным прогнозом
            if(needDF)
            {
                int mDFWidgetIds[] = widgetManager.getAppWidgetIds(
                new ComponentName(this, WeatherAppWidgetDailyForecast.class));
                WeatherAppWidgetManager.updateWidget(this, widgetManager, mDFWidgetIds,
                1);
            }
        }
        catch(Exception e)
        {
            Logger.onErrorLog(e);
        }
    }

    //анимация загрузки погоды---------------------------------start

    private void showLoadingImage()
    {
        // The loading image is tinted with the theme's first panel and background colors, or with
        // a fixed blue and white while no theme is loaded.
        ImageView iv = findViewById(R.id.ivLoading);

        WeatherAppTheme theme = screenWeatherInformer.getThemeFromInformation();
        final int[] layersColor;
        if(theme == null)
        {
            layersColor = new int[] {Color.rgb(0, 96, 192), Color.WHITE};
        }
        else
        {
            layersColor = new int[] {theme.colorFirstPanelBackground, theme.colorBackground};
        }

        int px = this.getResources().getDimensionPixelSize(R.dimen.panel_margin_and_quarter);
        WeatherAppTheme.setImage(this, R.raw.loading_01, iv, layersColor, px, px);
        iv.setRotation(0);
        iv.setVisibility(View.VISIBLE);

        // Over 8000 ms the progress 0..1 is cut into 64 steps of 22.5°, so the image turns in
        // discrete ticks, four full turns in total. Example: progress 0.5 gives step 32, which is
        // 720°.
        final int time = 8000;
        final int nval = 64;
        final float stepRotate = 22.5F;
        loadingAnimation = SimpleValueAnimatorObservable
        .create(time, 0, new LinearInterpolator())
        .subscribe
        (
        progress ->
        {
            iv.setRotation(stepRotate * ((int)(progress * nval)));
        },
        () ->
        {
            // On completion the image is hidden and the field cleared, so a later hideLoadingImage
            // does nothing.
            iv.setVisibility(View.GONE);
            loadingAnimation = null;
        }
        );
    }

    /**
     * Stops the spinner early, which happens when a weather result arrives or the activity pauses.
     */
    private void hideLoadingImage()
    {
        if(loadingAnimation != null)
        {
            ImageView iv = findViewById(R.id.ivLoading);
            iv.setVisibility(View.GONE);
            loadingAnimation.shutdown();
            loadingAnimation = null;
        }
    }

    //анимация загрузки погоды---------------------------------end

    class MainBroadcastReceiver extends BroadcastReceiver
    {
        /**
         * Inner, non-static receiver, so it reads and changes the activity's fields, such as
         * state, directly. Without a handler argument it is called on the main thread.
         */
        private static final String TAG = "===== BroadcastReceiver";
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Logger.dmna(TAG, "Action : " + action);

            if(action == null)
            {
                return;
            }
            // Actions are matched against the same strings that onStart registers.
            switch(action)
            {
                case "talvator.com.weather.LOCATION_SUCCESS":
                {
                    // The location error mark is cleared on any success, whatever the state.
                    screenWeatherInformer.setLocationError(false);
                    // In STATE_WAIT_GEO_LOCATION only the state changes, to STATE_WAIT_WEATHER,
                    // and the wait screen stays for the coming weather broadcast. In the dialog
                    // state, the error screen's buttons are hidden and a wait screen replaces it.
                    if(state == STATE_WAIT_GEO_LOCATION)
                    {
                        //запускаем ваиттерна получение погоды или выводим на экран погоду
                        state = STATE_WAIT_WEATHER;
                    }
                    if(state == STATE_WAIT_GEO_LOCATION_DIALOG)
                    {
                        //запускаем ваиттерна получение погоды или выводим на экран погоду
                        ContentChangeBehavior ccb = screenWeatherInformer.getTopScreen();
                        if(ccb instanceof ScreenError)
                        {
                            ScreenError se = (ScreenError)ccb;
                            se.hideButtons();
                        }
                        showWaitWeatherScreen(STATE_WAIT_WEATHER, null);
                    }
                    break;
                }
                case "talvator.com.weather.LOCATION_ERROR":
                {
                    // The error mark is set in any state, but the screen changes only while
                    // waiting for a location.
                    screenWeatherInformer.setLocationError(true);
                    if(state == STATE_WAIT_GEO_LOCATION || state == STATE_WAIT_GEO_LOCATION_DIALOG)
                    {
                        showLocationErrorScreen(false, null);
                    }
                    break;
                }
                case "talvator.com.weather.LOCATION_TIMEOUT":
                {
                    // A timeout matters only in STATE_WAIT_GEO_LOCATION. A missing
                    // keyProvidersEnabled extra defaults to 1 and counts as enabled, which shows a
                    // dialog offering to keep waiting or choose manually and sets
                    // STATE_WAIT_GEO_LOCATION_DIALOG; 0 leads to the location error screen.
                    if(state == STATE_WAIT_GEO_LOCATION)
                    {
                        int isProvEnabled = intent.getIntExtra("keyProvidersEnabled", 1);
                        if(isProvEnabled != 0)
                        {
                            //провайдеры включены
                            showAppError
                            (
                            2,
                            R.string.msg_wait_geolocation_title,
                            R.string.msg_wait_geolocation_text,
                            R.string.button_wait,
                            (View v) ->
                            {
                                showWaitWeatherScreen(STATE_WAIT_GEO_LOCATION, null);
                            },
                            R.string.button_choose,
                            MainActivity.this::btnWeakGeoSpecify,
                            STATE_WAIT_GEO_LOCATION_DIALOG,
                            null
                            );
                        }
                        else
                        {
                            //ошибка локации
                            showLocationErrorScreen(false, null);
                        }
                    }
                    break;
                }
                case "talvator.com.weather.WEATHER_SUCCESS":
                {
                    screenWeatherInformer.setNetworkError(false);
                    // The spinner is hidden before the preview check, so it stops even when the
                    // result is then ignored.
                    hideLoadingImage(); //скрываем анимацию обновления погоды
                    // During an another-city preview this broadcast's data is not applied, so the
                    // preview data stays on screen.
                    if(isAnotherCityPreview)
                    {
                        //погода для другого города
                        return;
                    }

                    // The data extra is cast to a string map and is applied only when has_data is
                    // true.
                    if(intent.getBooleanExtra("has_data", false))
                    {
                        //есть данные по погоде - записываем в место где можно получить
                        screenWeatherInformer.setWeatherInfo
                        (
                        (HashMap<String, String>)intent.getSerializableExtra("data")
                        );
                    }

                    // When weather was awaited, including from the location wait and error states,
                    // the flow moves to STATE_SHOW_WEATHER and shows the weather screen after
                    // listeners are notified. screenWeatherNow is null-checked because the startup
                    // thread may not have created it yet.
                    if(state == STATE_WAIT_WEATHER || state == STATE_WAIT_GEO_LOCATION
                    || state == STATE_WAIT_GEO_LOCATION_DIALOG || state == STATE_SHOW_LOCATION_ERROR)
                    {
                        //на экране ошибки прячем кнопки
                        if(state == STATE_WAIT_GEO_LOCATION_DIALOG || state == STATE_SHOW_LOCATION_ERROR)
                        {
                            ContentChangeBehavior ccb = screenWeatherInformer.getTopScreen();
                            if(ccb instanceof ScreenError)
                            {
                                ScreenError se = (ScreenError)ccb;
                                se.hideButtons();
                            }
                        }
                        state = STATE_SHOW_WEATHER;
                        screenWeatherInformer.notifyListeners
                        (() ->
                        {
                            //ждали погоду
                            if(screenWeatherNow != null)
                            {
                                showFragmentWeather();
                            }
                        }
                        );
                    }
                    else if(state == STATE_SHOW_WEATHER)
                    {
                        // Already on the weather screen: with new data, listeners are notified
                        // first and the post-show steps run after that; without data, only those
                        // steps run.
                        if(intent.getBooleanExtra("has_data", false))
                        {
                            screenWeatherInformer.notifyListeners
                            (() ->
                            {
                                afterShowFragmentWeather();
                            });
                        }
                        else
                        {
                            afterShowFragmentWeather();
                        }
                    }
                    else
                    {
                        // In any other state, such as a menu or detail screen, listeners are
                        // notified and the post-show steps run without a state change.
                        screenWeatherInformer.notifyListeners
                        (() ->
                        {
                            afterShowFragmentWeather();
                        });
                    }
                    // The sender asks for a widget refresh through the update_widget extra.
                    if(intent.getBooleanExtra("update_widget", false))
                    {
                        updateWidget(true, true);
                    }
                    break;
                }
                case "talvator.com.weather.WEATHER_ERROR":
                {
                    // A failed fetch while waiting ends any preview and replaces the stack with a
                    // network error screen in STATE_NETWORK_ERROR.
                    if(state == STATE_WAIT_WEATHER || state == STATE_WAIT_WEATHER_FOR_ANOTHER_CITY)
                    {
                        isAnotherCityPreview = false;
                        showAppError
                        (
                        -1,
                        R.string.dialog_title_network_error,
                        R.string.dialog_message_network_error,
                        R.string.button_exit,
                        MainActivity.this::btnErrorGeoExit,
                        R.string.dialog_button_settings,
                        (View v) ->
                        {
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                        },
                        STATE_NETWORK_ERROR,
                        null
                        );
                    }
                    else if(state == STATE_SHOW_WEATHER)
                    {
                        screenWeatherInformer.setNetworkError(true);
                        ContentChangeBehavior ccb = screenWeatherInformer.getTopScreen();
                        // On the weather screen the error is marked first. A wait screen on top
                        // becomes a network error screen, and an error screen already on top is
                        // left as it is.
                        if(ccb instanceof ScreenError || ccb instanceof ScreenWaitWeather)
                        {
                            if(ccb instanceof ScreenWaitWeather)
                            {
                                showAppError
                                (
                                -1,
                                R.string.dialog_title_network_error,
                                R.string.dialog_message_network_error,
                                R.string.button_exit,
                                (View v) ->
                                {
                                    btnErrorGeoExit(v);
                                },
                                R.string.dialog_button_settings,
                                (View v) ->
                                {
                                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                                },
                                STATE_NETWORK_ERROR,
                                null
                                );
                            }
                            return;
                        }
                        // Otherwise the network error screen is added only for relevance types
                        // other than 0, 1 and 2.
                        int type = Weather.getWeatherRelevanceType(MainActivity.this);
                        //уведомляем пользователя о проблемах с обновлением
                        if(type != 0 && type != 1 && type != 2)
                        {
                            onNetworkErrorIconClick(null);
                        }
                    }
                    break;
                }
                case "talvator.com.weather.ACTION_WEATHER_ADDITIONAL":
                {
                    // Extra data arrives with data.flag (default 0), which is passed both when
                    // storing the data and when notifying listeners.
                    screenWeatherInformer.setNetworkError(false);
                    if(isAnotherCityPreview)
                    {
                        //погода для другого города
                        return;
                    }

                    if(intent.getBooleanExtra("has_data", false))
                    {
                        int flag = intent.getIntExtra("data.flag", 0);
                        //есть данные по погоде - записываем в место где можно получить
                        screenWeatherInformer.setWeatherInfoAdditional
                        (
                        (HashMap<String, String>)intent.getSerializableExtra
                        (
                        "data"),
                        flag
                        );
                        screenWeatherInformer.notifyListenersOfAdditionalInformation(flag);
                    }
                    if(intent.getBooleanExtra("update_widget", false))
                    {
                        updateWidget(true, true);
                    }
                    break;
                }
                case "talvator.com.weather.WEATHER_ANOTHER_CITY":
                {
                    if(intent.getBooleanExtra("has_data", false))
                    {
                        //есть данные по погоде - записываем в место где можно получить
                        HashMap<String, String> hm = (HashMap<String, String>)intent.getSerializableExtra
                        ("data");
                        // The other city's weather is shown only while it is awaited; in any other
                        // state this broadcast is dropped.
                        if(state == STATE_WAIT_WEATHER_FOR_ANOTHER_CITY)
                        {
                            //показываем погоду пользователю
                            showWeatherScreenForAnotherCity(hm);
                        }
                    }
                    break;
                }
                case "talvator.com.weather.WEATHER_ANOTHER_CITY_ADDITIONAL":
                {
                    // Additional data for another city is applied only while a preview is active.
                    if(!isAnotherCityPreview) {return;}

                    if(intent.getBooleanExtra("has_data", false))
                    {
                        int flag = intent.getIntExtra("data.flag", 0);
                        //есть данные по погоде - записываем в место где можно получить
                        screenWeatherInformer.setWeatherInfoAdditional
                        (
                        (HashMap<String, String>)intent.getSerializableExtra
                        ("data"),
                        flag
                        );
                        screenWeatherInformer.notifyListenersOfAdditionalInformation(flag);
                    }
                    break;
                }
            }
        }
    }
}
