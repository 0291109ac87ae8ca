/*
 * Runs an adapter whose job is to supply the flow definition. On SUCCESS it reads a JSON string
 * from the attribute named flowAttributeName, parses it into the context's flow, merges the
 * adapter's attributes and returns null so the flow carries on. IN_PROGRESS passes through
 * unchanged. FAILURE is wrapped with the adapter's error message, and any other status, such as
 * ACTION, becomes a failure.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.steps;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.pingidentity.sdk.AuthnAdapterResponse;

import uk.co.calnono.auth.pf.engine.orchestrator.context.OrchestratorContext;
import uk.co.calnono.auth.pf.engine.orchestrator.model.AuthnFlowDefinition;
import uk.co.calnono.auth.pf.engine.orchestrator.model.AuthnFlowStep;

public class FlowResolverStep extends BaseStep {
    private final String flowAttributeName;

    public FlowResolverStep(final String adapterId, final AuthnFlowStep step, final String flowAttributeName) {
        super(adapterId, step);
        this.flowAttributeName = flowAttributeName;
    }

    @Override
    public AuthnAdapterResponse processResponse(final OrchestratorContext ctx, AuthnAdapterResponse response) {
        switch (response.getAuthnStatus()) {
            case IN_PROGRESS:
                // The adapter is still handling the request; its response is passed on unchanged.
                break;
            case SUCCESS:
                final String flowString = (String) response.getAttributeMap().get(this.flowAttributeName);
                try {
                    ctx.setFlow(AuthnFlowDefinition.fromJson(flowString));
                } catch (final JsonProcessingException e) {
                    // On a parse error the context's flow is not set and the attribute merge is
                    // skipped, because the break exits before it.
                    response = createFailureResponse("error while parsing the Flow Definition.");
                    break;
                }
                ctx.mergeAttributes(response.getAttributeMap());
                // A null response means the flow carries on with the new attributes and context.
                response = null;
                break;
            case FAILURE:
                // An adapter error "timeout" would become "Adapter: '<id>' return FAILURE.
                // timeout".
                response = createFailureResponse("return FAILURE. " + response.getErrorMessage());
                break;
            default:
                response = createFailureResponse("return an ACTION but a Flow resolver cannot use ACTIONS.");
        }
        return response;
    }
}
