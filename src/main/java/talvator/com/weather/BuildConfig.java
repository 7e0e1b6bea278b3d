package talvator.com.weather;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "talvator.com.weather";
  public static final String UNIQUE_WORK_NAME = "talvator.com.weather";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.063";
  public static final int VERSION_CODE = 63;
  public static final boolean IS_WEATHER_DEBUG = false;
}
