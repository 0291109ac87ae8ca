/*
 * Drives one step of the state machine for each API request. States are looked up by name, and
 * eventsMap maps each ActionEvent (its name plus the action and state that produced it) to the
 * name of the next state. When the context has no current state, the optional InitialAction picks
 * the starting event. A GET, or a request without an action id, only renders the current state.
 * Otherwise the named action runs on the current state, the flow moves to the state mapped from
 * its event, and that state renders. AuthnErrorException becomes an API error response.
 */
package uk.co.calnono.auth.pf.engine;

import com.pingidentity.sdk.AuthnAdapterResponse;
import com.pingidentity.sdk.api.authn.exception.AuthnErrorException;
import com.pingidentity.sdk.api.authn.spec.AuthnStateSpec;
import com.pingidentity.sdk.api.authn.util.AuthnApiSupport;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.apachecommons.CommonsLog;

import org.sourceid.saml20.adapter.AuthnAdapterException;

import uk.co.calnono.auth.pf.engine.action.ActionEvent;
import uk.co.calnono.auth.pf.engine.action.AdapterAction;
import uk.co.calnono.auth.pf.engine.action.InitialAction;
import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.ping.PfCommons;
import uk.co.calnono.auth.pf.engine.state.AdapterState;
import uk.co.calnono.auth.pf.engine.state.IntermediateState;

@CommonsLog
public class AdapterFlow {

    private final AuthnApiSupport apiSupport = AuthnApiSupport.getDefault();

    /**
     * Keyed by the state name that AdapterContext stores as its current state.
     */
    private final Map<String, AdapterState<?>> states;

    /**
     * Lookups depend on ActionEvent equality over name, action and state, so each key must carry
     * all three exactly as events are stamped at runtime.
     */
    private final Map<ActionEvent, String> eventsMap;

    private final InitialAction initialAction;

    private final List<AuthnStateSpec<?>> specs;

    public AdapterFlow(Map<String, AdapterState<?>> states, Map<ActionEvent, String> eventsMap, InitialAction initialAction) {
        this.states = states;
        this.eventsMap = eventsMap;

        // Only IntermediateState instances contribute specs; the list is built once here and
        // returned as-is by getSpecs.
        this.specs = states.values()
                .stream()
                .filter(state -> state instanceof IntermediateState)
                .map(state -> ((IntermediateState<?>) state).getStateSpec())
                .collect(Collectors.toList());

        this.initialAction = initialAction;
    }

    public List<AuthnStateSpec<?>> getSpecs() {
        return this.specs;
    }

    public AuthnAdapterResponse processRequest(ServletContext srvCtx, AdapterContext adpCtx) throws IOException, AuthnAdapterException {

        try {

            log.debug("processRequest()");

            // Non-API requests are rejected before the context or any state is touched.
            if (!apiSupport.isApiRequest(srvCtx.getReq())) {
                throw new AuthnErrorException(PfCommons.INVALID_API_REQUEST.makeInstance());
            }

            ActionEvent actionResult;

            if (adpCtx.emptyCurrentState()) {

                log.debug("Current state is null");

                // With no InitialAction, the bare START constant (action and state null) is the
                // key that selects the first state.
                actionResult = initialAction != null ? initialAction.execute(srvCtx, adpCtx) : ActionEvent.START;
                adpCtx.setCurrentState(eventsMap.get(actionResult));
            }

            // This also covers a first request that came through the branch above, so it
            // immediately renders the starting state.
            if (srvCtx.isGET() || srvCtx.noActionID()) {

                log.debug("Is a GET request or null ActionID");

                return executeCurrentState(srvCtx, adpCtx);

            }

            // For example, action id "submit" run in state "LOGIN" and returning OK gives the key
            // OK/submit/LOGIN, whose mapped name becomes the current state.
            actionResult = executeAction(srvCtx, adpCtx);
            adpCtx.setCurrentState(eventsMap.get(actionResult));

            return executeCurrentState(srvCtx, adpCtx);

        } catch (AuthnErrorException e) {

            log.debug("AuthnErrorException in processRequest()", e);

            AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
            // The error body is written directly to the response; an exception thrown by an action
            // escapes before setCurrentState, so the current state stays unchanged.
            apiSupport.writeErrorResponse(srvCtx.getReq(), srvCtx.getResp(), e.getValidationError());
            authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);

            return authnAdapterResponse;

        }
    }

    private ActionEvent executeAction(ServletContext srvCtx, AdapterContext adpCtx) throws AuthnErrorException, IOException, AuthnAdapterException {

        log.debug("executeAction() " + srvCtx.getActionID());

        // The action is resolved through the current state's getAction, so an action id only
        // applies in the state that offers it.
        AdapterAction action = currentState(adpCtx).getAction(srvCtx.getActionID());

        ActionEvent event = action.execute(srvCtx, adpCtx);

        // Stamping the action id and the originating state lets the same outcome name lead to
        // different states depending on where it was raised.
        return event.addActionAndState(srvCtx.getActionID(), adpCtx.getCurrentState());
    }

    private AuthnAdapterResponse executeCurrentState(ServletContext srvCtx, AdapterContext adpCtx) throws IOException, AuthnAdapterException {
        log.debug("executeCurrentState() " + adpCtx.getCurrentState());

        return currentState(adpCtx).execute(srvCtx, adpCtx);
    }

    public AdapterState<?> currentState(AdapterContext adpCtx) {
        return states.get(adpCtx.getCurrentState());
    }

    /**
     * Resolves the state that an event leads to without changing the context.
     */
    public AdapterState<?> getState(ActionEvent event) {
        return states.get(eventsMap.get(event));
    }
}
