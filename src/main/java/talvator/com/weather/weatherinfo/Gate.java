/*
 * Base type for a weather data source. It holds the request parameters copied in by setData and
 * declares how a source lists URLs per info type, builds combined requests, and matches codes in a
 * combined response back to info types. The INFO_ constants are the info types passed around as
 * urlType, and UrlInfo carries one requested type together with its result.
 */
package talvator.com.weather.weatherinfo;

import android.content.Context;

import java.util.ArrayList;

public abstract class Gate {
    /**
     * Codes that appear before the field divider in each block of a combined response. Subclasses
     * match them in compareCodeName.
     */
    static final String NAME_SUBSINFO = "subsinfo";
    static final String NAME_OP_NOW = "op_now";
    static final String NAME_OP_HOURLY = "op_hourly";
    static final String NAME_OP_DAILY = "op_daily";
    static final String NAME_MN_HOURLY = "mn_hourly";
    static final String NAME_WAQI_AQI = "waqi_aqi";
    static final String NAME_NOAA_KPI = "noaa_kpi";
    static final String NAME_REVERSE_GEO = "location";
    static final String NAME_OP_AQI = "op_aqi";
    /**
     * Regular expressions for String.split, so the characters |, $ and * are escaped. The literal
     * dividers are |$| between blocks and *|* between code and data.
     */
    static final String REGEX_INFO_DIVIDER = "\\|\\$\\|";
    static final String REGEX_FIELD_DIVIDER = "\\*\\|\\*";

    /**
     * Info type ids stored in UrlInfo.urlType; subclasses switch on these values.
     */
    public static final int INFO_SUBSCRIPTION = 0;
    public static final int INFO_WEATHER = 1;
    public static final int INFO_FORECAST = 2;
    public static final int INFO_DAILY_FORECAST = 3;
    public static final int INFO_AQ_INDEX = 4;
    public static final int INFO_KP_INDEX = 5;
    public static final int INFO_REVERSE_GEO = 6;
    public static final int INFO_AQI_OP = 7;

    protected Context context;
    protected String latitude;
    protected String longitude;
    String lang;
    boolean isAnotherCity;
    String curDate;
    String purchaseToken;
    String realPurchaseToken;
    /**
     * Set by DataProvider when this gate's last URL fails while it is the priority gate. While it
     * is true, getCombinedInformation starts past this gate.
     */
    boolean isGateFail = false;

    public final void setData(Context context, String purchaseToken, String strLatitude, String strLongitude,
                  String strLanguage, boolean isAnotherCity, String curDate, String realPurchaseToken) {
        this.context = context;
        this.purchaseToken = purchaseToken;
        this.latitude = strLatitude;
        this.longitude = strLongitude;
        this.lang = strLanguage;
        this.isAnotherCity = isAnotherCity;
        this.curDate = curDate;
        this.realPurchaseToken = realPurchaseToken;
    }

    /**
     * Uses the runtime subclass name, so log lines name the concrete gate.
     */
    public String getName() {
        return getClass().getSimpleName();
    }

    abstract public boolean compareCodeName(String code, int urlType);

    abstract public int getNumberOfUrls(int infoType, boolean isUHE);

    /**
     * index runs from 0 to getNumberOfUrls(infoType, isUHE) - 1. A null return means the gate has
     * no URL for that type.
     */
    abstract public MhzUrl getUrl(int infoType, int index, boolean isUHE);
    abstract public int getNumberOfCombinedUrls(boolean isUHE);
    abstract public MhzUrl getCombinedUrl(int infoType, int index, boolean isUHE);
    /**
     * Builds one UrlInfo whose urlType and actionName describe the whole list for a combined
     * request. A null return makes DataProvider skip this gate.
     */
    abstract public UrlInfo getCombinedUrlInfo(ArrayList<UrlInfo> info);

    public static class UrlInfo {
        final int urlType;
        final String actionName;
        public String result;

        public UrlInfo(int urlType, String actionName) {
            this.urlType = urlType;
            this.actionName = actionName;
        }

        /**
         * An empty string counts as no result here, although DataProvider treats only null as
         * missing.
         */
        public boolean hasResult() {
            return result != null && !result.isEmpty();
        }
    }
}
