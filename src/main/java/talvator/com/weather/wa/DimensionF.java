package talvator.com.weather.wa;

/**
 * A width and height pair, used for size animations of RectF.
 */
public class DimensionF {
	public float width, height;

	public DimensionF(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
