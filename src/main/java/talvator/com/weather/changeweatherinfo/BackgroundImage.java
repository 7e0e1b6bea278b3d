/*
 * Immutable description of a background image: its id, image type and color type, plus a color
 * change mode and value. The short constructor fills those last two with CHANGE_COLOR_NO and 0.
 */
package talvator.com.weather.changeweatherinfo;

public class BackgroundImage
{
	public final int imageId;
	public final int imageType;
	public final int colorType;
	public final int colorChangeType;
	public final int value;

	public BackgroundImage(int imageId, int imageType, int colorType, int colorChangeType, int value)
	{
		this.imageId = imageId;
		this.imageType = imageType;
		this.colorType = colorType;
		this.colorChangeType = colorChangeType;
		this.value = value;
	}

	public BackgroundImage(int imageId, int imageType, int colorType)
	{
		this(imageId, imageType, colorType, ChangeWeatherInfoListener.CHANGE_COLOR_NO, 0);
	}
}
