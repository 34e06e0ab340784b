package com.talmevex.remoteupload;

import org.appwork.utils.event.DefaultIntEvent;

/**
 * Provides the event attributes for events that will be send by the class
 * RemoteUpload.
 */
public class RemoteUploadEvent extends DefaultIntEvent {

    /**
     * Identifies that the corresponding listener should be notified if a new RemoteUpload was added.
     */
    public static final int ADD      = 2;

    /**
     * Mask for all Events
     */
    public static final int MASK_ALL = 0xFF;

    /**
     * Identifies no events.
     */
    public static final int NO_EVENT = 0;

    /**
     * Identifies that an unknown event occured. In this case the corresponding listener should be notified.
     */
    public static final int UNKNOWN  = -1;

    /**
     * Identifies that the corresponding listener should be notified when an update occured.
     */
    public static final int UPDATE   = 1;

    /**
     * default constructor
     * 
     * @param source
     * @param eventmask
     */
    public RemoteUploadEvent(RemoteUpload source, int eventmask) {
        // UPDATE (1) and ADD (2) are separate bits, both inside MASK_ALL (0xFF).
        super(source, eventmask);
    }

    /**
     * constructor for events with a parameter to inform its listeners about the details of the event.
     * 
     * @param source
     * @param eventID
     * @param parameter
     */
    public RemoteUploadEvent(RemoteUpload source, int eventID, Object parameter) {
        // The parameter is wrapped in a one-element array, so listeners read it at index 0.
        super(source, eventID, new Object[] { parameter });
    }

}
