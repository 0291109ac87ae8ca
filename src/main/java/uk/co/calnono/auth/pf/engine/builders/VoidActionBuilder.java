/*
 * Builds a VoidAction from a name, a description and one event; its spec uses Void.class as model
 * class, so the action carries no input model, and the name becomes the spec id.
 */
package uk.co.calnono.auth.pf.engine.builders;

import com.pingidentity.sdk.api.authn.spec.AuthnActionSpec;

import uk.co.calnono.auth.pf.engine.action.ActionEvent;
import uk.co.calnono.auth.pf.engine.action.VoidAction;

public class VoidActionBuilder {

  private String name;
  private String description;
  private ActionEvent event;

  public VoidAction build() {
    return new VoidAction(name, event, createSpecs());
  }

  public VoidActionBuilder withName(String name) {
    this.name = name;
    return this;
  }

  public VoidActionBuilder withDescription(String description) {
    this.description = description;
    return this;
  }

  public VoidActionBuilder withEvent(ActionEvent event) {
    this.event = event;
    return this;
  }

  private AuthnActionSpec<Void> createSpecs() {
    return new AuthnActionSpec.Builder<Void>().id(name).description(description).modelClass(Void.class).build();
  }
}
