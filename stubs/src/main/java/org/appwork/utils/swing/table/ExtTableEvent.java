/* Stand-in for the org.appwork library's ExtTableEvent: an event of an ExtTable; SELECTION_CHANGED carries the selected rows (ArrayList) or null. */
package org.appwork.utils.swing.table;

import org.appwork.utils.event.SimpleEvent;

public class ExtTableEvent<P> extends SimpleEvent<ExtTable<?>, P, ExtTableEvent.Types> {

    public static enum Types {
        SELECTION_CHANGED
    }

    public ExtTableEvent(final ExtTable<?> caller, final Types type, final P parameter) {
        super(caller, type, parameter);
    }
}
