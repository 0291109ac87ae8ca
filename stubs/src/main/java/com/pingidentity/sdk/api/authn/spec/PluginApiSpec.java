/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.spec;

import java.util.List;

public class PluginApiSpec {

    private final List<AuthnStateSpec<?>> states;

    public PluginApiSpec(List<AuthnStateSpec<?>> states) {
        this.states = states;
    }

    public List<AuthnStateSpec<?>> getStates() {
        return states;
    }
}
