/*
 * Action with no request model and no handler that always returns the fixed event given at
 * construction, for example a goBack action that returns BACK.
 */
package uk.co.calnono.auth.pf.engine.action;

import com.pingidentity.sdk.api.authn.spec.AuthnActionSpec;

import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;

public class VoidAction implements AdapterAction {

    private final String name;

    private final ActionEvent event;

    private final AuthnActionSpec<Void> specs;

    public VoidAction(String name, ActionEvent event, AuthnActionSpec<Void> specs) {
        this.name = name;
        this.event = event;
        this.specs = specs;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public AuthnActionSpec<Void> getSpecs() {
        return this.specs;
    }


    @Override
    public ActionEvent execute(ServletContext srvCtx, AdapterContext adpCtx) {
        return this.event;
    }
}
