// Host's part: Robolectric lacks Network.openConnection (its Android code needs libcore's DNS), so a
// connection through a Network opens as on the JVM. Use with @Config(shadows = ShadowNetworkConnection.class).
package talvator.com.weather;

import android.net.Network;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

@Implements(Network.class)
public class ShadowNetworkConnection extends ShadowNetwork {
    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
