/*
 * An ArrayList of DownloadSession entries that adds no behaviour of its own.
 */
package com.talmevex.files.downloads;

import java.util.ArrayList;

/**
 * List of DownloadSession entries
 */
public class DownloadList extends ArrayList<DownloadSession> {

    private static final long serialVersionUID = -2469291714371841056L;

}
