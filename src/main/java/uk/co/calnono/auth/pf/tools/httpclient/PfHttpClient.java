/*
 * Wraps an Apache HttpClient built once from a PfHttpClientConfiguration with timeouts, retry
 * handlers, default headers, optional proxy, optional SSL context, pooled connections and
 * keep-alive. The public get, post and put methods build the request and body and add per-call
 * headers. Each then passes the request to the private request method. That method lets the
 * configured PfApiAuthentication decorate the request with the caller's auth parameters, then
 * executes it with a PfResponseHandler that turns the reply into a ResponseObject. One instance
 * can be reused for many calls, because each call creates its own HTTP context.
 */
package uk.co.calnono.auth.pf.tools.httpclient;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.jose4j.lang.JoseException;

import uk.co.calnono.auth.pf.tools.httpclient.auth.PfApiAuthentication;
import uk.co.calnono.auth.pf.tools.httpclient.configuration.PfConnectionKeepAliveStrategy;
import uk.co.calnono.auth.pf.tools.httpclient.configuration.PfHttpClientConfiguration;
import uk.co.calnono.auth.pf.tools.httpclient.handlers.PfHttpRequestRetryHandler;
import uk.co.calnono.auth.pf.tools.httpclient.handlers.PfResponseHandler;
import uk.co.calnono.auth.pf.tools.httpclient.handlers.PfServiceUnavailableRetryHandler;
import uk.co.calnono.auth.pf.tools.httpclient.model.ResponseObject;

public class PfHttpClient {

    private final Log log = LogFactory.getLog(PfHttpClient.class);

    private final CloseableHttpClient client;
    private final PfApiAuthentication authentication;
    /**
     * Shared by every instance. In this class it only serialises bodies, and the
     * unknown-properties setting affects only reading.
     */
    private static ObjectMapper mapper = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * One timeout value is used for the connection-request, connect and socket timeouts. For
     * example, 2000 gives each phase up to 2000 ms. Both retry handlers get the same retry
     * configuration, so they share one set of limits. The SSL context is applied to the builder
     * and again to the pool's https factory. A pool without a context uses its own default socket
     * factories. useSystemProperties is called last, before build, so JVM networking settings are
     * read for anything not set explicitly.
     */
    public PfHttpClient(PfHttpClientConfiguration config){
        HttpClientBuilder builder = HttpClients.custom();
        // Client configuration for connection timeouts.
        RequestConfig.Builder clientConfig = RequestConfig.custom()
            .setConnectionRequestTimeout(config.getTimeout())
            .setConnectTimeout(config.getTimeout())
            .setSocketTimeout(config.getTimeout());

        // Set properties that do not need customization and those who have to be configurable.
        // User agent, retry strategy and disable manager for caching and cookies.
        builder.disableAuthCaching()
            .disableCookieManagement()
            .setDefaultRequestConfig(clientConfig.build())
            .setUserAgent(config.getUserAgent())
            .setRetryHandler(new PfHttpRequestRetryHandler(config.getRetryConfiguration()))
            .setServiceUnavailableRetryStrategy(new PfServiceUnavailableRetryHandler(config.getRetryConfiguration()));

        // Set already build Authentication.
        this.authentication = config.getAuth();

        // Add custom headers to be include in all the request.
        if (config.getDefaultHeaders() != null)
            builder.setDefaultHeaders(config.getDefaultHeaders());

        // Set proxy.
        if (config.getProxy() != null)
            builder.setProxy(new HttpHost(config.getProxy()));
        
        // Set SSL context.
        if (config.getSslContext() != null)
            builder.setSSLContext(config.getSslContext());

        // Set connection pool manager. A pool set on the builder ignores the builder's SSL context,
        // so the pool is given its own socket factory for it.
        PoolingHttpClientConnectionManager cm = config.getSslContext() == null ? new PoolingHttpClientConnectionManager()
            : new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new SSLConnectionSocketFactory(config.getSslContext())).build());
        cm.setMaxTotal(config.getConnectionPoolConfiguration().getMaxTotal()); // Max total allow connection for the pool manager.
        cm.setDefaultMaxPerRoute(config.getConnectionPoolConfiguration().getDefaultMaxPerRoute()); // Max total allow connection for a route.
        cm.setValidateAfterInactivity(config.getConnectionPoolConfiguration().getValidateAfterInactivity()); // Time for validate connection in pool manager after inactivity.

        // Add to client connection pool manager configuration.
        builder.setConnectionManager(cm);

        // Set keep alive strategy.
        builder.setKeepAliveStrategy(new PfConnectionKeepAliveStrategy(config.getConnectionPoolConfiguration().getKeepAliveDuration()));

        // Get default java params configured for http client setup.
        builder.useSystemProperties();

        // Build client.
        this.client = builder.build();
    }

    /**
     * Uses a fresh context per call, so no cookies or auth state carry over from one call to the
     * next. A JoseException raised while decorating becomes a status-500 ResponseObject with the
     * exception message, so that error never reaches the caller. An IOException from execution or
     * the handler is thrown on to the caller.
     */
    private <C> ResponseObject request(HttpUriRequest request, C authParams) throws IOException{
        //Create local HTTP context.
        HttpContext ctx = HttpClientContext.create();

        try {
            return this.client.execute(this.authentication.decorateWithParams(request, authParams), new PfResponseHandler(), ctx);
        } catch (JoseException ex) {
            return new ResponseObject(500, null,  ex.getMessage());
        }
    }

    /**
     * Keeps the map's iteration order in the resulting pairs. The map must not be null, because
     * its size is read first.
     */
    private List<NameValuePair> mapToValuePair(Map<String, String> values){
        List<NameValuePair> nvpList = new ArrayList<>(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()){
            nvpList.add( new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return nvpList;
    }

    /**
     * A null map adds nothing. addHeader appends rather than replaces, so a name already present,
     * or one also set as a default header, is sent twice.
     */
    private void addHeaders(HttpRequestBase request, Map<String, String> headers){
        if (headers != null)
            for (Map.Entry<String, String> entry : headers.entrySet())
                request.addHeader(entry.getKey(), entry.getValue());
    }

    public <C> ResponseObject get(String endpoint, Map<String, String> params, Map<String, String> headers, C authParams) throws IOException, URISyntaxException{
        // Generate request with params included.
        HttpGet request = new HttpGet();
        URI uri = new URIBuilder(endpoint).addParameters(mapToValuePair(params)).build();
        request.setURI(uri);
        // Add headers.
        addHeaders(request, headers);

        // Execute the request.
        return request(request, authParams);
    }

    /**
     * The body string is sent as application/json exactly as given, with no check that it is valid
     * JSON.
     */
    public <C> ResponseObject post(String endpoint, String json, Map<String, String> headers, C authParams) throws IOException{
        StringEntity jsonEntity = new StringEntity(json, ContentType.APPLICATION_JSON);

        HttpPost request = new HttpPost(endpoint);
        request.setEntity(jsonEntity);
        addHeaders(request, headers);

        return request(request, authParams);
    }

    /**
     * Serialises any object to JSON and delegates to the string overload. Overload choice follows
     * the argument's static type: a String selects the raw-JSON overload and a Map selects the
     * form-encoded one, so only other types, or values typed as Object, land here.
     */
    public <C> ResponseObject post(String endpoint, Object body, Map<String, String> headers, C authParams) throws IOException{
        String json = mapper.writeValueAsString(body);
        return post(endpoint, json, headers, authParams);
    }

    /**
     * Convenience form with no extra headers.
     */
    public <C> ResponseObject post(String endpoint, Object body, C authParams) throws IOException{
        return post(endpoint, body, null, authParams);
    }

    /**
     * Sends params as a UTF-8 application/x-www-form-urlencoded body. As in get, a null params map
     * is not allowed.
     */
    public <C> ResponseObject post(String endpoint, Map<String, String> params,  Map<String, String> headers, C authParams) throws IOException{
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mapToValuePair(params), Consts.UTF_8);

        HttpPost request = new HttpPost(endpoint);
        request.setEntity(entity);
        addHeaders(request, headers);

        return request(request, authParams);
    }

    /**
     * PUT counterpart of the raw-JSON post, with the same body and header handling.
     */
    public <C> ResponseObject put(String endpoint, String json, Map<String, String> headers, C authParams) throws IOException{
        StringEntity jsonEntity = new StringEntity(json, ContentType.APPLICATION_JSON);
        
        HttpPut request = new HttpPut(endpoint);
        request.setEntity(jsonEntity);
        addHeaders(request, headers);

        return request(request, authParams);
    }

    /**
     * PUT counterpart of the form-encoded post. It uses UTF-8 encoding and also requires a
     * non-null params map.
     */
    public <C> ResponseObject put(String endpoint, Map<String, String> params, Map<String, String> headers, C authParams) throws IOException{
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mapToValuePair(params), Consts.UTF_8);

        HttpPut request = new HttpPut(endpoint);
        request.setEntity(entity);
        addHeaders(request, headers);

        return request(request, authParams);
    }

}
