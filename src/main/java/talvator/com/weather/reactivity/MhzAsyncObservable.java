/*
 * Runs a supplied function on a new background thread for each subscription. It hands the
 * function's one result, then completion, or else its error, to the observer on the Android main
 * thread. The worker posts coded messages to a main-looper Handler, which turns them into observer
 * calls. Running threads sit in a shared list so shutdown can interrupt them, and the inherited
 * shutdown flag is checked on both sides.
 */
package talvator.com.weather.reactivity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class MhzAsyncObservable<T> extends MhzObservable<T>
{
    /**
     * Guarded by synchronizing on the list itself, because workers remove themselves when they
     * finish.
     */
    private ArrayList<Thread> threads = new ArrayList<>();
    protected MhzFunction<T> function;

    private MhzAsyncObservable(MhzFunction<T> function)
    {
        this.function = function;
    }

    public static <T> MhzAsyncObservable<T> create(MhzFunction<T> function)
    {
        return new MhzAsyncObservable<>(function);
    }

    public static <T> MhzAsyncObservable<T> create(MhzFunction<T> function, MhzSafeAction1<Throwable> logger)
    {
        MhzAsyncObservable<T> observable = new MhzAsyncObservable<>(function);
        observable.logger = logger;
        return observable;
    }

    @Override
    public void shutdown()
    {
        synchronized (threads)
        {
            for (Thread thread : threads)
                thread.interrupt();

            threads.clear();
        }
        super.shutdown();
    }

    @Override
    public MhzObservable<T> subscribe(MhzObserver<T> observer)
    {
        // Bound to the main looper, so observer callbacks run on the UI thread whichever thread
        // subscribed.
        Handler handler = new Handler(Looper.getMainLooper(),message -> {
            if (isShutDown)
                return true;

            switch (message.what)
            {
                case MhzObservable.OBSERVABLE_NEXT: {
                    if (observer != null)
                        observer.onNext((T) message.obj);
                    break;
                }

                case MhzObservable.OBSERVABLE_COMPLETE: {
                    if (observer != null)
                        observer.onCompleted();
                    // Inside the lambda this is the observable, so completion unregisters and
                    // shuts it down, after which the check above drops messages from every other
                    // subscription.
                    removeObservable(this);
                    break;
                }

                case MhzObservable.OBSERVABLE_ERROR: {
                    if (observer != null)
                        observer.onError((Throwable) message.obj);
                    removeObservable(this);
                    break;
                }
            }
            return true;
        });

        Thread thread = new Thread(() -> {
            Message message = Message.obtain(handler);
            try
            {
                T result = function.function();
                // A result produced after shutdown is discarded rather than posted.
                if (isShutDown)
                    return;
                message.what = MhzObservable.OBSERVABLE_NEXT;
                message.obj = result;
                handler.sendMessage(message);

                if (isShutDown)
                    return;
                handler.sendEmptyMessage(MhzObservable.OBSERVABLE_COMPLETE);
            }
            catch (Throwable e)
            {
                if (isShutDown)
                    return;
                message.what = MhzObservable.OBSERVABLE_ERROR;
                message.obj = e;
                handler.sendMessage(message);
            }
            finally
            {
                synchronized (threads)
                {
                    threads.remove(Thread.currentThread());
                }
            }
        });

        // Added before start, so a worker that ends at once cannot remove itself before it has
        // been added.
        synchronized (threads)
        {
            threads.add(thread);
        }
        thread.start();

        return this;
    }
}
