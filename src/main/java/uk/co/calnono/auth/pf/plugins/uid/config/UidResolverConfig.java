/*
 * Reads the adapter configuration once into an immutable holder with the evaluation endpoint, the
 * personal-id expression, the JWT scope list and the HTTP client configuration. That configuration
 * adds a client-id header, timeout, retries, JWT authentication and, only when a proxy host is
 * set, a proxy.
 */
package uk.co.calnono.auth.pf.plugins.uid.config;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang.StringUtils;
import org.sourceid.saml20.adapter.conf.Configuration;

import uk.co.calnono.auth.pf.tools.httpclient.auth.PfAuthTypes;
import uk.co.calnono.auth.pf.tools.httpclient.configuration.PfHttpClientConfiguration;

@Data
public final class UidResolverConfig {

	private final String endpoint;
	private final PfHttpClientConfiguration httpConfig;
	private final String personalIdRegexp;
	private final List<String> scopes;

	public UidResolverConfig(final Configuration cfg) throws IOException {
		// A fixed path is appended to the configured base, so a base value B becomes
		// B/request/personal-id/evaluation.
		this.endpoint = cfg.getFieldValue(UidResolverDescriptor.PID_EVALUATION_ENDPOINT) 
				+ "/request/personal-id/evaluation";
		this.personalIdRegexp = cfg.getFieldValue(UidResolverDescriptor.PERSONAL_ID_REGEXP);

		String clientId = cfg.getFieldValue(UidResolverDescriptor.CLIENT_ID);
		int timeout = cfg.getIntFieldValue(UidResolverDescriptor.TIMEOUT);
		int retry = cfg.getIntFieldValue(UidResolverDescriptor.RETRY);

		String proxyHost = cfg.getFieldValue(UidResolverDescriptor.PROXY_HOSTNAME);
		// The port is read only when a host is set, the only case where it is used; it may be
		// left empty otherwise.
		int proxyPort = StringUtils.isNotBlank(proxyHost) ? cfg.getIntFieldValue(UidResolverDescriptor.PROXY_PORT) : 0;

		String scopes = cfg.getFieldValue(JwtAuthConfigDescriptor.JWT_SCOPE);
		// Splitting on commas with surrounding whitespace turns "scope1, scope2 ,scope3" into
		// [scope1, scope2, scope3]; the list has a fixed size.
		this.scopes = Arrays.asList(scopes.split("\\s*,\\s*"));

		// The JWT settings come from the same Configuration through composeJwtAuthConfig.
		PfHttpClientConfiguration.PfHttpClientConfigurationBuilder builder = PfHttpClientConfiguration.PfHttpClientConfigurationBuilder.builder()
				.setDefaultHeaders(Map.of("X-IBM-Client-ID", clientId))
				.setTimeout(timeout)
				.setRetryConfiguration(retry)
				.setAuthentication(PfAuthTypes.JWT, JwtAuthConfigDescriptor.composeJwtAuthConfig(cfg));
		// The proxy is set only when a host is given; the port of 0 used in the other case is
		// never passed.
		if(StringUtils.isNotBlank(proxyHost)) {
			builder.setProxy(proxyHost, proxyPort);
		}

		httpConfig = builder.build();
	}
}
