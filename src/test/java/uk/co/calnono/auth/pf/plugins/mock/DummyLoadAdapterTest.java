/*
 * Tests DummyLoadAdapter instances that call a mock API with an action's model. The three
 * instances differ only in endpoint: a working path on the host's backend, a missing path, and a
 * port nothing listens on. An HTTP error answer and a failed connection end the flow in different
 * ways.
 */
package uk.co.calnono.auth.pf.plugins.mock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import uk.co.calnono.auth.pf.support.TestHost;
import uk.co.calnono.auth.pf.support.TestHost.Answer;

class DummyLoadAdapterTest {

    /**
     * Opens an instance's fields up to the Mock API endpoint, and each use appends the quoted
     * endpoint and "}}".
     */
    private static final String LOAD = "{'class': 'uk.co.calnono.auth.pf.plugins.mock.DummyLoadAdapter', 'fields': {'Mock API endpoint': ";

    @Test
    void mockActionCallsTheMockApiAndAnswersASubject() throws Exception {
        try (TestHost host = TestHost.start("{'load': " + LOAD + "'${backend}/mock'}}, 'load404': " + LOAD + "'${backend}/absent'}},"
                + "'loadDown': " + LOAD + "'http://localhost:1/mock'}}}")) {
            Answer state = host.get("/authn/load");
            assertEquals("MOCK_STATE", state.text("/status"));
            assertEquals("load", state.text("/model/instanceId"));
            Answer success = host.post("/authn/load", "submitMockAction", "{\"foo\": \"a\", \"bar\": \"b\"}");
            assertEquals("SUCCESS", success.text("/status"));
            // UUID.fromString throws if the subject is not a UUID, which fails the test.
            UUID.fromString(success.text("/attributes/subject"));

            host.get("/authn/load404");
            Answer notFound = host.post("/authn/load404", "submitMockAction", "{\"foo\": \"a\", \"bar\": \"b\"}");
            // A 404 from the mock is an API error, 500 UNEXPECTED_ERROR with an ERROR_CALLING_MOCK
            // detail, not a flow state.
            assertEquals(500, notFound.status);
            assertEquals("UNEXPECTED_ERROR", notFound.text("/code"));
            assertEquals("ERROR_CALLING_MOCK", notFound.text("/details/0/code"));

            host.get("/authn/loadDown");
            Answer down = host.post("/authn/loadDown", "submitMockAction", "{\"foo\": \"a\", \"bar\": \"b\"}");
            // A refused connection instead ends the flow in FAILURE with the adapter's fixed
            // message.
            assertEquals("FAILURE", down.text("/status"));
            assertEquals("Error in load test Dummy", down.text("/errorMessage"));
        }
    }
}
