/*
 * Runs the app's network code against a WeatherStubServer started on a free local port for each
 * test. Weather fetches for both providers land in MyConfigManager keys and are parsed back.
 * Country and city lists and user-data removal are fetched as raw URLs, and a Logger run uploads
 * into the server's logs map. Stopping the server then makes a fetch broadcast the weather error.
 * The class config swaps in ShadowNetworkConnection, so connections opened through a Network use
 * the JVM's own stack. A second test serves a hand-written HTTP reply from a plain ServerSocket.
 */
package talvator.com.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;

import server.WeatherStubServer;
import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.helpers.MyNetworkManager2;
import talvator.com.weather.reactivity.network.MhzNetworkObservable;
import talvator.com.weather.subscription.Subscription;
import talvator.com.weather.weatherinfo.MhzUrl;
import talvator.com.weather.weatherinfo.WeatherInfoManager;

/** The app against the stand-in server: weather for both providers, lists, log upload and removal, server gone; a raw request to a reserve server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNetworkConnection.class)
public class StubServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherStubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port. The next line builds the app's server host from
        // that port, and tearDown stops the server after each test.
        server = new WeatherStubServer(0, "stubs/server/data").start();
        MyConfigManager.setValue(app, WeatherInfoManager.KEY_SERVER_HOST, "http://127.0.0.1:" + server.getPort());
        // Device id, location and subscription state are all set here, before any test builds a
        // URL or reads the user token.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        MyConfigManager.setValue(app, "keyLocationLatitude", "52.52");
        MyConfigManager.setValue(app, "keyLocationLongitude", "13.405");
        Subscription.initSubscriptionFromConfig(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Runs one Weather job synchronously on the test thread. It selects the provider, sets both
     * last-time keys to "0", queues one COMMAND_UPDATE_APP intent and calls run directly. Results
     * end up in MyConfigManager keys, which the test then reads.
     */
    private void fetchWeather(int provider) {
        Weather.setWeatherProvider(app, provider);
        MyConfigManager.setValue(app, Weather.KEY_WEATHER_LAST_TIME, "0");
        MyConfigManager.setValue(app, Weather.KEY_MN_WEATHER_LAST_TIME, "0");
        // An empty afterWork means run does only the command's work and skips its closing step.
        Weather weather = new Weather(app) {
            @Override
            protected void afterWork() {
            }
        };
        weather.addCommand(new Intent().putExtra(Weather.BROADCAST_COMMAND, Weather.COMMAND_UPDATE_APP));
        weather.run();
    }

    /**
     * The first argument is passed as null. The bytes are decoded with "UTF8", an alias Java
     * accepts for UTF-8.
     */
    private String get(String url) throws Exception {
        return new String(MhzNetworkObservable.getResponseByteArrayByUrl(null, url), "UTF8");
    }

    @Test
    public void appTalksToStandIn() throws Exception {
        // Provider 0 fills the now, hourly, daily, AQI and Kp keys, and each is checked by parsing
        // it back. The -1.0 °C, 16 hours and 8 days come from the server's data files.
        fetchWeather(0);
        assertEquals(-1.0, WeatherInfo.createWeatherInfo(MyConfigManager.getValue(app, Weather.KEY_WEATHER_INFO, ""), "metric").getTempCelsius(), 0.01);
        assertEquals(16, WeatherInfo.createWeatherInfoHourly(MyConfigManager.getValue(app, Weather.KEY_WEATHER_FORECAST, ""), "metric").size());
        assertEquals(8, WeatherDailyInfo.createDailyWeatherInfoList(MyConfigManager.getValue(app, Weather.KEY_WEATHER_DAILY_FORECAST, ""), "metric").size());
        assertTrue(AirQualityInfo.createAirQualityInfo(MyConfigManager.getValue(app, Weather.KEY_AQI_INFO, "")).aqi > 0);
        assertFalse(KpIndexInfo.createKpIndexInfo(MyConfigManager.getValue(app, Weather.KEY_KP_INDEX_INFO, "")).data.isEmpty());
        // Provider 1 stores under KEY_MN_WEATHER_INFO, which only createWeatherInfoList_MN reads.
        fetchWeather(1);
        assertFalse(WeatherInfo.createWeatherInfoList_MN(app, MyConfigManager.getValue(app, Weather.KEY_MN_WEATHER_INFO, ""), "metric").isEmpty());

        // The token goes into every list URL. With no subscription active, the countries list has
        // 6 entries and Germany's cities list has 5.
        String token = Subscription.getUserToken(app);
        assertFalse(Subscription.isSubscriptionActive(app));
        assertEquals(6, new JSONArray(get(WeatherInfoManager.getCountriesListUrl(app, token))).length());
        assertEquals(5, new JSONArray(get(WeatherInfoManager.getCitiesListUrl(app, token, "DE"))).length());

        // The server keeps uploaded logs by token. After the upload the token's entry holds
        // "Weather", and the removal URL must delete the whole entry.
        new Logger(app) {
            @Override
            protected void afterWork() {
            }
        }.run();
        assertTrue(server.logs.get(token).contains("Weather"));
        get(WeatherInfoManager.getRemoveUserDataUrl(app, token));
        assertFalse(server.logs.containsKey(token));

        // Broadcasts are cleared first, so only an error sent by this failed fetch can satisfy the
        // check.
        server.stop();
        shadowOf(app).clearBroadcastIntents();
        fetchWeather(1);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Weather.ACTION_WEATHER_ERROR.equals(i.getAction())));
    }

    @Test
    public void rawRequestReadsABodyWithoutLengthUntilTheServerCloses() throws Exception {
        // The reserve side reads header lines up to the blank one. It then replies with
        // Connection: close and no Content-Length, writing "[1," and, 300 ms later, "2]" before
        // closing. Only reading to end of stream yields "[1,2]"; stopping at the first chunk would
        // give "[1,".
        try (ServerSocket reserve = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = reserve.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!in.readLine().isEmpty()) ;
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n[1,".getBytes());
                    Thread.sleep(300);
                    s.getOutputStream().write("2]".getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            MhzUrl url = new MhzUrl("http://127.0.0.1", reserve.getLocalPort(), "lat=52.52", false, true);
            // ShadowNetwork.newInstance(0) gives a Network whose openConnection is the JVM one
            // from ShadowNetworkConnection.
            assertEquals("[1,2]", MyNetworkManager2.getResponseStringByUrl(ShadowNetwork.newInstance(0), url));
        }
    }
}
