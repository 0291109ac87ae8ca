/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui;

import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.gui.validation.FieldValidator;

/** One field of a configuration screen; its name is also the key its value is saved under. */
public abstract class FieldDescriptor {

    private final String name;
    private final String description;
    private String label;
    private String defaultValue;
    private final List<FieldValidator> validators = new ArrayList<>();

    protected FieldDescriptor(String name, String description) {
        this.name = name;
        this.description = description;
        this.label = name;
    }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public String getDefaultValue() { return defaultValue; }

    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }

    public void addValidator(FieldValidator validator) { validators.add(validator); }

    public List<FieldValidator> getValidators() { return validators; }
}
