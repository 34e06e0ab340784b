/*
 * Base for Swing actions named either by a translation key or by a literal string, with an
 * optional 16×16 icon loaded through ImageProvider. Every constructor ends in the (String, Icon)
 * constructor, which sets the name.
 */
package com.talmevex.rsmanager.modules.accountdialogs;

import com.talmevex.rsmanager.localization.TranslationKeys;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import org.appwork.utils.ImageProvider.ImageProvider;

public abstract class LocalizedAction extends AbstractAction {

	private static final long	serialVersionUID	= 1130557769750284065L;

	public LocalizedAction(final TranslationKeys locale) {
		this(locale.translate(), null);
	}

	public LocalizedAction(final TranslationKeys locale, final String icon) {
		this(locale.translate(), ImageProvider.getImageIcon(icon, 16, 16));
	}

	public LocalizedAction(final String text) {
		this(text, null);
	}

	public LocalizedAction(final String string, final Icon icon) {
		super(string, icon);
		this.putValue(Action.NAME, string);
	}

}
