/*
 * A load-testing adapter built on AbstractStateAdapter's state-machine flow. The flow starts in
 * MOCK_STATE, whose handler only returns the adapter instance ID; the client then submits
 * submitMockAction. That action sends a GET to the configured mock endpoint: on status 200 it
 * stores a random UUID as the subject attribute and emits OK, leading to the default success
 * state, while an I/O or URI failure emits KO, leading to the default failure state. configure
 * must run first, since it builds the HTTP client and reads the endpoint that every action uses.
 */
package uk.co.calnono.auth.pf.plugins.mock;

import com.pingidentity.sdk.api.authn.common.CommonErrorSpec;
import com.pingidentity.sdk.api.authn.exception.AuthnErrorException;
import com.pingidentity.sdk.api.authn.spec.AuthnErrorDetailSpec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.Value;
import lombok.extern.apachecommons.CommonsLog;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.HttpURLValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

import uk.co.calnono.auth.pf.engine.AbstractStateAdapter;
import uk.co.calnono.auth.pf.engine.AdapterFlow;
import uk.co.calnono.auth.pf.engine.action.ActionEvent;
import uk.co.calnono.auth.pf.engine.context.AdapterContext;
import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.ping.PfCommons;
import uk.co.calnono.auth.pf.tools.httpclient.PfHttpClient;
import uk.co.calnono.auth.pf.tools.httpclient.configuration.PfHttpClientConfiguration;
import uk.co.calnono.auth.pf.tools.httpclient.model.ResponseObject;
import uk.co.calnono.auth.pf.tools.version.PfAdapterVersionReader;

@CommonsLog
public class DummyLoadAdapter extends AbstractStateAdapter {

    private static final String ADAPTER_NAME = "Load Test Dummy Adapter";
    private static final String INTRODUCTION_TEXT = "This adaopter is juts a dummy created to allow execute a load test" +
            "against PF installation.";

    /**
     * The only attribute in the adapter contract; submitMockAction sets it on success.
     */
    public static final String SUBJECT_ATTRIBUTE = "subject";

    /**
     * Name of the flow's initial state, registered in createAdapterFlow.
     */
    public static final String MOCK_STATE = "MOCK_STATE";
    private static final String MOCK_STATE_DESC = "Just a state to stop the flow and make the test client send a request";

    /**
     * Action a client must send while in MOCK_STATE to trigger the call to the mock API.
     */
    public static final String MOCK_ACTION = "submitMockAction";
    private static final String MOCK_ACTION_DESC = "Just a mock action to let the test client send data.";

    /**
     * Configuration field label, also the key configure reads the endpoint URL with.
     */
    public static final String MOCK_API_ENDPOINT = "Mock API endpoint";
    private static final String MOCK_API_ENDPOINT_DESC = "The endpoint of Mock API that will be call when the adapter recieve a" +
            "'submitMockAction' from the client.";

    /**
     * Built in configure and shared by every submitMockAction call on this adapter instance.
     */
    private PfHttpClient client;

    /**
     * Read once in configure; every later action calls this same URL until the adapter is
     * reconfigured.
     */
    private String mockEndpoint;

    @Override
    public AdapterFlow createAdapterFlow() {

        // The first done() closes the action and the second closes MOCK_STATE, returning to the
        // top-level builder before the default success and failure states are added.
        return adapterFlowBuilder()

                // Initial state
                .initialStateIs(MOCK_STATE)
                .withState(MOCK_STATE, MOCK_STATE_DESC)
                .withHandler(MockStateModel.class, this::mockState)
                .withAction(MOCK_ACTION, MOCK_ACTION_DESC)
                .withHandler(MockActionModel.class, this::submitMockAction)
                .hasEventToSuccess(ActionEvent.OK)
                .hasEventToError(ActionEvent.KO)
                .done()
                .done()



                // Default OK and KO states
                .withDefaultSuccessState()
                .withDefaultFailureState("Error in load test Dummy")

                .build();
    }

    /**
     * Reads no request input, so it returns the same model, holding only the instance ID, each
     * time the state is shown.
     */
    private MockStateModel mockState(ServletContext srvCtx, AdapterContext adpCtx) {

        return new MockStateModel(srvCtx.getAdapterInstanceId());
    }

    /**
     * The submitted MockActionModel is never read; the outcome depends only on the mock API call.
     */
    private ActionEvent submitMockAction(ServletContext srvCtx, AdapterContext adpCtx, MockActionModel input) throws AuthnErrorException {

        try {
            // Only the endpoint varies between calls; the remaining arguments are two empty maps
            // and null.
            ResponseObject response = client.get(mockEndpoint, Map.of(), Map.of(), null);
            log.info("Get response from API: " + response.getStatusCode());

            // Any status other than 200 is thrown as an authentication error rather than returned
            // as KO; for example both 204 and 500 take this path.
            if (response.getStatusCode() != 200) {

                AuthnErrorDetailSpec errorDetail = new AuthnErrorDetailSpec.Builder()
                        .code("ERROR_CALLING_MOCK")
                        .message("Error while calling the mock service, returned status: "+response.getStatusCode())
                        .parentCode(CommonErrorSpec.UNEXPECTED_ERROR.getCode())
                        .build();

                throw PfCommons.createAuthnError(CommonErrorSpec.UNEXPECTED_ERROR, errorDetail);
            }

        } catch (URISyntaxException | IOException e) {
            // Transport failures and malformed endpoint URIs become KO, which the flow maps to the
            // default failure state.
            log.error("Error calling the mock API", e);
            return ActionEvent.KO;
        }

        // A fresh random UUID per success gives each load-test login a distinct subject.
        String uid = UUID.randomUUID().toString();
        adpCtx.saveAttribute(SUBJECT_ATTRIBUTE, uid);

        return ActionEvent.OK;
    }

    @Override
    public IdpAuthnAdapterDescriptor getAdapterDescriptor() {

        AdapterConfigurationGuiDescriptor guiDescriptor = new AdapterConfigurationGuiDescriptor(INTRODUCTION_TEXT);

        TextFieldDescriptor endpoint = new TextFieldDescriptor(MOCK_API_ENDPOINT, MOCK_API_ENDPOINT_DESC);
        endpoint.addValidator(new RequiredFieldValidator());
        // With both validators an administrator can only save a non-empty HTTP URL, which
        // configure later reads back.
        endpoint.addValidator(new HttpURLValidator());
        guiDescriptor.addField(endpoint);

        // The contract is the single subject attribute, and the adapter version comes from
        // PfAdapterVersionReader.
        return new IdpAuthnAdapterDescriptor(
                this,
                ADAPTER_NAME,
                Set.of(SUBJECT_ATTRIBUTE),
                false,
                guiDescriptor,
                false,
                PfAdapterVersionReader.getVersion());
    }

    @Override
    public void configure(Configuration configuration) {
        try {
            super.configure(configuration);

            // Built with the builder's default settings.
            this.client = new PfHttpClient(PfHttpClientConfiguration.PfHttpClientConfigurationBuilder.builder().build());

            this.mockEndpoint = configuration.getFieldValue(MOCK_API_ENDPOINT);

        } catch (IOException e) {
            log.error("Error while configuring the HTTP client", e);
            // This override declares no checked exceptions, so an IOException from the block is
            // wrapped unchecked, which aborts configuration.
            throw new UncheckedIOException(e);
        }
    }

    @Value
    public static class MockStateModel {
        String instanceId;
    }

    /**
     * Registered as the submit action's input model; foo and bar are never read in this class.
     */
    @Value
    public static class MockActionModel {
        String foo;
        String bar;

    }

}
