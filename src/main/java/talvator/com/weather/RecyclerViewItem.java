/*
 * Base View for list items that holds their shared drawing setup. Each constructor makes three
 * antialiased Paints, with grP preset to a mid gray, and calls initSizes. initSizes fills static
 * pixel sizes from dimension resources and dp conversions only once per process, for all
 * instances. getScaleCoefficient maps the current font scale to a coarse multiplier.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import talvator.com.weather.reactivity.ui.AnimationHelper;

public class RecyclerViewItem extends View {

    /**
     * Static and shared by every instance; they are zero until the first instance has been
     * constructed.
     */
    protected static int resIconSize;
    protected static int resWeatherIconSize;
    protected static float resFontSizeH0, resFontSizeH1, resFontSizeH2, resFontSizeH3, resFontSizeH4, resFontSizeH5;
    protected static float resInterLine2dp, resInterLine3dp, resInterLine4dp, resInterLine7dp;

    public final static int COLOR_ALT = Color.rgb(160, 160, 160);
    public final static int COLOR_CLOUD = Color.rgb(150, 192, 206);
    public final static int COLOR_DROP = Color.rgb(69, 105, 144);
    public final static int COLOR_ALT_INT = Color.rgb(128, 128, 128);
    /**
     * Once set, later instances skip reading resources, so the sizes keep the values from the
     * first Context even if the configuration changes.
     */
    private static boolean isSizesInitialized = false;

    protected final Paint P, smP, grP;

    /**
     * Default colours per instance; they are public so callers can override them.
     */
    public int colorText = Color.rgb(64, 64, 64);
    public int colorBgOne = Color.rgb(224, 224, 224);
    public int colorBgTwo = Color.rgb(224, 224, 224);


    public  RecyclerViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        P = new Paint();
        P.setAntiAlias(true);
        smP = new Paint();
        smP.setAntiAlias(true);
        grP = new Paint();
        grP.setAntiAlias(true);
        grP.setColor(COLOR_ALT_INT);
        initSizes();
    }

    public RecyclerViewItem(Context context) {
        super(context);
        P = new Paint();
        P.setAntiAlias(true);
        smP = new Paint();
        smP.setAntiAlias(true);
        grP = new Paint();
        grP.setAntiAlias(true);
        grP.setColor(COLOR_ALT_INT);
        initSizes();
    }

    public  RecyclerViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        P = new Paint();
        P.setAntiAlias(true);
        smP = new Paint();
        smP.setAntiAlias(true);
        grP = new Paint();
        grP.setAntiAlias(true);
        grP.setColor(COLOR_ALT_INT);
        initSizes();
    }

    /**
     * Font sizes and icon sizes come from dimension resources as whole pixels; the interline gaps
     * are fixed dp values converted to pixels.
     */
    private void initSizes() {
        if (isSizesInitialized) {
            return;
        }
        Resources resources = getContext().getResources();
        resFontSizeH0 = resources.getDimensionPixelSize(R.dimen.font_size_header_h0);
        resFontSizeH1 = resources.getDimensionPixelSize(R.dimen.font_size_header_h1);
        resFontSizeH2 = resources.getDimensionPixelSize(R.dimen.font_size_header_h2);
        resFontSizeH3 = resources.getDimensionPixelSize(R.dimen.font_size_header_h3);
        resFontSizeH4 = resources.getDimensionPixelSize(R.dimen.font_size_header_h4);
        resFontSizeH5 = resources.getDimensionPixelSize(R.dimen.font_size_header_h5);

        resIconSize = resources.getDimensionPixelSize(R.dimen.image_hourly_wind_size);
        resWeatherIconSize = resources.getDimensionPixelSize(R.dimen.image_hourly_size);

        resInterLine2dp = AnimationHelper.dpToPx(2f);
        resInterLine3dp = AnimationHelper.dpToPx(3f);
        resInterLine4dp = AnimationHelper.dpToPx(4f);
        resInterLine7dp = AnimationHelper.dpToPx(7f);

        isSizesInitialized = true;
    }

    /**
     * Maps fontScale to a step: up to 1 gives 1, up to 1.3 gives 1.1, up to 1.6 gives 1.2, up to
     * 1.8 gives 1.3, and larger values give 1.4. For example, 1.15 gives 1.1. The scale is read on
     * every call, so unlike the static sizes it follows the current configuration.
     */
    protected final float getScaleCoefficient() {
        float value = getContext().getResources().getConfiguration().fontScale;
        if (value <= 1f) {
            return 1;
        } else if (value <= 1.3f) {
            return 1.1f;
        } else if (value <= 1.6f) {
            return 1.2f;
        } else if (value <= 1.8f) {
            return 1.3f;
        }
        return 1.4f;
    }


}
