/*
 * Runs a subclass's work on its own thread only once a network is available. run looks for an
 * active network or registers a callback that waits for one. It then blocks on this object's
 * monitor until startNetworkWork marks the work started and notifies it, and only then calls work
 * and afterWork. With the timeout enabled, onNetworkAppearanceTimeout fires if no network arrives
 * within 8 seconds, but the thread keeps waiting afterwards.
 */
package talvator.com.weather.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

abstract public class NetworkWork extends Thread {

    public final static int NETWORK_APPEARANCE_TIMEOUT = 8 * 1000;  // 8 sec

    /**
     * Set by startNetworkWork; null on releases before API 23.
     */
    protected Network network;
    private boolean isWorkStarted = false;
    /**
     * Set when the wait for a network runs out and cleared again by onAvailable; subclasses read
     * it through getNetworkAppearanceTimeout.
     */
    private boolean isNetworkAppearanceTimeout = false;
    protected Context context;
    private final boolean isNetworkTimeoutNeeded;
    private NetworkActiveListenerAdapter NAL = null;

    public NetworkWork(Context context, boolean isNetworkTimeoutNeeded) {
        this.context = context;
        this.isNetworkTimeoutNeeded = isNetworkTimeoutNeeded;
    }

    private void registerNetworkAvailableListener(ConnectivityManager.NetworkCallback networkActiveListener) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager == null) return;
        NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
        networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        cManager.registerNetworkCallback(networkRequestBuilder.build(), networkActiveListener);
    }

    private void unregisterNetworkAvailableListener(ConnectivityManager.NetworkCallback networkActiveListener) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager != null) cManager.unregisterNetworkCallback(networkActiveListener);
    }

    /**
     * Like the static lookup in MyNetworkManager2, but also logs the network's type names; any
     * exception yields null.
     */
    private Network getNetwork(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
        Network network;
        try {
            network = cm != null ? cm.getActiveNetwork() : null;
            if (network != null) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo != null) {
                    String typeName = networkInfo.getTypeName();
                    String subTypeName = networkInfo.getSubtypeName();
                    log("getNetwork. Type : " + typeName + ", " + subTypeName);
                }
            }
        } catch (Exception e) {
            network = null;
        }
        return network;
    }

    private void getNetworkConnection() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = getNetwork(context);
            if (network == null) {
                if (NAL != null) {
                    unregisterNetworkAvailableListener(NAL);
                }
                NAL = new NetworkActiveListenerAdapter();
                registerNetworkAvailableListener(NAL);
            } else {
                startNetworkWork(network);
            }
        } else {
            startNetworkWork(null);
        }
    }

    /**
     * Called from the worker thread or the callback's thread; the monitor guards isWorkStarted,
     * and notify wakes run inside waitNetworkWork. Later calls only replace network.
     */
    private synchronized void startNetworkWork(Network network) {
        this.network = network;
        if (!isWorkStarted) {
            isWorkStarted = true;
            notify();
        }
    }

    private synchronized void waitNetworkWork() throws InterruptedException {
        if (isNetworkTimeoutNeeded) {
            // If wait returns with no network before the time is up, the remaining time shrinks:
            // woken after 3000 ms, the next wait is 5000 ms.
            long waitTime = NETWORK_APPEARANCE_TIMEOUT;
            long currTime = 0;
            long elapsedTime = 0;

            currTime = System.currentTimeMillis();
            do {
                if (isWorkStarted) return;
                wait(waitTime);
                if (isWorkStarted) return;
                elapsedTime = System.currentTimeMillis() - currTime;
                if (elapsedTime >= waitTime) {
                    isNetworkAppearanceTimeout = true;
                    onNetworkAppearanceTimeout();
                    break;
                } else
                    waitTime -= elapsedTime;
            } while (waitTime > 0);
        }

        // After a timeout, or when no timeout is wanted, this waits without limit; looping on
        // isWorkStarted guards against spurious wakeups.
        while (!isWorkStarted) {
            wait();
        }
    }

    @Override
    public void run() {
        try {
            log("Waiting for Network connection");
            getNetworkConnection();
            waitNetworkWork();
        } catch (Exception e) {
            log(e);
            if (NAL != null) {
                try {
                    unregisterNetworkAvailableListener(NAL);
                } catch (IllegalArgumentException ignored) {
                    // Already unregistered by onAvailable.
                }
            }
            return;
        }

        work();
        afterWork();
    }

    protected boolean getNetworkAppearanceTimeout() {
        return isNetworkAppearanceTimeout;
    }

    public class NetworkActiveListenerAdapter extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            // Locked so waitNetworkWork sees the flag reset and the start together.
            synchronized (NetworkWork.this) {
                isNetworkAppearanceTimeout = false;
                startNetworkWork(network);
            }
            // Unregistering after the first network keeps later networks from calling
            // startNetworkWork again.
            unregisterNetworkAvailableListener(this);
        }
    }

    protected abstract void work();

    protected void onNetworkAppearanceTimeout(){}

    protected abstract void log(String s);
    protected abstract void log(Throwable e);
    protected abstract void afterWork();
}
