/* Stand-in for the org.appwork library's State: a named node of a state graph with the states reachable from it. */
package org.appwork.controlling;

import java.util.ArrayList;
import java.util.Arrays;

public class State {

    private final String           label;
    private final ArrayList<State> children = new ArrayList<State>();

    public State(final String label) {
        this.label = label;
    }

    public void addChildren(final State... states) {
        this.children.addAll(Arrays.asList(states));
    }

    boolean isParentOf(final State s) {
        return this.children.contains(s);
    }

    @Override
    public String toString() {
        return this.label;
    }
}
