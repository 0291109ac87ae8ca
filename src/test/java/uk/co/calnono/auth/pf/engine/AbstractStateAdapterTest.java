/*
 * Drives an OTPAdapter instance named "otp" over the host's HTTP API the way a client would. The
 * host is started once for the class, and each test opens a new session so that one test's flow
 * state cannot leak into another. The tests cover the rendered state and its actions, a repeated
 * GET, an action that ends the flow, requests that are refused, and an exception that ends the
 * flow.
 */
package uk.co.calnono.auth.pf.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.calnono.auth.pf.support.TestHost;
import uk.co.calnono.auth.pf.support.TestHost.Answer;

class AbstractStateAdapterTest {

    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start("{'otp': {'class': 'uk.co.calnono.auth.pf.plugins.example.OTPAdapter', 'fields': {'OTP length': '6'}}}");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @Test
    void apiClientRunsTheFlowThroughTheHost() throws Exception {
        host.newSession();
        Answer first = host.get("/authn/otp?user=alice");
        assertEquals(200, first.status);
        assertEquals("REQUIRE_OTP", first.text("/status"));
        assertEquals("555-55-55-55", first.text("/model/phoneNumber"));
        // A new flow starts with 5 retries.
        assertEquals(5, first.body.at("/model/retries").asInt());
        assertEquals(6, first.body.at("/model/length").asInt());
        assertEquals("[\"goBack\",\"resendOTP\",\"submitOTP\"]", first.body.get("actions").toString());
        assertEquals("NOTIFICATION_AVAILABLE", host.get("/ext/mock/notification?user=alice").text("/status"));

        // A second GET renders the same state and runs no action: no new OTP is sent.
        assertEquals("REQUIRE_OTP", host.get("/authn/otp?user=alice").text("/status"));
        assertEquals("NO_NOTIFICATIONS", host.get("/ext/mock/notification?user=alice").text("/status"));

        // host.post takes the path, the action id and the body; goBack needs no body and ends the
        // flow with status ACTION and the BACK target in policy.action.
        Answer back = host.post("/authn/otp?user=alice", "goBack", "");
        assertEquals("ACTION", back.text("/status"));
        assertEquals("BACK", back.text("/attributes/policy.action"));

        // The context was cleared: the next GET starts a new flow and sends a new OTP.
        assertEquals("REQUIRE_OTP", host.get("/authn/otp?user=alice").text("/status"));
        assertEquals("NOTIFICATION_AVAILABLE", host.get("/ext/mock/notification?user=alice").text("/status"));

        // The admin view lists the adapter's states, the first being REQUIRE_OTP with its three
        // actions.
        Answer admin = host.get("/admin/adapters/otp");
        assertEquals("REQUIRE_OTP", admin.text("/states/0/status"));
        assertEquals(3, admin.body.at("/states/0/actions").size());
    }

    @Test
    void requestsTheFlowCannotServeAreApiErrors() throws Exception {
        host.newSession();
        host.get("/authn/otp?user=bob");
        // An action id that the state does not offer is refused with 400 and INVALID_ACTION_ID.
        Answer unknownAction = host.post("/authn/otp?user=bob", "nope", "{}");
        assertEquals(400, unknownAction.status);
        assertEquals("INVALID_ACTION_ID", unknownAction.text("/code"));

        // The same path asked for with Accept: text/html is not treated as an API call.
        Answer notApi = host.send(host.request("/authn/otp?user=bob").setHeader("Accept", "text/html").GET());
        assertEquals(400, notApi.status);
        assertEquals("INVALID_API_REQUEST", notApi.text("/code"));

        // A JSON array in place of the action's model object gives INVALID_REQUEST.
        Answer notTheModel = host.post("/authn/otp?user=bob", "submitOTP", "[1, 2]");
        assertEquals(400, notTheModel.status);
        assertEquals("INVALID_REQUEST", notTheModel.text("/code"));
        // The failed requests left the flow where it was.
        assertEquals("REQUIRE_OTP", host.get("/authn/otp?user=bob").text("/status"));
    }

    @Test
    void anExceptionEndsTheFlowSoTheNextRequestStartsAgain() throws Exception {
        host.newSession();
        // With no user parameter the adapter fails with 500 and status ERROR, and the next GET in
        // the same session, now with a user, starts a new flow.
        Answer noUser = host.get("/authn/otp");
        assertEquals(500, noUser.status);
        assertEquals("ERROR", noUser.text("/status"));
        assertEquals("REQUIRE_OTP", host.get("/authn/otp?user=carol").text("/status"));
    }
}
