package uk.co.calnono.auth.pf.tools.httpclient.auth;

/**
 * Enumeration representing the types of supported API authentication
 */
public enum PfAuthTypes {
    /**
     * Short tokens with JWS
     */
    JWT,

    /**
     * No auth required
     */
    NO_AUTH
}
