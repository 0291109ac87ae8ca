/*
 * Keeps one context object per adapter id and context class in the transactional state support,
 * scoped to the current resume path. loadContext returns the stored object, or a new instance from
 * the class's no-arg constructor when nothing is stored. saveContext and clearContext write or
 * remove that object using the request and response held by the ServletContext.
 */
package uk.co.calnono.auth.pf.engine.context;

import lombok.extern.apachecommons.CommonsLog;

import org.sourceid.saml20.adapter.state.TransactionalStateSupport;

@CommonsLog
public class ContextStoreSessionFactory<T> implements ContextStoreFactory<T> {

    @Override
    public ContextStoreSession<T> createContextStore(Class<T> type, String id, ServletContext srvCtx) {
        return new ContextStoreSession<>(type, id, srvCtx);
    }

    public static class ContextStoreSession<T> implements ContextStoreFactory.ContextStore<T> {

        private final TransactionalStateSupport trxStateSupport;
        private final String contextId;
        private final ServletContext srvCtx;
        private final Class<T> type;

        public ContextStoreSession (Class<T> type, String id, ServletContext srvCtx) {
            this.trxStateSupport = new TransactionalStateSupport(srvCtx.getResumePath());
            // Example: id "Orch:Main" with type OrchestratorContext gives the key
            // "Orch:Main:OrchestratorContext", so different context types stored under one id do
            // not collide.
            this.contextId = id + ":" + type.getSimpleName();
            this.srvCtx = srvCtx;
            this.type = type;
            log.debug("ContextStoreSession created with id " + this.contextId);
        }

        @Override
        public T loadContext() {
            final Object context = trxStateSupport.getAttribute(this.contextId, this.srvCtx.getReq(), this.srvCtx.getResp());
            T ctx = null;
            try {
                log.debug("Obtained context from trxStateSupport and is " + context);
                // The cast is unchecked. If reflective construction fails, the error is logged and
                // null is returned, so callers must handle a null context.
                ctx = (context != null ? (T) context : type.getDeclaredConstructor().newInstance());
            } catch (final Exception e) {
                log.error("Error while creating the instance of the context ", e);
            }
            log.debug("Context " + this.contextId + " loaded with value " + ctx);
            return ctx;
        }

        @Override
        public void saveContext(T context) {
            this.trxStateSupport.setAttribute(this.contextId, context, this.srvCtx.getReq(), this.srvCtx.getResp());
            log.debug("Context " + this.contextId + " saved with value: " + context);
        }

        @Override
        public void clearContext() {
            this.trxStateSupport.removeAttribute(this.contextId,this.srvCtx.getReq(), this.srvCtx.getResp());
            log.debug("Context " + this.contextId + " cleared ");
        }
    }
}
