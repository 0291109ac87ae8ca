/*
 * Contract for one state of an adapter's state machine: each state has a name, can return an
 * action by id, and builds the adapter's response when executed. The constants are reserved state
 * names.
 */
package uk.co.calnono.auth.pf.engine.state;

import com.pingidentity.sdk.AuthnAdapterResponse;
import com.pingidentity.sdk.api.authn.exception.AuthnErrorException;

import java.io.IOException;

import org.sourceid.saml20.adapter.AuthnAdapterException;

import uk.co.calnono.auth.pf.engine.action.AdapterAction;
import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;

public interface AdapterState<T> {

    String START = "START";
    String SUCCESS = "SUCCESS";
    String ERROR = "ERROR";
    String BACK = "BACK";

    String getName();

    AdapterAction getAction(String actionID) throws AuthnErrorException;

    AuthnAdapterResponse execute(ServletContext srvCtx, AdapterContext adpCtx) throws AuthnAdapterException, IOException;

}
