/*
 * Runs as a foreground service that queues every start request onto one background HandlerThread,
 * which starts or feeds three worker threads: weather updating, geolocation and log writing. The
 * static helpers build Intents that carry a command string under EXTRA_KEY_COMMAND, and from
 * Android O on they start the service as a foreground service. ServiceHandler dispatches on that
 * command. Workers report completion by posting done commands back through the same handler, which
 * clears their bit in generalFlag. While any bit stays set the foreground notification is
 * refreshed; once none is set and no command is queued, the service stops itself.
 */
package talvator.com.weather;

import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

public class GeneralService extends Service {

    //Logger tag
    private final static String TAG = "===== GeneralService";

    /**
     * One id is used for startForeground and for updates, so a single ongoing notification is
     * replaced rather than duplicated.
     */
    private final static int NOTIFICATION_ID = 444;

    private Looper serviceLooper;
    private ServiceHandler serviceHandler;

    public static final String EXTRA_KEY_COMMAND = "command";

    /**
     * Powers of two, so running workers can be combined as bits in generalFlag.
     */
    public static final int SERVICE_WEATHER = 1;
    public static final int SERVICE_GEOLOCATION = 2;
    public static final int SERVICE_LOGGER = 4;

    /**
     * Bitmask of running workers, set when a worker starts and cleared when its done command is
     * handled; 0 means idle. It is touched only from the handler thread.
     */
    private int generalFlag = 0;
    /**
     * Each worker reference is null while that worker is not running and is reset to null by
     * stopGeneralForegroundService.
     */
    private WeatherServiceThread WST;
    private GeolocationServiceThread GST;
    private LoggerServiceThread LST;
    private Notice notice;

    private static final String COMMAND_LOGGER = "cmd.logger";
    private static final String COMMAND_LOCATION_START = "cmd.location.start";
    private static final String COMMAND_LOCATION_STOP = "cmd.location.stop";
    private static final String COMMAND_SHOW_NOTIFICATION = "cmd.show.notification";
    private static final String COMMAND_CLOSE_NOTIFICATION = "cmd.close.notification";

    /**
     * Posted by the workers' afterWork through sendMessageToHandler, not sent by outside callers.
     */
    private static final String DONE_COMMAND_WEATHER = "dn.wth";
    private static final String DONE_COMMAND_LOGGER = "dn.lgg";
    private static final String DONE_COMMAND_LOCATION = "dn.lct";

    /**
     * cmd.update.app has no case of its own in handleMessage, so it falls into the default branch
     * and goes to the weather worker.
     */
    public static void startServiceWeather(Context context) {
        Intent i = new Intent(context.getApplicationContext(), GeneralService.class);
        i.putExtra(EXTRA_KEY_COMMAND, "cmd.update.app");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            context.startService(i);
        else
            context.startForegroundService(i);
    }

    /**
     * widgetType 1 selects the daily widget command; the widget ids travel in the intent for the
     * weather worker.
     */
    public static void startServiceWeather(Context context, int[] appWidgetIds, int widgetType) {
        Intent i = new Intent(context.getApplicationContext(), GeneralService.class);
        i.putExtra(EXTRA_KEY_COMMAND,
                widgetType == 1?
                        "cmd.update.widget.daily" : "cmd.update.widget");
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            context.startService(i);
        else
            context.startForegroundService(i);
    }

    /**
     * Coordinates are passed as strings under their own extra keys alongside cmd.another.city.
     */
    public static void startServiceWeather(Context context, String latitude, String longitude) {
        Intent i = new Intent(context.getApplicationContext(), GeneralService.class);
        i.putExtra(EXTRA_KEY_COMMAND, "cmd.another.city");
        i.putExtra("keyLocationLatitude", latitude);
        i.putExtra("keyLocationLongitude", longitude);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            context.startService(i);
        else
            context.startForegroundService(i);
    }

    public static void startServiceWeatherForAllWidgets(Context context) {
        Intent i = new Intent(context.getApplicationContext(), GeneralService.class);
        i.putExtra(EXTRA_KEY_COMMAND, "cmd.update.widget.all");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            context.startService(i);
        else
            context.startForegroundService(i);
    }

    public static void startServiceGeolocation(Context context) {
        Intent i = new Intent(context.getApplicationContext(), GeneralService.class);
        i.putExtra(EXTRA_KEY_COMMAND, COMMAND_LOCATION_START);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            context.startService(i);
        else
            context.startForegroundService(i);
    }

    /**
     * Stopping also goes through a service start, because commands reach the handler only through
     * onStartCommand.
     */
    public static void stopServiceGeolocation(Context context) {
        Intent i = new Intent(context.getApplicationContext(), GeneralService.class);
        i.putExtra(EXTRA_KEY_COMMAND, COMMAND_LOCATION_STOP);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            context.startService(i);
        else
            context.startForegroundService(i);
    }

    /**
     * Requests a logger worker; the handler starts one only if none is already running.
     */
    public static void startServiceLogger(Context context) {
        Intent i = new Intent(context.getApplicationContext(), GeneralService.class);
        i.putExtra(EXTRA_KEY_COMMAND, COMMAND_LOGGER);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            context.startService(i);
        else
            context.startForegroundService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.s(TAG, "onCreate");

        // A notice is created once and reused. The empty notification meets the foreground
        // requirement before any worker has started.
        Notification notification = (notice = new Notice(getApplicationContext())).
                createEmptyNotification();

        startGeneralForegroundService(notification);
        // A single background thread means commands run off the main thread, one at a time, in
        // arrival order.
        HandlerThread thread = new HandlerThread("ServiceStartCommands",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.s(TAG, "onDestroy");

        // Messages that are already due are still processed; messages posted later are dropped.
        serviceLooper.quitSafely();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The "null" text is only for the log line; the handler picks its own default for a
        // missing intent.
        String cmd = "null";
        if (intent != null)
            cmd = intent.getStringExtra(EXTRA_KEY_COMMAND);

        Logger.s(TAG,
                "onStartCommand, flags : " + flags + ", startId : " + startId +
                        ", cmd : " + cmd);

        sendMessageToHandler(startId, flags, intent);
        // The system redelivers the intent if the service is killed before that start is stopped.
        return START_REDELIVER_INTENT;
    }

    private void startGeneralForegroundService(Notification notification) {
        startForeground(GeneralService.NOTIFICATION_ID, notification);
    }

    private void sendMessageToHandler(int startId, int flags, Intent intent) {
        Message msg = serviceHandler.obtainMessage();
        // what 1 is the tag that hasMessages(1) checks before the service stops itself.
        msg.what = 1;
        msg.arg1 = startId;
        msg.arg2 = flags;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    private void startWeatherServiceThread(Intent intent) {
        // The weather worker is created once; later requests only queue another command on the
        // running thread.
        if (WST == null) {
            WST = new WeatherServiceThread(getApplicationContext());
            WST.start();
            generalFlag = generalFlag | SERVICE_WEATHER;
        }

        WST.addCommand(intent);
    }

    private void startLoggerServiceThread() {
        if (LST == null) {
            LST = new LoggerServiceThread(getApplicationContext());
            LST.start();
            generalFlag = generalFlag | SERVICE_LOGGER;
        }
    }

    private void startGeolocationServiceThread() {
        // If startWork returns false the worker is dropped, so the next start request tries again.
        // If a worker already exists, its location is refreshed instead.
        if (GST == null) {
            GST = new GeolocationServiceThread();

            if (GST.startWork()) {
                generalFlag = generalFlag | SERVICE_GEOLOCATION;
                GST.start();
            } else {
                GST = null;
            }
        } else {
            GST.updateFusedLocation();
        }
    }

    private void stopGeolocationServiceThread() {
        // The SERVICE_GEOLOCATION bit stays set until the worker's DONE_COMMAND_LOCATION message
        // is handled.
        if (GST != null) {
            GST.stopThread();
        }
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent i = null;
            if (msg.obj instanceof Intent)
                i = (Intent)msg.obj;

            // A missing intent or command is handled as an update of all widgets.
            if (i == null) {
                i = new Intent(getApplicationContext(), GeneralService.class);
                i.putExtra(EXTRA_KEY_COMMAND, "cmd.update.widget.all");
            }

            String cmd = i.getStringExtra(EXTRA_KEY_COMMAND);

            Logger.s(TAG,
                    "handleMessage" +
                            ",  flags : " + msg.arg2 +
                            ", startId : " + msg.arg1 +
                            ", cmd : " + cmd);

            if (cmd == null)
                cmd = "cmd.update.widget.all";

            // Stays true only for the three done commands. Those refresh the notification; start
            // commands call startForeground again with the new flags.
            boolean isNeedToUpdateNotification = true;

            switch (cmd) {
                case DONE_COMMAND_WEATHER:
                    stopGeneralForegroundService(SERVICE_WEATHER);
                    break;
                case DONE_COMMAND_LOGGER:
                    stopGeneralForegroundService(SERVICE_LOGGER);
                    break;
                case DONE_COMMAND_LOCATION:
                    stopGeneralForegroundService(SERVICE_GEOLOCATION);
                    break;
                case COMMAND_LOGGER:
                    isNeedToUpdateNotification = false;
                    startLoggerServiceThread();
                    break;
                case COMMAND_LOCATION_START:
                    isNeedToUpdateNotification = false;
                    startGeolocationServiceThread();
                    break;
                case COMMAND_LOCATION_STOP:
                    isNeedToUpdateNotification = false;
                    stopGeolocationServiceThread();
                    break;
                case COMMAND_CLOSE_NOTIFICATION:
                case COMMAND_SHOW_NOTIFICATION:
                    isNeedToUpdateNotification = false;
                    break;
                default:
                    isNeedToUpdateNotification = false;
                    startWeatherServiceThread(i);
                    break;
            }

            if (generalFlag != 0) {
                if (isNeedToUpdateNotification) {
                    Logger.s(TAG, "handleMessage. updateNotification");
                    notice.updateNotification(getApplicationContext(),
                            notice.createNotification(generalFlag), NOTIFICATION_ID);
                } else {
                    Logger.s(TAG, "handleMessage. startForeground");
                    startGeneralForegroundService(notice.createNotification(generalFlag));
                }

            } else {
                // If another command is already queued, stopping is left to that later message,
                // which checks generalFlag again.
                if (!hasMessages(1)) {
                    Logger.s(TAG, "handleMessage. stopSelf");
                    stopSelf();
                } else {
                    Logger.s(TAG, "handleMessage. hasMessages");
                }
            }
        }

        private void stopGeneralForegroundService(int flag) {
            Logger.s(TAG, "stopGFC : " + generalFlag + ", " + flag);

            // Example: generalFlag 5 (weather and logger) with flag 1 leaves 4.
            generalFlag  = generalFlag & ~flag;

            // After a weather or geolocation worker finishes, a logger worker is started when
            // Logger.flush() returns true. That sets SERVICE_LOGGER, which keeps the service in
            // the foreground; a finished logger only flushes.
            switch (flag) {
                case SERVICE_GEOLOCATION:
                    GST = null;

                    if (Logger.flush())
                        startLoggerServiceThread();

                    break;
                case SERVICE_WEATHER:
                    WST = null;

                    if (Logger.flush())
                        startLoggerServiceThread();

                    break;
                default:
                    LST = null;
                    Logger.flush();
                    break;
            }
        }
    }

    /**
     * Each worker reports through the handler queue, so the state changes that follow run on the
     * handler thread.
     */
    private class WeatherServiceThread extends Weather {
        public WeatherServiceThread(Context context) {
            super(context);
        }

        @Override
        protected void afterWork() {
            Intent i = new Intent(getApplicationContext(), GeneralService.class);
            i.putExtra(EXTRA_KEY_COMMAND, DONE_COMMAND_WEATHER);
            sendMessageToHandler(-1, -1, i);
        }
    }

    private class LoggerServiceThread extends Logger {

        public LoggerServiceThread(Context context) {
            super(context);
        }

        @Override
        protected void afterWork() {
            Intent i = new Intent(getApplicationContext(), GeneralService.class);
            i.putExtra(EXTRA_KEY_COMMAND, DONE_COMMAND_LOGGER);
            sendMessageToHandler(-1, -1, i);
        }
    }

    private class GeolocationServiceThread extends Geolocation {
        @Override
        protected void afterWork() {
            Intent i = new Intent(getApplicationContext(), GeneralService.class);
            i.putExtra(EXTRA_KEY_COMMAND, DONE_COMMAND_LOCATION);
            sendMessageToHandler(-1, -1, i);
        }

        @Override
        protected void startWeatherService() {
            Intent i = new Intent(getContext(), GeneralService.class);
            i.putExtra(GeneralService.EXTRA_KEY_COMMAND,
                    "cmd.update.widget.all");

            sendMessageToHandler(-1, -1, i);
        }

        @Override
        protected Context getContext() {
            return getApplicationContext();
        }
    }
}
