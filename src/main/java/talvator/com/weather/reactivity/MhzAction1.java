/*
 * A callback receiving one value that may throw any Throwable, checked ones included.
 */
package talvator.com.weather.reactivity;

@FunctionalInterface
public interface MhzAction1<T>
{
    void action(T val) throws Throwable;
}
