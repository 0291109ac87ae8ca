/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.sdk.api.authn;

import com.pingidentity.sdk.api.authn.spec.PluginApiSpec;

public interface AuthnApiPlugin {

    PluginApiSpec getApiSpec();

    String getId();
}
