/*
 * Gate that sends commands to the servers listed by its INativeUrlProvider. The weather request is
 * carried as a cmd=WeatherMN query, and other types are built by inherited helpers. Weather,
 * forecast and daily forecast all share the response code mn_hourly, so one combined block fills
 * all three. Forecast and daily forecast have no single URL here and can only be obtained through
 * a combined request.
 */
package talvator.com.weather.weatherinfo;

import android.content.Context;

import java.util.ArrayList;

public class NativeMetNorwayGate extends AbstractNativeGate {
    /**
     * Placeholders in braces are substituted in getUrl with String.replace. A null substitution
     * value makes replace throw NullPointerException.
     */
    private static final String URL_WEATHER = "cmd=WeatherMN&lat={lat}&lon={lon}&pt={token}&di={did}&isac={isac}";

    NativeMetNorwayGate(Context context, INativeUrlProvider nativeUrlProvider) {
        super(context, nativeUrlProvider);
    }

    @Override
    protected String getCommandName() {
        return "WeatherCMN";
    }

    @Override
    public int getNumberOfUrls(int infoType, boolean isUHE) {
        switch (infoType) {
            case Gate.INFO_SUBSCRIPTION:
            case Gate.INFO_WEATHER:
            case Gate.INFO_AQ_INDEX:
            case Gate.INFO_KP_INDEX:
            case Gate.INFO_REVERSE_GEO:
            case Gate.INFO_AQI_OP:
                return getNumberOfSubsInfoUrls(isUHE);
        }
        return 0;
    }

    @Override
    public MhzUrl getUrl(int infoType, int index, boolean isUHE) {
        switch (infoType) {
            case Gate.INFO_SUBSCRIPTION:
                return getSubscriptionInfoUrl(index, isUHE);
            // The server URL and port come from the same index of the two provider arrays. The
            // last two arguments are isPost false and isRaw set from isUHE. Example: lat 59.9, lon
            // 10.7 and isAnotherCity true give
            // cmd=WeatherMN&lat=59.9&lon=10.7&pt=<token>&di=<device id>&isac=1.
            case Gate.INFO_WEATHER:
                return new MhzUrl(
                        nativeUrlProvider.getServerUrl(isUHE)[index],
                        nativeUrlProvider.getServerPorts(isUHE)[index],
                        URL_WEATHER
                                .replace("{lat}", latitude)
                                .replace("{lon}", longitude)
                                .replace("{token}", purchaseToken)
                                .replace("{did}", deviceId)
                                .replace("{isac}", isAnotherCity? "1":"0"),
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
                    case Gate.INFO_FORECAST:
                    case Gate.INFO_DAILY_FORECAST:
                        type |= 16;
                        sb.append("M");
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
            case Gate.INFO_FORECAST:
            case Gate.INFO_DAILY_FORECAST:
                return code.contentEquals(Gate.NAME_MN_HOURLY);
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
