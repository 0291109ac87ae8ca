package uk.co.calnono.auth.pf.tools.httpclient.configuration;

import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Keeps a connection alive for the timeout the server gives in its Keep-Alive header, in seconds,
 * else for the configured number of milliseconds.
 */
public class PfConnectionKeepAliveStrategy implements ConnectionKeepAliveStrategy {

    private final int keepAliveDuration;

    public PfConnectionKeepAliveStrategy(int keepAliveDuration) {
        this.keepAliveDuration = keepAliveDuration;
    }

    @Override
    public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
        BasicHeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
        while (it.hasNext()) {
            HeaderElement element = it.nextElement();
            if ("timeout".equalsIgnoreCase(element.getName()) && element.getValue() != null) {
                try {
                    return Long.parseLong(element.getValue()) * 1000;
                } catch (NumberFormatException e) {
                    // not a number: the configured duration applies
                }
            }
        }
        return keepAliveDuration;
    }
}
