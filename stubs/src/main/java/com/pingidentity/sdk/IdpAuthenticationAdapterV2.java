/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

/**
 * Extends nothing, unlike the SDK's interface, which extends IdpAuthenticationAdapter and inherits
 * from it every method here except the three-argument lookupAuthN.
 */
public interface IdpAuthenticationAdapterV2 {

    IdpAuthnAdapterDescriptor getAdapterDescriptor();

    void configure(Configuration configuration);

    AuthnAdapterResponse lookupAuthN(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters)
            throws AuthnAdapterException, IOException;

    Map<String, Object> lookupAuthN(HttpServletRequest req, HttpServletResponse resp, String partnerSpEntityId,
            AuthnPolicy authnPolicy, String resumePath) throws AuthnAdapterException, IOException;

    boolean logoutAuthN(Map authnIdentifiers, HttpServletRequest req, HttpServletResponse resp, String resumePath)
            throws AuthnAdapterException, IOException;

    Map<String, Object> getAdapterInfo();
}
