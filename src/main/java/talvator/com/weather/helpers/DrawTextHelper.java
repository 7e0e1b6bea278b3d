package talvator.com.weather.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;

import com.larvalabs.svgandroid.SVG;

/**
 * Static helpers that size and place texts and SVG icons inside pixel areas on a Canvas. A
 * fontSize or iconSize of -1 means derive it from the area.
 */
public abstract class DrawTextHelper {

    /**
     * Horizontal and vertical alignment codes share the values 1 to 3. Every switch here sends
     * unknown values to center.
     */
    public static final int HORIZONTAL_ALIGN_LEFT = 1;
    public static final int HORIZONTAL_ALIGN_RIGHT = 2;
    public static final int HORIZONTAL_ALIGN_CENTER = 3;
    public static final int VERTICAL_ALIGN_TOP = 1;
    public static final int VERTICAL_ALIGN_BOTTOM = 2;
    public static final int VERTICAL_ALIGN_CENTER = 3;
    /**
     * Row layouts accept only LEFT or RIGHT and column layouts only TOP or BOTTOM. Other values
     * are replaced.
     */
    public static final int IMAGE_PLACE_TOP = 0;
    public static final int IMAGE_PLACE_RIGHT = 1;
    public static final int IMAGE_PLACE_BOTTOM = 2;
    public static final int IMAGE_PLACE_LEFT = 3;
    public static final int IMAGE_PLACE_NO_TEXT = -1;

    /**
     * One line or part of text with its own size, inter-line gap and Paint. The static helpers
     * change fontSize and interLine in place, and the measuring helpers also change the Paint's
     * text size. One Paint may be shared by several items, as the two-row split in
     * calcFontSizeForLongText does.
     */
    public static class TextData{
        public String text;
        public Paint P;
        public float interLine;
        public float fontSize;

        /**
         * Column height is the sum of fontSize + interLine, including the last line's gap. For
         * example, two items of 20 + 4 give 48. An empty array gives 0.
         */
        public static float getSummaryHeight(TextData[] textsData) {
            float summaryHeight = 0;
            for (TextData textData : textsData){
                summaryHeight += textData.fontSize + textData.interLine;
            }
            return summaryHeight;
        }

        /**
         * Sets each Paint's text size to that item's fontSize before measuring. Items may share
         * one Paint, so the measurement must directly follow the setTextSize call. Afterwards each
         * Paint matches its last item's fontSize. An empty array gives 0.
         */
        public static float getSummaryWidth(TextData[] textsData) {
            float summaryWidth = 0;
            for (TextData textData : textsData){
                textData.P.setTextSize(textData.fontSize);
                summaryWidth +=  textData.P.measureText(textData.text);
            }
            return summaryWidth;
        }

        /**
         * Returns 0 for an empty array or when no size is positive.
         */
        public static float getMaxFontSize(TextData[] textsData) {
            float maxFontSize = 0;
            for (TextData textData : textsData){
                if (maxFontSize < textData.fontSize){
                    maxFontSize = textData.fontSize;
                }
            }
            return maxFontSize;
        }

        public static float getMaxInterLine(TextData[] textsData) {
            float maxInterLine = 0;
            for (TextData textData : textsData){
                if (maxInterLine < textData.interLine){
                    maxInterLine = textData.interLine;
                }
            }
            return maxInterLine;
        }

        /**
         * Returns the tallest item's fontSize + interLine, which drawTextsInOneRow uses for
         * vertical placement.
         */
        public static float getMaxHeight(TextData[] textsData) {
            float maxHeight = 0;
            for (TextData textData : textsData){
                float height = textData.interLine + textData.fontSize;
                if (maxHeight < height){
                    maxHeight = height;
                }
            }
            return maxHeight;
        }

        /**
         * Non-positive amounts are ignored, so callers can pass computed growth without checking
         * it.
         */
        public static void increaseFontSize(TextData[] textsData, int increment) {
            if (increment <=0){
                return;
            }
            for (TextData textData : textsData){
                textData.fontSize += increment;
            }
        }

        /**
         * No lower bound is applied, so sizes can reach zero or below.
         */
        public static void decreaseFontSize(TextData[] textsData, int decrement) {
            if (decrement<=0){
                return;
            }
            for (TextData textData : textsData){
                textData.fontSize -= decrement;
            }
        }

        public static void increaseInterLine(TextData[] textsData, int increment) {
            if (increment<=0){
                return;
            }
            for (TextData textData : textsData){
                textData.interLine += increment;
            }
        }

        /**
         * Each line is fitted to width on its own, so lines can end up with different sizes.
         */
        public static void shrinkToWidthForColumn(TextData[] textsData, float maxWidth, float horizontalMargin) {
            for (TextData textData : textsData){
                textData.shrinkToWidth(maxWidth, horizontalMargin);
            }
        }

        /**
         * All parts shrink by 1 px per pass, which keeps their size differences, until their
         * combined width is at most innerWidth. Every pass measures all texts again.
         */
        public static void shrinkToWidthForRow(TextData[] textsData, float maxWidth, float horizontalMargin) {
            float innerWidth = maxWidth - horizontalMargin;
            while (TextData.getSummaryWidth(textsData) > innerWidth){
                TextData.decreaseFontSize(textsData, 1);
            }
        }

        public void shrinkToWidth(float maxWidth, float horizontalMargin) {
            P.setTextSize(fontSize);
            float innerWidth = maxWidth - horizontalMargin;
            while (P.measureText(text) >= innerWidth){
                fontSize--;
                P.setTextSize(fontSize);
            }
        }

        public TextData(float fontSize, float interline, String text, Paint paint) {
            this.fontSize = fontSize;
            this.interLine = interline;
            this.text = text;
            this.P = paint;
        }
    }

    /**
     * imageSize -1 means take the largest size that fits. hWeight is the image's share of a row's
     * width and vWeight its share of a column's height.
     */
    public static class ImageData{
        public SVG svgImage;
        public int imageSize;
        public int imagePlace;
        public Paint P;
        public float hWeight;
        public float vWeight;

        public ImageData(SVG svgImage, int iconSize, int iconPlace, Paint paint, float hWeight, float vWeight) {
            this.svgImage = svgImage;
            this.imageSize = iconSize;
            this.imagePlace = iconPlace;
            this.P = paint;
            this.hWeight = hWeight;
            this.vWeight = vWeight;
        }
    }

    /**
     * Get the maximum size an text can have if there is some are to draw.
     *
     * @param text          Text to draw.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param verticalMargin    Margin between the top and the bottom (in pixels). Increases the space on both sides.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param scaleUp       Whether to scale up and for large text area or not.
     * @param availablePaint             Initial pain to set text size into.
     *
     * @return Font size for the text.
     */
    public static float getFontSizeForText(String text, float maxWidth, float maxHeight, float fontSize, float verticalMargin, float horizontalMargin, boolean scaleUp, Paint availablePaint){
        // A non-positive area returns 0 without touching any paint.
        if (maxWidth <= 0 || maxHeight <= 0){
            return 0;
        }

        // Without a caller paint, a new Paint is used only for measuring. A caller's paint keeps
        // the resulting text size.
        final Paint paint = (availablePaint != null)?availablePaint:new Paint();
        // The largest size allowed by height is maxHeight minus verticalMargin minus 1. For
        // example, maxHeight 40 with verticalMargin 6 gives 33.
        float effectiveMaxSize = maxHeight - verticalMargin - 1;

        // -1 means start from the largest size the height allows.
        if (fontSize == -1){
            fontSize = effectiveMaxSize;
        }

        // With scaleUp the requested size is ignored and sizing starts from the height limit.
        // Without it the requested size is only capped. The width loop below can then only shrink.
        if (scaleUp){
            fontSize = effectiveMaxSize;
        }else if (fontSize > effectiveMaxSize){
            fontSize = effectiveMaxSize;
        }

        paint.setTextSize(fontSize);

        if (text != null) {
            // Shrinks 1 px at a time until the width is strictly below maxWidth -
            // horizontalMargin. Null text skips this step and returns the height-based size.
            while (paint.measureText(text) >= maxWidth - horizontalMargin) {
                fontSize--;
                paint.setTextSize(fontSize);
            }
        }

        return fontSize;
    }

    /**
     * Get the maximum size an text can have if there is some are to draw.
     *
     * @param text          Text to draw.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param verticalMargin    Margin between the top and the bottom (in pixels). Increases the space on both sides.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param maxFontDiff   Max allowed difference between specified fontSize and calculated font size.
     *
     * @return Font size for the text.
     */
    public static float getFontSizeForText(String text, float maxWidth, float maxHeight, float fontSize, float verticalMargin, float horizontalMargin, float maxFontDiff, Paint availablePaint) {
        // Scaling up is enabled exactly when maxFontDiff > 0. Growth above the requested size is
        // then capped, while shrinking is never capped. For example, fontSize 20, maxFontDiff 4
        // and a suggested 33 return 24. With fontSize -1 no cap applies.
        float suggestedFontSize = getFontSizeForText(text, maxWidth, maxHeight, fontSize, verticalMargin, horizontalMargin, (maxFontDiff > 0), availablePaint);

        if (fontSize != -1 && maxFontDiff > 0 && suggestedFontSize - fontSize > maxFontDiff){
            return fontSize + maxFontDiff;
        }else {
            return suggestedFontSize;
        }
    }

    /**
     * Draws text at a specific position with a specific size.
     *
     * @param posX      The X coordinate of the start of the area where the text should be drawn.
     * @param posY      The Y coordinate of the start of the area where the text should be drawn.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param fontSize      Size of the text.
     * @param text          Text to draw.
     * @param paint         Paint (color and font) to draw.
     * @param canvas        Canvas to draw into.
     * @param horizontalAlign Alignment of texts on the horizontal axis. Possible options: [HORIZONTAL_ALIGN_LEFT, HORIZONTAL_ALIGN_RIGHT] or default if the parameter is missing
     * @param verticalAlign Alignment of texts on the vertical axis. Possible options: [VERTICAL_ALIGN_TOP, VERTICAL_ALIGN_BOTTOM] or default if the parameter is missing
     */
    public static void drawText(float posX, float posY, float maxWidth, float maxHeight, float horizontalMargin, float fontSize, String text, Paint paint, Canvas canvas, int horizontalAlign, int verticalAlign){
        // Null or empty text draws nothing and leaves the paint unchanged.
        if (text == null || text.isEmpty()){
            return;
        }

        // Changes the caller's paint text size.
        paint.setTextSize(fontSize);
        float width = paint.measureText(text);
        // LEFT and RIGHT inset by horizontalMargin, CENTER ignores it, and any unknown value
        // centers.
        switch (horizontalAlign){
            case HORIZONTAL_ALIGN_LEFT:
                posX = posX + horizontalMargin;
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                posX = posX + maxWidth - width - horizontalMargin;
                break;
            case HORIZONTAL_ALIGN_CENTER:
            default:
                posX = posX +(maxWidth - width)/2;
                break;
        }

        // TOP uses posY as given. The other cases place a box fontSize tall.
        switch (verticalAlign){
            case VERTICAL_ALIGN_TOP:
                break;
            case VERTICAL_ALIGN_BOTTOM:
                posY = posY + maxHeight - fontSize;
                break;
            case VERTICAL_ALIGN_CENTER:
            default:
                posY = posY +(maxHeight - fontSize)/2;
                break;
        }
        // Canvas.drawText takes the baseline y, so adding fontSize puts the baseline one font size
        // below the computed top. For example, posY 10 with TOP and fontSize 20 gives a baseline
        // at 30. Descenders reach below that box.
        canvas.drawText(text, posX, posY + fontSize, paint);
    }

    /**
     * Calculates the maximum size for the current text and draws it at a specific position.
     *
     * @param text          Text to draw.
     * @param posX      The X coordinate of the start of the area where the text should be drawn.
     * @param posY      The Y coordinate of the start of the area where the text should be drawn.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param fontSize      Initial size of the text.
     * @param verticalMargin    Margin between the top and the bottom (in pixels). Increases the space on both sides.
     * @param maxFontDiff   Max allowed difference between specified fontSize and calculated font size.
     * @param paint         Paint (color and font) to draw.
     * @param canvas        Canvas to draw into.
     * @param horizontalAlign Alignment of texts on the horizontal axis. Possible options: [HORIZONTAL_ALIGN_LEFT, HORIZONTAL_ALIGN_RIGHT] or default if the parameter is missing
     * @param verticalAlign Alignment of texts on the vertical axis. Possible options: [VERTICAL_ALIGN_TOP, VERTICAL_ALIGN_BOTTOM] or default if the parameter is missing
     */
    public static void calcAndDrawText(String text, float posX, float posY, float maxWidth, float maxHeight, float horizontalMargin, float fontSize, float verticalMargin, float maxFontDiff, Paint paint, Canvas canvas, int horizontalAlign, int verticalAlign){
        // Applies the same growth cap as the maxFontDiff overload of getFontSizeForText. The
        // paint's text size is set during sizing and set again by drawText.
        float realFontSize = getFontSizeForText(text, maxWidth, maxHeight, fontSize, verticalMargin, horizontalMargin, (maxFontDiff > 0), paint);

        if (fontSize != -1 && maxFontDiff > 0 && realFontSize - fontSize > maxFontDiff){
            realFontSize =  fontSize + maxFontDiff;
        }

        drawText(posX, posY, maxWidth, maxHeight, horizontalMargin, realFontSize, text, paint, canvas, horizontalAlign, verticalAlign);
    }

    /**
     * Fits a column into maxHeight, either growing fonts and gaps within their budgets or
     * shrinking fonts, then fits each line to width. Sizes are changed in place.
     */
    public static void calcFontsSizesForTextsInOneColumn(TextData[] textsData, float maxWidth, float maxHeight, float horizontalMargin, int maxFontDiff, int maxInterLineDiff){
        float textHeight = TextData.getSummaryHeight(textsData);
        if (textHeight < maxHeight && (maxFontDiff > 0 || maxInterLineDiff > 0)) {
            int fontGrowth = 0, interLineGrowth = 0;
            float heightDiff = maxHeight - textHeight;
            // Each pass adds 1 to each budget that still has room, and adds nothing that would
            // take the growth summed over all lines past the free height. For example, one line
            // with heightDiff 5, maxFontDiff 2 and maxInterLineDiff 3 gives passes (1,1), (2,2),
            // (2,3), ending with fontGrowth 2 and interLineGrowth 3. The budgets are local int
            // copies, so the caller's values do not change.
            while ((fontGrowth + interLineGrowth + 1) * textsData.length <= heightDiff && (maxFontDiff > 0 || maxInterLineDiff > 0)){
                if (maxFontDiff > 0){
                    fontGrowth++;
                    maxFontDiff--;
                }
                if (maxInterLineDiff > 0 && (fontGrowth + interLineGrowth + 1) * textsData.length <= heightDiff){
                    interLineGrowth++;
                    maxInterLineDiff--;
                }
            }
            TextData.increaseFontSize(textsData, fontGrowth);
            TextData.increaseInterLine(textsData, interLineGrowth);
        }

        // textHeight is the height measured before any growth, and the two branches use < and >=,
        // so a call either grows or shrinks, never both. The excess is spread over all lines and
        // rounded up. For example, textHeight 70, maxHeight 60 and 3 lines shrink every line by
        // ceil(10/3) = 4.
        if (textHeight >= maxHeight){
            TextData.decreaseFontSize(textsData, (int) Math.ceil((textHeight - maxHeight)/textsData.length));
        }

        // Width fitting runs last and can only shrink, so it never undoes the height fitting.
        TextData.shrinkToWidthForColumn(textsData, maxWidth, horizontalMargin);
    }

    public static void drawTextsInOneColumn(TextData[] textData, float posX, float posY, float maxWidth, float maxHeight, float horizontalMargin, float verticalMargin, Canvas canvas){
        drawTextsInOneColumn(textData, posX, posY, maxWidth, maxHeight, horizontalMargin, verticalMargin, canvas, HORIZONTAL_ALIGN_CENTER, VERTICAL_ALIGN_CENTER);
    }

    /**
     * Draw texts one under other
     * @param textData      array of texts with their sizes and fonts. For use the [calcFontsSizesForTextsInOneColumn] method required.
     * @param posX      The X coordinate of the start of the area where the text should be drawn.
     * @param posY      The Y coordinate of the start of the area where the text should be drawn.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param verticalMargin    Margin between the top and the bottom (in pixels). Increases the space on both sides.
     * @param canvas        Canvas to draw into.
     * @param horizontalAlign Alignment of texts on the horizontal axis. Possible options: [HORIZONTAL_ALIGN_LEFT, HORIZONTAL_ALIGN_RIGHT] or default if the parameter is missing
     * @param verticalAlign Alignment of texts on the vertical axis. Possible options: [VERTICAL_ALIGN_TOP, VERTICAL_ALIGN_BOTTOM] or default if the parameter is missing
     */
    public static void drawTextsInOneColumn(TextData[] textData, float posX, float posY, float maxWidth, float maxHeight, float horizontalMargin, float verticalMargin, Canvas canvas, int horizontalAlign, int verticalAlign){
        // verticalMargin is applied only for TOP and BOTTOM. The block height includes the last
        // line's inter-line gap.
        float y = posY;
        switch (verticalAlign){
            case VERTICAL_ALIGN_TOP:
                y += verticalMargin;
                break;
            case VERTICAL_ALIGN_BOTTOM:
                y += maxHeight - TextData.getSummaryHeight(textData) - verticalMargin;
                break;
            case VERTICAL_ALIGN_CENTER:
            default:
                y += (maxHeight - TextData.getSummaryHeight(textData))/2;
                break;
        }

        float currentHeight =0;
        for (TextData textData1: textData){
            // Each line is drawn TOP-aligned at its own offset, so drawText adds no vertical
            // shift. Horizontal alignment applies per line, so lines of different widths each
            // align on their own.
            drawText(posX, y + currentHeight, maxWidth, maxHeight, horizontalMargin, textData1.fontSize, textData1.text, textData1.P, canvas, horizontalAlign, VERTICAL_ALIGN_TOP);
            currentHeight += (textData1.fontSize + textData1.interLine);
        }
    }

    /**
     * Calculates the maximum sizes for the set of texts and draws then one under other.
     *
     * @param textsData     array of texts with their sizes and fonts. For use the [calcFontsSizesForTextsInOneColumn] method required.
     * @param posX      The X coordinate of the start of the area where the text should be drawn.
     * @param posY      The Y coordinate of the start of the area where the text should be drawn.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param verticalMargin    Margin between the top and the bottom (in pixels). Increases the space on both sides.
     * @param maxFontDiff   Max allowed difference between specified fontSize and calculated font size.
     * @param maxInterLineDiff   Max allowed difference between specified interLineDiff and calculated font size
     * @param canvas        Canvas to draw into.
     */
    public static void calcAndDrawTextsInOneColumn(TextData[] textsData, float posX, float posY, float maxWidth, float maxHeight, float horizontalMargin, float verticalMargin, int maxFontDiff, int maxInterLineDiff, Canvas canvas){
        calcAndDrawTextsInOneColumn(textsData, posX, posY, maxWidth, maxHeight, horizontalMargin, verticalMargin, maxFontDiff, maxInterLineDiff, canvas, HORIZONTAL_ALIGN_CENTER, VERTICAL_ALIGN_CENTER);
    }

    /**
     * Calculates the maximum sizes for the set of texts and draws then one under other.
     *
     * @param textsData     array of texts with their sizes and fonts. For use the [calcFontsSizesForTextsInOneColumn] method required.
     * @param posX      The X coordinate of the start of the area where the text should be drawn.
     * @param posY      The Y coordinate of the start of the area where the text should be drawn.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param verticalMargin    Margin between the top and the bottom (in pixels). Increases the space on both sides.
     * @param maxFontDiff   Max allowed difference between specified fontSize and calculated font size.
     * @param maxInterLineDiff   Max allowed difference between specified interLineDiff and calculated font size
     * @param canvas        Canvas to draw into.
     * @param horizontalAlign Alignment of texts on the horizontal axis. Possible options: [HORIZONTAL_ALIGN_LEFT, HORIZONTAL_ALIGN_RIGHT] or default if the parameter is missing
     * @param verticalAlign Alignment of texts on the vertical axis. Possible options: [VERTICAL_ALIGN_TOP, VERTICAL_ALIGN_BOTTOM] or default if the parameter is missing
     */
    public static void calcAndDrawTextsInOneColumn(TextData[] textsData, float posX, float posY, float maxWidth, float maxHeight, float horizontalMargin, float verticalMargin, int maxFontDiff, int maxInterLineDiff, Canvas canvas, int horizontalAlign, int verticalAlign){
        calcFontsSizesForTextsInOneColumn(textsData, maxWidth, maxHeight, horizontalMargin,maxFontDiff, maxInterLineDiff);
        drawTextsInOneColumn(textsData, posX, posY, maxWidth, maxHeight, horizontalMargin, verticalMargin, canvas, horizontalAlign, verticalAlign);
    }

    /**
     * A row shares one baseline, so the height limit applies to the tallest font plus the largest
     * inter-line gap. The steps are: grow by at most maxFontDiff into free height, shrink all
     * parts together to width, then shrink all by any remaining height excess. Sizes are changed
     * in place.
     */
    public static void calcFontsSizesForTextsInOneRow(TextData[] textsData, float maxWidth, float maxHeight, float horizontalMargin, int maxFontDiff){
        float diffHeight = 0;
        float interLine = TextData.getMaxInterLine(textsData);
        if (maxFontDiff>0){
            float maxFontSize = TextData.getMaxFontSize(textsData);
            if (maxHeight - interLine > maxFontSize){
                // For example, maxHeight 40, interLine 4, maxFontSize 30 and maxFontDiff 10 give
                // min(10, 6) = 6, so the tallest part becomes 36. The cast drops any fraction.
                diffHeight = Math.min(maxFontDiff, maxHeight - interLine - maxFontSize);
                TextData.increaseFontSize(textsData, (int) diffHeight);
            }
        }

        // Width fitting runs after growth, so growth that makes the row too wide is taken back
        // here.
        TextData.shrinkToWidthForRow(textsData, maxWidth, horizontalMargin);
        float maxFontSize = TextData.getMaxFontSize(textsData);
        if (maxHeight - interLine < maxFontSize){
            // The cast truncates, so an excess of 2.7 shrinks by 2 and can leave the tallest part
            // less than 1 px over.
            TextData.decreaseFontSize(textsData, (int)( maxFontSize - (maxHeight - interLine)));
        }
    }

    public static void drawTextsInOneRow(TextData[] textData, float posX, float posY, float maxWidth, float maxHeight, float horizontalMargin, float verticalMargin, Canvas canvas){
        drawTextsInOneRow(textData, posX, posY, maxWidth, maxHeight, horizontalMargin, verticalMargin,canvas, HORIZONTAL_ALIGN_CENTER, VERTICAL_ALIGN_CENTER);
    }

    /**
     * Draw texts one by one with pre-calculated sizes and fonts.
     * @param textData      array of texts with their sizes and fonts. For use the [calcFontsSizesForTextsInOneRow] method required.
     * @param posX      The X coordinate of the start of the area where the text should be drawn.
     * @param posY      The Y coordinate of the start of the area where the text should be drawn.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param verticalMargin    Margin between the top and the bottom (in pixels). Increases the space on both sides.
     * @param canvas        Canvas to draw into.
     * @param horizontalAlign Alignment of texts on the horizontal axis. Possible options: [HORIZONTAL_ALIGN_LEFT, HORIZONTAL_ALIGN_RIGHT] or default if the parameter is missing
     * @param verticalAlign Alignment of texts on the vertical axis. Possible options: [VERTICAL_ALIGN_TOP, VERTICAL_ALIGN_BOTTOM] or default if the parameter is missing
     */
    public static void drawTextsInOneRow(TextData[] textData, float posX, float posY, float maxWidth, float maxHeight, float horizontalMargin, float verticalMargin, Canvas canvas, int horizontalAlign, int verticalAlign){
        float y = posY;
        float x = posX;
        switch (verticalAlign){
            case VERTICAL_ALIGN_TOP:
                y +=verticalMargin;
                break;
            case VERTICAL_ALIGN_BOTTOM:
                // Vertical placement uses the tallest part's fontSize + interLine.
                y += maxHeight - TextData.getMaxHeight(textData) - verticalMargin;
                break;
            case VERTICAL_ALIGN_CENTER:
            default:
                y += (maxHeight - TextData.getMaxHeight(textData))/2;
                break;
        }

        switch (horizontalAlign){
            case HORIZONTAL_ALIGN_LEFT:
                x = posX + horizontalMargin;
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                x = posX + maxWidth - TextData.getSummaryWidth(textData) -horizontalMargin;
                break;
            case HORIZONTAL_ALIGN_CENTER:
            default:
                x = posX +(maxWidth - TextData.getSummaryWidth(textData))/2;
                break;
        }
        // All parts share one baseline, placed the tallest font size below y, so smaller texts sit
        // on the same line as larger ones.
        float fontSize = TextData.getMaxFontSize(textData);//one row
        float textPartWidth = 0;
        for (TextData textData1: textData){
            textData1.P.setTextSize(textData1.fontSize);
            canvas.drawText(textData1.text, x+ textPartWidth, y + fontSize, textData1.P);
            // Parts are placed directly after each other with no gap, so any spacing must be
            // inside the texts themselves.
            textPartWidth +=   textData1.P.measureText(textData1.text);
        }
    }

    /**
     * Calculates the maximum sizes for the set of texts and draws then one by one.
     *
     * @param textsData     array of texts with their sizes and fonts. For use the [calcFontsSizesForTextsInOneRow] method required.
     * @param posX      The X coordinate of the start of the area where the text should be drawn.
     * @param posY      The Y coordinate of the start of the area where the text should be drawn.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param verticalMargin    Margin between the top and the bottom (in pixels). Increases the space on both sides.
     * @param maxFontDiff   Max allowed difference between specified fontSize and calculated font size.
     * @param canvas        Canvas to draw into.
     */
    public static void calcAndDrawTextsInOneRow(TextData[] textsData, float posX, float posY, float maxWidth, float maxHeight, float horizontalMargin, float verticalMargin, int maxFontDiff, Canvas canvas){
        calcAndDrawTextsInOneRow(textsData, posX, posY, maxWidth, maxHeight, horizontalMargin, verticalMargin, maxFontDiff, canvas, HORIZONTAL_ALIGN_CENTER, VERTICAL_ALIGN_CENTER);
    }

    /**
     * Calculates the maximum sizes for the set of texts and draws then one by one.
     *
     * @param textsData     array of texts with their sizes and fonts. For use the [calcFontsSizesForTextsInOneRow] method required.
     * @param posX      The X coordinate of the start of the area where the text should be drawn.
     * @param posY      The Y coordinate of the start of the area where the text should be drawn.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param verticalMargin    Margin between the top and the bottom (in pixels). Increases the space on both sides.
     * @param maxFontDiff   Max allowed difference between specified fontSize and calculated font size.
     * @param canvas        Canvas to draw into.
     * @param horizontalAlign Alignment of texts on the horizontal axis. Possible options: [HORIZONTAL_ALIGN_LEFT, HORIZONTAL_ALIGN_RIGHT] or default if the parameter is missing
     * @param verticalAlign Alignment of texts on the vertical axis. Possible options: [VERTICAL_ALIGN_TOP, VERTICAL_ALIGN_BOTTOM] or default if the parameter is missing
     */
    public static void calcAndDrawTextsInOneRow(TextData[] textsData, float posX, float posY, float maxWidth, float maxHeight, float horizontalMargin, float verticalMargin, int maxFontDiff, Canvas canvas, int horizontalAlign, int verticalAlign){
        // The row is sized against maxHeight minus verticalMargin but drawn in the full maxHeight.
        // The margin is applied when drawing, for TOP and BOTTOM only.
        calcFontsSizesForTextsInOneRow(textsData, maxWidth, maxHeight-verticalMargin, horizontalMargin, maxFontDiff);
        drawTextsInOneRow(textsData, posX, posY, maxWidth, maxHeight, horizontalMargin, verticalMargin, canvas, horizontalAlign, verticalAlign);
    }

    /**
     * Returns the index of the space nearest the middle, checking the left side before the right
     * at each distance. Offsets run from 0 up to centerIndex - 2. For example, "ab cd" has center
     * 2 and returns 2. "a b" has center 1, so nothing is searched and the result is -1. Null text
     * also gives -1.
     */
    public static int getIndexForSpaceInMiddle(String text) {
        if (text == null){
            return -1;
        }

        int centerIndex = text.length()/2;
        int i = 0;
        while (i< centerIndex -1){
            if(text.charAt(centerIndex-i) == ' '){
                return centerIndex-i;
            }
            if (text.charAt(centerIndex+i) == ' '){
                return centerIndex+i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Get the font size for a long text that should be split and place as two rows of texts.
     *
     * @param text              Text to draw.
     * @param maxWidth              Max width of the current text area.
     * @param maxHeight             Max height of the current text area.
     * @param verticalMargin            Margin between the top and the bottom (in pixels). Increases the space on both sides.
     * @param horizontalMargin          Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param maxFontDiff           Max allowed difference between specified fontSize and calculated font size.
     *
     * @return Texts with their font sizes, one or two rows.
     */
    public static TextData[] calcFontSizeForLongText(String text, float maxWidth, float maxHeight, float fontSize, float verticalMargin, float horizontalMargin, int maxFontDiff, Paint paint){
        final Paint resultPaint = (paint != null)?paint:new Paint();
        float effectiveMaxHeight = maxHeight - 2;
        float effectiveMaxWidth = maxWidth - horizontalMargin;
        // For example, maxHeight 50 and verticalMargin 8 give an effectiveMaxHeight of 48 and a
        // largest font size of 40.
        float effectiveMaxFontSize = effectiveMaxHeight - verticalMargin;
        if (fontSize == -1){
            fontSize = effectiveMaxFontSize;
        }

        // Growth by maxFontDiff happens only while the requested size plus margin is below the
        // effective height, and it never passes the largest size.
        if (maxFontDiff > 0 && fontSize + verticalMargin < effectiveMaxHeight){
            fontSize = Math.min(fontSize + maxFontDiff, effectiveMaxFontSize);
        }

        if (fontSize > effectiveMaxFontSize) {
            fontSize = effectiveMaxFontSize;
        }

        resultPaint.setTextSize(fontSize);

        // Text is split or shrunk once it needs 85% or more of the inner width. For example,
        // maxWidth 200 and horizontalMargin 20 give an inner width of 180 and a threshold of 153.
        float defaultWidth = effectiveMaxWidth * 0.85f;
        // text must be non-null here. Only the shorter calcAndDrawLongText overload replaces null
        // with an empty string.
        float width = resultPaint.measureText(text);

        if (width >= defaultWidth){
            // Splitting happens only at text that contains a space. A single word is shrunk on one
            // line instead.
            if (text.contains(" ")){
                int index = getIndexForSpaceInMiddle(text);
                // A space exists but lies outside the searched range, so the text is split at the
                // character middle, which can cut a word.
                if (index == -1){
                    index = text.length()/2;
                }
                String text1 = text.substring(0, index);
                // A split at a space drops the space so the second row does not start with it. A
                // middle split keeps every character.
                String text2 = text.substring(text.charAt(index) == ' ' ? index + 1 : index);
                // Each row gets half the vertical margin as its inter-line gap, and both rows
                // share resultPaint.
                TextData[] textsData = new TextData[]{new TextData(fontSize, verticalMargin/2, text1, resultPaint),
                        new TextData(fontSize, verticalMargin/2, text2, resultPaint)};
                // fit both rows into the area, allowing them to grow a little
                calcFontsSizesForTextsInOneColumn(textsData, defaultWidth, effectiveMaxHeight, 0, 2, 3);
                return textsData;
            }else{
                while (width >= defaultWidth) {
                    fontSize--;
                    resultPaint.setTextSize(fontSize);
                    width = resultPaint.measureText(text);
                }
            }
        }

        // A single row keeps the full vertical margin as its inter-line gap.
        return new TextData[]{new TextData(fontSize, verticalMargin, text, resultPaint)};
    }

    /**
     * Draws a long text that should be split andalign like two separate rows, depending on the available width of the area
     * and by centering align text on each row.
     *
     * @param text          Text to draw.
     * @param posX      The X coordinate of the start of the area where the text should be drawn.
     * @param posY      The Y coordinate of the start of the area where the text should be drawn.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param verticalMargin    Margin between the top and the bottom (in pixels). Increases the space on both sides.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param maxFontDiff   Max allowed difference between specified fontSize and calculated font size.
     * @param paint         Paint (color and font) to draw.
     * @param canvas        Canvas to draw into.
     */
    public static void calcAndDrawLongText(String text,
                                           float posX, float posY,
                                           float maxWidth, float maxHeight,
                                           float fontSize,
                                           float verticalMargin, float horizontalMargin,
                                           float verticalPadding,
                                           int maxFontDiff,
                                           Paint paint,
                                           Canvas canvas){
        // Only this overload maps null text to an empty string. Empty text stays a single row, and
        // drawText skips it.
        text = (text == null) ? "" : text;
        calcAndDrawLongText(text,
                posX, posY,
                maxWidth, maxHeight,
                fontSize,
                verticalMargin, horizontalMargin,
                verticalPadding,
                maxFontDiff,
                paint,
                canvas, HORIZONTAL_ALIGN_CENTER, VERTICAL_ALIGN_CENTER);
    }

    /**
     * Draws a long text that should be split and alighned like two separate rows, depending on the available width of the area
     * and by centering align text on each row.
     *
     * @param text          Text to draw.
     * @param posX      The X coordinate of the start of the area where the text should be drawn.
     * @param posY      The Y coordinate of the start of the area where the text should be drawn.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param verticalMargin    Margin between the top and the bottom (in pixels). Increases the space on both sides.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param maxFontDiff   Max allowed difference between specified fontSize and calculated font size.
     * @param paint         Paint (color and font) to draw.
     * @param canvas        Canvas to draw into.
     * @param horizontalAlign Alignment of texts on the horizontal axis. Possible options: [HORIZONTAL_ALIGN_LEFT, HORIZONTAL_ALIGN_RIGHT] or default if the parameter is missing
     * @param verticalAlign Alignment of texts on the vertical axis. Possible options: [VERTICAL_ALIGN_TOP, VERTICAL_ALIGN_BOTTOM] or default if the parameter is missing
     */
    public static void calcAndDrawLongText(String text,
                                    float posX, float posY,
                                    float maxWidth, float maxHeight,
                                    float fontSize,
                                    float verticalMargin, float horizontalMargin,
                                    float verticalPadding,
                                    int maxFontDiff,
                                    Paint paint,
                                    Canvas canvas,
                                    int horizontalAlign, int verticalAlign) {

        // verticalMargin goes to sizing, while verticalPadding is the margin used for drawing.
        TextData[] dataForOneColumn = calcFontSizeForLongText(text, maxWidth, maxHeight, fontSize, verticalMargin, horizontalMargin, maxFontDiff, paint);
        drawTextsInOneColumn(dataForOneColumn,
                posX, posY,
                maxWidth, maxHeight,
                horizontalMargin,
                verticalPadding,
                canvas, horizontalAlign, verticalAlign);
    }

    /**
     * Works like calcFontSizeForLongText, with two differences. The split threshold is the full
     * inner width instead of 85%. Both rows get one shared size, searched downward from at most
     * half the largest size.
     */
    public static TextData[] calcFontSizeForLongTextForEqualFontHeight(String text, float maxWidth, float maxHeight, float fontSize, float verticalMargin, float horizontalMargin, int maxFontDiff, Paint paint){
        final Paint resultPaint = (paint != null)?paint:new Paint();
        float effectiveMaxHeight = maxHeight - 2;
        float effectiveMaxWidth = maxWidth - horizontalMargin;
        float effectiveMaxFontSize = effectiveMaxHeight - verticalMargin;
        if (fontSize == -1){
            fontSize = effectiveMaxFontSize;
        }

        if (maxFontDiff > 0 && fontSize + verticalMargin < effectiveMaxHeight){
            fontSize = Math.min(fontSize + maxFontDiff, effectiveMaxFontSize);
        }

        if (fontSize > effectiveMaxFontSize) {
            fontSize = effectiveMaxFontSize;
        }

        resultPaint.setTextSize(fontSize);

        float width = resultPaint.measureText(text);

        if (width >= effectiveMaxWidth){
            if (text.contains(" ")){
                int index = getIndexForSpaceInMiddle(text);
                if (index == -1){
                    index = text.length()/2;
                }
                String text1 = text.substring(0, index);
                String text2 = text.substring(text.charAt(index) == ' ' ? index + 1 : index);
                float fontSize2 = fontSize;
                // At most two attempts. The first splits at the space nearest the middle. If its
                // rows must shrink below 80% of their starting size, index is reset and the second
                // pass splits at the exact character middle. The second result is kept whatever
                // its ratio.
                for (int i = 0; i < 2; i++) {
                    if (index == -1){
                        index = text.length()/2;
                        text1 = text.substring(0, index);
                        text2 = text.substring(index);
                    }

                    // The shared row size starts at the smaller of half the largest allowed size
                    // and the single-line size, so two rows fit the height. For example,
                    // effectiveMaxFontSize 40 and fontSize 30 start at 20.
                    float startSize = Math.min(0.5f * effectiveMaxFontSize, fontSize);
                    fontSize2 = startSize;
                    // Shrinks 1 px at a time until both rows fit the inner width, stopping at 0.
                    while (true) {
                        resultPaint.setTextSize(fontSize2);
                        float width1 = resultPaint.measureText(text1);
                        float width2 = resultPaint.measureText(text2);
                        if (width1 <= effectiveMaxWidth && width2 <= effectiveMaxWidth) {
                            break;
                        }
                        fontSize2--;
                        if (fontSize2 <= 0) {
                            break;
                        }
                    }
                    // This is the ratio of the fitted row size to the size the rows started at.
                    // For example, 16 / 20 = 0.8 keeps the split, and 15 / 20 does not.
                    float sizeForEachText = fontSize2/startSize;
                    if (sizeForEachText >= 0.8f) {
                        break;
                    }
                    // Makes the next pass split at the character middle.
                    index = -1;
                }

                return new TextData[]{new TextData(fontSize2, verticalMargin/2, text1, resultPaint),
                        new TextData(fontSize2, verticalMargin/2, text2, resultPaint)};
            }else {
                // Shrinks the unsplittable text 1 px at a time, stopping at 0.
                while (width >= effectiveMaxWidth) {
                    fontSize--;
                    if (fontSize <= 0){
                        break;
                    }
                    resultPaint.setTextSize(fontSize);
                    width = resultPaint.measureText(text);
                }
            }
        }

        return new TextData[]{new TextData(fontSize, verticalMargin, text, resultPaint)};
    }


    public static void calcAndDrawLongTextForEqualFontHeight(String text,
                                                             float posX, float posY,
                                                             float maxWidth, float maxHeight,
                                                             float fontSize,
                                                             float verticalMargin, float horizontalMargin,
                                                             float verticalPadding,
                                                             int maxFontDiff,
                                                             Paint paint,
                                                             Canvas canvas){
        calcAndDrawLongTextForEqualFontHeight(text,
                posX, posY,
                maxWidth, maxHeight,
                fontSize,
                verticalMargin, horizontalMargin,
                verticalPadding,
                maxFontDiff,
                paint,
                canvas, HORIZONTAL_ALIGN_CENTER, VERTICAL_ALIGN_CENTER);
    }

    /**
     * Draws a long text that should be split and align like two separate rows, depending on the available width of the area
     * and by centering align text on each row.Font size will be equal  for each row
     *
     * @param text          Text to draw.
     * @param posX      The X coordinate of the start of the area where the text should be drawn.
     * @param posY      The Y coordinate of the start of the area where the text should be drawn.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param verticalMargin    Margin between the top and the bottom (in pixels). Increases the space on both sides.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param maxFontDiff   Max allowed difference between specified fontSize and calculated font size.
     * @param paint         Paint (color and font) to draw.
     * @param canvas        Canvas to draw into.
     * @param horizontalAlign Alignment of texts on the horizontal axis. Possible options: [HORIZONTAL_ALIGN_LEFT, HORIZONTAL_ALIGN_RIGHT] or default if the parameter is missing
     * @param verticalAlign Alignment of texts on the vertical axis. Possible options: [VERTICAL_ALIGN_TOP, VERTICAL_ALIGN_BOTTOM] or default if the parameter is missing
     */
    public static void calcAndDrawLongTextForEqualFontHeight(String text,
                                                             float posX, float posY,
                                                             float maxWidth, float maxHeight,
                                                             float fontSize,
                                                             float verticalMargin, float horizontalMargin,
                                                             float verticalPadding,
                                                             int maxFontDiff,
                                                             Paint paint,
                                                             Canvas canvas,
                                                             int horizontalAlign, int verticalAlign) {
        TextData[] dataForOneColumn = calcFontSizeForLongTextForEqualFontHeight(text, maxWidth, maxHeight, fontSize, verticalMargin, horizontalMargin, maxFontDiff, paint);
        drawTextsInOneColumn(dataForOneColumn,
                posX, posY,
                maxWidth, maxHeight,
                horizontalMargin,
                verticalPadding,
                canvas, horizontalAlign, verticalAlign);
    }

    /**
     * Returns the side of a square icon. The limit is the smaller of width and height, each minus
     * its margin on both sides, truncated to int. -1 returns the limit even without scaleUp. For
     * example, a 100x60 area with margins 5 and 5 gives min(90, 50) = 50, and iconSize 30 with
     * scaleUp and diff 8 gives 38.
     */
    public static int getIconSizeForArea(float maxWidth, float maxHeight, int iconSize, int horizontalMargin, int verticalMargin, boolean scaleUp, int maxIconSizeDiff) {
        int effectiveMaxSize = (int)Math.min(maxWidth - horizontalMargin*2,maxHeight -verticalMargin*2);

        if (iconSize == -1){
            return effectiveMaxSize;
        }

        if (scaleUp){
            if(iconSize < effectiveMaxSize) {
                // A non-positive diff with scaleUp grows straight to the limit.
                if (maxIconSizeDiff > 0) {
                    iconSize = Math.min(iconSize + maxIconSizeDiff, effectiveMaxSize);
                }else {
                    iconSize = effectiveMaxSize;
                }
            }
        }

        // The cap applies whether or not scaleUp is set, so an oversized request shrinks.
        if (iconSize > effectiveMaxSize){
            iconSize = effectiveMaxSize;
        }

        return iconSize;
    }

    public static void drawSwgIconInArea(SVG svgImage, float posX, float posY, float maxWidth, float maxHeight, int iconSize, int horizontalMargin, int verticalMargin, Paint paint, Canvas canvas){
        drawSwgIconInArea(svgImage, posX, posY, maxWidth, maxHeight, iconSize, horizontalMargin, verticalMargin, paint, canvas, HORIZONTAL_ALIGN_CENTER, VERTICAL_ALIGN_CENTER);
    }

    /**
     * The icon is a square of side iconSize. CENTER ignores the margins, and any unknown alignment
     * value centers.
     */
    public static void drawSwgIconInArea(SVG svgImage, float posX, float posY, float maxWidth, float maxHeight, int iconSize, int horizontalMargin, int verticalMargin, Paint paint, Canvas canvas, int horizontalAlign, int verticalAlign){
        if (svgImage == null){
            return;
        }

        switch (horizontalAlign){
            case HORIZONTAL_ALIGN_LEFT:
                posX = posX + horizontalMargin;
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                posX = posX + maxWidth - iconSize -horizontalMargin;
                break;
            case HORIZONTAL_ALIGN_CENTER:
            default:
                posX = posX +(maxWidth - iconSize)/2;
                break;
        }

        switch (verticalAlign){
            case VERTICAL_ALIGN_TOP:
                posY = posY + verticalMargin;
                break;
            case VERTICAL_ALIGN_BOTTOM:
                posY = posY + maxHeight- iconSize - verticalMargin;
                break;
            case VERTICAL_ALIGN_CENTER:
            default:
                posY = posY +(maxHeight - iconSize)/2;
                break;
        }


        // The SVG is rasterized on every call, and nothing is drawn when no bitmap comes back.
        Bitmap bitmap = svgImage.createBitmap(iconSize, iconSize);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, posX, posY, paint);
        }
    }

    public static void calcAndDrawSwgIconInArea(SVG svgImage,
                                                float posX, float posY,
                                                float maxWidth, float maxHeight,
                                                int iconSize,
                                                int horizontalMargin, int verticalMargin,
                                                boolean scaleUp, int maxIconSizeDiff,
                                                Paint paint,
                                                Canvas canvas){

        calcAndDrawSwgIconInArea(svgImage,
                posX, posY,
                maxWidth, maxHeight,
                iconSize,
                horizontalMargin, verticalMargin,
                scaleUp, maxIconSizeDiff,
                paint,
                canvas,
                HORIZONTAL_ALIGN_CENTER, VERTICAL_ALIGN_CENTER);
    }

    public static void calcAndDrawSwgIconInArea(SVG svgImage,
                                          float posX, float posY,
                                          float maxWidth, float maxHeight,
                                          int iconSize,
                                          int horizontalMargin, int verticalMargin,
                                          boolean scaleUp, int maxIconSizeDiff,
                                          Paint paint,
                                          Canvas canvas,
                                          int horizontalAlign, int verticalAlign) {
        // The null check comes before sizing, so nothing is computed for a missing image.
        if (svgImage == null){
            return;
        }
        iconSize = getIconSizeForArea(maxWidth, maxHeight, iconSize, horizontalMargin, verticalMargin, scaleUp, maxIconSizeDiff);
        drawSwgIconInArea(svgImage,
                posX, posY,
                maxWidth, maxHeight,
                iconSize,
                horizontalMargin, verticalMargin,
                paint,
                canvas,
                horizontalAlign, verticalAlign
        );
    }

    /**
     * Changes imageData in place. A placement other than left or right becomes left. The icon is
     * limited to maxHeight minus half the largest inter-line gap, truncated to int.
     */
    public static Pair<ImageData, TextData[]> calcImageAndTextsSizesForRow(ImageData imageData, TextData[] textsData, float maxWidth, float maxHeight, float horizontalMargin,  int maxFontDiff, int maxIconSizeDiff){
        //only left or right image placement is allowed in a row
        if (imageData.imagePlace != IMAGE_PLACE_LEFT && imageData.imagePlace != IMAGE_PLACE_RIGHT){
            imageData.imagePlace = IMAGE_PLACE_LEFT;
        }

        // For example, maxHeight 40 with a largest interLine of 6 gives 37.
        int maxResultIconSize =  (int)(maxHeight - TextData.getMaxInterLine(textsData)/2);//vertical align of icon is not supported

        // -1 or an oversized request takes the maximum. Only a smaller request is grown below, by
        // maxIconSizeDiff and capped at the maximum.
        if (imageData.imageSize == -1 || imageData.imageSize > maxResultIconSize){
            imageData.imageSize = maxResultIconSize;
        }

        if (imageData.imageSize < maxResultIconSize){
            imageData.imageSize = Math.min(maxResultIconSize, imageData.imageSize + maxIconSizeDiff);
        }

        float width;
        // A non-zero hWeight of at most 1 gives the texts (1 - hWeight) of the width. Otherwise
        // the texts get the width left after the icon. For example, maxWidth 200 with hWeight 0.25
        // gives 150. The icon-to-text gap is not subtracted here.
        if (imageData.hWeight != 0 && !(imageData.hWeight > 1)){
            width = maxWidth * (1 - imageData.hWeight);
        }else {
            width = maxWidth - imageData.imageSize;
        }

        // Texts are sized against the full maxHeight, not the icon size.
        calcFontsSizesForTextsInOneRow(textsData, width, maxHeight, horizontalMargin,maxFontDiff);

        return new Pair<>(imageData, textsData);
    }

    /**
     * Draws textData with single image
     * @param imageData  A data of iamge to draw. For use the [calcImageAndTextsSizesForRow] method.
     * @param textsData      array of texts with their sizes and fonts. For use the [calcFontsSizesForTextsInOneRow] method required.
     * @param posX      The X coordinate of the start of the area where the image should be drawn.
     * @param posY      The Y coordinate of the start of the area where the iamge should be drawn.
     * @param maxWidth      Max width of the current area.
     * @param maxHeight     Max height of the current area.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param canvas        Canvas to draw into.
     * @param horizontalAlign Alignment of texts on the horizontal axis. Possible options: [HORIZONTAL_ALIGN_LEFT, HORIZONTAL_ALIGN_RIGHT] or default if the parameter is missing
     * @param verticalAlign Alignment of texts on the vertical axis. Possible options: [VERTICAL_ALIGN_TOP, VERTICAL_ALIGN_BOTTOM] or default if the parameter is missing
     */
    public static void drawImageAndTextsInOneRow(ImageData imageData, TextData[] textsData, float posX, float posY, float maxWidth, float maxHeight, float horizontalMargin, Canvas canvas, int horizontalAlign, int verticalAlign){
            // The group width is the texts plus the icon plus one margin gap. Measuring also syncs
            // each text Paint with its fontSize.
            float currentWidth = TextData.getSummaryWidth(textsData);
            float selfWidth = currentWidth + imageData.imageSize + horizontalMargin;

            // TOP leaves posY unchanged. The other alignments shift posY using the icon size
            // against maxHeight.
            if (verticalAlign != VERTICAL_ALIGN_TOP){
                posY = ((verticalAlign == VERTICAL_ALIGN_BOTTOM)?(posY+maxHeight- imageData.imageSize):(posY +(maxHeight - imageData.imageSize)/2));
            }

            // LEFT insets by half the margin, and RIGHT adds no inset.
            switch (horizontalAlign){
                case HORIZONTAL_ALIGN_LEFT:
                    posX = posX + horizontalMargin/2;
                    break;
                case HORIZONTAL_ALIGN_RIGHT:
                    posX = posX + maxWidth - selfWidth;
                    break;
                case HORIZONTAL_ALIGN_CENTER:
                default:
                    posX = posX +(maxWidth - selfWidth)/2;
                    break;
            }

            if (imageData.imagePlace == IMAGE_PLACE_RIGHT){
                // With LEFT alignment, drawTextsInOneRow inserts its own horizontalMargin before
                // the first part.
                drawTextsInOneRow(textsData, posX, posY, currentWidth, imageData.imageSize,horizontalMargin,0, canvas, HORIZONTAL_ALIGN_LEFT, VERTICAL_ALIGN_CENTER);
                // The icon area is exactly icon-sized with zero margins, so it is drawn at the
                // given x after the texts and the gap.
                drawSwgIconInArea(imageData.svgImage, posX + currentWidth +horizontalMargin, posY, imageData.imageSize, imageData.imageSize, imageData.imageSize, 0, 0, imageData.P, canvas, HORIZONTAL_ALIGN_LEFT, VERTICAL_ALIGN_CENTER);
            }else {
                drawSwgIconInArea(imageData.svgImage, posX, posY, imageData.imageSize, imageData.imageSize, imageData.imageSize, 0, 0, imageData.P, canvas, HORIZONTAL_ALIGN_LEFT, VERTICAL_ALIGN_CENTER);
                drawTextsInOneRow(textsData, posX + imageData.imageSize+horizontalMargin, posY, currentWidth, imageData.imageSize, horizontalMargin, 0,canvas, HORIZONTAL_ALIGN_LEFT, VERTICAL_ALIGN_CENTER);
            }
    }

    /**
     * Calculates the maximum sizes for the set of texts, image and draws then one by one.
     *
     * @param imageData     An information about image
     * @param textsData     array of texts with their sizes and fonts. For use the [calcFontsSizesForTextsInOneRow] method required.
     * @param posX      The X coordinate of the start of the area where the text should be drawn.
     * @param posY      The Y coordinate of the start of the area where the text should be drawn.
     * @param maxWidth      Max width of the current text area.
     * @param maxHeight     Max height of the current text area.
     * @param horizontalMargin  Margin between the left and the right (in pixels). Increases the space on both sides.
     * @param maxFontDiff   Max allowed difference between specified fontSize and calculated font size.
     * @param maxIconSizeDiff   Max allowed growth of the image size.
     * @param canvas        Canvas to draw into.
     * @param horizontalAlign Alignment of texts on the horizontal axis. Possible options: [HORIZONTAL_ALIGN_LEFT, HORIZONTAL_ALIGN_RIGHT] or default if the parameter is missing
     * @param verticalAlign Alignment of texts on the vertical axis. Possible options: [VERTICAL_ALIGN_TOP, VERTICAL_ALIGN_BOTTOM] or default if the parameter is missing
     */
     public static void calcAndDrawImageAndTextsInOneRow(final ImageData imageData,
                                                          TextData[] textsData,
                                                         float posX, float posY,
                                                          float maxWidth, float maxHeight,
                                                          float horizontalMargin,
                                                          int maxFontDiff,
                                                         int maxIconSizeDiff,
                                                          Canvas canvas,
                                                         int horizontalAlign, int verticalAlign){


        Pair<ImageData, TextData[]> data = calcImageAndTextsSizesForRow( imageData, textsData, maxWidth, maxHeight, horizontalMargin,  maxFontDiff, maxIconSizeDiff);
        drawImageAndTextsInOneRow(data.first, data.second, posX, posY, maxWidth, maxHeight, horizontalMargin, canvas, horizontalAlign, verticalAlign);
    }

    /**
     * Changes imageData in place. A placement other than top or bottom becomes top, and a vWeight
     * of 0 or above 1 is stored back as 0.5.
     */
    public static Pair<ImageData, TextData[]> calcImageAndTextsSizesForColumn(ImageData imageData, TextData[] textsData, float maxWidth, float maxHeight, float horizontalMargin, float verticalMargin, int maxFontDiff, int maxIconSizeDiff){
        //only top or bottom image placement is allowed in a column
        if (imageData.imagePlace != IMAGE_PLACE_TOP && imageData.imagePlace != IMAGE_PLACE_BOTTOM){
            imageData.imagePlace = IMAGE_PLACE_TOP;
        }

        if (imageData.vWeight == 0 || imageData.vWeight > 1){
            imageData.vWeight = 0.5f;
        }

        // For example, maxHeight 100, vWeight 0.4 and verticalMargin 6 give 60 for texts and 34
        // for the icon area.
        float textMaxHeight = maxHeight * (1 - imageData.vWeight);
        // Scaling up is enabled exactly when maxIconSizeDiff > 0. Margins are 0 because
        // verticalMargin is already subtracted, and the width is not reduced by horizontalMargin.
        imageData.imageSize = getIconSizeForArea(maxWidth, imageData.vWeight*maxHeight-verticalMargin,imageData.imageSize, 0, 0, (maxIconSizeDiff > 0), maxIconSizeDiff);
        // The texts are sized as one row in the text part of the height.
        calcFontsSizesForTextsInOneRow(textsData, maxWidth, textMaxHeight, horizontalMargin, maxFontDiff);

        return new Pair<>(imageData, textsData);
    }

    public static void drawImageAndTextsInOneColumn(ImageData imageData, TextData[] textsData, float posX, float posY, float maxWidth, float maxHeight, float horizontalMargin, float verticalMargin, Canvas canvas, int horizontalAlign, int verticalAlign){
        // The split is recomputed from vWeight, so it matches calcImageAndTextsSizesForColumn only
        // after that method has normalized vWeight.
        float textMaxHeight = maxHeight * (1 - imageData.vWeight);
        float imageMaxHeight = maxHeight * imageData.vWeight-verticalMargin;

        // verticalMargin is the gap between the image and text parts. The texts are drawn with
        // vertical margin 0.
        if (imageData.imagePlace == IMAGE_PLACE_BOTTOM){
            drawTextsInOneRow(textsData, posX, posY, maxWidth, textMaxHeight,horizontalMargin,0, canvas, horizontalAlign, verticalAlign);
            drawSwgIconInArea(imageData.svgImage, posX, posY + textMaxHeight+verticalMargin, maxWidth, imageMaxHeight, imageData.imageSize, 0, 0, imageData.P, canvas, horizontalAlign, verticalAlign);
        }else {
            drawSwgIconInArea(imageData.svgImage, posX, posY, maxWidth, imageMaxHeight, imageData.imageSize, 0, 0, imageData.P, canvas, horizontalAlign, verticalAlign);
            drawTextsInOneRow(textsData, posX, posY + imageMaxHeight+verticalMargin, maxWidth, textMaxHeight, horizontalMargin, 0,canvas, horizontalAlign, verticalAlign);
        }
    }

    public static void calcAndDrawImageAndTextsInOneColumn(final ImageData imageData,
                                                         TextData[] textsData,
                                                         float posX, float posY,
                                                         float maxWidth, float maxHeight,
                                                         float horizontalMargin, float verticalMargin,
                                                         int maxFontDiff,
                                                         int maxIconSizeDiff,
                                                         Canvas canvas,
                                                         int horizontalAlign, int verticalAlign){



        Pair<ImageData, TextData[]> data = calcImageAndTextsSizesForColumn( imageData, textsData, maxWidth, maxHeight, horizontalMargin, verticalMargin, maxFontDiff, maxIconSizeDiff);
        drawImageAndTextsInOneColumn(data.first, data.second, posX, posY, maxWidth, maxHeight, horizontalMargin, verticalMargin, canvas, horizontalAlign, verticalAlign);
    }

}
