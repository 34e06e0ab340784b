/*
 * Folder exception built from a message alone, passing a null cause to RfsFolderException.
 */
package com.talmevex.filesystem;

public class RfsException extends RfsFolderException {

    private static final long serialVersionUID = -1415085198658417468L;

    public RfsException(String message) {
        super(message, null);
    }

}
