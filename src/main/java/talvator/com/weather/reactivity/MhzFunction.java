/*
 * Produces one value and may throw any Throwable; async observables run it.
 */
package talvator.com.weather.reactivity;

@FunctionalInterface
public interface MhzFunction<T>
{
    T function() throws Throwable;
}
