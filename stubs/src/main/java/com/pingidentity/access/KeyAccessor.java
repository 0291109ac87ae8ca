/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package com.pingidentity.access;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

/** Serves the signing key pairs of the key store that the host was given. */
public class KeyAccessor {

    private static KeyStore keyStore;
    private static char[] password;

    public static void setKeyStore(KeyStore store, String storePassword) {
        keyStore = store;
        password = storePassword.toCharArray();
    }

    public KeyStore.PrivateKeyEntry getDsigKeypair(String alias) {
        try {
            if (keyStore == null || !keyStore.isKeyEntry(alias)) {
                throw new IllegalArgumentException("No signing key pair under the alias '" + alias + "'");
            }
            return (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(password));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
