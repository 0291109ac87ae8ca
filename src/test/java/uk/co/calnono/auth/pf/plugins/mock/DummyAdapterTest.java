/*
 * Starts a host with one DummyAdapter instance and checks that its first GET already answers
 * SUCCESS, with Mock UID returned as userID and Mock CID as customerID, with no user input.
 */
package uk.co.calnono.auth.pf.plugins.mock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import uk.co.calnono.auth.pf.support.TestHost;
import uk.co.calnono.auth.pf.support.TestHost.Answer;

class DummyAdapterTest {

    @Test
    void answersSuccessWithTheConfiguredIds() throws Exception {
        try (TestHost host = TestHost.start("{'dummy': {'class': 'uk.co.calnono.auth.pf.plugins.mock.DummyAdapter',"
                + " 'fields': {'Mock UID': 'alice', 'Mock CID': 'C-42'}}}")) {
            Answer answer = host.get("/authn/dummy");
            assertEquals("SUCCESS", answer.text("/status"));
            assertEquals("alice", answer.text("/attributes/userID"));
            assertEquals("C-42", answer.text("/attributes/customerID"));
        }
    }
}
