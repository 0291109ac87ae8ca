/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.conf;

import java.util.Map;

/** An adapter instance's id and its field values, by field name. */
public class Configuration {

    private final String id;
    private final Map<String, String> values;

    public Configuration(String id, Map<String, String> values) {
        this.id = id;
        this.values = values;
    }

    public String getId() {
        return id;
    }

    public String getFieldValue(String name) {
        return values.get(name);
    }

    /** A blank value reads as 0. */
    public int getIntFieldValue(String name) {
        String value = getFieldValue(name);
        return value == null || value.isBlank() ? 0 : Integer.parseInt(value.trim());
    }
}
