/*
 * Builds an intermediate state: a named state with a model class, a handler and a set of actions,
 * from which an AuthnStateSpec is derived at build time. Action builders created by withAction
 * report back through addAction and addEvent, and done() or and() hand the finished state to the
 * flow builder. Events go to the flow builder immediately, tagged with this state's name, so the
 * name must be set before any event is added.
 */
package uk.co.calnono.auth.pf.engine.builders;

import com.pingidentity.sdk.api.authn.spec.AuthnStateSpec;

import java.util.HashMap;
import java.util.Map;

import uk.co.calnono.auth.pf.engine.action.ActionEvent;
import uk.co.calnono.auth.pf.engine.action.AdapterAction;
import uk.co.calnono.auth.pf.engine.action.VoidAction;
import uk.co.calnono.auth.pf.engine.handlers.StateHandler;
import uk.co.calnono.auth.pf.engine.state.AdapterState;
import uk.co.calnono.auth.pf.engine.state.IntermediateState;

public class IntermediateStateBuilder<T> implements BuilderInterfaces.InterStateInitContract, BuilderInterfaces.InterStateAddActionDoneContract,
		BuilderInterfaces.ActionAndEventsCollector {

	private AdapterFlowBuilder parent;
	private String name;
	private String description;
	private Class<T> model;
	private StateHandler<T> handler;
	/**
	 * Actions keyed by name; a repeated name replaces the earlier action.
	 */
	private final Map<String, AdapterAction> actions;

	public AdapterState<T> build() {
		return new IntermediateState<>(name, createSpecs(), handler, this.actions);
	}

	public IntermediateStateBuilder() {
		actions = new HashMap<>();
	}

	IntermediateStateBuilder<T> withParent(AdapterFlowBuilder parent) {
		this.parent = parent;
		return this;
	};

	public IntermediateStateBuilder<T> withName(String name) {
		this.name = name;
		return this;
	}

	public IntermediateStateBuilder<T> withDescription(String description) {
		this.description = description;
		return this;
	}

	public <I> BuilderInterfaces.InterStateAddActionContract withHandler(Class<I> model, StateHandler<I> handler) {
		// The casts are unchecked, so the handler's type and the model class are not compared
		// against each other here.
		this.model = (Class<T>) model;
		this.handler = (StateHandler<T>) handler;
		return this;
	}

	public IntermediateStateBuilder<T> addAction(AdapterAction action) {
		actions.put(action.getName(), action);
		return this;
	}

	public void addEvent(ActionEvent event, String state) {
		// Adds this state's name to the event, so a stored key carries event, action and state,
		// e.g. OK from action "submit" in state "otp" maps to the given target.
		parent.addEvent(event.addState(this.name), state);
	}

	@Override
	public BuilderInterfaces.AddStateAndBuildContract done() {
		return parent.addState(build());
	}

	@Override
	public BuilderInterfaces.AddStateAndBuildContract and() {
		return done();
	}

	public TransitionalActionBuilder<?> withAction(String name, String description) {
		return new TransitionalActionBuilder<>().withParent(this).withName(name).withDescription(description);
	}

	public BuilderInterfaces.InterStateAddActionDoneContract withVoidAction(String name, String description, String targetState) {
		// A void action fires the OK event; it is stored under its name, and OK tagged with that
		// name is mapped to targetState.
		VoidAction action = new VoidActionBuilder().withName(name).withDescription(description).withEvent(ActionEvent.OK).build();
		addAction(action);
		addEvent(ActionEvent.OK.addAction(name), targetState);
		return this;
	}

	private AuthnStateSpec<T> createSpecs() {
		AuthnStateSpec.Builder<T> specsBuilder = new AuthnStateSpec.Builder<T>().status(name).description(description)
			.modelClass(model);
		// The spec gets one entry per action, in HashMap iteration order rather than the order the
		// actions were added.
		for (AdapterAction action : actions.values()) {
			specsBuilder.action(action.getSpecs());
		}
		return specsBuilder.build();
	}
}
