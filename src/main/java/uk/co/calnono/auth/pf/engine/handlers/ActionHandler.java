/*
 * Handles one action from the request wrapper, the adapter context and a typed input, returning an
 * ActionEvent.
 */
package uk.co.calnono.auth.pf.engine.handlers;

import uk.co.calnono.auth.pf.engine.action.ActionEvent;
import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;

@FunctionalInterface
public interface ActionHandler<T> {
    ActionEvent apply(ServletContext srvCtx, AdapterContext adapterCtx, T input) throws Exception;
}
