/*
 * Defines the staged interfaces of the flow builder, where each method returns the interface for
 * the next permitted step, so the compiler enforces the call order. A flow starts at
 * AdapterFlowInitContract, goes through the initial-action steps or straight to adding states, and
 * reaches build() only through AddStateAndBuildContract, that is once a state has been added.
 * Intermediate states and their actions nest the same way, each done() returning to the enclosing
 * level.
 */
package uk.co.calnono.auth.pf.engine.builders;

import com.pingidentity.sdk.api.authn.spec.AuthnErrorDetailSpec;
import com.pingidentity.sdk.api.authn.spec.AuthnErrorSpec;

import uk.co.calnono.auth.pf.engine.AdapterFlow;
import uk.co.calnono.auth.pf.engine.action.ActionEvent;
import uk.co.calnono.auth.pf.engine.action.AdapterAction;
import uk.co.calnono.auth.pf.engine.handlers.ActionHandler;
import uk.co.calnono.auth.pf.engine.handlers.StateHandler;
import uk.co.calnono.auth.pf.engine.model.FailureStateResponse;

public interface BuilderInterfaces {
	
	interface AdapterFlowInitContract {
		
		AddStateAdapterContract initialStateIs(String stateName);
		
		InitialActionContract withInitialAction(ActionHandler<Void> handler);

	}
	
	/**
	 * Has no done(), so an initial action must declare at least one event before it can be
	 * finished.
	 */
	interface InitialActionContract {

		InitialActionAndDoneContract hasEvent(ActionEvent event, String state);

	}
	
	interface InitialActionAndDoneContract {
		
		InitialActionAndDoneContract hasEvent(ActionEvent event, String state);
		
		AddStateAdapterContract done();
	}
	
	interface AddStateAdapterContract {
	
		InterStateInitContract withState(String name, String description);
		
		AddStateAndBuildContract withDefaultSuccessState();
		
		AddStateAndBuildContract withDefaultSuccessState(StateHandler<Void> handler);
		
		AddStateAndBuildContract withSuccessState(String name, StateHandler<Void> handler);
		
		FailureStateContract withFailureState(String name);
		
		AddStateAndBuildContract withDefaultFailureState(String errorMessage);
		
		AddStateAndBuildContract withEndState(String name, String action);
		
		AddStateAndBuildContract withEndState(String name, StateHandler<String> handler);

	}

	/**
	 * Only returned after a state is added, which keeps build() out of reach of a flow with no
	 * states.
	 */
	interface AddStateAndBuildContract extends AddStateAdapterContract {

		AdapterFlow build();

	}

	/**
	 * Every method returns DoneContract, so a failure state gets exactly one of a handler or an
	 * error response before done().
	 */
	interface FailureStateContract {

		DoneContract withHandler(StateHandler<FailureStateResponse> handler);

		DoneContract withErrorResp(FailureStateResponse errorResp);

		DoneContract withErrorResp(String errorMessage, int errorCode);

		DoneContract withErrorResp(String errorMessage);
	}

	interface DoneContract {

		AddStateAndBuildContract done();

	}
	
	/**
	 * The model class and handler must come before any action, since withAction and withVoidAction
	 * exist only on the next stage.
	 */
	interface InterStateInitContract {
		
		<I> InterStateAddActionContract withHandler(Class<I> model, StateHandler<I> handler);

	}
	
	interface InterStateAddActionContract {
		
		TransActionInitContract withAction(String name, String description);
		
		InterStateAddActionDoneContract withVoidAction(String name, String description, String targetState);

	}
	
	interface TransActionInitContract {
		
		<I> TransActionAddEventsContract withHandler(Class<I> model, ActionHandler<I> handler);
		
	}
	
	/**
	 * Lacks and() and done(), so a transitional action needs at least one event before it can
	 * return to its state.
	 */
	interface TransActionAddEventsContract {
		
		TransActionAddAllContract hasEvent(ActionEvent event, String state);
		
		TransActionAddAllContract hasEventToSuccess(ActionEvent event);
		
		TransActionAddAllContract hasEventToError(ActionEvent event);
		
		TransActionAddAllContract hasEventToBack(ActionEvent event);
		
	}
	
	interface TransActionAddAllContract extends TransActionAddEventsContract {
		
		InterStateAddActionDoneContract and();
		
		InterStateAddActionDoneContract done();
		
		TransActionAddAllContract withError(AuthnErrorSpec error);
		
		TransActionAddAllContract withError(AuthnErrorSpec error, String code, String message);
		
		TransActionAddAllContract withError(AuthnErrorDetailSpec errorSpec);
	
	}

	/**
	 * Implemented by the state builder so that action builders can hand back finished actions and
	 * register their events without reaching the flow builder.
	 */
	interface ActionAndEventsCollector {
		
		IntermediateStateBuilder<?> addAction(AdapterAction action);
		
		void addEvent(ActionEvent event, String state);

	}

	interface InterStateAddActionDoneContract extends InterStateAddActionContract {

		AddStateAndBuildContract done();

		AddStateAndBuildContract and();

	}
}
