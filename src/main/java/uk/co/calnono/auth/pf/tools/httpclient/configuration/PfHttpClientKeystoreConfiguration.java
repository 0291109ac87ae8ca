package uk.co.calnono.auth.pf.tools.httpclient.configuration;

import lombok.Value;

/**
 * The key store whose key the client presents in TLS: its class path location, password and type.
 */
@Value
public class PfHttpClientKeystoreConfiguration {

    String path;

    String password;

    String keystoreType;
}
