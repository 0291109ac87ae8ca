/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui.validation.impl;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/** A value, when there is one, must be a whole number; a blank value is left to RequiredFieldValidator. */
public class IntegerValidator implements FieldValidator {

    @Override
    public void validate(Field field) throws ValidationException {
        String value = field.getValue();
        if (value == null || value.isBlank()) {
            return;
        }
        try {
            Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ValidationException("'" + field.getLabel() + "' must be an integer.");
        }
    }
}
