/*
 * Collects log lines in a static in-memory buffer and, when run as a network job, uploads that
 * buffer to a log service keyed by the user token. The static helpers route through Log, which
 * drops several categories and passes the rest to addLogMessage; that method prefixes each line
 * with its type and time, updates the error and warning flags, and appends it under the ETAG lock.
 * onErrorLog turns a Throwable's stack trace into a text table stored as one error entry. work
 * copies the buffer, tries the upload URLs in turn, and on success removes only the lines it sent
 * and resets both flags; flush empties the buffer only when neither flag is set.
 */
package talvator.com.weather;

import android.content.Context;

import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.helpers.MyBAOS;
import talvator.com.weather.helpers.MyNetworkManager2;
import talvator.com.weather.helpers.NetworkWork;
import talvator.com.weather.subscription.Subscription;
import talvator.com.weather.weatherinfo.MhzUrl;
import talvator.com.weather.weatherinfo.WeatherInfoManager;

/**
 * The buffer and flags are static and shared by every instance; an instance supplies the context
 * and network that work uses.
 */
public abstract class Logger extends NetworkWork {

    public static boolean hasScreens() {
        return false;
    }

    private static final String TAG = "===== Logger";

    private static final int LOG_MESSAGE = 0;
    private static final int LOG_ERROR = 1;
    private static final int LOG_WARNING = 2;
    private static final int LOG_USER_ACTION = 3;
    private static final int LOG_SERVICE = 4;
    private static final int LOG_WEATHER_ANIMATION = 5;
    private static final int LOG_CONTENT_CHANGE_ANIMATOR = 6;
    private static final int LOG_REVERSE_GEO = 7;
    private static final int LOG_MAIN_ACTIVITY = 8;

    /**
     * Indexed by the LOG_ constants above, so the order must match them; the last four put the
     * slash first.
     */
    private static final String[] arrLogPrefixes = {"M/", "E/", "W/", "U/", "S/", "/A", "/C", "/R", "/G"};
    /**
     * Appends, snapshots, removals and clears of this list are done while holding the ETAG lock.
     */
    private static final ArrayList<String> logsForServer = new ArrayList<>();
    private static final String ETAG = "===== ERROR";

    /**
     * addLogMessage sets at most one of these flags: an error clears the warning flag, and a
     * warning is recorded only while no error is flagged. Both are reset only after a successful
     * upload.
     */
    private static boolean isErrorsPresent = false;
    private static boolean isWarningPresent = false;

    public Logger(Context context) {
        super(context, false);
    }

    private static String getLogPrefix (int type) {
        // Out-of-range types fall back to the message prefix at index 0.
        if (type < 0 || type >= arrLogPrefixes.length) type = 0;
        return arrLogPrefixes[type];
    }

    private static void addLogMessage(int type, String message) {
        if (type == LOG_WARNING && !isErrorsPresent) isWarningPresent = true;
        else if (type == LOG_ERROR) {
            isWarningPresent = false;
            isErrorsPresent = true;
        }

        final String dateTime = DateTimeHelper.getDateTimeAndMillisFromLong(System.currentTimeMillis());
        final String prefix = getLogPrefix(type);
        // An error from e therefore reads as "E/", the date-time with millis, a space, then "tag:
        // message".
        final String debugMessageFull = prefix + dateTime + " " + message;

        synchronized (ETAG) {logsForServer.add(debugMessageFull);}
    }

    public static void onErrorLog(Throwable throwable) {
        final StringBuilder strError = new StringBuilder();
        strError.append("Error (").append(throwable.getClass().getName()).append("): ").append(throwable.getMessage()).append("\n\n");
        final StackTraceElement[] arrStackTraceElement = throwable.getStackTrace();
        // Column widths start at 3 plus each header's length, giving 14, 15 and 16 for file, class
        // and method; any longer name replaces the width with its own length. The line number
        // column is never padded.
        final int[] arrColWidths = new int[] {3, 3, 3};
        final String[] arrColNames = new String[] {"| File name", "| Class name", "| Method name", "| Line number"};
        arrColWidths[0] += arrColNames[0].length();
        arrColWidths[1] += arrColNames[1].length();
        arrColWidths[2] += arrColNames[2].length();

        for (StackTraceElement stackTraceElement : arrStackTraceElement) {
            if (stackTraceElement == null) continue;

            if (stackTraceElement.getFileName() != null && stackTraceElement.getFileName().length() > arrColWidths[0])
                arrColWidths[0] = stackTraceElement.getFileName().length();

            if (stackTraceElement.getClassName().length() > arrColWidths[1]) arrColWidths[1] = stackTraceElement.getClassName().length();

            if (stackTraceElement.getMethodName().length() > arrColWidths[2]) arrColWidths[2] = stackTraceElement.getMethodName().length();
        }

        strError.append(arrColNames[0]);
        // Header cells are padded to width + 3 characters, matching the "+" and width + 2 dashes
        // of the separator and the "| ", value and width + 1 - length spaces of each row; a
        // 15-wide class column makes every class cell 18 characters.
        for (int i = 0; i < (arrColWidths[0] + 3 - arrColNames[0].length()); i++) strError.append(" ");

        strError.append(arrColNames[1]);
        for (int i = 0; i < (arrColWidths[1] + 3 - arrColNames[1].length()); i++) strError.append(" ");

        strError.append(arrColNames[2]);
        for (int i = 0; i < (arrColWidths[2] + 3 - arrColNames[2].length()); i++) strError.append(" ");

        strError.append(arrColNames[3]).append("\n");

        // The separator spans the three padded columns, then a dash run as long as the line number
        // header.
        for (int i = 0; i < arrColWidths.length; i++) {
            strError.append("+");
            for (int j = 0; j < arrColWidths[i] + 2; j++) strError.append("-");
        }

        strError.append("+");
        for (int i = 0; i < arrColNames[3].length(); i++) strError.append("-");

        strError.append("\n");

        String strTmp;
        for (StackTraceElement stackTraceElement : arrStackTraceElement) {
            strTmp = stackTraceElement.getFileName();
            // Frames without a file name get an empty cell.
            if (strTmp == null) strTmp = "";
            strError.append("| ").append(strTmp);
            for (int i = 0; i < (arrColWidths[0] + 1 - strTmp.length()); i++) strError.append(" ");

            strTmp = stackTraceElement.getClassName();
            strError.append("| ").append(strTmp);
            for (int i = 0; i < (arrColWidths[1] + 1 - strTmp.length()); i++) strError.append(" ");

            strTmp = stackTraceElement.getMethodName();
            strError.append("| ").append(strTmp);
            for (int i = 0; i < (arrColWidths[2] + 1 - strTmp.length()); i++) strError.append(" ");

            strError.append("| ").append(stackTraceElement.getLineNumber()).append("\n");
        }

        strError.append("\n");

        // The whole table becomes one error entry, which also sets the error flag.
        addLogMessage(LOG_ERROR, strError.toString());
    }

    /**
     * User action, content animator, weather animation, reverse geocoding and main activity
     * entries are discarded; only message, error, warning and service entries reach the buffer, as
     * "tag: message".
     */
    private static void Log(int type, String tag, String message) {
        switch (type) {
            case LOG_USER_ACTION:
                break;
            case LOG_CONTENT_CHANGE_ANIMATOR:
                break;
            case LOG_WEATHER_ANIMATION:
                break;
            case LOG_REVERSE_GEO:
                break;
            case LOG_MAIN_ACTIVITY:
                break;
            default:
                addLogMessage(type, tag + ": " + message);
                break;
        }
    }

    /**
     * Returns 0 on every call, as dcca does.
     */
    public static int d(String tag, String message) {Log(LOG_MESSAGE, tag, message); return 0;}

    public static void e(String tag, String message) {Log(LOG_ERROR, tag, message);
    }

    /**
     * Records only the exception class and message, with no stack trace; a null message is
     * appended by StringBuilder as the text "null".
     */
    public static void e(String tag, Throwable error) {
        final StringBuilder strError = new StringBuilder();
        strError.append("Error (").append(error.getClass().getName()).append("): ").append(error.getMessage());
        Log(LOG_ERROR, tag, strError.toString());
    }

    public static void w(String tag, String message) {Log(LOG_WARNING, tag, message);
    }

    public static void w(String tag, Throwable error) {
        final StringBuilder strError = new StringBuilder();
        strError.append("Warning Error (").append(error.getClass().getName()).append("): ").append(error.getMessage());
        Log(LOG_WARNING, tag, strError.toString());
    }

    public static void s(String tag, String message) {Log(LOG_SERVICE, tag, message);
    }

    /**
     * u, dwa, dcca, drg and dmna use types that Log discards, so they store nothing.
     */
    public static void u(String tag, String message) {Log(LOG_USER_ACTION, tag, message);
    }

    public static void dwa(String tag, String message) {Log(LOG_WEATHER_ANIMATION, tag, message);
    }

    public static int dcca(String tag, String message) {Log(LOG_CONTENT_CHANGE_ANIMATOR, tag, message); return 0;}

    public static void drg(String tag, String message) {Log(LOG_REVERSE_GEO, tag, message);}

    public static void dmna(String tag, String message) {Log(LOG_MAIN_ACTIVITY, tag, message);}

    /**
     * Clears the collected logs unless errors or warnings are present.
     *
     * @return true if errors or warnings are present, false otherwise.
     */
    public static boolean flush() {
        // The flag check and the clear share the ETAG lock with appends and with work's snapshot
        // and removal.
        synchronized (ETAG) {
            if (isErrorsPresent || isWarningPresent) return true;
            else logsForServer.clear();
        }

        return false;
    }

    @Override
    protected void log(String mess) {
        // Base-class log messages are stored as service entries.
        s(TAG, mess);
    }

    @Override
    protected void log(Throwable e) {
        // Throwables are stored twice: a one-line summary via e and the full stack table via
        // onErrorLog.
        e(TAG, e);
        onErrorLog(e);
    }

    @Override
    protected void work() {
        s(TAG, "Logger.run : START");

        final String hash = Subscription.getUserToken(context);

        // Without a user token no upload is tried and the buffer is left as it is.
        if (hash == null || hash.isEmpty()) return;

        final MyBAOS baos = new MyBAOS();
        boolean isSuccessUpload = true;
        boolean isReUpload = false;
        int i;
        int sentCount = 0;
        // Number of primary upload URLs; replaced by the alternative count after the first host or
        // TLS failure.
        int uploadCount = WeatherInfoManager.getNumberOfLogUploadUrls(false);

        try {
            if (!logsForServer.isEmpty()) {

                // sentCount records how many lines went into the snapshot so that only those are
                // removed later.
                synchronized (ETAG) {

                    sentCount = logsForServer.size();
                    for (Object line : new ArrayList<>(logsForServer)) {
                        baos.writeUTF8((String) line);
                        baos.writeUTF8("\r\n");
                    }
                }

                MhzUrl serviceUrl;
                // URLs are tried in index order, and the loop stops at the first one that returns
                // without throwing.
                for (i = 0; i < uploadCount; i++) {
                    try {
                        // The flags at send time are passed along with the hash and the re-upload
                        // marker to build the URL.
                        serviceUrl = WeatherInfoManager.getLogUploadUrl(context, i, hash, isErrorsPresent, isWarningPresent, isReUpload);
                        MyNetworkManager2.getResponseByteArrayByUrl(network, serviceUrl, baos.getData(), 0, baos.size());
                        break;
                    }
                    catch (UnknownHostException | SSLHandshakeException e) {
                        w(TAG, e.getClass().getSimpleName() + " for log");
                        // Retry once with the alternative set of upload URLs
                        if (!isReUpload) {
                            // After the switch, a further host or TLS failure marks the upload
                            // failed only on the last alternative URL.
                            uploadCount = WeatherInfoManager.getNumberOfLogUploadUrls(true);
                            isReUpload = true;
                            // Setting i to -1 lets the loop's i++ restart at index 0 of the
                            // alternative list: a host failure at primary URL 1 continues with
                            // alternative URL 0.
                            i = -1;
                        }
                        else if (i == uploadCount - 1) isSuccessUpload = false;
                    }
                    catch (Throwable e) {
                        onErrorLog(e);
                        // A failure on the last URL marks the upload as failed and keeps the
                        // logs.
                        if (i == uploadCount - 1) isSuccessUpload = false;
                    }
                }
                // Releases the copied bytes whatever the outcome; the buffer lines stay unless the
                // upload succeeded.
                baos.clearAndRealloc();

                // On success the sent lines and both flags are reset together under the lock.
                if (isSuccessUpload) {
                    synchronized (ETAG) {
                        // Only the first sentCount lines are removed, so lines appended during the
                        // upload stay: with 5 sent and 2 added meanwhile, 2 remain. Math.min
                        // covers a buffer that shrank in between, such as through flush.
                        logsForServer.subList(0, Math.min(sentCount, logsForServer.size())).clear();
                        isErrorsPresent = false;
                        isWarningPresent = false;
                    }
                }
            }
        }
        catch (Throwable error) {
            // Any other failure is stored as an error entry instead of leaving work, and the
            // buffer is kept.
            onErrorLog(error);
        }

        s(TAG, "Logger.run : STOP");
    }
}
