/*
 * Fills an attribute drop-down on the adapter configuration screen, just before it renders, with
 * the attribute names of the authentication adapter instance chosen in a paired field. The
 * constructor binds the id of an adapter-picker field to the id of an attribute drop-down. At
 * render time, callback reads the adapter id from the configuration, looks the instance up through
 * the management factory and replaces the drop-down's options. OrchestratorGuiConfiguration
 * registers one instance for each resolver and attribute pair.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.config;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.apachecommons.CommonsLog;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.AbstractSelectionFieldDescriptor;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.SelectFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.event.PreRenderCallback;
import org.sourceid.saml20.adapter.gui.event.PreRenderUtil;
import org.sourceid.saml20.domain.IdpAuthnAdapterInstance;
import org.sourceid.saml20.domain.mgmt.AdapterManager;
import org.sourceid.saml20.domain.mgmt.MgmtFactory;

@CommonsLog
public class FillAttributesSelectCallback implements PreRenderCallback{
	private final String adapterFieldId;
	private final String attributeFieldId;
    public FillAttributesSelectCallback(String adapterFieldId, String attributeFieldId) {
    	this.adapterFieldId = adapterFieldId;
    	this.attributeFieldId = attributeFieldId;
    }
    @Override
    public void callback(List<FieldDescriptor> fields, List<FieldDescriptor> advancedFields, List<TableDescriptor> tables, Configuration config) {
        // The id comes from the configuration passed in, not from the field descriptors, so a
        // picker choice counts only once it has been saved.
        String adapterId = config.getFieldValue(adapterFieldId);
        log.debug("Adapter id is: " + adapterId);
        if (adapterId != null) {
            AdapterManager adapterManager = MgmtFactory.getAdapterManager();
            IdpAuthnAdapterInstance instance = adapterManager.getIdpAuthnAdapterInstance(adapterId);
            log.debug("Adapter instance: " + instance);
            // An id that matches no adapter instance leaves the drop-down with the options it
            // already had.
            if (instance != null) {
                    Set<String> attributes = instance.getAttributeContract().getAllAttributeNames();
                    log.debug("Adapter attributes size: " + attributes.size());
                    // Each attribute name serves as both label and value, and the order follows
                    // the Set's iteration order, which a Set does not fix.
                    List<AbstractSelectionFieldDescriptor.OptionValue> optionValues = attributes.stream()
                    		.map(el -> new AbstractSelectionFieldDescriptor.OptionValue(el, el))
                    		.collect(Collectors.toList());
                    // Index 0 puts the SELECT_ONE placeholder ahead of every real attribute name.
                    optionValues.add(0, SelectFieldDescriptor.SELECT_ONE);
                    SelectFieldDescriptor attrSelect = (SelectFieldDescriptor) PreRenderUtil.findField(fields, attributeFieldId);
                    attrSelect.setOptionValues(optionValues);
            }
        }
    }
}
