/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.spec;

import java.util.ArrayList;
import java.util.List;

public class AuthnStateSpec<T> {

    private final String status;
    private final String description;
    private final Class<T> modelClass;
    private final List<AuthnActionSpec<?>> actions;

    private AuthnStateSpec(Builder<T> builder) {
        this.status = builder.status;
        this.description = builder.description;
        this.modelClass = builder.modelClass;
        this.actions = builder.actions;
    }

    public String getStatus() { return status; }

    public List<AuthnActionSpec<?>> getActions() { return actions; }

    public static class Builder<T> {
        private String status;
        private String description;
        private Class<T> modelClass;
        private final List<AuthnActionSpec<?>> actions = new ArrayList<>();

        public Builder<T> status(String status) { this.status = status; return this; }

        public Builder<T> description(String description) { this.description = description; return this; }

        public Builder<T> modelClass(Class<T> modelClass) { this.modelClass = modelClass; return this; }

        public Builder<T> action(AuthnActionSpec<?> action) { this.actions.add(action); return this; }

        public AuthnStateSpec<T> build() { return new AuthnStateSpec<>(this); }
    }
}
