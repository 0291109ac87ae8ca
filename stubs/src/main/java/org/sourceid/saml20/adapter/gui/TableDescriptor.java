/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui;

/** A table of a configuration screen; no adapter here has one. */
public class TableDescriptor {
}
