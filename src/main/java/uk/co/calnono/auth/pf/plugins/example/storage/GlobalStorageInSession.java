/*
 * Implements GlobalStorage by passing each set, get and remove straight to a KeyValueStateSupport,
 * which is created on the first storage call and reused for every later call on this instance.
 */
package uk.co.calnono.auth.pf.plugins.example.storage;

import org.sourceid.saml20.adapter.state.KeyValueStateSupport;

public class GlobalStorageInSession implements GlobalStorage {
	/**
	 * Null until the first call to getKeyValueStateSupport.
	 */
	private KeyValueStateSupport keyValueStateSupport;

	private KeyValueStateSupport getKeyValueStateSupport() {

		if (keyValueStateSupport == null)
			keyValueStateSupport = new KeyValueStateSupport();

		return keyValueStateSupport;

	}

	
	@Override
	public void setValue(String key, Object value) {
		getKeyValueStateSupport().setValue(key, value);
	}

	@Override
	public Object getValue(String key) {
		return getKeyValueStateSupport().getValue(key);
	}
	
	@Override
	public Object removeValue(String key) {
		return getKeyValueStateSupport().removeValue(key);
	}

}
