/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter;

public class AuthnAdapterException extends Exception {

    public AuthnAdapterException(String message) {
        super(message);
    }

    public AuthnAdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}
