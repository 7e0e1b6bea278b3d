/*
 * Describes an ad slot by its type, unit id, container and ad view ids, and auto flag. It also
 * carries a one-way flag that setCreated turns on and getCreated reports.
 */
package talvator.com.weather.changeweatherinfo;

public class AdInfo
{
	public final int type;
	public final String unitId;
	public final int containerId, adId;
	public final boolean isAuto;

	private boolean isCreated = false;

	public AdInfo(int type, String unitId, int containerId, int adId, boolean isAuto)
	{
		this.type = type;
		this.unitId = unitId;
		this.containerId = containerId;
		this.adId = adId;
		this.isAuto = isAuto;
	}

	public void setCreated()
	{
		isCreated = true;
	}

	public boolean getCreated()
	{
		return isCreated;
	}
}
