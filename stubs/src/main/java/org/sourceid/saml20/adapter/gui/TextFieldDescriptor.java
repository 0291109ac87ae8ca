/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui;

public class TextFieldDescriptor extends FieldDescriptor {

    public TextFieldDescriptor(String name, String description) {
        super(name, description);
    }
}
