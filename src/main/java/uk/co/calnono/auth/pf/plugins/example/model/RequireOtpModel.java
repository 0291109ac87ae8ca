/*
 * Immutable response for the OTP-entry state; retries is five minus failed attempts, floored at
 * zero, e.g. two failures give three.
 */
package uk.co.calnono.auth.pf.plugins.example.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Value;

@Value
public class RequireOtpModel {

	@Schema(description = "Masked phone number where the OTP has been sent.")
	private String phoneNumber;
	
	@Schema(description = "Number of attempts that left to abort the operation.")
	private Integer retries;
	
	@Schema(description = "Number of characters of the OTP.")
	private int length;
}
