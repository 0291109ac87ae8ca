/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui;

/** A multi-line text field; rows and columns only size it on screen. */
public class TextAreaFieldDescriptor extends FieldDescriptor {

    public TextAreaFieldDescriptor(String name, String description, int rows, int columns) {
        super(name, description);
    }
}
