/*
 * Runs one state from the request wrapper and adapter context, producing a result of type T.
 */
package uk.co.calnono.auth.pf.engine.handlers;

import org.sourceid.saml20.adapter.AuthnAdapterException;

import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;

@FunctionalInterface
public interface StateHandler<T> {
    T execute(ServletContext srvCtx, AdapterContext adapterCtx) throws AuthnAdapterException;
}
