/*
 * Checks the subscription round trip: a JSON block parsed by createSubscriptionFromJsonString is
 * turned into key-value pairs by appendSubscriptionInfo, written with MyConfigManager.setValues
 * and reloaded by initSubscriptionFromConfig, after which the token and active flag are read back.
 */
package talvator.com.weather.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talvator.com.weather.helpers.MyConfigManager;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /** The server's subsinfo block, saved to the preferences as Weather saves it, decides paid or unpaid. */
    @Test
    public void subsinfoBlockIsSavedAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The token differs per pass, so the second pass checks that its own save, not the first
        // one's, was read back; state 1 must read active and 0 inactive.
        for (int state : new int[]{0, 1}) {
            Subscription sub = Subscription.createSubscriptionFromJsonString(
                    "{\"subsid\":\"na01\",\"expire\":0,\"state\":" + state + ",\"save\":1,\"token\":\"tk" + state + "\"}");
            HashMap<String, String> values = new HashMap<>();
            Subscription.appendSubscriptionInfo(sub, values);
            MyConfigManager.setValues(context, values);
            Subscription.initSubscriptionFromConfig(context);
            assertEquals("tk" + state, Subscription.getUserToken(context));
            assertEquals(state == 1, Subscription.isSubscriptionActive(context));
        }
        assertFalse(Subscription.isScreensForServer());
        assertTrue(Subscription.isLogsForServer());
    }
}
