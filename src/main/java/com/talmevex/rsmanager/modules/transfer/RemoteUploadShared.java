/*
 * Static lock object and active/paused flags shared process-wide.
 */
package com.talmevex.rsmanager.modules.transfer;

public class RemoteUploadShared {
    public final static Object LOCK = new Object();
    public static boolean active = false;
    public static boolean paused = false;

}
