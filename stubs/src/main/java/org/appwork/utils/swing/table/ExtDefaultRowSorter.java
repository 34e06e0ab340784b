/* Stand-in for the org.appwork library's ExtDefaultRowSorter: a row comparator with a direction flag (true = the first direction, ascending). */
package org.appwork.utils.swing.table;

import java.util.Comparator;

public class ExtDefaultRowSorter<E> implements Comparator<E> {

    private boolean sortOrderToggle = true;

    public int compare(final E o1, final E o2) {
        final int ret = String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
        return this.sortOrderToggle ? ret : -ret;
    }

    public boolean isSortOrderToggle() {
        return this.sortOrderToggle;
    }

    public void setSortOrderToggle(final boolean sortOrderToggle) {
        this.sortOrderToggle = sortOrderToggle;
    }
}
