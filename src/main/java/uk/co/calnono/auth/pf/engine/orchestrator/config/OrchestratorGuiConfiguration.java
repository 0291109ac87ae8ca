/*
 * Builds the adapter descriptor: its display name, an attribute contract holding only the uid
 * attribute, the configuration screen and a version string. The screen has two pairs of fields,
 * each an adapter picker followed by an attribute drop-down. Each drop-down starts with a single
 * placeholder option and is refilled by a FillAttributesSelectCallback registered for its pair,
 * which reads the adapter chosen in the saved configuration. All four fields carry a
 * RequiredFieldValidator.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.config;

import com.pingidentity.sdk.IdpAuthenticationAdapterV2;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.apachecommons.CommonsLog;

import org.sourceid.saml20.adapter.gui.AbstractSelectionFieldDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.SelectFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

import uk.co.calnono.auth.pf.tools.version.PfAdapterVersionReader;

/**
 * The Orchestrator configuration GUI.
 */
@CommonsLog
public class OrchestratorGuiConfiguration {
	public static final String ADAPTER_NAME = "Orchestrator Adapter";
    /**
     * These field names are also the ids the pre-render callbacks use to read the saved adapter
     * choice and to find the drop-down to fill.
     */
    public static final String UID_RESOLVER_FIELD = "UID resolver";
    public static final String UID_RESOLVER_FIELD_DESC = "An instance of Adapter that process the needed step to obtain the User unique Identifier." + 
    		" This Adapter will be call whenever the flow lose the UID like at the start of the Auth flow or as a result of a Reset/Change user action.";
    public static final String UID_RESOLVER_ATTR_FIELD = "UID attribute";
    public static final String UID_RESOLVER_ATTR_FIELD_DESC = " The UID resolver should return the user id in some attribute, choose the name of this attribute here.";
    public static final String FLOW_RESOLVER_FIELD = "Flow resolver";
    public static final String FLOW_RESOLVER_FIELD_DESC = "An instance of Adapter that process the needed step to deduce the Authentication/Authorization flow definition." +
    		" This Adapter will be call normally after new UID is resolved.";
    public static final String FLOW_RESOLVER_ATTR_FIELD = "Flow attribute";
    public static final String FLOW_RESOLVER_ATTR_FIELD_DESC = "The flow resolver should return the flow value in some attribute, choose the name of this attribute here.";
    /**
     * Saving comes first because the callbacks read the adapter ids from the stored configuration,
     * not from unsaved picker choices.
     */
    public static final String INTRODUCTION_TEXT = "This Adapter orchestrate complex flows using a graph as description of the flow." + 
    		" For fill the drop downs 'UID attribute' and 'Flow attribute' first select values for the 'UID resolver' and 'Flow resolver' and click on 'Save'.";
    /**
     * This is the only name in the attribute contract that createAttributeContract returns.
     */
    public static final String ATTR_UID = "uid";
	
    /**
     * Creates the adapter descriptor.
     *
     * @param adapter The adapter
     * @return The descriptor
     */
    public IdpAuthnAdapterDescriptor getAdapterDescriptor(IdpAuthenticationAdapterV2 adapter) {
        // The contract and the GUI descriptor are built anew on every call, so callers never share
        // them.
        return new IdpAuthnAdapterDescriptor(
                adapter,
                ADAPTER_NAME,
                createAttributeContract(),
                true,
                getGuiDescriptor(),
                false,
                PfAdapterVersionReader.getVersion()
        );
    }

    /**
     * Creates the GUI descriptor of the very config.
     *
     * @return the descriptor.
     */
    public AdapterConfigurationGuiDescriptor getGuiDescriptor() {
    	//drop-down UID
    	AdapterSelectFieldDescriptor uidResolver= new AdapterSelectFieldDescriptor(UID_RESOLVER_FIELD, UID_RESOLVER_FIELD_DESC);
    	uidResolver.addValidator(new RequiredFieldValidator());
    	// Until the callback runs with a saved, existing UID resolver, this single option with an
    	// empty value is all the drop-down offers.
    	SelectFieldDescriptor uidAttr= new SelectFieldDescriptor(UID_RESOLVER_ATTR_FIELD, UID_RESOLVER_ATTR_FIELD_DESC, List.of(new AbstractSelectionFieldDescriptor.OptionValue(" Select 'UID resolver' First", "")));
    	// The label is set to the same string as the field name.
    	uidAttr.setLabel(UID_RESOLVER_ATTR_FIELD);
    	uidAttr.addValidator(new RequiredFieldValidator());
    	
    	//drop-down Flow
    	AdapterSelectFieldDescriptor flowResolver = new AdapterSelectFieldDescriptor(FLOW_RESOLVER_FIELD,FLOW_RESOLVER_FIELD_DESC);
    	flowResolver.addValidator(new RequiredFieldValidator());
    	
    	// This mirrors the UID drop-down, with its own placeholder that points at the flow
    	// resolver.
    	SelectFieldDescriptor flowAttr= new SelectFieldDescriptor(FLOW_RESOLVER_ATTR_FIELD, FLOW_RESOLVER_ATTR_FIELD_DESC, List.of(new AbstractSelectionFieldDescriptor.OptionValue(" Select 'Flow resolver' First", "")));
    	flowAttr.setLabel(FLOW_RESOLVER_ATTR_FIELD);
    	flowAttr.addValidator(new RequiredFieldValidator());
    	
    	AdapterConfigurationGuiDescriptor guiDescriptor = new AdapterConfigurationGuiDescriptor(INTRODUCTION_TEXT);
    	// Each resolver is added just before the attribute drop-down that depends on it.
    	guiDescriptor.addField(uidResolver);
    	guiDescriptor.addField(uidAttr);
    	
    	guiDescriptor.addField(flowResolver);
    	guiDescriptor.addField(flowAttr);
    	
    	// On each render, if the saved UID resolver names an existing adapter instance, this
    	// drop-down's placeholder gives way to SELECT_ONE followed by that adapter's attribute
    	// names; the next line does the same for the flow pair.
    	guiDescriptor.addPreRenderCallback(new FillAttributesSelectCallback(UID_RESOLVER_FIELD, UID_RESOLVER_ATTR_FIELD));
    	guiDescriptor.addPreRenderCallback(new FillAttributesSelectCallback(FLOW_RESOLVER_FIELD, FLOW_RESOLVER_ATTR_FIELD));
    	
        return guiDescriptor;
    }

    /**
     * Creates the attribute contract.
     *
     * @return The attribute contract.
     */
    public Set<String> createAttributeContract() {
        // A new mutable set is returned on each call, so callers cannot alter a shared contract.
        var attrNames = new HashSet<String>();
        attrNames.add(ATTR_UID);
        return attrNames;
    }
}
