/* Stand-in for the org.appwork library's StateLocker: blocks until each of a set of machines has passed one of some states. */
package org.appwork.controlling;

public class StateLocker implements StateEventListener {

    private final StateMachine[] machines;

    public StateLocker(final StateMachine... machines) {
        this.machines = machines;
    }

    /** @throws StateExceptionException when a machine passed one of the states with a cause attached to it */
    public void lockUntilAllHavePassed(final State... states) throws StateExceptionException {
        for (final StateMachine m : this.machines) {
            m.addListener(this);
        }
        try {
            synchronized (this) {
                while (!this.allPassed(states)) {
                    try {
                        this.wait(1000);
                    } catch (final InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        } finally {
            for (final StateMachine m : this.machines) {
                m.removeListener(this);
            }
        }
    }

    private boolean allPassed(final State[] states) throws StateExceptionException {
        boolean all = true;
        for (final StateMachine m : this.machines) {
            if (!m.hasPassed(states)) {
                all = false;
                continue;
            }
            for (final State s : states) {
                if (m.hasPassed(s) && m.getCause(s) != null) { throw new StateExceptionException(m, s); }
            }
        }
        return all;
    }

    @Override
    public synchronized void onStateChange(final StateEvent event) {
        this.notifyAll();
    }

    @Override
    public void onStateUpdate(final StateEvent event) {
    }
}
