/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSelectionFieldDescriptor extends FieldDescriptor {

    private List<OptionValue> optionValues;

    protected AbstractSelectionFieldDescriptor(String name, String description, List<OptionValue> optionValues) {
        super(name, description);
        this.optionValues = new ArrayList<>(optionValues);
    }

    public List<OptionValue> getOptionValues() { return optionValues; }

    public void setOptionValues(List<OptionValue> optionValues) { this.optionValues = optionValues; }

    public static class OptionValue {
        private final String label;
        private final String value;

        public OptionValue(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() { return label; }

        public String getValue() { return value; }
    }
}
