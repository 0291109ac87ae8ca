/*
 * Stand-in for PingFederate, the host program that loads these adapters (not to be had here).
 * It does the host's part and no more: starts the adapter instances of a JSON config file, serves
 * the Authentication API at /authn/{id}, the adapters' handlers at /ext/..., and each instance's
 * configuration screen at /admin/adapters/{id}.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pingidentity.access.BaseUrlAccessor;
import com.pingidentity.access.KeyAccessor;
import com.pingidentity.sdk.AuthnAdapterResponse;
import com.pingidentity.sdk.IdpAuthenticationAdapterV2;
import com.pingidentity.sdk.api.authn.AuthnApiPlugin;
import com.pingidentity.sdk.api.authn.spec.AuthnActionSpec;
import com.pingidentity.sdk.api.authn.spec.AuthnStateSpec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.AbstractSelectionFieldDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.event.PreRenderCallback;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;
import org.sourceid.saml20.domain.IdpAuthnAdapterInstance;
import org.sourceid.saml20.domain.mgmt.MgmtFactory;
import org.sourceid.websso.servlet.adapter.Handler;
import org.sourceid.websso.servlet.adapter.HandlerRegistry;

/**
 * Runs the adapters named in a JSON config and serves them over HTTP through Jetty. start loads an
 * optional PKCS12 key store into KeyAccessor and clears the adapter manager. For each entry under
 * "adapters" it builds the class, but only if a PF-INF/idp-authn-adapters resource lists it. It
 * fills every field from the entry or its default, runs the validators, then configures and
 * registers the adapter, and an instance that fails is reported on stderr and skipped. The
 * Dispatcher then routes /authn/{id} to lookupAuthN, /ext/... to the registered handler, and GET
 * /admin/adapters/{id} to a JSON view built from the descriptor and the stored configuration.
 */
public class Host {

    static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String IN = "com.pingidentity.adapter.input.parameter.";

    private final Map<String, Configuration> configurations = new HashMap<>();

    /** Usage: Host [config file], by default stubs/host.json. */
    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "stubs/host.json";
        Server server = start((ObjectNode) MAPPER.readTree(new File(file)));
        System.out.println("Host listening on http://localhost:" + server.getURI().getPort());
        server.join();
    }

    /** Starts the instances of the config and serves them; "port" 0 takes a free port. */
    public static Server start(ObjectNode config) throws Exception {
        Host host = new Host();
        JsonNode keyStore = config.path("keyStore");
        if (keyStore.has("path")) {
            KeyAccessor.setKeyStore(loadKeyStore(keyStore.get("path").asText(), keyStore.get("password").asText()),
                    keyStore.get("password").asText());
        }
        MgmtFactory.getAdapterManager().clear();
        Set<String> known = registeredAdapterClasses();
        config.path("adapters").fields().forEachRemaining(entry -> host.startInstance(entry.getKey(), entry.getValue(), known));

        Server server = new Server(config.path("port").asInt(0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(host.new Dispatcher()), "/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    public static KeyStore loadKeyStore(String path, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new java.io.FileInputStream(path)) {
            store.load(in, password.toCharArray());
        }
        return store;
    }

    /** The adapter classes listed in every PF-INF/idp-authn-adapters on the class path. */
    private static Set<String> registeredAdapterClasses() throws IOException {
        Set<String> classes = new HashSet<>();
        Enumeration<URL> lists = Host.class.getClassLoader().getResources("PF-INF/idp-authn-adapters");
        for (URL list : Collections.list(lists)) {
            try (InputStream in = list.openStream()) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                    if (!line.isBlank()) {
                        classes.add(line.trim());
                    }
                }
            }
        }
        return classes;
    }

    private void startInstance(String id, JsonNode instance, Set<String> known) {
        String className = instance.path("class").asText();
        try {
            if (!known.contains(className)) {
                throw new ValidationException("class " + className + " is not listed in PF-INF/idp-authn-adapters");
            }
            IdpAuthenticationAdapterV2 adapter = (IdpAuthenticationAdapterV2) Class.forName(className).getDeclaredConstructor().newInstance();
            IdpAuthnAdapterDescriptor descriptor = adapter.getAdapterDescriptor();
            AdapterConfigurationGuiDescriptor gui = descriptor.getGuiDescriptor();
            Map<String, String> values = new LinkedHashMap<>();
            List<FieldDescriptor> fields = new ArrayList<>(gui.getFields());
            fields.addAll(gui.getAdvancedFields());
            for (FieldDescriptor field : fields) {
                JsonNode given = instance.path("fields").get(field.getName());
                values.put(field.getName(), given != null ? given.asText() : field.getDefaultValue());
            }
            Configuration configuration = new Configuration(id, values);
            for (FieldDescriptor field : fields) {
                for (FieldValidator validator : field.getValidators()) {
                    validator.validate(new Field(field.getLabel(), values.get(field.getName())));
                }
            }
            for (ConfigurationValidator validator : gui.getValidators()) {
                validator.validate(configuration);
            }
            adapter.configure(configuration);
            configurations.put(id, configuration);
            MgmtFactory.getAdapterManager().register(
                    new IdpAuthnAdapterInstance(id, descriptor.getAdapterName(), descriptor.getAttributeContract()), adapter);
        } catch (ValidationException e) {
            System.err.println(id + ": " + e.getMessage());
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.err.println(id + ": " + e);
        }
    }

    private class Dispatcher extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            BaseUrlAccessor.setCurrentBaseUrl(req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort());
            String path = req.getPathInfo() == null ? "/" : req.getPathInfo();
            Handler handler = path.startsWith("/ext/") ? HandlerRegistry.getHandler(path.substring("/ext".length())) : null;
            if (path.startsWith("/authn/")) {
                authn(path.substring("/authn/".length()), req, resp);
            } else if (handler != null) {
                handler.handle(req, resp);
            } else if (path.startsWith("/admin/adapters/") && req.getMethod().equals("GET")) {
                admin(path.substring("/admin/adapters/".length()), resp);
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }

    private void authn(String id, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        IdpAuthenticationAdapterV2 adapter = MgmtFactory.getAdapterManager().getIdpAuthnAdapter(id);
        if (adapter == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        Map<String, Object> inParams = new HashMap<>();
        inParams.put(IN + "resume.path", "/authn/" + id);
        inParams.put(IN + "instanceid", id);
        // Chained attributes are always an empty map here, because this host runs no
        // authentication policy. In PingFederate, an adapter later in a policy chain receives the
        // attributes that earlier adapters produced.
        inParams.put(IN + "chained.attributes", new HashMap<String, Object>());
        if (req.getParameter("user") != null) {
            inParams.put(IN + "userid", req.getParameter("user"));
        }
        if (req.getParameter("app") != null) {
            inParams.put(IN + "application.name", req.getParameter("app"));
        }
        ObjectNode answer = MAPPER.createObjectNode();
        try {
            AuthnAdapterResponse response = adapter.lookupAuthN(req, resp, inParams);
            if (response.getAuthnStatus() == AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS) {
                return;
            }
            answer.put("status", response.getAuthnStatus().name());
            answer.set("attributes", MAPPER.valueToTree(response.getAttributeMap()));
            answer.put("errorMessage", response.getErrorMessage());
            answer.put("errorCode", response.getErrorCode());
            write(resp, HttpServletResponse.SC_OK, answer);
        } catch (Exception e) {
            answer.put("status", "ERROR");
            answer.put("message", e.getMessage());
            write(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, answer);
        }
    }

    private void admin(String id, HttpServletResponse resp) throws IOException {
        IdpAuthenticationAdapterV2 adapter = MgmtFactory.getAdapterManager().getIdpAuthnAdapter(id);
        if (adapter == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        Configuration configuration = configurations.get(id);
        IdpAuthnAdapterDescriptor descriptor = adapter.getAdapterDescriptor();
        AdapterConfigurationGuiDescriptor gui = descriptor.getGuiDescriptor();
        for (PreRenderCallback callback : gui.getPreRenderCallbacks()) {
            callback.callback(gui.getFields(), gui.getAdvancedFields(), new ArrayList<>(), configuration);
        }
        ObjectNode screen = MAPPER.createObjectNode();
        screen.put("name", descriptor.getAdapterName());
        screen.put("version", descriptor.getVersion());
        screen.put("description", gui.getDescription());
        screen.set("attributeContract", MAPPER.valueToTree(descriptor.getAttributeContract()));
        screen.set("fields", fields(gui.getFields(), configuration));
        screen.set("advancedFields", fields(gui.getAdvancedFields(), configuration));
        if (adapter instanceof AuthnApiPlugin) {
            ArrayNode states = screen.putArray("states");
            for (AuthnStateSpec<?> state : ((AuthnApiPlugin) adapter).getApiSpec().getStates()) {
                ObjectNode node = states.addObject().put("status", state.getStatus());
                ArrayNode actions = node.putArray("actions");
                for (AuthnActionSpec<?> action : state.getActions()) {
                    actions.add(action.getId());
                }
            }
        }
        write(resp, HttpServletResponse.SC_OK, screen);
    }

    private static ArrayNode fields(List<FieldDescriptor> fields, Configuration configuration) {
        ArrayNode list = MAPPER.createArrayNode();
        for (FieldDescriptor field : fields) {
            ObjectNode node = list.addObject()
                    .put("name", field.getName())
                    .put("description", field.getDescription())
                    .put("value", configuration.getFieldValue(field.getName()));
            if (field instanceof AbstractSelectionFieldDescriptor) {
                ArrayNode options = node.putArray("options");
                for (AbstractSelectionFieldDescriptor.OptionValue option : ((AbstractSelectionFieldDescriptor) field).getOptionValues()) {
                    options.addObject().put("label", option.getLabel()).put("value", option.getValue());
                }
            }
        }
        return list;
    }

    static void write(HttpServletResponse resp, int status, JsonNode body) throws IOException {
        resp.setStatus(status);
        resp.setContentType("application/json");
        resp.setCharacterEncoding("UTF-8");
        MAPPER.writeValue(resp.getWriter(), body);
    }
}
