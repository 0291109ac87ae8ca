/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.domain;

import java.util.Set;

/** A configured IdP adapter instance, as the administration knows it. */
public class IdpAuthnAdapterInstance {

    private final String id;
    private final String name;
    private final AttributeContract attributeContract;

    public IdpAuthnAdapterInstance(String id, String name, Set<String> attributeNames) {
        this.id = id;
        this.name = name;
        this.attributeContract = new AttributeContract(attributeNames);
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public AttributeContract getAttributeContract() { return attributeContract; }

    public static class AttributeContract {
        private final Set<String> attributeNames;

        public AttributeContract(Set<String> attributeNames) {
            this.attributeNames = attributeNames;
        }

        public Set<String> getAllAttributeNames() { return attributeNames; }
    }
}
