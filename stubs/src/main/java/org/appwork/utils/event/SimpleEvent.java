/* Stand-in for the org.appwork library's SimpleEvent: an event with a typed caller, parameter and type. */
package org.appwork.utils.event;

public class SimpleEvent<C, P, T> extends DefaultEvent {

    private final T type;
    private final P parameter;

    public SimpleEvent(final C caller, final T type) {
        this(caller, type, null);
    }

    public SimpleEvent(final C caller, final T type, final P parameter) {
        super(caller);
        this.type = type;
        this.parameter = parameter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public C getCaller() {
        return (C) super.getCaller();
    }

    public T getType() {
        return this.type;
    }

    public P getParameter() {
        return this.parameter;
    }
}
