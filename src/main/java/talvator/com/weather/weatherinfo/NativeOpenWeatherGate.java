/*
 * Gate that sends commands to the servers listed by its INativeUrlProvider. Current weather,
 * hourly forecast and daily forecast are each built from their own query template, and other types
 * come from inherited helpers. Each of these three types has its own bit, letter and response
 * code, so a combined response fills them separately. Units are fixed to metric, and the language
 * and date set through setData go into the query.
 */
package talvator.com.weather.weatherinfo;

import android.content.Context;

import java.util.ArrayList;

public class NativeOpenWeatherGate extends AbstractNativeGate {
    /**
     * Only this template carries isac, and only the daily template carries dt. Placeholders are
     * replaced in getUrl with String.replace, which throws NullPointerException when a value such
     * as lang or curDate is null.
     */
    private static final String URL_WEATHER = "cmd=Weather&lat={lat}&lon={lon}&pt={token}&di={did}&units=metric&lang={lang}&isac={isac}";
    private static final String URL_FORECAST = "cmd=Forecast&lat={lat}&lon={lon}&pt={token}&di={did}&units=metric&lang={lang}";
    private static final String URL_DAILY_FORECAST = "cmd=DailyForecast&lat={lat}&lon={lon}&pt={token}&di={did}&units=metric&lang={lang}&dt={dt}";

    NativeOpenWeatherGate(Context context, INativeUrlProvider nativeUrlProvider) {
        super(context, nativeUrlProvider);
    }

    @Override
    protected String getCommandName() {
        return "WeatherC";
    }

    @Override
    public int getNumberOfUrls(int infoType, boolean isUHE) {
        return getNumberOfSubsInfoUrls(isUHE);
    }

    @Override
    public MhzUrl getUrl(int infoType, int index, boolean isUHE) {
        switch (infoType) {
            case Gate.INFO_SUBSCRIPTION:
                return getSubscriptionInfoUrl(index, isUHE);
            // Each branch takes the server URL and port from the same index of the provider
            // arrays, sends a GET (isPost false), and sets isRaw from isUHE.
            case Gate.INFO_WEATHER:
                return new MhzUrl(
                        nativeUrlProvider.getServerUrl(isUHE)[index],
                        nativeUrlProvider.getServerPorts(isUHE)[index],
                        URL_WEATHER
                                .replace("{lat}", latitude)
                                .replace("{lon}", longitude)
                                .replace("{token}", purchaseToken)
                                .replace("{did}", deviceId)
                                .replace("{lang}", lang)
                                .replace("{isac}", isAnotherCity? "1":"0"),
                        false,
                        isUHE);
            case Gate.INFO_FORECAST:
                return new MhzUrl(
                        nativeUrlProvider.getServerUrl(isUHE)[index],
                        nativeUrlProvider.getServerPorts(isUHE)[index],
                        URL_FORECAST
                                .replace("{lat}", latitude)
                                .replace("{lon}", longitude)
                                .replace("{token}", purchaseToken)
                                .replace("{did}", deviceId)
                                .replace("{lang}", lang),
                        false,
                        isUHE);
            // curDate is substituted exactly as given, so whatever format the caller stored is
            // sent as dt.
            case Gate.INFO_DAILY_FORECAST:
                return new MhzUrl(
                        nativeUrlProvider.getServerUrl(isUHE)[index],
                        nativeUrlProvider.getServerPorts(isUHE)[index],
                        URL_DAILY_FORECAST
                                .replace("{lat}", latitude)
                                .replace("{lon}", longitude)
                                .replace("{token}", purchaseToken)
                                .replace("{did}", deviceId)
                                .replace("{lang}", lang)
                                .replace("{dt}", curDate),
                        false,
                        isUHE);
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

    @Override
    public UrlInfo getCombinedUrlInfo(ArrayList<UrlInfo> info) {
        if (info != null) {
            int type = 0;
            StringBuilder sb = new StringBuilder();
            for (UrlInfo urlInfo : info) {
                switch (urlInfo.urlType) {
                    case Gate.INFO_SUBSCRIPTION:
                        type |= 1;
                        sb.append("S");
                        break;
                    case Gate.INFO_WEATHER:
                        type |= 2;
                        sb.append("W");
                        break;
                    case Gate.INFO_FORECAST:
                        type |= 4;
                        sb.append("F");
                        break;
                    case Gate.INFO_DAILY_FORECAST:
                        type |= 8;
                        sb.append("D");
                        break;
                    case Gate.INFO_AQ_INDEX:
                        type |= 32;
                        sb.append("A");
                        break;
                    case Gate.INFO_KP_INDEX:
                        type |= 64;
                        sb.append("K");
                        break;
                    case Gate.INFO_REVERSE_GEO:
                        type |= 128;
                        sb.append("G");
                        break;
                    case Gate.INFO_AQI_OP:
                        type |= 256;
                        sb.append("P");
                        break;
                }
            }
            return new UrlInfo(type, sb.toString());
        }
        return null;
    }

    @Override
    public boolean compareCodeName(String code, int urlType) {
        switch (urlType) {
            case Gate.INFO_SUBSCRIPTION:
                return code.contentEquals(Gate.NAME_SUBSINFO);
            case Gate.INFO_WEATHER:
                return code.contentEquals(Gate.NAME_OP_NOW);
            case Gate.INFO_FORECAST:
                return code.contentEquals(Gate.NAME_OP_HOURLY);
            case Gate.INFO_DAILY_FORECAST:
                return code.contentEquals(Gate.NAME_OP_DAILY);
            case Gate.INFO_AQ_INDEX:
                return code.contentEquals(Gate.NAME_WAQI_AQI);
            case Gate.INFO_KP_INDEX:
                return code.contentEquals(Gate.NAME_NOAA_KPI);
            case Gate.INFO_REVERSE_GEO:
                return code.contentEquals(Gate.NAME_REVERSE_GEO);
            case Gate.INFO_AQI_OP:
                return code.contentEquals(Gate.NAME_OP_AQI);
        }
        return false;
    }
}
