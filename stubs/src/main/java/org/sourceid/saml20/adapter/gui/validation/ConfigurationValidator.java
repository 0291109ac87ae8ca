/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.gui.validation;

import org.sourceid.saml20.adapter.conf.Configuration;

public interface ConfigurationValidator {

    void validate(Configuration configuration) throws ValidationException;
}
