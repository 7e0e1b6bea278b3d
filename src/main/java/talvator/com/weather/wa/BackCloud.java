/*
 * Draws a faint background cloud layer as two vector paths filled with a horizontal translucent
 * gradient. createItemData sets up the item: the type becomes the seed, the priority is fixed, a
 * slightly bluish color pair is used when the low byte of type is 2, and a random draw index picks
 * one of four path sets. On the first setup, the chosen pair of SVG path strings is parsed, then
 * scaled and shifted into the screen rect by affine matrices, and stored with a shared gradient.
 * Later setups only rebuild that gradient from the current colors. onDraw fills each stored path
 * with its gradient, so setup must run before the first draw.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Shader;

import com.larvalabs.svgandroid.SVGParser;

import java.util.ArrayList;

public class BackCloud extends WeatherItem {

    /**
     * SVG path data, in pairs: each set has a CLOUD_01 and a CLOUD_02 string, and getBackCloudsSet
     * parses the pair that drawIndex selects. The matrices divide x by 512 and y by 128 or 512 to
     * fit these coordinates to the screen.
     */
    private static final String SET_01_CLOUD_01 = "M454.1,96.1L303.7,67.1L56.9,53.3L231,89.7l185.3,19.5l2.9,5.9c0,0-82.3-4.8-158.4-6.3c0,0,96.7,19.1,133.6,23.5c36.9,4.4,114.5,0,114.5,0L454.1,96.1zM373.1,61c0,0-145-18.2-193.6-24.9c-48.6-6.8-142-9.5-142-9.5s167.6,21.7,216.9,31.1C303.7,67.1,373.1,61,373.1,61zM388.4,60.2c0,0-83.3-19.3-99-19.6c-12-0.2-43.1,1.1-43.1,1.1L388.4,60.2zM195.9,48.2 L138.2,47.8 L272.5,60.4zM390,83.7l-30.1-10.1l83.6,16.8l10.7,5.7C454.1,96.1,393.6,83.5,390,83.7zM260.8,108.8 L375.1,106.7 L359.9,118.8zM6.3,15.5L156.5,23c0,0-66.4-15.1-85.8-18.9C51.2,0.4,6.3,15.5,6.3,15.5zM353.4,146.9l138,9.8c0,0-27.6,13.3-33.2,13.8C447.1,171.5,353.4,146.9,353.4,146.9z";
    private static final String SET_01_CLOUD_02 = "M511,25.5 L379.4,16.3 L347,7.7 L237.4,6.5 L48,2.4 L76.8,6.9 L125.2,9.4 L125.2,13.9 L56.7,10.4 L2.4,13.9L59.4,19.2 L346.2,33.7 L456.8,36.3 L442.8,39.8 L398.3,41.6 L485.3,43.8Z";
    private static final String SET_02_CLOUD_01 = "M364.7,39.8 L432.3,32 L356.6,32.9 L107.1,18.8 L2,7.9 L51.6,2.5 L238.1,9.9 L211.5,20 L412,5.4 L344.9,27L432.3,32 L406.6,35 L511,46.8";
    private static final String SET_02_CLOUD_02 = "M507,120 L403.3,78.9 L229.5,48.8 L279.4,64 L303.1,77.5 L54.2,3.9 L115.3,41.9 L58.1,31.9 L3,19.7 L33.5,37.9 L58.1,41.9";
    private static final String SET_03_CLOUD_01 = "M489.4,42.3c-8.4-0.8-16.8-1.9-25.3-1.8c-6.6,0.1-13.2,0.3-19.8,0.1c-4.8-0.2-7.7-2.4-11.7-4.8c-3.5-2.2-7.1-4-10.8-5.7c-5.6-2.7-10.3-7-15.7-10.1c-7.2-4.1-13.5-12.2-22.3-12.7c-15.2-0.9-30.7,0.1-45.8,0.1c-7.5,0-15.4-0.6-22.9,0.4c-6.5,0.9-12.6,1.2-19.2,1.2c-5.3,0-8.2-0.5-12.8-2c-3.2-1-6.4-0.9-9.7-1.3c-3-0.4-5-1.4-7.6-2.1c-5.2-1.5-11.2-0.1-16.8,1.1c-4,0.8-21.9,2.2-21.7,4c10.1,0.7,19.6,1.3,29.5,3.5c7.3,1.6,14.4,4.8,21.7,6.1c7.6,1.3,15.8,0,23.5,0.2c5.5,0.2,9.8,4.5,15.3,4.8c3.2,0.1,6.4,0,9.6,0c4.4,0,7.7,0.9,11.8,1.7c4.1,0.8,8.5-0.5,12.7,0.3c1.8,0.3,3.3,1.1,5.2,1.3c1.9,0.2,3.5-0.4,5.3,0.3c-0.6,2.7-9.2,0.8-11.7,1.4c-2.4,0.5-3.8,1.4-6.3,1.5c-2.4,0-4.7,0-7.1,0c-4.3,0-7.3,0.5-11.1,1.6c-3.2,0.9-6.4,1.4-9.7,1.5c-4,0.1-6.3-2.1-10.1-3.1c-3.2-0.8-6.4,0.7-9.5-0.8c-4.3-2.1-5.9-3.9-11.2-4c-5.9-0.2-6.2,2.2-10.3,5.2c-4.5,3.2-11.7,4.9-17,4.3c-4.6-0.5-8.4-1.5-13.1-1.5c-6.2,0-12.4,0-18.6,0c-5.6,0.1-10.6-1.7-16-1.6c-8.1,0.2-15.8-1.6-23.9-1.6c-11.6,0.1-24.7-2.2-35.6,2c-7.1,2.7-14.3,3.5-21.9,4.2C114,37,99.4,38.8,84.8,40.8c-17.6,2.5-35.1,5.5-52.8,6.1c-6.5,0.2-13,0-19.4-0.1c-2.5,0-7.9-1.1-9.6,1.1c9.4,5.6,22.2,3.6,32.5,3.6c4.6,0,9.2,0.3,13.7-0.1c9-0.6,17.6-3.4,26.5-4.4c6.4-0.8,12.8,0.1,19.2-0.4c5.8-0.4,11.7-1.1,17.5-1.6c12.9-1.1,25.4-1.3,38.4-1.4c6,0,8.1,1.4,13.3,3.5c8.6,3.6,18.1,3.3,27.2,5.2c4.3,0.9,8.4,0.7,12.8,0.7c3.8,0,8.9,1.1,12.5-0.3c2.2-0.8,3.7-2.5,6.2-3c2.6-0.5,5.6-1.3,8.3-1.6c2.4-0.3,5.3-0.1,7.7,0c4.9,0.1,9.2,3.2,13.9,3.1c2.9-0.1,5.3-1.3,8-2.4c4.8-1.9,9.8-2.9,14.9-3.4c3.9-0.4,6-0.7,9.4-2.1c7.2-3,12.4,1,19.8,1.7c9.9,0.9,20.1,0,30,0.1c8,0.1,15.2-0.8,23-2.4c5-1,10.1,0,15-1.1c6.6-1.5,12.6-1.8,19.3,0.4c11.1,3.6,23.7,3.2,35.3,3.2c5.3,0,11-0.6,16.3-0.1c3.5,0.4,6.9,1.4,10.4,1.9c12.4,1.4,24.5,1.4,36.9,1.4c3.3,0,17.4,2,17.7-3.2C505.1,42,494.5,42.7,489.4,42.3z";
    private static final String SET_03_CLOUD_02 = "M507,68.9c-3.8,2.5-10.2,3.1-14.4,3c-10.5-0.2-21,0-31.4,0c-6.1,0-15.7,2-21.5-0.1c-3.7-1.3-4.6-4.2-7.7-6.3c-4.7-3-12.2-1.4-17.7-1.4c-6.6,0-13.2,0-19.8,0c-6.1,0-12.3-0.4-18.4-0.1c-3.9,0.2-7.7,0.6-11.2,2.5c-3,1.7-4.4,4.3-8,5.2c-4.1,1-11.6,0.9-15.6-0.1c-6.1-1.4-8.8-4.6-14.5,1.1c-4.6,4.6-7.4,8.9-14.3,9.6c-5.1,0.5-11.8,0.6-16.9,0c-4.5-0.5-7.8-2.2-12.5-3c-3-9.3,1.4-20.7-0.7-30.3c-12-3.5-23.5-3-36-3c-4.8,0-8.8,0.2-12.9,1.3c-5.7,1.4-12,1.5-18.4,1.3c-6.1-0.2-11.5-1.5-17.4-3.2c-1.6-0.5-1.6-2.4-4.1-1.9c-1.7,0.4-3.9,2.8-5.4,3.8c-8.2,5.2-35.2,8.9-35.5-5.5c-8.9,4-28,8.1-37.3,3c-9.6-5.3,1.9-21.9-5.2-27.3c-2.1-1.6-14-0.4-16.7,0.4c-3.5,1.1-7.6,2.4-10.8,4.3c-2,1.2-3.2,3.3-5.2,4.5c-3.6,2.1-7.7,1.2-11.6,0.8c-4.3-0.4-6,0.6-9.7,1.7c-3.2,0.9-6.8,0.4-10.1,1.4c-2.5,0.8-4.9,2-7.4,2.9C25.3,38.4,18,24,8.1,18.2C5.9,17,3,17,3,13.9c2-0.7,6.5-0.9,9.3-0.6c1.3,0.9,2.4,2.1,4,3.8c2,2.1,5.1,4.3,8.2,5c2.7,0.6,6.8-1,9.1,0.4c2.1,1.3,0.8,2.5,3.8,3.3c1.1,0.3,4.2,0.2,5.2,0c4.6-1.1,3.9-4.3,6.4-7.2c2.6-2.9,5.5-0.8,9.1-1.5c6.9-1.3,13.5-3.6,20.7-3.5c3.1,0,6.9,0.7,9.6-0.9c2.5-1.6,2.8-5.2,5.9-6.1c1.5-0.4,3.6,0.1,5.3-0.3c1.6-0.4,3.4-1.3,5.1-1.8c3.8-1,6.6-1.8,10.4-0.9c4.6,1,8.7,3,13.5,3.1c3.3,0.1,7.5-0.8,10.6,0.2c0,2.9-3,3.3-5,4.8c-2.1,1.6-4.4,4.2-5.7,6.5c-1.3,2.3-2.9,11.8-0.7,14c1.2,1.2,9.4,0.7,11.2,0.3c2-0.4,3.5-1.5,5.5-1.9c5.3-1,11.9,0,17.3,0.1c2,0,5.2,0.7,7-0.3c1-1,1.8-2,2.4-3.2c1.4-1,2.8-1.7,4.5-2.2c1.8-0.7,3.6-0.6,5.2-1.2c1.9-0.7,2.2-1.9,3.8-3.1c1-0.8,3.2-1.9,4.3-2.6c1.7-0.9,3.7-2.1,5.7-2.6c5.2-1.2,11.1-0.5,16.5-0.4c-2.1,0.6-3.2,3.1-4.8,4.8c-3.2,3.3-8.3,5.7-10.6,9.8c-4.1,7.2,8.3,4.6,13.1,4.5c8.6-0.1,18.3-1.3,26.5-3.5c2.3-0.6,4.7-1.1,6.9-1.7c3.8-1,7.3-2.9,11.4-4c3.5-0.9,6-1.5,8.1-4.6c1.8-2.6,2.2-6,5.6-7.2c1.2-0.4,2.9-0.1,4.3-0.6c1.2-0.4,2.2-1.3,3.4-1.8c2.9-1.2,6.4-2,9.5-2.4c8.1-1.1,15.1,1.7,23.1,1.6c5-0.1,11.7-1.2,16.5,0.2c-0.8,5.5-8.8,11.3-12.8,14.5c-5.3,4.2-12.1,7.9-16,13.5c4.2,2.9,18.9-1.8,20.5,2.7c-1.7,1.9-3.6,4.3-3.5,7c6.1,1.4,16.6,1,21.6-2.2c2.8-1.8,5.5-2.4,8.6-3.6c3.1-1.3,5.7-3.9,9.3-2.5c0,4.4-4.3,7.4,1.5,8.6c6.4,1.3,14.1-0.6,20.3-1.8c4.7-0.9,8.9-1.8,13.7-1.7c4.1,0.1,10.4,1,13.3-2.8c-2.1,3-4.8,5.7-3.6,9.6c5.9,2.1,14.8-3.4,21.3-3.3c5.9,0.1,10.7,0.3,16.3-2c-3.7,2-8.3,5.9-8.4,10.4c9.4,1.3,18,3.6,27.1,6.7c-0.7,2.8-2.7,6,0.5,7.5c1.1,0.5,9.4-0.1,9.1-0.1c6.8,0,13.5,0,20.3,0C491.2,70.7,498.9,69.2,507,68.9z";
    private static final String SET_04_CLOUD_01 = "M98.8,3c0,0,53.1-2.7,79.1,6.3c26,9,73.4,11.8,106.2,15.7c32.8,3.9,0,8.2-44.1,7.8c-44.1-0.4,19.6,6.5,80.4,4.7c195.1-5.8,304.3,5.1,12.6,17.8C199.5,61,140.5,45.7,180.1,43.4c39.5-2.4-7.9-9.8-87-15.3C14,22.6-71.8,2.2,98.8,3z";
    private static final String SET_04_CLOUD_02 = "M4,26.7c0,1.4,22.1,2.7,57.3,3.5c-2.9,0.8-4.4,1.7-4.4,2.5c0,3.7,26.8,6.9,65.9,8.4c-3.3,0.7-5.1,1.4-5.1,2.2c0,3.2,30,5.8,67.1,5.8c1.6,0,3.2,0,4.8,0c2.8,1.6,19,2.8,38.5,2.8c21.5,0,39-1.5,39-3.3c0-1.3-8.4-2.4-20.8-3c3.5-0.7,5.5-1.5,5.5-2.3c0-0.3-0.2-0.5-0.7-0.8c40.1-0.5,70.4-3.2,70.4-6.3c0-0.7-1.5-1.4-4.3-2c56.3-0.4,96.9-1.6,96.9-3.1c0-1.3-32-2.4-78.6-2.9c6.5-0.5,10.1-1,10.1-1.6c0-0.6-4.1-1.2-11.5-1.7c100-0.7,173.9-3.4,173.9-6.5c0-2.2-37.4-4.2-95-5.4c6.2-0.5,9.6-1.1,9.6-1.7c0-1.6-23.2-3-59.3-4c1.4-0.3,2.2-0.6,2.2-0.9c0-2.2-38.2-3.9-85.4-3.9c-47.2,0-85.4,1.8-85.4,3.9c0,0.1,0.1,0.2,0.3,0.3c-51.8,0.8-87.5,2.5-87.5,4.5c0,0.8,5.4,1.5,15.1,2.2c-47.3,1.2-77,3-77,5c0,1.5,17.5,2.9,47,4C39.8,23.4,4,24.9,4,26.7z";

    /**
     * Holds one parsed path, already transformed into screen coordinates, and the shader used to
     * fill it. gradient is not final because updateGradientsForBackCloudsSet swaps it in place
     * while the path is kept.
     */
    private static class BackCloudItem {
        public Path path;
        public LinearGradient gradient;

        public BackCloudItem(Path p, LinearGradient g) {
            path = p;
            gradient = g;
        }
    }

    /**
     * Stays null until the first setup, and setup uses that null to tell a first build from a
     * color-only refresh. After the build it holds exactly two entries.
     */
    private ArrayList<BackCloudItem> items;

    /**
     * Only the screen rect is taken from src. The seed stores the whole type, while the color
     * choice below looks only at its low 8 bits.
     */
    public static WeatherItemData createItemData(WeatherItemData src, int type, boolean night) {
        RectF sr = src.getScreenRect();
        WeatherItemData data = new WeatherItemData();
        data.setScreenRect(sr)
                .setSeed(type)
                .setTypeName("BackCloud")
                .setPriority(70);
        // Masking with 255 keeps the low byte, so a type of 0x102 also takes the bluish branch.
        // Both branches use alpha 96 for color1 and 48 for color2, which makes the gradient fade
        // to half opacity.
        if ((type & 255) != 2) {
            data.setColor1(Color.argb(96, 255, 255, 255)).setColor2(Color.argb(48, 255, 255, 255))
                    .setDrawIndex(randomInt(1, 5));
        } else {
            data.setColor1(Color.argb(96, 240, 240, 255)).setColor2(Color.argb(48, 240, 240, 255))
                    .setDrawIndex(randomInt(1, 5));
        }
        return data;
    }

    public BackCloud(WeatherItemData data, WeatherItem head) {
        super(data, head);
        // Clears the base flag. onDraw colors the paths through a shader set on paint, not through
        // a plain paint color.
        useColor = false;
    }

    /**
     * Requires items to be non-null, which setup guarantees, and appends two items to it. Calling
     * it again would add a second pair rather than replace the first.
     */
    private void getBackCloudsSet() {

        // Row-major 3x3 affine matrices that place each SVG path inside the screen rect
        float[] m1 = new float[9];
        float[] m2 = new float[9];
        String path1;
        String path2;
        // Each case fills two matrices in Matrix.setValues order: scaleX, skewX, transX, skewY,
        // scaleY, transY, then the perspective row 0, 0, 1, so the transform is a plain scale plus
        // shift.
        switch (drawIndex) {
            case 2: {
                // Example with a 1000 by 2000 rect: scaleX = 0.6*1000/512 = 1.171875 and transX =
                // 50; scaleY = 0.15*2000/128 = 2.34375 and transY = 140. The path point (512,128)
                // lands at (650,440), inside a band 60% of the width wide and 15% of the height
                // tall.
                m1[0] = .6f * screenRect.width / 512f;
                m1[1] = 0f;
                m1[2] = .05f * screenRect.width;
                m1[3] = 0f;
                m1[4] = .15f * screenRect.height / 128f;
                m1[5] = .07f * screenRect.height;
                m1[6] = 0;
                m1[7] = 0;
                m1[8] = 1;

                // The second path is scaled by the width on both axes, so it keeps its
                // proportions. Only its vertical offset, 66% of the height, depends on screen
                // height.
                m2[0] = .7f * screenRect.width / 512f;
                m2[1] = 0f;
                m2[2] = .25f * screenRect.width;
                m2[3] = 0f;
                m2[4] = .7f * screenRect.width / 512f;
                m2[5] = .66f * screenRect.height;
                m2[6] = 0;
                m2[7] = 0;
                m2[8] = 1;

                path1 = SET_02_CLOUD_01;
                path2 = SET_02_CLOUD_02;
                break;
            }
            case 3: {
                m1[0] = .6f * screenRect.width / 512f;
                m1[1] = 0f;
                m1[2] = .09f * screenRect.width;
                m1[3] = 0f;
                m1[4] = .18f * screenRect.height / 128f;
                m1[5] = .05f * screenRect.height;
                m1[6] = 0;
                m1[7] = 0;
                m1[8] = 1;

                m2[0] = .6f * screenRect.width / 512f;
                m2[1] = 0f;
                m2[2] = .3f * screenRect.width;
                m2[3] = 0f;
                m2[4] = .6f * screenRect.width / 512f;
                m2[5] = .7f * screenRect.height;
                m2[6] = 0;
                m2[7] = 0;
                m2[8] = 1;

                path1 = SET_03_CLOUD_01;
                path2 = SET_03_CLOUD_02;
                break;
            }
            case 4: {
                m1[0] = .6f * screenRect.width / 512f;
                m1[1] = 0f;
                m1[2] = .09f * screenRect.width;
                m1[3] = 0f;
                m1[4] = .18f * screenRect.height / 128f;
                m1[5] = .05f * screenRect.height;
                m1[6] = 0;
                m1[7] = 0;
                m1[8] = 1;

                m2[0] = .6f * screenRect.width / 512f;
                m2[1] = 0f;
                m2[2] = .3f * screenRect.width;
                m2[3] = 0f;
                m2[4] = .65f * screenRect.width / 512f;
                m2[5] = .7f * screenRect.height;
                m2[6] = 0;
                m2[7] = 0;
                m2[8] = 1;

                path1 = SET_04_CLOUD_01;
                path2 = SET_04_CLOUD_02;
                break;
            }
            // Case 1 shares this branch with every unmatched index. The first path is not shifted,
            // so it starts at the rect's top-left corner.
            case 1:
            default: {
                m1[0] = .5f * screenRect.width / 512f;
                m1[1] = 0f;
                m1[2] = 0f;
                m1[3] = 0f;
                m1[4] = .15f * screenRect.height / 128f;
                m1[5] = 0f;
                m1[6] = 0;
                m1[7] = 0;
                m1[8] = 1;

                // With a uniform scale of 1.2*width/512 and a 0.3*width shift, x = 512 maps to 1.5
                // times the width. The right part of this path therefore extends past the rect.
                m2[0] = 1.2f * screenRect.width / 512f;
                m2[1] = 0f;
                m2[2] = .3f * screenRect.width;
                m2[3] = 0f;
                m2[4] = 1.2f * screenRect.width / 512f;
                m2[5] = .64f * screenRect.height;
                m2[6] = 0;
                m2[7] = 0;
                m2[8] = 1;

                path1 = SET_01_CLOUD_01;
                path2 = SET_01_CLOUD_02;
                break;
            }
        }

        // The gradient runs along x only, from color1 at 0 to color2 at half the width. CLAMP
        // keeps color2 for the rest of the width. Because the paths are transformed into screen
        // space before drawing, these coordinates refer to the screen. Both items share this one
        // shader instance.
        LinearGradient gradient = new LinearGradient(0f, 0f, screenRect.width * .5f, 0f, color1, color2, Shader.TileMode.CLAMP);
        // Parsing happens once per setup of a new item, because later setups reuse the stored
        // paths.
        Path p = SVGParser.parsePath(path1);

        Matrix matrix = new Matrix();
        matrix.setValues(m1);
        // Path.transform with a single argument rewrites the path in place, so the stored path
        // already holds its final screen coordinates and onDraw needs no canvas transform.
        p.transform(matrix);
        items.add(new BackCloudItem(p, gradient));

        p = SVGParser.parsePath(path2);

        // A fresh Matrix is built for the second path so that m2 fully replaces m1 rather than
        // being combined with it.
        matrix = new Matrix();
        matrix.setValues(m2);
        p.transform(matrix);
        items.add(new BackCloudItem(p, gradient));
    }

    /**
     * Refreshes only the colors. The paths keep the geometry computed from screenRect during the
     * first setup.
     */
    private void updateGradientsForBackCloudsSet() {
        // Returns early if nothing has been built yet, since there are no items to update.
        if (items == null) return;
        // One new shader is shared by every item, the same way getBackCloudsSet shares its shader.
        LinearGradient gradient = new LinearGradient(0f, 0f, screenRect.width * .5f, 0f, color1, color2, Shader.TileMode.CLAMP);
        for (BackCloudItem item : items) {
            item.gradient = gradient;
        }
    }

    @Override
    protected void setup() {
        // On the first call, the list is created before getBackCloudsSet runs, because that method
        // appends to it. On later calls, only the gradient is rebuilt, so changed color1 or color2
        // values take effect without parsing the paths again.
        if (items == null) {
            items = new ArrayList<>();
            getBackCloudsSet();
        } else {
            updateGradientsForBackCloudsSet();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // items is null until setup has run, so drawing before setup would fail here. The order is
        // fixed: the CLOUD_01 path is drawn first and the CLOUD_02 path over it.
        for (BackCloudItem item : items) {
            // The shader is set on the shared paint before each path, so whichever shader was set
            // last remains on paint after this loop.
            paint.setShader(item.gradient);
            canvas.drawPath(item.path, paint);
        }
    }

}
