/* Stand-in for the org.appwork library's ClipboardUtils: reads local files and http links out of drops and clipboard contents. */
package org.appwork.utils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.TransferHandler;

import org.appwork.utils.parser.HTMLParser;

public class ClipboardUtils {

    public static final DataFlavor stringFlavor  = DataFlavor.stringFlavor;
    public static final DataFlavor uriListFlavor = new DataFlavor("text/uri-list; class=java.lang.String", "URI list");

    /** the drop offers a file list or an uri list */
    public static boolean hasSupport(final TransferHandler.TransferSupport info) {
        return info.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || info.isDataFlavorSupported(uriListFlavor);
    }

    public static boolean hasSupport(final DataFlavor flavor) {
        return DataFlavor.javaFileListFlavor.equals(flavor) || uriListFlavor.equals(flavor);
    }

    public static ArrayList<File> getFiles(final TransferHandler.TransferSupport info) {
        final ArrayList<File> ret = new ArrayList<File>();
        final Transferable tr = info.getTransferable();
        try {
            if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                for (final Object o : (List<?>) tr.getTransferData(DataFlavor.javaFileListFlavor)) {
                    ret.add((File) o);
                }
            } else if (tr.isDataFlavorSupported(uriListFlavor)) {
                for (final String l : Regex.getLines((String) tr.getTransferData(uriListFlavor))) {
                    if (l.startsWith("file:")) ret.add(new File(new URI(l.trim())));
                }
            }
        } catch (final Exception e) {
            org.appwork.utils.logging.Log.exception(e);
        }
        return ret;
    }

    public static ArrayList<String> getLinks(final TransferHandler.TransferSupport info) {
        final Transferable tr = info.getTransferable();
        try {
            if (tr.isDataFlavorSupported(uriListFlavor)) return HTMLParser.findUrls((String) tr.getTransferData(uriListFlavor));
            if (tr.isDataFlavorSupported(stringFlavor)) return HTMLParser.findUrls((String) tr.getTransferData(stringFlavor));
        } catch (final Exception e) {
            org.appwork.utils.logging.Log.exception(e);
        }
        return new ArrayList<String>();
    }
}
