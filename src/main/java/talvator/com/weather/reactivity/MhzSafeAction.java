/*
 * A callback with no argument that cannot throw checked exceptions.
 */
package talvator.com.weather.reactivity;

@FunctionalInterface
public interface MhzSafeAction
{
    void action();
}
