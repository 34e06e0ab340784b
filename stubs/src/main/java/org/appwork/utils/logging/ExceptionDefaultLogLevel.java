/* Stand-in for the org.appwork library's ExceptionDefaultLogLevel: an exception naming the level Log.exception reports it at. */
package org.appwork.utils.logging;

import java.util.logging.Level;

public interface ExceptionDefaultLogLevel {

    Level getDefaultLogLevel();
}
