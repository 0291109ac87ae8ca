package uk.co.calnono.auth.pf.plugins.uid.client;

import lombok.Value;

/**
 * Body of a 400 answer of the personal-id evaluation API. A not-feasible error means the personal
 * id could not be evaluated, and its code says why.
 */
@Value
public class ErrorResponse {

    String errorCode;

    boolean notFeasibleError;
}
