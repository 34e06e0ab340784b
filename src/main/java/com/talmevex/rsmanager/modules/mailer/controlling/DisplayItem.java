package com.talmevex.rsmanager.modules.mailer.controlling;

public abstract class DisplayItem {

	/**
	 * Gibt das label zurück, welches anzuzeigen ist.
	 */
	public abstract String getLabel();

	/**
	 * Renderers that call toString show the label.
	 */
	public String toString() {
		return getLabel();
	}

}
