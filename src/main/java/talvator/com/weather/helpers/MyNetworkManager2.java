/*
 * Fetches bytes or text from an HTTP service described by an MhzUrl. It uses HttpURLConnection,
 * or, when the URL is marked raw, writes an HTTP/1.1 request by hand over a socket bound to a
 * chosen Network. Both paths read the whole response into memory and pass it to unzipDataIfNeeded,
 * which inflates it when the response says gzip. Separately, getNetworkConnection finds an active
 * Network or registers a callback that waits for one. Either way startNetworkThread then gives the
 * network and context to a NetworkThread and runs it on a new thread; the NAL field holds the
 * pending callback between these calls.
 */
package talvator.com.weather.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import talvator.com.weather.weatherinfo.MhzUrl;

@SuppressWarnings("unused")
public class MyNetworkManager2 {
    /**
     * The callback registered by the last getNetworkConnection call that found no network; it is
     * unregistered before a new one replaces it, so at most one callback from this instance stays
     * registered.
     */
    private NetworkActiveListenerAdapter NAL = null;

    /**
     * Returns the system's current default network, or null when the connectivity service is
     * missing or getActiveNetwork throws; getActiveNetwork exists only from API 23, which is why
     * getNetworkConnection checks the version before calling this.
     */
    static public Network getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
        Network network = null;
        try {
            network = cm != null ? cm.getActiveNetwork() : null;
        } catch (Exception e) {
        }
        return network;
    }

    /**
     * Asks to be told about networks that offer internet access; does nothing when the
     * connectivity service is unavailable.
     */
    private static void registerNetworkAvailableListener(Context context, ConnectivityManager.NetworkCallback NAL) {
        ConnectivityManager cm = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (cm == null) return;
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        cm.registerNetworkCallback(builder.build(), NAL);
    }

    /**
     * The system throws IllegalArgumentException for a callback that is not registered, which is
     * why getNetworkConnection catches it around this call.
     */
    private static void unregisterNetworkAvailableListener(Context context, ConnectivityManager.NetworkCallback NAL) {
        ConnectivityManager cm = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (cm != null) cm.unregisterNetworkCallback(NAL);
    }

    /**
     * Request without a body: opens the connection on the given network when there is one,
     * otherwise through the default route, sets the headers, then reads the body into memory in 1
     * KB chunks until end of stream.
     */
    private static byte[] getResponseByteArrayByUrl(Network  network, String strUrl, int connectTimeOut,
                                                    HashMap<String, String> headerValues) throws Exception {

        HttpURLConnection connection;
        // Network.openConnection sends the request over that specific network instead of the
        // default route.
        if (network != null) connection = (HttpURLConnection) network.openConnection(new URL(strUrl));
        else connection = (HttpURLConnection) (new URL(strUrl)).openConnection();

        connection.setDoInput(true);
        connection.setConnectTimeout(connectTimeOut);
        if (headerValues != null) {
            for (String key : headerValues.keySet()) {
                connection.setRequestProperty(key, headerValues.get(key));
            }
        }
        connection.connect();

        // read
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int size;
        try {
            while ((size = connection.getInputStream().read(buffer, 0, 1024)) != -1) {
                buf.write(buffer, 0, size);
            }
        } catch (Exception e) {
            // The connection is dropped before rethrowing so a failed read does not leave it open.
            connection.disconnect();
            throw e;
        }

        // close
        connection.disconnect();
        // The bytes are copied out first, so unzipDataIfNeeded may reset buf and reuse it and
        // buffer for the inflated output.
        return unzipDataIfNeeded(buf.toByteArray(), connection, buf, buffer);
    }

    /**
     * Sends the whole array as the request body.
     */
    private static byte[] getResponseByteArrayByUrl(Network network, String strUrl, int connectTimeOut,
                                                    byte[] data,
                                                    HashMap<String, String> headerValues
    ) throws Exception {
        return getResponseByteArrayByUrl(network, strUrl, connectTimeOut, data, 0, data.length, headerValues);
    }

    /**
     * Request with a body: headers are set before getOutputStream, because obtaining the output
     * stream opens the connection and request properties can no longer change after that; with
     * doOutput set, HttpURLConnection sends a POST by default.
     */
    private static byte[] getResponseByteArrayByUrl(Network network,String strUrl, int connectTimeOut,
                                                    byte[] data, int offset, int length,
                                                    HashMap<String, String> headerValues
    ) throws Exception {
        // write
        HttpURLConnection connection;
        if (network != null) connection = (HttpURLConnection) network.openConnection(new URL(strUrl));
        else connection = (HttpURLConnection) (new URL(strUrl)).openConnection();
        connection.setConnectTimeout(connectTimeOut);
        connection.setDoInput(true);
        writeHeaders(connection, headerValues);
        connection.setDoOutput(true);
        // Writing the body connects implicitly, so no connect() call is needed here.
        connection.getOutputStream().write(data, offset, length);

        // read
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int size;
        try {
            while ((size = connection.getInputStream().read(buffer, 0, 1024)) != -1) {
                buf.write(buffer, 0, size);
            }
        } catch (Exception e) {
            connection.disconnect();
            throw e;
        }

        // close
        connection.disconnect();
        return unzipDataIfNeeded(buf.toByteArray(), connection, buf, buffer);
    }

    /**
     * Convenience form that sends all of data.
     */
    public static byte[] getResponseByteArrayByUrl(Network network, MhzUrl serviceUrl, byte[] data
    ) throws Exception {
        return getResponseByteArrayByUrl(network, serviceUrl, data, 0, data.length);
    }

    /**
     * Returns null for a null serviceUrl. Non-raw URLs go through HttpURLConnection with the
     * string from getStringUrlForGetRequest appended to the URL while data is sent as the body;
     * raw URLs are posted over a hand-built socket request.
     */
    public static byte[] getResponseByteArrayByUrl(Network network, MhzUrl serviceUrl, byte[] data, int offset, int length
    ) throws Exception {
        byte[] bytes = null;
        if (serviceUrl == null) return null;
        if (!serviceUrl.isRaw) {
            bytes = getResponseByteArrayByUrl(network, serviceUrl.strUrl + serviceUrl.getStringUrlForGetRequest(),
                    serviceUrl.connectionTimeOut, data, offset, length, serviceUrl.headerValues);
        } else {
            bytes = getRawResponseByteArrayByUrl(network, serviceUrl, data, offset, length);
        }
        return bytes;
    }

    /**
     * Hand-built GET or POST with no caller body: the request text, including the form data in
     * strData, is written to a socket bound to network, then the header and body are read and
     * split by hand.
     */
    private static byte[] getRawResponseByteArrayByUrl(Network  network, MhzUrl serviceUrl
    ) throws Exception {
        String userAgentString = null;
        // A default User-Agent is added only when the caller gave none. An http.agent of "MyAgent"
        // becomes "MyAgent/ Android", one that already names Android is kept as is, and a missing
        // one becomes "Android".
        if (serviceUrl.headerValues == null || !serviceUrl.headerValues.containsKey("User-Agent")) {
            userAgentString = System.getProperty("http.agent");
            if (userAgentString == null) userAgentString = "Android";
            else if (!userAgentString.contains("Android")) userAgentString += "/ Android";
        }

        String strHost = serviceUrl.strUrl;
        if (strHost.startsWith("http://")) strHost = strHost.substring(7);
        else if (strHost.startsWith("https://")) strHost = strHost.substring(8);
        if (strHost.contains(":")) {
            int i = strHost.indexOf(":");
            strHost = strHost.substring(0, i);
        }
        if (strHost.endsWith("/")) strHost = strHost.substring(0, strHost.length() - 1);

        Socket socket = new Socket();
        try {
            // Binding before connect makes this socket's traffic use the given network rather than
            // the default one.
            network.bindSocket(socket);
            socket.connect(new InetSocketAddress(strHost, serviceUrl.port), serviceUrl.connectionTimeOut);

            StringBuilder buf = new StringBuilder();
            if (serviceUrl.isPost) {
                // A leading slash is added here, so strPath is expected without one.
                if (serviceUrl.strPath.isEmpty()) buf.append("POST / HTTP/1.1\r\n");
                else buf.append("POST /").append(serviceUrl.strPath).append(" HTTP/1.1\r\n");
                buf.append("Content-Type: application/x-www-form-urlencoded\r\n");
            } else {
                // For GET, strData becomes the query after '?': path "data" with strData "a=1"
                // gives "GET /data?a=1 HTTP/1.1".
                if (serviceUrl.strPath.isEmpty()) buf.append("GET /?");
                else buf.append("GET /").append(serviceUrl.strPath).append("?");
                buf.append(serviceUrl.strData);
                buf.append(" HTTP/1.1\r\n");
            }
            buf.append("Host: ").append(strHost);
            // The port is left out of Host only for 80, the HTTP default.
            if (serviceUrl.port != 80) buf.append(":").append(serviceUrl.port);
            buf.append("\r\n");
            if (userAgentString != null) {
                buf.append("User-Agent: ").append(userAgentString).append("\r\n");
            }
            if (serviceUrl.headerValues != null) {
                for (String key : serviceUrl.headerValues.keySet()) {
                    buf.append(key).append(": ").append(serviceUrl.headerValues.get(key)).append("\r\n");
                }
            }
            // Asking the server to close lets end of stream mark the end of the body when no
            // Content-Length arrives.
            buf.append("Connection: Close\r\n");
            if (serviceUrl.isPost) {
                // Content-Length counts UTF-8 bytes, not characters, so the one-character "é"
                // counts as 2.
                buf.append("Content-Length: ").append(serviceUrl.strData.getBytes("UTF8").length).append("\r\n");
            }
            // The blank line ends the header; a POST body follows directly after it.
            buf.append("\r\n");
            if (serviceUrl.isPost) buf.append(serviceUrl.strData);
            byte[] request = buf.toString().getBytes("UTF8");
            socket.getOutputStream().write(request);

            MyBAOS httpResponse = new MyBAOS();
            int size;
            byte[] b = new byte[1024];
            do {
                if ((size = socket.getInputStream().read(b, 0, 1024)) != -1) {
                    httpResponse.write(b, 0, size);
                } else break;
                // The first read loop stops once the header end has arrived and no bytes are ready
                // without blocking, so it may hold only part of the body. The Content-Length loop
                // below reads the rest of the body.
                if (socket.getInputStream().available() <= 0 && getEndOfHeader(httpResponse) > 0) break;
            } while (true);
            byte[] respBuf = httpResponse.getData();
            int respCount = httpResponse.size();
            // A response of 4 bytes or fewer cannot even hold the blank line that ends a header.
            if (respCount <= 4) {
                socket.close();
                throw new Exception("HttpResponse too small (" + respCount + "): " +
                        new String(respBuf, 0, respCount, "UTF8"));
            }

            int iEndOfHeader = getEndOfHeader(httpResponse);

            // getEndOfHeader gives 0 when no header end was found; that becomes an empty header
            // and is rejected below.
            String header = iEndOfHeader == 0 ? "" : new String(respBuf, 0, iEndOfHeader, "UTF8");
            if (header.isEmpty()) {
                socket.close();
                throw new Exception("End of HttpResponse header not found : " +
                        new String(respBuf, 0, respCount, "UTF8"));
            }

            TreeMap<String, String> headerValues = new TreeMap<>();
            {
                // The first line is the status line and is skipped; each later line is split at ":
                // " and kept only when that gives exactly two parts, so a value that itself
                // contains ": " is left out. Names keep their exact spelling as map keys.
                String[] header2 = header.split("\r\n");
                int i = 0;
                for (String s : header2) {
                    if (i > 0) {
                        String[] param = s.split(": ");
                        if (param.length == 2) headerValues.put(param[0], param[1]);
                    }
                    i++;
                }
            }

            // Without a usable Content-Length the body ends when the server closes (Connection:
            // Close), so reading goes on until end of stream.
            int contentLength = Integer.MAX_VALUE;
            try {
                String s = headerValues.get("Content-Length");
                if (s != null) contentLength = Integer.parseInt(s);
            } catch (Exception ignored) {
            }
            // Body bytes held so far are size minus the header length. With the header ending at
            // 100, 600 bytes read and Content-Length 1500, reading goes on until 1600 bytes are
            // held or the stream ends.
            while (contentLength > httpResponse.size() - iEndOfHeader) {  // All content-length was not read
                if ((size = socket.getInputStream().read(b, 0, 1024)) != -1) {
                    httpResponse.write(b, 0, size);
                } else break;
            }
            socket.close();
            // Only the bytes after the header are passed on; httpResponse and b are reused as
            // scratch space for inflating.
            return unzipDataIfNeeded(
                    Arrays.copyOfRange(httpResponse.getData(), iEndOfHeader, httpResponse.size()),
                    headerValues, httpResponse, b
            );
        } finally {
            socket.close();
        }
    }

    /**
     * Same exchange as the method above, but always a POST whose body is the caller's slice of
     * bytes, written after the header with Content-Length set to length.
     */
    private static byte[] getRawResponseByteArrayByUrl(Network  network, MhzUrl serviceUrl,
                                                       byte[] data, int offset, int length
    ) throws Exception {
        String userAgentString = null;
        if (serviceUrl.headerValues == null || !serviceUrl.headerValues.containsKey("User-Agent")) {
            userAgentString = System.getProperty("http.agent");
            if (userAgentString == null) userAgentString = "Android";
            else if (!userAgentString.contains("Android")) userAgentString += "/ Android";
        }

        String strHost = serviceUrl.strUrl;
        if (strHost.startsWith("http://")) strHost = strHost.substring(7);
        else if (strHost.startsWith("https://")) strHost = strHost.substring(8);
        if (strHost.contains(":")) {
            int i = strHost.indexOf(":");
            strHost = strHost.substring(0, i);
        }
        if (strHost.endsWith("/")) strHost = strHost.substring(0, strHost.length() - 1);

        Socket socket = new Socket();
        try {
            network.bindSocket(socket);
            socket.connect(new InetSocketAddress(strHost, serviceUrl.port), serviceUrl.connectionTimeOut);

            StringBuilder buf = new StringBuilder();
            if (serviceUrl.strPath.isEmpty()) buf.append("POST / HTTP/1.1\r\n");
            else buf.append("POST /").append(serviceUrl.strPath).append(" HTTP/1.1\r\n");
            buf.append("Content-Type: application/x-www-form-urlencoded\r\n");
            buf.append("Host: ").append(strHost);
            if (serviceUrl.port != 80) buf.append(":").append(serviceUrl.port);
            buf.append("\r\n");
            if (userAgentString != null) {
                buf.append("User-Agent: ").append(userAgentString).append("\r\n");
            }
            if (serviceUrl.headerValues != null) {
                for (String key : serviceUrl.headerValues.keySet()) {
                    buf.append(key).append(": ").append(serviceUrl.headerValues.get(key)).append("\r\n");
                }
            }
            buf.append("Connection: Close\r\n");
            // Content-Length is the byte count of the given slice, and the blank line closing the
            // header is appended in the same step.
            buf.append("Content-Length: ").append(length).append("\r\n\r\n");
            byte[] request = buf.toString().getBytes("UTF8");
            socket.getOutputStream().write(request);
            // body is sent as raw bytes
            socket.getOutputStream().write(data, offset, length);

            MyBAOS httpResponse = new MyBAOS();
            int size;
            byte[] b = new byte[1024];
            do {
                if ((size = socket.getInputStream().read(b, 0, 1024)) != -1) {
                    httpResponse.write(b, 0, size);
                } else break;
                // This stops once the header end has arrived and nothing more is ready without
                // blocking. The Content-Length loop below reads what remains of the body.
                if (socket.getInputStream().available() <= 0 && getEndOfHeader(httpResponse) > 0) break;
            } while (true);
            byte[] respBuf = httpResponse.getData();
            int respCount = httpResponse.size();
            if (respCount <= 4) {
                socket.close();
                throw new Exception("HttpResponse too small (" + respCount + "): " +
                        new String(respBuf, 0, respCount, "UTF8"));
            }

            int iEndOfHeader = getEndOfHeader(httpResponse);

            String header = iEndOfHeader == 0 ? "" : new String(respBuf, 0, iEndOfHeader, "UTF8");
            if (header.isEmpty()) {
                socket.close();
                throw new Exception("End of HttpResponse header not found : " +
                        new String(respBuf, 0, respCount, "UTF8"));
            }

            TreeMap<String, String> headerValues = new TreeMap<>();
            {
                String[] header2 = header.split("\r\n");
                int i = 0;
                for (String s : header2) {
                    if (i > 0) {
                        String[] param = s.split(": ");
                        if (param.length == 2) headerValues.put(param[0], param[1]);
                    }
                    i++;
                }
            }

            // A missing or unparsable Content-Length leaves MAX_VALUE, so the loop below reads
            // until the server closes the connection.
            int contentLength = Integer.MAX_VALUE;
            try {
                String s = headerValues.get("Content-Length");
                if (s != null) contentLength = Integer.parseInt(s);
            } catch (Exception ignored) {
            }
            while (contentLength > httpResponse.size() - iEndOfHeader) {  // All content-length was not read
                if ((size = socket.getInputStream().read(b, 0, 1024)) != -1) {
                    httpResponse.write(b, 0, size);
                } else break;
            }
            socket.close();
            return unzipDataIfNeeded(
                    Arrays.copyOfRange(httpResponse.getData(), iEndOfHeader, httpResponse.size()),
                    headerValues, httpResponse, b
            );
        } finally {
            socket.close();
        }
    }

    /**
     * Returns an empty string for a null serviceUrl. A non-raw POST sends strData as the UTF-8
     * body to strUrl plus strPath, a non-raw GET appends the query from getStringUrlForGetRequest,
     * and raw URLs use the hand-built socket request; the result is decoded as UTF-8 in all three
     * cases.
     */
    public static String getResponseStringByUrl(Network  network, MhzUrl serviceUrl
    ) throws Exception {
        String str = "";
        if (serviceUrl == null) return str;
        if (!serviceUrl.isRaw) {
            byte[] bytes;
            if (serviceUrl.isPost) {
                bytes = getResponseByteArrayByUrl(network, serviceUrl.strUrl + serviceUrl.strPath,
                        serviceUrl.connectionTimeOut, serviceUrl.strData.getBytes("UTF8"),
                        serviceUrl.headerValues);
            } else {
                bytes = getResponseByteArrayByUrl(network, serviceUrl.strUrl + serviceUrl.getStringUrlForGetRequest(),
                        serviceUrl.connectionTimeOut, serviceUrl.headerValues);
            }
            str = new String(bytes, 0, bytes.length, "UTF8");
        } else {
            byte[] bytes = getRawResponseByteArrayByUrl(network, serviceUrl);
            str = new String(bytes, 0, bytes.length, "UTF8");
        }
        return str;
    }


    /**
     * Synchronized on the class, so the started check and setThreadStarted happen under one lock
     * and two calls here cannot both start the same thread. Network and context are set before the
     * thread starts so its run method sees them; a null network is passed on as is.
     */
    synchronized public static void startNetworkThread(Context context, NetworkThread thread, Network network) {
        if (thread == null) return;
        if (!thread.isThreadStarted()) {
            thread.setNetwork(network);
            thread.setContext(context);
            new Thread(thread).start();
            thread.setThreadStarted();
        }
    }

    /**
     * The index of the first body byte, just past the blank line that ends the header, or 0 when
     * the response holds no header end yet.
     */
    private static int getEndOfHeader(MyBAOS resp) {
        byte[] respBuf = resp.getData();
        // The loop stops at size - 3 so respBuf[i + 3] stays in range. With 10 bytes, i runs from
        // 0 to 6.
        for (int i = 0; i < resp.size() - 3; i++) {
            if (respBuf[i] == '\r'
                    && respBuf[i + 1] == '\n'
                    && respBuf[i + 2] == '\r'
                    && respBuf[i + 3] == '\n'
            ) {
                // For "HTTP/1.1 200 OK\r\n\r\nabc" the match is at i = 15, so this returns 19, the
                // index of 'a'.
                return i + 4;
            }
        }
        return 0;
    }

    private static void writeHeaders(HttpURLConnection conn, HashMap<String, String> headerValues) {
        // write headers
        if (headerValues != null) {
            for (String key : headerValues.keySet()) {
                conn.setRequestProperty(key, headerValues.get(key));
            }
        }
    }

    /**
     * Inflates only when the connection's Content-Encoding mentions gzip and otherwise returns
     * data unchanged; buf is reset and refilled with the inflated bytes, using bbb as the read
     * buffer.
     */
    private static byte[] unzipDataIfNeeded(byte[] data, HttpURLConnection conn, ByteArrayOutputStream buf, byte[] bbb) throws Exception {
        final String ce = conn.getContentEncoding();
        if (ce != null && ce.contains("gzip")) {
            buf.reset();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            GZIPInputStream gzis = new GZIPInputStream(bais);
            int readed = 0;
            while ((readed = gzis.read(bbb, 0, bbb.length)) >= 0) {
                buf.write(bbb, 0, readed);
            }
            data = buf.toByteArray();
        }
        return data;
    }

    /**
     * Same as above for the hand-read response, taking Content-Encoding from the parsed header
     * map; only the first size() bytes of buf are copied out after inflating.
     */
    private static byte[] unzipDataIfNeeded(byte[] data, TreeMap<String, String> headerValues, MyBAOS buf, byte[] bbb) throws Exception {
        final String ce = headerValues.get("Content-Encoding");
        if (ce != null && ce.contains("gzip")) {
            buf.clear();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            GZIPInputStream gzis = new GZIPInputStream(bais);
            int readed = 0;
            while ((readed = gzis.read(bbb, 0, bbb.length)) >= 0) {
                buf.write(bbb, 0, readed);
            }
            data = Arrays.copyOfRange(buf.getData(), 0, buf.size());
        }
        return data;
    }


    /**
     * Starts thread at once when a network is active; otherwise registers a callback that starts
     * it when a network with internet access appears. Before API 23 there is no getActiveNetwork,
     * so the thread starts with a null network.
     */
    public void getNetworkConnection(NetworkThread thread, Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = getNetwork(context);
            if (network == null) {
                if (NAL != null) {
                    try {
                        // The old callback may already have removed itself in onAvailable; the
                        // system then throws IllegalArgumentException, which is ignored.
                        MyNetworkManager2.unregisterNetworkAvailableListener(context, NAL);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                NAL = new NetworkActiveListenerAdapter(thread, context);
                MyNetworkManager2.registerNetworkAvailableListener(context, NAL);
            } else {
                startNetworkThread(context, thread, network);
            }
        } else {
            startNetworkThread(context, thread, null);
        }
    }

    /**
     * One-shot callback: the first available network starts the thread, then the callback
     * unregisters itself and drops its context reference.
     */
    public static class NetworkActiveListenerAdapter extends ConnectivityManager.NetworkCallback {
        private final NetworkThread thread;
        private Context context;

        NetworkActiveListenerAdapter(NetworkThread thread, Context context) {
            this.thread = thread;
            this.context = context;
        }

        @Override
        public void onAvailable(Network network) {
            MyNetworkManager2.startNetworkThread(context, thread, network);
            MyNetworkManager2.unregisterNetworkAvailableListener(context, this);
            context = null;
        }
    }

    /**
     * startNetworkThread relies on isThreadStarted returning true after setThreadStarted to start
     * the work only once, and calls setNetwork and setContext before run.
     */
    public interface NetworkThread extends Runnable {
        boolean isThreadStarted();

        void setThreadStarted();

        void setNetwork(Network nw);

        void setContext(Context context);
    }
}
