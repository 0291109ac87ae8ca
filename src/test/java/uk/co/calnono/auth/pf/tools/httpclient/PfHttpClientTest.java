/*
 * Tests PfHttpClient against JDK HttpServer instances on localhost ports that the system picks.
 * serve installs a handler that writes each request as one line in received and answers a scripted
 * list of statuses, then 200; the @AfterEach method stops the server the last serve call set. The
 * tests check how requests are written (query, content types, default headers, user agent),
 * retries on 503 with Retry-After waits, parsing of Retry-After, a retry after a dropped
 * connection, routing through a proxy, and TLS with a client certificate.
 */
package uk.co.calnono.auth.pf.tools.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.NoHttpResponseException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import uk.co.calnono.auth.pf.tools.httpclient.configuration.PfHttpClientConfiguration.PfHttpClientConfigurationBuilder;
import uk.co.calnono.auth.pf.tools.httpclient.configuration.PfHttpClientRetryConfiguration;
import uk.co.calnono.auth.pf.tools.httpclient.model.ResponseObject;

class PfHttpClientTest {

    /**
     * One line per request: method, URI, Content-Type, X-Default, X-Call, User-Agent and body,
     * joined by spaces; an absent header prints as "null".
     */
    private final List<String> received = new ArrayList<>();
    /**
     * Holds only the server from the latest serve call, which is the one the cleanup stops.
     */
    private HttpServer server;

    /** A server on this machine that records each request and answers the statuses given, then 200. */
    private String serve(HttpServer httpServer, String retryAfter, int... statuses) {
        server = httpServer;
        AtomicInteger count = new AtomicInteger();
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestHeaders().getFirst("X-Default") + " " + exchange.getRequestHeaders().getFirst("X-Call")
                    + " " + exchange.getRequestHeaders().getFirst("User-Agent") + " " + body);
            // The counter lives as long as the server, so later calls continue the script. With
            // statuses {503, 503}, requests 0 and 1 get 503 and every later one gets 200.
            int n = count.getAndIncrement();
            if (retryAfter != null) {
                // When given, the header goes on every answer, including the final 200s.
                exchange.getResponseHeaders().add("Retry-After", retryAfter);
            }
            byte[] answer = "{\"ok\": true}".getBytes(StandardCharsets.UTF_8);
            // Every status carries the same JSON body, with its exact length declared.
            exchange.sendResponseHeaders(n < statuses.length ? statuses[n] : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // The URL has no trailing slash, so callers append paths starting with "/"; an HttpsServer
        // gives an https URL.
        return (server instanceof HttpsServer ? "https" : "http") + "://localhost:" + server.getAddress().getPort();
    }

    private String serve(String retryAfter, int... statuses) throws IOException {
        // Port 0 picks a free port; backlog 0 takes the system default.
        return serve(HttpServer.create(new InetSocketAddress("localhost", 0), 0), retryAfter, statuses);
    }

    @AfterEach
    void stop() {
        // Null when a test failed before calling serve.
        if (server != null) {
            server.stop(0);
        }
    }

    private static PfHttpClient client(int maxRetries) throws IOException {
        // X-Default: d is sent on every request, which is why the fourth column of each line in
        // received reads "d".
        return new PfHttpClient(PfHttpClientConfigurationBuilder.builder().setRetryConfiguration(maxRetries)
                .setDefaultHeaders(Map.of("X-Default", "d")).build());
    }

    @Test
    void sendsEachKindOfRequestWithTheDefaultHeadersAndUserAgent() throws Exception {
        String url = serve(null);
        PfHttpClient client = client(0);
        // The query value "a b" is encoded as q=a+b. A GET has no body, so its line in received
        // ends with a space.
        ResponseObject response = client.get(url + "/items", Map.of("q", "a b"), Map.of("X-Call", "c"), null);
        assertEquals(200, response.getStatusCode());
        assertEquals(true, response.getParsedBody(Map.class).get("ok"));
        client.post(url + "/json", "{\"a\":1}", null, null);
        // The cast picks the three-argument post; the map is written as JSON, giving {"a":[1]}.
        client.post(url + "/object", Map.of("a", List.of(1)), (Object) null);
        // A map given to the four-argument post is sent form-encoded, so "1 2" becomes a=1+2,
        // while a String body is sent as JSON.
        client.post(url + "/form", Map.of("a", "1 2"), null, null);
        client.put(url + "/json", "{\"a\":1}", null, null);
        client.put(url + "/form", Map.of("a", "1"), null, null);
        assertEquals(List.of(
                "GET /items?q=a+b null d c pf-adapters-1.0.0 ",
                "POST /json application/json; charset=UTF-8 d null pf-adapters-1.0.0 {\"a\":1}",
                "POST /object application/json; charset=UTF-8 d null pf-adapters-1.0.0 {\"a\":[1]}",
                "POST /form application/x-www-form-urlencoded; charset=UTF-8 d null pf-adapters-1.0.0 a=1+2",
                "PUT /json application/json; charset=UTF-8 d null pf-adapters-1.0.0 {\"a\":1}",
                "PUT /form application/x-www-form-urlencoded; charset=UTF-8 d null pf-adapters-1.0.0 a=1"), received);
    }

    @Test
    void configuredStatusesAreRetriedUpToTheMaximumWaitingRetryAfter() throws Exception {
        // The script holds four 503s, each sent with Retry-After: 1.
        String url = serve("1", 503, 503, 503, 503);
        long start = System.nanoTime();
        // With two retries the client sends three requests, all of which get 503, so the last 503
        // is returned.
        assertEquals(503, client(2).get(url, Map.of(), null, null).getStatusCode());
        assertEquals(3, received.size());
        // Two retries each wait 1 second, so at least 2 seconds pass.
        assertTrue(System.nanoTime() - start >= 2_000_000_000L, "waits the Retry-After seconds before each retry");

        received.clear();
        // The counter goes on from 3: request 3 gets the fourth scripted 503 and request 4 gets
        // 200, so this call takes two requests.
        assertEquals(200, client(2).get(url, Map.of(), null, null).getStatusCode());
        assertEquals(2, received.size());
    }

    @Test
    void otherStatusesAreNotRetried() throws Exception {
        String url = serve(null, 404);
        // The 404 is returned after a single request.
        assertEquals(404, client(2).get(url, Map.of(), null, null).getStatusCode());
        assertEquals(1, received.size());
    }

    @Test
    void retryAfterReadsSecondsOrADateWithinTheTimeout() {
        // The test expects a delay for 3 seconds and a date 3 seconds ahead, and null for 120
        // seconds and for a date 60 seconds ahead, which fits a 5000 ms limit set by the second
        // argument.
        PfHttpClientRetryConfiguration retry = new PfHttpClientRetryConfiguration(2, 5000, new ArrayList<>(List.of(503)));
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        // Whole seconds are turned into milliseconds: 3 gives 3000.
        assertEquals(3000L, retry.delayFromRetryAfterHeader(withRetryAfter("3")));
        assertNull(retry.delayFromRetryAfterHeader(withRetryAfter("120")));
        // The date format keeps only whole seconds and time passes before parsing, so the delay
        // can drop up to about a second below 3000; the range allows for that.
        long delay = retry.delayFromRetryAfterHeader(withRetryAfter(format.format(new Date(System.currentTimeMillis() + 3000))));
        assertTrue(delay > 1000 && delay <= 3000, "delay " + delay);
        assertNull(retry.delayFromRetryAfterHeader(withRetryAfter(format.format(new Date(System.currentTimeMillis() + 60_000)))));
        // Text that is neither a number nor a date gives null.
        assertNull(retry.delayFromRetryAfterHeader(withRetryAfter("soon")));
        // The test expects 4000 for attempt 3.
        assertEquals(4000, retry.getRetryInterval(3));
    }

    /**
     * Builds an Apache HttpCore response in memory so Retry-After parsing can be tested without a
     * network.
     */
    private static BasicHttpResponse withRetryAfter(String value) {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 503, "Service Unavailable");
        response.addHeader("Retry-After", value);
        return response;
    }

    @Test
    void anIoFailureIsRetriedAndAnUnknownHostIsNot() throws Exception {
        AtomicInteger connections = new AtomicInteger();
        try (ServerSocket closer = new ServerSocket(0)) {
            // Accepts each connection and closes it at once, so the client gets no HTTP response
            // at all. The loop ends when closing the socket at the end of the try makes accept
            // throw.
            Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket socket = closer.accept()) {
                        connections.incrementAndGet();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            thread.start();
            assertThrows(NoHttpResponseException.class,
                    () -> client(1).get("http://localhost:" + closer.getLocalPort(), Map.of(), null, null));
            // With one retry allowed, the dropped connection is tried twice.
            assertEquals(2, connections.get());
        }
        // Names under the reserved .invalid domain never resolve, so the name lookup itself fails.
        assertThrows(UnknownHostException.class, () -> client(2).get("http://unknown-host.invalid/", Map.of(), null, null));
    }

    @Test
    void requestsGoThroughTheConfiguredProxy() throws Exception {
        // Here the local server acts as the proxy. Through a proxy, the client puts the full
        // target URL in the request line, and received records it.
        String proxy = serve(null);
        PfHttpClient client = new PfHttpClient(PfHttpClientConfigurationBuilder.builder()
                .setProxy("localhost", server.getAddress().getPort()).build());
        // The host upstream.invalid is never resolved by the client, since only the proxy is
        // contacted.
        assertEquals(200, client.get("http://upstream.invalid/path", Map.of(), null, null).getStatusCode());
        assertTrue(received.get(0).startsWith("GET http://upstream.invalid/path"), received.get(0) + " via " + proxy);
    }

    @Test
    void theKeyStoreCertificateIsPresentedToAServerThatAsksForIt() throws Exception {
        char[] password = "changeit".toCharArray();
        java.security.KeyStore keyStore = standin.Host.loadKeyStore("stubs/keystore.p12", "changeit");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // The server uses the same key store for its own key and for trusting clients, so it
        // accepts the certificate that the client loads from that store.
        serverContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext) {
            @Override
            public void configure(HttpsParameters params) {
                javax.net.ssl.SSLParameters ssl = serverContext.getDefaultSSLParameters();
                // With client authentication required, a handshake without a client certificate
                // fails.
                ssl.setNeedClientAuth(true);
                params.setSSLParameters(ssl);
            }
        });
        String url = serve(https, null);
        // The client checks the server against the JVM's trust store.
        System.setProperty("javax.net.ssl.trustStore", "stubs/keystore.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            PfHttpClient client = new PfHttpClient(PfHttpClientConfigurationBuilder.builder()
                    .setSslContext("keystore.p12", "changeit", "PKCS12").setRetryConfiguration(0).build());
            assertEquals(200, client.get(url + "/secure", Map.of(), null, null).getStatusCode());
            PfHttpClient anonymous = new PfHttpClient(PfHttpClientConfigurationBuilder.builder().setRetryConfiguration(0).build());
            // The client without a certificate is refused during the handshake; the failure
            // arrives as an IOException.
            assertThrows(IOException.class, () -> anonymous.get(url + "/secure", Map.of(), null, null));
        } finally {
            // Clearing the properties keeps this trust store from leaking into later tests in the
            // same JVM.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
        }
    }
}
