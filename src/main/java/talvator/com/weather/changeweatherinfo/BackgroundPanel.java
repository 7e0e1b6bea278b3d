/*
 * Immutable description of a panel background: its id and color type, plus a color change mode and
 * value. The short constructor defaults these to CHANGE_COLOR_NO and 0.
 */
package talvator.com.weather.changeweatherinfo;

public class BackgroundPanel
{
	public final int panelId;
	public final int colorType;
	public final int colorChangeType;
	public final int value;

	public BackgroundPanel(int panelId, int colorType, int colorChangeType, int value)
	{
		this.panelId = panelId;
		this.colorType = colorType;
		this.colorChangeType = colorChangeType;
		this.value = value;
	}

	public BackgroundPanel(int panelId, int colorType)
	{
		this(panelId, colorType, ChangeWeatherInfoListener.CHANGE_COLOR_NO, 0);
	}
}
