/* Stand-in for the org.appwork library's StateMachineInterface: implemented by the owners of a StateMachine. */
package org.appwork.controlling;

public interface StateMachineInterface {

    StateMachine getStateMachine();
}
