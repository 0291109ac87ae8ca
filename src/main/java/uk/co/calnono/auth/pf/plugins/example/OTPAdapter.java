package uk.co.calnono.auth.pf.plugins.example;

import com.pingidentity.sdk.api.authn.common.CommonErrorDetailSpec;
import com.pingidentity.sdk.api.authn.common.CommonErrorSpec;
import com.pingidentity.sdk.api.authn.exception.AuthnErrorException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import lombok.extern.apachecommons.CommonsLog;

import org.apache.commons.lang.StringUtils;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;
import org.sourceid.websso.servlet.adapter.HandlerRegistry;

import uk.co.calnono.auth.pf.engine.AbstractStateAdapter;
import uk.co.calnono.auth.pf.engine.AdapterFlow;
import uk.co.calnono.auth.pf.engine.action.ActionEvent;
import uk.co.calnono.auth.pf.engine.action.AdapterAction;
import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.ping.PfCommons;
import uk.co.calnono.auth.pf.engine.state.AdapterState;
import uk.co.calnono.auth.pf.plugins.example.model.NotificationMockModel;
import uk.co.calnono.auth.pf.plugins.example.model.RequireOtpModel;
import uk.co.calnono.auth.pf.plugins.example.model.SubmitOtpModel;
import uk.co.calnono.auth.pf.plugins.example.notification.NotificationHandler;
import uk.co.calnono.auth.pf.plugins.example.storage.GlobalStorage;
import uk.co.calnono.auth.pf.plugins.example.storage.GlobalStorageInSession;
import uk.co.calnono.auth.pf.tools.version.PfAdapterVersionReader;

/**
 * Example of adapter to send a OTP by SMS to a registered phone number. Then it will validate that the OTP provided by
 * the user is the one expected. 
 */
@CommonsLog
public class OTPAdapter extends AbstractStateAdapter {
	
	public static final String ADAPTER_NAME = "OTP example NEW";
	
	private final OTPGuiConfiguration otpGuiConfiguration = new OTPGuiConfiguration();
	
	/**
	 * Prefix of the adapter data key holding the current OTP; the user ID is appended, so user
	 * "u1" reads "OTP-u1".
	 */
	private static final String OTP_PARAM = "OTP-";
	
	/**
	 * Prefix of the per-user failed-submission counter key, built the same way as the OTP key.
	 */
	private static final String OTP_FAILED_ATTEMPTS_PARAM = "OTP_FAILED_ATTEMPTS-";
	
	/**
	 * Number of wrong submissions accepted for a generated OTP before a new one has to be requested.
	 */
	private static final int MAX_OTP_ATTEMPTS = 5;
	
	/**
	 * See {@link NotificationHandler}
	 */
	private static final String NOTIFICATION_PATH = "/mock/notification";
	
	/**
	 * See {@link NotificationMockModel}.
	 */
	private GlobalStorage globalStorage = new GlobalStorageInSession();

	/**
	 * The initial action sends a first OTP and enters REQUIRE_OTP; submitOTP ends in success or
	 * error, resendOTP returns to REQUIRE_OTP, goBack ends in BACK.
	 */
	@Override
	public AdapterFlow createAdapterFlow() {
		log.debug("Inside OTP createAdapterFlow()");
		
		
		return adapterFlowBuilder()
				.withInitialAction(this::initialAction)
				.hasEvent(ActionEvent.OK, REQUIRE_OTP)
				.done()

				.withState(REQUIRE_OTP, "User should provide the OTP received in his mobile device by SMS.")
				.withHandler(RequireOtpModel.class, this::otpRequiredState)
				.withAction(SUBMIT_OTP, "Send the OTP to be validated")
							.withHandler(SubmitOtpModel.class, this::validateOTP)
							.hasEventToSuccess(ActionEvent.OK)
							.hasEventToError(ActionEvent.KO)
							.withError(CommonErrorDetailSpec.INVALID_OTP)
							.done()
							
				.withAction(RESEND_OTP, "Generate a new OTP and send again")
							.withHandler(Void.class, this::resendOTPAction)
							.hasEvent(ActionEvent.OK, REQUIRE_OTP)
							.hasEventToError(ActionEvent.KO)
				            .done()
				            
				.withVoidAction(AdapterAction.GO_BACK, "Exist from adapter gracefully", AdapterState.BACK)
				.done()
				
				.withDefaultSuccessState()
				.withDefaultFailureState("Error in OTP adapter")
				
				.withEndState(AdapterState.BACK, "BACK")
				
				.build();
	}

	/**
	 * Call before configure: the notification handler registered there keeps the storage instance
	 * held at that moment.
	 */
	public void setGlobalStorage(GlobalStorage globalStorage) {
		this.globalStorage = globalStorage;
	}

	private ActionEvent initialAction(ServletContext servletContext, AdapterContext adpCtx, Void input) throws Exception {
		log.debug("initialAction");
		
		// The user ID keys the OTP and the counter, so an empty or null ID fails before any OTP is
		// created.
		String uid = servletContext.getUserId();
		if (StringUtils.isEmpty(uid)) {
			log.error("UID is empty, OTP example need a user id");
			throw new AuthnAdapterException("Adapter OTP need User to be authenticated.");
		}
		
		generateAndSendOTP(servletContext, adpCtx, uid);
		
		return ActionEvent.OK;
	}

	/**
	 * Return the model describing the OTP that the user needs to introduce in order to validate it.
	 * @param servletContext instance of {@link ServletContext}
	 * @param adpCtx instance of {@link AdapterContext}
	 * @return this {@link RequireOtpModel}
	 */
	private RequireOtpModel otpRequiredState(ServletContext servletContext, AdapterContext adpCtx){
		log.debug("Inside otpRequiredState()");
		
		//Example of how to extract the attribute bag. Not used in the OTP but just left here for reference.
		log.debug("chained " + servletContext.getInParameters().get("com.pingidentity.adapter.input.parameter.chained.attributes"));
		log.debug("chained type " + servletContext.getInParameters().get("com.pingidentity.adapter.input.parameter.chained.attributes").getClass());
		log.debug("chained type " + servletContext.getInParameters().get("com.pingidentity.adapter.input.parameter.chained.attributes").getClass().getName());
		
		String phoneNumber = (String) adpCtx.getData("phoneNumber");
		// Clamped at 0 because the counter keeps rising past the limit; 7 failures give max(0, 5 -
		// 7) = 0.
		int remaining = Math.max(0, MAX_OTP_ATTEMPTS - failedAttempts(adpCtx, servletContext.getUserId()));
		
		return new RequireOtpModel(phoneNumber, remaining, this.config().getIntFieldValue(OTPGuiConfiguration.OTP_LENGTH_FIELD));
	}
	
	private int failedAttempts(AdapterContext adpCtx, String uid) {
		Object attempts = adpCtx.getData(OTP_FAILED_ATTEMPTS_PARAM + uid);
		return attempts instanceof Integer ? (Integer) attempts : 0;
	}
	
	/**
	 * Action that generates a new OTP and send it to the user sms destination.
	 * @param servletContext instance of {@link ServletContext}
	 * @param adpCtx instance of {@link AdapterContext}
	 * @return {@link ActionEvent}
	 */
	private ActionEvent resendOTPAction(ServletContext servletContext, AdapterContext adpCtx, Void submitModel){
		// Resending replaces the OTP and resets the counter, so the user gets a fresh set of five
		// attempts.
		log.debug("initialAction");
		
		generateAndSendOTP(servletContext, adpCtx, servletContext.getUserId());
		
		return ActionEvent.OK;
	}
	
	/**
	 * Call this method when the user has input the OTP code 
	 * @param servletContext instance of {@link ServletContext}
	 * @param adpCtx instance of {@link AdapterContext}
	 * @param submitModel with the OTP to validate.
	 * @return {@link ActionEvent}
	 * @throws AuthnErrorException in case the OTP doesn't match the expected one.
	 */
	private ActionEvent validateOTP(ServletContext servletContext, AdapterContext adpCtx, SubmitOtpModel submitModel) throws AuthnErrorException {
		log.debug("Inside validateOTP()");
		
		String uid = servletContext.getUserId();
		String otp = (String) adpCtx.getData(OTP_PARAM + uid); 
		log.debug("OTP is " + (otp == null ? "missing" : "present"));
		// Read before comparing so that even a correct code is rejected once five failures are
		// recorded.
		int failed = failedAttempts(adpCtx, uid);
		if (otp != null && failed < MAX_OTP_ATTEMPTS && otp.equals(submitModel.getOTP())) {
			log.debug("OTP is correct");
			
			//put on context
			adpCtx.saveAttribute(OTPGuiConfiguration.ATTR_PHONE_NUMBER, adpCtx.getData("phoneNumber"));
			
			return ActionEvent.OK;
		}else {
			log.debug("Incorrect OTP");
			// Every rejection increments the counter, including when the limit is already reached
			// or no OTP exists.
			adpCtx.saveData(OTP_FAILED_ATTEMPTS_PARAM + uid, failed + 1);
			
			// Matches the INVALID_OTP error declared for submitOTP in the flow.
			throw PfCommons.createAuthnError(CommonErrorSpec.INVALID_REQUEST, CommonErrorDetailSpec.INVALID_OTP);
		}
	}
	
	@Override
	public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
		return new IdpAuthnAdapterDescriptor(
				this,
				ADAPTER_NAME,
				otpGuiConfiguration.createAttributeContract(), 
				false, 
				otpGuiConfiguration.getGuiDescriptor(), 
				false,
				PfAdapterVersionReader.getVersion());
	}
	
	private void generateAndSendOTP(ServletContext servletContext, AdapterContext adpCtx, String uid) {
		log.debug("generateAndSendOTP()");
		
		// The new OTP and a zero counter replace any previous ones, so an earlier code stops
		// validating after a resend.
		String otp = generateRandomOTP();
		String requestingAppName = (String) servletContext.getInParameters().get("com.pingidentity.adapter.input.parameter.application.name");
		sendFakeNotification(uid, otp, requestingAppName);
		adpCtx.saveData("phoneNumber", "555-55-55-55");
		adpCtx.saveData(OTP_PARAM + uid, otp);
		adpCtx.saveData(OTP_FAILED_ATTEMPTS_PARAM + uid, 0);
	}
	
	private String generateRandomOTP() {
		log.debug("start generateRandomOTP()");
		
		// A length of zero or less gives an empty OTP, since the loop does not run.
		int len = this.config().getIntFieldValue(OTPGuiConfiguration.OTP_LENGTH_FIELD);
	    // Digits the OTP is composed of
	    String numbers = "0123456789"; 
	  
	    // Create a cryptographically strong random number generator 
	    Random random = new SecureRandom(); 
	  
	    StringBuilder otp = new StringBuilder(); 
	  
	    // Each digit is drawn uniformly and leading zeros are kept, so length 6 gives 10^6 codes,
	    // 000000 to 999999.
	    for (int i = 0; i < len; i++) 
	    { 
	        // Use of charAt() method : to get character value 
	        // Use of nextInt() to pick a random digit index 
	        otp.append(numbers 
	                      .charAt(random.nextInt(numbers.length()))); 
	    } 
	    
	    log.debug("Generated OTP of length " + otp.length());
		return otp.toString();
	}
	
	
	
	/**
	 * Call this method in order to send a fake notification to the channel defined. For send a SMS do not use this!
	 *  This method is defined in order to run this OTP adapter locally.
	 * @param uid identifier of the user to send the notification.
	 * @param otp OTP to be sent by notification
	 * @param appName name of the requesting application, for SMS should not use this generic notification format, this is just an example
	 */
	private void sendFakeNotification(String uid, String otp, String appName) {
		Map<String, String> attr = new HashMap<>();
		attr.put("client", appName);
		attr.put("otp", otp);
		NotificationMockModel notification = new NotificationMockModel("Your code to authorize the operation is " + otp, "", "", attr);
		
		log.debug("Notification: " + notification);
		// Stored under the user ID so the notification handler reading the same storage can find
		// it.
		this.globalStorage.setValue(uid, notification);
	}

	@Override
	public void configure(Configuration configuration) {
		log.debug("Inside configure()");
		super.configure(configuration);
		
		// Register endpoint for pending notifications
		HandlerRegistry.registerHandler(NOTIFICATION_PATH, new NotificationHandler(globalStorage));
	}

	//STATES
	private static final String REQUIRE_OTP = "REQUIRE_OTP";
	
	
	//ACTIONS
	private static final String SUBMIT_OTP = "submitOTP";
	private static final String RESEND_OTP = "resendOTP";
	
	
}
