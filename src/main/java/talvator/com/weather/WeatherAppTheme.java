/*
 * Holds a seasonal color theme and draws its SVG and raster artwork into ImageViews, with static
 * helpers for color mixing and icon lookup. Building a theme clears the shared season-image cache
 * and picks the side decoration sprites for its season, partly at random. It then hands itself to
 * a single low-priority background thread, which rasterizes those sprites and reuses bitmaps with
 * matching raw ids from the previous theme. A view that asks for a sprite before it is ready gets
 * a lightweight image at once and is chained, through view tags, on the sprite's waiting list, so
 * the finished bitmap is posted to every waiting view. initCacheImageThread must run before a
 * theme is built for its sprites to be queued, and season background bitmaps are created lazily on
 * first request.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.widget.ImageView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import talvator.com.weather.changeweatherinfo.ThemeDataProvider;

/***
 * Describing a weather application theme.
 */
public class WeatherAppTheme implements ThemeDataProvider {
    /**
     * Season codes passed to the constructors. Values 4 and 5 have no decoration or season-image
     * branch of their own, so themes built with them get the shared empty decoration and no season
     * bitmaps, and differ only in the radio color chosen by the first constructor.
     */
    public static final int SEASON_WINTER = 0; // winter
    public static final int SEASON_SPRING = 1; // spring
    public static final int SEASON_SUMMER = 2; // summer
    public static final int SEASON_AUTUMN = 3; // autumn
    public static final int SEASON_UNKNOWN_SUMMER = 4;
    public static final int SEASON_UNKNOWN_SPRING = 5;

    /**
     * Slot indices into cacheSeasonImages, filled by createCacheSeasonImages in this order:
     * full-color blend, lighter blend, grey blend. setSeasonImage accepts only 0 to 2.
     */
    public static final int IMAGE_SEASON_NATURE = 0;
    public static final int IMAGE_SEASON_LIGHT_PANEL = 1;
    public static final int IMAGE_SEASON_FIRST_PANEL = 2;
    /**Name of the default weather picture*/
    public static final String DEFAULT_WEATHER_ICON = "00d";

    /**
     * Three bitmaps shared by every instance. Each constructor nulls them, so they always belong
     * to the most recently built theme and are re-rendered on the next setSeasonImage.
     */
    private static final Bitmap[] cacheSeasonImages;
    /**
     * Sprites kept from the last theme the cache thread handled. The list also serves as the lock
     * the thread holds while it matches and renders sprites.
     */
    private static final ArrayList<DecorationImageInfo> cacheDecorImages;
    /**
     * Null until initCacheImageThread runs and again after stopCacheImageThread; constructors
     * queue themselves only while it is set.
     */
    private static CacheImageThread cacheImageThread;
    /**
     * Created lazily by getDiiEmpty and then reused by every theme that lacks a decoration.
     */
    private static DecorationImageInfo diiEmpty;
    // decoration of side panels
    private ArrayList<DecorationImageInfo> dsiSide = null;
    /**
     * Group-7 decoration for the current season, or null for season codes without decorations.
     */
    private DecorationImageInfo dsiBranchRight = null;
    /**
     * Pixel sizes read in initCacheImageThread. They stay 0 until then, and a size of 0 makes
     * createColoredImage use the SVG's own size.
     */
    private static int sizeStaticSideImage;
    private static int sizeStaticBranchRight;
    private static int sizeFlightImage;

    /**
     * Single animated decoration per season, set by initFlightDecorationImages; null for the
     * unknown season codes.
     */
    private DecorationImageInfo decorFlightImage;

    // Main background color
    public int colorBackground;
    // First Panel background color
    public int colorFirstPanelBackground;
    // Second Panel background color
    public int colorSecondPanelBackground;
    // colorButtonBackground button background color
    public int colorButtonBackground;
    // Text color
    public int colorText;
    // Color of main text
    public int colorMainText;
    // Color text panels
    public int colorPanelText;
    // custom active radio button color
    public int colorCustomRadio;
    // ID of theme
    public final int themeID;

    /**
     * Button item ids. The values are not contiguous: no constant here takes 28 or 29, and 30 and
     * 31 follow 27.
     */
    public static final int BUTTON_ITEM_BACK = 0;
    public static final int BUTTON_ITEM_MENU = 1;
    public static final int BUTTON_ITEM_UV_INDEX = 2;
    public static final int BUTTON_ITEM_DEW_POINT = 3;
    public static final int BUTTON_ITEM_UNITS_FORMAT = 4;
    public static final int BUTTON_ITEM_MY_LOCATION = 5;
    public static final int BUTTON_ITEM_WEATHER_IN_ANOTHER_CITY = 6;
    public static final int BUTTON_ITEM_PRIVACY_POLICY = 7;
    public static final int BUTTON_ITEM_BACK_RIGHT = 8;
    public static final int BUTTON_ITEM_CACHED_COUNTRY = 9;
    public static final int BUTTON_ITEM_BACK_FROM_ANOTHER_CITY = 10;
    public static final int BUTTON_ITEM_FORECAST = 11;
    public static final int BUTTON_ITEM_NETWORK_ERROR = 12;
    public static final int BUTTON_ITEM_NETWORK_ERROR_MENU = 13;
    public static final int BUTTON_ITEM_GEO_ERROR = 14;
    public static final int BUTTON_ITEM_GEO_ERROR_MENU = 15;
    public static final int BUTTON_ITEM_HOME = 16;
    public static final int BUTTON_ITEM_WIND_ROSE = 17;
    public static final int BUTTON_ITEM_BUTTON = 18;
    public static final int BUTTON_ITEM_MAXIMIZE = 19;
    public static final int BUTTON_ITEM_MINIMIZE = 20;
    public static final int BUTTON_ITEM_AQ_INDEX = 21;
    public static final int BUTTON_ITEM_KP_INDEX = 22;
    public static final int BUTTON_ITEM_DIAGRAM = 23;
    public static final int BUTTON_ITEM_NEW_RELEASE = 24;
    public static final int BUTTON_ITEM_NEW_RELEASE_MENU = 25;
    public static final int BUTTON_ITEM_FORECAST_WEEK = 26;
    public static final int BUTTON_ITEM_CHANGE_PROVIDER = 27;
    public static final int BUTTON_ITEM_BACK_FROM_ANOTHER_CITY_MENU = 30;
    public static final int BUTTON_ITEM_MENU_OLD_MENU = 31;

    // Text ID constants
    public static final int WEATHER_TEXT_ITEM_TEMPERATURE = 0;
    public static final int WEATHER_TEXT_ITEM_CITY = 1;
    public static final int WEATHER_TEXT_ITEM_SUB_LOCALITY = 2;
    public static final int WEATHER_TEXT_ITEM_FILLS_LIKE_TEMPERATURE = 3;
    public static final int WEATHER_TEXT_ITEM_DETAILED_STATUS = 4;
    public static final int WEATHER_TEXT_ITEM_TIME = 5;
    public static final int WEATHER_TEXT_ITEM_WIND = 6;
    public static final int WEATHER_TEXT_ITEM_WIND_UNITS = 7;
    public static final int WEATHER_TEXT_ITEM_HUMIDITY = 8;
    public static final int WEATHER_TEXT_ITEM_OVERCAST = 9;
    public static final int WEATHER_TEXT_ITEM_UV_INDEX = 10;
    public static final int WEATHER_TEXT_ITEM_DEW_POINT = 11;
    public static final int WEATHER_TEXT_ITEM_SUN_RISE = 12;
    public static final int WEATHER_TEXT_ITEM_SUN_SET = 13;
    public static final int WEATHER_TEXT_ITEM_PRESSURE = 14;
    public static final int WEATHER_TEXT_ITEM_PRESSURE_UNITS = 15;
    public static final int WEATHER_TEXT_ITEM_WIND_DIRECTION = 16;
    /**
     * Takes 32, past WEATHER_TEXT_ITEM_DATA_PROVIDER, so the ids stay unique even though this one
     * is declared out of order.
     */
    public static final int WEATHER_TEXT_ITEM_WIND_DIRECTION_WITH_LABEL = 32;
    public static final int WEATHER_TEXT_ITEM_AQI_LEVEL = 17;
    public static final int WEATHER_TEXT_ITEM_AQI_VALUE = 18;
    public static final int WEATHER_TEXT_ITEM_KP_INDEX_TITLE = 19;
    public static final int WEATHER_TEXT_ITEM_KP_INDEX_VALUE = 20;
    public static final int WEATHER_TEXT_ITEM_TEMP_WITHOUT_DEGREE = 21;
    public static final int WEATHER_TEXT_ITEM_WIND_WHOLE_PART = 22;
    public static final int WEATHER_TEXT_ITEM_WIND_FRACTIONAL_PART = 23;
    public static final int WEATHER_TEXT_ITEM_UV_INDEX_WHOLE_PART = 24;
    public static final int WEATHER_TEXT_ITEM_UV_INDEX_FRACTIONAL_PART = 25;
    public static final int WEATHER_TEXT_ITEM_DEW_POINT_WHOLE_PART = 26;
    public static final int WEATHER_TEXT_ITEM_DEW_POINT_FRACTIONAL_PART = 27;
    public static final int WEATHER_TEXT_ITEM_OVERCAST_WITHOUT_PERCENTS = 28;
    public static final int WEATHER_TEXT_ITEM_HUMIDITY_WITHOUT_PERCENTS = 29;
    public static final int WEATHER_TEXT_ITEM_TEMPERATURE_UNITS = 30;
    public static final int WEATHER_TEXT_ITEM_DATA_PROVIDER = 31;


    /**
     * Fixed at construction. It selects the decoration sets and the season bitmaps and, in the
     * first constructor, the radio color.
     */
    private final int season;
    // Weather icon index
    private int weatherImageId;
    /**
     * Memo for getWeatherIconIdByName: the last name resolved, paired with weatherImageId. It is
     * null until the first lookup.
     */
    private String weatherImageName;
    /**
     * Fixed colors set in the static block and placed in the icon color map under keys 0, 1 and 2.
     */
    private static int natureColorSun;
    private static int natureColorCloud;
    private static int natureColorMoon;

    //Weather icon color mapping
    private static final TreeMap<Integer, Integer> changeColorsForWeatherIconWithBackground;

    public static final int WEATHER_ITEM_FEELS_LIKE = R.raw.ic_weather_item_feels_like;
    // Icon-id weather
    public static final int WEATHER_ITEM_SUNRISE = R.raw.ic_weather_item_sunrise;
    public static final int WEATHER_ITEM_SUNSET = R.raw.ic_weather_item_sunset;
    public static final int WEATHER_ITEM_OVERCAST = R.raw.ic_weather_item_overcast;
    public static final int WEATHER_ITEM_HUMIDITY = R.raw.ic_weather_item_humidity_2;
    public static final int WEATHER_ITEM_WIND = R.id.weather_item_wind;
    public static final int WEATHER_ITEM_PRESSURE = R.raw.ic_weather_item_pressure;

    /**
     * Picks the rasterization size for a decoration sprite from its type and group. Flight sprites
     * use sizeFlightImage, static group -1 (the shared empty image) gets 1 pixel, group 3 side
     * images get sizeStaticSideImage and group 7 branches get sizeStaticBranchRight. Anything else
     * returns 0, which createColoredImage treats as the SVG's own size. Example: a widget icon
     * from createWidgetIcon has type -1, so it falls through to 0.
     */
    private static int getDecorationImageSize(int imageType, int imageGroup){
        if(imageType == DecorationImageInfo.IMAGE_TYPE_FLIGHT_ANIMATION){
            // Fly
            return sizeFlightImage;
        } else if(imageType == DecorationImageInfo.IMAGE_TYPE_STATIC){
            // Static
            if(imageGroup == -1){
                return 1;
            }
            if(imageGroup == 3){
                return sizeStaticSideImage;
            }
            if(imageGroup == 7){
                return sizeStaticBranchRight;
            }
        }

        return 0;
    }

    /**
     * Shared empty decoration image
     */
    private static DecorationImageInfo getDiiEmpty(){
        // Created on first use. The empty resource is its own lightweight image, so
        // setColoredImage shows a null bitmap for it and stores that null as its sprite.
        if(diiEmpty == null){
            diiEmpty = DecorationImageInfo.createStaticImageInfo(R.raw.weather_empty, 0f, -1);
        }
        return diiEmpty;
    }

    /**
     * Convert to Bitmap
     * @param rid RawId
     */
    private static Bitmap createColoredImage(Context context, int rid, int width, int height){
        // Parses the raw SVG and rasterizes it at width×height when both are positive, otherwise
        // at the SVG's own size. Any Throwable, including parse errors and out-of-memory, is
        // swallowed and null is returned, so callers must accept a null bitmap.
        Bitmap result = null;
        try {
            SVG svg = SVGParser.getSVGFromResource(context.getResources(), rid);
            if (width > 0 && height > 0) {
                result = svg.createBitmap(width, height);
            } else {
                result = svg.createBitmap();
            }
        } catch(Throwable e){}

        return result;
    }

    /**
     * We set the vector image in ImageView
     */
    public static void setColoredImage(Context context, int rid, ImageView iv, int width, int height){
        // A possibly null bitmap goes straight to the view, which then shows nothing when
        // rendering failed.
        iv.setImageBitmap(createColoredImage(context, rid, width, height));
    }

    /**
     * We set the vector image into ImageView.
     * Until the full image is cached by the cache thread, the lightweight image is shown.
     */
    public static void setColoredImage(Context context, DecorationImageInfo imageInfo, ImageView iv){
        // Zero sizes make the lightweight image render at the SVG's own size.
        setColoredImage(context,  imageInfo, iv, 0, 0);
    }

    /**
     * We set the vector image into ImageView.
     * Until the full image is cached by the cache thread, the lightweight image is shown.
     */
    public static void setColoredImage(Context context, DecorationImageInfo imageInfo, ImageView iv, float widthDp, float heightDp) {
        // When the sprite is already cached it is shown at once. Otherwise the lightweight image
        // is rendered, and if the full sprite differs the view is registered so postSetImageBitmap
        // delivers the sprite later. The sizes are truncated to int and used only when both are
        // positive. Example: a summer leaf with a separate light resource shows the light version
        // now and is swapped when the cache thread finishes that leaf.
        if(imageInfo.bmp != null){
            iv.setImageBitmap(imageInfo.bmp);
            // Once a sprite exists, the waiting list is dropped and the link tags on those views
            // are reset.
            imageInfo.clearOnImageCachedListener();
        } else {
            // Color current image
            Bitmap currentBitmap = null;
            // The empty resource is never parsed; the view gets a null bitmap instead.
            if(imageInfo.ridLightWeight != R.raw.weather_empty) {
                currentBitmap = createColoredImage(context, imageInfo.ridLightWeight, (int) widthDp, (int) heightDp);
            }
            iv.setImageBitmap(currentBitmap);
            // When the lightweight id equals the sprite id, the rendered bitmap is the sprite
            // itself. It is stored in bmp, and the cache thread's second pass then keeps it
            // instead of rendering it again.
            if(imageInfo.rid == imageInfo.ridLightWeight){
                imageInfo.bmp = currentBitmap;
                imageInfo.clearOnImageCachedListener();
            } else {
                // The view is appended to the waiting list before bmp is checked again, so a
                // sprite cached between the first check and this point is still shown.
                imageInfo.addOnImageCachedListener(iv);
                // The sprite may have been cached while the lightweight image was rendered.
                if(imageInfo.bmp != null){
                    iv.setImageBitmap(imageInfo.bmp);
                }
            }
        }
    }

    /**
     * Drawing svg icon on canvas (Bitmap)
     */
    public static void setImage(Context context, int rid,
                                ImageView iv,
                                int sizeResourceId,
                                int width, int height){
        // Parses the SVG with the extra arguments 0 and sizeResourceId and rasterizes it at
        // width×height when both are positive, otherwise at its own size. Exceptions leave the
        // view unchanged.
        try {
            SVG svg = SVGParser.getSVGFromResource(context.getResources(), rid,
                    0, sizeResourceId);
            if (width > 0 && height > 0) {
                iv.setImageBitmap(svg.createBitmap(width, height));
            } else {
                iv.setImageBitmap(svg.createBitmap());
            }
        }catch (Exception e){}
    }

    /**
     * Turns the color array into a map keyed by array index, so colors[0] goes under key 0 and so
     * on. It renders at the SVG's own size, since -1 is the private overload's marker for no
     * explicit size.
     */
    public static void setImage(Context context, int rid, ImageView iv, int[] colors){
        TreeMap<Integer, Integer> colorsMap = new TreeMap<>();
        for(int i = 0 ; i < colors.length ; i++){
            colorsMap.put(i, colors[i]);
        }
        setImage(context, rid, iv, colorsMap, -1, -1);
    }

    /**
     * Same conversion as above, with an explicit bitmap size that matters only below API 23.
     */
    public static void setImage(Context context, int rid, ImageView iv, int[] colors, int width, int height){
        TreeMap<Integer, Integer> colorsMap = new TreeMap<>();
        for(int i = 0 ; i < colors.length ; i++){
            colorsMap.put(i, colors[i]);
        }
        setImage(context, rid, iv, colorsMap, width, height);
    }

    /**
     * We set the image with modified colors (works iff vector images)
     */
    private static void setImage(Context context, int rid, ImageView iv, TreeMap<Integer, Integer> colors, int width, int height){
        // On API 23 and later the SVG is set as a PictureDrawable and width and height are
        // ignored. Older versions get a bitmap at the given size, unless either size is -1.
        // Exceptions leave the view unchanged.
        try {
            SVG svg = SVGParser.getSVGFromResource(context.getResources(), rid, colors);
            if (Build.VERSION.SDK_INT >= 23) {
                iv.setImageDrawable(svg.createPictureDrawable());
            } else if (width != -1 && height != -1) {
                iv.setImageBitmap(svg.createBitmap(width, height));
            } else {
                iv.setImageBitmap(svg.createBitmap());
            }
        }catch (Exception e){}
    }

    /**
     * Returns null when parsing or rasterizing throws. Width and height are used as given, with no
     * fallback to the SVG's own size.
     */
    public static Bitmap rawSvgToBitmap(Context context, int rawId, int sizeSourceId, int width, int height){
        Bitmap result = null;
        try {
            SVG svg = SVGParser.getSVGFromResource(context.getResources(), rawId, 0, sizeSourceId);
            result = svg.createBitmap(width, height);
        }catch (Exception e){}
        return result;
    }

    /**
     * Convert vector image to data SVG (SVGParser)
     */
    public static SVG rawSvgWeatherIconWithBackground(Context context, int rawId, int backgroundColor) {
        SVG result = null;

        // Writes the background color into the shared static map under key 0xffffff, so the entry
        // persists for later calls and each call overwrites it. The nature colors under keys 0 to
        // 2 are passed along unchanged. Unlike the helpers above, this method does not catch parse
        // errors.
        changeColorsForWeatherIconWithBackground.put(0xffffff, backgroundColor);
        result = SVGParser.getSVGFromResource(context.getResources(), rawId, changeColorsForWeatherIconWithBackground);

        return result;
    }

    public static Bitmap rawSvgWeatherIconWithBackgroundToBitmap(Context context, int rawId,
                                                          int backgroundColor, int width, int height){
        SVG svg = rawSvgWeatherIconWithBackground(context, rawId, backgroundColor);
        // Returns null only when the parser returned null; exceptions from parsing reach the
        // caller.
        return null != svg ? svg.createBitmap(width, height) : null;
    }

    public static SVG getWeatherItemIconSvg(Context context, int weatherItemId, int sizeSourceId){
        // Parse errors are not caught here and reach the caller.
        return SVGParser.getSVGFromResource(context.getResources(), weatherItemId, 0, sizeSourceId);
    }

    /**
     * Set a weather item icon drawn into a square bitmap of the given size
     */
    public static void setWeatherItemIcon(Context context, int rid, int sizeSourceId, ImageView iv, int linearSize){
        // Draws a square bitmap linearSize pixels on each side; parse errors are not caught.
        SVG svg = SVGParser.getSVGFromResource(context.getResources(), rid, 0, sizeSourceId);
        iv.setImageBitmap(svg.createBitmap(linearSize, linearSize));
    }


    /**
     * Mixing color with alpha-channel
     */
    public static int getAlphaMixedColor(int fragmentColor, int backColor, float alpha){
        // Blends each RGB channel as fragment·alpha + back·(1 − alpha) and rounds the result, so
        // alpha 1 gives the fragment and alpha 0 the background. Input alpha channels are ignored
        // and the result is always opaque. Example: red 200 over red 100 at 0.8 gives 200·0.8 +
        // 100·0.2 = 180.
        int red = Math.round(Color.red(fragmentColor) * alpha + Color.red(backColor) * (1 - alpha));
        int green = Math.round(Color.green(fragmentColor) * alpha + Color.green(backColor) * (1 - alpha));
        int blue = Math.round(Color.blue(fragmentColor) * alpha + Color.blue(backColor) * (1 - alpha));

        return Color.rgb(red, green, blue);
    }

    /**
     * Pick the wind direction icon for the given angle
     * @return resId vector icon item
     */
    public static int getWindDeg(double windDeg) {
        // Maps degrees to eight sectors of about 45 degrees each, with north covering 337 up to
        // 360 and 0 up to 23. Example: 45 falls in [23, 68) and yields north-east, and 360 is
        // still north. Values below 0, above 360 or NaN fail every test and get the plain compass
        // icon.
        if (windDeg >= 0 && windDeg < 23 || windDeg <= 360 && windDeg >= 337) {
            return R.raw.wind_north;
        } else if (windDeg >= 23 && windDeg < 68) {
            return R.raw.wind_north_east;
        } else if (windDeg >= 68 && windDeg < 113) {
            return R.raw.wind_east;
        } else if (windDeg >= 113 && windDeg < 158) {
            return R.raw.wind_south_east;
        } else if (windDeg >= 158 && windDeg < 203) {
            return R.raw.wind_south;
        } else if (windDeg >= 203 && windDeg < 248) {
            return R.raw.wind_south_west;
        } else if (windDeg >= 248 && windDeg < 293) {
            return R.raw.wind_west;
        } else if (windDeg >= 293 && windDeg < 337) {
            return R.raw.wind_north_west;
        } else {
            return R.raw.wind_compass;
        }
    }

    /**
     * Darker or lighter color by the specified value
     */
    public static int changeIntColorBy(int colorFragment, int rChange, int gChange, int bChange){
        // Adds the signed change to each channel and clamps the result to 0..255, so large changes
        // saturate instead of wrapping. Example: red 250 with rChange 20 gives 255, and green 10
        // with gChange −30 gives 0. The source alpha is dropped and the result is opaque.
        int red, green, blue;

        red = Color.red(colorFragment) + rChange;
        if(red < 0){
            red = 0;
        } else if(red > 255){
            red = 255;
        }

        green = Color.green(colorFragment) + gChange;
        if(green < 0){
            green = 0;
        } else if(green > 255){
            green = 255;
        }

        blue = Color.blue(colorFragment) + bChange;
        if(blue < 0){
            blue = 0;
        } else if(blue > 255){
            blue = 255;
        }

        return Color.rgb(red, green, blue);
    }

    /**
     * Reads the sprite sizes and then starts the single cache thread. Themes built before this
     * call were never queued and are not picked up later.
     */
    public static void initCacheImageThread(Context context){
        // Returns early when a thread already exists, so repeated calls keep the first thread and
        // its context.
        if(cacheImageThread != null){
            return;
        }

        Resources res = context.getResources();
        // The sizes must be set before the thread starts, because getDecorationImageSize reads
        // them while rendering.
        sizeStaticBranchRight = res.getDimensionPixelSize(R.dimen.season_branch_icon_menu_size);
        sizeFlightImage = res.getDimensionPixelSize(R.dimen.fli_dec_cache_sz);
        sizeStaticSideImage = (int) PanelDecorationStatic.getSideDecorationImageSize(context, 0f);

        // Minimum priority lets sprite rendering yield to other threads.
        cacheImageThread = new CacheImageThread(context);
        cacheImageThread.setPriority(Thread.MIN_PRIORITY);
        cacheImageThread.start();
    }

    /**
     * Signals the thread to exit without joining it, so a render in progress completes before the
     * thread checks isRun. Clearing the reference lets a later initCacheImageThread start a fresh
     * thread.
     */
    public static void stopCacheImageThread(){
        if(cacheImageThread == null){
            return;
        }

        cacheImageThread.stopThread();
        cacheImageThread = null;
    }

    /**
     * Raw id of the mini weather icon for the icon name
     */
    public static int getMiniWeatherIconIdByName(String iconName){
        // Null, empty and unknown names all give the empty resource. Day and night codes share one
        // icon, except codes 01 to 03, which have separate day and night art.
        if(iconName == null || iconName.isEmpty()){
            return R.raw.weather_empty;
        }

        /**
         * Set mini icons for weather
         */
        switch (iconName){
            case "01d": return R.raw.mwi_clear_sky_day;
            case "01n": return R.raw.mwi_clear_sky_night;

            case "02d": return R.raw.mwi_few_clouds_day;
            case "02n": return R.raw.mwi_few_clouds_night;

            case "03d": return R.raw.mwi_scattered_clouds_day;
            case "03n": return R.raw.mwi_scattered_clouds_night;

            case "04d":
            case "04n": return R.raw.mwi_broken_clouds;

            case "09d":
            case "09n":
            case "10d":
            case "10n": return R.raw.mwi_rain;

            case "11d":
            case "11n":
            case "92d":
            case "92n":
            case "91d":
            case "91n": return R.raw.mwi_thunderstorm;

            case "13d":
            case "13n":
            case "90d":
            case "90n": return R.raw.mwi_snow;

            case "50d":
            case "50n": return R.raw.mwi_fog;
        }

        return R.raw.weather_empty;
    }

    /**
     * Low-priority worker that rasterizes the decoration sprites of the most recently registered
     * theme. Only a cache thread, holding the cacheDecorImages lock, reads or changes
     * cacheDecorImages, which keeps the last handled theme's sprites so a new theme that uses the
     * same raw ids gets them without re-rendering.
     */
    private static final class CacheImageThread extends Thread{
        /**
         * Context used for parsing; cleared when run ends.
         */
        private Context context;
        /**
         * Cleared by stopThread, which also wakes getTheme so the loop can exit.
         */
        private boolean isRun = true;
        /**
         * Latest theme that was set but not yet taken. A newer setTheme replaces an older theme
         * that was never taken, so only the newest theme is processed.
         */
        private WeatherAppTheme pendingTheme = null;

        private CacheImageThread(Context context){
            this.context = context;
        }

        /**
         * Loops taking the newest pending theme, reusing cached sprites whose ids match, then
         * rendering the rest in two passes. The first pass handles sprites with a separate
         * lightweight image, whose views show only that lighter art until then. The second pass
         * handles sprites that are their own lightweight image. After each sprite, a pending theme
         * aborts the pass.
         */
        @Override
        public void run() {
            WeatherAppTheme theme;
            // Work queue holding the current theme's sprites; entries are removed as they are
            // found in the cache or rendered.
            final ArrayList<DecorationImageInfo> cacheControlImages = new ArrayList<>();
            DecorationImageInfo cdOld;

            // An InterruptedException from wait ends the thread.
            try {
                while (isRun) {
                    cacheControlImages.clear();
                    // Blocks until a theme is pending or the thread is stopped.
                    theme = getTheme();
                    if(!isRun){
                        break;
                    }
                    if (theme == null) {
                        continue;
                    }
                    // The whole match-and-render pass runs while holding the cache lock.
                    synchronized (cacheDecorImages) {
                        if (theme.dsiSide != null) {
                            cacheControlImages.addAll(theme.dsiSide);
                        }
                        // Non-raw branch images, such as the spring raster drawable, are not
                        // rendered by this thread.
                        if (theme.dsiBranchRight != null && theme.dsiBranchRight.isRaw) {
                            cacheControlImages.add(theme.dsiBranchRight);
                        }
                        if (theme.decorFlightImage != null) {
                            cacheControlImages.add(theme.decorFlightImage);
                        }

                        // Check current cache
                        for (int i = 0 ; i < cacheDecorImages.size() ; i++) {
                            // For each cached sprite, the first queued entry with the same raw id
                            // and raw flag takes its bitmap and has its waiting views updated, so
                            // a reused sprite is not rendered again. Because of the break, when
                            // the queue holds several entries with one id, only the first gets the
                            // bitmap here, and the others are rendered in the passes below.
                            cdOld = cacheDecorImages.get(i);
                            for (int j = 0 ; j < cacheControlImages.size() ; j++) {
                                DecorationImageInfo cdCurrent = cacheControlImages.get(j);
                                if (cdOld.rid == cdCurrent.rid && cdOld.isRaw == cdCurrent.isRaw) {
                                    cdCurrent.bmp = cdOld.bmp;
                                    cdCurrent.postSetImageBitmap();
                                    break;
                                }
                            }
                        }

                        // A newer theme arrived. The continue restarts the loop, and getTheme
                        // returns that theme immediately.
                        if(isNextTheme()){
                            continue;
                        }

                        // New cache of existing images
                        cacheDecorImages.clear();
                        // The cache is rebuilt from entries that now hold bitmaps, which drops
                        // sprites the new theme does not use. Walking backward lets remove(j) run
                        // without skipping elements.
                        for(int j = cacheControlImages.size() - 1 ; j >= 0 ; j--){
                            cdOld = cacheControlImages.get(j);
                            if(cdOld.bmp != null){
                                cacheDecorImages.add(cdOld);
                                cacheControlImages.remove(j);
                            }
                        }

                        if(isNextTheme()){
                            continue;
                        }

                        // Start generating
                        if(!isRun){
                            break;
                        }

                        int size, i;

                        // First create sprites for images shown with a separate lightweight image
                        for(i = cacheControlImages.size() - 1 ; i >= 0 ; i--){
                            cdOld = cacheControlImages.get(i);
                            if(cdOld.rid == cdOld.ridLightWeight){
                                continue;
                            }
                            // Example: a summer side leaf in group 3 is rendered as a square of
                            // sizeStaticSideImage. A failed render leaves bmp null, so the entry
                            // is dequeued but not cached, and its views keep the lightweight
                            // image.
                            size = getDecorationImageSize(cdOld.imageType, cdOld.imageGroup);
                            // create a sprite
                            cdOld.bmp = createColoredImage(context, cdOld.rid, size, size);
                            if(cdOld.bmp != null){
                                // put in cache and post update
                                cacheDecorImages.add(cdOld);
                                cdOld.postSetImageBitmap();
                            }
                            // remove from queue
                            cacheControlImages.remove(i);

                            // Rendering stops after the current sprite when a new theme is
                            // pending; entries left in the queue are discarded when the loop
                            // restarts.
                            if(isNextTheme()){
                                break;
                            }
                        }

                        if(isNextTheme()){
                            continue;
                        }

                        // Then images without a separate lightweight image
                        if (!isRun) {
                            break;
                        }

                        for(i = cacheControlImages.size() - 1 ; i >= 0 ; i--){
                            cdOld = cacheControlImages.get(i);
                            // Entries whose lightweight image is the sprite may already have bmp
                            // from setColoredImage, so they are rendered only when still empty. No
                            // post is made, because their views already show that same image.
                            if(cdOld.rid != cdOld.ridLightWeight){
                                continue;
                            }
                            if(cdOld.bmp == null) {
                                size = getDecorationImageSize(cdOld.imageType, cdOld.imageGroup);
                                cdOld.bmp = createColoredImage(context, cdOld.rid, size, size);
                            }
                            if(cdOld.bmp != null) {
                                cacheDecorImages.add(cdOld);
                            }
                            cacheControlImages.remove(i);

                            // check for a new theme
                            if(isNextTheme()){
                                break;
                            }
                        }
                    }
                }
            }catch (InterruptedException e){}

            // Releases the context once the thread ends, whether by stop or interruption.
            context = null;
        }

        /**
         * True while a theme set after the current one waits to be taken.
         */
        private boolean isNextTheme(){return pendingTheme != null;}

        /**
         * Wakes getTheme, so a thread blocked in wait sees isRun false, returns, and run breaks
         * out.
         */
        private synchronized void stopThread(){
            isRun = false;
            notify();
        }

        /**
         * Replaces any theme not yet taken and wakes the waiting thread.
         */
        private synchronized void setTheme(WeatherAppTheme theme){
            pendingTheme = theme;
            notify();
        }

        /**
         * Waits while nothing is pending and the thread runs, then hands over the pending theme
         * and clears it, so each theme is taken at most once. It returns null only after a stop.
         */
        private synchronized WeatherAppTheme getTheme() throws InterruptedException{
            while (pendingTheme == null && isRun){
                wait();
            }

            WeatherAppTheme result = pendingTheme;
            pendingTheme = null;

            return result;
        }
    }

    static {
        // One slot per IMAGE_SEASON_* index.
        cacheSeasonImages = new Bitmap[3];
        cacheDecorImages = new ArrayList<>();
        diiEmpty = null;

        natureColorSun = Color.rgb(253, 95, 0);
        natureColorCloud = Color.rgb(150, 192, 206);
        natureColorMoon = Color.rgb(253, 191, 54);

        changeColorsForWeatherIconWithBackground = new TreeMap<>();
        // Keys 0 to 2 carry the fixed sun, cloud and moon colors into every
        // rawSvgWeatherIconWithBackground call, which adds the 0xffffff key later.
        changeColorsForWeatherIconWithBackground.put(0, natureColorSun);
        changeColorsForWeatherIconWithBackground.put(1, natureColorCloud);
        changeColorsForWeatherIconWithBackground.put(2, natureColorMoon);
    }

    /**
     * Class defining a theme application
     * @param colorBackground Background color
     * @param colorMainText color text main labels
     * @param colorButtonBackground Color button background
     * @param colorFirstPanelBackground Color main blocks background
     * @param colorSecondPanelBackground Color background circle
     * @param season season type (winter, spring ...)
     */
    public WeatherAppTheme(int colorBackground, int colorMainText, int colorButtonBackground,
                           int colorFirstPanelBackground, int colorSecondPanelBackground, int season, int themeID){
        // The text color is fixed and panel text reuses the background color. The radio color
        // comes from the season: SEASON_UNKNOWN_SPRING shares spring's color, while summer,
        // SEASON_UNKNOWN_SUMMER and any other value take the default.
        this.colorBackground = colorBackground;
        this.colorFirstPanelBackground = colorFirstPanelBackground;
        this.colorSecondPanelBackground = colorSecondPanelBackground;
        this.colorButtonBackground = colorButtonBackground;
        this.colorText = 0xFF202020;
        this.colorMainText = colorMainText;
        this.colorPanelText = colorBackground;
        switch (season){
            case SEASON_WINTER:
                this.colorCustomRadio = 0xFF02AAE1;
                break;
            case SEASON_SPRING:
                this.colorCustomRadio = 0xFFEA6FA7;
                break;
            case SEASON_AUTUMN:
                this.colorCustomRadio = 0xFFE7A343;
                break;
            case SEASON_UNKNOWN_SPRING:
                this.colorCustomRadio = 0xFFEA6FA7;
                break;
            default:
                this.colorCustomRadio = 0xFF68B830;
        }

        this.season = season;
        this.themeID = themeID;

        // Initializing variables
        Arrays.fill(cacheSeasonImages, null);
        // The season bitmaps are shared statically, so the fill above makes setSeasonImage
        // re-render them with this theme's colors. The decorations are chosen before the theme is
        // queued, so the cache thread finds them already set.
        initStaticDecorationImages();
        initFlightDecorationImages();

        // Without a running thread the theme is not queued. Its sprites then appear only as
        // lightweight images, or as full images where the two ids match.
        if(cacheImageThread != null){
            cacheImageThread.setTheme(this);
        }
    }

    /**
     * Class defining a theme application
     * @param colorBackground Background color
     * @param colorMainText color text main labels
     * @param colorButtonBackground Color button background
     * @param colorFirstPanelBackground Color main blocks background
     * @param colorSecondPanelBackground Color background circle
     * @param colorCustomRadio Radio button colour.
     * @param season season type (winter, spring ...)
     */
    public WeatherAppTheme(int colorBackground, int colorMainText, int colorButtonBackground,
                           int colorFirstPanelBackground, int colorSecondPanelBackground, int colorCustomRadio, int season, int themeID){
        // Same as the other constructor, except that the caller supplies the radio color instead
        // of it being derived from the season.
        this.colorBackground = colorBackground;
        this.colorFirstPanelBackground = colorFirstPanelBackground;
        this.colorSecondPanelBackground = colorSecondPanelBackground;
        this.colorButtonBackground = colorButtonBackground;
        this.colorText = 0xFF202020;
        this.colorMainText = colorMainText;
        this.colorPanelText = colorBackground;
        this.colorCustomRadio = colorCustomRadio;

        this.season = season;
        this.themeID = themeID;

        // Initializing variables
        Arrays.fill(cacheSeasonImages, null);
        initStaticDecorationImages();
        initFlightDecorationImages();

        if(cacheImageThread != null){
            cacheImageThread.setTheme(this);
        }
    }

    public int getSeason(){ return season; }

    /**
     * Give the id raw vector weather icon name
     */
    private int getWeatherIconIdByName(String iconName){
        // Null or empty names fall back to DEFAULT_WEATHER_ICON, which has no case below and so
        // resolves to the empty resource.
        if(iconName == null || iconName.isEmpty()){
            iconName = DEFAULT_WEATHER_ICON;
        }

        // The switch runs only when the name differs from the last one resolved; repeated calls
        // with the same name reuse weatherImageId. Codes 02 and 03 share one scattered-clouds icon
        // for day and one for night, and most other codes use one icon for both day and night.
        if(weatherImageName == null || !iconName.contentEquals(weatherImageName)) {
            weatherImageId = R.raw.weather_empty;

            switch (iconName) {
                //=== WITH BACKGROUND ===//
                case "01d":
                    weatherImageId = R.raw.nwi_1_clear_sky_day;
                    break;
                case "01n":
                    weatherImageId = R.raw.nwi_1_clear_sky_night;
                    break;
                case "02d":
                case "03d":
                    weatherImageId = R.raw.nwi_1_scattered_clouds_day;
                    break;
                case "02n":
                case "03n":
                    weatherImageId = R.raw.nwi_1_scattered_clouds_night;
                    break;
                case "04d":
                case "04n":
                    weatherImageId = R.raw.nwi_1_broken_clouds;
                    break;
                case "09d":
                case "09n":
                    weatherImageId = R.raw.nwi_1_shower_rain;
                    break;
                case "10d":
                case "10n":
                    weatherImageId = R.raw.nwi_1_rain;
                    break;
                case "11d":
                case "11n":
                case "91d":
                case "91n":
                case "92d":
                case "92n":
                    weatherImageId = R.raw.nwi_1_thunderstorm;
                    break;
                case "13d":
                case "13n":
                    weatherImageId = R.raw.nwi_1_snow;
                    break;
                case "50d":
                case "50n":
                    weatherImageId = R.raw.nwi_1_fog;
                    break;
                case "90d":
                case "90n":
                    weatherImageId = R.raw.nwi_1_sleet;
                    break;
                default:
                    weatherImageId = R.raw.weather_empty;
                    break;
            }

            weatherImageName = iconName;
        }

        return weatherImageId;
    }

    public void setWeatherIconForLayer(Context context, String iconName, ImageView iv, int backgroundColor){
        // All three keys get the background color, so whatever the parser recolors under keys 0 to
        // 2 is drawn in that one color. API 23 and later use a PictureDrawable, and older versions
        // get a fixed 256-pixel square bitmap.
        TreeMap<Integer, Integer> changeColors = new TreeMap<>();
        changeColors.put(0, backgroundColor);
        changeColors.put(1, backgroundColor);
        changeColors.put(2, backgroundColor);
        SVG svg = SVGParser.getSVGFromResource(context.getResources(), getWeatherIconIdByName(iconName), changeColors);
        if (Build.VERSION.SDK_INT >= 23) {
            iv.setImageDrawable(svg.createPictureDrawable());
        } else {
            iv.setImageBitmap(svg.createBitmap(256, 256));
        }
    }

    /**
     * Create multiple background images
     */
    public void createCacheSeasonImages(final Context context){
        final Resources resources = context.getResources();
        Bitmap[] array;
        int rawId;
        ArrayList<TreeMap<Integer,Integer>> changeColorsList = new ArrayList<>();
        TreeMap<Integer, Integer> changeColors, changeColorsAlpha, changeColorsGrey;
        int[] colors;
        int r, g, b, avg;
        int i, key;

        // Spring works on a raster drawable pixel by pixel, while the other seasons recolor an SVG
        // through color maps. Both paths fill the three cacheSeasonImages slots in IMAGE_SEASON_*
        // order, and the unknown season codes return without filling any.
        if(season == SEASON_SPRING){
            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.season_spring_new);
            int length = bitmap.getWidth() * bitmap.getHeight();
            colors = new int[length];
            bitmap.getPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int[] colorsAlpha1 = new int[length];
            int[] colorsAlpha2 = new int[length];
            int[] changeColorsGreyArray = new int[length];
            int pixel;
            for(i = 0 ; i < colors.length ; i++){
                pixel = colors[i];
                // Pixels equal to 0 stay 0 in all three outputs, which keeps transparent areas
                // transparent. Every other pixel becomes opaque, since getAlphaMixedColor drops
                // alpha.
                if(pixel == 0){
                    colorsAlpha1[i] = pixel;
                    colorsAlpha2[i] = pixel;
                    changeColorsGreyArray[i] = colorsAlpha2[i];
                    continue;
                }
                // Alpha (always from the original pixel)
                colors[i] = getAlphaMixedColor(pixel, colorBackground, 0.8f);
                // All three blends read the same original pixel; colors[i] is overwritten only
                // after its value has been copied into pixel.
                colorsAlpha1[i] = getAlphaMixedColor(pixel, colorBackground, 0.5f);

                // Transform the image to grayscale.
                r = Color.red(pixel);
                g = Color.green(pixel);
                b = Color.blue(pixel);
                // Grey uses the usual luma weights 0.299, 0.587 and 0.114, truncated to int.
                // Example: pure red 255 gives avg 76, which is then mixed at 28% over the
                // first-panel color.
                avg = (int) ((float)r * 0.299f + (float)g * 0.587f + (float)b * 0.114f);
                key = Color.rgb(avg, avg, avg);
                colorsAlpha2[i] = getAlphaMixedColor(key, colorFirstPanelBackground, 0.28f);
                changeColorsGreyArray[i] = colorsAlpha2[i];
            }

            array = cacheSeasonImages;
            // Each source pixel maps to the same position in the new bitmaps, so all three keep
            // the drawable's size.
            array[IMAGE_SEASON_NATURE] = Bitmap.createBitmap(colors, 0, bitmap.getWidth(), bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            array[IMAGE_SEASON_LIGHT_PANEL] = Bitmap.createBitmap(colorsAlpha1, 0, bitmap.getWidth(), bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            array[IMAGE_SEASON_FIRST_PANEL] = Bitmap.createBitmap(changeColorsGreyArray, 0, bitmap.getWidth(), bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // Recycled only after the three new bitmaps have copied its pixels.
            bitmap.recycle();
        } else {
            switch (season){
                case SEASON_AUTUMN: // autumn
                    // Each palette color is masked to 24 bits, so the map keys below carry no
                    // alpha channel.
                    colors = new int[]{
                            Color.rgb(161, 65, 0) & 0xFFFFFF,
                            Color.rgb(158, 61, 0) & 0xFFFFFF,
                            Color.rgb(201, 93, 0) & 0xFFFFFF,
                            Color.rgb(130, 50,0) & 0xFFFFFF,
                            Color.rgb(82,	41,	0) & 0xFFFFFF,
                            Color.rgb(109, 72, 38) & 0xFFFFFF,
                            Color.rgb(149, 96, 53) & 0xFFFFFF,
                            Color.rgb(217,218,218) & 0xFFFFFF,
                            Color.rgb(178,179,179) & 0xFFFFFF,
                            Color.rgb(137,137,137) & 0xFFFFFF,
                            Color.rgb(99,77,47) & 0xFFFFFF,
                            Color.rgb(171,151,108) & 0xFFFFFF,
                            Color.rgb(234,210,161) & 0xFFFFFF,
                            Color.rgb(253,234,194) & 0xFFFFFF,
                            Color.rgb(140,123,86) & 0xFFFFFF,
                            Color.rgb(254,254,254) & 0xFFFFFF,
                            Color.rgb(150,68,0) & 0xFFFFFF,
                            Color.rgb(214,75,0) & 0xFFFFFF,
                            Color.rgb(242,112,19) & 0xFFFFFF,
                            Color.rgb(245,200,0) & 0xFFFFFF,
                            Color.rgb(255,127,0) & 0xFFFFFF,
                            Color.rgb(255,157,0) & 0xFFFFFF
                    };

                    rawId = R.raw.season_autumn_new;
                    break;
                case SEASON_SUMMER: // summer
                    colors = new int[]{
                            Color.rgb(52, 98, 14) & 0xFFFFFF,
                            Color.rgb(20, 44, 13) & 0xFFFFFF,
                            Color.rgb(32, 72, 18) & 0xFFFFFF,
                            Color.rgb(59, 113, 26) & 0xFFFFFF,
                            Color.rgb(47, 79, 13) & 0xFFFFFF,
                            Color.rgb(66, 33, 0) & 0xFFFFFF,
                            Color.rgb(109, 72, 38) & 0xFFFFFF,
                            Color.rgb(149, 96, 53) & 0xFFFFFF,
                            Color.rgb(217, 218, 218) & 0xFFFFFF,
                            Color.rgb(178, 179, 179) & 0xFFFFFF,
                            Color.rgb(137, 137, 137) & 0xFFFFFF,
                            Color.rgb(99, 77, 47) & 0xFFFFFF,
                            Color.rgb(171, 151, 108) & 0xFFFFFF,
                            Color.rgb(234, 210, 161) & 0xFFFFFF,
                            Color.rgb(80, 133, 40) & 0xFFFFFF,
                            Color.rgb(131, 204, 86) & 0xFFFFFF,
                            Color.rgb(49, 81, 28) & 0xFFFFFF,
                            Color.rgb(253, 234, 194) & 0xFFFFFF,
                            Color.rgb(140, 123, 86) & 0xFFFFFF,
                            Color.rgb(254, 254, 254) & 0xFFFFFF,
                            Color.rgb(69, 107, 33) & 0xFFFFFF,
                            Color.rgb(86, 148, 58) & 0xFFFFFF,
                            Color.rgb(124, 179, 79) & 0xFFFFFF
                    };

                    rawId = R.raw.season_summer_new_02;
                    break;
                case SEASON_WINTER: // winter
                    colors = new int[]{
                            Color.rgb(66,	56,	46) & 0xFFFFFF,
                            Color.rgb(109, 98, 88) & 0xFFFFFF,
                            Color.rgb(149, 132, 118) & 0xFFFFFF,
                            Color.rgb(217,218,218) & 0xFFFFFF,
                            Color.rgb(178, 179, 179) & 0xFFFFFF,
                            Color.rgb(137, 137, 137) & 0xFFFFFF,
                            Color.rgb(99, 92, 83) & 0xFFFFFF,
                            Color.rgb(171, 160, 138) & 0xFFFFFF,
                            Color.rgb(234, 220, 192) & 0xFFFFFF,
                            Color.rgb(253, 242, 220) & 0xFFFFFF,
                            Color.rgb(140, 133, 117) & 0xFFFFFF,
                            Color.rgb(254, 254, 254) & 0xFFFFFF,
                            Color.rgb(224, 229, 234) & 0xFFFFFF,
                            Color.rgb(255, 255, 255) & 0xFFFFFF,
                            Color.rgb(172, 186, 199) & 0xFFFFFF,
                            Color.rgb(0, 0, 0) & 0xFFFFFF,
                            Color.rgb(176, 175, 175) & 0xFFFFFF,
                            Color.rgb(138, 135, 139) & 0xFFFFFF,
                            Color.rgb(113, 113, 110) & 0xFFFFFF,
                            Color.rgb(241, 0, 0) & 0xFFFFFF,
                            Color.rgb(120, 0, 0) & 0xFFFFFF,
                            Color.rgb(116, 115, 114) & 0xFFFFFF,
                            Color.rgb(2, 2, 8) & 0xFFFFFF,
                            Color.rgb(241, 241, 241) & 0xFFFFFF,
                            Color.rgb(241, 47, 55) & 0xFFFFFF,
                            Color.rgb(241, 5, 8) & 0xFFFFFF
                    };

                    rawId = R.raw.season_winter_new;
                    break;
                default:
                    return;
            }

            // Each palette color maps to three replacements: blends of 75% and 45% over the
            // background, and a grey blended 28% over the first-panel color. The maps are keyed by
            // color, so the backward loop order has no effect, and a repeated color would only
            // rewrite its own entry.
            changeColors = new TreeMap<>();
            changeColorsAlpha = new TreeMap<>();
            changeColorsGrey = new TreeMap<>();
            int color;
            for (i = colors.length - 1; i >= 0; i--) {
                color = colors[i];
                changeColors.put(color, getAlphaMixedColor(color, colorBackground, 0.75f));
                changeColorsAlpha.put(color, getAlphaMixedColor(color, colorBackground, 0.45f));

                // grey
                r = Color.red(color);
                g = Color.green(color);
                b = Color.blue(color);
                avg = (int) ((float) r * 0.299f + (float) g * 0.587f + (float) b * 0.114f);
                key = Color.rgb(avg, avg, avg);

                changeColorsGrey.put(color, getAlphaMixedColor(key, colorFirstPanelBackground, 0.28f));
            }

            changeColorsList.add(changeColors);
            changeColorsList.add(changeColorsAlpha);
            changeColorsList.add(changeColorsGrey);

            // All three images are drawn as squares of season_icon_normal_size.
            int newSize = resources.getDimensionPixelSize(R.dimen.season_icon_normal_size);
            try {
                // Slot i receives svgArray[i], so the order in which the maps were added decides
                // which slot gets which recoloring. Failures are logged, and slots already written
                // keep their bitmaps.
                SVG[] svgArray = SVGParser.getSVGFromResource(resources, rawId, changeColorsList);
                for (i = 0, key = 0; i < svgArray.length; i++, key++) {
                    cacheSeasonImages[key] = svgArray[i].createBitmap(newSize, newSize);
                }
            }catch (Exception e){ Logger.onErrorLog(e); }
        }
    }

    /**
     * Set the seasonal image (creating the cache if necessary)
     * @param typeImage one of IMAGE_SEASON_*
     */
    public void setSeasonImage(final Context context, ImageView iv, final int typeImage){
        // typeImage must be 0 to 2. A miss renders all three images at once, and for a season
        // without images the view gets null.
        Bitmap cache = cacheSeasonImages[typeImage];
        if(cache != null){
            iv.setImageBitmap(cache);
        } else {
            createCacheSeasonImages(context);
            cache = cacheSeasonImages[typeImage];
            iv.setImageBitmap(cache);
        }
     }

    /**
     * Mask for the low byte of a createIndexesSet entry, which holds the entry's remaining pick
     * count.
     */
    private static final int CONST_DEC_IMG_MAX_COUNT = 0x000000ff;
    /**
     * Number of side images the spring setup produces by cycling through its picks.
     */
    private static final int MAX_STATIC_IMAGES = 10;

    /**
     * Generate an array of indexes of the image on its priority (e.g frequency of duplicates).
     * Each data entry holds the upper bound of the value range in bits 24-31,
     * the lower bound in bits 16-23 and how many times it may still be picked in the low byte.
     */
    private static int[] createIndexesSet(int[] dataArray, int needToGenerate, boolean isOneOfFirst){
        // First draws needToGenerate entry indices at random, then replaces each one with a random
        // number from that entry's range. needToGenerate must be at least 1, and at least 3 when
        // isOneOfFirst is true. The caller's dataArray is changed, because each accepted pick
        // lowers the chosen entry's count.
        int[] result = new int[needToGenerate];
        int val;
        for (int i = 0; i < needToGenerate; i++) {
            while (true) {
                // Draws repeat until an entry is accepted. After the first pick, an entry is
                // rejected when it equals the previous pick or its count is 0, and retries have no
                // limit, so the counts must leave an acceptable entry for every pick.
                val = (int) (Math.random() * dataArray.length);
                // The first pick is accepted even when its count is already 0. The count is
                // lowered only when positive, so it never goes below 0.
                if (i == 0) {
                    // The first element is taken even if its counter is used up
                    int maxCount = dataArray[val] & CONST_DEC_IMG_MAX_COUNT;
                    if (maxCount > 0) {
                        maxCount--;
                        dataArray[val] = dataArray[val] & ~(CONST_DEC_IMG_MAX_COUNT);
                        dataArray[val] = dataArray[val] | maxCount;
                    }
                    break;
                } else if (result[i - 1] == val) {
                    continue;
                }

                // check to exceed the maximum number of iterations
                int maxCount = dataArray[val] & CONST_DEC_IMG_MAX_COUNT;
                if (maxCount == 0) {
                    continue;
                }
                maxCount--;
                // remove old byte
                dataArray[val] = dataArray[val] & ~(CONST_DEC_IMG_MAX_COUNT);
                // inject new values
                dataArray[val] = dataArray[val] | maxCount;
                break;
            }

            // put a random number
            result[i] = val;
        }

        // check the first three in the case of special links
        if (isOneOfFirst && result[0] == result[2]) {
            // When the first and third picks hit the same entry, the first two are swapped, moving
            // the repeated entry to position 1 next to its copy at position 2.
            val = result[0];
            result[0] = result[1];
            result[1] = val;
        }

        // Replace each index by a value from its range that is not used yet
            int tmp, count;
            // Each entry index becomes Math.random()·(upper − lower) + lower truncated, a value in
            // [lower, upper), retried up to 50 times until it differs from every earlier result.
            // Example: with bounds 1 and 4 the candidates are 1, 2 or 3. If all 50 tries collide,
            // result[i] keeps the entry index itself.
            for (int i = 0; i < result.length; i++) {
                count = 0;
                candidates:
                while (count < 50) {
                    count++;
                    int currentIndex = result[i];
                    // The & 0xff after each shift keeps the byte unsigned, since >> on a negative
                    // int copies in the sign bit.
                    tmp = (dataArray[currentIndex] >> 16) & 0xff;
                    val = (int) (Math.random() * (((dataArray[currentIndex] >> 24) & 0xff) - tmp)) + tmp;

                    for (tmp = 0; tmp < i; tmp++) {
                        if (result[tmp] == val) {
                            continue candidates;
                        }
                    }

                    result[i] = val;
                    break;
                }
            }

        return result;
    }

    /**
     * We set the decorative elements for the spring
     */
    private void initSpringStaticDecorationImages() {
        // Seven picks are spread over MAX_STATIC_IMAGES side slots with i % 7, so slots 7 to 9
        // repeat the first three choices. Values 1 to 6 choose a case and anything else the first
        // flower, and the leaves in cases 4 to 6 are their own lightweight images.
        int i, index;
        int[] ref;
        int[] dataRaw = new int[]{67109119, 117702911};
        ref =  createIndexesSet(dataRaw, 7, false);
        dsiSide = new ArrayList<>();
        for(i = 0 ; i < MAX_STATIC_IMAGES ; i++){
            index = ref[i % ref.length];
            switch (index){
                case 1:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.spring_flower_02, 0f, 3, R.raw.spring_flower_light_01));
                    break;
                case 2:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.spring_flower_03, 0f, 3, R.raw.spring_flower_light_02));
                    break;
                case 3:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.spring_flower_04, 0f, 3, R.raw.spring_flower_light_01));
                    break;
                case 4:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.spring_leaf_new_01, 0f, 3));
                    break;
                case 5:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.spring_leaf_new_02, 0f, 3));
                    break;
                case 6:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.spring_leaf_new_03, 0f, 3));
                    break;

                default: // 0
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.spring_flower_01, 0f, 3, R.raw.spring_flower_light_01));
                    break;
            }
        }

        // The right branch is a raster drawable with isRaw false, so the cache thread skips it.
        // Its lightweight id is the empty resource.
        dsiBranchRight = new DecorationImageInfo(R.drawable.spring_branch_right_raster, 0f, false, R.raw.weather_empty, DecorationImageInfo.IMAGE_TYPE_STATIC, 7);
    }

    /**
     * Set the decorative elements for summer
     */
    private void initSummerStaticDecorationImages(){
        // Twenty-three picks are made, but only the first ten fill side slots. Values 1 to 22
        // select a leaf, and anything else, including 0, selects the first leaf. Every leaf has a
        // separate light image, so each goes to the cache thread's first pass.
        final int CONST_DEC_IMG_MAX = 10;
        int i, index;
        int[] ref;
        int[] dataRaw = new int[]{
                50331649,
                84082943,
                117768193,
                151453697,
                218693887,
                269287425,
                303038465,
                353501439,
                387252225
        };
        ref = createIndexesSet(dataRaw, 23, false);
        dsiSide = new ArrayList<>();
        for(i = 0 ; i < CONST_DEC_IMG_MAX ; i++){
            index = ref[i];
            switch (index){
                case 1:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_02, 45, 3, R.raw.summer_leaf_light_01));
                    break;
                case 2:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_03, 45, 3, R.raw.summer_leaf_light_01));
                    break;
                case 3:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_04, 45, 3, R.raw.summer_leaf_light_02));
                    break;
                case 4:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_05, 45, 3, R.raw.summer_leaf_light_02));
                    break;
                case 5:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_06, 45, 3, R.raw.summer_leaf_light_01));
                    break;
                case 6:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_07, 45, 3, R.raw.summer_leaf_light_01));
                    break;
                case 7:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_08, 45, 3, R.raw.summer_leaf_light_02));
                    break;
                case 8:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_09, 45, 3, R.raw.summer_leaf_light_02));
                    break;
                case 9:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_10, 45, 3, R.raw.summer_leaf_light_01));
                    break;
                case 10:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_11, 45, 3, R.raw.summer_leaf_light_01));
                    break;
                case 11:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_12, 45, 3, R.raw.summer_leaf_light_02));
                    break;
                case 12:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_13, 45, 3, R.raw.summer_leaf_light_02));
                    break;
                case 13:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_14, 45, 3, R.raw.summer_leaf_light_01));
                    break;
                case 14:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_15, 45, 3, R.raw.summer_leaf_light_01));
                    break;
                case 15:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_16, 45, 3, R.raw.summer_leaf_light_01));
                    break;
                case 16:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_17, 45, 3, R.raw.summer_leaf_light_02));
                    break;
                case 17:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_18, 45, 3, R.raw.summer_leaf_light_02));
                    break;
                case 18:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_19, 45, 3, R.raw.summer_leaf_light_01));
                    break;
                case 19:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_20, 45, 3, R.raw.summer_leaf_light_01));
                    break;
                case 20:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_19, 45, 3, R.raw.summer_leaf_light_01));
                    break;
                case 21:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_22, 45, 3, R.raw.summer_leaf_light_02));
                    break;
                case 22:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_22, 45, 3, R.raw.summer_leaf_light_02));
                    break;
                default: // 0
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.summer_leaf_new_01, 45, 3, R.raw.summer_leaf_light_01));
                    break;
            }
        }

        // Group 7 with the empty resource as its lightweight image, so nothing is drawn until the
        // cache thread renders the branch.
        dsiBranchRight = DecorationImageInfo.createStaticImageInfo(R.raw.season_2_branch_summer_right_05, 0f, 7, R.raw.weather_empty);
    }

    /**
     * Set the decorative elements for autumn
     */
    private void initAutumnStaticDecorationImages() {
        final int CONST_DEC_IMG_MAX = 10;
        int i, index;
        int[] ref;
        int[] dataRaw = new int[]{
                67109119,
                151257343,
                235471103,
                252575999
        };
        // Fifteen picks are made and the first ten are used. Cases 9, 13 and 14 are their own
        // lightweight images and are rendered in the thread's second pass, unless setColoredImage
        // already stored them.
        ref =createIndexesSet(dataRaw, 15, false);
        dsiSide = new ArrayList<>();
        for (i = 0; i < CONST_DEC_IMG_MAX; i++) {
            index = ref[i];
            switch (index) {
                case 0:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_01, 45, 3, R.raw.autumn_static_light_01));
                    break;
                case 1:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_02, 45, 3, R.raw.autumn_static_light_01));
                    break;
                case 2:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_03, 45, 3, R.raw.autumn_static_light_01));
                    break;
                case 3:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_04, 45, 3, R.raw.autumn_static_light_01));
                    break;
                case 4:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_05, 45, 3, R.raw.autumn_static_light_03));
                    break;
                case 5:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_06, 45, 3, R.raw.autumn_static_light_03));
                    break;
                case 6:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_07, 45, 3, R.raw.autumn_static_light_03));
                    break;
                case 7:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_08, 45, 3, R.raw.autumn_static_light_03));
                    break;
                case 8:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_09, 45, 3, R.raw.autumn_static_light_03));
                    break;
                case 9:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_10, 45, 3));
                    break;
                case 10:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_11, 45, 3, R.raw.autumn_static_light_02));
                    break;
                case 11:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_12, 45, 3, R.raw.autumn_static_light_02));
                    break;
                case 12:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_13, 45, 3, R.raw.autumn_static_light_02));
                    break;
                case 13:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_14, 45, 3));
                    break;
                case 14:
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_15, 45, 3));
                    break;
                default: // 0
                    dsiSide.add(DecorationImageInfo.createStaticImageInfo(R.raw.autumn_leaf_01, 45, 3, R.raw.autumn_static_light_01));
                    break;
            }
        }

        dsiBranchRight = DecorationImageInfo.createStaticImageInfo(R.raw.season_2_branch_autumn_right_01, 0f, 7, R.raw.weather_empty);
    }

    /**
     * Set the decorative elements for winter
     */
    private void initWinterStaticDecorationImages() {
        final int CONST_DEC_IMG_MAX = 10;
        int i;
        // No random choice: the three side images repeat in a fixed cycle, each its own
        // lightweight image. The cache thread hands a cached bitmap to only the first matching
        // entry, so the repeats are rendered separately unless setColoredImage has stored them.
        int[] resArray = new int[]{
                R.raw.winter_side_01,
                R.raw.winter_side_02,
                R.raw.winter_side_03,
                R.raw.winter_side_01,
                R.raw.winter_side_02,
                R.raw.winter_side_03,
                R.raw.winter_side_01,
                R.raw.winter_side_02,
                R.raw.winter_side_03,
                R.raw.winter_side_01
        };
        dsiSide = new ArrayList<>();
        for(i = 0 ; i < CONST_DEC_IMG_MAX ; i++){
            dsiSide.add(DecorationImageInfo.createStaticImageInfo(resArray[i], 0f, 3));
        }

        dsiBranchRight = DecorationImageInfo.createStaticImageInfo(R.raw.season_2_winter_branch_right_05, 0f, 7, R.raw.weather_empty);
    }

    /**
     * We put a decorative elements (depending on the season)
     */
    private void initStaticDecorationImages() {
        // The two unknown season codes match no case, leaving dsiSide and dsiBranchRight null, so
        // getStaticDecorationImage returns the shared empty image.
        switch (season) {
            case SEASON_AUTUMN:
                initAutumnStaticDecorationImages();
                break;
            case SEASON_WINTER:
                initWinterStaticDecorationImages();
                break;
            case SEASON_SPRING:
                initSpringStaticDecorationImages();
                break;
            case SEASON_SUMMER:
                initSummerStaticDecorationImages();
                break;
        }
    }

    public DecorationImageInfo getStaticDecorationImage(int index, int groupImage){
        // group 7 is the right branch, all others use the side images
        if(groupImage == 7){
            return dsiBranchRight != null ? dsiBranchRight : getDiiEmpty();
        }

        // Side images are indexed modulo the list size, so any non-negative index is valid.
        // Example: index 13 with ten side images returns entry 3. A negative index gives a
        // negative remainder, and get then throws.
        return dsiSide != null ? dsiSide.get(index % dsiSide.size()) : getDiiEmpty();
    }

    /**
     * Move the picture (depending on the season)
     */
    private void initFlightDecorationImages(){
        // Flight images are raw but use the empty resource as their lightweight image, so views
        // show nothing until the thread renders them at sizeFlightImage.
        switch (season){
            case SEASON_AUTUMN:
                decorFlightImage = new DecorationImageInfo(R.raw.autumn_flight_01, 45f, true, R.raw.weather_empty, DecorationImageInfo.IMAGE_TYPE_FLIGHT_ANIMATION, -1);
                break;
            case SEASON_WINTER:
                decorFlightImage = new DecorationImageInfo(R.raw.winter_flight_01, 0f, true, R.raw.weather_empty, DecorationImageInfo.IMAGE_TYPE_FLIGHT_ANIMATION, -1);
                break;
            case SEASON_SPRING:
                decorFlightImage = new DecorationImageInfo(R.raw.spring_flight_02, 0f, true, R.raw.weather_empty, DecorationImageInfo.IMAGE_TYPE_FLIGHT_ANIMATION, -1);
                break;
            case SEASON_SUMMER:
                decorFlightImage = new DecorationImageInfo(R.raw.summer_flight_01, 0f, true, R.raw.weather_empty, DecorationImageInfo.IMAGE_TYPE_FLIGHT_ANIMATION, -1);
                break;
        }
    }

    /**
     * Information to draw a moving image.
     */
    public DecorationImageInfo getFlightDecorationImage(){
        // Never returns null; seasons without flight art get the shared empty image.
        return decorFlightImage != null ? decorFlightImage : getDiiEmpty();
    }

    @Override
    public int getThemeId(){ return themeID; }

    @Override
    public int getThemeColor(int colorType){
        // Only types 2, 3, 5, 6 and 7 map to theme fields; every other type returns the fixed
        // default 0xFF003060.
        switch (colorType){
            case 2:
                return colorFirstPanelBackground;
            case 3:
                return colorSecondPanelBackground;
            case 5:
                return colorButtonBackground;
            case 6:
                return colorCustomRadio;
            case 7:
                return colorMainText;
            default:
                return 0xFF003060;
        }
    }

    /**
     * Object information cache sprite (cache) + list same raw id images
     */
    public static class DecorationImageInfo{
        /**
         * Type codes read by getDecorationImageSize; widget icons use -1, which gets size 0.
         */
        private static final int IMAGE_TYPE_STATIC = 1;
        private static final int IMAGE_TYPE_FLIGHT_ANIMATION = 2;

        public final int rid;
        public final float angle;
        /**
         * False for raster drawables. Cache entries match only when both rid and this flag agree.
         */
        public final boolean isRaw;
        // lightweight image shown until rid is cached
        public final int ridLightWeight;
        // image type
        public final int imageType;
        // belonging to the group
        public final int imageGroup;
        // cached bitmap
        public volatile Bitmap bmp;
        // queue (waiting list) for image caching
        private volatile ImageView ivDestination;

        /**
         * Widget icons are their own lightweight image, with type and group -1, so setColoredImage
         * renders and stores them directly without waiting for the cache thread.
         */
        public static DecorationImageInfo createWidgetIcon(int rid){
            return createWidgetIcon(rid, true);
        }

        public static DecorationImageInfo createWidgetIcon(int rid, boolean isRaw){
            return new DecorationImageInfo(rid, 0f, isRaw, rid, -1, -1);
        }

        /**
         * With no separate lightweight id, the sprite serves as its own lightweight image.
         */
        private static DecorationImageInfo createStaticImageInfo(int rid, float angle, int group){
            return createStaticImageInfo(rid, angle, group, rid);
        }

        private static DecorationImageInfo createStaticImageInfo(int rid, float angle, int group, int ridLightWeight){
            return new DecorationImageInfo(rid, angle, true, ridLightWeight, IMAGE_TYPE_STATIC, group);
        }

        /**
         * bmp starts null and no views are waiting.
         */
        private DecorationImageInfo(int rid, float angle, boolean isRaw, int ridLightWeight, int imageType, int imageGroup){
            this.rid = rid;
            this.angle = angle;
            this.isRaw = isRaw;
            this.ridLightWeight = ridLightWeight;
            this.imageType = imageType;
            this.imageGroup = imageGroup;
        }

        /**
         * Add a pointer to an image view - on changing the image will be there
         */
        public void addOnImageCachedListener(ImageView iv){
            // Waiting views form a singly linked list: ivDestination is the head, and each view's
            // tag_key_image_view_next tag points to the next view. A new view is appended at the
            // tail by walking these tags, and its own tag is cleared so it ends the list. Example:
            // after registering A and then B, A's tag holds B and B's tag is null.
            if(ivDestination != null){
                // List
                ImageView ivItem = ivDestination;
                Object obj;
                while(true){
                    obj = ivItem.getTag(R.id.tag_key_image_view_next);
                    if(obj instanceof ImageView){
                        ivItem = (ImageView) obj;
                    } else {
                        break;
                    }
                }
                ivItem.setTag(R.id.tag_key_image_view_next, iv);
            } else {
                ivDestination = iv;
            }

            iv.setTag(R.id.tag_key_image_view_next, null);
        }

        /**
         * Empty the list for listening to the image cache
         */
        public void clearOnImageCachedListener(){
            // Detaches the head first, so new registrations start a fresh list, then walks the
            // chain clearing every link tag.
            if(ivDestination != null){
                ImageView ivItem = ivDestination;
                Object tmp;
                ivDestination = null;
                while(true){
                    tmp = ivItem.getTag(R.id.tag_key_image_view_next);
                    ivItem.setTag(R.id.tag_key_image_view_next, null);
                    if(tmp instanceof ImageView){
                        ivItem = (ImageView) tmp;
                    } else {
                        break;
                    }
                }
            }
        }

        /**
         * Send images to cache according to the listeners
         */
        public void postSetImageBitmap(){
            // Posts to the head view's message queue, so the bitmaps are set on the UI thread. The
            // runnable reads ivDestination again when it runs, so it updates whatever list is
            // registered at that time, and does nothing if the list was cleared first.
            if(ivDestination == null){
                return;
            }

            ivDestination.post(new Runnable() {
                @Override
                public void run() {
                    final ImageView ivItem = ivDestination;
                    ivDestination = null;
                    ImageView iv = ivItem;
                    Object obj;
                    while (iv != null){
                        // Each view gets bmp as it stands when the runnable runs. Its link is
                        // cleared before moving on, so no tags are left behind.
                        iv.setImageBitmap(bmp);
                        obj = iv.getTag(R.id.tag_key_image_view_next);
                        iv.setTag(R.id.tag_key_image_view_next, null);
                        if(obj instanceof ImageView){
                            iv = (ImageView) obj;
                        } else {
                            break;
                        }
                    }
                }
            });
        }
    }
}
