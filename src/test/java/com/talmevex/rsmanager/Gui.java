package com.talmevex.rsmanager;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.AbstractButton;

import org.appwork.utils.logging.Log;

/** Test helpers: answer the program's dialogs like a user, and read what it logs. */
public class Gui {

    /** clicks the button labelled text in the first showing window that has one (waits up to 15 s) */
    public static void click(String text) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            AtomicReference<AbstractButton> found = new AtomicReference<AbstractButton>();
            EventQueue.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    AbstractButton b = w.isShowing() ? find(w, text) : null;
                    if (b != null && found.get() == null) found.set(b);
                }
            });
            if (found.get() != null) {
                // later: a click that opens a modal dialog returns only when that closes
                EventQueue.invokeLater(found.get()::doClick);
                Thread.sleep(200);
                return;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("no button " + text);
            Thread.sleep(100);
        }
    }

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

    /** collects the messages of Log.L (with the exception's message) until close() */
    public static class Logs extends Handler implements AutoCloseable {
        public final List<String> lines = new ArrayList<String>();

        public Logs() {
            Log.L.addHandler(this);
        }

        @Override
        public synchronized void publish(LogRecord r) {
            lines.add(r.getMessage() + (r.getThrown() != null ? " " + r.getThrown().getMessage() : ""));
        }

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
            Log.L.removeHandler(this);
        }
    }
}
