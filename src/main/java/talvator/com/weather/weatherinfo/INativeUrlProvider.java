/*
 * Gives index-aligned server URL and port arrays, chosen by isUHE.
 */
package talvator.com.weather.weatherinfo;

public interface INativeUrlProvider {
    String[] getServerUrl(boolean isUHE);
    int[] getServerPorts(boolean isUHE);
}
