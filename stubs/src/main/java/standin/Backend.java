/*
 * Stand-in for the outside APIs the adapters call (not to be had here): the personal-id evaluation
 * API of the UID resolver, which checks a bearer JWT against the key store's certificates and
 * answers from stubs/personal-ids.properties, and the load-test adapter's mock API at /mock.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;

public class Backend {

    private final KeyStore keyStore;
    private final Properties personalIds = new Properties();

    private Backend(KeyStore keyStore, String personalIdsFile) throws IOException {
        this.keyStore = keyStore;
        try (InputStream in = new FileInputStream(personalIdsFile)) {
            personalIds.load(in);
        }
    }

    /** Usage: Backend [port], by default 9032; the key store is the one stubs/host.json names. */
    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9032, "stubs/host.json");
        System.out.println("Backend listening on http://localhost:" + server.getURI().getPort());
        server.join();
    }

    /** Starts the APIs on the port (0 takes a free one), with the key store that the host config names. */
    public static Server start(int port, String hostConfigFile) throws Exception {
        JsonNode keyStore = Host.MAPPER.readTree(new java.io.File(hostConfigFile)).path("keyStore");
        Backend backend = new Backend(Host.loadKeyStore(keyStore.get("path").asText(), keyStore.get("password").asText()),
                "stubs/personal-ids.properties");
        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(backend.new Api()), "/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    private class Api extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String path = req.getPathInfo();
            if ("GET".equals(req.getMethod()) && "/mock".equals(path)) {
                Host.write(resp, 200, Host.MAPPER.createObjectNode().put("mock", "ok"));
            } else if ("POST".equals(req.getMethod()) && "/request/personal-id/evaluation".equals(path)) {
                evaluate(req, resp);
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }

    private void evaluate(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String authorization = req.getHeader("Authorization");
        if (req.getHeader("X-IBM-Client-ID") == null || authorization == null || !authorization.startsWith("Bearer ")
                || !verifies(authorization.substring("Bearer ".length()))) {
            Host.write(resp, 401, error("UNAUTHORIZED", false));
            return;
        }
        JsonNode personalId;
        try {
            personalId = Host.MAPPER.readTree(req.getInputStream()).get("personalId");
        } catch (IOException e) {
            personalId = null;
        }
        if (personalId == null || !personalId.isTextual()) {
            Host.write(resp, 400, error("INVALID_REQUEST_BODY", false));
        } else if (personalIds.containsKey(personalId.asText())) {
            Host.write(resp, 200, Host.MAPPER.createObjectNode().put("uid", personalIds.getProperty(personalId.asText())));
        } else {
            Host.write(resp, 400, error("PERSONAL_ID_NOT_FOUND", true));
        }
    }

    private static ObjectNode error(String code, boolean notFeasible) {
        return Host.MAPPER.createObjectNode().put("errorCode", code).put("notFeasibleError", notFeasible);
    }

    /** True when the JWT is RS256-signed by the key of a certificate in the key store and has not expired. */
    private boolean verifies(String jwt) {
        try {
            for (String alias : Collections.list(keyStore.aliases())) {
                try {
                    new JwtConsumerBuilder()
                            .setVerificationKey(keyStore.getCertificate(alias).getPublicKey())
                            .setJwsAlgorithmConstraints(AlgorithmConstraints.ConstraintType.PERMIT, AlgorithmIdentifiers.RSA_USING_SHA256)
                            .setRequireExpirationTime()
                            .setSkipDefaultAudienceValidation()
                            .build()
                            .process(jwt);
                    return true;
                } catch (InvalidJwtException e) {
                    // try the next certificate
                }
            }
        } catch (java.security.KeyStoreException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }
}
