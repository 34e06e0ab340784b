/* Stand-in for the org.appwork library's ContainerDialog: shows a given panel with OK/Cancel; the value is the return mask. */
package org.appwork.utils.swing.dialog;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ContainerDialog extends AbstractDialog<Integer> {

    private static final long serialVersionUID = 1L;
    private final JPanel      content;

    public ContainerDialog(final int flag, final String title, final JPanel content, final ImageIcon icon, final String okText, final String cancelText) {
        super(flag, title, icon, okText, cancelText);
        this.content = content;
    }

    @Override
    public JComponent layoutDialogContent() {
        return this.content;
    }

    @Override
    protected Integer createReturnValue() {
        return this.getReturnmask();
    }
}
