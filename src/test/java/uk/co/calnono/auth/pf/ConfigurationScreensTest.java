/*
 * Checks the configuration side of the adapters through a TestHost started from a single-quoted
 * JSON map of instance id to class and fields. One test reads the admin screens, with their
 * defaults and the orchestrator's selects filled from the other instances. One runs the
 * orchestrator GUI's pre-render callbacks with no fields set. One starts a host with a single
 * mistake per instance and checks that each is refused at start with its validator's message
 * printed to standard error.
 */
package uk.co.calnono.auth.pf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.AbstractSelectionFieldDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.event.PreRenderCallback;
import org.sourceid.saml20.adapter.gui.event.PreRenderUtil;

import uk.co.calnono.auth.pf.engine.orchestrator.config.OrchestratorGuiConfiguration;
import uk.co.calnono.auth.pf.support.TestHost;

class ConfigurationScreensTest {

    private static final String PKG = "uk.co.calnono.auth.pf.";
    /**
     * Opens a UidResolverAdapter instance with its required client and JWT fields and leaves the
     * fields object open, so each use appends at least the endpoint and closes it with "}}".
     */
    private static final String UID = "{'class': '" + PKG + "plugins.uid.UidResolverAdapter', 'fields': {'X-IBM-Client-ID': 'c',"
            + " 'JWT signing key': 'pf-signing', 'JWT Client ID': 'app', ";
    /**
     * Opens a flow resolver instance up to its Flow Definition; the caller appends the definition
     * as a quoted value followed by "}}".
     */
    private static final String FLOW = "{'class': '" + PKG + "engine.orchestrator.dummy.ResolverFlowDummyAdapter', 'fields': {'Flow Definition': ";

    /**
     * Looks a field up by name in a JSON array of field objects and returns the first match; an
     * AssertionError naming the field makes a missing field fail clearly instead of with a
     * NullPointerException further on.
     */
    private static JsonNode field(JsonNode fields, String name) {
        for (JsonNode field : fields) {
            if (field.get("name").asText().equals(name)) {
                return field;
            }
        }
        throw new AssertionError("no field " + name);
    }

    @Test
    void screensShowFieldsDefaultsVersionAndTheOrchestratorsFilledSelects() throws Exception {
        // The flowResolver instance gets no fields, so it starts with whatever its Flow Definition
        // field holds by default; the orchestrator points at uidResolver and flowResolver and
        // reads their UID and FLOW attributes.
        try (TestHost host = TestHost.start("{'uid': " + UID + "'PID eval endpoint': 'https://api.example'}},"
                + "'uidResolver': {'class': '" + PKG + "engine.orchestrator.dummy.ResolverUIDDummyAdapter', 'fields': {'UID': 'alice'}},"
                + "'flowResolver': {'class': '" + PKG + "engine.orchestrator.dummy.ResolverFlowDummyAdapter'},"
                + "'orchestrator': {'class': '" + PKG + "engine.orchestrator.OrchestratorAdapter', 'fields': {'UID resolver': 'uidResolver',"
                + " 'UID attribute': 'UID', 'Flow resolver': 'flowResolver', 'Flow attribute': 'FLOW'}}}")) {
            JsonNode uid = host.get("/admin/adapters/uid").body;
            assertEquals("Resolver UID", uid.get("name").asText());
            assertEquals("1.0.0", uid.get("version").asText());
            assertEquals("https://api.example", field(uid.get("fields"), "PID eval endpoint").get("value").asText());
            // Timeout, Personal ID regexp Port and JWT scopes/audience are not in the
            // configuration, so these values are the defaults of the advanced fields.
            assertEquals("2000", field(uid.get("advancedFields"), "Timeout").get("value").asText());
            assertEquals("[a-zA-Z0-9]{1,26}", field(uid.get("advancedFields"), "Personal ID regexp Port").get("value").asText());
            assertEquals("core", field(uid.get("advancedFields"), "JWT scopes/audience").get("value").asText());

            JsonNode orchestrator = host.get("/admin/adapters/orchestrator").body.get("fields");
            // The resolver select holds the empty placeholder followed by every configured
            // instance id, in the order the configuration lists them, and that includes the
            // orchestrator itself.
            assertEquals(List.of("", "uid", "uidResolver", "flowResolver", "orchestrator"),
                    field(orchestrator, "UID resolver").get("options").findValuesAsText("value"));
            // Each attribute select holds the placeholder plus what the chosen resolver answers:
            // UID for uidResolver and FLOW for flowResolver.
            assertEquals(List.of("", "UID"), field(orchestrator, "UID attribute").get("options").findValuesAsText("value"));
            assertEquals(List.of("", "FLOW"), field(orchestrator, "Flow attribute").get("options").findValuesAsText("value"));
            // The flow template passes the flow validator, so the resolver started with it.
            assertTrue(host.get("/admin/adapters/flowResolver").body.at("/fields/0/value").asText().contains("\"initialStep\""));
        }
    }

    @Test
    void withNoResolverChosenTheAttributeSelectsKeepTheirPlaceholder() {
        // A fresh descriptor run against a Configuration named "o" with no fields means that no
        // resolver is chosen when the callbacks run.
        AdapterConfigurationGuiDescriptor gui = new OrchestratorGuiConfiguration().getGuiDescriptor();
        for (PreRenderCallback callback : gui.getPreRenderCallbacks()) {
            // Every callback receives the same field lists, so changes made by one callback are
            // seen by the ones after it.
            callback.callback(gui.getFields(), gui.getAdvancedFields(), new ArrayList<>(), new Configuration("o", Map.of()));
        }
        AbstractSelectionFieldDescriptor uidAttribute = (AbstractSelectionFieldDescriptor) PreRenderUtil.findField(gui.getFields(), "UID attribute");
        // With no resolver to ask, the UID attribute select is left with only its placeholder
        // option, whose value is the empty string.
        assertEquals(1, uidAttribute.getOptionValues().size());
        assertEquals("", uidAttribute.getOptionValues().get(0).getValue());
    }

    @Test
    void aConfigurationWithAMistakeIsRefusedAtStartWithTheValidatorsMessage() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The real stream is kept so that the finally block can put it back; without that, later
        // tests would print into this buffer.
        PrintStream original = System.err;
        System.setErr(new PrintStream(err, true));
        // One mistake per instance: a UID of only a space counts as missing, "six" and "2s" are
        // not integers, an ftp endpoint is refused, and a proxy host is given without its port.
        // The flow definitions are blank, not JSON, use the unknown key startNode, or have an
        // empty steps map.
        try (TestHost host = TestHost.start("{"
                + "'blank': {'class': '" + PKG + "plugins.mock.DummyAdapter', 'fields': {'Mock UID': ' ', 'Mock CID': 'c'}},"
                + "'otpLength': {'class': '" + PKG + "plugins.example.OTPAdapter', 'fields': {'OTP length': 'six'}},"
                + "'timeout': " + UID + "'PID eval endpoint': 'https://api.example', 'Timeout': '2s'}},"
                + "'endpoint': " + UID + "'PID eval endpoint': 'ftp://api.example'}},"
                + "'proxy': " + UID + "'PID eval endpoint': 'https://api.example', 'Proxy Hostname': 'proxy.example'}},"
                + "'flowBlank': " + FLOW + "' '}},"
                + "'flowNotJson': " + FLOW + "'not json'}},"
                + "'flowUnknownKey': " + FLOW + "'{\\\"startNode\\\": \\\"a\\\", \\\"steps\\\": {}}'}},"
                + "'flowNoSteps': " + FLOW + "'{\\\"initialStep\\\": \\\"a\\\", \\\"steps\\\": {}}'}}}")) {
            // The messages are printed while the host starts, so the buffer already holds them
            // once the try block begins; each one is prefixed by the id of its instance.
            String printed = err.toString();
            assertTrue(printed.contains("blank: 'Mock UID' is required."), printed);
            assertTrue(printed.contains("otpLength: 'OTP length' must be an integer."), printed);
            assertTrue(printed.contains("timeout: 'Timeout' must be an integer."), printed);
            assertTrue(printed.contains("endpoint: 'PID eval endpoint' must be an http or https URL."), printed);
            assertTrue(printed.contains("proxy: If you inform the field Proxy Hostname should also inform the field Proxy Port"), printed);
            assertTrue(printed.contains("flowBlank: 'Flow Definition' is required."), printed);
            assertTrue(printed.contains("flowNotJson: Invalid Json Graph: "), printed);
            assertTrue(printed.contains("flowUnknownKey: Unrecognized field 'startNode'"), printed);
            assertTrue(printed.contains("flowNoSteps: At least one Step should be defined in the Json Graph"), printed);
            // A refused instance is not served, so its authentication path answers 404.
            assertEquals(404, host.get("/authn/otpLength").status);
        } finally {
            System.setErr(original);
        }
    }
}
