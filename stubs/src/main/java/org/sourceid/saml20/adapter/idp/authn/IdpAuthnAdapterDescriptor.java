/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.idp.authn;

import com.pingidentity.sdk.IdpAuthenticationAdapterV2;

import java.util.Set;

import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;

public class IdpAuthnAdapterDescriptor {

    private final IdpAuthenticationAdapterV2 adapter;
    private final String adapterName;
    private final Set<String> attributeContract;
    private final boolean supportsExtendedContract;
    private final AdapterConfigurationGuiDescriptor guiDescriptor;
    private final boolean supportsVerification;
    private final String version;

    public IdpAuthnAdapterDescriptor(IdpAuthenticationAdapterV2 adapter, String adapterName, Set<String> attributeContract,
            boolean supportsExtendedContract, AdapterConfigurationGuiDescriptor guiDescriptor, boolean supportsVerification) {
        this(adapter, adapterName, attributeContract, supportsExtendedContract, guiDescriptor, supportsVerification, null);
    }

    public IdpAuthnAdapterDescriptor(IdpAuthenticationAdapterV2 adapter, String adapterName, Set<String> attributeContract,
            boolean supportsExtendedContract, AdapterConfigurationGuiDescriptor guiDescriptor, boolean supportsVerification,
            String version) {
        this.adapter = adapter;
        this.adapterName = adapterName;
        this.attributeContract = attributeContract;
        this.supportsExtendedContract = supportsExtendedContract;
        this.guiDescriptor = guiDescriptor;
        this.supportsVerification = supportsVerification;
        this.version = version;
    }

    public IdpAuthenticationAdapterV2 getAdapter() { return adapter; }

    public String getAdapterName() { return adapterName; }

    public Set<String> getAttributeContract() { return attributeContract; }

    public boolean isSupportsExtendedContract() { return supportsExtendedContract; }

    public AdapterConfigurationGuiDescriptor getGuiDescriptor() { return guiDescriptor; }

    public boolean isSupportsVerification() { return supportsVerification; }

    public String getVersion() { return version; }
}
