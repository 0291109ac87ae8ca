/*
 * Returns a fixed user ID from configuration: its single state copies the admin-set UID value into
 * the adapter context under the UID attribute. createAdapterFlow registers one state that is both
 * initial and success, so every run ends after uidState, whatever the request holds.
 * getAdapterDescriptor builds a one-field admin form requiring that value and declares UID as the
 * contract.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.dummy;

import java.util.HashSet;
import java.util.Set;

import lombok.extern.apachecommons.CommonsLog;

import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

import uk.co.calnono.auth.pf.engine.AbstractStateAdapter;
import uk.co.calnono.auth.pf.engine.AdapterFlow;
import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;

@CommonsLog
public class ResolverUIDDummyAdapter extends AbstractStateAdapter {
    public static final String ADAPTER_DESC = "Dummy Adapter that always return as UID the configured value.";
    /**
     * Equal to ATTR_UID in text but used differently: this keys the configuration field, while
     * ATTR_UID names the context attribute and contract entry.
     */
    public static final String UID_FIELD = "UID";
    public static final String UID_FIELD_DESC = "A fixed UID that will be returned when using this adapter.";
    public static final String ATTR_UID = "UID";

    @Override
    public AdapterFlow createAdapterFlow() {
        // The initial state and the success state share the name "SUCCESS", so the flow starts
        // already in its final state.
        return adapterFlowBuilder()
                .initialStateIs("SUCCESS")
                .withSuccessState("SUCCESS", this::uidState)
                .build();
    }

    private Void uidState(ServletContext srvCtx, AdapterContext adpCtx) {
        log.info("Inside UID State in ResolverUIDDummyAdapter");
        // Each run saves the same configured string, so every user passing through this adapter
        // gets the same UID.
        adpCtx.saveAttribute(ATTR_UID, config().getFieldValue(UID_FIELD));
        log.info("Attributes " + adpCtx.getAttributeMap());
        return null;
    }

    @Override
    public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
        AdapterConfigurationGuiDescriptor guiDescriptor =
                new AdapterConfigurationGuiDescriptor(ADAPTER_DESC);

        TextFieldDescriptor uidField = new TextFieldDescriptor(
                UID_FIELD,
                UID_FIELD_DESC);

        // Rejects an empty field, so the value saved by uidState comes from a field that cannot be
        // left blank.
        uidField.addValidator(new RequiredFieldValidator());

        guiDescriptor.addField(uidField);

        Set<String> contract = new HashSet<>();
        contract.add(ATTR_UID);
        return new IdpAuthnAdapterDescriptor(this,
                "Resolver UID Dummy Adapter",
                contract,
                true,
                guiDescriptor,
                false);
    }
}
