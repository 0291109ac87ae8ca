/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.conf;

public class Field {

    private final String label;
    private final String value;

    public Field(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
