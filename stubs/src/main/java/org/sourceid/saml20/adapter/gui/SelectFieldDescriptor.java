/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui;

import java.util.List;

public class SelectFieldDescriptor extends AbstractSelectionFieldDescriptor {

    /** The placeholder option that heads a select: nothing chosen yet. */
    public static final OptionValue SELECT_ONE = new OptionValue("-- Select One --", "");

    public SelectFieldDescriptor(String name, String description, List<OptionValue> optionValues) {
        super(name, description, optionValues);
    }
}
