/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.access;

/** The scheme, host and port of the request being served; the host sets it for each request. */
public final class BaseUrlAccessor {

    private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();

    private BaseUrlAccessor() {
    }

    public static String getCurrentBaseUrl() {
        return CURRENT.get();
    }

    public static void setCurrentBaseUrl(String baseUrl) {
        CURRENT.set(baseUrl);
    }
}
