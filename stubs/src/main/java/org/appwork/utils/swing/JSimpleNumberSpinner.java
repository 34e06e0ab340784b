/* Stand-in for the org.appwork library's JSimpleNumberSpinner: an Integer spinner. */
package org.appwork.utils.swing;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class JSimpleNumberSpinner extends JSpinner {

    private static final long serialVersionUID = 1L;

    public JSimpleNumberSpinner(final int step, final int min, final int max, final int value) {
        super(new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, step));
        this.setEditor(new JSpinner.NumberEditor(this, "#"));
    }
}
