/* Stand-in for the Synthetica look and feel: a plain look and feel on the JDK's Metal. The Synth theme file a subclass names is not applied (Metal cannot read it), so it need not exist; no licence is read or checked. */
package de.javasoft.plaf.synthetica;

import java.text.ParseException;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class SyntheticaLookAndFeel extends MetalLookAndFeel {

    private static final long serialVersionUID              = 1L;
    private static boolean    rememberFileChooserPreferences = true;

    public static void setRememberFileChooserPreferences(final boolean b) {
        rememberFileChooserPreferences = b;
    }

    /** installs the look and feel of that class name */
    public static void setLookAndFeel(final String lafClassName) throws Exception {
        UIManager.setLookAndFeel(lafClassName);
    }

    public SyntheticaLookAndFeel(final String synthXmlPath) throws ParseException {
    }

    @Override
    public String getID() {
        return "Synthetica";
    }

    @Override
    public String getName() {
        return "Synthetica";
    }

    @Override
    public String getDescription() {
        return this.getName() + " (plain, on Metal)";
    }

    @Override
    protected void initClassDefaults(final UIDefaults table) {
        super.initClassDefaults(table);
        table.put("RootPaneUI", SyntheticaRootPaneUI.class.getName());
    }
}
