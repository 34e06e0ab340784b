/* Stand-in for the org.appwork library's ExceptionLogHandler: writes exceptions and INFO+ records of this run to logs/error_<date>-<millis>.log;
 * the file goes away on a normal JVM exit, so one left over tells of an incorrect termination (as the cerr log of ErrorLogWriter). */
package org.appwork.utils.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.appwork.utils.Application;

public class ExceptionLogHandler extends Handler {

    private final File file;
    private Writer    writer;

    public ExceptionLogHandler() {
        file = Application.getResource("logs/error_" + new SimpleDateFormat("yyyy-M-d").format(new Date()) + "-" + System.currentTimeMillis() + ".log");
        file.getParentFile().mkdirs();
        file.deleteOnExit();
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            reportError(null, e, ErrorManager.OPEN_FAILURE);
        }
    }

    public File getFile() {
        return file;
    }

    @Override
    public synchronized void publish(final LogRecord record) {
        if (writer == null || !isLoggable(record) || record.getThrown() == null && record.getLevel().intValue() < Level.INFO.intValue()) return;
        try {
            writer.write(getFormatter() != null ? getFormatter().format(record) : new LogFormatter().format(record));
            writer.flush();
        } catch (final IOException e) {
            reportError(null, e, ErrorManager.WRITE_FAILURE);
        }
    }

    @Override
    public synchronized void flush() {
        try {
            if (writer != null) writer.flush();
        } catch (final IOException e) {
            reportError(null, e, ErrorManager.FLUSH_FAILURE);
        }
    }

    @Override
    public synchronized void close() {
        try {
            if (writer != null) writer.close();
        } catch (final IOException e) {
            reportError(null, e, ErrorManager.CLOSE_FAILURE);
        }
        writer = null;
    }
}
