/* Stand-in for the org.appwork library's LogFormatter: one line per record, "time - LEVEL [source] message", plus the stack trace
 * (Launcher looks for "- SEVERE [" in old logs). */
package org.appwork.utils.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {

    @Override
    public String format(final LogRecord r) {
        final StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.getMillis()))).append(" - ").append(r.getLevel().getName());
        sb.append(" [").append(r.getSourceClassName()).append('.').append(r.getSourceMethodName()).append("] ");
        sb.append(formatMessage(r)).append("\r\n");
        if (r.getThrown() != null) {
            final StringWriter sw = new StringWriter();
            r.getThrown().printStackTrace(new PrintWriter(sw));
            sb.append(sw).append("\r\n");
        }
        return sb.toString();
    }
}
