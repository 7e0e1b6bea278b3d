/*
 * Holds an icon id and a color type in final fields; the constructor takes the icon first, then
 * the type.
 */
package talvator.com.weather.changeweatherinfo;

public class WeatherImage {
    public final int colorType;
    public final int weatherIconId;

    public WeatherImage(int weatherIcon, int type) {
        this.weatherIconId = weatherIcon;
        this.colorType = type;
    }
}
