/*
 * Draws one forecast cell on a canvas in either a compact or a detailed layout, chosen on each
 * draw by isMaxInfo. Callers fill the public string and icon fields before the view draws; the
 * humidity, overcast and pressure icons are static and shared by every instance. Each layout
 * splits the view height into fixed percentage bands and hands each band to DrawTextHelper,
 * reusing the paints P, smP and grP and changing their colour and size as it goes. Label strings
 * are also static and are reloaded only when the resource locale changes.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.larvalabs.svgandroid.SVG;

import java.util.Locale;

import talvator.com.weather.helpers.DrawTextHelper;

public class ForecastItem extends RecyclerViewItem {

    /**
     * Label strings are static and read on first use or when the locale changes. Later instances
     * with the same locale reuse them.
     */
    private static Locale stringsLocale;

    /**
     * Shown as the label of the feels-like band in the detailed layout.
     */
    private static String strFeelsLikeShort;
    protected static String strProbabilityOfPrecipitation;
    protected static String strPrecipitationAmount;

    public String hourlyTime;
    public String date;
    public String weekDay;
    public String hourlyTemperature;
    public String hourlyFeelsLikeTemp;
    public String wind;
    public String windUnits;
    public String windDeg;
    public String weatherDescription;
    public String humidity;
    public String overcast;
    public String pressure;
    public String pressureUnits;

    /**
     * Per-instance icons; when svgWindIcon is null the compact layout draws no wind direction.
     */
    public SVG svgWeatherIcon;
    public SVG svgWindIcon;

    /**
     * Shared by all instances and assigned from outside, as the daily adapter's constructor does;
     * in this class only the detailed layout draws them.
     */
    public static SVG svgHumidity;
    public static SVG svgOvercast;
    public static SVG svgPressure;

    /**
     * Selects the layout in onDraw; false draws the compact one.
     */
    public boolean isMaxInfo = false;

    public ForecastItem(Context context) {
        super(context);
        initStrings();
    }

    public ForecastItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStrings();
    }

    public ForecastItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStrings();
    }

    /**
     * Every constructor calls this. The first instance finds stringsLocale null, so locale.equals
     * returns false and the strings load. Later instances skip the reload until the configuration
     * locale differs from the stored one, which is written last, so a failing lookup leaves it
     * unchanged.
     */
    private void initStrings(){
        Resources res = getContext().getResources();
        Locale locale = res.getConfiguration().locale;
        if(locale.equals(stringsLocale)) return;
        strFeelsLikeShort = res.getString(R.string.weather_label_feels_like);
        strProbabilityOfPrecipitation = res.getString(R.string.weather_label_probability_of_precipitation);
        strPrecipitationAmount = res.getString(R.string.weather_label_precipitation_amount);
        stringsLocale = locale;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(isMaxInfo) onDrawMaximizeInfo(canvas);
        else onDrawMinimizeInfo(canvas);
    }

    /**
     * Compact layout, top to bottom: date texts in 28% of the height, weather icon in 26%,
     * temperature in 20%, then the wind block in a band as tall as the icon band. For a 400 px
     * view that is 112, 104 and 80 px, with the wind block starting at 296 px and filling the last
     * 104.
     */
    protected void onDrawMinimizeInfo(Canvas canvas){
        float width = getWidth();
        float height = getHeight();

        // The detailed layout gives P other colours while drawing, so both paints are recoloured
        // before use.
        P.setColor(colorText);
        smP.setColor(colorText);

        float dateHeight = height * 0.28f;
        float iconHeight = height * 0.26f;
        float tempHeight = height * 0.2f;

        DrawTextHelper.TextData[] textDataDate = {
                new DrawTextHelper.TextData(resFontSizeH2, resInterLine3dp, weekDay, P),
                new DrawTextHelper.TextData(resFontSizeH3, resInterLine3dp, hourlyTime, P),
                new DrawTextHelper.TextData(resFontSizeH3, resInterLine3dp, date, P)
        };

        DrawTextHelper.calcAndDrawTextsInOneColumn(
                textDataDate, 0, 0,                                                                     // X, Y
                width, dateHeight,                                                                      // Width, Height
                0, 0,
                1, 3,
                canvas                                                                                  // Canvas to draw on
        );

        DrawTextHelper.calcAndDrawSwgIconInArea(svgWeatherIcon,       // SVG icon
                0, dateHeight,                         // X, Y
                width, iconHeight,                        // Width, Height
                resWeatherIconSize, 4,
                4, true,
                6, P,                                    // Paint object
                canvas                                       // Canvas to draw on
        );

        DrawTextHelper.calcAndDrawText(hourlyTemperature,
                0f, dateHeight + iconHeight,
                width, tempHeight,
                4, resFontSizeH0, resInterLine7dp,
                5, P, canvas,
                3, 3
        );

        float resStartFontInterLine = resInterLine3dp;
        float resStartFontSizeH3 = resFontSizeH3;
        float resStartFontSizeH4 = resFontSizeH4;
        int resStartIconSize = (int) (resIconSize * 1.2D);

        // Grow or shrink the wind block so it fits into the icon row height
        float windInfoHeight = resStartIconSize + resStartFontInterLine + resStartFontSizeH3;
        // Growing takes at most six steps: each adds 1 px of line spacing and, in the first three
        // steps, 2 px to the icon, stopping once the sum reaches the band. Example with icon 36,
        // spacing 3 and font 40 against a 104 px band: the sum never reaches 104, so it ends at
        // icon 42 and spacing 9.
        if(windInfoHeight < iconHeight){
            for(int i = 0; i < 6; i++){
                resStartFontInterLine += 1;
                if(resStartIconSize + resStartFontInterLine + resStartFontSizeH3 >= iconHeight) break;
                if(i <= 2) resStartIconSize += 2;
            }
        }else if(windInfoHeight > iconHeight) {
            while (resStartIconSize + resStartFontInterLine + resStartFontSizeH3 > iconHeight) {
                resStartIconSize -= 1;
                resStartFontSizeH3 -= 1;
                resStartFontSizeH4 -= 1;
            }
        }

        float resLastFontInterLine = resStartFontInterLine;
        float resLastFontSizeH3 = resStartFontSizeH3;
        float resLastFontSizeH4 = resStartFontSizeH4;
        int resLastIconSize = resStartIconSize;

        P.setTextSize(resLastFontSizeH3);
        smP.setTextSize(resLastFontSizeH4);
        grP.setTextSize(resLastFontSizeH4);

        float windIconSize = resLastIconSize;
        float measureWind = P.measureText(wind);
        float measureUnitWind = smP.measureText(windUnits);
        String strWind = wind;
        // Centres the speed and its unit as one string; the unit is drawn right after the speed's
        // measured width.
        float x_wind = (width - measureWind - measureUnitWind)/2;
        // Centres the block of text line, spacing and icon vertically in an area of icon-band
        // height below the temperature band; adding the H3 size turns the block's top into the
        // text baseline.
        float y_wind = (iconHeight - (windIconSize + resLastFontSizeH3 + resLastFontInterLine))/2 + dateHeight + iconHeight + tempHeight + resLastFontSizeH3;

        canvas.drawText(strWind, x_wind, y_wind, P);
        canvas.drawText(windUnits, x_wind + measureWind, y_wind, smP);

        float wind_deg_x, wind_deg_y, wind_deg_text_y;
        // The direction icon's top sits one spacing below the speed baseline and its text baseline
        // one H3 size lower, even though that text uses grP at the H4 size.
        wind_deg_y = y_wind + resLastFontInterLine;
        wind_deg_text_y = wind_deg_y + resLastFontSizeH3;

        // With no wind icon nothing is drawn for direction; when no bitmap can be created, the
        // direction text is centred on its own.
        if(svgWindIcon != null) {
            float measure = grP.measureText(windDeg);
            Bitmap icon = svgWindIcon.createBitmap((int) windIconSize, (int) windIconSize);
            if(icon != null){
                wind_deg_x = (width - windIconSize - measure)/2;
                canvas.drawBitmap(icon, wind_deg_x, wind_deg_y, P);
                canvas.drawText(windDeg, wind_deg_x + windIconSize, wind_deg_text_y, grP);
            }else{
                wind_deg_x = (width - measure)/2;
                canvas.drawText(windDeg, wind_deg_x, wind_deg_text_y, grP);
            }
        }
    }

    /**
     * Detailed layout bands: date 23%, description 12%, temperature 24%, feels-like 15%, then two
     * rows of 13%, summing to the full height. For 500 px that is 115, 60, 120, 75, 65 and 65.
     */
    protected void onDrawMaximizeInfo(Canvas canvas){
        float width = getWidth();
        float height = getHeight();
        float centerX = width/2f;

        P.setColor(colorText);
        smP.setColor(colorText);

        float dateHeight = height * 0.23f;
        float dayHeight = height * 0.12f;
        float tempHeight = height * 0.24f;
        float feelsLikeHeight = height * 0.15f;
        float deepRowHeight = height * 0.13f;

        DrawTextHelper.TextData[] textDataDate = {
                new DrawTextHelper.TextData(resFontSizeH2, resInterLine3dp, weekDay, grP),
                new DrawTextHelper.TextData(resFontSizeH3, resInterLine3dp, hourlyTime, P),
                new DrawTextHelper.TextData(resFontSizeH3, resInterLine3dp, date, grP)
        };

        // Date texts sit in the right half of the top band and the weather icon in its left half.
        DrawTextHelper.calcAndDrawTextsInOneColumn(
                textDataDate, centerX, 0, centerX, dateHeight, 0, 4, 1, 3, canvas
        );

        DrawTextHelper.calcAndDrawSwgIconInArea(svgWeatherIcon,
                0, 0,
                centerX, dateHeight,
                -1, 0,
                2, false,
                -1, P,
                canvas
        );

        DrawTextHelper.calcAndDrawLongText(
                weatherDescription,
                0, dateHeight, width, dayHeight,
                resFontSizeH3, resInterLine3dp, 2, 0, 3, grP, canvas
        );

        // Temperature takes the left half of its band; wind direction fills the top 40% of the
        // right half, and speed with units the remaining 60%.
        DrawTextHelper.calcAndDrawText(hourlyTemperature,
                0, dateHeight + dayHeight,
                centerX, tempHeight,
                0, resFontSizeH0, resInterLine2dp,
                5, P, canvas, 3, 3
        );

        DrawTextHelper.ImageData imageDataWind = new DrawTextHelper.ImageData(svgWindIcon, -1, 3, P, 0.5f, 0);
        DrawTextHelper.TextData[] textDataWind = { new DrawTextHelper.TextData(resFontSizeH4, resInterLine2dp, windDeg, grP) };
        DrawTextHelper.calcAndDrawImageAndTextsInOneRow(
                imageDataWind, textDataWind,
                centerX, dateHeight + dayHeight,
                centerX, tempHeight * 0.4f,
                0, 4, 4,
                canvas, 3, 2
        );

        DrawTextHelper.TextData[] textDataWindParams = {
                new DrawTextHelper.TextData(resFontSizeH4, resInterLine2dp, wind, P),
                new DrawTextHelper.TextData(resFontSizeH5, resInterLine2dp, windUnits, smP)
        };
        DrawTextHelper.calcAndDrawTextsInOneRow(
                textDataWindParams, centerX, dateHeight + dayHeight + tempHeight * 0.4f,
                centerX, tempHeight * 0.6f, 0, 0, 4, canvas, 3, 3
        );

        // The feels-like band is filled with colorBgOne and its texts are drawn in white through
        // the same P, so P is set back to colorText afterwards for the rows below.
        P.setColor(colorBgOne);
        canvas.drawRect(0, dateHeight + dayHeight + tempHeight, width, dateHeight + dayHeight + tempHeight + feelsLikeHeight, P);
        P.setColor(Color.rgb(255, 255, 255));

        DrawTextHelper.calcAndDrawLongText(
                strFeelsLikeShort, 0, dateHeight + dayHeight + tempHeight, width * 0.6f, feelsLikeHeight, resFontSizeH3, resInterLine3dp,
                4, 4, 3, P, canvas, 2, 3
        );

        // The value sits in the right third, from 66% of the width; with no feels-like value the
        // plain temperature is shown instead.
        DrawTextHelper.calcAndDrawText(
                (hourlyFeelsLikeTemp == null ? hourlyTemperature : hourlyFeelsLikeTemp), width * 0.66f, dateHeight + dayHeight + tempHeight, width * 0.33f, feelsLikeHeight - resInterLine3dp,
                4, resFontSizeH2, resInterLine3dp, 10, P, canvas, 1, 3
        );

        P.setColor(colorText);

        // Humidity and overcast share the first lower row, starting at 5% and 52% of the width;
        // pressure with its unit takes the second row at 80% width.
        DrawTextHelper.ImageData imageDataHumidity = new DrawTextHelper.ImageData(svgHumidity, -1, 3, P, 0.3f, 0);
        DrawTextHelper.TextData[] textDataHumidity = { new DrawTextHelper.TextData(resFontSizeH3, resInterLine2dp, humidity, P) };
        DrawTextHelper.calcAndDrawImageAndTextsInOneRow(
                imageDataHumidity, textDataHumidity,
                width * 0.05f, dateHeight + dayHeight + tempHeight + feelsLikeHeight,
                width * 0.4f, deepRowHeight,
                1, 0, 0,
                canvas, 1, 3
        );

        DrawTextHelper.ImageData imageDataOvercast = new DrawTextHelper.ImageData(svgOvercast, -1, 3, P, 0.3f, 0);
        DrawTextHelper.TextData[] textDataOvercast = { new DrawTextHelper.TextData(resFontSizeH3, resInterLine2dp, overcast, P) };
        DrawTextHelper.calcAndDrawImageAndTextsInOneRow(
                imageDataOvercast, textDataOvercast,
                width * 0.52f, dateHeight + dayHeight + tempHeight + feelsLikeHeight,
                width * 0.45f, deepRowHeight,
                4, 0, 0,
                canvas, 1, 3
        );

        DrawTextHelper.ImageData imageDataPressure = new DrawTextHelper.ImageData(svgPressure, -1, 3, P, 0.35f, 0);
        DrawTextHelper.TextData[] textDataPressure = {
                new DrawTextHelper.TextData(resFontSizeH3, resInterLine2dp, pressure, P),
                new DrawTextHelper.TextData(resFontSizeH4, resInterLine2dp, pressureUnits, grP)
        };

        DrawTextHelper.calcAndDrawImageAndTextsInOneRow(
                imageDataPressure, textDataPressure,
                width * 0.05f, dateHeight + dayHeight + tempHeight + feelsLikeHeight + deepRowHeight,
                width * 0.8f, deepRowHeight,
                4, 3, 0,
                canvas, 1, 3
        );
    }

}
