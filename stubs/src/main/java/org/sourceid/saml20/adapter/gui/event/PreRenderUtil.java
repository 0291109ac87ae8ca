/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui.event;

import java.util.List;

import org.sourceid.saml20.adapter.gui.FieldDescriptor;

public final class PreRenderUtil {

    private PreRenderUtil() {
    }

    /** The field of that name, or null. */
    public static FieldDescriptor findField(List<FieldDescriptor> fields, String name) {
        return fields.stream().filter(field -> field.getName().equals(name)).findFirst().orElse(null);
    }
}
