/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pingidentity.sdk.api.authn.common.CommonErrorSpec;
import com.pingidentity.sdk.api.authn.exception.AuthnErrorException;
import com.pingidentity.sdk.api.authn.model.AuthnError;
import com.pingidentity.sdk.api.authn.model.AuthnState;
import com.pingidentity.sdk.api.authn.spec.AuthnActionSpec;
import com.pingidentity.sdk.api.authn.spec.AuthnStateSpec;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Authentication API's request and response handling: an action id travels in the content type
 * "application/vnd.pingidentity.&lt;actionId&gt;+json", models and answers are JSON.
 */
public class AuthnApiSupport {

    /** Request attribute that keeps the model once the body has been read. */
    public static final String MODEL_ATTRIBUTE = "AAS.ApiRequest.Model";

    private static final AuthnApiSupport DEFAULT = new AuthnApiSupport();
    private static final Pattern ACTION_CONTENT_TYPE = Pattern.compile("application/vnd\\.pingidentity\\.([^+;\\s]+)\\+json.*");

    private final ObjectMapper mapper = new ObjectMapper();

    public static AuthnApiSupport getDefault() {
        return DEFAULT;
    }

    public boolean isApiRequest(HttpServletRequest req) {
        return namesJson(req.getContentType()) || namesJson(req.getHeader("Accept"));
    }

    private static boolean namesJson(String mediaType) {
        return mediaType != null && mediaType.toLowerCase().contains("json");
    }

    public String getActionId(HttpServletRequest req) {
        String contentType = req.getContentType();
        Matcher matcher = ACTION_CONTENT_TYPE.matcher(contentType == null ? "" : contentType);
        return matcher.matches() ? matcher.group(1) : null;
    }

    public <T> T deserializeAsModel(HttpServletRequest req, Class<T> modelClass) throws AuthnErrorException, IOException {
        if (modelClass == null || modelClass == Void.class) {
            return null;
        }
        Object kept = req.getAttribute(MODEL_ATTRIBUTE);
        if (modelClass.isInstance(kept)) {
            return modelClass.cast(kept);
        }
        String body = req.getReader().lines().collect(Collectors.joining("\n"));
        try {
            T model = mapper.readValue(body.isBlank() ? "{}" : body, modelClass);
            req.setAttribute(MODEL_ATTRIBUTE, model);
            return model;
        } catch (JsonProcessingException e) {
            throw new AuthnErrorException(CommonErrorSpec.INVALID_REQUEST.makeInstance());
        }
    }

    public <T> AuthnState<T> makeAuthnState(HttpServletRequest req, AuthnStateSpec<T> stateSpec, T model) {
        AuthnState<T> state = new AuthnState<>(req.getSession().getId(), req.getRequestURL().toString());
        state.setStatus(stateSpec.getStatus());
        state.setModel(model);
        for (AuthnActionSpec<?> action : stateSpec.getActions()) {
            state.getActions().add(action.getId());
        }
        return state;
    }

    public void writeAuthnStateResponse(HttpServletRequest req, HttpServletResponse resp, AuthnState<?> state) throws IOException {
        writeResponse(req, resp, HttpServletResponse.SC_OK, state);
    }

    public void writeErrorResponse(HttpServletRequest req, HttpServletResponse resp, AuthnError error) throws IOException {
        writeResponse(req, resp, error.getHttpStatus(), error);
    }

    public void writeResponse(HttpServletRequest req, HttpServletResponse resp, int status, Object body) throws IOException {
        resp.setStatus(status);
        resp.setContentType("application/json");
        resp.setCharacterEncoding("UTF-8");
        mapper.writeValue(resp.getWriter(), body);
    }
}
