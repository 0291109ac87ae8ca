/*
 * Signs a short-lived RS256 JWT for each outgoing request and attaches it as a bearer
 * Authorization header. The constructor takes the signing private key once from the
 * configuration's key accessor. decorateWithParams merges per-call claims from a PfJwtClaims with
 * fixed claims and header values from the configuration, and reads all times from the
 * configuration's clock.
 */
package uk.co.calnono.auth.pf.tools.httpclient.auth;

import java.security.PrivateKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.methods.HttpUriRequest;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;
import org.jose4j.lang.JoseException;

import uk.co.calnono.auth.pf.tools.httpclient.configuration.PfHttpClientJwtConfiguration;

/**
 * Simple JWT authentication wrapper
 */
public class PfJwtAuthentication implements PfApiAuthentication {

    private final Log log = LogFactory.getLog(PfJwtAuthentication.class);
    private final PfHttpClientJwtConfiguration config;
    private final PrivateKey privateKey;

    public PfJwtAuthentication(PfHttpClientJwtConfiguration config) {
        this.config = config;
        // The key is resolved once here, so a missing alias fails at construction rather than on
        // the first request.
        privateKey = this.config.getKeyAccessor().getDsigKeypair(this.config.getKeyAlias()).getPrivateKey();
    }

    @Override
    public <T> HttpUriRequest decorateWithParams(HttpUriRequest request, T params) throws JoseException {
        // Callers must pass a PfJwtClaims: any other type fails this cast, and null fails when
        // scopes are read.
        PfJwtClaims pfJwtClaims = (PfJwtClaims) params;
        log.debug("Generating custom JWT token for request");
        NumericDate now = NumericDate.fromMilliseconds(config.getClock().millis());
        JwtClaims claims = new JwtClaims();

        claims.setExpirationTime(NumericDate.fromMilliseconds(now.getValueInMillis() + (config.getExpirationInSeconds() * 1000L)));
        claims.setGeneratedJwtId();

        // Issued-at and not-before are backdated by the clock tolerance, while expiry counts from
        // the undelayed time. For example, now 1,000,000 ms with expiry 60 s and tolerance 5 s
        // gives exp 1,060,000 and iat/nbf 995,000.
        NumericDate delayed = NumericDate.fromMilliseconds(now.getValueInMillis() - (config.getClockToleranceInSeconds() * 1000L));
        claims.setIssuedAt(delayed);
        claims.setNotBefore(delayed);
        claims.setIssuer(config.getIss());
        claims.setAudience(pfJwtClaims.getScopes());
        // Subject falls back to the configured client ID when the caller gives none.
        if (pfJwtClaims.getSub() != null) {
            claims.setSubject(pfJwtClaims.getSub());
        } else {
            claims.setSubject(config.getClientID());
        }
        if (pfJwtClaims.getCid() != null) {
            claims.setClaim("cid", pfJwtClaims.getCid());
        }
        claims.setClaim("app", config.getClientID());
        claims.setClaim("rep", config.getRep());
        claims.setClaim("ent", config.getEnt());
        claims.setClaim("env", config.getEnv());

        JsonWebSignature jws = new JsonWebSignature();

        jws.setPayload(claims.toJson());
        jws.setKey(privateKey);
        jws.setKeyIdHeaderValue(config.getKid());
        jws.setHeader("ver", config.getVer());
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);

        String jwt = jws.getCompactSerialization();

        // addHeader appends, so decorating the same request twice leaves two Authorization
        // headers.
        request.addHeader("Authorization", "Bearer " + jwt);
        return request;
    }

    public PfHttpClientJwtConfiguration getConfig() {
        return config;
    }
}
