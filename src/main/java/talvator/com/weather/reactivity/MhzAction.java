/*
 * A callback with no argument and no result that may throw any Exception.
 */
package talvator.com.weather.reactivity;

@FunctionalInterface
public interface MhzAction
{
    void action() throws Exception;
}
