/*
 * A string-keyed store of arbitrary objects shared between plugin components such as
 * NotificationHandler.
 */
package uk.co.calnono.auth.pf.plugins.example.storage;

public interface GlobalStorage {
	public void setValue(String key, Object value);

	public Object getValue(String key);
	
	public Object removeValue(String key);
}
