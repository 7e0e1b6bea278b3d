/*
 * Receives each value, then completion or an error; the observables here call it on the main
 * thread.
 */
package talvator.com.weather.reactivity;

public interface MhzObserver<T>
{
    void onCompleted();

    void onError(Throwable e);

    void onNext(T val);
}
