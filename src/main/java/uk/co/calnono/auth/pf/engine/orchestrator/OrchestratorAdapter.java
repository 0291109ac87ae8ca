/*
 * Drives a multi-step login by choosing one step per pass and running it until some step yields a
 * response. Each lookupAuthN call loads the OrchestratorContext from a store keyed by this
 * adapter's id and initialises it with the current request. It then hands the context to
 * processRequest. Steps are chosen in this order: the user-id resolver, then the flow resolver,
 * then the flow's initial step, then whatever current step the context records. Afterwards the
 * context is saved if the status is not final, and cleared otherwise, so the next request resumes
 * where this one stopped.
 */
package uk.co.calnono.auth.pf.engine.orchestrator;

import com.pingidentity.sdk.AuthnAdapterResponse;
import com.pingidentity.sdk.IdpAuthenticationAdapterV2;
import com.pingidentity.sdk.api.authn.AuthnApiPlugin;
import com.pingidentity.sdk.api.authn.spec.PluginApiSpec;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.apachecommons.CommonsLog;

import org.apache.commons.lang.ArrayUtils;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

import uk.co.calnono.auth.pf.engine.context.ContextStoreFactory;
import uk.co.calnono.auth.pf.engine.context.ContextStoreSessionFactory;
import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.orchestrator.config.OrchestratorAdapterApiSpec;
import uk.co.calnono.auth.pf.engine.orchestrator.config.OrchestratorGuiConfiguration;
import uk.co.calnono.auth.pf.engine.orchestrator.context.GetApiRequestWrapper;
import uk.co.calnono.auth.pf.engine.orchestrator.context.OrchestratorContext;
import uk.co.calnono.auth.pf.engine.orchestrator.model.AuthnFlowStep;
import uk.co.calnono.auth.pf.engine.orchestrator.steps.AdapterStep;
import uk.co.calnono.auth.pf.engine.orchestrator.steps.BaseStep;
import uk.co.calnono.auth.pf.engine.orchestrator.steps.FlowResolverStep;
import uk.co.calnono.auth.pf.engine.orchestrator.steps.UidResolverStep;
import uk.co.calnono.auth.pf.engine.ping.PfCommons;

@CommonsLog
public class OrchestratorAdapter implements IdpAuthenticationAdapterV2, AuthnApiPlugin {

    private final OrchestratorGuiConfiguration guiCfg = new OrchestratorGuiConfiguration();
    /**
     * Defaults to the session-backed store. setCtxStoreFactory replaces it and must be called
     * before lookupAuthN to take effect.
     */
    private ContextStoreFactory<OrchestratorContext> ctxStoreFactory = new ContextStoreSessionFactory<>();
    private Configuration configuration;

    public void setCtxStoreFactory(final ContextStoreFactory<OrchestratorContext> ctxStoreFactory) {
        this.ctxStoreFactory = ctxStoreFactory;
    }

    @Override
    public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
        return this.guiCfg.getAdapterDescriptor(this);
    }

    /**
     * Must be called before lookupAuthN or getId, since both dereference this field.
     */
    public void configure(final Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public AuthnAdapterResponse lookupAuthN(final HttpServletRequest req, final HttpServletResponse resp,
                                            final Map<String, Object> inParams) throws AuthnAdapterException, IOException {
        log.debug("Inside lookupAuthN() in OrchestratorAdapter");
        AuthnAdapterResponse response = null;
        final ServletContext srvCtx = new ServletContext(req, resp, inParams);
        OrchestratorContext ctx = null;
        final ContextStoreFactory.ContextStore<OrchestratorContext> contextStore =
                this.ctxStoreFactory.createContextStore(OrchestratorContext.class, this.getId(), srvCtx);
        try {
            // If loadContext returns null, init throws here, response stays null, and the finally
            // block clears the store.
            ctx = contextStore.loadContext().init(srvCtx);
            response = this.processRequest(ctx, srvCtx);
            log.debug("process request done: " + response.getAuthnStatus() + " - " + response.getAttributeMap());
            return response;
        } finally {
            // Keep the context while the flow is still running, drop it once a final status is reached
            if (response != null && !ArrayUtils.contains(PfCommons.FINAL_STATUS, response.getAuthnStatus())) {
                contextStore.saveContext(ctx);
            } else {
                contextStore.clearContext();
            }
        }
    }

    private AuthnAdapterResponse processRequest(final OrchestratorContext ctx, final ServletContext srvCtx) {
        log.debug("Inside processRequest() method");
        final BaseStep instance = this.resolveAdapterInstance(ctx);
        final AuthnAdapterResponse response = instance.executeAdapter(srvCtx, ctx);
        if (response != null) {
            return response;
        }
        // The step finished without a response: reset the request and move on to the next step
        srvCtx.getReq().removeAttribute("AAS.ApiRequest.Model");
        final ServletContext newSrvCtx = GetApiRequestWrapper.resetRequest(srvCtx);
        // The recursion has no depth limit and ends only when some step returns a response, so a
        // step that returns null must have advanced ctx, or the same step is chosen again.
        return this.processRequest(ctx, newSrvCtx);
    }

    private BaseStep resolveAdapterInstance(final OrchestratorContext ctx) {
        BaseStep instance;
        // The order of checks matters: a missing uid is handled before a missing flow. Both
        // resolver adapter ids and their attribute names come from configuration fields.
        if (ctx.uidIsEmpty()) {
            log.debug("Empty UID so instance is Uid Resolver");
            final String adapterId = this.configuration.getFieldValue(OrchestratorGuiConfiguration.UID_RESOLVER_FIELD);
            instance = new UidResolverStep(adapterId, new AuthnFlowStep(adapterId),
                    this.configuration.getFieldValue(OrchestratorGuiConfiguration.UID_RESOLVER_ATTR_FIELD));
        } else if (ctx.flowIsEmpty()) {
            log.debug("Empty Flow so instance is Flow Resolver");
            final String adapterId = this.configuration.getFieldValue(OrchestratorGuiConfiguration.FLOW_RESOLVER_FIELD);
            instance = new FlowResolverStep(adapterId, new AuthnFlowStep(adapterId),
                    this.configuration.getFieldValue(OrchestratorGuiConfiguration.FLOW_RESOLVER_ATTR_FIELD));
        } else if (ctx.currentStepIsEmpty()) {
            log.debug("There are no Current Step, using the 'initialStep' value");
            // Setting the id first is what makes getCurrentStep below return the flow's initial
            // step.
            ctx.setCurrentStepId(ctx.getFlow().getInitialStep());
            final AuthnFlowStep step = ctx.getCurrentStep();
            instance = new AdapterStep(step);
        } else {
            log.debug("There exist current Step, using it.");
            final AuthnFlowStep step = ctx.getCurrentStep();
            instance = new AdapterStep(step);
        }
        return instance;
    }

    public String getId() {
        // Example: this class's full name plus configuration id "Main" gives
        // "...OrchestratorAdapter:Main", which ContextStoreSession then extends with
        // ":OrchestratorContext".
        return this.getClass().getName() + ":" + this.configuration.getId();
    }

    public boolean logoutAuthN(final Map map, final HttpServletRequest httpServletRequest,
                               final HttpServletResponse httpServletResponse, final String s) {
        return false;
    }

    public Map<String, Object> getAdapterInfo() {
        return null;
    }

    public PluginApiSpec getApiSpec() {
        return OrchestratorAdapterApiSpec.API_SPECS;
    }

    public final Map<String, Object> lookupAuthN(final HttpServletRequest req, final HttpServletResponse resp,
                                                 final String partnerSpEntityId, final AuthnPolicy authnPolicy,
                                                 final String resumePath) throws AuthnAdapterException, IOException {
        // Only the inParameters overload of lookupAuthN above performs authentication; this
        // policy-based overload always throws.
        throw new UnsupportedOperationException();
    }
}
