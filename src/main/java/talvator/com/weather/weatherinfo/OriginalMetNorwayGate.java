/*
 * Gate that fetches current weather directly from one external HTTPS endpoint, sending latitude
 * and longitude as a GET query with User-Agent and Accept-Encoding headers. AQ index, KP index,
 * reverse geocoding and AQI forecast come from inherited helpers. Subscription, forecast and daily
 * forecast have no URLs here.
 */
package talvator.com.weather.weatherinfo;

public class OriginalMetNorwayGate extends AbstractOriginalGate {
    private static final String[] URL_MN_MAIN = new String[]{"https://api.met.no/"};
    private static final int[] PORT_URL_MN = new int[]{443};
    /**
     * Both port lists hold 443, so isUHE changes only which array is read, not the port or the
     * host.
     */
    private static final int[] PORT_URL_MN_UHE = new int[]{443};
    private static final String PATH_MN_WEATHER = "weatherapi/locationforecast/2.0/complete";
    private static final String DATA_MN_WEATHER = "lat={lat}&lon={lon}";
    private static final String USER_AGENT = "weather-app.example/weatherforecast/contacts_for_met_no.html, contact@weather-app.example";

    @Override
    public int getNumberOfUrls(int infoType, boolean isUHE) {
        switch (infoType) {
            case Gate.INFO_WEATHER:
                return URL_MN_MAIN.length;
            case Gate.INFO_AQ_INDEX:
                return getNumberOfAqiUrls(isUHE);
            case Gate.INFO_KP_INDEX:
                return getNumberOfKpIndexUrls(isUHE);
            case Gate.INFO_REVERSE_GEO:
                return getNumberOfReverseGeoUrls(isUHE);
            case Gate.INFO_AQI_OP:
                return getNumberOfAqiForecastUrlsOP(isUHE);
        }
        return 0;
    }

    @Override
    public MhzUrl getUrl(int infoType, int index, boolean isUHE) {
        switch (infoType) {
            case Gate.INFO_WEATHER:
                // Example: lat 59.9 and lon 10.7 give the data lat=59.9&lon=10.7, and
                // getStringUrlForGetRequest then yields the fixed path followed by
                // ?lat=59.9&lon=10.7. isPost and isRaw are both false.
                return new MhzUrl(
                        URL_MN_MAIN[index],
                        PATH_MN_WEATHER,
                        isUHE? PORT_URL_MN_UHE[index] : PORT_URL_MN[index],
                        DATA_MN_WEATHER
                            .replace("{lat}", latitude)
                            .replace("{lon}", longitude),
                        false,
                        false)
                        .addHeaderValue("User-Agent", USER_AGENT)
                        .addHeaderValue("Accept-Encoding", "gzip, deflate");
            case Gate.INFO_AQ_INDEX:
                return getAqIndexUrl(index, isUHE);
            case Gate.INFO_KP_INDEX:
                return getKpIndexUrl(index, isUHE);
            case Gate.INFO_REVERSE_GEO:
                return getReverseGeoUrl(index, isUHE);
            case Gate.INFO_AQI_OP:
                return getAqiForecastUrlOP(index, isUHE);
        }
        return null;
    }
}
