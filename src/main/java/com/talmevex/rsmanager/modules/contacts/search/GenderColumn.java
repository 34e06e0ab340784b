/*
 * Table column that shows a 16x16 male or female icon for each contact, with a matching translated
 * tooltip, and leaves both empty for any other gender value. Both methods switch on the same
 * getGender() value, so the icon and the tooltip always agree.
 */
package com.talmevex.rsmanager.modules.contacts.search;

import com.talmevex.rsmanager.modules.chat.ChatContact;

import javax.swing.Icon;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtIconColumn;

import com.talmevex.rsmanager.localization.TranslationKeys;

class GenderColumn extends ExtIconColumn<ChatContact>
{
	private static final long serialVersionUID = 1L;
	final SearchResultTableModel table;

	GenderColumn(SearchResultTableModel table, String columnName, ExtTableModel model)
	{
		super(columnName, model);
		this.table = table;
	}

	/**
	 * Fixed width sized around the 16x16 icons returned below.
	 */
	public int getDefaultWidth()
	{
		return 30;
	}

	@Override
	protected Icon getIcon(ChatContact contact)
	{
		switch (contact.getGender())
		{
		case MALE:
			return ImageProvider.getImageIcon("male", 16, 16);
		case FEMALE:
			return ImageProvider.getImageIcon("female", 16, 16);
		default:
			return null;
		}
	}

	@Override
	protected String getToolTip(ChatContact contact)
	{
		switch (contact.getGender())
		{
		case MALE:
			return TranslationKeys.PROFILEPANELSMALL_GENDER_MALE.translate();
		case FEMALE:
			return TranslationKeys.PROFILEPANELSMALL_GENDER_FEMALE.translate();

		default:
			return null;
		}
	}
}
