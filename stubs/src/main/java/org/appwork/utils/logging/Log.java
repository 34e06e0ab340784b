/* Stand-in for the org.appwork library's Log: the program-wide java.util.logging logger. */
package org.appwork.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    public static final Logger L = Logger.getLogger("org.appwork");

    static {
        L.setLevel(Level.ALL);
    }

    public static void exception(final Throwable e) {
        exception(e instanceof ExceptionDefaultLogLevel ? ((ExceptionDefaultLogLevel) e).getDefaultLogLevel() : Level.SEVERE, e);
    }

    public static void exception(final Level level, final Throwable e) {
        if (e == null) return;
        L.log(level == null ? Level.SEVERE : level, e.toString(), e);
    }
}
