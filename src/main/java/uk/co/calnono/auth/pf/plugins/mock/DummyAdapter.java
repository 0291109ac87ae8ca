/*
 * A PingFederate IdP authentication adapter that checks no credentials: every call to the
 * attribute-map lookupAuthN reports success, with the user ID and customer ID typed into its two
 * required configuration fields. getAdapterDescriptor declares those fields and the
 * userID/customerID attribute contract, and configure keeps the Configuration. successState reads
 * that Configuration on each call, so configure must run before the first authentication. The
 * other lookupAuthN overload, logoutAuthN and getAdapterInfo do no work and return null or false.
 */
package uk.co.calnono.auth.pf.plugins.mock;

import com.pingidentity.sdk.AuthnAdapterResponse;
import com.pingidentity.sdk.IdpAuthenticationAdapterV2;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

public class DummyAdapter implements IdpAuthenticationAdapterV2 {
    private final Log log = LogFactory.getLog(DummyAdapter.class);
    /**
     * Set only by configure; successState dereferences it on every request, so a call before
     * configure throws NullPointerException.
     */
    Configuration configuration;

    private static final String DESC = "This is a mock adapter that just return success for the configured UID value.";

    /**
     * Each field label is also the key successState uses to read the configured value, so changing
     * a label changes the lookup.
     */
    private static final String MOCK_UID_FIELD = "Mock UID";
    private static final String MOCK_UID_FIELD_DESC = "This uid will be populated as the user logged by this adapter.";
    private static final String MOCK_CID_FIELD = "Mock CID";
    private static final String MOCK_CID_FIELD_DESC = "This CID will be populated as the user logged by this adapter.";

    /**
     * These names must match both the contract built in getAdapterDescriptor and the keys
     * successState puts in its attribute map.
     */
    private static final String ATTR_UID = "userID";
    private static final String ATTR_CID = "customerID";

    @Override
    public IdpAuthnAdapterDescriptor getAdapterDescriptor() {

        AdapterConfigurationGuiDescriptor guiDescriptor = new AdapterConfigurationGuiDescriptor(DESC);

        TextFieldDescriptor mockUID = new TextFieldDescriptor(MOCK_UID_FIELD, MOCK_UID_FIELD_DESC);
        mockUID.addValidator(new RequiredFieldValidator());
        guiDescriptor.addField(mockUID);

        TextFieldDescriptor mockCID = new TextFieldDescriptor(MOCK_CID_FIELD, MOCK_CID_FIELD_DESC);
        mockCID.addValidator(new RequiredFieldValidator());
        guiDescriptor.addField(mockCID);

        // The contract lists the attributes this adapter can return; successState fills exactly
        // these two.
        Set<String> contract = new HashSet<>();
        contract.add(ATTR_UID);
        contract.add(ATTR_CID);

        return new IdpAuthnAdapterDescriptor(
                this, "Dummy Adapter",
                contract, true,
                guiDescriptor, false);
    }

    @Override
    public void configure(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Values are read from the configuration on each call, so a new configuration applies to the
     * next login; both go into a fresh map with status SUCCESS.
     */
    private AuthnAdapterResponse successState() {
        System.out.println("ENTRA successState");
        String fakeUID = this.configuration.getFieldValue(MOCK_UID_FIELD);
        String fakeCID = this.configuration.getFieldValue(MOCK_CID_FIELD);
        AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
        Map<String,Object> attributeMap = new HashMap<>();
        attributeMap.put(ATTR_UID, fakeUID);
        attributeMap.put(ATTR_CID, fakeCID);
        authnAdapterResponse.setAttributeMap(attributeMap);
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
        return authnAdapterResponse;
    }



    /**
     * Neither the request nor the incoming attributes are read; every call succeeds with the
     * configured values.
     */
    @Override
    public AuthnAdapterResponse lookupAuthN(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Map<String, Object> attributes) throws AuthnAdapterException, IOException {
            return successState();
        }


    /**
     * Returns null without reading any argument.
     */
    public Map lookupAuthN(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String resumePath, AuthnPolicy authnPolicy, String partnerSpId) throws AuthnAdapterException, IOException {
        return null;
    }

    /**
     * Returns false and does no logout work.
     */
    public boolean logoutAuthN(Map attributes, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String resumePath) throws AuthnAdapterException, IOException {
        return false;
    }

    /**
     * Returns null; no adapter information is exposed.
     */
    public Map<String, Object> getAdapterInfo() {
        return null;
    }
}
