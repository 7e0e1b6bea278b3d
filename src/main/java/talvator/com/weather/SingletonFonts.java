/*
 * Lazily creates one shared instance and, when getInstance finds no instance, loads four typefaces
 * from the app's assets into static fields. The getters read those static fields, so any instance
 * returns whatever the setters last stored. They return null until getInstance or a setter has
 * run.
 */
package talvator.com.weather;

import android.content.Context;
import android.graphics.Typeface;

/**
 * класс Singleton для загрузки и хранения шрифтов
 */
public class SingletonFonts {

    /**
     * This is volatile so that the unsynchronized first read in getInstance sees an object fully
     * published by another thread.
     */
    private static volatile SingletonFonts instance;

    private static Typeface font1;
    private static Typeface font2;
    private static Typeface font3;
    private static Typeface font4;

    public static void setFont1(Typeface font1) {
        SingletonFonts.font1 = font1;
    }

    public static void setFont2(Typeface font2) {
        SingletonFonts.font2 = font2;
    }

    public static void setFont3(Typeface font3) {
        SingletonFonts.font3 = font3;
    }

    public static void setFont4(Typeface font4) {
        SingletonFonts.font4 = font4;
    }

    private SingletonFonts() {
    }

    public Typeface getFont1() {
        return font1;
    }

    public Typeface getFont2() {
        return font2;
    }

    public Typeface getFont3() {
        return font3;
    }

    public Typeface getFont4() {
        return font4;
    }

    public static SingletonFonts getInstance(Context context) {
        SingletonFonts localInstance = instance;
        if (localInstance == null) {
            synchronized (SingletonFonts.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SingletonFonts();
                }
            }
            // Fonts are loaded only on a call that found the instance null; later calls skip this
            // and do not use their Context. createFromAsset throws if an asset path is missing.
            setFont1(Typeface.createFromAsset(context.getAssets(), "fonts/LeagueGothic-CondensedRegular.otf"));
            setFont2(Typeface.createFromAsset(context.getAssets(), "fonts/LeagueGothic-Regular.otf"));
            setFont3(Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf"));
            setFont4(Typeface.createFromAsset(context.getAssets(), "fonts/RistrettoPro-Regular.otf"));
        }
        return localInstance;
    }

}
