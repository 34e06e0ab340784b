/*
 * Drives Swing windows from a test thread and captures log output. click and answer search the
 * showing windows for a button by its label and press it on the event dispatch thread. waitFor
 * polls a condition until a deadline. Logs attaches itself to Log.L when it is constructed and
 * detaches on close, so it belongs in a try-with-resources block. ContactsAdapter gives empty
 * bodies for every ContactsListener callback.
 */
package com.talmevex.rsmanager;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.AbstractDialog;

import com.talmevex.contact.Contact2;
import com.talmevex.contact.Message;
import com.talmevex.contacts.connection.ContactsConnection;
import com.talmevex.contacts.connection.ContactsListener;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Test helpers: answer the program's dialogs like a user, and read what it logs. */
public class Gui {

    /** clicks the button labelled text in the first showing window that has one (waits up to 15 s) */
    public static void click(String text) throws Exception {
        // The 15 s deadline is checked only after a scan finds nothing, so the loop rescans every
        // 100 ms until a button shows up or time runs out.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            AtomicReference<AbstractButton> found = new AtomicReference<AbstractButton>();
            // The scan runs on the event thread through invokeAndWait, so the component tree is
            // read while Swing is not changing it. The AtomicReference carries the result out of
            // the lambda and keeps the match of the first window only.
            EventQueue.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    AbstractButton b = w.isShowing() ? find(w, text) : null;
                    if (b != null && found.get() == null) found.set(b);
                }
            });
            if (found.get() != null) {
                // later: a click that opens a modal dialog returns only when that closes
                EventQueue.invokeLater(found.get()::doClick);
                // The pause lets the queued click run before the caller looks for the next button.
                Thread.sleep(200);
                return;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("no button " + text);
            Thread.sleep(100);
        }
    }

    /**
     * This is a depth-first search in which only showing buttons match, so a hidden button with
     * the same label, for example on an unselected tab, is skipped. It returns null when nothing
     * matches.
     */
    static AbstractButton find(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && k.isShowing() && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            if (k instanceof Container) {
                AbstractButton b = find((Container) k, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /**
     * Returns c itself when it has the type, otherwise the first match in depth-first order, or
     * null.
     */
    public static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) {
            T t = find(child, type);
            if (t != null) return t;
        }
        return null;
    }

    /** answers the next dialog the program shows like a user (waits up to 30 s): types text into its input, if any, and presses the button */
    public static void answer(final String text, final String button) {
        new Thread("answer") {
            public void run() {
                // 600 rounds of 50 ms make the 30 s. The thread ends after handling the first
                // showing AbstractDialog, on timeout, or when it is interrupted.
                for (int i = 0; i < 600; i++) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof AbstractDialog && w.isShowing()) {
                            EventQueue.invokeLater(() -> {
                                // find returns null when the dialog has no JTextField, so text
                                // must be null for dialogs without an input.
                                if (text != null) find(w, JTextField.class).setText(text);
                                press(w, button);
                            });
                            return;
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    /**
     * Unlike find, press clicks every button with that label anywhere in the tree, showing or not,
     * and keeps walking after a click.
     */
    static void press(Container c, String label) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())) ((AbstractButton) child).doClick();
            else if (child instanceof Container) press((Container) child, label);
        }
    }

    /** waits up to 30 s until ok holds (a RuntimeException counts as not yet), then asserts it */
    public static void waitFor(BooleanSupplier ok) throws InterruptedException {
        // 300 rounds of 100 ms make the 30 s. The final check sits outside the try, so an
        // exception thrown there reaches the test.
        for (int i = 0; i < 300; i++) {
            try {
                if (ok.getAsBoolean()) return;
            } catch (RuntimeException ignore) {
            }
            Thread.sleep(100);
        }
        assertTrue(ok.getAsBoolean(), "timed out");
    }

    /** a ContactsListener that ignores every event; tests override the ones they read */
    public static class ContactsAdapter implements ContactsListener {
        public void onLoginInfo(ContactsConnection c) {
        }

        public void onContactInfo(ContactsConnection c, Contact2 info) {
        }

        public void onStatusChanged(ContactsConnection c, int sessionTime) {
        }

        public void onServerClosed(ContactsConnection c) {
        }

        public void onAvatarOnline(ContactsConnection c, Contact2 contact) {
        }

        public void onAvatarOffline(ContactsConnection c, Contact2 contact) {
        }

        public void onLoggedOut(ContactsConnection c) {
        }

        public void onMessage(ContactsConnection c, Message message) {
        }

        public void onContactList(ContactsConnection c, Contact2[] contacts) {
        }
    }

    /** collects the messages of Log.L (with the exception's message) until close() */
    public static class Logs extends Handler implements AutoCloseable {
        /**
         * Each entry is the raw message of a record, without parameter substitution. A space and
         * the thrown exception's message follow when the record carries one.
         */
        public final List<String> lines = new ArrayList<String>();

        public Logs() {
            Log.L.addHandler(this);
        }

        @Override
        public synchronized void publish(LogRecord r) {
            lines.add(r.getMessage() + (r.getThrown() != null ? " " + r.getThrown().getMessage() : ""));
        }

        /**
         * This method takes the same lock as publish, so a scan never overlaps an add made by a
         * logging thread.
         */
        public synchronized boolean contains(String part) {
            for (String l : lines) {
                if (l != null && l.contains(part)) return true;
            }
            return false;
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
            // Only capture stops here; lines keeps what was collected, so assertions may still
            // read it afterwards.
            Log.L.removeHandler(this);
        }
    }
}
