/*
 * Builds a select field whose options are the IdP authentication adapter instances from the
 * adapter manager, each shown by its name with its id as the value. The list is read once, when
 * the descriptor is constructed, so instances added later do not appear in an existing descriptor.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.config;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.sourceid.saml20.adapter.gui.SelectFieldDescriptor;
import org.sourceid.saml20.domain.mgmt.MgmtFactory;

/**
 * Select field whose options are the configured IdP adapter instances, after the select-one option.
 */
public class AdapterSelectFieldDescriptor extends SelectFieldDescriptor {

    public AdapterSelectFieldDescriptor(String name, String description) {
        super(name, description, adapterOptions());
    }

    private static List<OptionValue> adapterOptions() {
        // SELECT_ONE is concatenated ahead of the instance stream, so it is always the first
        // option and the instances follow in the order the adapter manager returns them.
        return Stream.concat(Stream.of(SELECT_ONE), MgmtFactory.getAdapterManager().getIdpAuthnAdapterInstances().stream()
                .map(instance -> new OptionValue(instance.getName(), instance.getId())))
                .collect(Collectors.toList());
    }
}
