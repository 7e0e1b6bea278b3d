// Replacement for svg-android's SVG, for running under Robolectric: wraps an androidsvg document.
// Its own size is the root's width/height, else its viewBox; createBitmap(w, h) stretches it to w x h.
package com.larvalabs.svgandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.PreserveAspectRatio;

public class SVG {
    private final com.caverock.androidsvg.SVG svg;
    private final float width;
    private final float height;

    SVG(com.caverock.androidsvg.SVG svg) {
        this.svg = svg;
        RectF box = svg.getDocumentViewBox();
        float w = svg.getDocumentWidth(), h = svg.getDocumentHeight();
        width = w > 0 ? w : box != null ? box.width() : 0;
        height = h > 0 ? h : box != null ? box.height() : 0;
        if (box == null) svg.setDocumentViewBox(0, 0, width, height);
        svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.STRETCH);
    }

    /** Null when w or h is not positive. */
    public synchronized Bitmap createBitmap(int w, int h) {
        if (w <= 0 || h <= 0) return null;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        svg.setDocumentWidth(w);
        svg.setDocumentHeight(h);
        svg.renderToCanvas(new Canvas(bmp));
        return bmp;
    }

    public Bitmap createBitmap() {
        return createBitmap(Math.round(width), Math.round(height));
    }

    public synchronized PictureDrawable createPictureDrawable() {
        svg.setDocumentWidth(width);
        svg.setDocumentHeight(height);
        return new PictureDrawable(svg.renderToPicture());
    }
}
