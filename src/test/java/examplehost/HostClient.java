/*
 * Starts the example host once per client and makes HTTP calls to it over loopback; every call
 * overwrites status, so read it before the next call on the same client.
 */
package examplehost;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.ServerConnector;

/** Starts the example host on a free loopback port and calls it over HTTP. */
public final class HostClient {
    public final int port;
    public int status;

    public HostClient() throws Exception {
        // Port 0 lets the system pick a free port, and the port actually bound is read back from
        // the first connector.
        port = ((ServerConnector) ExampleHost.start(0).getConnectors()[0]).getLocalPort();
    }

    public String get(String pathAndQuery) throws Exception {
        return call(pathAndQuery, null, null);
    }

    public String call(String path, String form, String forwardedFor) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // Makes the call look as if it came through a proxy for the given client address.
        if (forwardedFor != null) {
            connection.setRequestProperty("X-Forwarded-For", forwardedFor);
        }
        if (form != null) {
            // Writing a body turns the default GET into a POST.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        status = connection.getResponseCode();
        // For a status of 400 or above getInputStream throws, so the error stream is read instead;
        // it is null when there is no body, which gives an empty string.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
