package uk.co.calnono.auth.pf.plugins.example.storage;

import org.sourceid.saml20.adapter.state.KeyValueStateSupport;

public class GlobalStorageInSession implements GlobalStorage {
	private KeyValueStateSupport keyValueSS;

	private KeyValueStateSupport getkeyValueSS() {

		if (keyValueSS == null)
			keyValueSS = new KeyValueStateSupport();

		return keyValueSS;

	}

	
	@Override
	public void setValue(String key, Object value) {
		getkeyValueSS().setValue(key, value);
	}

	@Override
	public Object getValue(String key) {
		return getkeyValueSS().getValue(key);
	}
	
	@Override
	public Object removeValue(String key) {
		return getkeyValueSS().removeValue(key);
	}

}
