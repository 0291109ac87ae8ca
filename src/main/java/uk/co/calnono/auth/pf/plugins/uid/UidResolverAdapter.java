/*
 * Runs a PingFederate authentication adapter as a state flow that asks for a personal id, checks
 * it against a configured regular expression, posts it to a remote evaluation service and stores
 * the returned uid as an adapter attribute. configure must run before any handler, because it
 * builds cfg, client and authClaims, which the handlers read. The flow starts in UID_REQUIRED,
 * whose submitPID action returns OK to reach the default success state or KO to reach the
 * AUTH_API_ERROR failure state. On KO, the action leaves a message in the adapter context under
 * ERROR_MSG, and the failure state reads it back.
 */
package uk.co.calnono.auth.pf.plugins.uid;

import com.pingidentity.sdk.api.authn.common.CommonErrorDetailSpec;
import com.pingidentity.sdk.api.authn.common.CommonErrorSpec;
import com.pingidentity.sdk.api.authn.exception.AuthnErrorException;
import com.pingidentity.sdk.api.authn.model.AuthnErrorDetail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.regex.Pattern;

import lombok.extern.apachecommons.CommonsLog;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

import uk.co.calnono.auth.pf.engine.AbstractStateAdapter;
import uk.co.calnono.auth.pf.engine.AdapterFlow;
import uk.co.calnono.auth.pf.engine.action.ActionEvent;
import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.model.FailureStateResponse;
import uk.co.calnono.auth.pf.engine.ping.PfCommons;
import uk.co.calnono.auth.pf.plugins.uid.client.ErrorResponse;
import uk.co.calnono.auth.pf.plugins.uid.client.PersonalIdEvaluation;
import uk.co.calnono.auth.pf.plugins.uid.config.UidResolverConfig;
import uk.co.calnono.auth.pf.plugins.uid.config.UidResolverDescriptor;
import uk.co.calnono.auth.pf.plugins.uid.model.SubmitPersonalId;
import uk.co.calnono.auth.pf.plugins.uid.model.UidRequired;
import uk.co.calnono.auth.pf.tools.httpclient.PfHttpClient;
import uk.co.calnono.auth.pf.tools.httpclient.auth.PfJwtClaims;
import uk.co.calnono.auth.pf.tools.httpclient.model.ResponseObject;

@CommonsLog
public class UidResolverAdapter extends AbstractStateAdapter {

	private final UidResolverDescriptor descriptor = new UidResolverDescriptor();
	/**
	 * Null until configure runs; package-private, so other classes in the package can reach it.
	 */
	UidResolverConfig cfg;
	PfHttpClient client;
	PfJwtClaims authClaims;

	private static final String UID_REQUIRED_STATE = "UID_REQUIRED";
	private static final String UID_REQUIRED_STATE_DESC = "The uid (user unique identifier) is required, should be provided using one of the available resolve method.";
	private static final String AUTH_API_ERROR_STATE = "AUTH_API_ERROR";

	private static final String SUBMIT_PID_ACTION = "submitPID";
	private static final String SUBMIT_PID_ACTION_DESC = "Submit the user's personal id for evaluation.";

	/**
	 * Adapter-context data key that links the submitPID action, which writes the failure text, to
	 * authApiErrorState, which reads it.
	 */
	private static final String ERROR_MSG = "ERROR_MSG";

	@Override
	public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
		return descriptor.getAdapterDescriptor(this);
	}

	@Override
	public AdapterFlow createAdapterFlow() {
		// OK leads to the default success state and KO leads to AUTH_API_ERROR. The two withError
		// entries declare the validation details that submitPersonalIDAction throws for a missing
		// or malformed personalId.
		return adapterFlowBuilder().initialStateIs(UID_REQUIRED_STATE)
				// ----- UID_REQUIRED_STATE
				.withState(UID_REQUIRED_STATE, UID_REQUIRED_STATE_DESC).withHandler(UidRequired.class, this::uidRequiredState)
				.withAction(SUBMIT_PID_ACTION, SUBMIT_PID_ACTION_DESC)
				.withHandler(SubmitPersonalId.class, this::submitPersonalIDAction)
				// List of possible events for the submitPID action
				.hasEventToSuccess(ActionEvent.OK).hasEvent(ActionEvent.KO, AUTH_API_ERROR_STATE)
				.withError(CommonErrorDetailSpec.INVALID_FIELD_FORMAT)
				.withError(CommonErrorDetailSpec.FIELD_REQUIRED).done()
				.done()// ------- AUTH_API_ERROR_STATE
				.withFailureState(AUTH_API_ERROR_STATE).withHandler(this::authApiErrorState).done()
				// ------- End FLOW
				.withDefaultSuccessState().build();
	}

	private UidRequired uidRequiredState(ServletContext srvCtx, AdapterContext adpCtx) {
		// The state model carries the same expression the submitPID action later enforces, so both
		// read one configured value.
		return new UidRequired(cfg.getPersonalIdRegexp());
	}

	/**
	 * Input problems are thrown as AuthnErrorException with VALIDATION_ERROR and target
	 * personalId. Every API outcome other than HTTP 200, including IO failures, becomes KO with a
	 * saved message.
	 */
	private ActionEvent submitPersonalIDAction(ServletContext srvCtx, AdapterContext adpCtx, SubmitPersonalId input) throws AuthnErrorException {
		try {
			if(input.getPersonalId() == null) {
				final AuthnErrorDetail errorDetail = CommonErrorDetailSpec.FIELD_REQUIRED.makeInstance();
				errorDetail.setTarget("personalId");
				throw PfCommons.createAuthnError(CommonErrorSpec.VALIDATION_ERROR, errorDetail);
			}

			// Pattern.matches needs the whole value to match and compiles the expression on each
			// call. With the expression \d{8}, "12345678" passes but "12345678X" fails.
			if(!Pattern.matches(cfg.getPersonalIdRegexp(), input.getPersonalId())) {
				final AuthnErrorDetail errorDetail = CommonErrorDetailSpec.INVALID_FIELD_FORMAT.makeInstance();
				errorDetail.setTarget("personalId");
				throw PfCommons.createAuthnError(CommonErrorSpec.VALIDATION_ERROR, errorDetail);
			}

			ResponseObject response = client.post(cfg.getEndpoint(), input, authClaims);
			// Only status 200 counts as success; the uid from the parsed body is saved under
			// UID_ATTRIBUTE for the rest of the authentication.
			if(response.getStatusCode() == 200) {
				PersonalIdEvaluation body = response.getParsedBody(PersonalIdEvaluation.class);
				adpCtx.saveAttribute(UidResolverDescriptor.UID_ATTRIBUTE, body.getUid());
				return ActionEvent.OK;
			}

			// A 400 gives the error-code message only when the body reports a not-feasible error;
			// any other 400 falls through to the generic status message below.
			if(response.getStatusCode() == 400) {
				ErrorResponse error = response.getParsedBody(ErrorResponse.class);
				if(error.isNotFeasibleError()) {
					adpCtx.saveData(ERROR_MSG, "API call to /personal-id/evaluation/ return an error " + error.getErrorCode());
					return ActionEvent.KO;
				}
			}

			// Every remaining status ends here; a 503 response, for example, saves "API call to
			// /personal-id/evaluation/ return an 503".
			adpCtx.saveData(ERROR_MSG, "API call to /personal-id/evaluation/ return an " + response.getStatusCode());
			return ActionEvent.KO;
		} catch (IOException e) {
			log.error("Error while calling /personal-id/evaluation/", e);
			// The exception message may be null, and the failure state then logs and returns a
			// null message.
			adpCtx.saveData(ERROR_MSG, e.getMessage());
			return ActionEvent.KO;
		}
	}

	private FailureStateResponse authApiErrorState(ServletContext srvCtx, AdapterContext adpCtx) {
		String error = (String) adpCtx.getData(ERROR_MSG);
		log.error("Adapter ends with FAILURE with message:" + error);

		// The failure always carries status 500, whatever status the remote service returned.
		return new FailureStateResponse(error, 500);
	}

	@Override
	public void configure(Configuration configuration) {
		try {
			// Order matters: the client needs cfg's HTTP config and the claims need cfg's scopes.
			// If an IOException occurs, the fields assigned after that point stay unset, and the
			// rethrown unchecked exception stops configuration.
			super.configure(configuration);
			this.cfg = new UidResolverConfig(configuration);
			client = new PfHttpClient(cfg.getHttpConfig());
			authClaims = new PfJwtClaims(cfg.getScopes());
		} catch(IOException e) {
			log.error("Error while configuring the HTTP client", e);
			throw new UncheckedIOException(e);
		}
	}

}
