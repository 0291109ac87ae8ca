/*
 * Checks the OTP adapter's transition table without a host: an ActionEvent joined with an action
 * id and the current state name maps to the next state. An event carrying no action and no state
 * has no transition, and getState answers null for it.
 */
package uk.co.calnono.auth.pf.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import uk.co.calnono.auth.pf.engine.action.ActionEvent;
import uk.co.calnono.auth.pf.plugins.example.OTPAdapter;

class AdapterFlowTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own flow.
     */
    private final AdapterFlow flow = new OTPAdapter().createAdapterFlow();

    @Test
    void otpFlowLeadsEachEventOfEachActionToItsState() {
        assertEquals("SUCCESS", flow.getState(ActionEvent.OK.addActionAndState("submitOTP", "REQUIRE_OTP")).getName());
        assertEquals("ERROR", flow.getState(ActionEvent.KO.addActionAndState("submitOTP", "REQUIRE_OTP")).getName());
        assertEquals("REQUIRE_OTP", flow.getState(ActionEvent.OK.addActionAndState("resendOTP", "REQUIRE_OTP")).getName());
        assertEquals("BACK", flow.getState(ActionEvent.OK.addActionAndState("goBack", "REQUIRE_OTP")).getName());
        // The INITIAL action from START is how a new flow enters REQUIRE_OTP.
        assertEquals("REQUIRE_OTP", flow.getState(ActionEvent.OK.addActionAndState("INITIAL", "START")).getName());
        assertNull(flow.getState(ActionEvent.OK));
    }
}
