/*
 * Declares the configuration screen and attribute contract for an identity-provider authentication
 * adapter that resolves a customer's unique ID. getGuiDescriptor builds the form, and
 * getAdapterDescriptor wraps that form, the single-attribute contract and the version read from
 * PfAdapterVersionReader into the descriptor handed back for the adapter. The basic fields are the
 * endpoint, the client ID and the JWT fields from JwtAuthConfigDescriptor. Timeout, retry, proxy
 * and personal-ID pattern fields go in the advanced section, followed by further JWT advanced
 * fields. Each field is named by one of the string constants, and that name is also its key in the
 * saved configuration.
 */
package uk.co.calnono.auth.pf.plugins.uid.config;

import com.pingidentity.sdk.IdpAuthenticationAdapterV2;

import java.util.Set;

import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.HttpURLValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

import uk.co.calnono.auth.pf.tools.version.PfAdapterVersionReader;

public class UidResolverDescriptor {

    public static final String ADAPTER_NAME = "Resolver UID";
    public static final String INTRODUCTION_TEXT = "Resolve the Customer Unique ID.";
    public static final String UID_ATTRIBUTE = "uid";
    public static final String PID_EVALUATION_ENDPOINT = "PID eval endpoint";
    public static final String PID_EVALUATION_ENDPOINT_DESC = "Personal ID evaluation endpoint for this environment,"
            + "the resource path '/request/personal-id/evaluation' will be concatenated to this endpoint so is not needed"
            + "to provide, just the base path of the API.";
    public static final String CLIENT_ID = "X-IBM-Client-ID";
    public static final String CLIENT_ID_DESC = "Value of the client id that will be sent in the header \"X-IBM-Client-ID\"";
    public static final String TIMEOUT = "Timeout";
    public static final String TIMEOUT_DESC = "Number of milliseconds that http client will wait for a response"
            + " until fail for a timeout. The timeout error is one of the included in the retry strategy.";
    public static final String TIMEOUT_DEFAULT = "2000";

    public static final String RETRY = "Retry";
    public static final String RETRY_DESC = "Number of maximum retry the http client will try after the request return"
            + " one of this status codes '408', '413', '429', '500', '502', '503', '504', '521', '522', '524'. ";
    public static final String RETRY_DEFAULT = "2";

    public static final String PROXY_HOSTNAME = "Proxy Hostname";
    public static final String PROXY_HOSTNAME_DESC = "If the connection need to use a proxy configure here the Hostname of the proxy.";

    public static final String PROXY_PORT = "Proxy Port";
    public static final String PROXY_PORT_DESC = "If the connection need to use a proxy configure here the Port of the proxy.";

    public static final String PERSONAL_ID_REGEXP = "Personal ID regexp Port";
    public static final String PERSONAL_ID_REGEXP_DESC = "Regular expression to validate the Personal ID field.";
    /**
     * Default pattern allows 1 to 26 ASCII letters or digits, for example "AB12" but not "AB-12".
     */
    public static final String PERSONAL_ID_REGEXP_DEFAULT = "[a-zA-Z0-9]{1,26}";

    /**
     * Builds a new attribute contract and GUI descriptor on each call, so nothing is cached
     * between calls.
     */
    public IdpAuthnAdapterDescriptor getAdapterDescriptor(IdpAuthenticationAdapterV2 adapter) {
        return new IdpAuthnAdapterDescriptor(adapter, ADAPTER_NAME, createAttributeContract(), false, getGuiDescriptor(),
                false, PfAdapterVersionReader.getVersion());
    }

    /**
     * Timeout and retry take only an integer check and a default, so they are not required fields.
     * The proxy host and port have no validator of their own. ProxyFieldsValidator is added at
     * form level and is given both field names, so it can check them together.
     */
    public AdapterConfigurationGuiDescriptor getGuiDescriptor() {
        TextFieldDescriptor endpoint = new TextFieldDescriptor(PID_EVALUATION_ENDPOINT, PID_EVALUATION_ENDPOINT_DESC);
        endpoint.addValidator(new RequiredFieldValidator());
        endpoint.addValidator(new HttpURLValidator());

        TextFieldDescriptor clientId = new TextFieldDescriptor(CLIENT_ID, CLIENT_ID_DESC);
        clientId.addValidator(new RequiredFieldValidator());

        TextFieldDescriptor timeout = new TextFieldDescriptor(TIMEOUT, TIMEOUT_DESC);
        timeout.setDefaultValue(TIMEOUT_DEFAULT);
        timeout.addValidator(new IntegerValidator());

        TextFieldDescriptor retry = new TextFieldDescriptor(RETRY, RETRY_DESC);
        retry.addValidator(new IntegerValidator());
        retry.setDefaultValue(RETRY_DEFAULT);

        TextFieldDescriptor proxyHost = new TextFieldDescriptor(PROXY_HOSTNAME, PROXY_HOSTNAME_DESC);
        TextFieldDescriptor proxyPort = new TextFieldDescriptor(PROXY_PORT, PROXY_PORT_DESC);

        TextFieldDescriptor personalIdRegexp = new TextFieldDescriptor(PERSONAL_ID_REGEXP, PERSONAL_ID_REGEXP_DESC);
        personalIdRegexp.setDefaultValue(PERSONAL_ID_REGEXP_DEFAULT);
        personalIdRegexp.addValidator(new RequiredFieldValidator());

        AdapterConfigurationGuiDescriptor guiDescriptor = new AdapterConfigurationGuiDescriptor(INTRODUCTION_TEXT);
        guiDescriptor.addField(endpoint);
        guiDescriptor.addField(clientId);
        // JWT fields are inserted between the client ID and the advanced fields, so they appear in
        // the basic section.
        JwtAuthConfigDescriptor.addFields(guiDescriptor);
        guiDescriptor.addAdvancedField(timeout);
        guiDescriptor.addAdvancedField(retry);
        guiDescriptor.addAdvancedField(proxyHost);
        guiDescriptor.addAdvancedField(proxyPort);
        guiDescriptor.addAdvancedField(personalIdRegexp);
        guiDescriptor.addValidator(new ProxyFieldsValidator(PROXY_HOSTNAME, PROXY_PORT));
        // Added after the proxy validator and the advanced fields, so the JWT advanced fields come
        // last in the advanced section.
        JwtAuthConfigDescriptor.addAdvancedFields(guiDescriptor);

        return guiDescriptor;
    }

    /**
     * Set.of gives an immutable set, so callers cannot add attributes to the returned contract.
     */
    public Set<String> createAttributeContract() {
        return Set.of(UID_ATTRIBUTE);
    }

}
