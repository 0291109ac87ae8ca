/*
 * Holds constants and helpers shared by the adapters and the orchestrator: the input-parameter key
 * for the navigation list, the attribute key that carries an action target, the statuses treated
 * as final, and error specs for the Authentication API. The createAuthnError overloads wrap an
 * error spec with one detail into an AuthnErrorException. One takes a detail spec and instantiates
 * it first; the other takes a ready detail.
 */
package uk.co.calnono.auth.pf.engine.ping;

import com.pingidentity.sdk.AuthnAdapterResponse;
import com.pingidentity.sdk.api.authn.common.CommonErrorSpec;
import com.pingidentity.sdk.api.authn.exception.AuthnErrorException;
import com.pingidentity.sdk.api.authn.model.AuthnErrorDetail;
import com.pingidentity.sdk.api.authn.spec.AuthnErrorDetailSpec;
import com.pingidentity.sdk.api.authn.spec.AuthnErrorSpec;

import java.util.Map;

public class PfCommons {

    private PfCommons() {
    }

    /**
     * Error spec with HTTP status 400 for requests that do not come through the Authentication
     * API.
     */
    public static final AuthnErrorSpec INVALID_API_REQUEST = new AuthnErrorSpec.Builder()
            .httpStatus(400)
            .code("INVALID_API_REQUEST")
            .message("This adapter only allow request using Authentication API.")
            .build();
    public static final String IN_PARAMETER_SAN_NAVIGATE_ACTIONS = "co.uk.santander.navigate.actions";

    public static final AuthnAdapterResponse.AUTHN_STATUS[] FINAL_STATUS = new AuthnAdapterResponse.AUTHN_STATUS[]{AuthnAdapterResponse.AUTHN_STATUS.SUCCESS, AuthnAdapterResponse.AUTHN_STATUS.FAILURE, AuthnAdapterResponse.AUTHN_STATUS.ACTION};

    /**
     * EndState writes the action name under this key, and AdapterStep reads it back as the target
     * of the next step.
     */
    public static final String ACTION_RESPONSE_ATTR = "policy.action";
    
    /**
     * Lets an error code string be mapped back to its common spec. Map.of builds an immutable map
     * and rejects duplicate keys when the class loads.
     */
    public static final Map<String, AuthnErrorSpec> AUTHN_ERROR_SPECS = Map.of(
        CommonErrorSpec.VALIDATION_ERROR.getCode(), CommonErrorSpec.VALIDATION_ERROR,
        CommonErrorSpec.RESOURCE_NOT_FOUND.getCode(), CommonErrorSpec.RESOURCE_NOT_FOUND,
        CommonErrorSpec.INVALID_ACTION_ID.getCode(), CommonErrorSpec.INVALID_ACTION_ID,
        CommonErrorSpec.INVALID_REQUEST.getCode(), CommonErrorSpec.INVALID_REQUEST,
        CommonErrorSpec.REGISTRATION_FAILED.getCode(), CommonErrorSpec.REGISTRATION_FAILED,
        CommonErrorSpec.REQUEST_FAILED.getCode(), CommonErrorSpec.REQUEST_FAILED,
        CommonErrorSpec.UNEXPECTED_ERROR.getCode(), CommonErrorSpec.UNEXPECTED_ERROR
    );

    public static AuthnErrorException createAuthnError(AuthnErrorSpec error, AuthnErrorDetailSpec errorDetails) {
        return new AuthnErrorException(error.makeInstanceBuilder().detail(errorDetails.makeInstance()).build());
    } 

    public static AuthnErrorException createAuthnError(AuthnErrorSpec error, AuthnErrorDetail errorDetails) {
        return new AuthnErrorException(error.makeInstanceBuilder().detail(errorDetails).build());
    } 

}
