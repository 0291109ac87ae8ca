package uk.co.calnono.auth.pf.plugins.uid.config;

import org.apache.commons.lang.StringUtils;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**Validate that when a value is provided in a configured field should be provided as well in a different one.<br>
 * This is mainly used for configure a Proxy, in case you provide some proxy host should provide a Port.
 */
public class ProxyFieldsValidator implements ConfigurationValidator {

	/**
	 * These hold field names, not values. Each value is looked up at validation time.
	 */
	private final String hostField;
	private final String portField;

	/**Creates the validator for the given pair of fields.
	 * @param hostField First field to be validated against the second one.
	 * @param portField Field that is required when the first one is provided.
	 */
	public ProxyFieldsValidator(String hostField, String portField) {
		this.hostField = hostField;
		this.portField = portField;
	}

	@Override
	public void validate(Configuration configuration) throws ValidationException {
		// A blank host (null, empty or whitespace) skips the check, so a port with no host is
		// accepted. The port is only checked for presence, not for being numeric.
		if(StringUtils.isNotBlank(configuration.getFieldValue(hostField))) {
			if(StringUtils.isBlank(configuration.getFieldValue(portField))) {
				throw new ValidationException("If you inform the field " + hostField + " should also inform the field " + portField);
			}
		}
	}
}
