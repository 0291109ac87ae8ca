/*
 * Immutable value holding the personal ID a customer submits, with its schema description.
 */
package uk.co.calnono.auth.pf.plugins.uid.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Value;

@Value
public class SubmitPersonalId {

    @Schema(description = "Customer personal ID.")
    String personalId;

}
