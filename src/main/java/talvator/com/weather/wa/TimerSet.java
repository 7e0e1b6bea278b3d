/*
 * Keeps a queue of timers in which only the head counts down. step takes the elapsed ticks and
 * returns the head's event once it runs out, or -1 otherwise.
 */
package talvator.com.weather.wa;

import java.util.ArrayList;

public class TimerSet {
    public static final int TIMER_ITEM_SINGLE = 0;
    public static final int TIMER_ITEM_REPEAT = 1;
    static class TimerItem {
        private final int timeLen;
        private int timeValue;
        private final int timeType;
        private final int timeEvent;

        public TimerItem(int timeLen, int timeType, int timeEvent) {
            this.timeLen = timeLen;
            this.timeValue = timeLen;
            this.timeType = timeType;
            this.timeEvent = timeEvent;
        }
    }

    private final ArrayList<TimerItem> intervals = new ArrayList<>();

    public TimerSet add(int timeLen, int timeType, int timeEvent) {
        intervals.add(new TimerItem(timeLen, timeType, timeEvent));
        return this;
    }

    public boolean isEmpty() {
        return intervals.isEmpty();
    }

    public int step(int deltaTicks) {
        if(intervals.isEmpty())
            return -1;

        TimerItem item = intervals.get(0);
        item.timeValue -= deltaTicks;
        // An expired head leaves the queue, and a repeating one goes to the back with its full
        // length. Overshoot is dropped, so a timer of 10 stepped by 4 three times fires and
        // restarts at 10, not 8.
        if(item.timeValue <= 0) {
            intervals.remove(0);
            if(item.timeType == TIMER_ITEM_REPEAT) {
                item.timeValue = item.timeLen;
                intervals.add(item);
            }
            return item.timeEvent;
        } else {
            return -1;
        }
    }
}
