/*
 * Builds and posts the app's notifications. The static path reads four display settings, each with
 * a default. When the show flag is "1", it renders the current temperature into a square bitmap
 * icon and posts it, with the time and date, under one fixed id. Otherwise it cancels that id. A
 * Notice instance keeps a Context and lazily builds one RemoteViews and one PendingIntent, which
 * it reuses to make status notifications from state bits. Both builders use the
 * "WeatherForecastChannelId" channel on API 26+, and tapping either notification opens
 * MainActivity.
 */
package talvator.com.weather;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.reactivity.ui.AnimationHelper;

public class Notice {
    /**
     * Config keys for the weather-notification settings, read together by
     * readCurrentWeatherNotifications; values are stored as strings.
     */
    public static final String KEY_CWN_SHOW = "keycwnshow";
    public static final String KEY_CWN_TYPE = "keycwntype";
    public static final String KEY_CWN_ICON = "keycwnicon";
    public static final String KEY_CWN_ICON_SET = "keycwnset";
    /**
     * Allowed values for KEY_CWN_TYPE and KEY_CWN_ICON, stored as their decimal strings.
     */
    public static final int CWN_TYPE_CURRENT = 0;
    public static final int CWN_TYPE_HOURS = 1;
    public static final int CWN_TYPE_DAYS = 2;
    public static final int CWN_ICON_LOGO = 0;
    public static final int CWN_ICON_ICON = 1;
    public static final int CWN_ICON_TEMP = 2;

    /**
     * One fixed id, so sendNotification replaces its previous post and updateWeatherNotification
     * cancels the same notification.
     */
    private static final int NOTIFICATION_WEATHER_ID = 445;


    /**
     * Keys and defaults are parallel arrays and must keep the same length and order. A missing
     * value falls back to its default: show "0" (off), type current, icon logo, icon set "0".
     */
    public static HashMap<String, String> readCurrentWeatherNotifications(Context context) {
        String[] keys = {KEY_CWN_SHOW, KEY_CWN_TYPE, KEY_CWN_ICON, KEY_CWN_ICON_SET};
        String[] defaults = {"0",
                String.valueOf(CWN_TYPE_CURRENT),
                String.valueOf(CWN_ICON_LOGO),
                "0"};
        HashMap<String, String> output = MyConfigManager.getValues(context, keys, defaults);
        return output;
    }


    /**
     * Fits a bitmap to the measured text bounds, widened 3% and heightened 12% so the glyphs get
     * some margin. It then stretches the bitmap to a size×size square. Returns null below API 23
     * because Icon.createWithBitmap needs API 23; sendNotification uses the icon only on 23+. Text
     * with no visible glyphs gives zero bounds, and Bitmap.createBitmap rejects a zero size.
     */
    private static Icon createTemperatureIcon(String temperature, float size) {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(size);
        Rect rect = new Rect();
        textPaint.getTextBounds(temperature, 0, temperature.length(), rect);

        // Example: bounds 40×20 px give a 41×22 bitmap (41.2 and 22.4 truncated by the int casts),
        // with the text drawn on baseline y = 21.2.
        float textWidth = (float) rect.width() * 1.03f;
        float textHeight = (float) rect.height() * 1.12f;

        Bitmap bitmap = Bitmap.createBitmap((int) textWidth, (int) textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawText(temperature, 0.0f, (float) rect.height() * 1.06f,textPaint);

        // The result is square whatever the text's aspect ratio, so wide text such as a
        // three-digit value is squeezed horizontally; filtering is off, so pixels are sampled
        // without smoothing.
        Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, (int) size, (int) size, false);

        if (Build.VERSION.SDK_INT >= 23) {
            return Icon.createWithBitmap(newbitmap);
        }
        return null;
    }

    /**
     * Posts the weather notification when it is switched on, else removes it.
     */
    public static void updateWeatherNotification(Context context) {
        try {
            // Comparing against the literal tolerates a null value. Any exception from reading the
            // weather or posting is logged here and not passed on.
            if ("1".equals(readCurrentWeatherNotifications(context).get(KEY_CWN_SHOW))) {
                sendNotification(context);
            } else {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_WEATHER_ID);
            }
        } catch (Exception e) {
            Logger.onErrorLog(e);
        }
    }

    /**
     * The current temperature of the stored weather, in the user's units, as the widgets show it.
     */
    private static String getCurrentTemperature(Context context) throws Exception {
        // Settings slot 2 holds the units, and an empty value means "metric". For provider 1, the
        // list built from slot 4 yields the current item through remove(0), which also shortens
        // the list; an empty list throws here. Other providers take the hourly list from slot 5
        // and the current item from slot 4. Both then go through removeTimeoutItems before the
        // temperature string is read.
        ConfigWrapper cConfig = ConfigWrapper.createForWidgetUpdate(context);
        String units = cConfig.get(2).isEmpty() ? "metric" : cConfig.get(2);
        boolean isMN = cConfig.getProvider() == 1;
        ArrayList<WeatherInfo> forecastList = isMN ? WeatherInfo.createWeatherInfoList_MN(context, cConfig.get(4), units) :
                WeatherInfo.createWeatherInfoHourly(cConfig.get(5), units);
        WeatherInfo weatherInfo = isMN ? forecastList.remove(0) : WeatherInfo.createWeatherInfo(cConfig.get(4), units);
        WeatherInfo.removeTimeoutItems(weatherInfo, forecastList);
        return weatherInfo.getTempAsString();
    }

    /**
     * Posts under the fixed id, so each call replaces the previous weather notification.
     */
    public static void sendNotification(Context context) throws Exception {
        // The temperature is read first, so any failure there aborts before anything is posted.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_weather_now);
        Icon icon = createTemperatureIcon(getCurrentTemperature(context), AnimationHelper.dpToPx(25f));

        // Time is passed in seconds since the epoch; the date uses the current Calendar and the
        // month names from resources.
        long unixTime = System.currentTimeMillis() / 1000L;
        Calendar calendar = Calendar.getInstance();
        views.setTextViewText(R.id.tvNotificationTime, DateTimeHelper.getTimeFromLong(unixTime));
        views.setTextViewText(R.id.tvNotificationDate, DateTimeHelper.getMonthDay(calendar, context.getResources().getStringArray(R.array.months)));

        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_IMMUTABLE is used only where it exists (API 23+); Android 12 and later require an
        // explicit mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Same intent, request code 0 and flags as getPiActivity, so both resolve to the same
        // PendingIntent, refreshed by FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new Notification.Builder(context, "WeatherForecastChannelId");
        } else {
            builder = new Notification.Builder(context);
        }
        // setCustomContentView exists from API 24; older versions use the deprecated setContent.
        if (Build.VERSION.SDK_INT >= 24) {
            builder.setCustomContentView(views).setContentIntent(pendingIntent);
        } else {
            builder.setContent(views).setContentIntent(pendingIntent);
        }
        // The bitmap icon is used only where createTemperatureIcon returns one (API 23+); older
        // versions get a fixed drawable.
        if (Build.VERSION.SDK_INT >= 23) {
            builder.setSmallIcon(icon);
        } else {
            builder.setSmallIcon(R.drawable.ic_button_item_units_format);
        }

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_WEATHER_ID, notification);
    }

    private final Context context;
    /**
     * Built once and reused by every createNotification call, so each call rewrites the same view
     * state. Every branch sets all three views' visibility and text, so no earlier state carries
     * over.
     */
    private RemoteViews viewsWorkInfo;
    private PendingIntent piActivity;

    public Notice(Context context) {
        this.context = context;
    }

    private RemoteViews getViewsWorkInfo() {
        if (viewsWorkInfo == null) {
            viewsWorkInfo = new RemoteViews(context.getPackageName(), R.layout.notification_general_work_info);
        }
        return viewsWorkInfo;
    }

    /**
     * Created on first use and kept for the life of this Notice, with the same flag choice as
     * sendNotification.
     */
    private PendingIntent getPiActivity() {
        if (piActivity == null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            }
            Intent intent = new Intent(context, MainActivity.class);
            piActivity = PendingIntent.getActivity(context, 0, intent, flags);
        }
        return piActivity;
    }

    /**
     * State 0 takes the last branch: the empty small icon and all work-info views hidden.
     */
    public Notification createEmptyNotification() {
        return createNotification(0);
    }

    // state bits: 4 - waiting for logger, 1 - waiting for network, 2 - waiting for location
    public Notification createNotification(int state) {
        // Bits are tested in priority order 4, 1, 2, so only one message shows. For example, state
        // 5 (4|1) shows the logger text, and state 3 (1|2) shows the network text.
        PendingIntent pi = getPiActivity();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new Notification.Builder(context, "WeatherForecastChannelId");
        } else {
            builder = new Notification.Builder(context);
        }
        // -2 is Notification.PRIORITY_MIN. From API 26 the channel's importance applies instead.
        if (Build.VERSION.SDK_INT < 26) {
            builder.setPriority(-2);
        }
        // VISIBILITY_SECRET keeps the notification off the lock screen.
        builder.setVisibility(Notification.VISIBILITY_SECRET);

        RemoteViews views;
        if ((state & 4) != 0) {
            builder.setSmallIcon(R.drawable.ic_service_logo);
            views = getViewsWorkInfo();
            views.setViewVisibility(R.id.notificationWorkInfoContainer, View.VISIBLE);
            views.setViewVisibility(R.id.tvNotificationWorkInfo, View.VISIBLE);
            views.setViewVisibility(R.id.tvNotificationWorkTitle, View.VISIBLE);
            views.setTextViewText(R.id.tvNotificationWorkTitle, context.getString(R.string.app_name));
            views.setTextViewText(R.id.tvNotificationWorkInfo, context.getString(R.string.app_weather_forecast_notification_waiting_for_logger_small_text));

        } else if ((state & 1) != 0) {
            builder.setSmallIcon(R.drawable.ic_service_logo);
            views = getViewsWorkInfo();
            views.setViewVisibility(R.id.notificationWorkInfoContainer, View.VISIBLE);
            views.setViewVisibility(R.id.tvNotificationWorkInfo, View.VISIBLE);
            views.setViewVisibility(R.id.tvNotificationWorkTitle, View.VISIBLE);
            views.setTextViewText(R.id.tvNotificationWorkTitle, context.getString(R.string.app_name));
            views.setTextViewText(R.id.tvNotificationWorkInfo, context.getString(R.string.app_weather_forecast_notification_waiting_for_network));

        } else if ((state & 2) != 0) {
            builder.setSmallIcon(R.drawable.ic_service_logo);
            views = getViewsWorkInfo();
            views.setViewVisibility(R.id.notificationWorkInfoContainer, View.VISIBLE);
            views.setViewVisibility(R.id.tvNotificationWorkInfo, View.VISIBLE);
            views.setViewVisibility(R.id.tvNotificationWorkTitle, View.VISIBLE);
            views.setTextViewText(R.id.tvNotificationWorkTitle, context.getString(R.string.app_name));
            views.setTextViewText(R.id.tvNotificationWorkInfo, context.getString(R.string.app_weather_forecast_notification_waiting_to_get_location_big_text));

        } else {
            // No known bit is set: the icon is blank, the container and both texts are hidden, and
            // the texts are cleared as well.
            builder.setSmallIcon(R.drawable.ic_service_empty);
            views = getViewsWorkInfo();
            views.setViewVisibility(R.id.notificationWorkInfoContainer, View.GONE);
            views.setViewVisibility(R.id.tvNotificationWorkInfo, View.GONE);
            views.setViewVisibility(R.id.tvNotificationWorkTitle, View.GONE);
            views.setTextViewText(R.id.tvNotificationWorkTitle, "");
            views.setTextViewText(R.id.tvNotificationWorkInfo, "");
        }

        if (Build.VERSION.SDK_INT >= 24) {
            builder.setCustomContentView(views).setContentIntent(pi);
        } else {
            builder.setContent(views).setContentIntent(pi);
        }

        return builder.build();
    }

    /**
     * Posts with the Context passed here, not the stored one; posting again with the same id
     * replaces the earlier notification.
     */
    public void updateNotification(Context context, Notification notification, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, notification);
    }

}
