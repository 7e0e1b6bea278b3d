/*
 * A one-argument callback without checked exceptions; observables use it as their error logger.
 */
package talvator.com.weather.reactivity;

@FunctionalInterface
public interface MhzSafeAction1<T>
{
    void action(T val);
}
