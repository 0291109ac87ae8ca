/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One key-value store for the whole host, shared by every client. */
public class KeyValueStateSupport {

    private static final Map<String, Object> STORE = new ConcurrentHashMap<>();

    public void setValue(String key, Object value) {
        STORE.put(key, value);
    }

    public Object getValue(String key) {
        return STORE.get(key);
    }

    public Object removeValue(String key) {
        return key == null ? null : STORE.remove(key);
    }
}
