/*
 * Assembles an AdapterFlow from named states, a map of tagged action events to target state names,
 * and an optional initial action. Callers start with builder(), choose either a fixed initial
 * state or an initial action, then add states, each through a child builder that reports back here
 * via addState or addEvent, and finish with build(). The staged interfaces returned at each step
 * decide which call may come next, so build() is reachable only after at least one state has been
 * added.
 */
package uk.co.calnono.auth.pf.engine.builders;

import java.util.HashMap;
import java.util.Map;

import uk.co.calnono.auth.pf.engine.AdapterFlow;
import uk.co.calnono.auth.pf.engine.action.ActionEvent;
import uk.co.calnono.auth.pf.engine.action.InitialAction;
import uk.co.calnono.auth.pf.engine.handlers.ActionHandler;
import uk.co.calnono.auth.pf.engine.handlers.StateHandler;
import uk.co.calnono.auth.pf.engine.state.AdapterState;

public class AdapterFlowBuilder implements
		BuilderInterfaces.AdapterFlowInitContract, BuilderInterfaces.AddStateAndBuildContract {

	/**
	 * States keyed by their name; adding a second state with the same name replaces the first.
	 */
	private final Map<String, AdapterState<?>> states;
	/**
	 * Maps each tagged event to the name of the state it leads to; child builders fill it as each
	 * event is declared, not when they finish.
	 */
	private final Map<ActionEvent, String> eventsMap;
	/**
	 * Stays null when the flow starts through initialStateIs instead of withInitialAction.
	 */
	private InitialAction initialAction;

	public static BuilderInterfaces.AdapterFlowInitContract builder() {
		return new AdapterFlowBuilder();
	}

	private AdapterFlowBuilder() {
		states = new HashMap<>();
		eventsMap = new HashMap<>();
	}

	@Override
	public AdapterFlow build() {
		return new AdapterFlow(states, eventsMap, initialAction);
	}

	@Override
	public BuilderInterfaces.InterStateInitContract withState(String name, String description) {
		return new IntermediateStateBuilder<>().withParent(this)
		  .withName(name).withDescription(description);
	}


	@Override
	public BuilderInterfaces.AddStateAndBuildContract withDefaultSuccessState() {
		// The default success state is named AdapterState.SUCCESS, the same target that
		// hasEventToSuccess on an action points to.
		return addState(new SuccessStateBuilder().withName(AdapterState.SUCCESS).build());
	}

	@Override
	public BuilderInterfaces.AddStateAndBuildContract withDefaultSuccessState(StateHandler<Void> handler) {
		return addState(new SuccessStateBuilder().withName(AdapterState.SUCCESS).withHandler(handler).build());
	}

	@Override
	public BuilderInterfaces.AddStateAndBuildContract withSuccessState(String name, StateHandler<Void> handler) {
		return addState(new SuccessStateBuilder().withName(name).withHandler(handler).build());
	}

	@Override
	public BuilderInterfaces.FailureStateContract withFailureState(String name) {
		return new FailureStateBuilder().withParent(this).withName(name);
	}

	@Override
	public BuilderInterfaces.AddStateAndBuildContract withDefaultFailureState(String errorMessage) {
		// done() already stores the failure state in this builder, so its return value is dropped
		// and this builder is returned instead.
		new FailureStateBuilder().withParent(this).withName(AdapterState.ERROR).withErrorResp(errorMessage).done();
		return this;
	}

	@Override
	public BuilderInterfaces.AddStateAndBuildContract withEndState(String name, String action) {
		return addState(new EndStateBuilder().withName(name).withActionResponse(action).build());
	}

	@Override
	public BuilderInterfaces.AddStateAndBuildContract withEndState(String name, StateHandler<String> handler) {
		return addState(new EndStateBuilder().withName(name).withHandler(handler).build());
	}

	public BuilderInterfaces.AddStateAndBuildContract addState(AdapterState<?> state) {
		states.put(state.getName(), state);
		return this;
	}

	void addEvent(ActionEvent event, String status) {
		eventsMap.put(event, status);
	}

	// INIT ACTION BUILDER

	@Override
	public InitialActionBuilder withInitialAction(ActionHandler<Void> handler) {
		return new InitialActionBuilder().withParent(this).withHandler(handler);
	}

	@Override
	public BuilderInterfaces.AddStateAdapterContract initialStateIs(String stateName) {

		// Records START against the given name, e.g. initialStateIs("login") stores START ->
		// "login"; no initial action is set on this path.
		eventsMap.put(ActionEvent.START, stateName);
		return this;
	}

	protected AdapterFlowBuilder addInitialAction(InitialAction action) {
		this.initialAction = action;
		return this;
	}
}
