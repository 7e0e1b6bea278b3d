package talvator.com.weather;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** From MainActivity, through the location fix and the wait screen, to the weather now for that place. */
public class StartTest extends AppHost {

    @Test
    public void startShowsWeatherNowForTheLocation() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("AQI : 42", 30000));
        assertTrue(texts().contains("Feels like"));
        assertTrue(texts().contains("Mitte"));
    }
}
