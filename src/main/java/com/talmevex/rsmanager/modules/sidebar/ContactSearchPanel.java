/*
 * Builds the contact list area once as a singleton and keeps it in step with the chat manager.
 * Contact-list events and search-field edits both end in refreshResults, which switches between
 * the list and the nothing-found panel on the EDT. When idle, the search field holds a gray
 * placeholder text; search() opens SearchDialog2 with the typed text and puts the placeholder
 * back. While the user types, a 250 ms debounce turns the field red when the contact tree's
 * findRowIndex reports 0 for the text.
 */
package com.talmevex.rsmanager.modules.sidebar;

import com.talmevex.rsmanager.gui.bottom.BottomPanel;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.ChatManager;
import com.talmevex.rsmanager.modules.chat.ChatUpdateEvent;
import com.talmevex.rsmanager.modules.contacts.menu.actions.ContactTree;
import com.talmevex.rsmanager.modules.contacts.search.SearchDialog2;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.event.DefaultEventListener;
import org.appwork.utils.swing.EDTRunner;
import org.appwork.utils.swing.HelpNotifier;
import org.appwork.utils.swing.dialog.Dialog;

/**
 * Sidebar area with the contact list and a search field plus add button below. It swaps to a
 * "nothing found" panel when the contact tree shows no contacts.
 */
public class ContactSearchPanel extends JPanel  implements DefaultEventListener<ChatUpdateEvent<?>>{

    private static final long serialVersionUID = 1L;
    /**
     * Created eagerly when the class loads, so the UI build and the ChatManager registration
     * happen the first time any code, such as SidebarPanel, touches this class.
     */
    private static final ContactSearchPanel instance = new ContactSearchPanel();
    public static ContactSearchPanel getInstance() {
        return instance;
    }

    private final JTextField searchField = new JTextField();
    private JButton searchButton;
    private JTextPane resultPane;
    private JPanel noResultsPanel;
    private DefaultStyledDocument resultDocument;
    private Style centeredStyle;
    private Timer searchTimer;
    private Color defaultBackground;

    private ContactSearchPanel() {
        // The UI is built first so refreshResults and onEvent find resultDocument and
        // noResultsPanel already set; registration comes last.
        buildUi();
        refreshResults();

        ChatManager.getInstance().getEventSender().addListener(this);
    }

    /**
     * Clears the action's name so the button shows only its icon, and copies the action's short
     * description into the tooltip.
     */
    public JButton createButton(AbstractAction action)
    {
        JButton ret=new JButton(action);

        ret.setText("");
        ret.setToolTipText(action.getValue(AbstractAction.SHORT_DESCRIPTION)+"");

        BottomPanel.applyStyle((Component) ret);
        return ret;
    }
    private void buildUi() {
        // Single column with a growing first row; "hidemode 3" on the list and on the
        // nothing-found panel makes a hidden component give up its space.
        setLayout(new MigLayout("ins 0,wrap 1","[grow,fill]","[grow,fill]0[]"));
        JScrollPane sp = null;
        add(sp=new JScrollPane(ContactTree.refreshSelection()),"hidemode 3");
        sp.setBorder(null);
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        noResultsPanel=new JPanel(new MigLayout("ins 20,wrap 1","[grow,fill]","[grow 20][][grow 5][][grow,fill]"));
        noResultsPanel.setVisible(false);
        final StyleContext context = new StyleContext();
        resultDocument = new DefaultStyledDocument(context);
        // The alignment is set on the context's default style, and the nothing-found text is
        // inserted with that style, so it renders centred.
        centeredStyle = context.getStyle(StyleContext.DEFAULT_STYLE);
        StyleConstants.setAlignment(centeredStyle, StyleConstants.ALIGN_CENTER);
        resultPane=new JTextPane(resultDocument);
        searchButton=new JButton("Search for this person");
        noResultsPanel.add(Box.createGlue());
        noResultsPanel.add(resultPane,"growx,pushx,wrap");
        noResultsPanel.add(Box.createGlue());
        noResultsPanel.add(searchButton,"growx,pushx,wrap,height 22!");
        // The nothing-found button, the bottom search button and Enter in the field all call the
        // same search().
        searchButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                search();

            }
        });
        add(noResultsPanel,"hidemode 3");

        JPanel p=new JPanel(new MigLayout("ins 1","[]0[grow,fill]0[]","0[grow,fill]0"));
        p.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, getBackground().darker().darker()));

        p.add(createButton(new AddContactAction()),"height 24!,width 24!");
        p.add(searchField,"height 22!,gapright 1,gapleft 1,gaptop 2,gapbottom 2");
        searchField.setForeground(Color.GRAY);
        searchField.setText(TranslationKeys.SIDEBARCONTACTSPANEL_UNFOCUS_SEARCHTEXT.translate());
        JButton bt=new JButton(TranslationKeys.SidebarContactsPanel_layoutPanel_BTN_SEARCH.translate());
        bt.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                search();

            }
        });

        bt.setToolTipText(TranslationKeys.SidebarContactsPanel_layoutPanel_BTN_SEARCH_TOOLTIP.translate());
        BottomPanel.applyStyle((Component) bt);
        p.add(bt,"height 24!");
        HelpNotifier.register(searchField, null, TranslationKeys.SIDEBARCONTACTSPANEL_UNFOCUS_SEARCHTEXT.translate());
        searchField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                search();
            }
        });
        searchField.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Escape restores the gray placeholder; the debounce listener below also restarts
                // its timer on this key, so the colour is refreshed once more 250 ms later.
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    searchField.setForeground(Color.GRAY);
                    searchField.setText(TranslationKeys.SIDEBARCONTACTSPANEL_UNFOCUS_SEARCHTEXT.translate());
                    updateFieldColor();
                }

            }

            @Override
            public void keyPressed(KeyEvent e) {
            }
        });
        // Captured before any recolouring, so updateFieldColor can restore it after a red state.
        defaultBackground = searchField.getBackground();
        add(p,"height 27!,pushy,growy");

        searchTimer = new Timer(250, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                updateFieldColor();
            }
        });
        // One-shot: each firing needs a fresh restart.
        searchTimer.setRepeats(false);
        searchTimer.setInitialDelay(250);

        searchField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                // Stopping first and restarting on every other key makes the update run 250 ms
                // after the last keystroke. For example, typing "ann" quickly triggers one update,
                // not three, while Enter updates at once.
                searchTimer.stop();
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    updateFieldColor();
                }
                else
                {
                    searchTimer.restart();
                }
            }
        });
    }

    @Override
    public void onEvent(ChatUpdateEvent<?> event) {
        // refreshResults wraps its work in an EDTRunner, so this handler can run on whatever
        // thread the event sender uses.
        switch (event.getType()) {
            case CONTACT_LIST_UPDATE:
            case SINGLE_CONTACT_UPDATED:
            {
               refreshResults();
                break;
            }
             default:
                break;
        }
    }

    public void search() {
        String txt=searchField.getText();
        // The placeholder counts as no query, so SearchDialog2 receives null rather than the hint
        // text.
        if (txt.equals(TranslationKeys.SIDEBARCONTACTSPANEL_UNFOCUS_SEARCHTEXT.translate())) txt = null;
        // Puts the placeholder back before the dialog opens, so the sidebar field does not keep
        // the old query.
        searchField.setText(TranslationKeys.SIDEBARCONTACTSPANEL_UNFOCUS_SEARCHTEXT.translate());
        updateFieldColor();
        Dialog.getInstance().showDialog(new SearchDialog2(txt));
    }

    private void updateFieldColor() {
        new EDTRunner() {

            @Override
            protected void runInEDT() {
                // Red only for real text: the placeholder is excluded even if findRowIndex returns
                // 0 for it. refreshResults then runs in every case, so the list and the
                // nothing-found panel stay in step with the field.
                if (ContactTree.refreshSelection().findRowIndex(searchField.getText())==0&&!searchField.getText().equals(TranslationKeys.SIDEBARCONTACTSPANEL_UNFOCUS_SEARCHTEXT.translate())) {
                    searchField.setBackground(Color.RED);
                }else{
                    searchField.setBackground(defaultBackground);
                }
                refreshResults();

            }
        };
    }

    protected void refreshResults() {
        new EDTRunner() {

            @Override
            protected void runInEDT() {
                // With zero shown contacts, the document text is replaced (not appended to) with
                // the nothing-found message and the list is hidden. Otherwise the list is shown.
                // The model's count is final once it has reloaded; the tree's rows follow later.
                if(ContactTree.refreshSelection().getContactCount()==0){

                    try {
                        resultDocument.remove(0, resultDocument.getLength());
                        resultDocument.insertString(0, TranslationKeys.SIDEBARCONTACTSPANEL_NOTHINGFOUND.translate(), centeredStyle);
                    } catch (BadLocationException e) {
                        e.printStackTrace();
                    }

                    ContactTree.refreshSelection().setVisible(false);
                    noResultsPanel.setVisible(true);
                }else{
                    ContactTree.refreshSelection().setVisible(true);
                    noResultsPanel.setVisible(false);
                }
            }

        };
    }
}
