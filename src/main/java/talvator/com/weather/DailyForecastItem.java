/*
 * Draws a daily forecast card on the canvas as stacked bands sized as fractions of the view
 * height. From the top: weekday, date and weather icon; a description line; a shaded band with
 * maximum and minimum temperatures; a wind row; a colored precipitation band; and humidity and
 * pressure. The public fields and inherited values supply the strings, paints and colors, and
 * DrawTextHelper fits and draws the content in each area. The shared paint P is recolored for each
 * background rectangle and for the text, so the order of the color changes matters.
 */
package talvator.com.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import talvator.com.weather.helpers.DrawTextHelper;

public class DailyForecastItem extends ForecastItem {

    public DailyForecastItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DailyForecastItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailyForecastItem(Context context) {
        super(context);
    }

    public String tempMax, tempMin;
    public String probabilityOfPrecipitation;
    public boolean isPrecipitationAmount = false;
    public String precipitationAmount;

    @Override
    protected void onDrawMinimizeInfo(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();

        float wHalf = w / 2;
        // Band heights as fractions of h: for h 500 they are 115, 60, 90, 50, 75 and 90 px with 5
        // px gaps. The humidity and pressure band starts at 0.80 of h and ends at 0.98.
        float hP30 = h * .23f;
        float hP3 = h * .12f;
        float hP23 = h * .18f;
        float hpDiv = h * .01f;
        float hP10 = h * .1f;
        float hP15 = h * .15f;

        // Paints are reset to the text color at the start of each draw, because the precipitation
        // band leaves them white.
        P.setColor(colorText);
        smP.setColor(colorText);

        // draw day and description
        {
            // Weekday and date go in one column on the right half of the top band, and the icon
            // goes on the left half.
            DrawTextHelper.TextData[] textsData = new DrawTextHelper.TextData[2];
            textsData[0] = new DrawTextHelper.TextData(resFontSizeH2, resInterLine3dp, weekDay, P);
            textsData[1] = new DrawTextHelper.TextData(resFontSizeH3, resInterLine3dp, date, P);

            DrawTextHelper.calcAndDrawTextsInOneColumn(textsData,
                    wHalf, 0, wHalf, hP30,
                    0, 0, 2, 3, canvas);

            DrawTextHelper.calcAndDrawSwgIconInArea(svgWeatherIcon, 0, 0, wHalf, hP30, resWeatherIconSize, 1, 1,
                    true, 4, P, canvas);

            DrawTextHelper.calcAndDrawLongText(weatherDescription, 0, hP30, w, hP3, resFontSizeH3, resInterLine3dp, 2.0f, 0,
                    3, grP, canvas);
        }

        // The temperature background starts one gap below the band top, while the temperatures are
        // laid out from the band top itself; P returns to the text color right after the fill.
        P.setColor(colorBgTwo);
        canvas.drawRect(0, hP30 + hP3 + hpDiv, w, hP30 + hP3 + hP23 + hpDiv, P);
        P.setColor(colorText);

        // draw prediction max and min temp
        DrawTextHelper.calcAndDrawText(tempMax, 0, hP30 + hP3, wHalf, hP23, 4, resFontSizeH0, resInterLine4dp,
                6, P, canvas, 3, 3);

        // The minimum temperature is drawn in the right half with grP.
        DrawTextHelper.calcAndDrawText(tempMin, wHalf, hP30 + hP3, wHalf, hP23, 4, resFontSizeH0, resInterLine4dp,
                6, grP, canvas, 3, 3);

        // draw wind info
        {
            // The wind row sits directly under the temperature band, with no gap.
            float hPIddle = hP30 + hP3 + hP23;

            DrawTextHelper.ImageData iconWind = new DrawTextHelper.ImageData(svgWindIcon, resIconSize,
                    3, P, 0, 0);

            DrawTextHelper.TextData[] textsData = new DrawTextHelper.TextData[3];
            textsData[0] = new DrawTextHelper.TextData(resFontSizeH4, resInterLine3dp, windDeg, grP);
            textsData[1] = new DrawTextHelper.TextData(resFontSizeH3, resInterLine3dp, wind, P);
            textsData[2] = new DrawTextHelper.TextData(resFontSizeH4, resInterLine3dp, windUnits, smP);

            DrawTextHelper.calcAndDrawImageAndTextsInOneRow(iconWind, textsData, 0, hPIddle, w,
                    hP10, 4f, 3, 3,
                    canvas, 3, 3);
        }

        // draw precipitation info
        {
            float hPIddle = hP30 + hP3 + hP23 + hP10 + hpDiv;

            // The background is filled first, then P and smP switch to white for the texts drawn
            // on it.
            P.setColor(colorBgOne);

            canvas.drawRect(0, hPIddle, w, hPIddle + hP15, P);

            P.setColor(Color.rgb(255, 255, 255));
            smP.setColor(Color.rgb(255, 255, 255));

            // isPrecipitationAmount chooses between the probability and the amount with a
            // millimetre unit. The label takes the left 60% of the band and the value the third
            // starting at 0.66 w.
            if (!isPrecipitationAmount) {
                // partial layout 1
                DrawTextHelper.calcAndDrawLongText(strProbabilityOfPrecipitation, 0, hPIddle,
                        w * 0.6f, hP15, resFontSizeH4, resInterLine3dp, 0, 0,
                        3, P, canvas,
                        2, 3);

                DrawTextHelper.calcAndDrawText(probabilityOfPrecipitation, w * .66f, hPIddle, w * .33f,
                        hP15 - resInterLine3dp, 4.f, resFontSizeH1, resInterLine3dp, 3.f,
                        P, canvas, 1, 3);
            } else {
                // partial layout 2
                DrawTextHelper.calcAndDrawLongText(strPrecipitationAmount, 0, hPIddle,
                        w * 0.6f, hP15, resFontSizeH4, resInterLine3dp, 0, 0,
                        3, P, canvas,
                        2, 3);

                DrawTextHelper.TextData[] textsData = new DrawTextHelper.TextData[2];
                textsData[0] = new DrawTextHelper.TextData(resFontSizeH1, resInterLine3dp, precipitationAmount, P);
                // The leading space separates the unit from the amount in the same row.
                textsData[1] = new DrawTextHelper.TextData(resFontSizeH4, resInterLine3dp,
                        " " + getContext().getString(R.string.units_mm), smP);

                DrawTextHelper.calcAndDrawTextsInOneRow(textsData, w * 0.66f, hPIddle, w * .33f,
                        hP15 - resInterLine3dp, 4, 0, 3, canvas, 1, 3);
            }
        }

        // Restores the text color after the white precipitation texts; smP stays white until the
        // next draw resets it.
        P.setColor(colorText);
        // draw humidity and pressure
        {
            float hPIddle = hP30 + hP3 + hP23 + hP10 + hpDiv + hP15 + hpDiv;

            // Humidity takes the left 37% of the band, and pressure starts at 0.37 w with half the
            // width.
            DrawTextHelper.ImageData iconHumidity = new DrawTextHelper.ImageData(svgHumidity, -1, 3,
                    P, 0, .55f);
            DrawTextHelper.TextData[] textsHumidity = new DrawTextHelper.TextData[1];
            textsHumidity[0] = new DrawTextHelper.TextData(resFontSizeH3, resInterLine3dp, humidity, P);

            DrawTextHelper.calcAndDrawImageAndTextsInOneColumn(iconHumidity, textsHumidity, 0, hPIddle, w * .37f, hP23,
                    4, 1, 3, 10, canvas, 3, 3);

            DrawTextHelper.ImageData iconPressure = new DrawTextHelper.ImageData(svgPressure, -1, 3,
                    P, 0, .55f);
            DrawTextHelper.TextData[] textsPressure = new DrawTextHelper.TextData[2];
            textsPressure[0] = new DrawTextHelper.TextData(resFontSizeH3, resInterLine3dp, pressure, P);
            textsPressure[1] = new DrawTextHelper.TextData(resFontSizeH4, resInterLine3dp, pressureUnits, grP);

            DrawTextHelper.calcAndDrawImageAndTextsInOneColumn(iconPressure, textsPressure, w * .37f,
                    hPIddle, wHalf, hP23, 4, 1, 3, 10, canvas,
                    3, 3);
        }
    }
}
