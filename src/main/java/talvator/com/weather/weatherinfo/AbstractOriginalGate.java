/*
 * Builds MhzUrl requests to public endpoints: OpenWeatherMap air-pollution forecast and reverse
 * geocoding, WAQI air quality by coordinates, and the NOAA planetary K-index forecast. Each
 * service has host and port arrays, with an alternate *_UHE pair chosen when h is true. Callers
 * keep the index below the matching count method. The combined-request overrides report none: zero
 * URLs, null results and no code-name match.
 */
package talvator.com.weather.weatherinfo;

import java.util.ArrayList;

public abstract class AbstractOriginalGate extends Gate {
    protected static final String APP_ID = "YOUR_OPENWEATHERMAP_APP_ID";
    /**
     * Host and port arrays are parallel: the port at an index belongs to the host at that index.
     */
    protected static final String[] URL_OPEN = {"https://api.openweathermap.org/"};
    protected static final int[] PORT_OPEN = {443};
    protected static final String[] URL_OPEN_UHE = {"http://37.139.1.159/", "http://82.196.7.246/", "http://37.139.20.5/", "http://188.166.16.132/"};
    protected static final int[] PORT_OPEN_UHE = {80, 80, 80, 80};
    private static final String PATH_OP_AQI = "data/2.5/air_pollution/forecast";
    private static final String URL_OP_AQI =
            "lat={lat}" +
                    "&lon={lon}" +
                    "&appid={appid}";
    private static final String PATH_REVERSE_GEO = "geo/1.0/reverse";
    /**
     * limit=5 caps the geocoder at five place matches per coordinate pair.
     */
    private static final String URL_REVERSE_GEO =
            "lat={lat}" +
                    "&lon={lon}" +
                    "&limit=5" +
                    "&appid={appid}";
    private static final String APP_WAQI_ID = "YOUR_WAQI_TOKEN";
    private static final String[] URL_WAQI = {"https://api.waqi.info/"};
    private static final int[] PORT_WAQI = {443};
    private static final String[] URL_WAQI_UHE = {"http://139.162.71.178/"};
    private static final int[] PORT_WAQI_UHE = {80};
    /**
     * Coordinates go into the path, not the query, so lat 41.0 and lon 29.0 give
     * feed/geo:41.0;29.0/, with only the token in the query.
     */
    private static final String PATH_WAQI_AQI = "feed/geo:{lat};{lon}/";
    private static final String URL_WAQI_AQI =
            "token={appid}";
    private static final String[] URL_KP_INDEX = {"https://services.swpc.noaa.gov/"};
    private static final String PATH_KP_INDEX = "products/noaa-planetary-k-index-forecast.json";
    private static final String QUERY_KP_INDEX = "";
    private static final int[] PORT_KP_INDEX = {443};

    protected int getNumberOfAqiUrls(boolean h) {
        return h ? URL_WAQI_UHE.length : URL_WAQI.length;
    }

    protected final MhzUrl getAqIndexUrl(int index, boolean h) {
        return new MhzUrl(
                h ? URL_WAQI_UHE[index] : URL_WAQI[index],
                PATH_WAQI_AQI
                        .replace("{lat}", latitude)
                        .replace("{lon}", longitude),
                h ? PORT_WAQI_UHE[index] : PORT_WAQI[index],
                URL_WAQI_AQI
                        .replace("{appid}", APP_WAQI_ID),
                false, h);
    }

    protected int getNumberOfAqiForecastUrlsOP(boolean h) {
        return h ? URL_OPEN_UHE.length : URL_OPEN.length;
    }

    /**
     * The OpenWeatherMap key goes in as appid alongside the coordinates.
     */
    protected final MhzUrl getAqiForecastUrlOP(int index, boolean h) {
        return new MhzUrl(
                h ? URL_OPEN_UHE[index] : URL_OPEN[index],
                PATH_OP_AQI,
                h ? PORT_OPEN_UHE[index] : PORT_OPEN[index],
                URL_OP_AQI
                        .replace("{lat}", latitude)
                        .replace("{lon}", longitude)
                        .replace("{appid}", APP_ID),
                false, h);
    }

    /**
     * Ignores h, because the K-index service has a single host list.
     */
    public int getNumberOfKpIndexUrls(boolean h) {
        return URL_KP_INDEX.length;
    }

    /**
     * Always uses the first port, an empty query and false in place of h, so this request never
     * switches to alternate hosts.
     */
    protected final MhzUrl getKpIndexUrl(int index, boolean h) {
        return new MhzUrl(
                URL_KP_INDEX[index],
                PATH_KP_INDEX,
                PORT_KP_INDEX[0],
                QUERY_KP_INDEX,
                false, false);
    }

    protected int getNumberOfReverseGeoUrls(boolean h) {
        return h ? URL_OPEN_UHE.length : URL_OPEN.length;
    }

    protected final MhzUrl getReverseGeoUrl(int index, boolean h) {
        return new MhzUrl(
                h ? URL_OPEN_UHE[index] : URL_OPEN[index],
                PATH_REVERSE_GEO,
                h ? PORT_OPEN_UHE[index] : PORT_OPEN[index],
                URL_REVERSE_GEO
                        .replace("{lat}", latitude)
                        .replace("{lon}", longitude)
                        .replace("{appid}", APP_ID),
                false, h);
    }

    /**
     * Zero combined URLs leaves no valid index for getCombinedUrl, which returns null regardless.
     */
    @Override
    public int getNumberOfCombinedUrls(boolean h) {
        return 0;
    }

    @Override
    public MhzUrl getCombinedUrl(int flags, int index, boolean h) {
        return null;
    }

    @Override
    public boolean compareCodeName(String codeName, int index) {
        return false;
    }

    @Override
    public UrlInfo getCombinedUrlInfo(ArrayList<UrlInfo> list) {
        return null;
    }
}
