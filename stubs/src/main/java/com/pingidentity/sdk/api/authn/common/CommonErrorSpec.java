/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.common;

import com.pingidentity.sdk.api.authn.spec.AuthnErrorSpec;

public final class CommonErrorSpec {

    private CommonErrorSpec() {
    }

    public static final AuthnErrorSpec VALIDATION_ERROR = spec(400, "VALIDATION_ERROR", "One or more validation errors occurred.");
    public static final AuthnErrorSpec RESOURCE_NOT_FOUND = spec(404, "RESOURCE_NOT_FOUND", "The requested resource was not found.");
    public static final AuthnErrorSpec INVALID_ACTION_ID = spec(400, "INVALID_ACTION_ID", "The action is not valid in the current state.");
    public static final AuthnErrorSpec INVALID_REQUEST = spec(400, "INVALID_REQUEST", "The request is not valid.");
    public static final AuthnErrorSpec REGISTRATION_FAILED = spec(400, "REGISTRATION_FAILED", "The registration failed.");
    public static final AuthnErrorSpec REQUEST_FAILED = spec(400, "REQUEST_FAILED", "The request failed.");
    public static final AuthnErrorSpec UNEXPECTED_ERROR = spec(500, "UNEXPECTED_ERROR", "An unexpected error occurred.");

    private static AuthnErrorSpec spec(int httpStatus, String code, String message) {
        return new AuthnErrorSpec.Builder().httpStatus(httpStatus).code(code).message(message).build();
    }
}
