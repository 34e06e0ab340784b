/*
 * A list of trafficshare entries that adds nothing to ArrayList.
 */
package com.talmevex.api.data.logs.trafficshare;

import java.util.ArrayList;

public class TrafficshareLog extends ArrayList<TrafficshareLogEntry> {

    private static final long serialVersionUID = -2469291714371841056L;

}
