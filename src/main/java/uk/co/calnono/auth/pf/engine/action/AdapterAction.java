/*
 * Contract for a step that a state can run: execute returns the ActionEvent that selects the next
 * state, and getSpecs describes the action for the API spec.
 */
package uk.co.calnono.auth.pf.engine.action;

import com.pingidentity.sdk.api.authn.exception.AuthnErrorException;
import com.pingidentity.sdk.api.authn.spec.AuthnActionSpec;

import java.io.IOException;

import org.sourceid.saml20.adapter.AuthnAdapterException;

import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;

public interface AdapterAction {

    String INITIAL = "INITIAL";

    String GO_BACK = "goBack";

    String getName();

    AuthnActionSpec<?> getSpecs();

    ActionEvent execute(ServletContext srvCtx, AdapterContext adpCtx) throws AuthnErrorException, IOException, AuthnAdapterException;
}
