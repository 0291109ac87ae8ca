/*
 * Collects a name and either a handler or a fixed action response for an end state; whichever was
 * not set reaches EndState as null.
 */
package uk.co.calnono.auth.pf.engine.builders;

import uk.co.calnono.auth.pf.engine.handlers.StateHandler;
import uk.co.calnono.auth.pf.engine.state.EndState;

public class EndStateBuilder {

	private String name;
	private StateHandler<String> handler;
	private String action;

	public EndState build() {
		return new EndState(name, handler, action);
	}

	public EndStateBuilder withName(String name) {
		this.name = name;
		return this;
	}

	public EndStateBuilder withHandler(StateHandler<String> handler) {
		this.handler = handler;
		return this;
	}

	public EndStateBuilder withActionResponse(String action) {
		this.action = action;
		return this;
	}

}
