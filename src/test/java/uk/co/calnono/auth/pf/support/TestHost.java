/*
 * Starts an embedded Jetty host for integration tests, built from stubs/host.json with the
 * adapters array a test gives, and drives it over HTTP. When the adapters text names "${backend}",
 * a backend server is started first and its URL is put in place of the placeholder. Every request
 * goes through request and send, which turn the reply into an Answer holding the status and the
 * parsed JSON body. The client keeps cookies, so calls share one session until newSession swaps
 * the client. close stops both servers, so callers use try-with-resources.
 */
package uk.co.calnono.auth.pf.support;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;

import standin.Backend;
import standin.Host;

/** The stand-in host (and, when asked, the backend) started in-process, and a client with a session. */
public final class TestHost implements AutoCloseable {

    /**
     * Shared by tests too, for reading the host configuration and every response body.
     */
    public static final ObjectMapper JSON = new ObjectMapper();

    private final Server host;
    /**
     * Null unless the adapters text contained "${backend}"; close checks for that.
     */
    private final Server backend;
    /**
     * Not final because newSession replaces it; its CookieManager holds the session cookie between
     * calls.
     */
    private HttpClient http = newClient();

    private TestHost(Server host, Server backend) {
        this.host = host;
        this.backend = backend;
    }

    /** Starts the host with these instances (JSON, single quotes allowed); "${backend}" names a started backend. */
    public static TestHost start(String adapters) throws Exception {
        Server backend = adapters.contains("${backend}") ? Backend.start(0, "stubs/host.json") : null;
        String json = adapters.replace('\'', '"').replace("${backend}", backend == null ? "" : backend.getURI().toString().replaceAll("/$", ""));
        ObjectNode config = (ObjectNode) JSON.readTree(new File("stubs/host.json"));
        // Port 0 lets Jetty pick a free port; request reads the real port back from the server
        // URI.
        config.put("port", 0);
        config.set("adapters", JSON.readTree(json));
        return new TestHost(Host.start(config), backend);
    }

    private static HttpClient newClient() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    /** Forgets the session: the next request is another client's. */
    public void newSession() {
        http = newClient();
    }

    public Answer get(String path) throws Exception {
        return send(request(path).GET());
    }

    public Answer post(String path, String actionId, String body) throws Exception {
        // The action id goes into the media type; for example, actionId "submitOtp" gives
        // application/vnd.pingidentity.submitOtp+json.
        return send(request(path).header("Content-Type", "application/vnd.pingidentity." + actionId + "+json")
                .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    public HttpRequest.Builder request(String path) {
        // The path is appended after the trailing slash is dropped, so it should start with "/".
        return HttpRequest.newBuilder(URI.create(host.getURI().toString().replaceAll("/$", "") + path)).header("Accept", "application/json");
    }

    /**
     * Public so a test can add headers to a builder from request before sending it.
     */
    public Answer send(HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // An empty body becomes null, and any other body must be JSON or readTree throws.
        return new Answer(response.statusCode(), response.body().isEmpty() ? null : JSON.readTree(response.body()));
    }

    @Override
    public void close() throws Exception {
        host.stop();
        if (backend != null) {
            backend.stop();
        }
    }

    public static final class Answer {
        public final int status;
        public final JsonNode body;

        Answer(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }

        /**
         * Takes a JSON Pointer such as "/status". A path that matches nothing gives an empty
         * string. The body must not be null.
         */
        public String text(String pointer) {
            return body.at(pointer).asText();
        }
    }
}
