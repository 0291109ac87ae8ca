/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.domain.mgmt;

import com.pingidentity.sdk.IdpAuthenticationAdapterV2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.sourceid.saml20.domain.IdpAuthnAdapterInstance;

/** The configured IdP adapter instances, by id, in the order they were started. */
public class AdapterManager {

    private final Map<String, IdpAuthenticationAdapterV2> adapters = new LinkedHashMap<>();
    private final Map<String, IdpAuthnAdapterInstance> instances = new LinkedHashMap<>();

    public synchronized void register(IdpAuthnAdapterInstance instance, IdpAuthenticationAdapterV2 adapter) {
        instances.put(instance.getId(), instance);
        adapters.put(instance.getId(), adapter);
    }

    public synchronized void clear() {
        instances.clear();
        adapters.clear();
    }

    public synchronized IdpAuthenticationAdapterV2 getIdpAuthnAdapter(String id) {
        return adapters.get(id);
    }

    public synchronized IdpAuthnAdapterInstance getIdpAuthnAdapterInstance(String id) {
        return instances.get(id);
    }

    public synchronized List<IdpAuthnAdapterInstance> getIdpAuthnAdapterInstances() {
        return new ArrayList<>(instances.values());
    }
}
