/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.exception;

import com.pingidentity.sdk.api.authn.model.AuthnError;

public class AuthnErrorException extends Exception {

    private final AuthnError validationError;

    public AuthnErrorException(AuthnError validationError) {
        super(validationError.getCode() + ": " + validationError.getMessage());
        this.validationError = validationError;
    }

    public AuthnError getValidationError() {
        return validationError;
    }
}
