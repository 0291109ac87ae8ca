/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui.validation.impl;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class RequiredFieldValidator implements FieldValidator {

    @Override
    public void validate(Field field) throws ValidationException {
        if (field.getValue() == null || field.getValue().isBlank()) {
            throw new ValidationException("'" + field.getLabel() + "' is required.");
        }
    }
}
