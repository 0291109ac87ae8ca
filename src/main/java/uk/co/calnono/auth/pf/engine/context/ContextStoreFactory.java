/*
 * Builds per-request stores that load, save and clear one context object of type T.
 */
package uk.co.calnono.auth.pf.engine.context;

public interface ContextStoreFactory<T> {

    ContextStoreFactory.ContextStore<T> createContextStore(Class<T> type, String id, ServletContext srvCtx);

    interface ContextStore<T> {

        T loadContext();

        void saveContext(T context);

        void clearContext();
    }
}
