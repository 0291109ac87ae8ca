/*
 * Runs OrchestratorAdapter instances through the host. Each orchestrator first gets a UID and a
 * flow definition from two resolver instances, then runs the flow's steps, each naming an adapter
 * instance, the step to take on success and on failure, and which step each action target leads
 * to. SUCCESS and FAIL end the flow. One host serves every test and each test opens a new session.
 * The configured instances give a happy path, an action route, a failure route, a FAIL step, a
 * resolver that cannot connect and a flow resolver that does not answer a flow.
 */
package uk.co.calnono.auth.pf.engine.orchestrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uk.co.calnono.auth.pf.support.TestHost;
import uk.co.calnono.auth.pf.support.TestHost.Answer;

class OrchestratorAdapterTest {

    private static final String PKG = "uk.co.calnono.auth.pf.";

    private static TestHost host;

    /**
     * Single quotes in the flow become backslash-quote, so the JSON survives inside the
     * single-quoted configuration string: {'initialStep': 'otpStep'} becomes {\"initialStep\":
     * \"otpStep\"}.
     */
    private static String flowResolver(String flow) {
        return "{'class': '" + PKG + "engine.orchestrator.dummy.ResolverFlowDummyAdapter', 'fields': {'Flow Definition': '"
                + flow.replace("'", "\\\"") + "'}}";
    }

    /**
     * The UID attribute is always UID; the resolvers and the flow attribute vary so that one test
     * can feed the wrong attribute to the flow resolver.
     */
    private static String orchestrator(String uidResolver, String flowResolver, String flowAttribute) {
        return "{'class': '" + PKG + "engine.orchestrator.OrchestratorAdapter', 'fields': {'UID resolver': '" + uidResolver
                + "', 'UID attribute': 'UID', 'Flow resolver': '" + flowResolver + "', 'Flow attribute': '" + flowAttribute + "'}}";
    }

    @BeforeAll
    static void start() throws Exception {
        // %s is the step that otpStep's BACK action leads to. pidStep calls uidDown, which cannot
        // connect, so it always fails over to dummyStep, and dummyStep answers at once and ends in
        // SUCCESS.
        String steps = "'otpStep': {'adapterId': 'otp', 'success': 'dummyStep', 'failure': 'FAIL', 'actions': [{'target': 'BACK', 'stepId': '%s'}]},"
                + "'pidStep': {'adapterId': 'uidDown', 'success': 'SUCCESS', 'failure': 'dummyStep', 'actions': []},"
                + "'dummyStep': {'adapterId': 'dummy', 'success': 'SUCCESS', 'failure': 'FAIL', 'actions': []}";
        // flowResolver routes BACK to pidStep and failFlowResolver routes it to FAIL.
        // orchestratorPid resolves its UID through uidDown, and orchestratorBadFlow reads its flow
        // from uidResolver's UID attribute, which is "alice" and not a flow.
        host = TestHost.start("{"
                + "'otp': {'class': '" + PKG + "plugins.example.OTPAdapter', 'fields': {'OTP length': '6'}},"
                + "'dummy': {'class': '" + PKG + "plugins.mock.DummyAdapter', 'fields': {'Mock UID': 'alice', 'Mock CID': 'C-42'}},"
                + "'uidDown': {'class': '" + PKG + "plugins.uid.UidResolverAdapter', 'fields': {'PID eval endpoint': 'http://localhost:1',"
                + " 'X-IBM-Client-ID': 'c', 'JWT signing key': 'pf-signing', 'JWT Client ID': 'app', 'Retry': '0'}},"
                + "'uidResolver': {'class': '" + PKG + "engine.orchestrator.dummy.ResolverUIDDummyAdapter', 'fields': {'UID': 'alice'}},"
                + "'flowResolver': " + flowResolver("{'initialStep': 'otpStep', 'steps': {" + String.format(steps, "pidStep") + "}}") + ","
                + "'failFlowResolver': " + flowResolver("{'initialStep': 'otpStep', 'steps': {" + String.format(steps, "FAIL") + "}}") + ","
                + "'orchestrator': " + orchestrator("uidResolver", "flowResolver", "FLOW") + ","
                + "'orchestratorToFail': " + orchestrator("uidResolver", "failFlowResolver", "FLOW") + ","
                + "'orchestratorPid': " + orchestrator("uidDown", "flowResolver", "FLOW") + ","
                + "'orchestratorBadFlow': " + orchestrator("uidResolver", "uidResolver", "UID") + "}");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @BeforeEach
    void newClient() {
        host.newSession();
    }

    @Test
    void flowRunsItsAdaptersStepByStepForTheResolvedUser() throws Exception {
        // The first GET resolves alice and the flow and then shows the first step, otpStep.
        assertEquals("REQUIRE_OTP", host.get("/authn/orchestrator").text("/status"));
        String otp = host.get("/ext/mock/notification?user=alice").text("/model/attributes/otp");

        // The right OTP makes otpStep succeed, so the flow goes to dummyStep, which needs no input
        // and reaches SUCCESS in the same request. The result merges the resolvers' UID and FLOW
        // with the phoneNumber from otp and the customerID from dummy.
        Answer success = host.post("/authn/orchestrator", "submitOTP", "{\"OTP\": \"" + otp + "\"}");
        assertEquals("SUCCESS", success.text("/status"));
        assertEquals("alice", success.text("/attributes/UID"));
        assertTrue(success.text("/attributes/FLOW").contains("otpStep"));
        assertEquals("555-55-55-55", success.text("/attributes/phoneNumber"));
        assertEquals("C-42", success.text("/attributes/customerID"));
    }

    @Test
    void anActionLeadsToItsTargetStepAndAFailureToTheFailureStep() throws Exception {
        host.get("/authn/orchestrator");
        // goBack ends otp with the BACK target, which the step's actions map to pidStep, so the
        // uid resolver's UID_REQUIRED state is shown.
        Answer pid = host.post("/authn/orchestrator", "goBack", "");
        assertEquals("UID_REQUIRED", pid.text("/status"));
        // uidDown cannot connect, so pidStep takes its failure route to dummyStep. Because otp
        // ended with an action rather than success, its phoneNumber is missing from the result.
        Answer afterFailure = host.post("/authn/orchestrator", "submitPID", "{\"personalId\": \"AB12345\"}");
        assertEquals("SUCCESS", afterFailure.text("/status"));
        assertEquals("C-42", afterFailure.text("/attributes/customerID"));
        assertTrue(afterFailure.body.at("/attributes/phoneNumber").isMissingNode());
    }

    @Test
    void theFailStepEndsTheFlowNamingTheAdapter() throws Exception {
        host.get("/authn/orchestratorToFail");
        // Here BACK maps to FAIL, so the flow ends as FAILURE with a message naming the step's
        // adapter instance.
        Answer failure = host.post("/authn/orchestratorToFail", "goBack", "");
        assertEquals("FAILURE", failure.text("/status"));
        assertEquals("Adapter: 'otp' Respond with a step that means FAILURE.", failure.text("/errorMessage"));
    }

    @Test
    void resolverFailuresEndTheFlow() throws Exception {
        // With uidDown as the UID resolver, the orchestrator first shows its UID_REQUIRED state,
        // and its connection failure ends the whole flow.
        assertEquals("UID_REQUIRED", host.get("/authn/orchestratorPid").text("/status"));
        Answer uidFailure = host.post("/authn/orchestratorPid", "submitPID", "{\"personalId\": \"AB12345\"}");
        assertEquals("FAILURE", uidFailure.text("/status"));
        assertTrue(uidFailure.text("/errorMessage").startsWith("Adapter: 'uidDown' return FAILURE. Connect to localhost:1"),
                uidFailure.text("/errorMessage"));

        // The flow definition read here is the UID value, which fails to parse, so the first GET
        // already ends in FAILURE.
        Answer flowFailure = host.get("/authn/orchestratorBadFlow");
        assertEquals("FAILURE", flowFailure.text("/status"));
        assertEquals("Adapter: 'uidResolver' error while parsing the Flow Definition.", flowFailure.text("/errorMessage"));
    }

    @Test
    void resolverDummiesAnswerTheirConfiguredAttributes() throws Exception {
        // The resolver dummies can also be called on their own, and they answer their attribute
        // straight away.
        assertEquals("alice", host.get("/authn/uidResolver").text("/attributes/UID"));
        assertTrue(host.get("/authn/flowResolver").text("/attributes/FLOW").startsWith("{\"initialStep\""));
    }
}
