/* Stand-in for the org.appwork library's RemoveMEDataFlavor: marker flavor whose Boolean value asks the paste target to remove the source items (cut). */
package org.appwork.utils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.TransferHandler;

public class RemoveMEDataFlavor {

    public static final DataFlavor REMOVEME = new DataFlavor("application/x-appwork-removeme; class=java.lang.Boolean", "Remove after paste");

    public static boolean supported(final TransferHandler.TransferSupport info) {
        return info.isDataFlavorSupported(REMOVEME);
    }

    public static boolean supported(final Transferable tr) {
        return tr != null && tr.isDataFlavorSupported(REMOVEME);
    }

    public static boolean removeMe(final TransferHandler.TransferSupport info) {
        return supported(info) && removeMe(info.getTransferable());
    }

    public static boolean removeMe(final Transferable tr) {
        try {
            return supported(tr) && Boolean.TRUE.equals(tr.getTransferData(REMOVEME));
        } catch (final Exception e) {
            return false;
        }
    }
}
