/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui;

/** A field whose value is the alias of a signing key pair in the host's key store. */
public class DsigKeypairFieldDescriptor extends FieldDescriptor {

    public DsigKeypairFieldDescriptor(String name, String description) {
        super(name, description);
    }
}
