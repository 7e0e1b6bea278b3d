/*
 * Draws one line of text directly on a canvas, using a typeface, color, size, gravity and optional
 * baseline fraction read from the CustomScalableTextView styleable. The styled size passes through
 * CustomScalableTextView.applyScalableRuleToFontSize before use. onMeasure sizes the view to the
 * text when the parent does not fix it. onDraw computes the text origin once and reuses it until
 * setText or a size change sets isTextChanged again.
 */
package talvator.com.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

@SuppressLint("ViewConstructor")
public class CustomFontsTextView extends View implements CustomTextView{

    /**
     * Cached x and baseline y for drawText, valid while isTextChanged is false.
     */
    private float tX;
    private float tY;
    private int gravity;
    /**
     * Baseline position as a fraction of the height, measured up from the bottom; 0 means the
     * position comes from gravity instead.
     */
    private float commonBaseLine;
    private String text = "";
    private final Paint paint = new Paint();

    private boolean isTextChanged = true;

    public CustomFontsTextView(Context context) {
        super(context);
        paint.setAntiAlias(true);
    }

    public CustomFontsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        applyCustomAttributes(attrs, context);
    }

    public CustomFontsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        applyCustomAttributes(attrs, context);
    }

    @SuppressLint("ResourceAsColor")
    private void applyCustomAttributes(AttributeSet attrs, Context context) {


        final TypedArray style = context.getTheme()
                .obtainStyledAttributes(attrs,
                        R.styleable.CustomScalableTextView,
                        0, 0);
        try {

            // Styleable entries are read by raw index. A typeface value outside 0 to 3, including
            // the -1 default for a missing attribute, leaves the paint's default typeface.
            final int typeface = style.getInt(4, -1);
            final SingletonFonts singletonFonts =SingletonFonts.getInstance(context);

            switch (typeface) {

                case 0:
                    paint.setTypeface(singletonFonts.getFont1());
                    break;
                case 1:
                    paint.setTypeface(singletonFonts.getFont2());
                    break;
                case 2:
                    paint.setTypeface(singletonFonts.getFont3());
                    break;
                case 3:
                    paint.setTypeface(singletonFonts.getFont4());
                    break;
            }

            final int color = style.getColor(2, -14671840);
            paint.setColor(color);

            int density = style.getInt(5, 0);

            float textSize = style.getDimension(3, 0);
            final float scaledSize = CustomScalableTextView.applyScalableRuleToFontSize(context, textSize, density);
            paint.setTextSize(scaledSize);

            gravity = style.getInt(9, 0);

            text = style.getString(8);
            if (text == null) text = "";

            commonBaseLine = style.getFloat(0, 0);
            // Divides by the scale factor so the baseline fraction shrinks as the text grows: a
            // baseline of 0.2 with size 20 scaled to 30 gives 0.2 / 1.5, about 0.133.
            if (commonBaseLine != 0 && textSize != scaledSize) commonBaseLine = commonBaseLine / (scaledSize / textSize);

        } finally {
            style.recycle();
        }
    }

    @Override
    public void setText(CharSequence text) {

        String newValue = text == null ? "" : text.toString();
        // Equal text is ignored. Otherwise both a redraw and a new layout are requested, because
        // the measured width depends on the text.
        if (newValue.contentEquals(this.text)) return;
        isTextChanged = true;
        this.text = newValue;

        invalidate();
        requestLayout();
    }

    @Override
    public void setFontColor(int color) {
        if (paint.getColor() == color) return;
        paint.setColor(color);

        // Only a redraw is needed, since color does not affect measurement.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int measuredWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int measuredHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // When the spec is not exact, height is the full font box from top to bottom and width is
        // the text width. Under AT_MOST each is capped by the spec size, while UNSPECIFIED keeps
        // the natural size.
        if (measuredHeightMode != MeasureSpec.EXACTLY) {
            final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            measuredHeight = (int) (fontMetrics.bottom - fontMetrics.top);
            if (measuredHeightMode == MeasureSpec.AT_MOST)
                measuredHeight = Math.min(measuredHeight, MeasureSpec.getSize(heightMeasureSpec));
        }
        int measuredTextWidth = measuredWidth;
        if (measuredWidthMode != MeasureSpec.EXACTLY) {
            measuredTextWidth = (int) paint.measureText(text);
            if (measuredWidthMode == MeasureSpec.AT_MOST)
                measuredTextWidth = Math.min(measuredTextWidth, MeasureSpec.getSize(widthMeasureSpec));
        }
        setMeasuredDimension(measuredTextWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isTextChanged = true;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Positions are cached from the view size at the time; setText and a size change reset
        // the flag.
        if (isTextChanged) {

            int cWidth = getWidth();
            int cHeight = getHeight();
            float stringWith = paint.measureText(text);
            // Returning here leaves isTextChanged true, so positions are computed again on a later
            // draw once a text size is set.
            if (paint.getTextSize() == 0) return;

            //centered by default; right (5); left (3)
            tX = (cWidth - stringWith) * .5f;
            if ((gravity & Gravity.RIGHT) == (Gravity.RIGHT)) tX = cWidth - stringWith;
            else if ((gravity & Gravity.LEFT) == Gravity.LEFT) tX = 0;

            // With height 100 and baseline 0.133, the text baseline lands at about 86.7.
            if (commonBaseLine != 0) tY = cHeight * (1 - commonBaseLine);
            else {

                // The centered case places the top-to-bottom font box in the middle: with top -28,
                // bottom 8 and height 100, tY is 50 + 18 - 8 = 60, so the box spans 32 to 68.
                final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                //bottom (80); top (48); otherwise centered vertically
                if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) tY = cHeight - fontMetrics.bottom;
                else if ((gravity & Gravity.TOP) == Gravity.TOP) tY = -fontMetrics.top;
                else tY = cHeight * .5f + ((fontMetrics.bottom - fontMetrics.top) * .5f - fontMetrics.bottom);
            }

            isTextChanged = false;
        }

        canvas.drawText(text, tX, tY, paint);
    }
}
