/*
 * An ArrayList of TrafficEntry records that adds no behaviour of its own.
 */
package com.talmevex.files.traffic;

import java.util.ArrayList;

/**
 * List of Traffic entries
 */
public class TrafficList extends ArrayList<TrafficEntry> {

    private static final long serialVersionUID = -7029235437260636066L;

}
