/*
 * Two extension lengths, each holding a month count and a fixed day count.
 */
package com.talmevex.api;

/**
 * How long a RapidPro extension lasts.
 */
public enum ExtensionPeriod {
    MONTH(1, 30), YEAR(12, 365);

    private final int months;
    private final int days;

    private ExtensionPeriod(final int months, final int days) {
        this.months = months;
        this.days = days;
    }

    public int getMonths() {
        return this.months;
    }

    public long getMillis() {
        // The 24l literal makes the product long, so YEAR's 365 × 86,400,000 = 31,536,000,000 ms
        // does not overflow int.
        return this.days * 24l * 60 * 60 * 1000;
    }

}
