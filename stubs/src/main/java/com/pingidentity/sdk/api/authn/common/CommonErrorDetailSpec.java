/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.common;

import com.pingidentity.sdk.api.authn.spec.AuthnErrorDetailSpec;

public final class CommonErrorDetailSpec {

    private CommonErrorDetailSpec() {
    }

    public static final AuthnErrorDetailSpec INVALID_OTP = spec("INVALID_OTP", "The OTP is not valid.", CommonErrorSpec.INVALID_REQUEST.getCode());
    public static final AuthnErrorDetailSpec INVALID_FIELD_FORMAT = spec("INVALID_FIELD_FORMAT", "The field has an invalid format.", CommonErrorSpec.VALIDATION_ERROR.getCode());
    public static final AuthnErrorDetailSpec FIELD_REQUIRED = spec("FIELD_REQUIRED", "The field is required.", CommonErrorSpec.VALIDATION_ERROR.getCode());

    private static AuthnErrorDetailSpec spec(String code, String message, String parentCode) {
        return new AuthnErrorDetailSpec.Builder().code(code).message(message).parentCode(parentCode).build();
    }
}
