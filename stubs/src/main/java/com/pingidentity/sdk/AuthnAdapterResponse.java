/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk;

import java.util.Map;

public class AuthnAdapterResponse {

    public enum AUTHN_STATUS { SUCCESS, FAILURE, IN_PROGRESS, ACTION }

    private AUTHN_STATUS authnStatus;
    private Map<String, Object> attributeMap;
    private String errorMessage;
    private int errorCode;

    public AUTHN_STATUS getAuthnStatus() { return authnStatus; }

    public void setAuthnStatus(AUTHN_STATUS authnStatus) { this.authnStatus = authnStatus; }

    public Map<String, Object> getAttributeMap() { return attributeMap; }

    public void setAttributeMap(Map<String, Object> attributeMap) { this.attributeMap = attributeMap; }

    public String getErrorMessage() { return errorMessage; }

    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }

    public int getErrorCode() { return errorCode; }

    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
}
