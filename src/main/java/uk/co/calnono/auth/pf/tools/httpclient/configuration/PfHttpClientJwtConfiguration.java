package uk.co.calnono.auth.pf.tools.httpclient.configuration;

import com.pingidentity.access.KeyAccessor;

import java.time.Clock;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Configuration for JWT token parameters passed by the httpclient.
 */
@EqualsAndHashCode
@ToString
@Builder(builderMethodName = "")
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
public final class PfHttpClientJwtConfiguration {
	/**
	 * Defaults, in seconds, for expirationInSeconds and clockToleranceInSeconds; builder(keyAlias,
	 * clientID) applies these and the string defaults below.
	 */
	public static final int DEFAULT_EXPIRATION = 30;
	public static final int DEFAULT_CLOCK_TOLERANCE = 10;
	public static final String DEFAULT_ENV = "internet";
	public static final String DEFAULT_VER = "1.5.0:sanuk";
	public static final String DEFAULT_ISS = "DevCloudAuth";
	public static final String DEFAULT_ENT = "retail";
	public static final String DEFAULT_REP = "AbbeyEbanking";
	public static final String DEFAULT_KID = "DevCloudAuth_1";
	// alias which can be used to look up a key certificate in the default keystore
	private final String keyAlias;
	// identification string of the client
	private final String clientID;
	// The 'kid' is an identifier for the key used to sign the token.
	private final String kid;
	// The 'ver' is used to identify the version of the tool that is being used to generate the request.
	private final String ver;
	// lifetime of the JWT, used for its exp claim
	private final int expirationInSeconds;
	// Tolerance period in which the jwt should still be accepted
	private final int clockToleranceInSeconds;
	// issuer of the JWT
	private final String iss;
	// Name referring to the location of the Client
	private final String env;
	// entity the client belongs to
	private final String ent;
	// value of the 'rep' claim
	private final String rep;
	// clock to use for expiration. By default, use the system zone clock
	private final Clock clock;
	// accessor which holds the keys loaded from pingfederate
	private final KeyAccessor keyAccessor;

	/**
	 * Get builder supplying a keyAlias and clientID, with other parameters defaulted
	 * @param keyAlias alias which can be used to look up a key certificate in the default keystore
	 * @param clientID identification string of the client
	 * @return the builder supplying default values
	 */
	public static PfHttpClientJwtConfiguration.PfHttpClientJwtConfigurationBuilder builder(String keyAlias, String clientID) {
		// The empty builderMethodName stops Lombok from generating a no-argument builder(), and
		// the constructor is private, so instances come only from this method. Every field except
		// keyAlias and clientID starts at its default and can be overridden on the returned
		// builder before build(). Each call gets its own new KeyAccessor.
		return new PfHttpClientJwtConfigurationBuilder()
			.keyAlias(keyAlias)
			.clientID(clientID)
			.expirationInSeconds(DEFAULT_EXPIRATION)
			.clockToleranceInSeconds(DEFAULT_CLOCK_TOLERANCE)
			.env(DEFAULT_ENV)
			.ver(DEFAULT_VER)
			.iss(DEFAULT_ISS)
			.ent(DEFAULT_ENT)
			.rep(DEFAULT_REP)
			.kid(DEFAULT_KID)
			.clock(Clock.systemDefaultZone())
			.keyAccessor(new KeyAccessor());
	}
}
