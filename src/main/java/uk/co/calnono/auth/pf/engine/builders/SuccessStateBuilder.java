/*
 * Collects a name and an optional handler for a success state; withDefaultSuccessState() without
 * arguments leaves the handler null.
 */
package uk.co.calnono.auth.pf.engine.builders;

import uk.co.calnono.auth.pf.engine.handlers.StateHandler;
import uk.co.calnono.auth.pf.engine.state.SuccessState;

public class SuccessStateBuilder {

	private String name;
	private StateHandler<Void> handler;

	public SuccessState build() {
		return new SuccessState(name, handler);
	};

	public SuccessStateBuilder withName(String name) {
		this.name = name;
		return this;
	}

	public SuccessStateBuilder withHandler(StateHandler<Void> handler) {
		this.handler = handler;
		return this;
	}

}
