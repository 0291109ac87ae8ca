/*
 * Action run once while the context has no current state, letting a handler pick the event that
 * chooses the starting state; it reads no request model and has no API spec.
 */
package uk.co.calnono.auth.pf.engine.action;

import com.pingidentity.sdk.api.authn.exception.AuthnErrorException;
import com.pingidentity.sdk.api.authn.spec.AuthnActionSpec;

import lombok.ToString;

import org.sourceid.saml20.adapter.AuthnAdapterException;

import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.handlers.ActionHandler;
import uk.co.calnono.auth.pf.engine.state.AdapterState;

@ToString
public class InitialAction implements AdapterAction {

    private final String name;

    private final ActionHandler<Void> handler;

    public InitialAction(ActionHandler<Void> handler) {
        this.name = INITIAL;
        this.handler = handler;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public AuthnActionSpec<?> getSpecs() {
        // Always throws, so this action must never be placed where action specs are collected.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't support specs");
    }

    @Override
    public ActionEvent execute(ServletContext srvCtx, AdapterContext adpCtx) throws AuthnErrorException, AuthnAdapterException {
        try {
            // Runs before any request body is read, so the handler receives a null model.
            // eventsMap keys for initial outcomes must use action INITIAL and state "START".
            return handler.apply(srvCtx, adpCtx, null).addActionAndState(this.getName(), AdapterState.START);

        } catch (AuthnErrorException e) {
            // AuthnErrorException passes through unchanged so that AdapterFlow turns it into an
            // API error response.
            throw e;

        } catch (Exception e) {
            // Any other failure is wrapped, so it reaches the adapter as AuthnAdapterException and
            // the stored context is cleared.
            throw new AuthnAdapterException("Error executing InitialAction " + name, e);
        }
    }
}
