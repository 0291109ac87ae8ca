/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.spec;

import com.pingidentity.sdk.api.authn.model.AuthnErrorDetail;

public class AuthnErrorDetailSpec {

    private final String code;
    private final String message;
    private final String parentCode;

    private AuthnErrorDetailSpec(String code, String message, String parentCode) {
        this.code = code;
        this.message = message;
        this.parentCode = parentCode;
    }

    public String getCode() { return code; }

    public String getMessage() { return message; }

    public String getParentCode() { return parentCode; }

    public AuthnErrorDetail makeInstance() {
        return new AuthnErrorDetail(code, message);
    }

    public static class Builder {
        private String code;
        private String message;
        private String parentCode;

        public Builder code(String code) { this.code = code; return this; }

        public Builder message(String message) { this.message = message; return this; }

        public Builder parentCode(String parentCode) { this.parentCode = parentCode; return this; }

        public AuthnErrorDetailSpec build() { return new AuthnErrorDetailSpec(code, message, parentCode); }
    }
}
