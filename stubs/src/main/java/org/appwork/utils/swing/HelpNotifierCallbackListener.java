/* Stand-in for the org.appwork library's HelpNotifierCallbackListener: told when HelpNotifier shows or removes its hint text. */
package org.appwork.utils.swing;

import javax.swing.JComponent;

public interface HelpNotifierCallbackListener {

    void onHelpNotifyShown(JComponent c);

    void onHelpNotifyHidden(JComponent c);
}
