/* Stand-in for the org.appwork library's EmptyTransferable: a Transferable without any flavor (clears a clipboard). */
package org.appwork.utils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class EmptyTransferable implements Transferable {

    public static final EmptyTransferable Empty = new EmptyTransferable();

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[0];
    }

    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return false;
    }

    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
        throw new UnsupportedFlavorException(flavor);
    }
}
