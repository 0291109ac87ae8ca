package uk.co.calnono.auth.pf.plugins.example.model;

import java.util.Map;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Value;

/**
 * A notification the OTP example "sends": kept in the global storage under the user id until the
 * notification endpoint hands it to the user's device.
 */
@Value
public class NotificationMockModel {

	@Schema(description = "Text of the notification.")
	String message;

	@Schema(description = "Title of the notification.")
	String title;

	@Schema(description = "Subtitle of the notification.")
	String subtitle;

	@Schema(description = "Data sent with the notification, such as the client and the OTP.")
	Map<String, String> attributes;
}
