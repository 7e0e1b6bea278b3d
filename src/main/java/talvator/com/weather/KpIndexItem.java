/*
 * Draws a Kp index card entirely in onDraw, using one of two layouts chosen by the public type
 * field. One layout is a single reading card showing the date, a weekday and time band, a large
 * value and a provider credit. The other is a one-day bar chart of readings on a 0–9 scale.
 * Callers set the public fields directly before the view draws. The paints P, smP and grP, the
 * colors and the spacing sizes are inherited, and both draw methods return early while their data
 * is missing.
 */
package talvator.com.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import java.util.ArrayList;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.helpers.DrawTextHelper;
import talvator.com.weather.reactivity.ui.AnimationHelper;

public class KpIndexItem extends RecyclerViewItem {

    public static final int TYPE_VALUE = 0;
    public static final int TYPE_DAY_DIAGRAM = 1;

    /**
     * Holds TYPE_VALUE or TYPE_DAY_DIAGRAM; any other value draws nothing because the switch has
     * no default branch.
     */
    public int type;

    public String strValue;
    public int value;

    /**
     * Color of the weekday and time text drawn inside the band; it defaults to white until a
     * caller sets it.
     */
    public int colorValue = Color.WHITE;

    /**
     * When true, bars are pushed right so that a partial first day fills the last chart slots.
     */
    public boolean isFirstDay;
    public ArrayList<KpIndexInfo.ItemData> values;
    /**
     * Optional caption drawn above the chart; it is skipped when null.
     */
    public String diagramState;

    public String date;
    public String weekDay;
    public String hourlyTime;

    public KpIndexItem(Context context) {
        super(context);
    }

    public KpIndexItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KpIndexItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        switch (type) {
            case TYPE_VALUE:
                drawValueItem(canvas);
                break;

            case TYPE_DAY_DIAGRAM:
                drawDayDiagramItem(canvas);
                break;
        }
    }

    private void drawValueItem(Canvas canvas) {
        // The card is not drawn until hourlyTime has been set.
        if (hourlyTime == null) return;
        float W = getWidth(), H = getHeight();
        P.setColor(colorText);
        smP.setColor(colorText);

        float sc = getScaleCoefficient();
        // Unlike the other sizes, the large value font is not multiplied by the scale coefficient.
        float fh0 = resFontSizeH0;
        float fh2 = resFontSizeH2 * sc;
        float fh3 = resFontSizeH3 * sc;
        float fh4 = resFontSizeH4 * sc;

        // Stacked top to bottom are the date strip (topDate), the band (2 × (fh2 + 4dp)), the
        // value area (topH) and a credit strip of the same height as topDate, so the four heights
        // sum to H.
        float topDate = fh2 + resInterLine4dp * 2;
        float blockDate = fh2 + resInterLine4dp;
        float blockWeekDay = blockDate * 2f;
        float bottomH = topDate + blockWeekDay;
        float topH = H - bottomH - topDate;

        float h;

        h = topDate;
        DrawTextHelper.calcAndDrawText(date, 0, 0, W, h, 0, fh3, resInterLine2dp, 2, P, canvas, 3, 3);

        P.setColor(colorBgOne);
        h = blockWeekDay;
        float y = topDate;
        canvas.drawRect(0, y, W, y + h, P);

        P.setColor(colorValue);
        h = blockWeekDay * 0.5f;
        DrawTextHelper.calcAndDrawText(weekDay, 0, topDate, W, h, 0, fh2, resInterLine2dp, 2, P, canvas, 3, 3);
        // The time goes in the lower half of the band, raised by 2dp so it sits close to the
        // weekday.
        DrawTextHelper.calcAndDrawText(hourlyTime, 0, topDate + h - resInterLine2dp, W, h, 0, fh3, 0, 2, P, canvas, 3, 3);

        P.setColor(colorBgTwo);
        h = topH;
        y = topDate + blockWeekDay;
        canvas.drawRect(0, y, W, y + h, P);

        P.setColor(colorText);
        // The value's text box is 4dp shorter than its background so the text sits slightly above
        // the credit strip.
        h = topH - resInterLine4dp;
        DrawTextHelper.calcAndDrawText(strValue, 0, topDate + blockWeekDay, W, h, 0, fh0, 0, 4, P, canvas, 3, 3);


        DrawTextHelper.calcAndDrawText(getContext().getString(R.string.kp_index_data_provider_copy),
                0, bottomH + topH, W, topDate, 0, fh4, resInterLine3dp, 2, grP,
                canvas, 3, 3);
    }

    private void drawDayDiagramItem(Canvas canvas) {
        // With no readings there is nothing to chart, so the whole diagram, including its header,
        // is skipped.
        if (values == null || values.size() == 0) return;
        float W = getWidth(), H = getHeight();

        float sc = getScaleCoefficient();
        float fh3 = resFontSizeH3 * sc;
        float fh4 = resFontSizeH4 * sc;

        // Vertical regions are the caption (topSize), the weekday and date band (topTitleSize),
        // the chart area (centralH) and the credit strip (bottomSize).
        float topSize = fh3 + resInterLine3dp * 4;
        float topTitleSize = fh3 + resInterLine4dp * 4;
        float bottomSize = fh3 + resInterLine4dp * 2;
        float centralH = H - topSize - topTitleSize - bottomSize;
        float oneLineTextH = fh4 + resInterLine3dp;

        float h;

        //Draw top text
        if (diagramState != null) {
            h = topSize - resInterLine3dp;
            DrawTextHelper.calcAndDrawText(
                    diagramState, 0, 0, W, h,
                    0, fh4, resInterLine2dp, 2, grP,
                    canvas, 3, 3);
        }

        //Draw block
        P.setColor(colorBgOne);
        h = topTitleSize;
        float y = topSize;
        canvas.drawRect(0, y, W, y + h, P);

        P.setColor(Color.WHITE);
        h = topTitleSize - resInterLine4dp;
        DrawTextHelper.calcAndDrawText(
                weekDay + ", " + date, 0, topSize, W, h,
                0, fh3, resInterLine2dp, 2, P,
                canvas, 3, 3);

        P.setColor(colorBgTwo);
        h = centralH;
        y = topSize + topTitleSize;
        canvas.drawRect(0, y, W, y + h, P);

        //Draw diagram
        P.setTextSize(fh3);
        // The gutter is the width of one digit plus 3dp, the axis sits at twice that, and the
        // right margin is 1.5×; the remaining width is split into 8 slots, each bar taking 75% of
        // its slot with 12.5% padding on each side. For W=400 and smallLeft=20, blockW=41.25 and
        // each bar is about 30.9 wide.
        float smallLeft = P.measureText("5") + resInterLine3dp;
        float bigLeft = smallLeft * 2;
        float smallRight = smallLeft * 1.5f;
        float blockW = (W - bigLeft - smallRight) / 8;
        float blockWHalf = blockW * 0.75f;
        float blockHalf = (blockW - blockWHalf) / 2f;
        // Despite their names, these two values are y coordinates: the chart top sits 10% into the
        // central area, the baseline sits 5% plus one text line above the credit, and diagramH is
        // exactly their distance apart.
        float startXDiagram = y + (h * 0.1f);
        float endXDiagram = H - bottomSize - (h * 0.05f) - oneLineTextH;
        float diagramH = h - (h * 0.15f) - oneLineTextH;
        P.setColor(colorText);
        P.setStrokeWidth(AnimationHelper.dpToPx(1f));

        smP.setColor(colorText);
        smP.setTextSize(fh3);
        smP.setAlpha(128);
        float startX = bigLeft;
        canvas.drawLine(startX, startXDiagram, startX, endXDiagram, P);

        // There are ten ticks for values 0–9, spaced diagramH/9 apart; only odd values get labels,
        // centered in the left gutter.
        for (int i = 0; i < 10; i++) {
            float posY = endXDiagram - ((diagramH / 9) * i);
            canvas.drawLine(bigLeft, posY, bigLeft - (resInterLine2dp * 2), posY, P);
            if ((i % 2) != 0)
                canvas.drawText(String.valueOf(i), (bigLeft - smallLeft) / 2, posY + fh3 * 0.3f, smP);
        }

        P.setStrokeWidth(1f);
        P.setAlpha(128);
        // Half-alpha grid lines run from the axis to the right margin at the same heights as the
        // ticks.
        for (int i = 0; i < 10; i++) {
            float posY = endXDiagram - ((diagramH / 9) * i);
            canvas.drawLine(bigLeft, posY, W - smallRight, posY, P);
        }

        int offsetItem = 0;
        if (isFirstDay) {
            // With 5 readings on the first day, the offset is 3, so the bars fill slots 3–7.
            offsetItem = 8 - values.size();
        }

        P.setAlpha(255);
        // Ticks fall on slots 2, 4 and 6, but time labels appear only at 2 and 6, each using
        // reading index i − offsetItem when that index exists. The label box is three slots wide,
        // which centers it over slot i.
        for (int i = 2; i < 8; i += 2) {
            float posX = startX + (blockW * i);
            canvas.drawLine(posX, endXDiagram - resInterLine3dp, posX, endXDiagram + resInterLine3dp, P);
            if (i - offsetItem >= 0 && values.size() > i - offsetItem && i != 4)
                DrawTextHelper.calcAndDrawText(
                        DateTimeHelper.getTimeWithoutSeconds(values.get(i - offsetItem).C),
                        startX + (blockW * (i - 1)) - (blockW * 0.5f), endXDiagram + resInterLine3dp,
                        blockW*3, oneLineTextH, 0, fh4, 0, 0, smP, canvas, 3, 3);
        }
        smP.setAlpha(255);

        float eachBlockH = diagramH / 9;
        // Each bar runs from the baseline up to eachBlockH × value, so a value of 9 reaches the
        // chart top and 0 has no height.
        for (int i = 0; i < values.size(); i++) {
            KpIndexInfo.ItemData item = values.get(i);
            P.setColor(KpIndexInfo.getKpIndexColor(item.value, false));
            canvas.drawRect(startX + ((i + offsetItem) * blockW) + blockHalf,
                    startXDiagram + (eachBlockH * (9 - item.value)),
                    (startX + ((i + offsetItem) * blockW) + blockHalf) + blockWHalf,
                    endXDiagram,
                    P);
        }

        // The provider credit fills the bottom strip below the chart area.
        DrawTextHelper.calcAndDrawText(getContext().getString(R.string.kp_index_data_provider_copy),
                0, topSize + topTitleSize + centralH, W, bottomSize, 0, fh4, resInterLine3dp, 2, grP,
                canvas, 3, 3);
    }

}
