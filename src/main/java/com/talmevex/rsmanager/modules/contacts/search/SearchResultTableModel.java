/*
 * Table model for contact search results. setResults replaces the whole row set, and initColumns
 * defines four columns in order: the name with a 32x32 avatar from the shared cache, a country
 * label, an age value and the gender icon column. Each column reads its cell from the ChatContact
 * in the row, and the age column also consults the active account each time a cell is prepared.
 */
package com.talmevex.rsmanager.modules.contacts.search;

import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;
import com.talmevex.rsmanager.modules.chat.AvatarCache;

import java.awt.Color;
import java.util.Locale;

import javax.swing.Icon;

import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

import com.talmevex.rsmanager.localization.TranslationKeys;

public class SearchResultTableModel extends ExtTableModel<ChatContact> {

    private static final long serialVersionUID = 8510084637285274981L;

    public SearchResultTableModel() {
        super("SearchDialogResultTableModel");
    }

    /**
     * Clearing first means earlier results never mix with new ones; a null array leaves the table
     * empty.
     */
    public void setResults(ChatContact[] results) {
        clear();
        if (results != null) addAllElements(results);
    }

    @Override
    protected void initColumns() {
        addColumn(new ExtTextColumn<ChatContact>(TranslationKeys.SEARCHDIALOGRESULTTABLEMODEL_COLUMN_NAME.translate(), this) {
            private static final long serialVersionUID = 1L;
            @Override
            protected Icon getIcon(ChatContact contact) {
                return AvatarCache.getInstance().getIcon(contact.getContact(), 32, 32);
            }
            @Override
            protected String getStringValue(ChatContact value) {
                return value.getDisplayName();
            }

        });

        addColumn(new ExtTextColumn<ChatContact>(TranslationKeys.SEARCHDIALOGRESULTTABLEMODEL_COLUMN_COUNTRY.translate(), this) {

            private static final long serialVersionUID = 1L;

            @Override
            protected String getStringValue(ChatContact contact) {
                // Passes the contact's getCity() value as the country part of an English Locale
                // and shows that Locale's display country name.
                return new Locale("en",contact.getContact().getCity()).getDisplayCountry();
            }

        });

        addColumn(new ExtTextColumn<ChatContact>(TranslationKeys.SEARCHDIALOGRESULTTABLEMODEL_COLUMN_NAMEFEE.translate(), this) {

            private static final long serialVersionUID = 1L;

            @Override
            protected String getStringValue(ChatContact contact) {
                // Contacts without an age show "~"; for example, an age of 27 shows "27".
                return contact.getContact().hasAge() ? contact.getContact().getAge() + "" : "~";
            }

            @Override
            protected void prepareLabel(ChatContact value) {

                // Red only when an account is active, the contact has an age and that age is
                // greater than the active account's getRapids() value, e.g. age 30 against 25.
                // Every other case resets to defaultForeground, so a reused renderer label does
                // not keep the red.
                if(ChatManager.getInstance().getActiveAccount()!=null&&value.getContact().hasAge()&&value.getContact().getAge()>ChatManager.getInstance().getActiveAccount().getAccount().getApi().getRapids())
                {
                    label.setForeground(Color.RED);
                }else{
                    label.setForeground(defaultForeground);
                }

            }



        });
        addColumn(new GenderColumn(this,TranslationKeys.SEARCHDIALOGRESULTTABLEMODEL_COLUMN_GENDER.translate(),this));
    }
}
