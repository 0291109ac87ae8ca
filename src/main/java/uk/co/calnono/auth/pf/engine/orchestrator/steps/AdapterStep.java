/*
 * Maps an adapter's result to the next step id in the flow. An ACTION follows the target the
 * adapter returned. SUCCESS merges the adapter's attributes into the shared context and follows
 * the step's success link, and FAILURE follows its failure link. The chosen id then goes through
 * processSpecialSteps in the base class.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.steps;

import com.pingidentity.sdk.AuthnAdapterResponse;

import uk.co.calnono.auth.pf.engine.orchestrator.context.OrchestratorContext;
import uk.co.calnono.auth.pf.engine.orchestrator.model.AuthnFlowStep;
import uk.co.calnono.auth.pf.engine.ping.PfCommons;

public class AdapterStep extends BaseStep {
    public AdapterStep(final AuthnFlowStep step) {
        super(step.getAdapterId(), step);
    }

    @Override
    public AuthnAdapterResponse processResponse(final OrchestratorContext ctx, final AuthnAdapterResponse response) {
        String stepId;
        switch (response.getAuthnStatus()) {
            case ACTION:
                // Inside the response, an action returns the target the adapter wants to go to.
                final String target = (String) response.getAttributeMap().get(PfCommons.ACTION_RESPONSE_ATTR);
                // Find what step is associated with the target -> next step
                stepId = ctx.getCurrentStep().getStepIdFromTarget(target);
                break;
            case SUCCESS:
                ctx.mergeAttributes(response.getAttributeMap());
                stepId = step.getSuccess();
                break;
            case FAILURE:
                stepId = step.getFailure();
                break;
            // Statuses other than the three above, such as IN_PROGRESS, skip step resolution and
            // are returned as they are.
            default:
                return response;
        }
        return processSpecialSteps(stepId, ctx);
    }
}
