/*
 * Tests the OTP example adapter through the host with two instances that differ only in OTP
 * length, 6 and 4. The OTP a test must type is read from the mock notification endpoint, which
 * hands out a user's pending notification once. The tests cover sending and entering the code, the
 * retry count on wrong codes, refusal once no retries are left, resend restoring the retries, and
 * the configured length.
 */
package uk.co.calnono.auth.pf.plugins.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uk.co.calnono.auth.pf.support.TestHost;
import uk.co.calnono.auth.pf.support.TestHost.Answer;

class OTPAdapterTest {

    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start("{'otp': {'class': 'uk.co.calnono.auth.pf.plugins.example.OTPAdapter', 'fields': {'OTP length': '6'}},"
                + "'otp4': {'class': 'uk.co.calnono.auth.pf.plugins.example.OTPAdapter', 'fields': {'OTP length': '4'}}}");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @BeforeEach
    void newClient() {
        host.newSession();
    }

    /**
     * Takes the user's pending notification off the mock endpoint, so calling it twice without a
     * new send finds no OTP.
     */
    private static String notifiedOtp(String user) throws Exception {
        return host.get("/ext/mock/notification?user=" + user).text("/model/attributes/otp");
    }

    private static Answer submit(String user, String otp) throws Exception {
        return host.post("/authn/otp?user=" + user, "submitOTP", "{\"OTP\": \"" + otp + "\"}");
    }

    @Test
    void userAuthenticatesWithTheOtpSentToThem() throws Exception {
        // The app parameter comes back as the notification's client attribute.
        assertEquals("REQUIRE_OTP", host.get("/authn/otp?user=alice&app=bank").text("/status"));
        Answer notification = host.get("/ext/mock/notification?user=alice");
        assertEquals("NOTIFICATION_AVAILABLE", notification.text("/status"));
        assertEquals("bank", notification.text("/model/attributes/client"));
        String otp = notification.text("/model/attributes/otp");
        assertEquals("Your code to authorize the operation is " + otp, notification.text("/model/message"));
        assertEquals("NO_NOTIFICATIONS", host.get("/ext/mock/notification?user=alice").text("/status"));

        // A wrong code is a 400 with an INVALID_OTP detail; the state stays and retries go from 5
        // to 4.
        Answer wrong = submit("alice", "wrong");
        assertEquals(400, wrong.status);
        assertEquals("INVALID_REQUEST", wrong.text("/code"));
        assertEquals("INVALID_OTP", wrong.text("/details/0/code"));
        assertEquals(4, host.get("/authn/otp?user=alice").body.at("/model/retries").asInt());

        // One wrong try does not stop the right code from succeeding.
        Answer success = submit("alice", otp);
        assertEquals("SUCCESS", success.text("/status"));
        assertEquals("555-55-55-55", success.text("/attributes/phoneNumber"));
    }

    @Test
    void afterFiveWrongOtpsEvenTheRightOneIsRefused() throws Exception {
        host.get("/authn/otp?user=dave");
        String otp = notifiedOtp("dave");
        // Five wrong tries take the retries from 5 to 0.
        for (int i = 0; i < 5; i++) {
            submit("dave", "wrong");
        }
        assertEquals(0, host.get("/authn/otp?user=dave").body.at("/model/retries").asInt());
        // With 0 retries left the right code is refused with the same INVALID_OTP detail.
        assertEquals("INVALID_OTP", submit("dave", otp).text("/details/0/code"));
    }

    @Test
    void resendSendsANewOtpAndGivesFiveTriesAgain() throws Exception {
        host.get("/authn/otp?user=erin");
        String first = notifiedOtp("erin");
        submit("erin", "wrong");
        // Resend renders REQUIRE_OTP again with 5 retries and sends a new code.
        Answer resent = host.post("/authn/otp?user=erin", "resendOTP", "");
        assertEquals("REQUIRE_OTP", resent.text("/status"));
        assertEquals(5, resent.body.at("/model/retries").asInt());
        String second = notifiedOtp("erin");
        // The new code can by chance equal the first one, so the first is only checked for refusal
        // when the two differ.
        if (!first.equals(second)) {
            assertEquals("INVALID_OTP", submit("erin", first).text("/details/0/code"));
        }
        assertEquals("SUCCESS", submit("erin", second).text("/status"));
    }

    @Test
    void theOtpHasTheConfiguredLength() throws Exception {
        host.get("/authn/otp4?user=fred");
        String otp = notifiedOtp("fred");
        assertEquals(4, otp.length());
        // Integer.parseInt throws on text that is not a number, which fails the test, so this
        // checks that the code is numeric.
        assertNotEquals(-1, Integer.parseInt(otp));
    }
}
