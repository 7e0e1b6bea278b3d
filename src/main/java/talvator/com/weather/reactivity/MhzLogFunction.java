/*
 * Takes a tag and a text and returns an int.
 */
package talvator.com.weather.reactivity;

@FunctionalInterface
public interface MhzLogFunction
{
    int function(String TAG, String val);
}
