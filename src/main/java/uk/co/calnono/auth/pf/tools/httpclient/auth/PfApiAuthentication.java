package uk.co.calnono.auth.pf.tools.httpclient.auth;

import org.apache.http.client.methods.HttpUriRequest;
import org.jose4j.lang.JoseException;

/**
 * This interface allows for customising authentication or
 * API calls to PingFederate based on how your organisational IAM is set up
 */
public interface PfApiAuthentication {
    /**
     * Interceptor method that needs to be implemented to allow for custom types of API authentication
     *
     * @param request the {@link HttpUriRequest} to authenticate
     * @param params custom request parameters that may be used as inputs to the authentication or query used
     * @param <T> Type of custom parameters
     * @return decorated request
     * @throws JoseException JWT signing has failed
     */
    <T> HttpUriRequest decorateWithParams(HttpUriRequest request, T params) throws JoseException;
}
