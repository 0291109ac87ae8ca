/*
 * Common base for orchestrator steps. It looks up the adapter for an instance id and calls it with
 * the servlet input parameters plus the step's navigation list, the instance id, the chained
 * attributes and the user id. It then hands the response to the subclass's processResponse.
 * Subclasses call processSpecialSteps, which turns the reserved ids SUCCESS and FAIL into final
 * responses; any other id moves the shared OrchestratorContext to that step and returns null. Any
 * exception thrown while the adapter runs becomes a FAILURE response that names the adapter id.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.steps;

import com.pingidentity.sdk.AuthnAdapterResponse;
import com.pingidentity.sdk.IdpAuthenticationAdapterV2;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.apachecommons.CommonsLog;

import org.sourceid.saml20.domain.mgmt.MgmtFactory;

import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.orchestrator.context.OrchestratorContext;
import uk.co.calnono.auth.pf.engine.orchestrator.model.AuthnFlowStep;
import uk.co.calnono.auth.pf.engine.ping.PfCommons;

@CommonsLog
public abstract class BaseStep {
    protected static final String SUCCESS_STEP = "SUCCESS";
    protected static final String FAIL_STEP = "FAIL";
    protected final String adapterId;
    protected final AuthnFlowStep step;
    protected final IdpAuthenticationAdapterV2 adapter;
    public BaseStep(final String adapterId, final AuthnFlowStep step) {
        this.adapterId = adapterId;
        this.step = step;
        // The adapter is fetched once, at construction, from the platform's adapter manager and
        // cast to the V2 interface, so the configured instance must implement it.
        adapter = (IdpAuthenticationAdapterV2) MgmtFactory.getAdapterManager().getIdpAuthnAdapter(adapterId);
    }

    public AuthnAdapterResponse executeAdapter(final ServletContext srvCtx, final OrchestratorContext ctx) {
        log.debug("Inside executeAdapter() method");
        // Copying the servlet parameters keeps the extra entries added below out of the map held
        // by srvCtx.
        final Map<String, Object> inParameters = new HashMap<>(srvCtx.getInParameters());
        inParameters.put(PfCommons.IN_PARAMETER_SAN_NAVIGATE_ACTIONS, step.getNavigationList());

        inParameters.put("com.pingidentity.adapter.input.parameter.instanceid", adapterId);
        inParameters.put("com.pingidentity.adapter.input.parameter.chained.attributes", ctx.getChainedAttributes());
        inParameters.put("com.pingidentity.adapter.input.parameter.userid", ctx.getUid());

        try {
            log.debug("Calling lookupAuthN on adapterId=" + adapterId);
            final AuthnAdapterResponse adapterResponse = adapter.lookupAuthN(srvCtx.getReq(), srvCtx.getResp(), inParameters);
            // processResponse runs inside the try, so exceptions it throws also become a failure
            // response.
            return processResponse(ctx, adapterResponse);
        } catch (final Exception e) {
            log.error("Adapter: '" + this.adapterId + "' exception during authentication: ", e);
            return createFailureResponse("exception when executing adapter");
        }
    }

    protected abstract AuthnAdapterResponse processResponse(final OrchestratorContext ctx, final AuthnAdapterResponse response);

    protected AuthnAdapterResponse processSpecialSteps(final String stepId, final OrchestratorContext ctx) {
        log.debug("Inside processSpecialSteps() method with stepId: " + stepId);
        switch (stepId) {
            case FAIL_STEP:
                return createFailureResponse("Respond with a step that means FAILURE.");
            case SUCCESS_STEP:
                final AuthnAdapterResponse response = new AuthnAdapterResponse();
                response.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
                // Only at this point the final attribute list is calculated, based on all the previous adapters inside the flow.
                response.setAttributeMap(calculateFinalAttributes(ctx));
                return response;
            default:
                log.debug("Go into default");
                // Any other id is a regular step: the context now points at it, and null is
                // returned instead of a response.
                ctx.setCurrentStepId(stepId);
                return null;
        }
    }

    private Map<String, Object> calculateFinalAttributes(OrchestratorContext ctx) {
        return ctx.getAttributes();
    }

    protected AuthnAdapterResponse createFailureResponse(final String message) {
        final AuthnAdapterResponse response = new AuthnAdapterResponse();
        response.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
        // For example, adapterId "otp" with message "x" gives "Adapter: 'otp' x".
        response.setErrorMessage("Adapter: '" + this.adapterId + "' " + message);
        return response;
    }
}
