package uk.co.calnono.auth.pf.engine.orchestrator.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * One entry of a step's "actions": the target an adapter ends with (its policy.action) and the step
 * the flow goes to then.
 */
@ToString
@EqualsAndHashCode
public final class AuthnNavigation implements Serializable {
    private static final long serialVersionUID = 2384619017362811245L;

    @Getter
    private final String target;
    @Getter
    private final String stepId;

    public AuthnNavigation(@JsonProperty("target") String target, @JsonProperty("stepId") String stepId) {
        this.target = target;
        this.stepId = stepId;
    }
}
