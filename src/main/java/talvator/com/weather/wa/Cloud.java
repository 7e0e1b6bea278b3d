/*
 * Builds and draws cloud sprites for an animated weather scene. createItemData decodes a packed
 * flags word into a cloud's position, size, drift speed, draw priority and palette, and attaches a
 * Rain child for precipitation types. In setup, each Cloud asks getCloudFromCache for a 512×512
 * master image keyed by shape index and palette, scales it to its own rect, and onDraw blits that
 * copy. Master images are painted once from tables of 14-float circle records (getCloudData1 to 3)
 * using radial gradients. They are kept in a static list shared by every instance and are never
 * removed by this class.
 */
package talvator.com.weather.wa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.HashMap;

import talvator.com.weather.wa.animations.Animation;
import talvator.com.weather.wa.animations.SizeAnimation;

/**
 * Each instance draws one pre-rendered bitmap at its rect; the static members build the item data
 * and the shared images those bitmaps come from.
 */
public class Cloud extends WeatherItem {
    /**
     * Level sits in bits 8–15 of the flags word and is decoded as that byte minus one: HIGH (256 =
     * 1<<8) gives level 0, MIDDLE (512) gives 1 and LOW (768) gives 2; higher level numbers are
     * placed lower, drawn narrower and, for drifting types, move slower.
     */
    public static final int FLAG_LEVEL_LOW = 768;
    public static final int FLAG_LEVEL_MIDDLE = 512;
    public static final int FLAG_LEVEL_HIGH = 256;

    /**
     * Type codes occupy the low byte of the flags word, and each night code is its day counterpart
     * plus 10; createItemData and chooseColor switch on them to pick geometry, palette and any
     * Rain child.
     */
    public static final int TYPE_FEW_CLOUDS_DAY = 0;
    public static final int TYPE_SCATTERED_CLOUDS_DAY = 1;
    public static final int TYPE_BROKEN_CLOUDS_DAY = 2;
    public static final int TYPE_RAIN_CLOUD_DAY = 3;
    public static final int TYPE_SHOWER_RAIN_CLOUD_DAY = 4;
    public static final int TYPE_SNOW_CLOUD_DAY = 5;
    public static final int TYPE_SLEET_CLOUD_DAY = 6;
    public static final int TYPE_FIXED_RAIN_CLOUD_DAY = 7;
    public static final int TYPE_FIXED_SHOWER_RAIN_CLOUD_DAY = 8;
    public static final int TYPE_FIXED_SNOW_CLOUD_DAY = 9;
    public static final int TYPE_FEW_CLOUDS_NIGHT = 10;
    public static final int TYPE_SCATTERED_CLOUDS_NIGHT = 11;
    public static final int TYPE_BROKEN_CLOUDS_NIGHT = 12;
    public static final int TYPE_RAIN_CLOUD_NIGHT = 13;
    public static final int TYPE_SHOWER_RAIN_CLOUD_NIGHT = 14;
    public static final int TYPE_SNOW_CLOUD_NIGHT = 15;
    public static final int TYPE_SLEET_CLOUD_NIGHT = 16;
    public static final int TYPE_FIXED_RAIN_CLOUD_NIGHT = 17;
    public static final int TYPE_FIXED_SHOWER_RAIN_CLOUD_NIGHT = 18;
    public static final int TYPE_FIXED_SNOW_CLOUD_NIGHT = 19;

    /**
     * Palette codes double as part of the cache key in getCloudFromCache; the value 8 has no
     * constant, and any code not handled there is painted with the day-blue values.
     */
    public static final int COLOR_DAY_WHITE = 0;
    public static final int COLOR_DAY_BLUE = 1;
    public static final int COLOR_DAY_GRAY = 2;
    public static final int COLOR_DAY_BLUE_SEMI_TRANS = 3;
    public static final int COLOR_DAY_GRAY_SEMI_TRANS = 4;
    public static final int COLOR_DAY_BLUE_SEMI_TRANS_2 = 5;
    public static final int COLOR_NIGHT_WHITE = 6;
    public static final int COLOR_NIGHT_BLUE = 7;
    public static final int COLOR_NIGHT_BLUE_SEMI_TRANS = 9;
    public static final int COLOR_NIGHT_GRAY_SEMI_TRANS = 10;
    public static final int COLOR_NIGHT_BLUE_SEMI_TRANS_2 = 11;

    /**
     * Per-instance copy of the shared master, scaled to this cloud's rect in setup; it is null
     * until setup runs, so onDraw depends on setup having been called first.
     */
    private Bitmap bmp;

    /**
     * Shared by all instances: one 512×512 master per distinct (shape id, palette) pair, appended
     * on a cache miss and never removed here, so its size grows with the number of distinct pairs
     * requested.
     */
    private static final ArrayList<CachedCloud> cachedClouds = new ArrayList<>();

    /**
     * Immutable cache entry pairing a shape id and palette code with the master bitmap rendered
     * for them.
     */
    private static class CachedCloud {
        public final int ccId;
        public final int ccColor;
        public final Bitmap bmp;

        public CachedCloud(int id, int color, Bitmap bitmap) {
            ccId = id;
            ccColor = color;
            bmp = bitmap;
        }
    }

    /**
     * Returns the master image for a shape id and palette, rendering it on the first request. The
     * palette switch picks gradient stops, solid fill colour and alpha, and the id switch picks a
     * circle table. Each 14-float record is then painted in order onto a fresh 512×512 ARGB bitmap
     * before the result is cached. The supplied paint is used as scratch, so its colour and shader
     * are overwritten record by record.
     */
    private static Bitmap getCloudFromCache(int id, int color, Paint paint) {
        // Linear scan; a hit hands back the very Bitmap held in the cache, so anything drawn into
        // it would show up for every later cloud with the same key.
        for (CachedCloud cachedCloud : cachedClouds) if (cachedCloud.ccId == id && cachedCloud.ccColor == color)
            return cachedCloud.bmp;
        // Circle coordinates in all three tables are in this 512-pixel square, and setup later
        // scales the whole square to the cloud's rect.
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float[] cloudData;

        int[] cloudColors, fillColors;
        float[] cloudColorPositions, fillColorPositions;

        // These defaults stay for palettes whose case does not set them: the three night
        // semi-transparent palettes keep fill 0x2d68ca, and only the semi-transparent cases lower
        // opacity from 0xff.
        int opacity = 0xff, fill = 0x2d68ca;
        // Each palette supplies two four-stop gradients, one for circles tagged 0 and one for
        // circles tagged 1; the fill gradient's last stop is at 0.9012, so with CLAMP its last
        // colour also covers the outer tenth of the radius.
        switch (color) {
            case COLOR_DAY_WHITE:
                cloudColors = new int[] {0xffffffff, 0xfff4fdff, 0xffdcedf3, 0xffbed8e7};
                cloudColorPositions = new float[] {0f, 0.3804f, 0.6680f, 1f};
                fillColors = new int[] {0xffffffff, 0xfff4fdff, 0xffdcedf3, 0xffaabfca};
                fillColorPositions =  new float[] {0f, 0.3759f, 0.6601f, 0.9012f};
                fill = 0xbed8e7;
                break;
            // Placing default just before COLOR_DAY_BLUE makes any unknown palette code fall
            // through to the day-blue values.
            default:
            case COLOR_DAY_BLUE:
                cloudColors = new int[] {0xffffffff, 0xffe4edf0, 0xffccdde3, 0xffaec8d7};
                cloudColorPositions = new float[] {0f, 0.3804f, 0.6680f, 1f};
                fillColors = new int[] {0xffffffff, 0xffe4edf0, 0xffccdde3, 0xff9aafba};
                fillColorPositions =  new float[] {0f, 0.3759f, 0.6601f, 0.9012f};
                fill = 0xaec8d7;
                break;
            case COLOR_DAY_GRAY:
                cloudColors = new int[] {0xffefefef, 0xffd4dde0, 0xffbccdd3, 0xff9eb8c7};
                cloudColorPositions = new float[] {0f, 0.3804f, 0.6680f, 1f};
                fillColors = new int[] {0xffefefef, 0xffd4dde0, 0xffbccdd3, 0xff8a9faa};
                fillColorPositions = new float[] {0f, 0.3759f, 0.6601f, 0.9012f};
                fill = 0x9eb8c7;
                break;
            // In the semi-transparent palettes the alpha byte of every gradient stop equals
            // opacity, so solid circles built in the loop get the same transparency as gradient
            // circles.
            case COLOR_DAY_BLUE_SEMI_TRANS:
                cloudColors = new int[] {0x80ffffff, 0x80e4edf0, 0x80ccdde3, 0x80aec8d7};
                cloudColorPositions = new float[] {0f, 0.3804f, 0.6680f, 1f};
                fillColors = new int[] {0x80ffffff, 0x80e4edf0, 0x80ccdde3, 0x809aafba};
                fillColorPositions =  new float[] {0f, 0.3759f, 0.6601f, 0.9012f};
                fill = 0xaec8d7;
                opacity = 0x80;
                break;
            case COLOR_DAY_GRAY_SEMI_TRANS:
                cloudColors = new int[] {0x80efefef, 0x80d4dde0, 0x80bccdd3, 0x809eb8c7};
                cloudColorPositions = new float[] {0f, 0.3804f, 0.6680f, 1f};
                fillColors = new int[] {0x80efefef, 0x80d4dde0, 0x80bccdd3, 0x808a9faa};
                fillColorPositions =  new float[] {0f, 0.3759f, 0.6601f, 0.9012f};
                fill = 0x9eb8c7;
                opacity = 0x80;
                break;
            case COLOR_DAY_BLUE_SEMI_TRANS_2:
                cloudColors = new int[] {0xa0ffffff, 0xa0e4edf0, 0xa0ccdde3, 0xa0aec8d7};
                cloudColorPositions = new float[] {0f, 0.3804f, 0.6680f, 1f};
                fillColors = new int[] {0xa0ffffff, 0xa0e4edf0, 0xa0ccdde3, 0xa09aafba};
                fillColorPositions =  new float[] {0f, 0.3759f, 0.6601f, 0.9012f};
                fill = 0xaec8d7;
                opacity = 0xa0;
                break;
            case COLOR_NIGHT_WHITE:
                cloudColors = new int[] {0xffccefff, 0xff97caf5, 0xff7fb9f1, 0xff477fd4};
                cloudColorPositions = new float[] {0f, 0.3804f, 0.6680f, 1f};
                fillColors = new int[] {0xffccefff, 0xff97caf5, 0xff7fb9f1, 0xff477fd4};
                fillColorPositions = new float[] {0f, 0.3759f, 0.6601f, 0.9012f};
                fill = 0x477fd4;
                break;
            case COLOR_NIGHT_BLUE:
                cloudColors = new int[] {0xff9ec8f2, 0xff6aaaeb, 0xff3888e4, 0xff1b72c8};
                cloudColorPositions = new float[] {0f, 0.3804f, 0.6680f, 1f};
                fillColors = new int[] {0xff9ec8f2, 0xff6aaaeb, 0xff3888e4, 0xff1b72c8};
                fillColorPositions = new float[] {0f, 0.3759f, 0.6601f, 0.9012f};
                fill = 0x3571d3;
                break;
            case COLOR_NIGHT_BLUE_SEMI_TRANS:
                cloudColors = new int[] {0x809ec8f2, 0x8076aef4, 0x804688d4, 0x802d68ca};
                cloudColorPositions = new float[] {0f, 0.3804f, 0.6680f, 1f};
                fillColors = new int[] {0x809ec8f2, 0x8076aef4, 0x804688d4, 0x801d68ca};
                fillColorPositions = new float[] {0f, 0.3759f, 0.6601f, 0.9012f};
                opacity = 0x80;
                break;
            case COLOR_NIGHT_GRAY_SEMI_TRANS:
                cloudColors = new int[] {0x808eb8e2, 0x80669ee4, 0x803678c4, 0x802d68ca};
                cloudColorPositions = new float[] {0f, 0.3804f, 0.6680f, 1f};
                fillColors = new int[] {0x808eb8e2, 0x80669ee4, 0x803678c4, 0x801d68ca};
                fillColorPositions = new float[] {0f, 0.3759f, 0.6601f, 0.9012f};
                opacity = 0x80;
                break;
            case COLOR_NIGHT_BLUE_SEMI_TRANS_2:
                cloudColors = new int[] {0xa08eb8e2, 0xa0669ee4, 0xa03678c4, 0xa02d68ca};
                cloudColorPositions = new float[] {0f, 0.3804f, 0.6680f, 1f};
                fillColors = new int[] {0xa08eb8e2, 0xa0669ee4, 0xa03678c4, 0xa01d68ca};
                fillColorPositions = new float[] {0f, 0.3759f, 0.6601f, 0.9012f};
                opacity = 0xa0;
                break;
        }
        // Ids 2 and 3 select their own tables; every other id, including 1, 0 and negatives, gets
        // table 1. The fill colour is baked into the returned array, which is why this runs after
        // the palette switch.
        switch (id) {
            case 2:
                cloudData = getCloudData2(fill);
                break;
            case 3:
                cloudData = getCloudData3(fill);
                break;
            default:
                cloudData = getCloudData1(fill);
                break;
        }
        // One Matrix and value buffer serve every record; each record that uses a matrix rewrites
        // all nine values, and a record with flag 0 gets a new gradient with no local matrix, so
        // its centre and radius are taken directly in bitmap pixels.
        Matrix matrix = new Matrix();
        float[] mValues = new float[9];
        // Each circle takes 14 floats: kind (0 = cloud gradient, 1 = fill gradient, > 1 = solid RGB),
        // matrix flag, gradient center and radius, 6 matrix values, circle center and radius.
        for (int i = 0; i < cloudData.length; i += 14) {
            // Kind values above 1 are the RGB fill itself, written into the table by
            // getCloudDataN; every fill constant is below 2^24, so the float holds it exactly and
            // the cast gives back the same integer.
            if (cloudData[i] > 1) {
                // The alpha byte is added on top of the 24-bit RGB: fill 0xaec8d7 with opacity
                // 0x80 gives 0x80aec8d7; with opacity 0xff the shift yields the negative int
                // 0xff000000 and the sum is still 0xffaec8d7.
                paint.setColor(((int) cloudData[i]) + (opacity << 24));
                // Clearing the shader lets the solid colour show instead of the gradient left on
                // the paint by the previous record.
                paint.setShader(null);
            } else {
                RadialGradient gradient;
                // Only an exact 0 selects the cloud palette; any other kind up to 1 (the tables
                // use 1) selects the fill palette.
                if (cloudData[i] == 0)
                    gradient = new RadialGradient(cloudData[i + 2], cloudData[i + 3], cloudData[i + 4], cloudColors,
                            cloudColorPositions, Shader.TileMode.CLAMP);
                else
                    gradient = new RadialGradient(cloudData[i + 2], cloudData[i + 3], cloudData[i + 4], fillColors,
                            fillColorPositions, Shader.TileMode.CLAMP);
                // Tables store the 2×3 affine transform as scaleX, skewY, skewX, scaleY, transX,
                // transY at offsets 5–10, and these lines reorder it into the row-major layout
                // setValues expects. Example, first record of table 1: centre (110.0246, −82.8368)
                // maps to (−0.2151·110.0246 + 275.0468, 0.2151·−82.8368 + 144.2944) ≈ (251.4,
                // 126.5), and radius 179.1647 scales to about 38.5. The highlight therefore sits
                // up and right of the circle drawn at (245.7, 144.7) with radius 19.2.
                if (cloudData[i + 1] != 0f) {
                    mValues[0] = cloudData[i + 5];
                    mValues[1] = cloudData[i + 7];
                    mValues[2] = cloudData[i + 9];
                    mValues[3] = cloudData[i + 6];
                    mValues[4] = cloudData[i + 8];
                    mValues[5] = cloudData[i + 10];
                    // A fixed bottom row of 0, 0, 1 keeps the transform affine.
                    mValues[6] = 0f;
                    mValues[7] = 0f;
                    mValues[8] = 1f;
                    matrix.setValues(mValues);
                    gradient.setLocalMatrix(matrix);
                }
                paint.setShader(gradient);
            }
            // Records are painted in table order, so later circles cover earlier ones; reordering
            // a table changes which highlights and shading stay visible.
            canvas.drawCircle(cloudData[i + 11], cloudData[i + 12], cloudData[i + 13], paint);
        }
        // Stored under the requested id and palette even when a default branch chose the drawing,
        // so each unknown key gets its own entry.
        cachedClouds.add(new CachedCloud(id, color, bitmap));
        return bitmap;
    }

    /**
     * Shape 1 circle table: a flat run of 14-float records as read by getCloudFromCache, in
     * 512-pixel coordinates. Records that start with fill are plain discs with their ten gradient
     * fields zeroed. The array is rebuilt on each call, which happens only after a cache miss.
     */
    private static float[] getCloudData1(int fill) {
        return new float[] {0f, 1f, 110.0246f, -82.8368f, 179.1647f, -0.2151f, 0f, 0f, 0.2151f, 275.0468f,
            144.2944f, 245.7f, 144.7f, 19.2f, 1f, 1f, -167.0926f, 60.0572f, 223.4491f, -0.2151f, 0f, 0f, 0.2151f,
            275.0468f, 144.2944f, 299.8f, 171.8f, 19.2f, 0f, 1f, -435.5253f, 431.0920f, 179.1733f, -0.1676f, 0f,
            0f, 0.1676f, 267.9053f, 98.4786f, 336.5f, 184.9f, 15f, 0f, 1f, -144.7962f, -52.3048f, 179.1861f,
            -0.2516f, 0f, 0f, 0.2516f, 281.9217f, 181.3205f, 311.7f, 189.5f, 22.4f, fill, 0f, 0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 43.1f, 167f, 12.5f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 78.7f, 171.2f, 19.4f,
            fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 58.7f, 168f, 14.8f, 1f, 1f, 618.1315f, -283.2733f,
            433.3408f, 0.0635f, 0f, 0f, 0.0635f, 89.6901f, 126.3770f, 132.6f, 121.9f, 13.5f, 1f, 1f, 840.7599f,
            70.5449f, 433.1817f, 0.0490f, 0f, 0f, 0.0490f, 101.4671f, 101.5464f, 145.5f, 115.4f, 10.4f, 1f, 1f,
            241.4670f, -127.2040f, 433.2726f, 0.0654f, 0f, 0f, 0.0654f, 86.2708f, 129.9044f, 105.8f, 135.5f, 13.9f,
            1f, 1f, 783.7980f, -277.0609f, 433.2761f, 0.0654f, 0f, 0f, 0.0654f, 86.2708f, 129.9044f, 141.3f, 125.7f,
            13.9f, 0f, 1f, -580.7141f, 154.4525f, 179.0899f, 0.1081f, 0f, 0f, 0.1081f, 88.5241f, 136.7130f, 28.6f,
            162.6f, 9.6f, 1f, 1f, 174.3114f, -497.3787f, 433.6252f, 0.0942f, 0f, 0f, 0.0942f, 68.9050f, 175.0465f,
            90.7f, 148.3f, 20.1f, 1f, 1f, 553.3121f, -579.1233f, 433.6253f, 0.0942f, 0f, 0f, 0.0942f, 68.9050f,
            175.0465f, 126.4f, 140.6f, 20.1f, 0f, 1f, -298.8665f, -125.3561f, 179.1324f, 0.1387f, 0f, 0f, 0.1387f,
            83.7381f, 166.0680f, 46f, 160.4f, 12.4f, 0f, 1f, 949.8818f, -609.9933f, 651.8134f, 0.0894f, 0f, 0f,
            0.0894f, 99.1209f, 182.5423f, 192.3f, 151.8f, 23.8f, 0f, 1f, 137.0573f, -259.5154f, 433.4898f, 0.1447f,
            0f, 0f, 0.1447f, 85.8392f, 164.5296f, 108.5f, 160f, 30.8f, 1f, 1f, -207.2032f, -153.6838f, 223.4064f,
            0.1387f, 0f, 0f, 0.1387f, 83.7381f, 166.0680f, 62.2f, 154.2f, 12.4f, 0f, 1f, -94.6276f, -249.0313f,
            179.1907f, 0.1622f, 0f, 0f, 0.1622f, 79.0575f, 189.6900f, 68f, 163.1f, 14.5f, 0f, 1f, 429.9544f,
            -192.8366f, 433.4844f, 0.1729f, 0f, 0f, 0.1729f, 91.9211f, 158.3161f, 166.4f, 163.4f, 36.8f, 0f, 1f,
            794.6030f, -80.8361f, 433.5444f, 0.1673f, 0f, 0f, 0.1673f, 109.9332f, 162.0237f, 246.1f, 186.7f, 35.6f,
            1f, 1f, 367.1516f, 993.4418f, 574.8773f, -0.0985f, 0f, 0f, 0.0985f, 265.4604f, 83.0822f, 223.7f, 201.9f,
            21f, 1f, 1f, 509.1766f, 1840.2164f, 552.6180f, -0.0759f, 0f, 0f, 0.0759f, 248.0551f, 43.7042f, 203.7f,
            191.9f, 16.2f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 348.3f, 289.7f, 30.1f, fill, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 0f, 0f, 261.5f, 327.9f, 30.1f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 234.4f,
            343.4f, 23f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 253.4f, 304.5f, 30.1f, fill, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 0f, 0f, 129.6f, 304.5f, 30.1f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 88.3f,
            285.7f, 41f, 1f, 1f, -879.7748f, 1093.1900f, 433.3263f, -0.0985f, 0f, 0f, 0.0985f, 265.4604f, 83.0822f,
            346.5f, 211.7f, 21f, 1f, 1f, -1090.6077f, 1868.3204f, 433.7807f, -0.0759f, 0f, 0f, 0.0759f, 248.0551f,
            43.7042f, 326.5f, 201.7f, 16.2f, 1f, 1f, -1209.7860f, 1213.5203f, 433.4593f, -0.1014f, 0f, 0f, 0.1014f,
            271.1381f, 88.1795f, 388f, 232.8f, 21.6f, 1f, 1f, -667.2203f, 1063.5988f, 433.4615f, -0.1014f, 0f, 0f,
            0.1014f, 271.1381f, 88.1795f, 333f, 217.6f, 21.6f, 1f, 1f, -839.3319f, 425.9072f, 433.3756f, -0.1462f,
            0f, 0f, 0.1462f, 297.0622f, 159.2133f, 411.4f, 252.6f, 31.1f, 1f, 1f, -460.5475f, 344.2088f, 433.3750f,
            -0.1462f, 0f, 0f, 0.1462f, 297.0622f, 159.2133f, 356f, 240.7f, 31.1f, 1f, 1f, 1120.4174f, 480.6676f,
            164.9723f, -0.2151f, 0f, 0f, 0.2151f, 275.0468f, 144.2944f, 47.1f, 259.8f, 21.1f, 1f, 1f, 1341.8588f,
            745.8953f, 164.9284f, -0.1816f, 0.0536f, 0.0536f, 0.1816f, 212.4006f, 85.4966f, 24.6f, 299.3f, 18.6f,
            0f, 1f, -100.6600f, 115.2807f, 651.5814f, -0.2151f, 0f, 0f, 0.2151f, 275.0468f, 144.2944f, 276.8f,
            226.2f, 57.1f, 1f, 1f, 1559.9658f, 442.6101f, 534.4220f, -0.1415f, 0f, 0f, 0.1415f, 289.0318f,
            166.6758f, 73.7f, 258.7f, 30.1f, 0f, 1f, 1320.0248f, 548.2029f, 433.5476f, -0.1761f, 0f, 0f, 0.1761f,
            278.0341f, 155.1754f, 60.3f, 285.2f, 37.5f, 1f, 1f, 145.7868f, 127.7770f, 628.3391f, -0.2913f, 0f, 0f,
            0.2913f, 207.7392f, 128.2655f, 164f, 230.1f, 62.1f, 0f, 1f, -518.5900f, 346.4373f, 433.5812f, -0.2244f,
            0f, 0f, 0.2244f, 271.8413f, 141.8546f, 383.9f, 270.9f, 47.8f, 0f, 1f, 700.8029f, 254.7213f, 433.4689f,
            -0.2682f, 0f, 0f, 0.2682f, 261.9452f, 132.6792f, 119.1f, 255.6f, 57.1f, 0f, 1f, 106.3407f, 258.5040f,
            433.4675f, -0.2682f, 0f, 0f, 0.2682f, 261.9452f, 132.6792f, 233.2f, 261.6f, 57.1f, 0f, 1f, -120.3832f,
            312.4858f, 433.4683f, -0.2682f, 0f, 0f, 0.2682f, 261.9452f, 132.6792f, 294f, 276.1f, 57.1f, 0f, 1f,
            267.8064f, 78.5564f, 433.5754f, -0.3303f, 0f, 0f, 0.3303f, 285.1188f, 181.8232f, 184.8f, 279.8f, 70.4f,
            fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 475.9f, 368.7f, 15.5f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 366.1f, 375f, 24.2f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 431.7f, 373.9f, 24.2f,
            fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 456.6f, 369.9f, 18.4f, 1f, 1f, 710.0049f, 2606.8247f,
            433.7264f, -0.0789f, 0f, 0f, 0.0789f, 425.2598f, 90.0707f, 364.7f, 312.6f, 16.8f, 1f, 1f, 955.3470f,
            3810.9856f, 433.4532f, -0.0609f, 0f, 0f, 0.0609f, 410.3548f, 59.4493f, 348.7f, 304.5f, 13f, 1f, 1f,
            326.5692f, 2674.1484f, 433.4519f, -0.0813f, 0f, 0f, 0.0813f, 429.2176f, 94.7518f, 398f, 329.5f, 17.3f,
            1f, 1f, 869.1249f, 2524.2317f, 433.4547f, -0.0813f, 0f, 0f, 0.0813f, 429.2176f, 94.7518f, 353.9f,
            317.3f, 17.3f, 0f, 1f, -529.2764f, 1849.2688f, 179.1372f, -0.1344f, 0f, 0f, 0.1344f, 426.4386f,
            103.1960f, 494f, 363.1f, 12f, 1f, 1f, 227.5498f, 1440.4790f, 433.4376f, -0.1172f, 0f, 0f, 0.1172f,
            450.1516f, 151.5545f, 416.8f, 345.3f, 25f, 1f, 1f, 606.3886f, 1358.7683f, 433.4374f, -0.1172f, 0f, 0f,
            0.1172f, 450.1516f, 151.5545f, 372.4f, 335.7f, 25f, 0f, 1f, -260.7223f, 1193.0325f, 179.1218f, -0.1725f,
            0f, 0f, 0.1725f, 432.0336f, 140.0596f, 472.4f, 360.5f, 15.4f, 0f, 1f, 1008.0873f, 1434.4896f, 651.6970f,
            -0.1112f, 0f, 0f, 0.1112f, 412.8169f, 160.6338f, 290.5f, 349.7f, 29.5f, 0f, 1f, 176.3824f, 1007.2841f,
            433.6167f, -0.1799f, 0f, 0f, 0.1799f, 429.9108f, 137.6563f, 394.7f, 360f, 38.3f, 1f, 1f, -169.0635f,
            1164.7058f, 223.3938f, -0.1725f, 0f, 0f, 0.1725f, 432.0336f, 140.0596f, 452.2f, 352.7f, 15.4f, 0f, 1f,
            -61.0317f, 879.4620f, 179.2063f, -0.2017f, 0f, 0f, 0.2017f, 438.0550f, 169.2361f, 445f, 363.7f, 18f, 0f, 1f,
            461.7765f, 866.0980f, 433.5320f, -0.2150f, 0f, 0f, 0.2150f, 422.1116f, 130.1644f, 322.6f, 364.2f, 45.8f
        };
    }

    /**
     * Shape 2 table in the same 14-float layout; many of its matrices have nonzero skew terms
     * (e.g. 0.1593, −0.0355, 0.0355, 0.1593), so those gradients are rotated or mirrored as well
     * as scaled.
     */
    private static float[] getCloudData2(int fill) {
        return new float[] {
            0f, 1f, 1041.6127f, 358.5475f, 163.5419f, 0.1593f, -0.0355f, 0.0355f, 0.1593f, 40.5740f,
            133.6237f, 225.8f, 165.2f, 13.3f, 0f, 1f, 957.8566f, 35.4790f, 163.5830f, 0.2044f, -0.0455f, 0.0455f,
            0.2044f, 42.6705f, 178.7716f, 248.5f, 157.2f, 17.1f, 1f, 1f, 1041.5576f, 9.5921f, 204.0158f, 0.2044f,
            -0.0455f, 0.0455f, 0.2044f, 42.6705f, 178.7716f, 268.5f, 143.8f, 17.1f, 0f, 1f, 960.8387f, -115.6020f,
            163.5162f, 0.2392f, -0.0533f, 0.0533f, 0.2392f, 45.4115f, 215.7136f, 279f, 154.1f, 20f, fill, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 459.1f, 343.1f, 24.1f, 0f, 1f, -279.5714f, 938.9051f, 163.5872f,
            -0.2227f, -0.0512f, -0.0512f, 0.2227f, 483.5487f, 101.5761f, 488.4f, 341f, 18.6f, fill, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 0f, 0f, 390.4f, 335.6f, 37.5f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 429.4f,
            338.2f, 28.6f, 0f, 1f, -79.9306f, 486.4963f, 163.5247f, -0.2859f, -0.0658f, -0.0658f, 0.2859f, 477.8298f,
            164.5837f, 456.7f, 329.5f, 23.9f, 1f, 1f, 3.7524f, 460.6509f, 203.9427f, -0.2859f, -0.0658f, -0.0658f,
            0.2859f, 477.8298f, 164.5837f, 428.8f, 310.6f, 23.9f, 0f, 1f, 81.3699f, 271.5194f, 163.5572f, -0.3344f,
            -0.0769f, -0.0769f, 0.3344f, 476.1758f, 216.2779f, 414f, 324.9f, 27.9f, 1f, 1f, 2078.3145f, 879.1772f,
            524.8676f, 0.1343f, 0f, 0f, 0.1343f, 97.5371f, 37.5146f, 383.7f, 181.7f, 26.1f, fill, 0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 51.3f, 300.9f, 24.1f, 0f, 1f, -298.6182f, 902.6797f, 163.5309f, 0.2258f, -0.0356f,
            0.0356f, 0.2258f, 49.3585f, 65.7293f, 22.3f, 296.8f, 18.6f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
            0f, 120.4f, 298.2f, 37.5f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 81.3f, 298.1f, 28.6f, 0f, 1f,
            -88.2535f, 457.1086f, 163.5300f, 0.2898f, -0.0456f, 0.0456f, 0.2898f, 48.9241f, 129.7007f, 54.7f, 287.5f,
            23.9f, 1f, 1f, -4.5816f, 431.2287f, 203.9489f, 0.2898f, -0.0456f, 0.0456f, 0.2898f, 48.9241f, 129.7007f,
            83.8f, 270.7f, 23.9f, 0f, 1f, 70.3152f, 247.3058f, 163.5324f, 0.3390f, -0.0534f, 0.0534f, 0.3390f,
            48.1937f, 180.8525f, 97.6f, 285.9f, 27.9f, 1f, 1f, 2694.8480f, 1678.1837f, 503.9883f, 0.1036f, 0f, 0f,
            0.1036f, 122.2251f, -15.2336f, 408.6f, 169.2f, 20.1f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
            228.6f, 290.9f, 37.5f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 346.7f, 309.3f, 37.5f, 1f, 1f,
            939.8679f, 970.2485f, 395.6277f, 0.1343f, 0f, 0f, 0.1343f, 97.5371f, 37.5146f, 230.8f, 193.9f, 26.1f, 1f,
            1f, 1235.8485f, 1703.8120f, 395.6075f, 0.1036f, 0f, 0f, 0.1036f, 122.2251f, -15.2336f, 255.7f, 181.4f,
            20.1f, 1f, 1f, 590.8032f, 1073.5702f, 395.6174f, 0.1383f, 0f, 0f, 0.1383f, 90.1533f, 44.8247f, 179.1f,
            220.2f, 26.9f, 1f, 1f, 1086.0034f, 936.7388f, 395.6174f, 0.1383f, 0f, 0f, 0.1383f, 90.1533f, 44.8247f,
            247.6f, 201.2f, 26.9f, 1f, 1f, 428.9634f, 326.7175f, 395.7457f, 0.1993f, 0f, 0f, 0.1993f, 54.0505f,
            140.9447f, 150f, 244.8f, 38.8f, 1f, 1f, 774.8577f, 252.1127f, 395.7457f, 0.1993f, 0f, 0f, 0.1993f,
            54.0505f, 140.9447f, 218.9f, 229.9f, 38.8f, 0f, 1f, 710.3959f, 67.9407f, 594.8521f, 0.2933f, 0f, 0f,
            0.2933f, 84.3906f, 120.9163f, 317.5f, 211.9f, 71.1f, 0f, 1f, 291.1972f, 278.3111f, 395.6779f, 0.3061f,
            0f, 0f, 0.3061f, 89.6939f, 118.5210f, 184.2f, 267.5f, 59.5f, 0f, 1f, 736.5695f, 210.1473f, 395.7338f,
            0.3657f, 0f, 0f, 0.3657f, 102.1519f, 104.9705f, 371.8f, 256f, 71.1f, 0f, 1f, 529.5822f, 259.4299f,
            395.7333f, 0.3657f, 0f, 0f, 0.3657f, 102.1519f, 104.9705f, 296.1f, 274f, 71.1f, 0f, 1f, -725.9778f,
            -1.1346f, 163.5354f, -0.1387f, -0.0319f, -0.0319f, 0.1387f, 313.9768f, 286.1300f, 408.9f, 319.1f, 11.6f,
            0f, 1f, 1810.5776f, 584.6245f, 163.5630f, 0.1166f, -0.0268f, 0.0268f, 0.1166f, -26.0788f, 303.9668f,
            205.6f, 332f, 9.7f, 0f, 1f, 2519.9830f, 380.4047f, 163.5631f, 0.1166f, -0.0268f, 0.0268f, 0.1166f,
            -26.0788f, 303.9668f, 282.8f, 289.2f, 9.7f, 0f, 1f, 3240.1726f, 1040.2133f, 163.5631f, 0.1166f,
            -0.0268f, 0.0268f, 0.1166f, -26.0788f, 303.9668f, 384.5f, 346.8f, 9.7f, 0f, 1f, 2503.2166f, 990.9626f,
            163.5630f, 0.1166f, -0.0268f, 0.0268f, 0.1166f, -26.0788f, 303.9668f, 297.3f, 360.8f, 9.7f, 0f, 1f,
            3173.4858f, 479.1225f, 163.5631f, 0.1166f, -0.0268f, 0.0268f, 0.1166f, -26.0788f, 303.9668f, 361.7f,
            283.2f, 9.7f, 0f, 1f, 1626.7720f, 728.4710f, 163.5811f, 0.1860f, -0.0428f, 0.0428f, 0.1860f, -119.1529f,
            249.4202f, 222.4f, 328.7f, 15.5f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 282f, 337.6f, 30.1f,
            0f, 1f, -109.8331f, 378.8820f, 163.5194f, -0.2277f, -0.0524f, -0.0524f, 0.2277f, 392.0821f, 212.0697f,
            387.7f, 320.5f, 19f, 0f, 1f, -12.8434f, 326.5516f, 163.5200f, -0.2277f, -0.0524f, -0.0524f, 0.2277f,
            392.0821f, 212.0697f, 368.3f, 303.5f, 19f, 0f, 1f, 1053.6346f, 1277.9436f, 163.5560f, 0.2775f, -0.0638f,
            0.0638f, 0.2775f, -140.0086f, 27.6473f, 245.6f, 335f, 23.2f, 0f, 1f, 141.2464f, 547.2396f, 163.5517f,
            -0.3043f, -0.0700f, -0.0700f, 0.3043f, 466.7554f, 149.0254f, 372.7f, 327.5f, 25.4f, 0f, 1f, 963.5325f,
            753.1575f, 163.5684f, 0.3561f, -0.0819f, 0.0819f, 0.3561f, -134.6734f, 105.7687f, 285.1f, 320.6f, 29.8f,
            0f, 1f, 280.1855f, 275.2401f, 86.1210f, 1.2117f, 0f, 0f, 1.2117f, 4.0326f, -73.7793f, 338.2f, 314.9f,
            34.8f, 0f, 1f, 1103.9381f, 783.4568f, 163.4939f, 0.3043f, -0.0700f, 0.0700f, 0.3043f, -91.0535f,
            149.0254f, 301.8f, 336.6f, 25.4f
        };
    }

    /**
     * Shape 3 table in the same layout. Its gradient centres lie far outside the 512 square and
     * are brought back by each record's matrix. For the first record, (−9487.84, 2431.10) maps to
     * about (−0.0571·−9487.84 − 112.87, 0.0571·2431.10 + 81.78) ≈ (428.9, 220.6), next to its
     * circle at (426.1, 231).
     */
    private static float[] getCloudData3(int fill) {
        return new float[] {
            1f, 1f, -9487.8400f, 2431.0986f, 490.6699f, -0.0571f, 0f, 0f, 0.0571f, -112.8672f, 81.7768f, 426.1f,
            231f, 10.4f, 1f, 1f, -12318.7030f, 3700.8047f, 471.6621f, -0.0440f, 0f, 0f, 0.0440f, -122.9743f,
            58.9645f, 416.2f, 226f, 8f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 487.7f, 274.4f, 14.9f, fill,
            0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 440.8f, 281.7f, 14.9f, 1f, 1f, -10552.1110f, 2516.2350f,
            369.8512f, -0.0571f, 0f, 0f, 0.0571f, -112.8672f, 81.7768f, 486.9f, 235.8f, 10.4f, 1f, 1f, -13684.1080f,
            3724.7925f, 370.2296f, -0.0440f, 0f, 0f, 0.0440f, -122.9743f, 58.9645f, 477f, 230.9f, 8f, 1f, 1f,
            -10081.4690f, 2435.0212f, 369.8452f, -0.0588f, 0f, 0f, 0.0588f, -109.7245f, 84.8807f, 480.2f, 238.7f,
            10.7f, 1f, 1f, -6964.0396f, 1289.9065f, 370.1194f, -0.0847f, 0f, 0f, 0.0847f, -94.1218f, 125.4881f,
            491.6f, 250.1f, 15.4f, 1f, 1f, -3219.3647f, 620.2958f, 536.1873f, -0.1689f, 0f, 0f, 0.1689f, -146.5402f,
            108.1805f, 396.6f, 244.9f, 30.7f, 0f, 1f, -3003.8413f, 770.6877f, 369.9117f, -0.1555f, 0f, 0f, 0.1555f,
            -115.0511f, 110.6755f, 374.4f, 257.6f, 28.3f, 0f, 1f, -3511.1404f, 773.9155f, 369.9113f, -0.1555f, 0f,
            0f, 0.1555f, -115.0511f, 110.6755f, 430.8f, 260.5f, 28.3f, 0f, 1f, -3704.6204f, 819.9811f, 369.9113f,
            -0.1555f, 0f, 0f, 0.1555f, -115.0511f, 110.6755f, 460.9f, 267.7f, 28.3f, 0f, 1f, -2685.8718f, 494.6084f,
            370.0125f, -0.1915f, 0f, 0f, 0.1915f, -101.6025f, 139.1520f, 406.9f, 269.5f, 34.8f, 1f, 1f, -6404.0835f,
            763.1910f, 490.6699f, -0.0571f, 0f, 0f, 0.0571f, -112.8672f, 81.7768f, 250f, 135.7f, 10.4f, 1f, 1f,
            -8316.8230f, 1536.3202f, 471.6541f, -0.0440f, 0f, 0f, 0.0440f, -122.9743f, 58.9645f, 240.1f, 130.8f,
            8f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 311.7f, 179.1f, 14.9f, fill, 0f, 0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 264.7f, 186.5f, 14.9f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 203.5f, 186.5f,
            14.9f, 1f, 1f, -7468.3545f, 848.3322f, 369.8477f, -0.0571f, 0f, 0f, 0.0571f, -112.8672f, 81.7768f, 310.8f,
            140.6f, 10.4f, 1f, 1f, -9682.2295f, 1560.3033f, 370.2323f, -0.0440f, 0f, 0f, 0.0440f, -122.9743f,
            58.9645f, 300.9f, 135.6f, 8f, 1f, 1f, -7086.8667f, 815.3354f, 369.8466f, -0.0588f, 0f, 0f, 0.0588f,
            -109.7245f, 84.8807f, 304.1f, 143.5f, 10.7f, 1f, 1f, -4885.1410f, 165.4998f, 370.1162f, -0.0847f, 0f, 0f,
            0.0847f, -94.1218f, 125.4881f, 315.5f, 154.9f, 15.4f, 1f, 1f, -2176.8394f, 56.4280f, 536.1873f, -0.1689f,
            0f, 0f, 0.1689f, -146.5402f, 108.1805f, 220.5f, 149.7f, 30.7f, 0f, 1f, -1871.4761f, 158.2294f,
            369.9099f, -0.1555f, 0f, 0f, 0.1555f, -115.0511f, 110.6755f, 198.3f, 162.3f, 28.3f, 0f, 1f, -2378.7761f,
            161.4555f, 369.9109f, -0.1555f, 0f, 0f, 0.1555f, -115.0511f, 110.6755f, 254.7f, 165.3f, 28.3f, 0f, 1f,
            -2572.2568f, 207.5229f, 369.9113f, -0.1555f, 0f, 0f, 0.1555f, -115.0511f, 110.6755f, 284.8f, 172.4f,
            28.3f, 0f, 1f, -1766.3810f, -2.7155f, 370.0125f, -0.1915f, 0f, 0f, 0.1915f, -101.6025f, 139.1520f,
            230.8f, 174.2f, 34.8f, 1f, 1f, -5776.9175f, 1487.6104f, 490.6044f, -0.0777f, 0f, 0f, 0.0777f, -128.1737f,
            71.9122f, 316.9f, 201.6f, 14.1f, 1f, 1f, -7502.8240f, 2472.1138f, 471.3922f, -0.0599f, 0f, 0f, 0.0599f,
            -142.1144f, 41.0629f, 303.4f, 194.8f, 10.9f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 400.8f, 260.7f,
            20.3f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 336.9f, 270.6f, 20.3f, fill, 0f, 0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 253.6f, 270.6f, 20.3f, 1f, 1f, -6841.0537f, 1572.7368f, 369.8053f, -0.0777f, 0f, 0f,
            0.0777f, -128.1737f, 71.9122f, 399.6f, 208.2f, 14.1f, 1f, 1f, -8867.4600f, 2496.0845f, 370.0215f,
            -0.0599f, 0f, 0f, 0.0599f, -142.1144f, 41.0629f, 386.1f, 201.5f, 10.9f, 1f, 1f, -6477.5127f, 1520.3452f,
            369.8603f, -0.0800f, 0f, 0f, 0.0800f, -123.7945f, 76.0321f, 390.5f, 212.2f, 14.5f, 1f, 1f, -4463.8867f,
            650.3931f, 369.9334f, -0.1153f, 0f, 0f, 0.1153f, -103.0459f, 131.7628f, 406f, 227.7f, 21f, 1f, 1f,
            -1961.9976f, 305.4966f, 536.4313f, -0.2297f, 0f, 0f, 0.2297f, -173.0790f, 106.9267f, 276.8f, 220.6f,
            41.8f, 0f, 1f, -1638.9140f, 427.5569f, 370.0378f, -0.2115f, 0f, 0f, 0.2115f, -130.4889f, 110.5753f,
            246.5f, 237.8f, 38.5f, 0f, 1f, -2146.3877f, 430.7849f, 370.0384f, -0.2115f, 0f, 0f, 0.2115f,
            -130.4889f, 110.5753f, 323.3f, 241.8f, 38.5f, 0f, 1f, -2339.9353f, 476.8677f, 370.0374f, -0.2115f, 0f,
            0f, 0.2115f, -130.4889f, 110.5753f, 364.2f, 251.6f, 38.5f, 0f, 1f, -1580.4116f, 212.2162f, 369.9470f,
            -0.2606f, 0f, 0f, 0.2606f, -113.1313f, 150.2608f, 290.7f, 254f, 47.4f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 434.5f, 323.3f, 18.2f, 0f, 1f, 1531.2618f, 491.3307f, 370.0081f, 0.2333f, 0f, 0f, 0.2333f,
            36.7852f, 150.4299f, 401.2f, 308.4f, 42.4f, 1f, 1f, 1844.1632f, 1433.3969f, 490.9202f, 0.1127f, 0f, 0f,
            0.1127f, 126.7061f, 70.0803f, 340f, 252.1f, 20.5f, 1f, 1f, 2379.3000f, 2398.4832f, 471.5971f, 0.0869f,
            0f, 0f, 0.0869f, 147.2134f, 25.5804f, 359.6f, 242.3f, 15.8f, 1f, 1f, 2634.4360f, 2616.2815f, 471.5948f,
            0.0869f, 0f, 0f, 0.0869f, 147.2134f, 25.5804f, 381.8f, 261.2f, 15.8f, 1f, 1f, 1318.9625f, 1981.8575f,
            471.5226f, 0.1248f, 0f, 0f, 0.1248f, 232.2067f, -1.6574f, 404.9f, 257.6f, 22.7f, fill, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 0f, 84.5f, 330.1f, 18.9f, 0f, 1f, -346.4903f, 1151.7332f, 152.8943f, 0.1919f, 0f,
            0f, 0.1919f, 124.6375f, 88.4365f, 62.5f, 323.3f, 14.6f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
            218.3f, 337.9f, 29.5f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 138.4f, 336.4f, 29.5f, fill, 0f,
            0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 108.1f, 331.6f, 22.5f, fill, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
            0f, 311f, 352.3f, 29.5f, 1f, 1f, 779.3481f, 1518.5774f, 370.0398f, 0.1127f, 0f, 0f, 0.1127f, 126.7061f,
            70.0803f, 220f, 261.7f, 20.5f, 1f, 1f, 1014.0742f, 2422.4660f, 370.1808f, 0.0869f, 0f, 0f, 0.0869f,
            147.2134f, 25.5804f, 239.6f, 251.9f, 15.8f, 1f, 1f, 456.1764f, 1590.6353f, 369.8937f, 0.1161f, 0f, 0f,
            0.1161f, 120.8408f, 76.5506f, 179.5f, 282.3f, 21.1f, 1f, 1f, 919.1750f, 1462.7002f, 369.8937f, 0.1161f,
            0f, 0f, 0.1161f, 120.8408f, 76.5506f, 233.2f, 267.5f, 21.1f, 1f, 1f, 346.5429f, 681.8218f, 370.0306f,
            0.1673f, 0f, 0f, 0.1673f, 90.4597f, 157.1697f, 156.6f, 301.6f, 30.4f, 1f, 1f, 669.9608f, 612.0657f,
            370.0302f, 0.1673f, 0f, 0f, 0.1673f, 90.4597f, 157.1697f, 210.7f, 290f, 30.4f, 0f, 1f, -132.5043f,
            658.1341f, 152.9422f, 0.2462f, 0f, 0f, 0.2462f, 115.8304f, 140.2561f, 88.8f, 320.1f, 18.7f, 0f, 1f,
            620.8636f, 324.1063f, 556.2150f, 0.2462f, 0f, 0f, 0.2462f, 115.8304f, 140.2561f, 288.1f, 275.9f, 55.8f,
            0f, 1f, 231.0273f, 511.9208f, 370.0413f, 0.2569f, 0f, 0f, 0.2569f, 119.9211f, 137.8839f, 183.5f, 319.5f,
            46.7f, 1f, 1f, -54.2428f, 633.9476f, 190.7442f, 0.2462f, 0f, 0f, 0.2462f, 115.8304f, 140.2561f,
            113.4f, 310.6f, 18.7f, 0f, 1f, 23.6552f, 415.3972f, 152.8956f, 0.2881f, 0f, 0f, 0.2881f, 108.8611f,
            183.5460f, 122.2f, 324.1f, 21.9f, 0f, 1f, 650.1812f, 407.7585f, 369.9974f, 0.3070f, 0f, 0f, 0.3070f,
            130.9039f, 127.0326f, 330.8f, 310.5f, 55.8f, 0f, 1f, 966.2825f, 776.1008f, 370.0255f, 0.2141f, 0f, 0f,
            0.2141f, 57.7040f, 114.2172f, 264.8f, 321f, 38.9f
        };
    }

    /**
     * Builds the data for one cloud from a packed flags word: bits 0–7 type, bits 8–15 level plus
     * one, bits 16–23 column index, bits 24–31 column count. The parent's screen rect is split
     * into equal columns, and the cloud is centred in its column unless inverse is set. Width,
     * vertical position, speed and priority come from the type's case. Precipitation types then
     * get a Rain child built from this cloud's data.
     */
    public static WeatherItemData createItemData(WeatherItemData parent, int flags, boolean inverse) {
        // A level byte of 0 decodes to −1; none of the width scalings match it, so the cloud keeps
        // full width and its row sits above level 0's.
        int level = ((flags >> 8) & 0xff) - 1;
        int type = flags & 0xff;
        int color = chooseColor(type);
        float x, y, w, h, s;
        // Drifting clouds get priority 30 plus level (30, 31, 32 for HIGH, MIDDLE, LOW); the fixed
        // types override it below with 20 or 40.
        int l = level + 30;
        RectF rect = parent.getScreenRect();
        // Column width as a float; the top byte must hold a positive count, since a zero count
        // makes this division give Infinity and carries Infinity or NaN into x.
        float fW = rect.width / (flags >> 24);
        // Left edge of the chosen column. Example: width 1000 with flags 4<<24 | 1<<16 gives fW =
        // 250 and xPos = rect.x + 250.
        float xPos = rect.x + ((flags >> 16) & 0xff) * fW;
        // default is grouped with the few-clouds cases, so an unrecognised type is laid out like
        // few clouds, takes day blue from chooseColor and gets no Rain child.
        switch (type) {
            default:
            case TYPE_FEW_CLOUDS_DAY:
            case TYPE_FEW_CLOUDS_NIGHT:
                // Few-clouds width is 29–32% of screen width, times 0.8 at level 1 and 0.6 at
                // level 2; a 1000-pixel width gives 174–192 at level 2.
                w = randomFloat(rect.width * 0.29f, rect.width * 0.32f);
                if (level == 1) w *= 0.8f;
                else if (level == 2) w *= 0.6f;
                // With inverse, x = −w puts the cloud's right edge at x = 0 whatever the column.
                // Otherwise it is centred: w = 300 in a 250-wide column at xPos 250 gives x = 250
                // + (250 − 300)/2 = 225.
                x = inverse ? -w : xPos + ((fW - w) / 2f);
                // Rows step down by 16% of the height per level from a 10% margin: with rect.y 0
                // and height 800, levels 0, 1, 2 start at 80, 208 and 336.
                y = rect.y + (rect.height * 0.1f) + ((rect.height * 0.16f) * level);
                // Speed scales with screen width and drops by 0.008·width per level: 35, 27 and 19
                // for a 1000-pixel width.
                s = (rect.width) * (0.035f - level * 0.008f);
                break;
            case TYPE_RAIN_CLOUD_DAY:
            case TYPE_SHOWER_RAIN_CLOUD_DAY:
            case TYPE_SNOW_CLOUD_DAY:
            case TYPE_SLEET_CLOUD_DAY:
            case TYPE_RAIN_CLOUD_NIGHT:
            case TYPE_SHOWER_RAIN_CLOUD_NIGHT:
            case TYPE_SNOW_CLOUD_NIGHT:
            case TYPE_SLEET_CLOUD_NIGHT:
                w = randomFloat(rect.width * 0.36f, rect.width * 0.4f);
                if (level == 1) w *= 0.85f;
                else if (level == 2) w *= 0.75f;
                x = inverse ? -w : xPos + ((fW - w) / 2f);
                // Precipitation clouds start at the rect's top edge and step down by a fifth of
                // the height per level.
                y = rect.y + (rect.height * 0.0f) + ((rect.height * 0.2f) * level);
                // 16, 12 and 8 per 1000 pixels of width at levels 0, 1 and 2, less than half the
                // few-clouds speeds.
                s = (rect.width) * (0.016f - level * 0.004f);
                break;
            case TYPE_SCATTERED_CLOUDS_DAY:
            case TYPE_SCATTERED_CLOUDS_NIGHT:
                // Example: a 1000×800 rect at the origin with flags 4<<24 | 1<<16 |
                // FLAG_LEVEL_MIDDLE | TYPE_SCATTERED_CLOUDS_DAY gives w between 297.5 and 323
                // after the 0.85 scaling, y = 72 + 112 = 184, s = 27 and priority 31.
                w = randomFloat(rect.width * 0.35f, rect.width * 0.38f);
                if (level == 1) w *= 0.85f;
                else if (level == 2) w *= 0.7f;
                x = inverse ? -w : xPos + ((fW - w) / 2f);
                y = rect.y + (rect.height * 0.09f) + ((rect.height * 0.14f) * level);
                s = (rect.width) * (0.035f - level * 0.008f);
                break;
            case TYPE_BROKEN_CLOUDS_DAY:
            case TYPE_BROKEN_CLOUDS_NIGHT:
                w = randomFloat(rect.width * 0.36f, rect.width * 0.4f);
                if (level == 1) w *= 0.8f;
                else if (level == 2) w *= 0.7f;
                x = inverse ? -w : xPos + ((fW - w) / 2f);
                y = rect.y + (rect.height * 0.08f) + ((rect.height * 0.16f) * level);
                // Broken clouds slow from 0.024·width at level 0 to 0.008·width at level 2, a
                // third of the level-0 speed.
                s = (rect.width) * (0.024f - level * 0.008f);
                break;
            // Fixed clouds never drift (speed 0), start 20% of the height above the rect's top and
            // get priority 20 at every level.
            case TYPE_FIXED_RAIN_CLOUD_DAY:
            case TYPE_FIXED_RAIN_CLOUD_NIGHT:
                w = randomFloat(rect.width * 0.5f, rect.width * 0.6f);
                if (level == 1) w *= 0.8f;
                else if (level == 2) w *= 0.7f;
                x = inverse ? -w : xPos + ((fW - w) / 2f);
                y = rect.y - (rect.height * 0.2f) + ((rect.height * 0.28f) * level);
                s = 0;
                l = 20;
                break;
            case TYPE_FIXED_SHOWER_RAIN_CLOUD_DAY:
            case TYPE_FIXED_SHOWER_RAIN_CLOUD_NIGHT:
                w = randomFloat(rect.width * 0.55f, rect.width * 0.65f);
                if (level == 1) w *= 0.9f;
                else if (level == 2) w *= 0.8f;
                x = inverse ? -w : xPos + ((fW - w) / 2f);
                y = rect.y - (rect.height * 0.2f) + ((rect.height * 0.28f) * level);
                s = 0;
                l = 20;
                break;
            case TYPE_FIXED_SNOW_CLOUD_DAY:
            case TYPE_FIXED_SNOW_CLOUD_NIGHT:
                w = randomFloat(rect.width * 0.4f, rect.width * 0.5f);
                if (level == 1) w *= 0.85f;
                else if (level == 2) w *= 0.75f;
                x = inverse ? -w : xPos + ((fW - w) / 2f);
                // Fixed snow clouds start just above the top and use a larger row step (39% of
                // height), with priority 40, higher than the 29–32 of drifting clouds.
                y = rect.y - (rect.height * 0.02f) + ((rect.height * 0.39f) * level);
                s = 0;
                l = 40;
                break;
        }
        // Height equals width because the master image is square, so the 512×512 bitmap scales
        // without distortion.
        h = w;
        WeatherItemData data = new WeatherItemData();
        // The whole flags word is kept as the seed, and the palette code from chooseColor is
        // stored through setAlpha. setDrawIndex records a random shape index; getCloudFromCache
        // treats 2 and 3 as their own tables and any other value as table 1.
        data.setRect(new RectF(x, y, w, h))
                .setScreenRect(rect)
                .setSpeed(s)
                .setSeed(flags)
                .setTypeName("Cloud")
                .setAlpha(color)
                .setPriority(l)
                .setDrawIndex(randomInt(1, 4));
        // Each ternary just resolves to its case's day or night Rain code: 0–3 by day and 10–13 by
        // night for rain, shower, snow and sleet. The child is created after all setters have run,
        // so it receives this cloud's finished data as parent. Fixed and plain types add no child.
        switch (type) {
            case TYPE_RAIN_CLOUD_DAY:
                data.addInner(Rain.createItemData(data, type == TYPE_RAIN_CLOUD_DAY ? 0 : 10, inverse));
                break;
            case TYPE_RAIN_CLOUD_NIGHT:
                data.addInner(Rain.createItemData(data, type == TYPE_RAIN_CLOUD_DAY ? 0 : 10, inverse));
                break;
                case TYPE_SHOWER_RAIN_CLOUD_DAY:
                case TYPE_SHOWER_RAIN_CLOUD_NIGHT:
                    data.addInner(Rain.createItemData(data, type == TYPE_SHOWER_RAIN_CLOUD_DAY ? 1 : 11, inverse));
                    break;
                case TYPE_SNOW_CLOUD_DAY:
                case TYPE_SNOW_CLOUD_NIGHT:
                    data.addInner(Rain.createItemData(data, type == TYPE_SNOW_CLOUD_DAY ? 2 : 12, inverse));
                    break;
                    case TYPE_SLEET_CLOUD_DAY:
                    case TYPE_SLEET_CLOUD_NIGHT:
                        data.addInner(Rain.createItemData(data, type == TYPE_SLEET_CLOUD_DAY ? 3 : 13, inverse));
                        break;
        }
        return data;
    }

    /**
     * Maps a type code to a palette code, choosing at random where a type allows more than one
     * look; because the result is part of the cache key, each palette a type can yield may add
     * another cached master.
     */
    private static int chooseColor(int type) {
        // Masking changes nothing for callers that already pass the low byte, as createItemData
        // does.
        switch (type & 0xff) {
            case TYPE_FEW_CLOUDS_DAY:
                return COLOR_DAY_WHITE;
            case TYPE_SCATTERED_CLOUDS_DAY:
                return randomInt(0, 2) == 0 ? COLOR_DAY_WHITE : COLOR_DAY_BLUE;
            case TYPE_BROKEN_CLOUDS_DAY:
                // Broken day clouds choose among three palettes from r; any r other than 0 or 1
                // falls to gray.
                int r = randomInt(0, 3);
                return r == 0 ? COLOR_DAY_WHITE : (r == 1 ? COLOR_DAY_BLUE : COLOR_DAY_GRAY);
            case TYPE_RAIN_CLOUD_DAY:
            case TYPE_SNOW_CLOUD_DAY:
            case TYPE_SLEET_CLOUD_DAY:
                return randomInt(0, 2) == 0 ? COLOR_DAY_BLUE : COLOR_DAY_GRAY;
            case TYPE_SHOWER_RAIN_CLOUD_DAY:
                return COLOR_DAY_GRAY;
            case TYPE_FIXED_RAIN_CLOUD_DAY:
                return COLOR_DAY_BLUE_SEMI_TRANS;
            case TYPE_FIXED_SHOWER_RAIN_CLOUD_DAY:
                return COLOR_DAY_GRAY_SEMI_TRANS;
            case TYPE_FIXED_SNOW_CLOUD_DAY:
                return COLOR_DAY_BLUE_SEMI_TRANS_2;
            case TYPE_FEW_CLOUDS_NIGHT:
                return COLOR_NIGHT_WHITE;
            case TYPE_SCATTERED_CLOUDS_NIGHT:
                return randomInt(0, 2) == 0 ? COLOR_NIGHT_WHITE : COLOR_NIGHT_BLUE;
            case TYPE_BROKEN_CLOUDS_NIGHT:
                return randomInt(0, 2) == 0 ? COLOR_NIGHT_WHITE : COLOR_NIGHT_BLUE;
            case TYPE_RAIN_CLOUD_NIGHT:
            case TYPE_SHOWER_RAIN_CLOUD_NIGHT:
            case TYPE_SNOW_CLOUD_NIGHT:
            case TYPE_SLEET_CLOUD_NIGHT:
                return COLOR_NIGHT_BLUE;
            case TYPE_FIXED_RAIN_CLOUD_NIGHT:
                return COLOR_NIGHT_BLUE_SEMI_TRANS;
            case TYPE_FIXED_SHOWER_RAIN_CLOUD_NIGHT:
                return COLOR_NIGHT_GRAY_SEMI_TRANS;
            case TYPE_FIXED_SNOW_CLOUD_NIGHT:
                return COLOR_NIGHT_BLUE_SEMI_TRANS_2;
            // Unknown types get day blue, which is also the palette getCloudFromCache falls back
            // to.
            default:
                return COLOR_DAY_BLUE;
        }
    }

    /**
     * Built from data made by createItemData; the bitmap does not exist until setup runs.
     */
    public Cloud(WeatherItemData data, WeatherItem parent) {
        super(data, parent);
        useColor = false;
    }

    /**
     * Uses the inherited drawIndex as the shape id and opacity as the palette key, so opacity must
     * hold one of the COLOR_ codes. The shared master is fetched or rendered first, then scaled
     * into this cloud's own bitmap, leaving the cached master untouched.
     */
    @Override
    protected void setup() {
        // The rect size is truncated to whole pixels, and createScaledBitmap rejects a width or
        // height below 1, so the rect must be at least one pixel each way; filtering smooths the
        // resampled edges.
        bmp = Bitmap.createScaledBitmap(getCloudFromCache(drawIndex, opacity, paint), (int) rect.width, (int) rect.height, true);
    }

    /**
     * Draws the copy made in setup with its top-left at rect.x, rect.y, at the bitmap's own pixel
     * size as fixed when setup scaled it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(bmp, rect.x, rect.y, paint);
    }

    /**
     * Adds a "size" entry to the inherited fade-out set, replacing any entry under that key, that
     * animates the rect from its current size down to a third of it.
     */
    @Override
    protected HashMap<String, Animation<?>> createFadeOutAnimations(int direction) {
        HashMap<String, Animation<?>> anims = super.createFadeOutAnimations(direction);
        // Target size is truncated to whole numbers: a 300×300 cloud shrinks toward 100×100, a
        // 200×200 one toward 66×66.
        anims.put("size", new SizeAnimation(rect.getSize(), new DimensionF((int) (rect.width / 3f), (int) (rect.height / 3f)), direction));
        return anims;
    }
}
