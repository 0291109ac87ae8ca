/*
 * Builds a transitional action: a named action with a model class, a handler, declared errors and
 * the target states of its events. Each hasEvent call tags the event with the action name and
 * passes it to the parent state builder, which adds the state name and stores it in the flow
 * builder at once. done() builds the action with its AuthnActionSpec, which carries the errors and
 * error details gathered through withError, and adds it to that state.
 */
package uk.co.calnono.auth.pf.engine.builders;

import com.pingidentity.sdk.api.authn.spec.AuthnActionSpec;
import com.pingidentity.sdk.api.authn.spec.AuthnErrorDetailSpec;
import com.pingidentity.sdk.api.authn.spec.AuthnErrorSpec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.calnono.auth.pf.engine.action.ActionEvent;
import uk.co.calnono.auth.pf.engine.action.TransitionalAction;
import uk.co.calnono.auth.pf.engine.handlers.ActionHandler;
import uk.co.calnono.auth.pf.engine.ping.PfCommons;
import uk.co.calnono.auth.pf.engine.state.AdapterState;

public class TransitionalActionBuilder<T> implements BuilderInterfaces.TransActionInitContract, BuilderInterfaces.TransActionAddAllContract {

  private BuilderInterfaces.ActionAndEventsCollector parent;
  private String name;
  private String description;
  private Class<T> model;
  private final List<ActionEvent> events;
  private ActionHandler<T> handler;
  /**
   * A set, so registering the same error spec twice adds it once, while errorDetails keeps every
   * entry.
   */
  private final Set<AuthnErrorSpec> errors;
  private final List<AuthnErrorDetailSpec> errorDetails;

  public TransitionalAction<T> build() {
    return new TransitionalAction<>(name, model, events, createSpecs(), handler);
  }

  public TransitionalActionBuilder() {
    events = new ArrayList<>();
    errors = new HashSet<>();
    errorDetails = new ArrayList<>();
  }

  TransitionalActionBuilder<T> withParent(BuilderInterfaces.ActionAndEventsCollector parent) {
    this.parent = parent;
    return this;
  };

  public TransitionalActionBuilder<T> withName(String name) {
    this.name = name;
    return this;
  }

  public TransitionalActionBuilder<T> withDescription(String description) {
    this.description = description;
    return this;
  }

  public <I> BuilderInterfaces.TransActionAddEventsContract withHandler(Class<I> model, ActionHandler<I> handler) {
    this.model = (Class<T>) model;
    this.handler = (ActionHandler<T>) handler;
    return this;
  }

  public BuilderInterfaces.TransActionAddAllContract withError(AuthnErrorSpec error) {
    this.errors.add(error);
    return this;
  }

  public BuilderInterfaces.TransActionAddAllContract withError(AuthnErrorSpec error, String code, String message) {
    this.errors.add(error);
    // The detail is linked to its error by the error's code, e.g. withError(err, "X1", "Bad code")
    // adds a detail whose parentCode is err.getCode().
    this.errorDetails.add(new AuthnErrorDetailSpec.Builder().code(code).message(message).parentCode(error.getCode()).build());
    return this;
  }

  public BuilderInterfaces.TransActionAddAllContract withError(AuthnErrorDetailSpec errorSpec) {
    // The matching top-level error spec is fetched from PfCommons.AUTHN_ERROR_SPECS by the
    // detail's parent code, so both the error and its detail end up in the spec.
    this.errors.add(PfCommons.AUTHN_ERROR_SPECS.get(errorSpec.getParentCode()));
    this.errorDetails.add(errorSpec);
    return this;
  }


  public BuilderInterfaces.TransActionAddAllContract hasEvent(ActionEvent event, String state) {
    parent.addEvent(event.addAction(this.name), state);
    return this;

  }

  public BuilderInterfaces.TransActionAddAllContract hasEventToSuccess(ActionEvent event) {
    // AdapterState.SUCCESS is also the name given to the default success state, so this event
    // reaches it when withDefaultSuccessState was used.
    parent.addEvent(event.addAction(this.name), AdapterState.SUCCESS);
    return this;
  }

  public BuilderInterfaces.TransActionAddAllContract hasEventToError(ActionEvent event) {
    parent.addEvent(event.addAction(this.name), AdapterState.ERROR);
    return this;
  }

  public BuilderInterfaces.TransActionAddAllContract hasEventToBack(ActionEvent event) {
    parent.addEvent(event.addAction(this.name), AdapterState.BACK);
    return this;
  }

  public BuilderInterfaces.InterStateAddActionDoneContract and() {
    return done();
  }

  public BuilderInterfaces.InterStateAddActionDoneContract done() {
    // The state builder returns itself, so the chain continues there, where more actions can be
    // added or the state finished.
    return parent.addAction(build());
  }

  private AuthnActionSpec<T> createSpecs() {
    AuthnActionSpec.Builder<T> builder = new AuthnActionSpec.Builder<T>().id(name).description(description).modelClass(model);

    for (AuthnErrorSpec error : this.errors) {
      builder.error(error);
    }
    // Details are passed as one list, after each error has been added singly.
    builder.errorDetails(errorDetails);
    return builder.build();
  }
}
