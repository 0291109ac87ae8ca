/*
 * Holds a parsed flow: the ID of the step to start at and a map from step ID to AuthnFlowStep,
 * built from JSON through a shared Jackson mapper.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class AuthnFlowDefinition implements Serializable {
    private static final long serialVersionUID = 4653781514426314313L;

    @Getter
    private final String initialStep;
    @Getter
    private final Map<String, AuthnFlowStep> steps;

    public static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * With no setters, Jackson binds the JSON keys "initialStep" and "steps" to these constructor
     * arguments by name.
     */
    @ConstructorProperties({ "initialStep", "steps" })
    public AuthnFlowDefinition(String initialStep, Map<String, AuthnFlowStep> steps) {
        this.initialStep = initialStep;
        this.steps = steps;
    }

    /**
     * Malformed JSON or a property Jackson cannot map raises JsonProcessingException; an absent
     * key leaves that field null.
     */
    public static AuthnFlowDefinition fromJson(String json) throws JsonProcessingException {
        return objectMapper.readValue(json, AuthnFlowDefinition.class);
    }
}
