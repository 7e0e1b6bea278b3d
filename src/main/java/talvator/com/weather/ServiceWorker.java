/*
 * Background job that refreshes location and weather only when they are stale. It first loads
 * subscription state from config. It then starts the geolocation service if that service is
 * enabled and the stored location is no longer relevant. Finally, it starts the weather update for
 * all widgets if a location is stored and the weather data is not relevant.
 */
package talvator.com.weather;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import talvator.com.weather.subscription.Subscription;

public class ServiceWorker extends Worker {

    private static final String TAG = "===== ServiceWorker";

    public ServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        Subscription.initSubscriptionFromConfig(context);

        // Records whether the location service was started; here it only decides whether the log
        // is flushed.
        boolean startWeather = false;

        Logger.d(TAG, "##### doWork");

        if (Geolocation.isServiceEnabled(context) && !Geolocation.isLocationRelevance(context)) {
            Logger.d(TAG, "+++++ LocationService started");
            GeneralService.startServiceGeolocation(context);
            startWeather = true;
        } else {
            Logger.d(TAG, "##### LocationService NOT started");
        }

        if (Geolocation.isLocationPresentInSharedPreferences(context) && !Weather.isWeatherRelevance(context)) {
            Logger.d(TAG, "+++++ WeatherService  started");
            GeneralService.startServiceWeatherForAllWidgets(context);
        } else {
            Logger.d(TAG, "##### WeatherService  NOT started");
            // The log is flushed only when neither service was started.
            if (!startWeather) {
                Logger.flush();
            }
        }

        // Reports success in every case, including when nothing was started.
        return Result.success();
    }

}
