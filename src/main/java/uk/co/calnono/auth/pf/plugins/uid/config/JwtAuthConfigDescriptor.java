/*
 * Defines the JWT bearer settings of the adapter's configuration screen and reads them back into a
 * JWT client configuration. addFields registers the required signing key and client id as basic
 * fields. addAdvancedFields registers the remaining claim and header values, each required and
 * pre-filled with a default from PfHttpClientJwtConfiguration. composeJwtAuthConfig reads the
 * stored values back by the same label constants, so a label doubles as the lookup key: renaming a
 * constant changes where saved values are found. The scope field is registered here but read by
 * UidResolverConfig, not by composeJwtAuthConfig.
 */
package uk.co.calnono.auth.pf.plugins.uid.config;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.DsigKeypairFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

import uk.co.calnono.auth.pf.tools.httpclient.configuration.PfHttpClientJwtConfiguration;

/**Contains the {@link TextFieldDescriptor} to configure JWT authentication
 * @see PfHttpClientJwtConfiguration
 */
public class JwtAuthConfigDescriptor {

	/**
	 * Each label constant is both the text shown on screen and the key passed to getFieldValue, so
	 * registration and lookup must use the same constant.
	 */
	public static final String JWT_KEY = "JWT signing key";
	public static final String JWT_KEY_DESC = "The alias of the Key that will be used for sign the JWT and use as Authorization Bearer.";
	public static final String JWT_CLIENT_ID = "JWT Client ID";
	public static final String JWT_CLIENT_ID_DESC = "The client id that will be sent as claim 'app' in the jwt authorization bearer.";

	public static final String JWT_SCOPE = "JWT scopes/audience";
	/**
	 * UidResolverConfig splits this value on commas with surrounding whitespace trimmed, so
	 * "scope1, scope2" yields two scopes.
	 */
	public static final String JWT_SCOPE_DESC = "The scopes/audience used in the claim 'aud' in the jwt authorization bearer, "
			+ "insome scenario this value is an scope or list of scopes and in other ones is just a string designated as audience. "
			+ "To use a list of scopes concatenate using comma as 'scope1, scope2, scope3'.";

	public static final String JWT_KEY_ID = "JWT Key id";
	public static final String JWT_KEY_ID_DESC = "The id of the key that will be sent as header claim 'kid' in the jwt authorization bearer.";
	public static final String JWT_VERSION = "JWT Version";
	public static final String JWT_VERSION_DESC = "The version of the jwt that will be sent as header claim 'ver' in the jwt authorization bearer.";

	public static final String JWT_ISSUER = "JWT Issuer";
	public static final String JWT_ISSUER_DESC = "The issuer of the jwt that will be sent as claim 'iss' in the jwt authorization bearer.";

	public static final String JWT_ENV = "JWT Environment";
	public static final String JWT_ENV_DESC = "The environment of the jwt that will be sent as claim 'env' in the jwt authorization bearer.";

	public static final String JWT_ENT = "JWT Entity";
	public static final String JWT_ENT_DESC = "The entity of the jwt that will be sent as claim 'ent' in the jwt authorization bearer.";

	public static final String JWT_REP = "JWT Repository";
	public static final String JWT_REP_DESC = "The ldap repository of the jwt that will be sent as claim 'rep' in the jwt authorization bearer.";

	/**
	 * Read with getIntFieldValue at compose time, which is why its field gets an IntegerValidator.
	 */
	public static final String JWT_EXPIRATION = "JWT expiration";
	public static final String JWT_EXPIRATION_DESC = "The number of seconds that generated jwt authorization bearer"
			+ "should be valid";
	public static final String JWT_CLOCK_TOLERANCE = "JWT clock tolerance";
	public static final String JWT_CLOCK_TOLERANCE_DESC = "The number of seconds that will be allowed as a margin for"
			+ "time based calculations like exp, nbf, iat...";

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private JwtAuthConfigDescriptor() {
		// Disable instantiation
	}

	/**Add the basic fields to the {@link AdapterConfigurationGuiDescriptor} in order to allow the static
	 * configuration of JWT authentication.
	 * @param guiDescriptor the adapter GUI descriptor
	 */
	public static void addFields(AdapterConfigurationGuiDescriptor guiDescriptor) {
		// The stored value is the chosen keypair's alias; composeJwtAuthConfig passes it as a
		// plain string to the builder.
		DsigKeypairFieldDescriptor key = new DsigKeypairFieldDescriptor(JWT_KEY, JWT_KEY_DESC);
		key.addValidator(new RequiredFieldValidator());
		guiDescriptor.addField(key);

		TextFieldDescriptor clientId = new TextFieldDescriptor(JWT_CLIENT_ID, JWT_CLIENT_ID_DESC);
		clientId.addValidator(new RequiredFieldValidator());
		guiDescriptor.addField(clientId);
	}

	/**Add the advanced fields to the {@link AdapterConfigurationGuiDescriptor} in order to allow the static
	 * configuration to determine all the {@link PfHttpClientJwtConfiguration} configurable values.
	 * @param guiDescriptor the adapter GUI descriptor
	 */
	public static void addAdvancedFields(AdapterConfigurationGuiDescriptor guiDescriptor) {
		// Defaults to the single scope "core", which becomes a one-element scope list after the
		// comma split.
		TextFieldDescriptor scopes = new TextFieldDescriptor(JWT_SCOPE, JWT_SCOPE_DESC);
		scopes.addValidator(new RequiredFieldValidator());
		scopes.setDefaultValue("core");
		guiDescriptor.addAdvancedField(scopes);

		// Each advanced field takes its default from a constant of PfHttpClientJwtConfiguration,
		// so a freshly added adapter starts with the client library's defaults.
		TextFieldDescriptor keyId = new TextFieldDescriptor(JWT_KEY_ID, JWT_KEY_ID_DESC);
		keyId.addValidator(new RequiredFieldValidator());
		keyId.setDefaultValue(PfHttpClientJwtConfiguration.DEFAULT_KID);
		guiDescriptor.addAdvancedField(keyId);

		TextFieldDescriptor version = new TextFieldDescriptor(JWT_VERSION, JWT_VERSION_DESC);
		version.addValidator(new RequiredFieldValidator());
		version.setDefaultValue(PfHttpClientJwtConfiguration.DEFAULT_VER);
		guiDescriptor.addAdvancedField(version);

		TextFieldDescriptor issuer = new TextFieldDescriptor(JWT_ISSUER, JWT_ISSUER_DESC);
		issuer.addValidator(new RequiredFieldValidator());
		issuer.setDefaultValue(PfHttpClientJwtConfiguration.DEFAULT_ISS);
		guiDescriptor.addAdvancedField(issuer);

		TextFieldDescriptor environment = new TextFieldDescriptor(JWT_ENV, JWT_ENV_DESC);
		environment.addValidator(new RequiredFieldValidator());
		environment.setDefaultValue(PfHttpClientJwtConfiguration.DEFAULT_ENV);
		guiDescriptor.addAdvancedField(environment);

		TextFieldDescriptor entity = new TextFieldDescriptor(JWT_ENT, JWT_ENT_DESC);
		entity.addValidator(new RequiredFieldValidator());
		entity.setDefaultValue(PfHttpClientJwtConfiguration.DEFAULT_ENT);
		guiDescriptor.addAdvancedField(entity);

		TextFieldDescriptor repository = new TextFieldDescriptor(JWT_REP, JWT_REP_DESC);
		repository.addValidator(new RequiredFieldValidator());
		repository.setDefaultValue(PfHttpClientJwtConfiguration.DEFAULT_REP);
		guiDescriptor.addAdvancedField(repository);

		TextFieldDescriptor expiration = new TextFieldDescriptor(JWT_EXPIRATION, JWT_EXPIRATION_DESC);
		expiration.addValidator(new RequiredFieldValidator());
		// The integer check ensures getIntFieldValue in composeJwtAuthConfig can parse the saved
		// value.
		expiration.addValidator(new IntegerValidator());
		expiration.setDefaultValue(String.valueOf(PfHttpClientJwtConfiguration.DEFAULT_EXPIRATION));
		guiDescriptor.addAdvancedField(expiration);

		TextFieldDescriptor clockTolerance = new TextFieldDescriptor(JWT_CLOCK_TOLERANCE, JWT_CLOCK_TOLERANCE_DESC);
		clockTolerance.addValidator(new RequiredFieldValidator());
		// Like expiration, it is validated as an integer because it is read with getIntFieldValue.
		clockTolerance.addValidator(new IntegerValidator());
		clockTolerance.setDefaultValue(String.valueOf(PfHttpClientJwtConfiguration.DEFAULT_CLOCK_TOLERANCE));
		guiDescriptor.addAdvancedField(clockTolerance);
	}

	/**Composes the JWT custom authentication using all the fields described in this class
	 * @param cfg Adapter configuration (descriptor values).
	 * @return JWT authentication configuration
	 */
	public static PfHttpClientJwtConfiguration composeJwtAuthConfig(Configuration cfg) {
		// The signing key and client id go to the builder factory as mandatory arguments, and the
		// other values are set one by one. Scopes are absent here because they go to PfJwtClaims
		// through UidResolverConfig.
		return PfHttpClientJwtConfiguration.builder(cfg.getFieldValue(JWT_KEY), cfg.getFieldValue(JWT_CLIENT_ID))
				.kid(cfg.getFieldValue(JWT_KEY_ID))
				.iss(cfg.getFieldValue(JWT_ISSUER))
				.ent(cfg.getFieldValue(JWT_ENT))
				.env(cfg.getFieldValue(JWT_ENV))
				.ver(cfg.getFieldValue(JWT_VERSION))
				.rep(cfg.getFieldValue(JWT_REP))
				.expirationInSeconds(cfg.getIntFieldValue(JWT_EXPIRATION))
				.clockToleranceInSeconds(cfg.getIntFieldValue(JWT_CLOCK_TOLERANCE))
				.build();
	}
}
