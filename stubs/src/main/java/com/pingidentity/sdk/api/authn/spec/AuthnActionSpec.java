/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.spec;

import java.util.ArrayList;
import java.util.List;

public class AuthnActionSpec<T> {

    private final String id;
    private final String description;
    private final Class<T> modelClass;
    private final List<AuthnErrorSpec> errors;
    private final List<AuthnErrorDetailSpec> errorDetails;

    private AuthnActionSpec(Builder<T> builder) {
        this.id = builder.id;
        this.description = builder.description;
        this.modelClass = builder.modelClass;
        this.errors = builder.errors;
        this.errorDetails = builder.errorDetails;
    }

    public String getId() { return id; }

    public static class Builder<T> {
        private String id;
        private String description;
        private Class<T> modelClass;
        private final List<AuthnErrorSpec> errors = new ArrayList<>();
        private final List<AuthnErrorDetailSpec> errorDetails = new ArrayList<>();

        public Builder<T> id(String id) { this.id = id; return this; }

        public Builder<T> description(String description) { this.description = description; return this; }

        public Builder<T> modelClass(Class<T> modelClass) { this.modelClass = modelClass; return this; }

        public Builder<T> error(AuthnErrorSpec error) { this.errors.add(error); return this; }

        public Builder<T> errorDetails(List<AuthnErrorDetailSpec> errorDetails) { this.errorDetails.addAll(errorDetails); return this; }

        public AuthnActionSpec<T> build() { return new AuthnActionSpec<>(this); }
    }
}
