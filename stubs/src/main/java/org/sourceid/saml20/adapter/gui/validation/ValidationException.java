/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui.validation;

public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
