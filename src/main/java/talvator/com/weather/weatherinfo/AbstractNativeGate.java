/*
 * Builds query strings for the servers listed by nativeUrlProvider, each returned as an MhzUrl
 * paired with the host and port at the same index. Each builder fills a template's placeholders
 * with the inherited location, language, date and token fields plus the device id.
 * Subscription-style queries also carry screen metrics, a cached device fingerprint and a usage
 * weight from stored timestamps, all gathered in getSubscriptionData. getCombinedUrl chooses
 * between a plain query and a subscription-style combined query by the FLAG_SUBS bit of its flags.
 */
package talvator.com.weather.weatherinfo;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.HashMap;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.helpers.MyConfigManager;

public abstract class AbstractNativeGate extends Gate {
    /**
     * Single-bit values, combined with | and tested with &. The same mask is sent as the cf
     * parameter, and these bits are reused as weight bits in getSubscriptionData.
     */
    static final int FLAG_SUBS = 1;
    static final int FLAG_OP_NOW = 2;
    static final int FLAG_OP_HOURLY = 4;
    static final int FLAG_OP_DAILY = 8;
    static final int FLAG_MN_HOURLY = 16;
    static final int FLAG_WAQI_AQI = 32;
    static final int FLAG_NOAA_KPI = 64;
    static final int FLAG_REVERSE_GEO = 128;
    static final int FLAG_OP_AQI = 256;
    /**
     * Passed only by getSubscriptionInfoUrl; every other builder uses the MhzUrl constructor
     * without a timeout.
     */
    private static final int NATIVE_CONNECTION_TIMEOUT = 10000;
    /**
     * Plain combined query: {cmd} comes from getCommandName and {cf} is the flag mask, so flags
     * 2|4 send cf=6.
     */
    private static final String URL_COMBINE =
            "cmd={cmd}" +
                    "&pt={token}" +
                    "&di={did}" +
                    "&lat={lat}" +
                    "&lon={lon}" +
                    "&units=metric" +
                    "&lang={lang}" +
                    "&cf={cf}" +
                    "&dt={dt}";
    /**
     * Same parameters as URL_SUBS_INFO plus units, {cf} and {dt}, with {cmd} as a placeholder.
     * getCombinedUrl fills those three after getSubscriptionData.
     */
    private static final String URL_COMBINE_SUBS_INFO =
            "cmd={cmd}" +
                    "&pt={token}" +
                    "&di={did}" +
                    "&srv=weather" +
                    "&lang={lang}" +
                    "&fp={fp}" +
                    "&vn={vn}" +
                    "&spx={spx}" +
                    "&sdp={sdp}" +
                    "&den={den}" +
                    "&dendpi={dendpi}" +
                    "&diagonal={diagonal}" +
                    "&w={w}" +
                    "&lat={lat}" +
                    "&lon={lon}" +
                    "&units=metric" +
                    "&cf={cf}" +
                    "&dt={dt}" +
                    "&api={api}";
    private static final String URL_SUBS_INFO =
            "cmd=SubsInfo" +
                    "&pt={token}" +
                    "&di={did}" +
                    "&srv=weather" +
                    "&lang={lang}" +
                    "&fp={fp}" +
                    "&vn={vn}" +
                    "&spx={spx}" +
                    "&sdp={sdp}" +
                    "&den={den}" +
                    "&dendpi={dendpi}" +
                    "&diagonal={diagonal}" +
                    "&w={w}" +
                    "&lat={lat}" +
                    "&lon={lon}" +
                    "&api={api}";
    private static final String URL_SUBS_INFO_SUFFIX_RPT =
            "&rpt=";
    private static final String URL_KP_INDEX =
            "cmd=KpIndex" +
                    "&pt={token}" +
                    "&di={did}";
    private static final String URL_AQI =
            "cmd=Aqi" +
                    "&pt={token}" +
                    "&di={did}" +
                    "&lat={lat}" +
                    "&lon={lon}";
    private static final String URL_AQI_OP =
            "cmd=AqiOp" +
                    "&pt={token}" +
                    "&di={did}" +
                    "&lat={lat}" +
                    "&lon={lon}";
    private static final String URL_REVERSE_GEO =
            "cmd=RevGeo" +
                    "&pt={token}" +
                    "&di={did}" +
                    "&lat={lat}" +
                    "&lon={lon}" +
                    "&lang={lang}";
    private static String fingerprint = "";
    /**
     * Computed on first use and cached in a static field shared by all instances, since the Build
     * constants do not change at runtime.
     */
    private static String getFingerPrint() {
        if (fingerprint.isEmpty()) {
            fingerprint = Build.FINGERPRINT + "/" + Build.BOARD + "/" + Build.HARDWARE;
        }
        return fingerprint;
    }
    /**
     * Returns the platform's ANDROID_ID secure setting for this device.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    protected final INativeUrlProvider nativeUrlProvider;
    protected final String deviceId;

    AbstractNativeGate(Context context, INativeUrlProvider nativeUrlProvider) {
        this.nativeUrlProvider = nativeUrlProvider;
        deviceId = getDeviceId(context);
    }

    /**
     * Fills each subscription placeholder in format and returns the result. Placeholders it does
     * not know, such as {cmd}, {cf} and {dt}, are left for the caller. Display metrics and stored
     * timestamps are read fresh on every call.
     */
    private String getSubscriptionData(String format) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String spx = "" + dm.widthPixels + "x" + dm.heightPixels;
        String sdp = "" + context.getResources().getConfiguration().screenWidthDp +
                "x" + context.getResources().getConfiguration().screenHeightDp;
        String den = "" + dm.density;
        String dendpi = "" + dm.densityDpi;
        // Physical width and height in inches, from pixels divided by dots per inch; the diagonal
        // then follows by Pythagoras.
        float x = (dm.widthPixels) / (dm.xdpi);
        float y = (dm.heightPixels) / (dm.ydpi);
        String diag = "" + Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        // Keeps two digits after the decimal point (index of the point plus three), so 5.5901699
        // becomes 5.59.
        diag = diag.substring(0, diag.indexOf(".") + 3);

        // Both stored times default to 0, which the weight below treats as never set.
        HashMap<String, String> values = MyConfigManager.getValues(context,
                new String[]{
                        "appWidgetLastTime",
                        "wawdflasttime"},
                new String[]{"0", "0"});
        long l = MyConfigManager.getLongFromHashMap(values, "appWidgetLastTime", 0L);
        boolean appWidget = DateTimeHelper.isCurTimeLessThanEquals(l, 3600000L);
                // Two independent parts are OR'd together. The widget time gives FLAG_SUBS (1)
                // when isCurTimeLessThanEquals accepts it with the 3600000 window, else
                // FLAG_OP_NOW (2) if it is nonzero, else 0. The other time gives FLAG_OP_HOURLY
                // (4), FLAG_OP_DAILY (8) or 0 the same way. Example: an old widget time and a
                // recent other time give 2|4 = 6.
                int subsWeight =
                        (appWidget ? FLAG_SUBS : l != 0 ? FLAG_OP_NOW : 0) | //Bi flag esas alınır, kullanıcı app widget dan mı geldi dataya yoksa ana sayfadan mı. App widgetten geldiyse dataya FLAG_SUBS atılır.
                                (DateTimeHelper.isCurTimeLessThanEquals(MyConfigManager.getLongFromHashMap(values, "wawdflasttime", 0L), 3600000L) ? FLAG_OP_HOURLY : MyConfigManager.getLongFromHashMap(values, "wawdflasttime", 0L) != 0 ? FLAG_OP_DAILY : 0);
                String url = format
                        .replace("{token}", purchaseToken)
                        .replace("{did}", deviceId)
                        .replace("{lang}", WeatherInfoManager.getLanguage())
                        .replace("{fp}", getFingerPrint())
                        .replace("{vn}", "3.063")
                        .replace("{spx}", spx)
                        .replace("{sdp}", sdp)
                        .replace("{den}", den)
                        .replace("{dendpi}", dendpi)
                        .replace("{diagonal}", diag)
                        .replace("{w}", String.valueOf(subsWeight))
                        .replace("{lat}", String.valueOf(latitude))
                        .replace("{lon}", String.valueOf(longitude))
                        .replace("{api}", String.valueOf(Build.VERSION.SDK_INT));

        // The real purchase token, when present, is added after all placeholders are replaced, as
        // an extra rpt parameter.
        return (realPurchaseToken == null || realPurchaseToken.isEmpty())?
                url: url +URL_SUBS_INFO_SUFFIX_RPT + realPurchaseToken;
    }

    /**
     * Callers pass an index below this count to the builders, which read the URL and port arrays
     * at that same index for the given h.
     */
    int getNumberOfSubsInfoUrls(boolean h) {
        return nativeUrlProvider.getServerUrl(h).length;
    }

    /**
     * Uses the fixed SubsInfo command and the longer timeout. Its boolean argument is true, as in
     * the subscription branch of getCombinedUrl, while the plain builders pass false.
     */
    MhzUrl getSubscriptionInfoUrl(int index, boolean h) {
        String subsData = getSubscriptionData(URL_SUBS_INFO);
        return new MhzUrl(
                nativeUrlProvider.getServerUrl(h)[index],
                nativeUrlProvider.getServerPorts(h)[index],
                subsData, true, h, NATIVE_CONNECTION_TIMEOUT);
    }

    /**
     * Location-based query: only location, token and device id are filled, with no language, flags
     * or date.
     */
    final MhzUrl getAqIndexUrl(int index, boolean h) {
        return new MhzUrl(
                nativeUrlProvider.getServerUrl(h)[index],
                nativeUrlProvider.getServerPorts(h)[index],
                URL_AQI
                        .replace("{lat}", latitude)
                        .replace("{lon}", longitude)
                        .replace("{token}", purchaseToken)
                        .replace("{did}", deviceId),
                false, h);
    }

    final MhzUrl getAqiForecastUrlOP(int index, boolean h) {
        return new MhzUrl(
                nativeUrlProvider.getServerUrl(h)[index],
                nativeUrlProvider.getServerPorts(h)[index],
                URL_AQI_OP
                        .replace("{lat}", latitude)
                        .replace("{lon}", longitude)
                        .replace("{token}", purchaseToken)
                        .replace("{did}", deviceId),
                false, h);
    }

    final MhzUrl getKpIndexUrl(int index, boolean h) {
        return new MhzUrl(
                nativeUrlProvider.getServerUrl(h)[index],
                nativeUrlProvider.getServerPorts(h)[index],
                URL_KP_INDEX
                        .replace("{token}", purchaseToken)
                        .replace("{did}", deviceId),
                false, h);
    }

    /**
     * Also fills {lang}, from the inherited lang field rather than the
     * WeatherInfoManager.getLanguage value used by getSubscriptionData.
     */
    final MhzUrl getReverseGeoUrl(int index, boolean h) {
        return new MhzUrl(
                nativeUrlProvider.getServerUrl(h)[index],
                nativeUrlProvider.getServerPorts(h)[index],
                URL_REVERSE_GEO
                        .replace("{lat}", latitude)
                        .replace("{lon}", longitude)
                        .replace("{lang}", lang)
                        .replace("{token}", purchaseToken)
                        .replace("{did}", deviceId),
                false, h);
    }

    /**
     * Supplied by each subclass; it becomes the cmd value of both combined query forms.
     */
    protected abstract String getCommandName();

    @Override
    public int getNumberOfCombinedUrls(boolean h) {
        return getNumberOfSubsInfoUrls(h);
    }

    @Override
    public MhzUrl getCombinedUrl(int flags, int index, boolean h) {
        // Without the FLAG_SUBS bit a short query is built; with it, the full subscription data is
        // included. Example: flags 6 takes this branch and flags 7 takes the other.
        if ((flags & FLAG_SUBS) == 0) {
            return new MhzUrl(
                    nativeUrlProvider.getServerUrl(h)[index],
                    nativeUrlProvider.getServerPorts(h)[index],
                    URL_COMBINE
                            .replace("{cmd}", getCommandName())
                            .replace("{lat}", latitude)
                            .replace("{lon}", longitude)
                            .replace("{token}", purchaseToken)
                            .replace("{did}", deviceId)
                            .replace("{lang}", lang)
                            .replace("{cf}", String.valueOf(flags))
                            .replace("{dt}", curDate),
                    false, h);
        }
        else {
            // getSubscriptionData must run first: it fills everything else and may append rpt, and
            // then the three remaining placeholders are replaced here.
            String subsData = getSubscriptionData(URL_COMBINE_SUBS_INFO);
            subsData = subsData
                    .replace("{cmd}", getCommandName())
                    .replace("{cf}", String.valueOf(flags))
                    .replace("{dt}", curDate);

            return new MhzUrl(
                    nativeUrlProvider.getServerUrl(h)[index],
                    nativeUrlProvider.getServerPorts(h)[index],
                    subsData,
                    true, h);
        }
    }
}
