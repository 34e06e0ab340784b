/*
 * Defines a Synthetica look and feel that loads the bundled rsvision synth.xml and reports a fixed
 * ID and display name; its constructor declares ParseException for that XML.
 */
package com.talmevex.lookandfeel;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.text.ParseException;

public class RsVisionLookAndFeel extends SyntheticaLookAndFeel {

	private static final long serialVersionUID = -6728461590292436336L;

	public RsVisionLookAndFeel() throws ParseException {
		super("/de/javasoft/plaf/synthetica/rsvision/xml/synth.xml");

	}

	@Override
	public String getID() {
		return "SyntheticaRSVisionLookAndFeel";
	}

	@Override
	public String getName() {
		return "SyntheticaRSVisionLookAndFeel Custom Look and Feel";
	}

}
