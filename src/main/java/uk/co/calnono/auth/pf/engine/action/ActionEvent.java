/*
 * Outcome of an action, used as the key into the flow's transition map. Equality covers name,
 * action and state, and the add methods return new instances, so the shared constants are never
 * altered.
 */
package uk.co.calnono.auth.pf.engine.action;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class ActionEvent {

    public final static ActionEvent START = new ActionEvent("START");

    public final static ActionEvent BACK = new ActionEvent("BACK");

    public final static ActionEvent END = new ActionEvent("END");

    public final static ActionEvent OK = new ActionEvent("OK");

    public final static ActionEvent KO = new ActionEvent("KO");

    private final String name;

    /**
     * Null on the constants; filled in by addAction or addActionAndState.
     */
    private String action;

    private String state;

    protected ActionEvent(String name) {
        this.name = name;
    }

    protected ActionEvent(String name, String action) {
        this.name = name;
        this.action = action;
    }

    protected ActionEvent(String name, String action, String state) {
        this.name = name;
        this.action = action;
        this.state = state;
    }

    /**
     * The copy gets only the name and the new action, so any state this event held is dropped.
     */
    public final ActionEvent addAction(String action) {
        return new ActionEvent(this.name, action);
    }

    public final ActionEvent addState(String state) {
        return new ActionEvent(this.name, this.action, state);
    }

    public final ActionEvent addActionAndState(String action, String state) {
        return new ActionEvent(this.name, action, state);
    }
}
