/*
 * Contract a screen implements so shared weather code can both query and update its layout. The
 * query side returns text ids, weather item icons, buttons, scalable controls, decoration images
 * and panels, background images and panel backgrounds. The update side pushes in weather info
 * maps, additional info, and the release, network and location flags. Constants grouped by section
 * name the forecast time choices, the banner ad type, decoration image types and groups, image
 * animation kinds, and the background color change modes and color kinds.
 */
package talvator.com.weather.changeweatherinfo;

import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public interface ChangeWeatherInfoListener
{
	//Animation
	int getAdditionalDelayForUpdatingWithAnimation();
	//Animation

	//Forecasts - 	0: nearest - Else, 1 - 3 hours, 2 - 6 hours
	int FORECAST_TIME_NEAREST = 0;
	int FORECAST_TIME_IN_3_HOURS = 1;
	int FORECAST_TIME_IN_6_HOURS = 2;
	int getForecastTimeType();
	//Forecasts

	//Ads
	int AD_TYPE_BANNER = 1;
	AdInfo getAdInfo();
	//Ads

	//Weather items
	ArrayList<Integer> getTextIds();
	ArrayList<Pair<Integer, Integer>> getWeatherItemTextIds();
	SparseIntArray getWeatherItemIcons();
	boolean isWeatherSurfaceResponsible();

	SparseIntArray getButtonItems();

	ArrayList<ScalableControl> getScalableItems();

	//Decoration images and panels
	int DECOR_IMAGE_STATIC = 1;
	int DECOR_IMAGE_FLIGHT = 2;
	int DECOR_PANEL_RIGHT_SIDE = 6;
	//Constants define in which group is the image
	int GROUP_DECOR_SIDE = 3;
	int GROUP_DECOR_BRANCH_RIGHT = 7;
	//Animation types of the images
	int IMG_ANIMATION_NO = 0;
	/**
	 * Distinct values from 0 to 9. IMG_ANIMATION_NO is 0, so a zero animation value means no
	 * animation.
	 */
	int IMG_ANIMATION_BACK_1 = 1;
	int IMG_ANIMATION_BACK_2 = 2;
	int IMG_ANIMATION_BACK_3 = 3;
	int IMG_ANIMATION_MAIN_1 = 4;
	int IMG_ANIMATION_MAIN_2 = 5;
	int IMG_ANIMATION_BACK_PIVOT_01 = 6;
	int IMG_ANIMATION_BACK_PIVOT_02 = 7;
	int IMG_ANIMATION_BACK_PIVOT_03 = 8;
	int IMG_ANIMATION_BACK_PIVOT_04 = 9;
	ArrayList<DecorationImage> getDecorationImages();
	ArrayList<DecorationPanelInfo> getDecorationPanels();

	ArrayList<WeatherImage> getWeatherImages();

	View getListenerView();

	//Background images
	int TYPE_IMG_SEASON = 0;
	int TYPE_IMG_SEASON_BRANCH = 1;
	/**
	 * CHANGE_COLOR_NO, with a value of 0, is what the short BackgroundImage and BackgroundPanel
	 * constructors fill in.
	 */
	int CHANGE_COLOR_NO = 0;
	int CHANGE_COLOR_ADD = 1;
	int CHANGE_COLOR_SUB = 2;
	int COLOR_PICTURE = 0;
	int COLOR_INFO_PANEL = 1;
	int COLOR_FIRST_PANEL = 2;
	int COLOR_SECOND_PANEL = 3;
	int COLOR_MANUAL = 4;
	int COLOR_BUTTON = 5;
	int COLOR_CUSTOM_RADIO = 6;
	int COLOR_MAIN_TEXT = 7;

	ArrayList<BackgroundImage> getBackgroundImages();
	ArrayList<BackgroundPanel> getPanelBackgrounds();
	//Background images, Colors

	//Additional info
	boolean hasAdditionalInfo(int infoType);
	/**
	 * Receives the same kind of String-keyed map as setWeatherInfo, tagged with the infoType that
	 * hasAdditionalInfo and showWaitPanelForAdditionalInfo also take.
	 */
	void setAdditionalInfo(HashMap<String, Object> weatherInfoMode, int infoType);
	void showWaitPanelForAdditionalInfo(boolean show, int infoType);
	//Additional info

	void setWeatherInfo(HashMap<String, Object> weatherInfoMode);
	void setWeatherInfoAnimated(HashMap<String, Object> weatherInfoMode);

	void setNewReleaseVersion(boolean show);
	void setNetworkError(boolean show);
	void setLocationError(boolean show);
}
