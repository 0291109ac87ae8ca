/*
 * Tests UidResolverAdapter, which takes a personal id in its UID_REQUIRED state and asks the
 * evaluation API for the uid. Three instances share one configuration and differ in endpoint: the
 * host's backend, a wrong path on it, and a port nothing listens on. The tests cover a known id,
 * input validation that keeps the state, API and connection errors that end in FAILURE, and
 * UidResolverConfig read directly from a Configuration.
 */
package uk.co.calnono.auth.pf.plugins.uid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sourceid.saml20.adapter.conf.Configuration;

import uk.co.calnono.auth.pf.plugins.uid.config.UidResolverConfig;
import uk.co.calnono.auth.pf.support.TestHost;
import uk.co.calnono.auth.pf.support.TestHost.Answer;

class UidResolverAdapterTest {

    /**
     * Retry is 0 for every instance, and each use appends its endpoint and closes the fields with
     * "}}".
     */
    private static final String UID = "{'class': 'uk.co.calnono.auth.pf.plugins.uid.UidResolverAdapter', 'fields': {"
            + "'X-IBM-Client-ID': 'security-client', 'JWT signing key': 'pf-signing', 'JWT Client ID': 'security-app', 'Retry': '0', ";

    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start("{'uid': " + UID + "'PID eval endpoint': '${backend}'}},"
                + "'uidWrongPath': " + UID + "'PID eval endpoint': '${backend}/elsewhere'}},"
                + "'uidDown': " + UID + "'PID eval endpoint': 'http://localhost:1'}}}");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @BeforeEach
    void newClient() {
        host.newSession();
    }

    private static Answer submit(String instance, String body) throws Exception {
        return host.post("/authn/" + instance, "submitPID", body);
    }

    @Test
    void knownPersonalIdResolvesToItsUid() throws Exception {
        Answer required = host.get("/authn/uid");
        assertEquals("UID_REQUIRED", required.text("/status"));
        // No regexp is configured, so the model carries the default pattern that the personalId
        // input is checked against.
        assertEquals("[a-zA-Z0-9]{1,26}", required.text("/model/personalIdRegexp"));

        // The backend knows AB12345 and answers alice as its uid.
        Answer success = submit("uid", "{\"personalId\": \"AB12345\"}");
        assertEquals("SUCCESS", success.text("/status"));
        assertEquals("alice", success.text("/attributes/uid"));
    }

    @Test
    void missingOrMalformedPersonalIdIsAValidationErrorAndTheStateStays() throws Exception {
        host.get("/authn/uid");
        // An empty object lacks personalId, so the answer is 400 VALIDATION_ERROR whose detail
        // names both the field and FIELD_REQUIRED.
        Answer missing = submit("uid", "{}");
        assertEquals(400, missing.status);
        assertEquals("VALIDATION_ERROR", missing.text("/code"));
        assertEquals("FIELD_REQUIRED", missing.text("/details/0/code"));
        assertEquals("personalId", missing.text("/details/0/target"));

        // The hyphen does not match [a-zA-Z0-9]{1,26}, so the code is INVALID_FIELD_FORMAT, and
        // the state stays UID_REQUIRED.
        Answer malformed = submit("uid", "{\"personalId\": \"AB-12\"}");
        assertEquals("INVALID_FIELD_FORMAT", malformed.text("/details/0/code"));
        assertEquals("personalId", malformed.text("/details/0/target"));
        assertEquals("UID_REQUIRED", host.get("/authn/uid").text("/status"));
    }

    @Test
    void apiErrorsEndInFailure() throws Exception {
        host.get("/authn/uid");
        // For ZZ999 the backend answers an error body with PERSONAL_ID_NOT_FOUND, which becomes a
        // FAILURE with error code 500 and the code in its message.
        Answer unknown = submit("uid", "{\"personalId\": \"ZZ999\"}");
        assertEquals("FAILURE", unknown.text("/status"));
        assertEquals("API call to /personal-id/evaluation/ return an error PERSONAL_ID_NOT_FOUND", unknown.text("/errorMessage"));
        assertEquals(500, unknown.body.at("/errorCode").asInt());

        host.get("/authn/uidWrongPath");
        // The wrong path gets a 404, and the message gives that status in place of an error code.
        assertEquals("API call to /personal-id/evaluation/ return an 404",
                submit("uidWrongPath", "{\"personalId\": \"AB12345\"}").text("/errorMessage"));

        host.get("/authn/uidDown");
        // Nothing listens on port 1, so the connection error's text ends up in the failure
        // message.
        Answer down = submit("uidDown", "{\"personalId\": \"AB12345\"}");
        assertEquals("FAILURE", down.text("/status"));
        assertTrue(down.text("/errorMessage").contains("Connection refused"), down.text("/errorMessage"));
    }

    @Test
    void configReadsTheEndpointAndSplitsTheScopes() throws Exception {
        // Map.of takes at most ten pairs and this map uses all ten, so one more field would need
        // Map.ofEntries. Both proxy fields are blank here, which the config accepts.
        UidResolverConfig cfg = new UidResolverConfig(new Configuration("uid", Map.of(
                "PID eval endpoint", "https://api.example", "X-IBM-Client-ID", "c", "Timeout", "100", "Retry", "1",
                "Proxy Hostname", "", "Proxy Port", "", "Personal ID regexp Port", "[0-9]+",
                "JWT signing key", "pf-signing", "JWT Client ID", "app", "JWT scopes/audience", "core, accounts ,cards")));
        // The configured base URL gets /request/personal-id/evaluation appended.
        assertEquals("https://api.example/request/personal-id/evaluation", cfg.getEndpoint());
        // Scopes are split on commas and trimmed, so "core, accounts ,cards" gives three clean
        // entries.
        assertEquals(List.of("core", "accounts", "cards"), cfg.getScopes());
        assertEquals("[0-9]+", cfg.getPersonalIdRegexp());
    }
}
