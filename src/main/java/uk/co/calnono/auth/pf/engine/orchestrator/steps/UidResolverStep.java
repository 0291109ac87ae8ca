/*
 * Runs an adapter that identifies the user. On SUCCESS the value under uidAttributeName becomes
 * the context's uid, which BaseStep later passes to adapters as the userid input parameter. All of
 * the adapter's attributes are then merged and null is returned. IN_PROGRESS passes through
 * unchanged, while FAILURE and ACTION become failure responses.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.steps;

import com.pingidentity.sdk.AuthnAdapterResponse;

import uk.co.calnono.auth.pf.engine.orchestrator.context.OrchestratorContext;
import uk.co.calnono.auth.pf.engine.orchestrator.model.AuthnFlowStep;

public class UidResolverStep extends BaseStep {
    private final String uidAttributeName;

    public UidResolverStep(final String adapterId, final AuthnFlowStep step, final String uidAttributeName) {
        super(adapterId, step);
        this.uidAttributeName = uidAttributeName;
    }

    @Override
    public AuthnAdapterResponse processResponse(final OrchestratorContext ctx, AuthnAdapterResponse response) {
        switch (response.getAuthnStatus()) {
            case IN_PROGRESS:
                // The adapter is still handling the request; its response is passed on unchanged.
                break;
            case SUCCESS:
                // A missing attribute sets the uid to null; a value that is not a String makes the
                // cast throw.
                ctx.setUid((String) response.getAttributeMap().get(this.uidAttributeName));
                ctx.mergeAttributes(response.getAttributeMap());
                // A null response means the flow carries on with the new attributes and context.
                response = null;
                break;
            case FAILURE:
                response = createFailureResponse("return FAILURE. " + response.getErrorMessage());
                break;
            default:
                response = createFailureResponse("return an ACTION but a UID resolver cannot use ACTIONS.");
        }
        return response;
    }
}
