/*
 * Builds the URLs the app sends to its server and the provider that fetches its weather data.
 * Every URL starts from the shared URL_PROVIDER's server list and gets its query appended. It then
 * passes through getUrl, which swaps scheme, host and port for the KEY_SERVER_HOST setting when
 * one is stored; the MhzUrl overload also derives a port from the rewritten string.
 * createDataProvider picks the primary gate from the stored weather provider choice.
 */
package talvator.com.weather.weatherinfo;

import android.content.Context;

import java.net.URI;
import java.util.Locale;

import talvator.com.weather.Weather;
import talvator.com.weather.helpers.MyConfigManager;

public class WeatherInfoManager {
    /**
     * Setting: when set (e.g. "http://127.0.0.1:8080"), every server URL the app builds goes to this
     * scheme, host and port instead; unset, URLs stay as given.
     */
    public static final String KEY_SERVER_HOST = "keyServerHost";
    private static final INativeUrlProvider URL_PROVIDER = new NoelNativeUrlProvider();

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static DataProvider createDataProvider(Context context, String purchaseToken, String lat, String lon,
                                                  String lang, boolean isAnotherCity, String curDate,
                                                  String realPurchaseToken) {
        DataProvider provider = new DataProvider(context, purchaseToken, lat, lon, lang, isAnotherCity,
                curDate, realPurchaseToken);
        // OriginalMetNorwayGate is the only reserve gate; it also holds the shared AQI, KP and geo reserves
        if (Weather.getWeatherProvider(context) == 1)
            provider.setGates(new NativeMetNorwayGate(context, URL_PROVIDER), new OriginalMetNorwayGate());
        else
            provider.setGates(new NativeOpenWeatherGate(context, URL_PROVIDER), new OriginalMetNorwayGate());
        return provider;
    }

    /**
     * Uses the first entry of the non-re-upload server list; the query is appended before getUrl,
     * which keeps everything from the path's slash on, so the query survives the rewrite.
     */
    private static String getServerCommand(Context context, String cmd, String userToken) {
        return getUrl(context, URL_PROVIDER.getServerUrl(false)[0] + "?cmd=" + cmd + "&pt=" + userToken +
                "&di=" + AbstractNativeGate.getDeviceId(context) + "&lang=" + getLanguage());
    }

    public static String getCountriesListUrl(Context context, String userToken) {
        return getServerCommand(context, "Countries", userToken);
    }

    public static String getCitiesListUrl(Context context, String userToken, String countryCode) {
        // cc is added after the rewrite, which does no harm because getUrl leaves path and query
        // untouched.
        return getServerCommand(context, "Cities", userToken) + "&cc=" + countryCode;
    }

    public static String getRemoveUserDataUrl(Context context, String userToken) {
        return getServerCommand(context, "RemoveUserData", userToken);
    }

    /**
     * getLogUploadUrl indexes the same list, so its index must lie between zero and one below this
     * count, else the array access throws.
     */
    public static int getNumberOfLogUploadUrls(boolean isReUpload) {
        return URL_PROVIDER.getServerUrl(isReUpload).length;
    }

    /**
     * POST of the log text; the parameters are in strPath, as the raw (re-upload) path sends no strData.
     */
    public static MhzUrl getLogUploadUrl(Context context, int index, String userToken, boolean isErrorsPresent,
                                         boolean isWarningPresent, boolean isReUpload) {
        return getUrl(context, new MhzUrl(URL_PROVIDER.getServerUrl(isReUpload)[index],
                "?cmd=Log&pt=" + userToken + "&di=" + AbstractNativeGate.getDeviceId(context) +
                        "&er=" + (isErrorsPresent ? 1 : 0) + "&wr=" + (isWarningPresent ? 1 : 0),
                URL_PROVIDER.getServerPorts(isReUpload)[index], "", true, isReUpload));
    }

    /**
     * The url with its scheme, host and port replaced by the KEY_SERVER_HOST setting, when set.
     */
    static String getUrl(Context context, String url) {
        String host = MyConfigManager.getValue(context, KEY_SERVER_HOST, "");
        if (host.isEmpty()) return url;
        int i = url.indexOf('/', url.indexOf("//") + 2);
        return host + (i < 0 ? "/" : url.substring(i));
    }

    static MhzUrl getUrl(Context context, MhzUrl url) {
        if (url == null || MyConfigManager.getValue(context, KEY_SERVER_HOST, "").isEmpty()) return url;
        String strUrl = getUrl(context, url.strUrl);
        int port = URI.create(strUrl).getPort();
        // With no explicit port in the rewritten url, the scheme's default is used: 443 for https
        // and 80 for anything else, so a setting ending in :8080 gives 8080.
        if (port < 0) port = "https".equalsIgnoreCase(URI.create(strUrl).getScheme()) ? 443 : 80;
        MhzUrl res = url.strPath.isEmpty() ?
                new MhzUrl(strUrl, port, url.strData, url.isPost, url.isRaw, url.connectionTimeOut) :
                new MhzUrl(strUrl, url.strPath, port, url.strData, url.isPost, url.isRaw);
        // Neither constructor takes the header values, so they are carried over here.
        res.headerValues = url.headerValues;
        return res;
    }
}
