/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui;

import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.gui.event.PreRenderCallback;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;

/** An adapter's configuration screen: its fields, advanced fields, screen validators and pre-render callbacks. */
public class AdapterConfigurationGuiDescriptor {

    private final String description;
    private final List<FieldDescriptor> fields = new ArrayList<>();
    private final List<FieldDescriptor> advancedFields = new ArrayList<>();
    private final List<ConfigurationValidator> validators = new ArrayList<>();
    private final List<PreRenderCallback> preRenderCallbacks = new ArrayList<>();

    public AdapterConfigurationGuiDescriptor(String description) {
        this.description = description;
    }

    /**
     * This stub accepts fields, advanced fields, validators and pre-render callbacks, but the
     * SDK's descriptor also takes tables through addTable, which is absent here.
     */
    public void addField(FieldDescriptor field) { fields.add(field); }

    public void addAdvancedField(FieldDescriptor field) { advancedFields.add(field); }

    public void addValidator(ConfigurationValidator validator) { validators.add(validator); }

    public void addPreRenderCallback(PreRenderCallback callback) { preRenderCallbacks.add(callback); }

    public String getDescription() { return description; }

    public List<FieldDescriptor> getFields() { return fields; }

    public List<FieldDescriptor> getAdvancedFields() { return advancedFields; }

    public List<ConfigurationValidator> getValidators() { return validators; }

    public List<PreRenderCallback> getPreRenderCallbacks() { return preRenderCallbacks; }
}
