/* Stand-in for the org.appwork library's StateMachine: moves its owner along the state graph, refusing moves to a
 * state that is no child of the current one, keeps the path with times and causes, and tells its listeners. */
package org.appwork.controlling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StateMachine {

    private final StateMachineInterface                     owner;
    private final State                                     startState;
    private final State                                     finalState;
    private State                                           current;
    private final ArrayList<StatePathEntry>                 path      = new ArrayList<StatePathEntry>();
    private final HashMap<State, Throwable>                 causes    = new HashMap<State, Throwable>();
    private final HashMap<State, ArrayList<Runnable>>       onState   = new HashMap<State, ArrayList<Runnable>>();
    private final CopyOnWriteArrayList<StateEventListener>  listeners = new CopyOnWriteArrayList<StateEventListener>();

    public StateMachine(final StateMachineInterface owner, final State startState, final State finalState) {
        this.owner = owner;
        this.startState = startState;
        this.finalState = finalState;
        this.reset();
    }

    /** @throws StateConflictException if newState is no child of the current state */
    public void setStatus(final State newState) {
        synchronized (this) {
            if (this.current == newState) { return; }
            if (!this.current.isParentOf(newState)) { throw new StateConflictException("Cannot change state from " + this.current + " to " + newState); }
        }
        this.forceState(newState);
    }

    public void forceState(final State newState) {
        final ArrayList<Runnable> todo;
        synchronized (this) {
            this.current = newState;
            this.path.add(new StatePathEntry(newState));
            todo = this.onState.remove(newState);
        }
        final StateEvent event = new StateEvent(this, newState, this.getCause(newState));
        for (final StateEventListener l : this.listeners) {
            l.onStateChange(event);
        }
        if (todo != null) {
            for (final Runnable r : todo) {
                r.run();
            }
        }
    }

    public void fireUpdate(final State s) {
        final StateEvent event = new StateEvent(this, s, s == null ? null : this.getCause(s));
        for (final StateEventListener l : this.listeners) {
            l.onStateUpdate(event);
        }
    }

    /** back to the start state; the path and the causes are cleared */
    public synchronized void reset() {
        this.current = this.startState;
        this.path.clear();
        this.causes.clear();
        this.path.add(new StatePathEntry(this.startState));
    }

    public synchronized boolean hasPassed(final State... states) {
        for (final StatePathEntry e : this.path) {
            for (final State s : states) {
                if (e.getState() == s) { return true; }
            }
        }
        return false;
    }

    public synchronized boolean isState(final State... states) {
        for (final State s : states) {
            if (this.current == s) { return true; }
        }
        return false;
    }

    public synchronized boolean isFinal() {
        return this.current == this.finalState;
    }

    public synchronized boolean isStartState() {
        return this.current == this.startState;
    }

    /** runs r once s is reached, or now if s was passed already */
    public void executeOnceOnState(final Runnable r, final State s) {
        synchronized (this) {
            if (!this.hasPassed(s)) {
                ArrayList<Runnable> list = this.onState.get(s);
                if (list == null) {
                    this.onState.put(s, list = new ArrayList<Runnable>());
                }
                list.add(r);
                return;
            }
        }
        r.run();
    }

    public synchronized StatePathEntry getLatestStateEntry(final State s) {
        for (int i = this.path.size() - 1; i >= 0; i--) {
            if (this.path.get(i).getState() == s) { return this.path.get(i); }
        }
        return null;
    }

    public synchronized Throwable getCause(final State s) {
        return this.causes.get(s);
    }

    public synchronized void setCause(final State s, final Throwable t) {
        this.causes.put(s, t);
    }

    public void addListener(final StateEventListener l) {
        this.listeners.addIfAbsent(l);
    }

    public void removeListener(final StateEventListener l) {
        this.listeners.remove(l);
    }

    public StateMachineInterface getOwner() {
        return this.owner;
    }
}
