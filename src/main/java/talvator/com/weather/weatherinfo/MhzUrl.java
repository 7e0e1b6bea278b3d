/*
 * Describes one request: base URL, optional path, port, query or body data, POST and raw flags,
 * optional headers and a connection timeout. Gates build these objects and add headers by
 * chaining. DataProvider passes them to the network manager and logs them through toString.
 */
package talvator.com.weather.weatherinfo;

import java.util.HashMap;

public class MhzUrl {
    /**
     * Default timeout used by the constructors that take no timeout argument.
     */
    private static final int CONNECTION_TIMEOUT = 15000;
    public final String strUrl;
    public final String strPath;
    public final int port;
    public final String strData;
    public final boolean isPost;
    public final boolean isRaw;
    /**
     * Stays null until the first addHeaderValue call.
     */
    public HashMap<String, String> headerValues = null;
    public final int connectionTimeOut;

    public MhzUrl(String strUrl, int port, String strData, boolean isPost, boolean isRaw) {
        this.strUrl = strUrl;
        this.strPath = "";
        this.port = port;
        this.strData = strData;
        this.isPost = isPost;
        this.isRaw = isRaw;
        this.connectionTimeOut = CONNECTION_TIMEOUT;
    }

    public MhzUrl(String strUrl, int port, String strData, boolean isPost, boolean isRaw, int connectionTimeOut) {
        this.strUrl = strUrl;
        this.strPath = "";
        this.port = port;
        this.strData = strData;
        this.isPost = isPost;
        this.isRaw = isRaw;
        this.connectionTimeOut = connectionTimeOut;
    }

    /**
     * The only constructor that sets a path; the other two leave strPath empty.
     */
    public MhzUrl(String strUrl, String strPath, int port, String strData, boolean isPost, boolean isRaw) {
        this.strUrl = strUrl;
        this.strPath = strPath;
        this.port = port;
        this.strData = strData;
        this.isPost = isPost;
        this.isRaw = isRaw;
        this.connectionTimeOut = CONNECTION_TIMEOUT;
    }

    @Override
    public String toString() {
        return strUrl + strPath + ", " + port + ", raw : " + isRaw + ", post : " + isPost;
    }

    /**
     * Returns this so calls can be chained. A repeated key replaces the earlier value.
     */
    public MhzUrl addHeaderValue(String key, String value) {
        if (headerValues == null) {
            headerValues = new HashMap<>();
        }
        headerValues.put(key, value);
        return this;
    }

    /**
     * Builds only the path and query, without strUrl. Example: path "weatherapi/x" with data
     * "lat=1&lon=2" gives "weatherapi/x?lat=1&lon=2". With empty data the result is just the path,
     * and with an empty path the result starts with "?".
     */
    public String getStringUrlForGetRequest() {
        String url;
        if (strData != null && !strData.isEmpty()) {
            url = strPath + "?" + strData;
        } else {
            url = strPath;
        }
        return url;
    }
}
