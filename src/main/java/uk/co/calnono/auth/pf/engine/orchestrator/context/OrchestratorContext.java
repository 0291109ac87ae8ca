/*
 * Holds the state of one orchestrated flow: the user id, the flow definition, the id of the step
 * in progress and two attribute maps. On its first call, init makes chainedAttributes a copy of
 * the servlet context's chained attributes. mergeAttributes then writes the same values into both
 * maps, so init must run first while chainedAttributes is still null. Lombok's @Data supplies
 * accessors, equals and hashCode.
 */
package uk.co.calnono.auth.pf.engine.orchestrator.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

import uk.co.calnono.auth.pf.engine.context.ServletContext;
import uk.co.calnono.auth.pf.engine.orchestrator.model.AuthnFlowDefinition;
import uk.co.calnono.auth.pf.engine.orchestrator.model.AuthnFlowStep;

@Data
public class OrchestratorContext implements Serializable {
	private static final long serialVersionUID = -7649376883027552723L;
	
	private String uid;
	private String currentStepId;
	private AuthnFlowDefinition flow;
	private Map<String, Object> attributes;
	private Map<String, Object> chainedAttributes;
	
	public OrchestratorContext() {
		super();
		this.uid = null;
		this.currentStepId = null;
		this.flow = null;
		this.attributes = new HashMap<>();
		this.chainedAttributes = null;
	}

	public OrchestratorContext(String uid, String currentStepId,
			AuthnFlowDefinition flow, Map<String, Object> attributes) {
		super();
		this.uid = uid;
		this.currentStepId = currentStepId;
		this.flow = flow;
		// The given map is kept as-is, not copied, so later merges also change the caller's map.
		this.attributes = attributes;
		this.chainedAttributes = null;
	}
	public OrchestratorContext init(ServletContext srvCtx) {
		// The copy happens only once, so later init calls keep the values merged since.
		if (this.chainedAttributes == null) {
			this.chainedAttributes = new HashMap<>(srvCtx.getChainedAttributes());
		}
		return this;
	}
	public void mergeAttributes(Map<String, Object> attributes) {
		// The same entries go into both maps, and a key already present takes the new value.
		this.chainedAttributes.putAll(attributes);
		this.attributes.putAll(attributes);
	}

	public boolean uidIsEmpty() {
		return StringUtils.isBlank(uid);
	}
	
	public boolean flowIsEmpty() {
		// Both a null flow and a flow with zero steps count as empty.
		return flow == null || flow.getSteps().size() == 0;
	}
	public boolean currentStepIsEmpty() {
		return StringUtils.isBlank(currentStepId);
	}
	
	public AuthnFlowStep getCurrentStep() {
		// Steps are looked up by id; this needs a non-null flow and returns null when
		// currentStepId is not a key.
		return flow.getSteps().get(currentStepId);
	}
}
