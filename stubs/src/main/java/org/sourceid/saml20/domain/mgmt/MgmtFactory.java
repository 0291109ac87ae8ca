/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.domain.mgmt;

public final class MgmtFactory {

    private static final AdapterManager ADAPTER_MANAGER = new AdapterManager();

    private MgmtFactory() {
    }

    public static AdapterManager getAdapterManager() {
        return ADAPTER_MANAGER;
    }
}
