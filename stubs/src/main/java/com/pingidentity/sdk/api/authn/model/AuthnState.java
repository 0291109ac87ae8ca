/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.model;

import java.util.ArrayList;
import java.util.List;

/** A state answered to an API client: its id, the URL it was served under, status, model and action ids. */
public class AuthnState<T> {

    private final String id;
    private final String url;
    private String status;
    private T model;
    private final List<String> actions = new ArrayList<>();

    public AuthnState(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() { return id; }

    public String getUrl() { return url; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public T getModel() { return model; }

    public void setModel(T model) { this.model = model; }

    public List<String> getActions() { return actions; }
}
