/*
 * Builds a failure state from a name plus a handler or an error response, and on done() adds it to
 * the owning flow builder, which must have been set with withParent first.
 */
package uk.co.calnono.auth.pf.engine.builders;

import uk.co.calnono.auth.pf.engine.handlers.StateHandler;
import uk.co.calnono.auth.pf.engine.model.FailureStateResponse;
import uk.co.calnono.auth.pf.engine.state.FailureState;

public class FailureStateBuilder implements BuilderInterfaces.DoneContract, BuilderInterfaces.FailureStateContract {
  private AdapterFlowBuilder parent;
  private String name;
  private StateHandler<FailureStateResponse> handler;
  private FailureStateResponse errorResp;

  public FailureState build() {
    return new FailureState(name, handler, errorResp);
  }

  FailureStateBuilder withParent(AdapterFlowBuilder parent) {
    this.parent = parent;
    return this;
  }

  public FailureStateBuilder withName(String name) {
    this.name = name;
    return this;
  }

  @Override
  public BuilderInterfaces.DoneContract withHandler(StateHandler<FailureStateResponse> handler) {
    this.handler = handler;
    return this;
  }

  @Override
  public BuilderInterfaces.DoneContract withErrorResp(FailureStateResponse errorResp) {
    this.errorResp = errorResp;
    return this;
  }

  @Override
  public BuilderInterfaces.DoneContract withErrorResp(String errorMessage, int errorCode) {
    this.errorResp = new FailureStateResponse(errorMessage, errorCode);
    return this;
  }

  @Override
  public BuilderInterfaces.DoneContract withErrorResp(String errorMessage) {
    // A message without a code gets code 0, e.g. withErrorResp("Denied") yields
    // FailureStateResponse("Denied", 0).
    this.errorResp = new FailureStateResponse(errorMessage, 0);
    return this;
  }

  @Override
  public BuilderInterfaces.AddStateAndBuildContract done() {
    // Returns the flow builder so that further states can be chained after the failure state.
    return parent.addState(build());
  }

}
