/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/** The API error that an AuthnErrorSpec makes: written as JSON with code, message and details. */
public class AuthnError {

    private final int httpStatus;
    private final String code;
    private final String message;
    private final List<AuthnErrorDetail> details;

    private AuthnError(Builder builder) {
        this.httpStatus = builder.httpStatus;
        this.code = builder.code;
        this.message = builder.message;
        this.details = builder.details;
    }

    @JsonIgnore
    public int getHttpStatus() { return httpStatus; }

    public String getCode() { return code; }

    public String getMessage() { return message; }

    public List<AuthnErrorDetail> getDetails() { return details; }

    public static class Builder {
        private final int httpStatus;
        private final String code;
        private final String message;
        private final List<AuthnErrorDetail> details = new ArrayList<>();

        public Builder(int httpStatus, String code, String message) {
            this.httpStatus = httpStatus;
            this.code = code;
            this.message = message;
        }

        public Builder detail(AuthnErrorDetail detail) { this.details.add(detail); return this; }

        public AuthnError build() { return new AuthnError(this); }
    }
}
