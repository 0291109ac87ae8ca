/*
 * Ends an adapter's run with FAILURE. The error message and code come from a FailureStateResponse,
 * produced by the handler if one is set or taken from the fixed errorResp otherwise. The context's
 * attributes are returned alongside, and getAction always throws.
 */
package uk.co.calnono.auth.pf.engine.state;

import com.pingidentity.sdk.AuthnAdapterResponse;

import lombok.ToString;

import org.sourceid.saml20.adapter.AuthnAdapterException;

import uk.co.calnono.auth.pf.engine.action.AdapterAction;
import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.handlers.StateHandler;
import uk.co.calnono.auth.pf.engine.model.FailureStateResponse;

@ToString
public class FailureState implements AdapterState<FailureStateResponse> {

    private final String name;
    private final StateHandler<FailureStateResponse> handler;
    private final FailureStateResponse errorResp;

    public FailureState(final String name, final StateHandler<FailureStateResponse> handler, final FailureStateResponse errorResp) {
        this.name = name;
        this.handler = handler;
        this.errorResp = errorResp;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public AuthnAdapterResponse execute(ServletContext srvCtx, AdapterContext adpCtx) throws AuthnAdapterException {
        AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse(); 
        // The handler takes priority, so the error can depend on the request; errorResp is only
        // the default.
        FailureStateResponse response = handler != null ? handler.execute(srvCtx, adpCtx) : errorResp;
        authnAdapterResponse.setErrorMessage(response.getErrorMessage());
        authnAdapterResponse.setErrorCode(response.getErrorCode()); 
        // The attribute map is returned even on failure, so values collected so far reach the
        // caller.
        authnAdapterResponse.setAttributeMap(adpCtx.getAttributeMap());
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
        return authnAdapterResponse;
    }

    @Override
    public AdapterAction getAction(String actionID) {
        throw new UnsupportedOperationException(
            FailureState.class.getSimpleName() + " don't contain any action"
        );
    }
}
