/*
 * Callback that takes one boxed Float and returns nothing.
 */
package talvator.com.weather.reactivity.ui;

@FunctionalInterface
public interface MhzSafeActionFloat {
    void action(Float value);
}
