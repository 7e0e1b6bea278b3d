/*
 * Holds a single process-wide Subscription in a static field. It is loaded lazily from
 * MyConfigManager key/value storage, or replaced through setSubscription with one parsed by
 * createSubscriptionFromJsonString. appendSubscriptionInfo writes the server-derived fields into a
 * map for saving. handlePurchaseSubscription stores separate real-purchase fields (sku, token,
 * time), which setSubscription carries over to each replacement. Static queries answer whether the
 * subscription is active, which token to send, whether logs or per-screen reports go to the
 * server, and whether this is a first launch. Several queries load the subscription first if
 * needed; others return fixed defaults when none is loaded.
 */
package talvator.com.weather.subscription;

import android.content.Context;

import java.util.HashMap;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.helpers.MyConfigManager;

import org.json.JSONObject;

public class Subscription {

    private static final String PREF_PURCHASE_CUR_SUBS = "currentSubscriptionId";
    private static final String PREF_PURCHASE_SUBS_LAST_UPDATE = "currentSubsExpireDate";
    private static final String PREF_PURCHASE_SUBS_STATE = "subscriptionState";
    public static final String PREF_USER_TOKEN = "purchaseToken";
    private static final String PREF_PURCHASE_PLAY_VERSION = "subsPlayVn";
    private static final String PREF_PURCHASE_SCREENS = "subsScreens";
    private static final String PREF_PURCHASE_LOGS = "subsLogs";
    private static final String PREF_USER_LAST_LAUNCH = "usr.lst.lch";
    /**
     * Only these two states are persisted; appendSubscriptionInfo turns any other value into 0.
     */
    private static final int PURCHASE_STATE_SUBS_INACTIVE = 0;
    private static final int PURCHASE_STATE_SUBS_ACTIVE = 1;
    public static final String GOOGLE_SUBS_REAL_PURCHASE_TOKEN = "gpb.subs.rpt";
    private static final String GOOGLE_SUBS_REAL_SKU = "gpb.subs.sku";
    private static final String GOOGLE_SUBS_REAL_PURCHASE_TIME = "gpb.subs.ptm";

    private static final String SCREEN_APP_MENU = "ScreenMenuMain";
    private static final String SCREEN_DEW_POINT = "ScreenDewPoint";
    private static final String SCREEN_DIALOG = "ScreenDialog";
    private static final String SCREEN_ERROR = "ScreenError";
    private static final String SCREEN_INTERSTITIAL = "ScreenInterstitial";
    private static final String SCREEN_SELECT_CITY = "ScreenSelectCity";
    private static final String SCREEN_SELECT_COUNTRY = "ScreenSelectCountry";
    private static final String SCREEN_START = "ScreenStart";
    private static final String SCREEN_UV_INDEX = "ScreenUvIndex";
    private static final String SCREEN_WAIT_AD = "ScreenWaitAd";
    private static final String SCREEN_WAIT_WEATHER = "ScreenWaitWeather";
    private static final String SCREEN_WEATHER_FORECAST = "ScreenWeatherForecast";
    private static final String SCREEN_WEATHER_NOW = "ScreenWeatherNow";
    private static final String SCREEN_WIND_ROSE = "ScreenWindRose";
    private static final String SCREEN_WEATHER_DAILY = "ScreenWeatherDailyForecast";
    private static final String SCREEN_AQ_INDEX = "ScreenAqIndex";
    private static final String SCREEN_AQ_INDEX_FORECAST = "ScreenAqIndexForecast";
    private static final String SCREEN_AQ_INDEX_ABOUT = "ScreenAqIndexAbout";

    // Index in this array determines the screen's bit in the screens mask
    private static final String[] WEATHER_SCREEN_NAMES = {SCREEN_APP_MENU, SCREEN_DEW_POINT, SCREEN_DIALOG, SCREEN_ERROR, 
            SCREEN_INTERSTITIAL, SCREEN_SELECT_CITY, SCREEN_SELECT_COUNTRY, SCREEN_START, SCREEN_UV_INDEX, 
            SCREEN_WAIT_AD, SCREEN_WAIT_WEATHER, SCREEN_WEATHER_FORECAST, SCREEN_WEATHER_NOW, SCREEN_WIND_ROSE,
            SCREEN_WEATHER_DAILY, SCREEN_AQ_INDEX, SCREEN_AQ_INDEX_FORECAST, SCREEN_AQ_INDEX_ABOUT};

    /**
     * Null until loaded from config or set; setSubscription replaces it.
     */
    private static Subscription subscription = null;

    /**
     * Comes from the JSON "expire" field and is compared with realSubsTime in
     * isSubscriptionActive.
     */
    private long lastUpdate = 0;
    private int state = PURCHASE_STATE_SUBS_INACTIVE;
    public String name;
    public String token;
    /**
     * Server-supplied token, kept only when the reply's save flag is 1; it is used wherever token
     * is null.
     */
    public String tmpToken;
    public int version;
    public int screens;
    /**
     * Nonzero means logs go to the server; it defaults to 65535 when absent.
     */
    private int logs;
    /**
     * Wall-clock milliseconds of the last saved launch, with 0 meaning none.
     */
    private long userLastLaunch;
    
    private String realSubsToken;
    private String realSubsSku;
    private long realSubsTime;


    public static void initSubscriptionFromConfig(Context context) {
        // The defaults array is matched to the keys by position, 11 entries each; for example,
        // screens default to "0" and logs to "65535".
        final HashMap<String, String> hashMap = MyConfigManager.getValues(context, new String[]{
                PREF_USER_TOKEN,
                PREF_PURCHASE_CUR_SUBS,
                PREF_PURCHASE_SUBS_LAST_UPDATE,
                PREF_PURCHASE_SUBS_STATE,
                PREF_PURCHASE_SCREENS,
                PREF_PURCHASE_LOGS,
                PREF_PURCHASE_PLAY_VERSION,
                PREF_USER_LAST_LAUNCH,
                GOOGLE_SUBS_REAL_PURCHASE_TOKEN,
                GOOGLE_SUBS_REAL_SKU,
                GOOGLE_SUBS_REAL_PURCHASE_TIME},
                new String[]{"", "", "0", String.valueOf(PURCHASE_STATE_SUBS_INACTIVE), "0", "65535", "0", "0", "", "", "0", });
        final Subscription sub = new Subscription();
        sub.token = hashMap.get(PREF_USER_TOKEN);
        sub.name = hashMap.get(PREF_PURCHASE_CUR_SUBS);
        // appendSubscriptionInfo stores this as String.valueOf(long), and DateTimeHelper parses it
        // back here.
        sub.lastUpdate = DateTimeHelper.convertTimeStampFromString(hashMap.get(PREF_PURCHASE_SUBS_LAST_UPDATE));
        sub.state = MyConfigManager.getIntFromHashMap(hashMap, PREF_PURCHASE_SUBS_STATE, PURCHASE_STATE_SUBS_INACTIVE);
        sub.screens = MyConfigManager.getIntFromHashMap(hashMap, PREF_PURCHASE_SCREENS, 0);
        sub.logs = MyConfigManager.getIntFromHashMap(hashMap, PREF_PURCHASE_LOGS, 65535);
        sub.version = MyConfigManager.getIntFromHashMap(hashMap, PREF_PURCHASE_PLAY_VERSION, 0);
        sub.userLastLaunch = MyConfigManager.getLongFromHashMap(hashMap, PREF_USER_LAST_LAUNCH, 0);
        sub.realSubsToken = MyConfigManager.getStringFromHashMap(hashMap, GOOGLE_SUBS_REAL_PURCHASE_TOKEN, "");
        sub.realSubsSku = MyConfigManager.getStringFromHashMap(hashMap, GOOGLE_SUBS_REAL_SKU, "");
        sub.realSubsTime = MyConfigManager.getLongFromHashMap(hashMap, GOOGLE_SUBS_REAL_PURCHASE_TIME, 0);
        subscription = sub;
    }

    /**
     * Expects a subscription to be loaded already, since it reads the current one's fields.
     * Copying the real-purchase fields keeps a server reply from erasing a purchase recorded by
     * handlePurchaseSubscription.
     */
    public static void setSubscription(Subscription newSubscription) {
        // Real purchase data is kept from the current subscription
        final Subscription current = subscription;
        newSubscription.realSubsSku = current.realSubsSku;
        newSubscription.realSubsToken = current.realSubsToken;
        newSubscription.realSubsTime = current.realSubsTime;
        subscription = newSubscription;
    }

    public static Subscription getSubscription(Context context){
        if (subscription == null) initSubscriptionFromConfig(context);
        return subscription;
    }

    /**
     * Returns null for null or empty input. The org.json getters throw when subsid, expire, state
     * or save is missing. token stays null here, so a kept token lands in tmpToken. A missing scr
     * gives screens 0, a missing log gives logs 65535, and a missing vn leaves version at 0.
     */
    public static Subscription createSubscriptionFromJsonString(String jsonData) throws Exception {
        if (jsonData == null || jsonData.isEmpty()) return null;

        final Subscription sub = new Subscription();
        final JSONObject jsonObject = new JSONObject(jsonData);
        sub.name = jsonObject.getString("subsid");
        sub.lastUpdate = jsonObject.getLong("expire");
        sub.state = jsonObject.getInt("state");
        if (jsonObject.getInt("save") == 1 && jsonObject.has("token"))
            sub.tmpToken = jsonObject.getString("token");
        if (jsonObject.has("scr"))
            sub.screens = jsonObject.getInt("scr");
        else
            sub.screens = 0;
        
        if (jsonObject.has("log"))
            sub.logs = jsonObject.getInt("log");
        else
            sub.logs = 65535;
        
        if (jsonObject.has("vn"))
            sub.version = jsonObject.getInt("vn");

        return sub;
    }

    /**
     * Mutates the passed object: for example, a state of 2 becomes 0 both there and in the map.
     * token is preferred over tmpToken, and if both are null no token key is written. The
     * real-purchase fields and the last launch time are not written here.
     */
    public static void appendSubscriptionInfo(Subscription subscription, HashMap<String, String> hashMap){
        hashMap.put(PREF_PURCHASE_CUR_SUBS, subscription.name);
        hashMap.put(PREF_PURCHASE_SUBS_LAST_UPDATE, String.valueOf(subscription.lastUpdate));
        if (subscription.state != PURCHASE_STATE_SUBS_ACTIVE) subscription.state = PURCHASE_STATE_SUBS_INACTIVE;
        hashMap.put(PREF_PURCHASE_SUBS_STATE, String.valueOf(subscription.state));
        
        if (subscription.token != null) hashMap.put(PREF_USER_TOKEN, subscription.token);
        else {if (subscription.tmpToken != null) hashMap.put(PREF_USER_TOKEN, subscription.tmpToken);}

        hashMap.put(PREF_PURCHASE_SCREENS, String.valueOf(subscription.screens));
        hashMap.put(PREF_PURCHASE_LOGS, String.valueOf(subscription.logs));
        hashMap.put(PREF_PURCHASE_PLAY_VERSION, String.valueOf(subscription.version));
    }
    
    /**
     * The order is token, then tmpToken, then the empty string.
     */
    public static String getUserToken(Context context){
        if (subscription == null) initSubscriptionFromConfig(context);
        if (subscription.token != null) return subscription.token;
        if (subscription.tmpToken != null) return subscription.tmpToken;
        return "";
    }
    
    /**
     * A real purchase counts when its sku and token are non-empty and lastUpdate is not after
     * realSubsTime; for example, lastUpdate 1000 and realSubsTime 1500 make this true whatever
     * state is. Otherwise state must equal 1.
     */
    public static boolean isSubscriptionActive(Context context) {
        if (subscription == null) initSubscriptionFromConfig(context);
        
        final boolean isRealSubs =  subscription.realSubsToken != null && !subscription.realSubsToken.isEmpty()
                && subscription.realSubsSku != null && !subscription.realSubsSku.isEmpty()
                && subscription.lastUpdate <= subscription.realSubsTime ;
        
        return isRealSubs || subscription.state == PURCHASE_STATE_SUBS_ACTIVE;
    }

    public static int getPlayVersion(Context context) {
        if (subscription == null) initSubscriptionFromConfig(context);
        return subscription.version;
    }

    /**
     * With nothing loaded, logs are on and screen reports are off.
     */
    public static boolean isLogsForServer() {
        return subscription == null || subscription.logs != 0;
    }
    
    public static boolean isScreensForServer() {
        return subscription != null && subscription.screens != 0;
    }

    /**
     * For example, with screens 128, only ScreenStart (bit 128) is needed.
     */
    public static boolean isScreenNeeded(String screenName) {
        return subscription != null && (subscription.getScreenBit(screenName) & subscription.screens) != 0;
    }

    /**
     * Persists only the screens key. An unknown name gives bit 0, whose complement is all ones, so
     * the mask is saved unchanged.
     */
    public static void clearScreen(Context context, String screenName) {
        if (subscription != null) {
            subscription.screens &= ~subscription.getScreenBit(screenName);
            MyConfigManager.setValue(context, PREF_PURCHASE_SCREENS, String.valueOf(subscription.screens));
        }
    }
    
    /**
     * A stored 0 (never saved) makes the difference far exceed a week, so this returns true.
     */
    public static boolean isUserFirstLaunch() {
        // More than a week since the last saved launch
        return subscription == null
                || System.currentTimeMillis() - subscription.userLastLaunch > 604800000L;
    }
    
    /**
     * Stamping the current time makes isUserFirstLaunch false for the next week.
     */
    public static void saveUserFirstLaunch(Context context) {
        if (subscription == null) initSubscriptionFromConfig(context);
        subscription.userLastLaunch = System.currentTimeMillis();
        MyConfigManager.setValue(context, PREF_USER_LAST_LAUNCH, String.valueOf(subscription.userLastLaunch));
    }
    
    /**
     * Resetting to 0 makes isUserFirstLaunch true again.
     */
    public static void clearUserFirstLaunch(Context context) {
        if (subscription == null) initSubscriptionFromConfig(context);
        subscription.userLastLaunch = 0;
        MyConfigManager.setValue(context, PREF_USER_LAST_LAUNCH, "0");
    }

    /**
     * A null sku or token is stored as "", which makes hasRealSubscription false. Only the three
     * real-purchase keys are persisted.
     */
    static void handlePurchaseSubscription(Context context, String sku, String token, long ptm) {
        if (subscription == null) initSubscriptionFromConfig(context);

        subscription.realSubsSku = sku == null ? "" : sku;
        subscription.realSubsToken = token == null ? "" : token;
        subscription.realSubsTime = ptm;
        
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(GOOGLE_SUBS_REAL_SKU, subscription.realSubsSku);
        hashMap.put(GOOGLE_SUBS_REAL_PURCHASE_TOKEN, subscription.realSubsToken);
        hashMap.put(GOOGLE_SUBS_REAL_PURCHASE_TIME, String.valueOf(subscription.realSubsTime));
        MyConfigManager.setValues(context, hashMap);
    }

    /**
     * Unlike isSubscriptionActive, this does not compare lastUpdate with the purchase time.
     */
    public static boolean hasRealSubscription() {
        if (subscription == null) return false;
        return subscription.realSubsToken != null && !subscription.realSubsToken.isEmpty()
                && subscription.realSubsSku != null && !subscription.realSubsSku.isEmpty();
    }

    /**
     * Doubles the bit for each array position, so ScreenStart at index 7 gives 128. A null or
     * unmatched name gives 0; matching is exact and case-sensitive.
     */
    private int getScreenBit(String screenName) {
        if (screenName == null) return 0;
        int bit = 1;
        for (String str : WEATHER_SCREEN_NAMES) {
            if (screenName.contentEquals(str)) return bit;
            bit <<= 1;
        }
        return 0;
    }

    @Override
    public String toString(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Name: ").append(name != null ? name : "");
        stringBuilder.append(", Last upd: ").append(DateTimeHelper.getDateTimeFromLong(lastUpdate));
        stringBuilder.append(", State: ").append(state);
        stringBuilder.append(", T: ").append(token != null ? token : "");
        stringBuilder.append(", Tmp T: ").append(tmpToken != null ? tmpToken : "");
        stringBuilder.append(", Logs: ").append(logs);
        // The real-purchase parts are appended only when they are set.
        stringBuilder.append(realSubsSku != null && !realSubsSku.isEmpty()? ", realNm: " + realSubsSku : "");
        stringBuilder.append(realSubsTime != 0 ? ", realTm: " + DateTimeHelper.getDateTimeFromLong(realSubsTime) : "");
        stringBuilder.append(realSubsToken != null && !realSubsToken.isEmpty()? ", realPt: " + realSubsToken : "");
        return stringBuilder.toString();
    }
}
