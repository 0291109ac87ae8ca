package uk.co.calnono.auth.pf.tools.httpclient.auth;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Dummy class that does not do anything. Use it as a placeholder when no auth is required
 */
public class PfNoAuth implements PfApiAuthentication {
    @Override
    public HttpUriRequest decorateWithParams(HttpUriRequest request, Object params) {
        // The request is returned untouched; params are ignored and may be null.
        return request;
    }
}
