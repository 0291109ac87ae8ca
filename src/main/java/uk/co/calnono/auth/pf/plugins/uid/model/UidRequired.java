/*
 * Immutable value carrying the regular expression a client should apply to the personal ID field.
 */
package uk.co.calnono.auth.pf.plugins.uid.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Value;

@Value
public class UidRequired {

    @Schema(description = "Regular expression that should be applied to personal ID field to validate it.")
    String personalIdRegexp;

}
