/*
 * Runs an animated weather scene on a background thread that draws into this SurfaceView. The
 * surface callbacks drive the thread: surfaceCreated starts it, surfaceChanged releases its
 * initial wait, and surfaceDestroyed stops and joins it. On each frame the thread sleeps 10 ms and
 * waits while paused. It then applies any type queued by setNextWeatherType, advances the scene by
 * the elapsed time and draws it. The view's own monitor guards the pending type and scene
 * rebuilds.
 */
package talvator.com.weather.wa;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import talvator.com.weather.Logger;

public class WeatherSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
    private static final String TAG = "=#=== WeatherSurface";

    private MySurfaceViewThread surfaceThread;
    /**
     * Remembers the last pause request so a thread created later in surfaceCreated starts unpaused
     * only if resumeThread was the last call. It starts true, so a new thread stays paused until
     * it is resumed.
     */
    private boolean isSuspended = true;

    public Weather weather;
    // -1 means no weather type set / pending
    private int curWeatherType = -1;
    private int nextWeatherType = -1;

    public WeatherSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public WeatherSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public WeatherSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Logger.dwa(TAG, "surfaceChanged. w: " + width + ", h: "
                + height);
        // Lets the thread leave checkInitialized, so getWidth and getHeight are read for the scene
        // only after this first size change.
        if (surfaceThread != null)
            surfaceThread.setInitialized();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.dwa(TAG, "surfaceCreated");
        startThreadIfNeeded();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.dwa(TAG, "surfaceDestroyed");
        // Keep a reference before stopThread clears the field, so the old thread can still be
        // joined.
        MySurfaceViewThread thread = surfaceThread;
        stopThread();
        boolean retry = true;
        // Join until it succeeds, ignoring interrupts, so the thread has left run and stopped
        // drawing before the callback returns and the surface goes away.
        while (retry) {
            try {
                if (thread != null)
                    thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        surfaceThread = null;
    }

    public void stopThread() {
        if (surfaceThread != null)
            surfaceThread.stopRun();
        surfaceThread = null;
    }

    public void suspendThread() {
        if (surfaceThread != null)
            surfaceThread.pauseOn();
        isSuspended = true;
    }

    public void resumeThread() {
        if (surfaceThread != null)
            surfaceThread.pauseOff();
        isSuspended = false;
    }
    
    public void startThreadIfNeeded() {
    	if (surfaceThread == null) {
            surfaceThread = new MySurfaceViewThread();
            surfaceThread.start();

            if (!isSuspended)
                surfaceThread.pauseOff();
        }
    }

    /**
     * Queues a scene change. The render thread reads it under the same lock and resets it to -1,
     * so only the last value set before the next frame is applied.
     */
    public void setNextWeatherType(int wtn) {
        synchronized (this) {
            nextWeatherType = wtn;
        }
    }

    class MySurfaceViewThread extends Thread {
        private boolean isRun = true;
        private boolean isInitialized = false;
        private boolean isPaused = true;

        private synchronized void checkInitialized() throws InterruptedException {
            while (!isInitialized && isRun) {
                wait();
            }
        }

        public synchronized void setInitialized() {
            if (!isInitialized) {
                isInitialized = true;
                this.notify();
            }
        }

        private synchronized void checkPause() throws InterruptedException {
            while (isPaused && isRun) {
                wait();
            }
        }

        /**
         * Does not notify: the running loop sees the flag at its next checkPause, after at most
         * one more frame.
         */
        public synchronized void pauseOn() {
            isPaused = true;
        }

        public synchronized void pauseOff() {
            isPaused = false;
            this.notify();
        }

        /**
         * The notify wakes the thread from either wait, and both wait loops also test isRun, so a
         * stopped thread exits instead of blocking.
         */
        public synchronized void stopRun() {
            isRun = false;
            this.notify();
        }

        @Override
        public void run() {
            Canvas canvas;
            SurfaceHolder holder = getHolder();

            try {
                checkInitialized();
            } catch (Exception e) {
                return;
            }

            // The scene outlives thread restarts, so only the first thread builds it; later
            // threads only apply queued types.
            if (weather == null) {
                synchronized (WeatherSurfaceView.this) {
                    weather = new Weather(Weather.buildScene(new RectF(0, 0,
                            getWidth(), getHeight()), nextWeatherType));
                    curWeatherType = nextWeatherType;
                    nextWeatherType = -1;
                }
            }

            long timLast = System.currentTimeMillis();
            long timCur = timLast;

            while (isRun) {
                try {
                    sleep(10);

                    checkPause();
                } catch (Exception e) {
                    return;
                }

                if (!isRun)
                    return;

                if (nextWeatherType != -1) {
                    synchronized (WeatherSurfaceView.this) {
                        weather.applyData(Weather.buildScene(new RectF(0, 0, getWidth(),
                                getHeight()), nextWeatherType));

                        curWeatherType = nextWeatherType;
                        nextWeatherType = -1;
                    }
                }

                canvas = holder.lockCanvas(null);
                if (canvas == null)
                    continue;

                timCur = System.currentTimeMillis();
                // Example: after a 2000 ms pause timLast is stale, so dt would be about 2000. It
                // is cut to 80, and the scene advances one capped step instead of jumping.
                int dt = (int) (timCur - timLast);
                // cap the time step at 80 ms
                if (dt > 80)
                    dt = 80;
                weather.setLevel(dt);
                weather.draw(canvas);

                holder.unlockCanvasAndPost(canvas);

                timLast = timCur;
            }
        }
    }
}
