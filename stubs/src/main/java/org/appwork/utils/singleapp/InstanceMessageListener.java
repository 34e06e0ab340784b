/* Stand-in for the org.appwork library's InstanceMessageListener: receives the arguments a second start hands to the running instance. */
package org.appwork.utils.singleapp;

public interface InstanceMessageListener {

    void parseMessage(String[] message);
}
