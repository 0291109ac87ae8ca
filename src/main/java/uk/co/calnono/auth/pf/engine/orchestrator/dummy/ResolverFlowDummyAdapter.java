/*
 * Supplies a fixed authentication flow definition by copying the JSON text an admin entered into
 * the adapter context under the FLOW attribute. createAdapterFlow registers a single state that is
 * both initial and success, so each run goes straight to flowState and finishes there.
 * getAdapterDescriptor builds the admin form whose text area holds that JSON, and declares FLOW as
 * the one contract attribute. The stored value is the raw configured string, not a parsed object.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.dummy;

import java.util.HashSet;
import java.util.Set;

import lombok.extern.apachecommons.CommonsLog;

import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.TextAreaFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

import uk.co.calnono.auth.pf.engine.AbstractStateAdapter;
import uk.co.calnono.auth.pf.engine.AdapterFlow;
import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.orchestrator.config.JsonFlowValidator;

@CommonsLog
public class ResolverFlowDummyAdapter extends AbstractStateAdapter {
    public static final String ADAPTER_DESC = "Dummy Adapter that always return a fixed Flow definition.";
    /**
     * Serves as both the form field's label and the key flowState reads the value back with, so
     * changing it renames the field itself.
     */
    public static final String FLOW_FIELD = "Flow Definition";
    public static final String FLOW_FIELD_DESC = "A JSON flow definition that describe the auth path.";
    /**
     * Template shown in the admin field; the angle-bracket values are placeholders to be replaced
     * with real step and adapter IDs.
     */
    public static final String FLOW_FIELD_DEFAULT =
            "{    \"initialStep\":\"<Step ID>\",   \"steps\": {\n" +
                    "       \"<Step ID>\": {\n" +
                    "           \"adapterId\": \"<Adapter ID>\",\n" +
                    "           \"success\": \"SUCCESS\",\n" +
                    "           \"failure\": \"FAIL\",\n" +
                    "           \"actions\": [" +
                    "           {" +
                    "               \"target\": \"<Target the adapter ends with>\"," +
                    "               \"stepId\": \"<Target Step ID>\"" +
                    "           }]" +
                    "       }}}";
    public static final String ATTR_FLOW = "FLOW";

    @Override
    public AdapterFlow createAdapterFlow() {
        // Both calls name "SUCCESS", so the flow starts in its success state and runs flowState
        // once; the two names must match or the initial state would point at a state not
        // registered here.
        return adapterFlowBuilder()
                .initialStateIs("SUCCESS")
                .withSuccessState("SUCCESS", this::flowState)
                .build();
    }

    private Void flowState(ServletContext srvCtx, AdapterContext adpCtx) {
        log.info("Inside Flow State in ResolverFlowDummyAdapter");
        // Stores the text exactly as configured, so readers of FLOW get a JSON string; its content
        // was checked only by the validators attached to the field in getAdapterDescriptor.
        adpCtx.saveAttribute(ATTR_FLOW, config().getFieldValue(FLOW_FIELD));
        log.info("Attributes " + adpCtx.getAttributeMap());
        return null;
    }

    @Override
    public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
        AdapterConfigurationGuiDescriptor guiDescriptor =
                new AdapterConfigurationGuiDescriptor(ADAPTER_DESC);

        TextAreaFieldDescriptor flowJSON = new TextAreaFieldDescriptor(
                FLOW_FIELD,
                FLOW_FIELD_DESC,
                20,
                18
        );

        // An empty field fails the required check, while checking the JSON content is left to
        // JsonFlowValidator.
        flowJSON.addValidator(new RequiredFieldValidator());
        flowJSON.addValidator(new JsonFlowValidator());
        flowJSON.setDefaultValue(FLOW_FIELD_DEFAULT);

        guiDescriptor.addField(flowJSON);

        // The contract names the attributes this adapter exposes; it must list the same key that
        // flowState saves, here ATTR_FLOW.
        Set<String> contract = new HashSet<>();
        contract.add(ATTR_FLOW);
        return new IdpAuthnAdapterDescriptor(this,
                "Resolver Flow Dummy Adapter",
                contract,
                true,
                guiDescriptor,
                false);
    }
}
