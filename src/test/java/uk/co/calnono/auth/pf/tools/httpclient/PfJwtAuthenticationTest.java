/*
 * Checks that PfJwtAuthentication puts a bearer JWT on an Apache request. The token should be
 * signed with the key pair under alias "pf-signing" in the test key store, with header and claims
 * taken from PfHttpClientJwtConfiguration and PfJwtClaims. signedToken builds the configuration
 * with a clock fixed at epoch second 1,000,000, decorates a request, and loads the token into a
 * jose4j signature checked against that alias's public key. Each test then reads the result.
 */
package uk.co.calnono.auth.pf.tools.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pingidentity.access.KeyAccessor;

import java.security.KeyStore;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.calnono.auth.pf.tools.httpclient.auth.PfJwtAuthentication;
import uk.co.calnono.auth.pf.tools.httpclient.auth.PfJwtClaims;
import uk.co.calnono.auth.pf.tools.httpclient.configuration.PfHttpClientJwtConfiguration;

class PfJwtAuthenticationTest {

    private static KeyStore keyStore;

    @BeforeAll
    static void keys() throws Exception {
        keyStore = standin.Host.loadKeyStore("stubs/keystore.p12", "changeit");
        // The key store is given to KeyAccessor once, before any token is signed, because
        // PfJwtAuthentication gets its key pair from there.
        KeyAccessor.setKeyStore(keyStore, "changeit");
    }

    private static JsonWebSignature signedToken(PfJwtClaims claims) throws Exception {
        PfHttpClientJwtConfiguration config = PfHttpClientJwtConfiguration.builder("pf-signing", "security-app")
                .kid("kid-1").ver("2.0").iss("issuer").env("env-1").ent("ent-1").rep("rep-1")
                .expirationInSeconds(60).clockToleranceInSeconds(5)
                .clock(Clock.fixed(Instant.ofEpochSecond(1_000_000), ZoneOffset.UTC)).build();
        HttpGet request = new HttpGet("http://localhost/");
        new PfJwtAuthentication(config).decorateWithParams(request, claims);
        // The header reads "Bearer " followed by the compact token; the prefix is cut off before
        // parsing.
        String bearer = request.getFirstHeader("Authorization").getValue();
        JsonWebSignature jws = new JsonWebSignature();
        jws.setCompactSerialization(bearer.substring("Bearer ".length()));
        // The public key comes from the certificate under the same alias, so verifySignature
        // passes only for a token signed with that pair's private key.
        jws.setKey(keyStore.getCertificate("pf-signing").getPublicKey());
        return jws;
    }

    @Test
    void tokenIsSignedWithTheAliasKeyAndCarriesTheConfiguredHeaderAndClaims() throws Exception {
        JsonWebSignature jws = signedToken(new PfJwtClaims(List.of("core", "cards")));
        assertTrue(jws.verifySignature());
        assertEquals("RS256", jws.getAlgorithmHeaderValue());
        assertEquals("kid-1", jws.getKeyIdHeaderValue());
        assertEquals("2.0", jws.getHeader("ver"));

        JwtClaims claims = JwtClaims.parse(jws.getPayload());
        assertEquals("issuer", claims.getIssuer());
        assertEquals(List.of("core", "cards"), claims.getAudience());
        assertEquals("security-app", claims.getSubject());
        assertEquals("security-app", claims.getClaimValue("app"));
        assertEquals("env-1", claims.getClaimValue("env"));
        assertEquals("ent-1", claims.getClaimValue("ent"));
        assertEquals("rep-1", claims.getClaimValue("rep"));
        // Claims built from audiences alone carry no cid claim.
        assertFalse(claims.hasClaim("cid"));
        // Expiry is the clock plus 60 seconds: 1,000,000 + 60 = 1,000,060.
        assertEquals(1_000_060, claims.getExpirationTime().getValue());
        // Issued-at, and not-before below it, are set back by the 5-second tolerance: 1,000,000 -
        // 5 = 999,995.
        assertEquals(999_995, claims.getIssuedAt().getValue());
        assertEquals(999_995, claims.getNotBefore().getValue());
    }

    @Test
    void givenSubjectAndCidReplaceTheDefaults() throws Exception {
        // The three-argument claims take audiences, a subject and a cid. The subject replaces the
        // "security-app" default that the first test sees.
        JwtClaims claims = JwtClaims.parse(signedToken(new PfJwtClaims(List.of("core"), "user-1", "cid-1")).getPayload());
        assertEquals("user-1", claims.getSubject());
        assertEquals("cid-1", claims.getClaimValue("cid"));
    }
}
