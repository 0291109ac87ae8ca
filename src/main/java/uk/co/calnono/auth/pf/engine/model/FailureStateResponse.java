package uk.co.calnono.auth.pf.engine.model;

import lombok.Value;

/**
 * What a failure state answers: the message and the error code of the adapter's FAILURE.
 */
@Value
public class FailureStateResponse {

    String errorMessage;

    int errorCode;
}
