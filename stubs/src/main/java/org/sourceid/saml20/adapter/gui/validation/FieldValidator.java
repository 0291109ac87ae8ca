/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui.validation;

import org.sourceid.saml20.adapter.conf.Field;

public interface FieldValidator {

    void validate(Field field) throws ValidationException;
}
