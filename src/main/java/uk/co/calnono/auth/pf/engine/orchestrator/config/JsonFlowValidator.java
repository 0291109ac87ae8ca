/*
 * Validates the flow-definition text: it must be non-blank, parse as an AuthnFlowDefinition and
 * hold at least one step, and any failure is reported as a ValidationException.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;

import org.apache.commons.lang.StringUtils;
import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

import uk.co.calnono.auth.pf.engine.orchestrator.model.AuthnFlowDefinition;

public class JsonFlowValidator implements FieldValidator {
	@Override
	public void validate(Field field) throws ValidationException {
		String value = field.getValue();
		if (StringUtils.isBlank(value)) {
			throw new ValidationException("'" + field.getLabel() + "' field cannot be empty.");
		}
		try {
			var flow = AuthnFlowDefinition.fromJson(value);
			// The parsed flow is used only to count its steps and is then discarded.
			if (flow.getSteps().size() == 0) {
				throw new ValidationException("At least one Step should be defined in the Json Graph");
			}
		} catch (UnrecognizedPropertyException e) {
			throw new ValidationException("Unrecognized field '" + e.getPropertyName() + "'");
		} catch (JsonProcessingException e) {
			// getOriginalMessage gives Jackson's message without the location suffix.
			throw new ValidationException("Invalid Json Graph: " + e.getOriginalMessage());
		}
	}
}
