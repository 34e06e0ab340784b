/*
 * Swing list model over a list of mail receivers. addItem and removeItem fire events for single
 * rows and clear fires one per row, while sort fires none. getItems returns a copy, and adding an
 * item that is already present does nothing.
 */
package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.rsmanager.modules.mailer.controlling.MailReceiver;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractListModel;

public class AttachmentListModel extends AbstractListModel {

    private static final long serialVersionUID = -3698569497656295729L;

    private ArrayList<MailReceiver> items;

    public AttachmentListModel() {
        this.items = new ArrayList<MailReceiver>();
    }

    /**
     * A null list becomes an empty one. A given list is used as it is, not copied, so outside
     * changes to it fire no events.
     */
    public AttachmentListModel(final ArrayList<MailReceiver> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<MailReceiver>();
        }
    }

    @Override
    public Object getElementAt(final int index) {
        return this.items.get(index);
    }

    @Override
    public int getSize() {
        return this.items.size();
    }

    public boolean isEmpty() {
        if (this.items.size() == 0) { return true; }

        return false;
    }

    public void addItem(final MailReceiver item) {
        // Duplicates are found with equals, and a duplicate fires no event.
        if (this.items.contains(item)) { return; }

        this.items.add(item);
        this.fireIntervalAdded(this, this.items.size() - 1, this.items.size() - 1);
    }

    public void clear() {
        final int size = this.items.size();
        this.items.clear();
        // Fires one removal for each former index, from the last down to the first.
        for (int index = size - 1; index >= 0; index--) {
            this.fireIntervalRemoved(this, index, index);
        }
    }

    public void sort() {
        // Needs MailReceiver to be Comparable, and fires no change event.
        Collections.sort(this.items);

    }

    public MailReceiver getItem(final int index) {
        return this.items.get(index);
    }

    public boolean contains(final Object element) {
        return this.items.contains(element);
    }

    public void removeItem(final MailReceiver item) {
        final int index = this.items.indexOf(item);
        this.items.remove(item);
        this.fireIntervalRemoved(this, index, index);
    }

    public ArrayList<MailReceiver> getItems() {
        return new ArrayList<MailReceiver>(this.items);
    }

}
