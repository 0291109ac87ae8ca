/*
 * Describes one flow step: the adapter it runs, the success and failure values, and a list of
 * navigations mapping an adapter's end target to the next step ID. The lookup methods scan that
 * list in order.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class AuthnFlowStep implements Serializable {
    private static final long serialVersionUID = -1376617882530204811L;

    @Getter
    private final String adapterId;
    @Getter
    private final String success, failure;
    @Getter
    private final List<AuthnNavigation> navigations;

    /**
     * Builds a step with null success and failure and an empty, mutable navigation list.
     */
    public AuthnFlowStep(String adapterId) {
        this.adapterId = adapterId;
        this.success = null;
        this.failure = null;
        this.navigations = new ArrayList<>();
    }

    /**
     * The JSON key "actions", not "navigations", fills the navigation list.
     */
    public AuthnFlowStep(@JsonProperty("adapterId") String adapterId,
                         @JsonProperty("success") String success,
                         @JsonProperty("failure") String failure,
                         @JsonProperty("actions") List<AuthnNavigation> navigations) {
        this.adapterId = adapterId;
        this.success = success;
        this.failure = failure;
        this.navigations = navigations;
    }

    /**
     * Keeps list order and duplicates, one target per navigation.
     */
    public List<String> getNavigationList() {
        return navigations.stream().map(AuthnNavigation::getTarget).collect(Collectors.toList());
    }

    /**
     * The first navigation whose target matches wins, and null means no match; with actions
     * [{target "A", stepId "S2"}], "A" gives "S2" and "B" gives null.
     */
    public String getStepIdFromTarget(String target) {
        return navigations.stream()
                .filter(navigation -> navigation.getTarget().equals(target))
                .findFirst()
                .map(AuthnNavigation::getStepId)
                .orElse(null);
    }
}
