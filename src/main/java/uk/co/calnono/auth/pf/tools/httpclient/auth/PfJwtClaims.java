package uk.co.calnono.auth.pf.tools.httpclient.auth;

import java.util.List;

/**
 * A simple wrapper class for transferring custom claim information for generating JWT with to the JWT authentication method
 */
public class PfJwtClaims {
    private final List<String> scopes;
    /**
     * A null sub makes the signer use the client ID as subject, and a null cid leaves that claim
     * out of the token.
     */
    private String sub = null;
    private String cid = null;

    public PfJwtClaims(List<String> scopes, String sub, String cid) {
        this.scopes = scopes;
        this.sub = sub;
        this.cid = cid;
    }

    public PfJwtClaims(List<String> scopes, String sub) {
        this.scopes = scopes;
        this.sub = sub;
    }

    public PfJwtClaims(List<String> scopes) {
        this.scopes = scopes;
    }

    public String getCid() {
        return cid;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public String getSub() {
        return sub;
    }
}
