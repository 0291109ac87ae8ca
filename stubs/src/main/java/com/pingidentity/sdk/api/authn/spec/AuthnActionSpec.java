/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.spec;

import java.util.List;

/** An action of a state; the host reads its id. Description, model and errors only document it. */
public class AuthnActionSpec<T> {

    private final String id;

    private AuthnActionSpec(String id) {
        this.id = id;
    }

    public String getId() { return id; }

    public static class Builder<T> {
        private String id;

        public Builder<T> id(String id) { this.id = id; return this; }

        public Builder<T> description(String description) { return this; }

        public Builder<T> modelClass(Class<T> modelClass) { return this; }

        public Builder<T> error(AuthnErrorSpec error) { return this; }

        public Builder<T> errorDetails(List<AuthnErrorDetailSpec> errorDetails) { return this; }

        public AuthnActionSpec<T> build() { return new AuthnActionSpec<>(id); }
    }
}
