/*
 * Describes where a decoration panel goes: its location, parent container, top and bottom offset
 * resources, vertical divider, width resource and whether it sits above. It also records which
 * season it was created for, which reads -1 until setCreatedForSeason is called.
 */
package talvator.com.weather.changeweatherinfo;

public class DecorationPanelInfo
{
	public final int parentContainer;
	public final int location;
	public int resIdTopOffset;
	public int resIdBottomOffset;
	public float verticalDivider;
	public int resIdWidth;
	public boolean isAbove;
	
	private int createdForSeason = -1;

	public DecorationPanelInfo(int location, int parentContainer)
	{
		this.parentContainer = parentContainer;
		this.location = location;
		// -1 marks "no offset resource" when the short constructor is used.
		resIdTopOffset = -1; resIdBottomOffset = -1;
		verticalDivider = 0f;
	}

	public DecorationPanelInfo(int location, int parentContainer, int resIdTopOffset, int resIdBottomOffset, float verticalDivider, int resIdWidth, boolean isAbove)
	{
		this.parentContainer = parentContainer;
		this.location = location;
		this.resIdTopOffset = resIdTopOffset;
		this.resIdBottomOffset = resIdBottomOffset;
		this.verticalDivider = verticalDivider;
		this.resIdWidth = resIdWidth;
		this.isAbove = isAbove;
	}

	public void setCreatedForSeason(int seasonType)
	{
		createdForSeason = seasonType;
	}

	public int getCreatedForSeason()
	{
		return createdForSeason;
	}
}
