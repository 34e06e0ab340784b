/*
 * A list of premium access entries that adds nothing to ArrayList.
 */
package com.talmevex.api.data.logs.premiumip;

import java.util.ArrayList;

public class PremiumAccessLog extends ArrayList<PremiumAccessLogEntry> {

    private static final long serialVersionUID = -7029235437260636066L;

}
