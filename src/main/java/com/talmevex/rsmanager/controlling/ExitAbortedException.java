/*
 * Runtime exception an exit listener throws to make AppController.exit return without exiting.
 */
package com.talmevex.rsmanager.controlling;

public class ExitAbortedException extends RuntimeException {
    private static final long serialVersionUID = -5928829460388518973L;
}
