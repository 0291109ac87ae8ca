/*
 * Action that deserialises the request body into the configured model class and passes it, along
 * with both contexts, to a handler whose returned event decides the next state. AdapterFlow then
 * stamps that event with this action's name and the current state before looking up the
 * transition.
 */
package uk.co.calnono.auth.pf.engine.action;

import com.pingidentity.sdk.api.authn.exception.AuthnErrorException;
import com.pingidentity.sdk.api.authn.spec.AuthnActionSpec;
import com.pingidentity.sdk.api.authn.util.AuthnApiSupport;

import java.util.List;

import lombok.ToString;

import org.sourceid.saml20.adapter.AuthnAdapterException;

import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.handlers.ActionHandler;

@ToString
public class TransitionalAction<T> implements AdapterAction {

    private final AuthnApiSupport apiSupport = AuthnApiSupport.getDefault();

    private final String name;

    /**
     * Target type for deserializeAsModel; the request body must match this type for the handler to
     * receive a model.
     */
    private final Class<T> model;

    private final List<ActionEvent> events;

    private final AuthnActionSpec<T> specs;

    private final ActionHandler<T> handler;

    public TransitionalAction(String name,
                              Class<T> model,
                              List<ActionEvent> events,
                              AuthnActionSpec<T> specs,
                              ActionHandler<T> handler) {

        this.model = model;
        this.name = name;
        this.events = events;
        this.specs = specs;
        this.handler = handler;
    }

    @Override
    public AuthnActionSpec<T> getSpecs() {
        return this.specs;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public ActionEvent execute(ServletContext srvCtx, AdapterContext adpCtx) throws AuthnErrorException, AuthnAdapterException {
        try {
            // Deserialisation runs first, so a body that cannot be read fails before the handler
            // is called.
            return handler.apply(srvCtx, adpCtx, apiSupport.deserializeAsModel(srvCtx.getReq(), model));

        } catch (AuthnErrorException e) {
            // Rethrown unchanged, whether it came from deserialisation or from the handler, so
            // AdapterFlow can write it as an API error.
            throw e;

        } catch (Exception e) {
            // Other failures are wrapped; the exception reaches AbstractStateAdapter with a null
            // response, which clears the stored context.
            throw new AuthnAdapterException("Error executing TransactionalAction " + name, e);
        }
    }
}
