/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.spec;

import java.util.ArrayList;
import java.util.List;

/** A state of an adapter's API: its status and actions. Description and model class only document it. */
public class AuthnStateSpec<T> {

    private final String status;
    private final List<AuthnActionSpec<?>> actions;

    private AuthnStateSpec(String status, List<AuthnActionSpec<?>> actions) {
        this.status = status;
        this.actions = actions;
    }

    public String getStatus() { return status; }

    public List<AuthnActionSpec<?>> getActions() { return actions; }

    public static class Builder<T> {
        private String status;
        private final List<AuthnActionSpec<?>> actions = new ArrayList<>();

        public Builder<T> status(String status) { this.status = status; return this; }

        public Builder<T> description(String description) { return this; }

        public Builder<T> modelClass(Class<T> modelClass) { return this; }

        public Builder<T> action(AuthnActionSpec<?> action) { this.actions.add(action); return this; }

        public AuthnStateSpec<T> build() { return new AuthnStateSpec<>(status, actions); }
    }
}
