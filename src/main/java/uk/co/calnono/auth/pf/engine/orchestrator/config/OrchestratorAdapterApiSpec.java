/*
 * Publishes the adapter's API description: one wildcard state that offers one wildcard action,
 * both with Void models, since the adapter passes through the states and actions of the adapters
 * it runs.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.config;

import com.pingidentity.sdk.api.authn.spec.AuthnActionSpec;
import com.pingidentity.sdk.api.authn.spec.AuthnStateSpec;
import com.pingidentity.sdk.api.authn.spec.PluginApiSpec;

import java.util.List;

/**
 * The API spec exposed by this orchestrator adapter.
 */
public final class OrchestratorAdapterApiSpec {
    /**
     * Private, so the class serves only as a holder of constants.
     */
    private OrchestratorAdapterApiSpec() {}

    static final AuthnActionSpec<Void> ANY_ACTION = new AuthnActionSpec.Builder()
            .id("ANY_ACTION")
            .description("Orchestrator adapter doesn't contain any own action but will accept any action of the Adapters inside the Authn flow that this adapter implements.")
            .modelClass(Void.class)
            .build();

    /**
     * ANY_ACTION is declared above because static fields initialise in textual order, and this
     * builder needs it already set.
     */
    static final AuthnStateSpec<Void> ANY_STATE = new AuthnStateSpec.Builder()
            .status("ANY_STATE")
            .description("Orchestrator adapter doesn't contain any own state but will return any state of the Adapters inside the Authn flow that this adapter implements.")
            .action(ANY_ACTION)
            .build();

    /**
     * List.of makes the state list unmodifiable.
     */
    public static final PluginApiSpec API_SPECS = new PluginApiSpec(List.of(
            ANY_STATE
    ));
}
