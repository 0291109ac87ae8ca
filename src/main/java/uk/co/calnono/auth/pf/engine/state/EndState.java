/*
 * Ends an adapter's run by answering ACTION instead of success or failure. The action name comes
 * from the handler when one is set, or else from the fixed action. It is stored in the context's
 * attributes under the action key, and the whole attribute map is returned so an orchestrating
 * AdapterStep can pick its next step. Asking this state for an action throws.
 */
package uk.co.calnono.auth.pf.engine.state;

import com.pingidentity.sdk.AuthnAdapterResponse;

import lombok.ToString;

import org.sourceid.saml20.adapter.AuthnAdapterException;

import uk.co.calnono.auth.pf.engine.action.AdapterAction;
import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.handlers.StateHandler;
import uk.co.calnono.auth.pf.engine.ping.PfCommons;

@ToString
public class EndState implements AdapterState<String> {

    private final String name;
    private final StateHandler<String> handler;
    private final String action;

    public EndState(final String name, final StateHandler<String> handler, final String action) {
        this.name = name;
        this.handler = handler;
        this.action = action;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public AdapterAction getAction(final String actionID) {
        throw new UnsupportedOperationException( 
            EndState.class.getSimpleName() + " don't contain any action"
        );
    }

    @Override
    public AuthnAdapterResponse execute(ServletContext srvCtx, AdapterContext adpCtx) throws AuthnAdapterException {
        AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
        // A handler, when present, overrides the fixed action, so the name can depend on the
        // request.
        String responseAction = handler != null ? handler.execute(srvCtx, adpCtx) : action;  
        adpCtx.getAttributeMap().put(PfCommons.ACTION_RESPONSE_ATTR, responseAction);
        authnAdapterResponse.setAttributeMap(adpCtx.getAttributeMap());
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.ACTION);
        return authnAdapterResponse;
    }
}
