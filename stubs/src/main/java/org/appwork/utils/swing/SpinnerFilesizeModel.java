/* Stand-in for the org.appwork library's SpinnerFilesizeModel: an Integer spinner model for byte counts; a step is 1 KiB, or a tenth of the value once that is larger. */
package org.appwork.utils.swing;

import javax.swing.SpinnerNumberModel;

public class SpinnerFilesizeModel extends SpinnerNumberModel {

    private static final long serialVersionUID = 1L;

    public SpinnerFilesizeModel(final int value, final int min, final int max) {
        super(value, min, max, 1024);
    }

    private long step() {
        final long v = ((Integer) this.getValue()).longValue();
        return Math.max(1024, v / 10 / 1024 * 1024);
    }

    @Override
    public Object getNextValue() {
        final long n = ((Integer) this.getValue()).longValue() + this.step();
        return n > ((Integer) this.getMaximum()).intValue() ? null : Integer.valueOf((int) n);
    }

    @Override
    public Object getPreviousValue() {
        final int min = ((Integer) this.getMinimum()).intValue();
        final int v = ((Integer) this.getValue()).intValue();
        if (v <= min) { return null; }
        return Integer.valueOf((int) Math.max(min, v - this.step()));
    }
}
