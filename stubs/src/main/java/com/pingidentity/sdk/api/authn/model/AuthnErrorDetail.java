/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn.model;

public class AuthnErrorDetail {

    private final String code;
    private final String message;
    private String target;

    public AuthnErrorDetail(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() { return code; }

    public String getMessage() { return message; }

    public String getTarget() { return target; }

    public void setTarget(String target) { this.target = target; }
}
