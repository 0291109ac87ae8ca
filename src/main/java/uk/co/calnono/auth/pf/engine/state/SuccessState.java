/*
 * Ends an adapter's run with SUCCESS and returns the context's attribute map as the result. The
 * optional handler runs first, and its Void result is discarded. getAction always throws, because
 * this state holds no actions.
 */
package uk.co.calnono.auth.pf.engine.state;

import com.pingidentity.sdk.AuthnAdapterResponse;

import lombok.ToString;

import org.sourceid.saml20.adapter.AuthnAdapterException;

import uk.co.calnono.auth.pf.engine.action.AdapterAction;
import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.handlers.StateHandler;

@ToString
public class SuccessState implements AdapterState<Void> {

    private final String name;
    private final StateHandler<Void> handler;

    public SuccessState(String name, StateHandler<Void> handler) {
        this.name = name;
        this.handler = handler;
    }
    
    @Override
    public String getName() {
        return name;
    }

    @Override
    public AdapterAction getAction(String actionID) {
        throw new UnsupportedOperationException(
            SuccessState.class.getSimpleName() + " don't contain any action"
        );
    }

    @Override
    public AuthnAdapterResponse execute(ServletContext srvCtx, AdapterContext adpCtx) throws AuthnAdapterException {
        AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
        // The handler runs before the map is read, so any attributes it puts in the context appear
        // in the response.
        if (handler != null) 
            handler.execute(srvCtx, adpCtx);
        authnAdapterResponse.setAttributeMap(adpCtx.getAttributeMap());
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
        return authnAdapterResponse;
    }
}
