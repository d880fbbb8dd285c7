// Stand-in for android.net.http.AndroidHttpClient, which the SDK 35 android.jar no longer has:
// an Apache HttpClient that sends the given user agent (only the members NetworkManager calls).
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        // Sets only the user agent; the platform's AndroidHttpClient also sets timeouts and turns
        // off redirects.
        return new AndroidHttpClient(userAgent);
    }
}
