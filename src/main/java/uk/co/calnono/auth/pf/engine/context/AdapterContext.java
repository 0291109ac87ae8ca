/*
 * Serializable holder for one adapter's progress across requests: a current state name plus two
 * string-keyed maps, one for attributes and one for adapter data. The no-arg constructor starts
 * with empty maps and a null state, so emptyCurrentState() reports true until setCurrentState is
 * called with a non-null value.
 */
package uk.co.calnono.auth.pf.engine.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.ToString;

@ToString
public class AdapterContext implements Serializable {
    private static final long serialVersionUID = 6002387578498424057L;
    private String currentState;
    private final Map<String, Object> attributeMap;
    private final Map<String, Object> adapterData;

    public AdapterContext() {
        this.currentState = null;
        this.attributeMap = new HashMap<>();
        this.adapterData = new HashMap<>();
    }

    /**
     * The given maps are kept as passed, not copied, so the caller's later changes show up here,
     * and a null map makes the matching save and get methods throw.
     */
    public AdapterContext(final String currentState, final Map<String, Object> attributeMap,
                          final Map<String, Object> adapterData) {
        this.currentState = currentState;
        this.attributeMap = attributeMap;
        this.adapterData = adapterData;
    }

    public boolean emptyCurrentState() {
        return currentState == null;
    }

    public String getCurrentState() {
        return this.currentState;
    }

    public void setCurrentState(final String currentState) {
        this.currentState = currentState;
    }

    public Map<String, Object> getAttributeMap() {
        return attributeMap;
    }

    /**
     * Returns the value the key held before, or null if it had none.
     */
    public Object saveAttribute(final String key, final Object value) {
        return attributeMap.put(key, value);
    }

    public Object getAttribute(final String key) {
        return attributeMap.get(key);
    }

    public Object saveData(final String key, final Object value) {
        return adapterData.put(key, value);
    }

    public Object getData(final String key) {
        return adapterData.get(key);
    }
}
