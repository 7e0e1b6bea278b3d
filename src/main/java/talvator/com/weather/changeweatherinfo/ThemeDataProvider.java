/*
 * Declares lookups for a theme color by color type and for a theme id.
 */
package talvator.com.weather.changeweatherinfo;

public interface ThemeDataProvider {
    int getThemeColor(int colorType);

    int getThemeId();
}
