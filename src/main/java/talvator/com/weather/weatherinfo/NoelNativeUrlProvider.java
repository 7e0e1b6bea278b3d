/*
 * Fixed server lists: two entries for the normal case and one for isUHE, with each URL paired with
 * the port at the same index.
 */
package talvator.com.weather.weatherinfo;

public class NoelNativeUrlProvider implements INativeUrlProvider {
    /**
     * The URL and port arrays must keep equal lengths, because gates read both with one index.
     */
    static final String[] URL_NOEL = new String[]{"https://weather-server.example:4443/", "https://weather-server.example:4444/"};
    static final int[] PORT_NOEL = new int[] {4443, 4444};
    static final String[] URL_NOEL_UHE = new String[]{"http://203.0.113.10/"};
    static final int[] PORT_NOEL_UHE = new int[] {4000};

    @Override
    public String[] getServerUrl(boolean isUHE) {
        return isUHE? URL_NOEL_UHE : URL_NOEL;
    }

    @Override
    public int[] getServerPorts(boolean isUHE) {
        return isUHE? PORT_NOEL_UHE : PORT_NOEL;
    }
}
