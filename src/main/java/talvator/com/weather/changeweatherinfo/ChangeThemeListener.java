/*
 * Callback through which an implementer receives a ThemeDataProvider.
 */
package talvator.com.weather.changeweatherinfo;

public interface ChangeThemeListener
{
	void setThemeDataProvider(ThemeDataProvider themeDataProvider);
}
