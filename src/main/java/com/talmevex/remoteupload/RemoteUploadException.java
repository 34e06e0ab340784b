package com.talmevex.remoteupload;

/**
 * Exception, die geworfen wird wenn ein Remoteupload nicht vollendet werden
 * konnte
 */
public class RemoteUploadException extends Exception {

    private static final long serialVersionUID = -4834511026367831448L;

    /**
     * Where thrown in this package, the message is already localized TranslationKeys text.
     */
    public RemoteUploadException(String message) {
        super(message);

    }

}
