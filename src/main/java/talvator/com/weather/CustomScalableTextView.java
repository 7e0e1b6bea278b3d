/*
 * Draws one string inside a custom View and fits it to the view's height and width. It shrinks the
 * font, compresses the glyphs horizontally and can break the text into two lines at a space near
 * the middle. Attributes are read once at construction, and on screens of 6.4 inches or less the
 * font size can be enlarged by the system font scale. onMeasure asks for 1.3 font sizes of height
 * per line. onDraw recomputes sizes, break point and baselines only when setText or a size change
 * sets isTextChanged, then draws from the cached positions.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CustomScalableTextView extends View implements CustomTextView {
    /**
     * Values equal Android's Gravity constants; they are tested as full masks, so a centered
     * horizontal gravity such as 17 or 1 matches neither left nor right and keeps the centered
     * position.
     */
    public static final int GRAVITY_TOP = 48,
            GRAVITY_BOTTOM = 80,
            GRAVITY_LEFT = 3,
            GRAVITY_RIGHT = 5;

    /**
     * The bold typeface is set before the font_family one, so a family given in the attributes
     * replaces it. paintM gets the font size only after the font-scale rule, so onMeasure measures
     * at the same starting size that onDraw uses.
     */
    private void applyCustomAttributes(AttributeSet attrs, Context context) {
        TypedArray attributesArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CustomScalableTextView,
                0, 0);

        try {
            // Both line paints share one color; paintM only measures text, so it gets none.
            int interpolatedColor = attributesArray.getColor(R.styleable.CustomScalableTextView_font_color, 0xff202020);
            this.paint1.setColor(interpolatedColor);
            this.paint2.setColor(interpolatedColor);

            this.text = attributesArray.getString(R.styleable.CustomScalableTextView_text);
            if (this.text == null) {
                this.text = "";
            }

            // A missing font_size leaves 0, which makes onDraw draw nothing.
            this.fontSize = attributesArray.getDimension(R.styleable.CustomScalableTextView_font_size, 0);

            if (attributesArray.getBoolean(R.styleable.CustomScalableTextView_bold, false)) {
                paint1.setTypeface(Typeface.DEFAULT_BOLD);
                paint2.setTypeface(Typeface.DEFAULT_BOLD);
                paintM.setTypeface(Typeface.DEFAULT_BOLD);
            }

            this.gravity = attributesArray.getInt(R.styleable.CustomScalableTextView_android_gravity, 0);

            int fontResizeType = attributesArray.getInt(R.styleable.CustomScalableTextView_font_scale, FONT_SCALE_NONE);
            this.fontSize = applyScalableRuleToFontSize(context, this.fontSize, fontResizeType);
            this.paintM.setTextSize(this.fontSize);

            this.splitLines = attributesArray.getInt(R.styleable.CustomScalableTextView_android_split_lines, SPLIT_LINES_NEVER);

            // Lower bound of the horizontal glyph compression, clamped to 0.5..1; a value of 1
            // turns compression off in calcTextScaleX.
            this.scaleTextMaxValue = attributesArray.getFloat(R.styleable.CustomScalableTextView_scale_text_max_value, 1.0f);
            if (this.scaleTextMaxValue > 1) {
                this.scaleTextMaxValue = 1;
            } else if (this.scaleTextMaxValue < 0.5f) {
                this.scaleTextMaxValue = 0.5f;
            }

            // -1 means no family; values outside 0..3 also leave the typefaces unchanged.
            int fontFamilyIndex = attributesArray.getInt(R.styleable.CustomScalableTextView_font_family, -1);
            if (fontFamilyIndex != -1) {
                SingletonFonts singletonFonts = SingletonFonts.getInstance(context);
                switch (fontFamilyIndex) {
                    case 0:
                        paint1.setTypeface(singletonFonts.getFont1());
                        paint2.setTypeface(singletonFonts.getFont1());
                        paintM.setTypeface(singletonFonts.getFont1());
                        break;
                    case 1:
                        paint1.setTypeface(singletonFonts.getFont2());
                        paint2.setTypeface(singletonFonts.getFont2());
                        paintM.setTypeface(singletonFonts.getFont2());
                        break;
                    case 2:
                        paint1.setTypeface(singletonFonts.getFont3());
                        paint2.setTypeface(singletonFonts.getFont3());
                        paintM.setTypeface(singletonFonts.getFont3());
                        break;
                    case 3:
                        paint1.setTypeface(singletonFonts.getFont4());
                        paint2.setTypeface(singletonFonts.getFont4());
                        paintM.setTypeface(singletonFonts.getFont4());
                        break;
                }
            }
        } finally {
            // release the TypedArray so that it can be reused.
            attributesArray.recycle();
        }
    }

    /**
     * Null becomes the empty string, and equal text returns without any relayout. A change marks
     * the cached layout stale and requests layout as well as a redraw, because with split lines
     * the measured height can double or halve.
     */
    @Override
    public void setText(CharSequence cs) {
        String textTmp = cs == null ? "" : cs.toString();
        if (textTmp.equals(text)) {
            return;
        }

        this.text = textTmp;
        isTextChanged = true;
        this.invalidate();
        this.requestLayout();
    }

    /**
     * Only paint1 is compared, since both line paints are always given the same color together.
     */
    @Override
    public void setFontColor(int color) {
        if (paint1.getColor() == color) {
            return;
        }
        paint1.setColor(color);
        paint2.setColor(color);
        this.invalidate();
    }

    /**
     * Without an AttributeSet no attributes are applied, so fontSize stays 0 and onDraw returns
     * before drawing.
     */
    public CustomScalableTextView(Context context) {
        super(context);

        this.paint1.setAntiAlias(true);
        this.paint2.setAntiAlias(true);
        this.paintM.setAntiAlias(true);
    }

    public CustomScalableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.paint1.setAntiAlias(true);
        this.paint2.setAntiAlias(true);
        this.paintM.setAntiAlias(true);

        applyCustomAttributes(attrs, context);
    }

    public CustomScalableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.paint1.setAntiAlias(true);
        this.paint2.setAntiAlias(true);
        this.paintM.setAntiAlias(true);

        applyCustomAttributes(attrs, context);
    }

    /**
     * Cached screen diagonal in inches, shared by all instances; -1 marks it as not yet measured,
     * and it is computed once from whichever context asks first.
     */
    private static double diagonalInches = -1.0;

    private static double getDiagonalInches(Context context) {
        if (diagonalInches == -1.0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Pixels divided by dots per inch give inches, whatever the variable names say; e.g.
            // 1080/400 = 2.7 and 1920/400 = 4.8 give a diagonal of about 5.5.
            float screenInPixelWidth = dm.widthPixels / dm.xdpi;
            float screenInPixelHeight = dm.heightPixels / dm.ydpi;

            diagonalInches = Math.sqrt(
                    Math.pow(screenInPixelWidth, 2) + Math.pow(screenInPixelHeight, 2)
            );
        }
        return diagonalInches;
    }

    /**
     * Screens above 6.4 inches and system font scales of 1 or less get the size back unchanged. So
     * the result is never smaller, except FONT_SCALE_HIDE_TEXT_ABOVE_1_25, which gives 0 and hides
     * the text. With fontScale 1.3, MAX_1_4 keeps 1.3 and PROP_1_2 gives 1 + 0.3 * 0.2 = 1.06.
     * With 2.5, the PROP types first cap at 2, so PROP_1_3 gives 1.3.
     */
    static public float applyScalableRuleToFontSize(Context context, float fontSize, int fontResizeType) {
        if (getDiagonalInches(context) > 6.4) {
            return fontSize;
        }

        float fontScale = context.getResources().getConfiguration().fontScale;
        if (fontScale <= 1.0f) {
            return fontSize;
        }

        switch (fontResizeType) {
            case FONT_SCALE_MAX_1_5:
                fontScale = Math.min(fontScale, 1.5f);
                break;
            case FONT_SCALE_MAX_1_4:
                fontScale = Math.min(fontScale, 1.4f);
                break;
            case FONT_SCALE_MAX_1_3:
                fontScale = Math.min(fontScale, 1.3f);
                break;
            case FONT_SCALE_HIDE_TEXT_ABOVE_1_25:
                fontScale = fontScale >= 1.25 ? 0 : fontScale;
                break;
            case FONT_SCALE_PROP_1_2:
                fontScale = Math.min(fontScale, 2.0f);
                fontScale = 1.0f + (fontScale - 1.0f) * 0.2f;
                break;
            case FONT_SCALE_PROP_1_3:
                fontScale = Math.min(fontScale, 2.0f);
                fontScale = 1.0f + (fontScale - 1.0f) * 0.3f;
                break;
            case FONT_SCALE_PROP_1_4:
                fontScale = Math.min(fontScale, 2.0f);
                fontScale = 1.0f + (fontScale - 1.0f) * 0.4f;
                break;
            case FONT_SCALE_NONE:
            default:
                fontScale = 1.0f;
                break;
        }

        return fontSize * fontScale;
    }

    /**
     * Integer codes read from the split_lines and font_scale attributes.
     */
    private static final int SPLIT_LINES_NEVER = 0,
            SPLIT_LINES_IF_NECESSARY = 1,
            SPLIT_LINES_ALWAYS = 2,
            FONT_SCALE_NONE = 0,
            FONT_SCALE_MAX_1_5 = 1,
            FONT_SCALE_MAX_1_4 = 2,
            FONT_SCALE_MAX_1_3 = 3,
            FONT_SCALE_HIDE_TEXT_ABOVE_1_25 = 4,
            FONT_SCALE_PROP_1_2 = 5,
            FONT_SCALE_PROP_1_3 = 6,
            FONT_SCALE_PROP_1_4 = 7;

    /**
     * Starts true so the first onDraw computes the layout; setText and onSizeChanged set it again.
     */
    private boolean isTextChanged = true;
    private float fontSize;
    private final Paint paint1 = new Paint();
    private final Paint paint2 = new Paint();

    private String text;
    /**
     * Cached first and second lines; text2 is null when the text is drawn on one line.
     */
    private String text1, text2;
    private int splitLines;
    private float scaleTextMaxValue = 1;
    /**
     * Cached baseline positions of the two lines, computed in onDraw.
     */
    private float tX1, tY1, tX2, tY2;
    private int gravity;
    /**
     * Measures in onMeasure at the unreduced font size, so measuring does not touch the sizes and
     * scales that paint1 and paint2 hold for drawing.
     */
    private final Paint paintM = new Paint();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height is kept as given. Otherwise the width is the spec size whatever its
        // mode, and the height comes from the font size.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int wantedW = MeasureSpec.getSize(widthMeasureSpec);

        // One line takes 1.3 font sizes and two lines twice that: a 40 px font asks for 52 or 104
        // px, capped by an AT_MOST limit. The split test mirrors onDraw's and uses the fully
        // compressed width; e.g. 300 px of text at scale 0.8 is 240 px, which splits in a 200 px
        // view.
        int wantedH = (int) (this.fontSize * 1.3f);
        if (this.splitLines == SPLIT_LINES_ALWAYS ||
                (this.splitLines == SPLIT_LINES_IF_NECESSARY &&
                        (this.paintM.measureText(this.text) * scaleTextMaxValue) > wantedW)) {
            wantedH *= 2;
        }
        if (mode == MeasureSpec.AT_MOST) {
            wantedH = Math.min(wantedH, MeasureSpec.getSize(heightMeasureSpec));
        }

        this.setMeasuredDimension(wantedW, wantedH);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size makes the cached fonts, break and positions stale.
        this.isTextChanged = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Covers both a missing font size and text hidden by the font-scale rule.
        if (this.fontSize <= 0) {
            return;
        }

        if (this.isTextChanged) {
            float w = this.getWidth();
            float h = this.getHeight();

            float fontSizeGeByHeight;
            float fontSize2 = this.fontSize;
            fontSizeGeByHeight = fontSize2;
            paint1.setTextSize(fontSizeGeByHeight);
            // measureText includes the horizontal scale, and the previous layout left a compressed
            // scale on paint1. Resetting it to 1 keeps textW an unscaled width, which is
            // multiplied by scaleX below.
            paint1.setTextScaleX(1); // sets it to 1 by default before measureText
            float textW = paint1.measureText(this.text);

            float scaleX;
            float scaleX1, scaleX2;

            if (this.splitLines == SPLIT_LINES_ALWAYS ||
                    (this.splitLines == SPLIT_LINES_IF_NECESSARY &&
                            (scaleTextMaxValue * textW) > w)) {
                {
                    paint2.setTextSize(fontSizeGeByHeight);
                    paint2.setTextScaleX(1); // sets it to 1 by default before measureText
                }

                // Breaks at the space nearest the middle and drops that space; without one, the
                // text is cut at half its length and no character is dropped.
                int breakIndex = getIndexForSpaceInMiddle(this.text);
                if (breakIndex == -1) {
                    breakIndex = this.text.length() / 2;
                    text1 = this.text.substring(0, breakIndex);
                    text2 = this.text.substring(breakIndex);
                } else {
                    text1 = this.text.substring(0, breakIndex);
                    text2 = this.text.substring(breakIndex + 1);
                }

                // measure
                textW = paint1.measureText(text1);
                float text2W = paint2.measureText(text2);

                // Each line needs 1.3 font sizes, so two lines that would overflow are sized to h
                // / 2.6; a 100 px view gives about 38.5 px.
                if (fontSizeGeByHeight * 1.3f >= (h / 2)) {
                    fontSizeGeByHeight = h / 1.3f / 2;
                    paint1.setTextSize(fontSizeGeByHeight);
                    paint2.setTextSize(fontSizeGeByHeight);

                    textW = paint1.measureText(text1);
                    text2W = paint2.measureText(text2);
                }

                // Scales are chosen once from the widths at this size and are not recomputed while
                // the loops below shrink the font.
                scaleX1 = calcTextScaleX(w, textW);
                scaleX2 = calcTextScaleX(w, text2W);

                // adapt the size to make the text fit into the width of the view;
                // fontSize is the font size of the second line
                float fontSize = fontSizeGeByHeight;
                // The second line starts from the same size as the first. Each line then shrinks
                // on its own in 2 px steps until it fits or reaches 10 px or less, so the two
                // lines can end up with different sizes.
                while (textW * scaleX1 > w && fontSizeGeByHeight > 10) {
                    fontSizeGeByHeight -= 2;
                    paint1.setTextSize(fontSizeGeByHeight);
                    textW = paint1.measureText(text1);
                }
                while (text2W * scaleX2 > w && fontSize > 10) {
                    fontSize -= 2;
                    paint2.setTextSize(fontSize);
                    text2W = paint2.measureText(text2);
                }

                // Centered by default; right gravity puts each scaled line flush with the right
                // edge, left gravity at 0.
                this.tX1 = ((w - textW * scaleX1)) * .5f;
                this.tX2 = ((w - text2W * scaleX2)) * .5f;

                // align AXIS-X
                if ((this.gravity & GRAVITY_RIGHT) == GRAVITY_RIGHT) {
                    this.tX1 = ((w - textW * scaleX1));
                    this.tX2 = ((w - text2W * scaleX2));
                } else if ((this.gravity & GRAVITY_LEFT) == GRAVITY_LEFT) {
                    this.tX1 = 0;
                    this.tX2 = 0;
                }

                // align AXIS_Y
                float h2 = (h - (fontSizeGeByHeight + fontSize) * 1.3f);
                // h2 is the height left after both lines take 1.3 times their sizes. Bottom
                // gravity puts all of it above the text, top gravity none, and anything else half.
                // Each baseline sits 1.05 font sizes below its line's top, and the second line
                // starts 1.3 first-line sizes lower.
                float h2Half = h2 * .5f;
                float h2Top;
                if ((this.gravity & GRAVITY_BOTTOM) == GRAVITY_BOTTOM) {
                    h2Top = h2;
                } else if ((this.gravity & GRAVITY_TOP) == GRAVITY_TOP) {
                    h2Top = 0;
                } else {
                    h2Top = h2Half;
                }

                this.tY1 = fontSizeGeByHeight * 1.05f + h2Top;
                this.tY2 = h2Top + fontSizeGeByHeight * 1.3f + fontSize * 1.05f;

                // Scales are applied only after all measuring, so the widths measured above stay
                // unscaled.
                paint1.setTextScaleX(scaleX1);
                paint2.setTextScaleX(scaleX2);
            } else {
                // One-line case; a null text2 makes the draw step skip the second line.
                this.text1 = this.text;
                this.text2 = null;

                // true while the font size is only limited by the height of the view
                boolean sizedToHeight = true;
                // A font taller than the view is cut to h / 1.3 and counts as sized to the height;
                // any shrink for width below clears that flag.
                if (fontSizeGeByHeight * 1.3f >= h) {
                    fontSizeGeByHeight = h / 1.3f;
                    paint1.setTextSize(fontSizeGeByHeight);

                    textW = paint1.measureText(this.text1);
                } else {
                    sizedToHeight = false;
                }

                scaleX = calcTextScaleX(w, textW);

                // adapt the size to make the text fit into the width of the view
                while (textW * scaleX > w && fontSizeGeByHeight > 10) {
                    fontSizeGeByHeight -= 2;
                    paint1.setTextSize(fontSizeGeByHeight);
                    textW = paint1.measureText(this.text1);
                    sizedToHeight = false;
                }

                this.tX1 = (w - textW * scaleX) * .5f;

                // align AXIS-X
                if ((this.gravity & GRAVITY_RIGHT) == GRAVITY_RIGHT) {
                    this.tX1 = (w - textW * scaleX);
                } else if ((this.gravity & GRAVITY_LEFT) == GRAVITY_LEFT) {
                    this.tX1 = 0;
                }

                // align AXIS_Y
                this.tY1 = (h + fontSizeGeByHeight) * .5f;
                // The default baseline is (h + size) / 2, e.g. 45 for h 60 and size 30. Text sized
                // to the height sits 0.25 sizes above the bottom. Otherwise bottom gravity puts it
                // 0.15 sizes above the bottom and top gravity 1.05 sizes below the top.
                if (sizedToHeight) {
                    this.tY1 = h - fontSizeGeByHeight * .25f;
                } else if ((this.gravity & GRAVITY_BOTTOM) == GRAVITY_BOTTOM) {
                    this.tY1 = h - fontSizeGeByHeight * .15f;
                } else if ((this.gravity & GRAVITY_TOP) == GRAVITY_TOP) {
                    this.tY1 = fontSizeGeByHeight * 1.05f;
                }

                paint1.setTextScaleX(scaleX);
            }

            // Later draws reuse the cached layout until setText or a size change sets the flag
            // again.
            this.isTextChanged = false;
        }

        canvas.drawText(this.text1, this.tX1, this.tY1, paint1);
        if (this.text2 != null) {
            canvas.drawText(this.text2, this.tX2, this.tY2, paint2);
        }
    }

    /**
     * Returns 1 unless the text is at least as wide as the view and compression is on. Then it
     * squeezes to w with a 2% margin, no lower than scaleTextMaxValue, rounded to two decimals.
     * With w 200 and a limit of 0.7, textW 250 gives 204/250 = 0.816, rounded to 0.82. textW 400
     * gives 0.51, raised to 0.7, leaving 280 px for the shrinking loop.
     */
    private float calcTextScaleX(float w, float textW) {
        float scaleX;
        if (textW >= w && this.scaleTextMaxValue != 1) {
            scaleX = Math.max(this.scaleTextMaxValue, (w * 1.02f) / textW);
            scaleX = Math.round(scaleX * 100) / 100f;
        } else {
            scaleX = 1;
        }
        return scaleX;
    }

    /**
     * Searches outward from the middle, testing left of center before right at each step. "Partly
     * cloudy" has 13 characters and a space at index 6 = 13/2, so it is returned on the first
     * step. Positions near either end are never checked, and strings shorter than 4 characters
     * return -1.
     */
    private static int getIndexForSpaceInMiddle(String str) {
        int s = str.length();
        int sNewHalf = s / 2;
        for (int i = 0; i < sNewHalf - 1; ++i) { // take out the beginning and the end
            if (str.charAt(sNewHalf - i) == ' ') {
                return sNewHalf - i;
            }
            if (str.charAt(sNewHalf + i) == ' ') {
                return sNewHalf + i;
            }
        }
        return -1;
    }
}
