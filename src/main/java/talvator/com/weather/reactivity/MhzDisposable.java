/*
 * Something that can be stopped; observables implement it to cancel their work.
 */
package talvator.com.weather.reactivity;

public interface MhzDisposable
{
    void shutdown();
}
