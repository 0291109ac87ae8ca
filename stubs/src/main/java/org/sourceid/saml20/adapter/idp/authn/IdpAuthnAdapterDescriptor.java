/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.idp.authn;

import com.pingidentity.sdk.IdpAuthenticationAdapterV2;

import java.util.Set;

import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;

/** What the host reads of an adapter: its name, attribute contract, configuration screen and version. */
public class IdpAuthnAdapterDescriptor {

    private final String adapterName;
    private final Set<String> attributeContract;
    private final AdapterConfigurationGuiDescriptor guiDescriptor;
    private final String version;

    public IdpAuthnAdapterDescriptor(IdpAuthenticationAdapterV2 adapter, String adapterName, Set<String> attributeContract,
            boolean supportsExtendedContract, AdapterConfigurationGuiDescriptor guiDescriptor, boolean supportsVerification) {
        this(adapter, adapterName, attributeContract, supportsExtendedContract, guiDescriptor, supportsVerification, null);
    }

    public IdpAuthnAdapterDescriptor(IdpAuthenticationAdapterV2 adapter, String adapterName, Set<String> attributeContract,
            boolean supportsExtendedContract, AdapterConfigurationGuiDescriptor guiDescriptor, boolean supportsVerification,
            String version) {
        // This stub drops the adapter and both boolean flags, so none can be read back;
        // PingFederate's descriptor keeps supportsExtendedContract, which lets administrators
        // extend the attribute contract.
        this.adapterName = adapterName;
        this.attributeContract = attributeContract;
        this.guiDescriptor = guiDescriptor;
        this.version = version;
    }

    public String getAdapterName() { return adapterName; }

    public Set<String> getAttributeContract() { return attributeContract; }

    public AdapterConfigurationGuiDescriptor getGuiDescriptor() { return guiDescriptor; }

    public String getVersion() { return version; }
}
