/*
 * A non-terminal state that answers through the Authentication API. In execute, the handler builds
 * the state's model, which is wrapped with the state spec into an AuthnState and written straight
 * to the servlet response. The state then reports IN_PROGRESS so the adapter is called again. The
 * actions map links the action ids sent by the client to the AdapterAction that handles each one.
 */
package uk.co.calnono.auth.pf.engine.state;

import com.pingidentity.sdk.AuthnAdapterResponse;
import com.pingidentity.sdk.api.authn.common.CommonErrorSpec;
import com.pingidentity.sdk.api.authn.exception.AuthnErrorException;
import com.pingidentity.sdk.api.authn.model.AuthnState;
import com.pingidentity.sdk.api.authn.spec.AuthnStateSpec;
import com.pingidentity.sdk.api.authn.util.AuthnApiSupport;

import java.io.IOException;
import java.util.Map;

import lombok.ToString;

import org.sourceid.saml20.adapter.AuthnAdapterException;

import uk.co.calnono.auth.pf.engine.action.AdapterAction;
import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.handlers.StateHandler;

@ToString
public class IntermediateState<T> implements AdapterState<T> {

    private final AuthnApiSupport apiSupport = AuthnApiSupport.getDefault();
    
    private final String name;
    private final AuthnStateSpec<T> specs;
    protected final StateHandler<T> handler;
    /**
     * The map passed to the constructor is stored as given; an unknown id is rejected in getAction
     * rather than answered with null.
     */
    private Map<String, AdapterAction> actions;
    
    public IntermediateState(final String name, final AuthnStateSpec<T> specs, final StateHandler<T> handler, Map<String, AdapterAction> actions) {
        this.name = name;
        this.specs = specs;
        this.handler = handler;
        this.actions = actions;
    }


    @Override
    public String getName() {
        return name;
    }


    @Override
    public AdapterAction getAction(String actionID) throws AuthnErrorException {
        if (!actions.containsKey(actionID)) 
            throw new AuthnErrorException(CommonErrorSpec.INVALID_ACTION_ID.makeInstance());
        return actions.get(actionID);
    }


    public AuthnStateSpec<T> getStateSpec() {
        return specs;
    }

    @Override
    public AuthnAdapterResponse execute(ServletContext srvCtx, AdapterContext adpCtx) throws AuthnAdapterException, IOException {
        AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
        // Unlike the terminal states, this one does not null-check handler, so every intermediate
        // state must have one.
        AuthnState<?> authnState = apiSupport.makeAuthnState(srvCtx.getReq(), getStateSpec(), handler.execute(srvCtx, adpCtx));
        apiSupport.writeAuthnStateResponse(srvCtx.getReq(), srvCtx.getResp(), authnState);
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
        return authnAdapterResponse;
    }


}
