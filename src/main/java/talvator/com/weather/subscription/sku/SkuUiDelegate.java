/*
 * Base class for per-product UI data. Each subclass fills in its resource ids and an SVG color in
 * its constructor and reports its billing type. The getters return those ids, and getSkuImage
 * renders the SVG into a bitmap.
 */
package talvator.com.weather.subscription.sku;

import android.content.Context;
import android.graphics.Bitmap;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import talvator.com.weather.R;

public abstract class SkuUiDelegate {
    protected int ridPageTitle;
    protected int ridTitle;
    protected int ridDescription;

    protected int ridSvg;
    protected int clrSvg;


    /**
     * These defaults apply unless a subclass constructor overrides them; each subscription
     * subclass replaces cdBtn but keeps cdImg.
     */
    protected int cdBtn = R.string.content_description_button_buy;
    protected int cdImg = R.string.content_description_purchase_logo;

    public abstract String getType();

    public final int getCdBtn() {
        return cdBtn;
    }

    public final int getCdImg() {
        return cdImg;
    }

    public final int getPageTitle() {
        return ridPageTitle;
    }

    public final int getTitle() {
        return ridTitle;
    }

    public final int getDescription() {
        return ridDescription;
    }

    public final Bitmap getSkuImage(Context context, int sizeDp) {
        try {
            // The parser gets 0 and clrSvg as its color arguments. A positive sizeDp gives a
            // square bitmap of that size; zero or less gives the SVG's own size. Any failure
            // yields null, so callers must handle a missing image.
            SVG svg = SVGParser.getSVGFromResource(context.getResources(), ridSvg, 0, clrSvg);
            Bitmap bmp = (sizeDp > 0) ? svg.createBitmap(sizeDp, sizeDp) : svg.createBitmap();
            return bmp;
        } catch (Throwable e) {
            return null;
        }
    }
}
