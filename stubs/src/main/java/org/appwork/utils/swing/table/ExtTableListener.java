/* Stand-in for the org.appwork library's ExtTableListener: receives the events of an ExtTable. */
package org.appwork.utils.swing.table;

import java.util.EventListener;

public interface ExtTableListener extends EventListener {

    void onExtTableEvent(ExtTableEvent<?> event);
}
