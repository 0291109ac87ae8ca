/*
 * Bundles one HTTP request and response with the adapter's input parameter map, and reads values
 * from that map by fixed keys. The action id is read from the request once, at construction.
 * copy() with a new request therefore recomputes it while reusing the same response and
 * parameters.
 */
package uk.co.calnono.auth.pf.engine.context;

import com.pingidentity.sdk.api.authn.util.AuthnApiSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.co.calnono.auth.pf.engine.ping.PfCommons;

public class ServletContext {

    private final HttpServletRequest req;
    private final HttpServletResponse resp;
    private final Map<String, Object> inParameters;
    private final String actionID;

    public ServletContext(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters) {
        this.req = req;
        this.resp = resp;
        this.inParameters = inParameters;
        this.actionID = AuthnApiSupport.getDefault().getActionId(this.getReq());
    }

    public HttpServletRequest getReq() {
        return req;
    }

    public HttpServletResponse getResp() {
        return resp;
    }

    public Map<String, Object> getInParameters() {
        return inParameters;
    }

    public String getResumePath() {
        // Returns null when the key is absent. A value that is not a String throws
        // ClassCastException, as do the other getters below.
        return (String) this.inParameters.get("com.pingidentity.adapter.input.parameter.resume.path");
    }

    public String getAdapterInstanceId() {
        return (String) this.inParameters.get("com.pingidentity.adapter.input.parameter.instanceid");
    }

    public String getUserId() {
        return (String) this.inParameters.get("com.pingidentity.adapter.input.parameter.userid");
    }

    public String getActionID() {
        return actionID;
    }

    public boolean noActionID() {
        return this.actionID == null;
    }

    public boolean isGET() {
        // The comparison ignores case, so a method reported as "get" also counts.
        return "GET".equalsIgnoreCase(this.req.getMethod());
    }

    public List<String> getNavigationActions() {
        // The cast is unchecked: the element type is not verified, so a non-String entry only
        // fails when it is read.
        return (List<String>)this.inParameters.get(PfCommons.IN_PARAMETER_SAN_NAVIGATE_ACTIONS);
    }

    public ServletContext copy(final HttpServletRequest req) {
        return new ServletContext(req, this.resp, this.inParameters);
    }

    public Map<String, Object> getChainedAttributes() {
        final Map<String, Object> chainedAttributes = (Map<String, Object>) this.inParameters.get("com.pingidentity.adapter.input.parameter.chained.attributes");
        // A missing map yields a new empty HashMap, so entries added to it are not stored back
        // into the input parameters.
        return chainedAttributes != null ? chainedAttributes : new HashMap<>();
    }
}
