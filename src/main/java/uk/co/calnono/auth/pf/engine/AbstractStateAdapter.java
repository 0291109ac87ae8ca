/*
 * Runs a state-machine authentication flow through the PingFederate authentication API. Each call
 * to the Map-based lookupAuthN wraps the request in a ServletContext, loads this adapter's
 * AdapterContext from the context store, and passes both to the AdapterFlow that the subclass
 * builds in createAdapterFlow. After the flow answers, the context is saved for the next request,
 * or cleared once the status is final. configure must run before any lookup, because the store key
 * comes from getId, which reads the configuration id.
 */
package uk.co.calnono.auth.pf.engine;

import com.pingidentity.sdk.AuthnAdapterResponse;
import com.pingidentity.sdk.IdpAuthenticationAdapterV2;
import com.pingidentity.sdk.api.authn.AuthnApiPlugin;
import com.pingidentity.sdk.api.authn.spec.PluginApiSpec;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;

import uk.co.calnono.auth.pf.engine.builders.AdapterFlowBuilder;
import uk.co.calnono.auth.pf.engine.builders.BuilderInterfaces;
import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ContextStoreFactory;
import uk.co.calnono.auth.pf.engine.context.ContextStoreSessionFactory;
import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.ping.PfCommons;

public abstract class AbstractStateAdapter implements IdpAuthenticationAdapterV2, AuthnApiPlugin {

    private final Log log = LogFactory.getLog(AbstractStateAdapter.class);
    /**
     * This initialiser calls the abstract createAdapterFlow during construction, so a subclass
     * override runs before the subclass's own fields are initialised and must not depend on them.
     */
    private final AdapterFlow adapterFlow = createAdapterFlow();
    private Configuration config;
    /**
     * Defaults to a session-backed store; setCtxStoreFactory replaces it and must be called before
     * requests arrive to take effect for them.
     */
    private ContextStoreFactory<AdapterContext> ctxStoreFactory = new ContextStoreSessionFactory<>();

    public void setCtxStoreFactory(ContextStoreFactory<AdapterContext> ctxStoreFactory) {
        this.ctxStoreFactory = ctxStoreFactory;
    }

    public abstract AdapterFlow createAdapterFlow();

    /**
     * Starting point for the builder chain that subclasses use inside createAdapterFlow.
     */
    protected BuilderInterfaces.AdapterFlowInitContract adapterFlowBuilder() {
        return AdapterFlowBuilder.builder();
    }

    @Override
    public AuthnAdapterResponse lookupAuthN(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParams) throws AuthnAdapterException, IOException {

        log.debug("Inside lookupAuthN()");

        ServletContext srvCtx = new ServletContext(req, resp, inParams);
        AuthnAdapterResponse response = null;
        AdapterContext adpCtx = null;

        // The store is keyed by getId, which is the class name plus the configuration id, so two
        // configured instances of the same adapter class keep separate contexts.
        ContextStoreFactory.ContextStore<AdapterContext> adapterCtxMng = ctxStoreFactory.createContextStore(AdapterContext.class, this.getId(), srvCtx);

        try {

            adpCtx = adapterCtxMng.loadContext();

            response = adapterFlow.processRequest(srvCtx, adpCtx);

            log.debug("process request done: " + response.getAuthnStatus() + " - " + response.getAttributeMap());

            return response;

        } finally {
            // The context is kept only while the flow has not reached a final status
            if (response != null && !ArrayUtils.contains(PfCommons.FINAL_STATUS, response.getAuthnStatus())) {

                adapterCtxMng.saveContext(adpCtx);

            } else {

                // When processRequest throws, response stays null and this branch clears the
                // stored context instead of saving a half-updated one.
                adapterCtxMng.clearContext();

            }
        }
    }

    @Override
    public PluginApiSpec getApiSpec() {
        // Exposes the specs of every IntermediateState, collected once when the AdapterFlow was
        // built.
        return new PluginApiSpec(adapterFlow.getSpecs());
    }

    @Override
    public String getId() {
        // Throws NullPointerException if configure has not yet been called, since config is still
        // null.
        return this.getClass().getName() + ":" + config.getId();
    }

    @Override
    public void configure(Configuration configuration) {
        log.debug("Inside configure()");
        this.config = configuration;
    }

    public Configuration config() {
        return this.config;
    }

    @Override
    public Map<String, Object> getAdapterInfo() {
        return null;
    }

    @Override
    public boolean logoutAuthN(Map map, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String s) throws AuthnAdapterException, IOException {
        return false;
    }

    /**
     * The legacy overload is final and always throws, so subclasses can only be driven through the
     * Map-based lookupAuthN.
     */
    @Override
    public final Map<String, Object> lookupAuthN(HttpServletRequest req, HttpServletResponse resp, String partnerSpEntityId, AuthnPolicy authnPolicy, String resumePath) throws AuthnAdapterException, IOException {
        throw new UnsupportedOperationException();
    }
}
