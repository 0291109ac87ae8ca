/*
 * Defines the admin form and attribute contract for the OTP adapter: one integer-validated text
 * field, defaulting to 6, sets how many digits each generated OTP has, and the contract holds only
 * the phoneNumber attribute saved after a correct OTP.
 */
package uk.co.calnono.auth.pf.plugins.example;

import java.util.HashSet;
import java.util.Set;

import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;

public class OTPGuiConfiguration {

	
	public static final String INTRODUCTION_TEXT = "This Adapter is just a mock way to test how a OTP process could work.";

	/**
	 * The field name is also the key the adapter reads with getIntFieldValue, both for generating
	 * and for reporting the OTP length.
	 */
	public static final String OTP_LENGTH_FIELD = "OTP length";
	public static final String OTP_LENGTH_FIELD_DESC = "Number of characters that compose the OTP.";
	public static final String OTP_LENGTH_DEFAULT = "6";
	/**
	 * The attribute the adapter saves after a correct OTP.
	 */
	public static final String ATTR_PHONE_NUMBER = "phoneNumber";
	

	public  AdapterConfigurationGuiDescriptor getGuiDescriptor() {
		TextFieldDescriptor otpLength = new TextFieldDescriptor(OTP_LENGTH_FIELD, OTP_LENGTH_FIELD_DESC);
		otpLength.addValidator(new IntegerValidator());
		otpLength.setDefaultValue(OTP_LENGTH_DEFAULT);
		
		AdapterConfigurationGuiDescriptor guiDescriptor = new AdapterConfigurationGuiDescriptor(INTRODUCTION_TEXT);
		guiDescriptor.addField(otpLength);
		return guiDescriptor;
	}

	public Set<String> createAttributeContract() {

		Set<String> attrNames = new HashSet<>();
		attrNames.add(ATTR_PHONE_NUMBER);

		return attrNames;
	}

}
