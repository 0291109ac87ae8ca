/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui.validation.impl;

import java.net.URI;
import java.net.URISyntaxException;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/** A value, when there is one, must be an absolute http or https URL with a host. */
public class HttpURLValidator implements FieldValidator {

    @Override
    public void validate(Field field) throws ValidationException {
        String value = field.getValue();
        if (value == null || value.isBlank()) {
            return;
        }
        try {
            URI uri = new URI(value.trim());
            String scheme = uri.getScheme();
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null) {
                return;
            }
        } catch (URISyntaxException e) {
            // reported below
        }
        throw new ValidationException("'" + field.getLabel() + "' must be an http or https URL.");
    }
}
