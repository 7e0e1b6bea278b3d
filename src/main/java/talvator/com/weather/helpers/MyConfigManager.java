/*
 * Static access to one app-wide SharedPreferences file in which every setting is kept as a string.
 * The getters return strings or parse them into int or float values, falling back to a default
 * when a value is absent or unparsable. The setters write through an editor with commit(), while
 * removal uses apply(). The remaining helpers apply the same default-on-empty parsing to maps that
 * getValues returns, or to single strings.
 */
package talvator.com.weather.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;

public class MyConfigManager {
    /**
     * Every method opens this one file with mode 0, which is Context.MODE_PRIVATE.
     */
    private static final String APP_SHARED_PREFERENCES = "my_appl_preferences";


    /**
     * Every requested name appears in the result; names with no stored value map to the empty
     * string.
     */
    public static HashMap<String, String> getValues(Context context, String[] paramNames ) {
        SharedPreferences pref = context.getSharedPreferences(APP_SHARED_PREFERENCES, 0);
        HashMap<String, String> values = new HashMap<String, String>();
        for (String paramName : paramNames) {
            values.put(paramName, pref.getString(paramName, ""));
        }
        return values;
    }

    /**
     * Defaults are matched to names by position; names beyond the end of defaultValues get "".
     */
    public static HashMap<String, String> getValues(Context context, String[] paramNames, String[] defaultValues) {
        SharedPreferences pref = context.getSharedPreferences(APP_SHARED_PREFERENCES, 0);
        HashMap<String, String> values = new HashMap<String, String>();
        int valParamI = 0;
        for (String paramName : paramNames) {
            String defValue = "";
            if ((valParamI >= 0) && (valParamI < defaultValues.length)) {
                defValue = defaultValues[valParamI];
            }
            values.put(paramName, pref.getString(paramName, defValue));
            ++valParamI;
        }
        return values;
    }


    public static String getValue(Context context, String paramName, String defValue) {
        SharedPreferences pref = context.getSharedPreferences(APP_SHARED_PREFERENCES, 0);
        return pref.getString(paramName, defValue);
    }



    /**
     * The default is passed as a string so that an absent key parses back to defValue; a stored
     * non-numeric string also gives defValue.
     */
    public static int getValueInt(Context context, String paramName, int defValue) {
        SharedPreferences pref = context.getSharedPreferences(APP_SHARED_PREFERENCES, 0);
        String valueStr = pref.getString(paramName, String.valueOf(defValue));
        try { return Integer.parseInt(valueStr); } catch (Exception e) {}
        return defValue;
    }

    /**
     * Same pattern as getValueInt; text that Float.parseFloat rejects falls back to defValue.
     */
    public static float getValueFloat(Context context, String paramName, float defValue) {
        SharedPreferences pref = context.getSharedPreferences(APP_SHARED_PREFERENCES, 0);
        String valueStr = pref.getString(paramName, String.valueOf(defValue));
        try { return Float.parseFloat(valueStr); } catch (Exception e) {}
        return defValue;
    }

    /**
     * All entries go through one editor, and commit() writes synchronously, so they are stored
     * when the method returns.
     */
    public static void setValues(Context context, HashMap<String,String> values) {
        SharedPreferences pref = context.getSharedPreferences(APP_SHARED_PREFERENCES, 0);

        SharedPreferences.Editor editor = pref.edit();
        Iterator<String> it = values.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            editor.putString(key, values.get(key));
        }
        editor.commit();
    }

    //stores all values except those whose names are listed in homeServiceParams
    public static void setValues(Context context, HashMap<String,String> values, String[] homeServiceParams) {
        // A null exclusion list means nothing is skipped.
        if (homeServiceParams == null) {
            setValues(context, values);
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(APP_SHARED_PREFERENCES, 0);

        SharedPreferences.Editor editor = pref.edit();
        Iterator<String> it = values.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            boolean storeValue = true;
            // Each key is checked against every excluded name; contentEquals gives the same result
            // as equals for two Strings.
            for (String homeParamName : homeServiceParams) {
                if (homeParamName.contentEquals(key)) {
                    storeValue = false;
                    break;
                }
            }

            if (storeValue) {
                editor.putString(key, values.get(key));
            }
        }
        editor.commit();
    }

    /**
     * Writes synchronously with commit(), like the other setters.
     */
    public static void setValue(Context context, String paramName, String value) {
        SharedPreferences pref = context.getSharedPreferences(APP_SHARED_PREFERENCES, 0);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(paramName, value);
        editor.commit();
    }


    /**
     * apply() updates the in-memory values at once but writes to disk asynchronously, unlike the
     * commit() used by the setters.
     */
    public static void removeValues(Context context, String[] paramNames) {
        SharedPreferences pref = context.getSharedPreferences(APP_SHARED_PREFERENCES, 0);

        SharedPreferences.Editor editor = pref.edit();
        for (String paramName : paramNames) {
            editor.remove(paramName);
        }
        editor.apply();
    }

    /**
     * An absent key and an empty string both give the default, which matches getValues storing ""
     * for unset preferences.
     */
    public static long getLongFromHashMap(HashMap<String, String> dataMap, String paramName, long defaultValue) {
        String value = dataMap.get(paramName);
        if ((value == null) || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getStringFromHashMap(HashMap<String, String> dataMap, String paramName, String defaultValue) {
        String value = dataMap.get(paramName);
        if ((value == null) || value.isEmpty()) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Same rules as getLongFromHashMap, but the result must fit in an int.
     */
    public static int getIntFromHashMap(HashMap<String, String> dataMap, String paramName, int defaultValue) {
        String value = dataMap.get(paramName);
        if ((value == null) || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same empty and unparsable rules as the map helpers, applied to a single string.
     */
    public static long getLongFromString(String value, long defaultValue) {
        if ((value == null) || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    public static float getFloatFromString(String value, float defaultValue) {
        if ((value == null) || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Parses in base 10; values outside int range throw NumberFormatException and fall back to
     * defaultValue.
     */
    public static int getIntFromString(String value, int defaultValue) {
        if ((value == null) || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value, 10);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }
}
