/*
 * Collects HTTP client settings into one immutable value: timeout, retries, proxy, user agent,
 * client TLS key material, default headers, connection pool limits and request authentication. The
 * nested builder can only be obtained through builder(), which loads pfhttpclient.properties from
 * the classpath and fills timeout, user agent, retries and pool limits from it, falling back to
 * built-in values for missing keys. Setters then override fields fluently. build() copies the
 * builder's fields into the value and substitutes PfNoAuth when no authentication was chosen.
 */
package uk.co.calnono.auth.pf.tools.httpclient.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.experimental.FieldDefaults;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.message.BasicHeader;
import org.apache.http.ssl.SSLContexts;

import uk.co.calnono.auth.pf.tools.httpclient.auth.PfApiAuthentication;
import uk.co.calnono.auth.pf.tools.httpclient.auth.PfAuthTypes;
import uk.co.calnono.auth.pf.tools.httpclient.auth.PfJwtAuthentication;
import uk.co.calnono.auth.pf.tools.httpclient.auth.PfNoAuth;

/**
 * Single point of configuration for all settings and all ways to authenticate the client.
 * Use the fluent {@link PfHttpClientConfigurationBuilder} to construct this
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class PfHttpClientConfiguration {
    int timeout;
    PfHttpClientRetryConfiguration retryConfiguration;
    HttpHost proxy;
    String userAgent;
    SSLContext sslContext;
    List<Header> defaultHeaders;
    PfConnectionPoolConfiguration connectionPoolConfiguration;
    PfApiAuthentication auth;
    Clock clock;

    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class PfHttpClientConfigurationBuilder {
        int timeout;
        PfHttpClientRetryConfiguration retryConfiguration;
        HttpHost proxy;
        String userAgent;
        SSLContext sslContext;
        List<Header> defaultHeaders;
        /**
         * Status codes handed to every retry configuration this builder creates; the same list
         * instance is passed each time.
         */
        final ArrayList<Integer> errorCodes = new ArrayList<>(Arrays.asList(408, 413, 429, 500, 502, 503, 504, 521, 522, 524));
        PfConnectionPoolConfiguration connectionPoolConfiguration;
        PfApiAuthentication auth;
        final Properties properties = new Properties();
        /**
         * No setter replaces this, so built configurations carry the system clock in the default
         * zone.
         */
        final Clock clock = Clock.systemDefaultZone();

        private PfHttpClientConfigurationBuilder() {
        }

        /**
         * Factory method to get an instance with some default properties on it.
         * All timeouts default to 2000 milliseconds
         *
         * @return a partially filled out builder instance
         * @throws IOException if cannot load the properties resources file, it needs to be on classpath
         */
        public static PfHttpClientConfigurationBuilder builder() throws IOException {
            PfHttpClientConfigurationBuilder builder = new PfHttpClientConfigurationBuilder();
            try (InputStream stream = PfHttpClientConfigurationBuilder.class.getClassLoader().getResourceAsStream("pfhttpclient.properties")) {
                builder.properties.load(stream);
            }

            // Timeout is set before retries because setRetryConfiguration reads the current
            // timeout.
            builder.setTimeout(Integer.parseInt(builder.properties.getProperty("pfhttpclient.timeout", "2000")));
            // The user agent joins the artifactId and version entries of the same resource with a
            // hyphen; neither entry has a fallback.
            builder.setUserAgent(builder.properties.getProperty("artifactId") + "-" + builder.properties.getProperty("version"));
            builder.setRetryConfiguration(Integer.parseInt(builder.properties.getProperty("pfhttpclient.max-retries", "2")));
            // Pool values are read in constructor order: max total, max per route, inactivity
            // before validation in ms, and keep-alive in ms, with defaults 100, 100, 1000 and
            // 5000.
            builder.connectionPoolConfiguration = new PfConnectionPoolConfiguration(
                    Integer.parseInt(builder.properties.getProperty("pfhttpclient.connections.pool.max-total", "100")),
                    Integer.parseInt(builder.properties.getProperty("pfhttpclient.connections.pool.max-route", "100")),
                    Integer.parseInt(builder.properties.getProperty("pfhttpclient.connections.pool.max-inactivity", "1000")),
                    Integer.parseInt(builder.properties.getProperty("pfhttpclient.connections.pool.max-keep-alive", "5000")));

            return builder;
        }

        /**
         * Build the {@link PfHttpClientConfiguration} with provided properties
         * @return the build {@link PfHttpClientConfiguration}
         */
        public PfHttpClientConfiguration build() {
            // Defaulting here keeps auth non-null in every built configuration; proxy, SSL context
            // and default headers stay null unless their setters ran.
            if (this.auth == null) {
                this.auth = new PfNoAuth();
            }
            return new PfHttpClientConfiguration(timeout, retryConfiguration, proxy, userAgent, sslContext, defaultHeaders, connectionPoolConfiguration, auth, clock);
        }

        /**
         * Sets the HTTP timeout
         * @param timeout milliseconds
         * @return Fluent builder
         */
        public PfHttpClientConfigurationBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * Sets the number of retries
         * @param maxRetries number of maximum retries
         * @return Fluent builder
         */
        public PfHttpClientConfigurationBuilder setRetryConfiguration(int maxRetries) {
            // The timeout is captured at this point, so a later setTimeout only reaches retries
            // once this method is called again.
            this.retryConfiguration = new PfHttpClientRetryConfiguration(maxRetries, timeout, errorCodes);
            return this;
        }

        public PfHttpClientConfigurationBuilder setProxy(String proxy, int port) {
            this.proxy = new HttpHost(proxy, port);
            return this;
        }

        public PfHttpClientConfigurationBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /**
         * Loads the keystore as a classpath resource, not a file path, and uses the one password
         * both to open the store and to recover its private keys. Only key material is loaded into
         * the SSL context, so it supplies the client's own credentials; no trust material is added
         * here.
         */
        public PfHttpClientConfigurationBuilder setSslContext(String path, String password, String keystoreType)
                throws KeyStoreException, CertificateException, IOException,
                NoSuchAlgorithmException, UnrecoverableKeyException, KeyManagementException {

            PfHttpClientKeystoreConfiguration keystore = new PfHttpClientKeystoreConfiguration(path, password, keystoreType);

            ClassLoader classLoader = getClass().getClassLoader();
            KeyStore keyStore = KeyStore.getInstance(keystore.getKeystoreType());
            try (InputStream keyStoreStream = classLoader.getResourceAsStream(keystore.getPath())) {
                keyStore.load(keyStoreStream, keystore.getPassword().toCharArray());
            }

            this.sslContext = SSLContexts.custom()
                    .loadKeyMaterial(keyStore, keystore.getPassword().toCharArray())
                    .build();
            return this;
        }

        /**
         * Each map entry becomes one BasicHeader, in the map's iteration order; the list replaces,
         * rather than extends, any headers set earlier.
         */
        public PfHttpClientConfigurationBuilder setDefaultHeaders(Map<String, String> headers) {
            List<Header> customHeaders = new ArrayList<>(headers.size());
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                customHeaders.add(new BasicHeader(entry.getKey(), entry.getValue()));
            }
            this.defaultHeaders = customHeaders;
            return this;
        }

        /**
         * Only JWT uses the config object, which must then be a PfHttpClientJwtConfiguration;
         * every other value, including null, selects PfNoAuth and ignores config.
         */
        public PfHttpClientConfigurationBuilder setAuthentication(PfAuthTypes authentication, Object config) {
            if (authentication == PfAuthTypes.JWT) {
                PfHttpClientJwtConfiguration jwtConfig = (PfHttpClientJwtConfiguration) config;
                // Constructing PfJwtAuthentication fetches the signing key immediately, so key
                // problems surface at this call.
                this.auth = new PfJwtAuthentication(jwtConfig);
            } else {
                this.auth = new PfNoAuth();
            }
            return this;
        }

    }

}
