/*
 * Maps one value to another and may throw any Throwable.
 */
package talvator.com.weather.reactivity;

@FunctionalInterface
public interface MhzFunction1<T, B>
{
    B function(T val) throws Throwable;
}
