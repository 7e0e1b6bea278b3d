/*
 * Base for observables that are registered in one static list from construction until shutdown.
 * Subclasses supply the observer-based subscribe. The final overloads wrap plain lambdas into an
 * observer, route exceptions thrown by those lambdas to onError, and send errors that nobody
 * handles to the optional logger. Subclasses check the shutdown flag set here before delivering
 * anything, and shutdownAll stops every registered instance at once.
 */
package talvator.com.weather.reactivity;

import java.util.ArrayList;

public abstract class MhzObservable<T> implements MhzDisposable
{
    /**
     * Every observable joins on construction and leaves only through removeObservable or
     * shutdownAll, so one that never completes or errors stays referenced here.
     */
    private static final ArrayList<MhzDisposable> observers = new ArrayList<>();
    /**
     * Values of Message.what that subclasses post from worker threads and decode in their
     * main-thread handlers.
     */
    protected static final int OBSERVABLE_COMPLETE = 0;
    protected static final int OBSERVABLE_NEXT = 1;
    protected static final int OBSERVABLE_ERROR = 2;

    protected boolean isShutDown = false;
    /**
     * Receives errors that no caller callback handled; when null, such errors are silently
     * dropped.
     */
    protected MhzSafeAction1<Throwable> logger = null;

    public MhzObservable()
    {
        MhzObservable.observers.add(this);
    }

    public static void shutdownAll()
    {
        // Iterates over a copy so shutdown implementations that change the list don't disturb the
        // loop.
        MhzDisposable[] observables = observers.toArray(new MhzDisposable[0]);
        for (MhzDisposable observable : observables)
            observable.shutdown();
        observers.clear();
    }

    /**
     * Called by subclasses when a stream completes or fails; removes the instance from the
     * registry and then shuts it down.
     */
    public static void removeObservable(MhzDisposable observable)
    {
        MhzObservable.observers.remove(observable);
        observable.shutdown();
    }

    @Override
    public void shutdown()
    {
        isShutDown = true;
    }

    /**
     * Takes onNext only; an exception it throws goes to onError, which passes it to the logger.
     */
    public final MhzObservable<T> subscribe(MhzAction1<T> onNext)
    {
        return subscribe(new MhzObserver<T>()
        {
            @Override
            public void onCompleted()
            {
            }

            @Override
            public void onNext(T t)
            {
                try
                {
                    onNext.action(t);
                }
                catch (Throwable e)
                {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable e)
            {
                if (logger != null)
                    logger.action(e);
            }
        });
    }

    public final MhzObservable<T> subscribe(MhzAction1<T> onNext, MhzAction1<Throwable> onError)
    {
        return subscribe(new MhzObserver<T>()
        {
            @Override
            public void onCompleted()
            {
            }

            @Override
            public void onNext(T t)
            {
                try
                {
                    onNext.action(t);
                }
                catch (Throwable e)
                {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable e)
            {
                // If the caller's onError throws too, the logger gets that second exception first
                // and then the original one; without a logger both are lost.
                if (onError != null)
                    try
                    {
                        onError.action(e);
                    }
                    catch (Throwable e2)
                    {
                        if (logger != null)
                        {
                            logger.action(e2);
                            logger.action(e);
                        }
                    }
                else if (logger != null)
                    logger.action(e);
            }
        });
    }

    /**
     * Any of the three callbacks may be null and is then skipped; a null onError sends errors to
     * the logger instead.
     */
    public final MhzObservable<T> subscribe(MhzAction1<T> onNext, MhzAction1<Throwable> onError, MhzAction onCompleted)
    {
        return subscribe(new MhzObserver<T>()
        {
            @Override
            public void onCompleted()
            {
                if (onCompleted != null)
                {
                    try
                    {
                        onCompleted.action();
                    } catch (Throwable e)
                    {
                        onError(e);
                    }
                }
            }

            @Override
            public void onNext(T t)
            {
                if (onNext != null)
                {
                    try
                    {
                        onNext.action(t);
                    } catch (Throwable e)
                    {
                        onError(e);
                    }
                }
            }

            @Override
            public void onError(Throwable e)
            {
                if (onError != null)
                    try
                    {
                        onError.action(e);
                    }
                    catch (Throwable e2)
                    {
                        if (logger != null)
                        {
                            logger.action(e2);
                            logger.action(e);
                        }
                    }
                else if (logger != null)
                    logger.action(e);

            }
        });
    }

    /**
     * The arity of the second lambda decides between this overload and the onError one: a lambda
     * with no parameters selects onCompleted here.
     */
    public final MhzObservable<T> subscribe(MhzAction1<T> onNext, MhzAction onCompleted)
    {
        return subscribe(new MhzObserver<T>()
        {
            @Override
            public void onCompleted()
            {
                if (onCompleted != null)
                {
                    try
                    {
                        onCompleted.action();
                    } catch (Throwable e)
                    {
                        onError(e);
                    }
                }
            }

            @Override
            public void onNext(T t)
            {
                if (onNext != null)
                {
                    try
                    {
                        onNext.action(t);
                    } catch (Throwable e)
                    {
                        onError(e);
                    }
                }
            }

            @Override
            public void onError(Throwable e)
            {
                if (logger != null)
                    logger.action(e);
            }
        });
    }

    /**
     * Raw-typed: values are ignored and only errors reach the logger, so it just starts the work.
     */
    public final MhzObservable subscribe()
    {
        return subscribe(new MhzObserver()
        {
            @Override
            public void onCompleted()
            {
            }

            @Override
            public void onNext(Object o)
            {
            }

            @Override
            public void onError(Throwable e)
            {
                if (logger != null)
                    logger.action(e);
            }
        });
    }

    /**
     * With an implicitly typed lambda, zero parameters selects this overload and one parameter
     * selects the onNext-only one.
     */
    public final MhzObservable<T> subscribe(MhzAction onCompleted)
    {
        return subscribe(new MhzObserver<T>()
        {
            @Override
            public void onCompleted()
            {
                if (onCompleted != null)
                    try
                    {
                        onCompleted.action();
                    } catch (Throwable e)
                    {
                        onError(e);
                    }
            }

            @Override
            public void onNext(T t)
            {
            }

            @Override
            public void onError(Throwable e)
            {
                if (logger != null)
                    logger.action(e);
            }
        });
    }

    /**
     * Both subclasses here start the work on a new thread and return this instance for chaining.
     */
    public abstract MhzObservable<T> subscribe(MhzObserver<T> observer);

    /**
     * The wrapped observers read this field when an error occurs, so setting it after subscribing
     * still affects later errors.
     */
    public final MhzObservable<T> setErrorLogger(MhzSafeAction1<Throwable> logger)
    {
        this.logger = logger;
        return this;
    }
}
