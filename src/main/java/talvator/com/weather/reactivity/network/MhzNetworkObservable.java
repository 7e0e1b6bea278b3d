/*
 * Downloads a fixed list of URLs on a background thread per subscription and hands each response
 * body, in list order, to the observer on the Android main thread, followed by completion or the
 * first error. On Android M and later the requests are bound to the active network. When no
 * network is active, the subscription waits on a default-network-active listener, which starts the
 * download once a network appears. Running threads and waiting listeners are tracked in two lists
 * so shutdown can interrupt and unregister them.
 */
package talvator.com.weather.reactivity.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import talvator.com.weather.reactivity.MhzObservable;
import talvator.com.weather.reactivity.MhzObserver;
import talvator.com.weather.reactivity.MhzSafeAction1;

public class MhzNetworkObservable extends MhzObservable<byte[]>
{
    /**
     * Threads still working, each removing itself when finished; guarded by synchronizing on the
     * list.
     */
    private final ArrayList<Thread> threads = new ArrayList<>();
    /**
     * Listeners still waiting for a network, kept so shutdown can unregister them with the system.
     */
    private final ArrayList<NetworkActiveListenerAdapter> listeners = new ArrayList<>();
    private final Context context;
    private String[] urls;

    private MhzNetworkObservable(Context context)
    {
        this.context = context;
    }

    public static MhzNetworkObservable create(Context context, String[] urls)
    {
        MhzNetworkObservable observable = new MhzNetworkObservable(context);
        observable.urls = urls;
        return observable;
    }

    public static MhzNetworkObservable create(Context context, String[] urls, MhzSafeAction1<Throwable> logger)
    {
        MhzNetworkObservable observable = new MhzNetworkObservable(context);
        observable.urls = urls;
        observable.logger = logger;
        return observable;
    }

    /**
     * getActiveNetwork needs API 23, which is why callers check for Android M first; any exception
     * is swallowed and reported as null, the same as having no active network.
     */
    public static Network getNetwork(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = null;
        try
        {
            network = connectivityManager.getActiveNetwork();
        } catch (Exception ignored)
        {
        }

        return network;
    }

    private static void registerNetworkAvailableListener(Context context, ConnectivityManager.OnNetworkActiveListener listener)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.addDefaultNetworkActiveListener(listener);
    }

    private static void unregisterNetworkAvailableListener(Context context, ConnectivityManager.OnNetworkActiveListener listener)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.removeDefaultNetworkActiveListener(listener);
    }

    /**
     * Blocking download of one URL, through the given network when there is one and otherwise the
     * default route; returns the whole body, which is empty for an empty response.
     */
    public static byte[] getResponseByteArrayByUrl(Network network, String url) throws Exception
    {
        HttpURLConnection connection;
        if (network != null)
            connection = ((HttpURLConnection) network.openConnection(new URL(url)));
        else
            connection = ((HttpURLConnection) (new URL(url)).openConnection());

        connection.setDoInput(true);
        connection.connect();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int readBytes;
        try
        {
            while (true)
            {
                // Copies chunks of up to 1024 bytes until read returns -1; an HTTP error status
                // makes getInputStream throw instead, and that exception propagates to the caller.
                readBytes = connection.getInputStream().read(buffer, 0, 1024);
                if (readBytes == -1)
                    break;
                byteArrayOutputStream.write(buffer, 0, readBytes);
            }
        } finally
        {
            connection.disconnect();
        }

        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public void shutdown()
    {
        // Interrupts workers and unregisters waiting listeners before raising the flag that
        // workers and handlers check.
        synchronized (threads)
        {
            for (Thread thread : threads)
                thread.interrupt();
            threads.clear();
        }
        synchronized (listeners)
        {
            for (NetworkActiveListenerAdapter listener : listeners)
                unregisterNetworkAvailableListener(context, listener);
            listeners.clear();
        }
        super.shutdown();
    }

    @Override
    public MhzObservable<byte[]> subscribe(MhzObserver<byte[]> observer)
    {
        // The thread only decides how to fetch; when it registers a listener it ends at once, and
        // the listener later starts a new tracked thread.
        Thread thread = new Thread(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                Network network = getNetwork(context);
                // The listener joins the list and the system registration under the same lock that
                // shutdown and unregisterListener use, so both change together.
                if (network == null)
                {
                    NetworkActiveListenerAdapter listener = new NetworkActiveListenerAdapter(observer);
                    synchronized (listeners)
                    {
                        listeners.add(listener);
                        registerNetworkAvailableListener(context, listener);
                    }
                } else
                    execute(network, observer);

            } else
                execute(null, observer);

            synchronized (threads) { threads.remove(Thread.currentThread()); }
        });
        synchronized (threads) { threads.add(thread); }
        thread.start();

        return this;
    }

    private void unregisterListener(NetworkActiveListenerAdapter listener)
    {
        synchronized (listeners)
        {
            // Unregisters only if the listener is still listed, so a listener already removed by
            // shutdown or an earlier call is not removed twice.
            if (listeners.remove(listener))
                unregisterNetworkAvailableListener(context, listener);
        }
    }

    /**
     * Runs on a worker thread; fetches each URL in turn and stops at the first failure, so URLs
     * after a failing one are not fetched.
     */
    private void execute(Network network, MhzObserver<byte[]> observer)
    {
        // Bound to the main looper, so observer calls happen on the UI thread; this inside the
        // lambda is the observable.
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            if (isShutDown)
                return true;

            switch (message.what)
            {
                case MhzObservable.OBSERVABLE_NEXT: {
                    if (observer != null)
                        observer.onNext((byte[]) message.obj);
                    break;
                }

                case MhzObservable.OBSERVABLE_COMPLETE: {
                    if (observer != null)
                        observer.onCompleted();
                    // Completion or error unregisters and shuts down the whole observable, so
                    // queued messages from other subscriptions are dropped by the flag check.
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

        try
        {
            // An empty array produces only completion; a null array throws here and is delivered
            // as an error.
            for (int i = 0; i < urls.length; i++)
            {
                byte[] result = getResponseByteArrayByUrl(network, urls[i]);
                // A response finished after shutdown is discarded, and the remaining URLs are
                // skipped.
                if (isShutDown)
                    return;
                // A sent message can't be reused, so each result gets its own
                Message message = Message.obtain(handler);
                message.what = MhzObservable.OBSERVABLE_NEXT;
                message.obj = result;
                handler.sendMessage(message);
            }
            if (isShutDown)
                return;
            handler.sendEmptyMessage(MhzObservable.OBSERVABLE_COMPLETE);
        } catch (Throwable e)
        {
            if (isShutDown)
                return;
            Message message = Message.obtain(handler);
            message.what = MhzObservable.OBSERVABLE_ERROR;
            message.obj = e;
            handler.sendMessage(message);
        }
    }

    /**
     * Waits for the default network to become active, then unregisters itself and runs execute for
     * its observer on a new tracked thread.
     */
    public class NetworkActiveListenerAdapter implements ConnectivityManager.OnNetworkActiveListener
    {
        /**
         * Guards against starting a second download if the system calls back again before
         * unregistration takes effect.
         */
        private boolean isThreadStarted = false;

        private final MhzObserver<byte[]> observer;

        NetworkActiveListenerAdapter(MhzObserver<byte[]> observer)
        {
            this.observer = observer;
        }

        @Override
        public void onNetworkActive()
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                Network network = getNetwork(context);

                // If no network is reported yet, the listener stays registered and waits for the
                // next callback.
                if (network != null)
                {
                    unregisterListener(this);
                    if (!isThreadStarted)
                    {
                        isThreadStarted = true;

                        Thread thread = new Thread(() -> {
                            execute(network, observer);
                            synchronized (threads) { threads.remove(Thread.currentThread()); }
                        });

                        synchronized (threads) { threads.add(thread); }
                        thread.start();
                    }
                }

            } else
            {
                unregisterListener(this);

                if (!isThreadStarted)
                {
                    isThreadStarted = true;

                    Thread thread = new Thread(() -> {
                        execute(null, observer);
                        synchronized (threads) { threads.remove(Thread.currentThread()); }
                    });

                    synchronized (threads) { threads.add(thread); }
                    thread.start();
                }
            }
        }
    }
}
