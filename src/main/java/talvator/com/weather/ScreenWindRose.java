/*
 * Shows forecast wind data in a WindRoseDiagram. A toggle switches between a non-hourly view and
 * an hourly window of NUM_ITEMS entries, and a vertical seek bar chooses where that window starts.
 * setWeatherInfo has to run first: it stores the theme, paints backgrounds, registers this object
 * as the toggle's click listener and the seek bar's change listener, and passes the data to the
 * diagram. After that, onClick flips isHourly, slides the seek-bar containers and redraws the
 * toggle image, while onProgressChanged moves the diagram's window.
 */
package talvator.com.weather;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.BackgroundPanel;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;

public class ScreenWindRose extends AdapterScreenNaturePicture implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    //number of forecast items shown at once in hourly mode
    private static final int NUM_ITEMS = 4;
    private boolean isHourly;
    /**
     * This is set only by setWeatherInfo when a theme is present; until then drawToggleButton does
     * nothing.
     */
    private WeatherAppTheme ThemeColors;

    public ScreenWindRose(FragmentActivity f, int panelId, ViewGroup container, MhzSafeAction1<Throwable> onError)
    {
        super(f, panelId, container, onError);

        panels.add(new BackgroundPanel(R.id.tvWindRoseHeader, 3));

        buttonItems.put(0, R.id.ibWindRoseBack);

        isHourly = false;
    }

    @Override
    protected PanelNaturePicture.Info buildInfoPNP()
    {
        return new PanelNaturePicture.Info(
                new float[]{10.0f, 0, 0.75f},
                new boolean[]{false, true, true},
                1,
                true,
                21,
                10,
                true,
                false,
                true
        );
    }

    @Override
    public int getAdBannerFlags()
    {
        return 1 | 1 << 1 | 1 << 2;
    }

    private void drawToggleButton()
    {
        if(ThemeColors != null)
        {
            // The right-hand toggle image marks hourly mode and the left-hand one the other mode,
            // tinted with two theme colours.
            WeatherAppTheme.setImage(activity, isHourly ? R.raw.toggle_right : R.raw.toggle_left,
                    screenView.findViewById(R.id.ivWindRoseToggle), new int[]
                            {
                                    ThemeColors.colorButtonBackground,
                                    ThemeColors.colorBackground
                            });
        }
    }

    @Override
    public void onClick(View v)
    {
        // Returning here leaves isHourly and the toggle image unchanged.
        WindRoseDiagram diagram = screenView.findViewById(R.id.windRoseDiagram);
        if(diagram == null)
        {
            return;
        }

        final View seekBarBgContainer = screenView.findViewById(R.id.windRoseSeekBarBgContainer);
        final View seekBarContainer = screenView.findViewById(R.id.windRoseSeekBarContainer);
        final float itemSize = activity.getResources().getDimension(R.dimen.button_item_size);

        final VerticalSeekBar sb = screenView.findViewById(R.id.windRoseSeekBar);

        // The branch follows the mode before the click; the flag flips only at the end.
        if(isHourly)
        {
            SimpleValueAnimatorObservable.create().subscribe(
                    val -> {
                        seekBarBgContainer.setTranslationX(- val * itemSize);
                        seekBarContainer.setTranslationX(- val * itemSize);
                    });
            diagram.setHourly(false);
        }
        else
        {
            // Entering hourly mode places both containers one item width to the left and makes
            // them visible first, so (val - 1) * itemSize then moves them from -itemSize toward 0.
            seekBarBgContainer.setTranslationX(- itemSize);
            seekBarBgContainer.setAlpha(1);
            seekBarContainer.setTranslationX(- itemSize);
            seekBarContainer.setVisibility(View.VISIBLE);
            SimpleValueAnimatorObservable.create().subscribe(
                    val -> {
                        seekBarBgContainer.setTranslationX((val - 1) * itemSize);
                        seekBarContainer.setTranslationX((val - 1) * itemSize);
                    });

            // The window starts at the seek bar's current position; for example, progress 3 gives
            // indexes 3 and 7.
            final int startIndex = sb.getProgress();
            diagram.setHourly(true);
            diagram.setStartEndIndexes(startIndex, startIndex + NUM_ITEMS);
        }

        diagram.invalidate();

        isHourly = !isHourly;

        drawToggleButton();
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser)
    {
        WindRoseDiagram diagram = screenView.findViewById(R.id.windRoseDiagram);
        if(diagram == null)
        {
            return;
        }

        VerticalSeekBar sb = screenView.findViewById(R.id.windRoseSeekBar);
        // The start comes from the seek bar looked up in the view, not from the progress argument,
        // and the end is always start + NUM_ITEMS.
        final int startIndex = sb.getProgress();

        diagram.setStartEndIndexes(startIndex, startIndex + NUM_ITEMS);
        diagram.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        //nothing special here yet
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        //nothing special here yet
    }

    @Override
    public void setWeatherInfo(HashMap<String, Object> info)
    {
        // Without the theme key nothing is updated, not even the diagram data.
        if(!info.containsKey("key_weather_app_theme"))
        {
            return;
        }

        WeatherAppTheme theme = (WeatherAppTheme)info.get("key_weather_app_theme");

        String unitsFormat = (String)info.get("key_units_format");
        if(unitsFormat == null)
        {
            unitsFormat = "metric";
        }

        if(theme != null)
        {
            ThemeColors = theme;

            //draw backgrounds for toggle button and seek bar
            Drawable background = new CustomBackgroundDrawable(5,
                    WeatherAppTheme.changeIntColorBy(theme.colorBackground, -(int)(Color.red(theme.colorBackground) * 0.11), -(int)(Color.green(theme.colorBackground) * 0.11), -(int)(Color.blue(theme.colorBackground) * 0.11)));
            screenView.findViewById(R.id.windRoseToggleContainer).setBackground(background);

            background = new CustomBackgroundDrawable(5,
                    WeatherAppTheme.changeIntColorBy(theme.colorBackground, -(int)(Color.red(theme.colorBackground) * 0.11), -(int)(Color.green(theme.colorBackground) * 0.11), -(int)(Color.blue(theme.colorBackground) * 0.11)));
            screenView.findViewById(R.id.windRoseSeekBarBgContainer).setBackground(background);

            drawToggleButton();

            ImageView toggle = screenView.findViewById(R.id.ivWindRoseToggle);
            toggle.setOnClickListener(this);
        }

        final WindRoseDiagram diagram = screenView.findViewById(R.id.windRoseDiagram);

        if(diagram != null)
        {
            // The diagram receives the theme even when the map held null for it.
            diagram.setTheme(theme);
            ArrayList<WeatherInfo> data = (ArrayList<WeatherInfo>)info.get("key_weather_forecast");
            diagram.setWindData(data, unitsFormat);

            if(data != null)
            {
                //seek bar chooses the first of NUM_ITEMS displayed forecast items
                VerticalSeekBar sb = screenView.findViewById(R.id.windRoseSeekBar);
                // The maximum is the last valid window start. With 40 forecast items it is 36,
                // whose window end of 40 equals the list size.
                sb.setMax(data.size() - NUM_ITEMS);
                sb.setOnSeekBarChangeListener(this);
            }
        }
    }
}
