/*
 * Input carrying the user's code, compared to the stored OTP by exact string equality.
 */
package uk.co.calnono.auth.pf.plugins.example.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Value;

@Value
public class SubmitOtpModel {
	
	@Schema(description = "OTP code received by SMS in the User device.")
	private String OTP;

}
