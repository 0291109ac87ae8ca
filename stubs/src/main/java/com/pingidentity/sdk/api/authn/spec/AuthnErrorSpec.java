/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.spec;

import com.pingidentity.sdk.api.authn.model.AuthnError;

public class AuthnErrorSpec {

    private final int httpStatus;
    private final String code;
    private final String message;

    private AuthnErrorSpec(int httpStatus, String code, String message) {
        this.httpStatus = httpStatus;
        this.code = code;
        this.message = message;
    }

    public int getHttpStatus() { return httpStatus; }

    public String getCode() { return code; }

    public String getMessage() { return message; }

    public AuthnError makeInstance() {
        return makeInstanceBuilder().build();
    }

    public AuthnError.Builder makeInstanceBuilder() {
        return new AuthnError.Builder(httpStatus, code, message);
    }

    public static class Builder {
        private int httpStatus;
        private String code;
        private String message;

        public Builder httpStatus(int httpStatus) { this.httpStatus = httpStatus; return this; }

        public Builder code(String code) { this.code = code; return this; }

        public Builder message(String message) { this.message = message; return this; }

        public AuthnErrorSpec build() { return new AuthnErrorSpec(httpStatus, code, message); }
    }
}
