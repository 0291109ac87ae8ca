/*
 * Builds the InitialAction from a handler and declares which state each of its events leads to;
 * done() installs the action on the flow builder and returns to adding states.
 */
package uk.co.calnono.auth.pf.engine.builders;

import uk.co.calnono.auth.pf.engine.action.ActionEvent;
import uk.co.calnono.auth.pf.engine.action.AdapterAction;
import uk.co.calnono.auth.pf.engine.action.InitialAction;
import uk.co.calnono.auth.pf.engine.handlers.ActionHandler;
import uk.co.calnono.auth.pf.engine.state.AdapterState;

public class InitialActionBuilder implements BuilderInterfaces.InitialActionContract, BuilderInterfaces.InitialActionAndDoneContract {

  private AdapterFlowBuilder parent;
  private ActionHandler<Void> handler;

  public InitialAction build() {
    return new InitialAction(handler);
  }

  InitialActionBuilder withParent(AdapterFlowBuilder parent) {
    this.parent = parent;
    return this;
  };

  public InitialActionBuilder withHandler(ActionHandler<Void> handler) {
    this.handler = handler;
    return this;
  }

  public BuilderInterfaces.InitialActionAndDoneContract hasEvent(ActionEvent event, String state) {
    // Each event is tagged with AdapterAction.INITIAL and AdapterState.START before it is stored
    // against its target, and it reaches the flow builder at once rather than on done().
    parent.addEvent(event.addActionAndState(AdapterAction.INITIAL, AdapterState.START), state);
    return this;
  }

  public BuilderInterfaces.AddStateAdapterContract done() {
    return parent.addInitialAction(build());
  }

}
