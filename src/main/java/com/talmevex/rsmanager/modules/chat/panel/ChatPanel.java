/*
 * Shows a single shared chat window that renders the conversation with the current chat partner as
 * HTML and sends what the user types. Events from ChatManager drive it: a new partner, a refresh
 * or a contact update rebuilds the page, while new messages are turned into table rows and
 * inserted at the end. Row building runs under a lock and carries the last sender and day between
 * calls, so consecutive messages are grouped. Document changes go through EDTRunner. A one-shot
 * timer keeps the history pinned to the bottom while new content lays out, and a second timer
 * shows a typing notice and then a "stopped typing" notice.
 */
package com.talmevex.rsmanager.modules.chat.panel;

import com.talmevex.contact.ContactInfo;
import com.talmevex.contact.Message;
import com.talmevex.contact.MsgChannel;
import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.gui.MainWindow;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;
import com.talmevex.rsmanager.modules.chat.ChatUpdateEvent;
import com.talmevex.rsmanager.modules.chat.ContactReadTracker;
import com.talmevex.rsmanager.modules.chat.ContactReadTracker.TimeRange;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.html.HTMLDocument;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.Application;
import org.appwork.utils.IO;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.encoding.HTMLTranscoder;
import org.appwork.utils.event.DefaultEventListener;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;
import org.appwork.utils.os.CrossSystem;
import org.appwork.utils.swing.EDTRunner;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.dialog.SearchDialog;

public class ChatPanel extends JPanel implements ActionListener, DefaultEventListener<ChatUpdateEvent<?>> {
    private static final long serialVersionUID = 1L;
    /**
     * Built when the class is first loaded, so the constructor's registration with ChatManager's
     * event sender happens exactly once.
     */
    private static final ChatPanel INSTANCE = new ChatPanel();
    /**
     * Guards the row-building state (lastSender, lastDayOfYear) in appendMessages, and the typing
     * timer and label in setTypingStatus.
     */
    private final Object lock = new Object();

    public static ChatPanel getInstance() {
        return INSTANCE;
    }

    private final JTextPane historyPane;
    private final JTextPane inputPane;

    private final JButton      sendButton;
    private JScrollPane        historyScroll;
    private Timer              scrollEnableTimer;
    /**
     * While true, the scrollbar listener in initLayout snaps the history to its maximum;
     * scrollEnableTimer clears it 700 ms after the last append.
     */
    protected boolean          autoScroll;
    private String             chatStyle;
    private SimpleDateFormat   timeFormat;
    /**
     * Compared by identity with each message's sender, so a sender's status text is written only
     * on the first row of a run of messages from them.
     */
    private ContactInfo        lastSender;
    private JPanel             inputPanel;
    /**
     * Day of year of the last rendered message; rebuildView sets it to -1, which no real day (1 to
     * 366) equals, so the first message always gets a date header.
     */
    private int                lastDayOfYear;
    private SimpleDateFormat   dateFormat;
    public CustomHighlighter   highlighter = new CustomHighlighter();
    private JLabel             typingLabel;
    private Timer              typingTimer;

    private ChatPanel() {
        try {
            // If the translated pattern is invalid the exception is only logged and the format
            // stays null.
            timeFormat = new SimpleDateFormat(TranslationKeys.CHATPANEL_TIMEFORMAT.translate());
        } catch (final Exception ex) {
            Log.exception(ex);
        }
        try {
            dateFormat = new SimpleDateFormat(TranslationKeys.CHATPANEL_DATEFORMAT.translate());
        } catch (final Exception ex) {
            Log.exception(ex);
        }
        historyPane = new JTextPane();
        historyPane.setContentType("text/html; charset=UTF-8");
        try {
            @SuppressWarnings("unchecked")
            Dictionary<URL, Image> cache = (Dictionary<URL, Image>) historyPane.getDocument().getProperty("imageCache");

            if (cache == null) {
                cache = new Hashtable<URL, Image>();
                historyPane.getDocument().putProperty("imageCache", cache);
            }

            for (final SmileyCode smiley : SmileyRegistry.getInstance().getSmileys()) {
                final java.net.URL url = new URL("file:///" + smiley.getImageName());
                cache.put(url, ImageProvider.getImageIcon(smiley.getImageName(), 20, 20).getImage());
            }

        } catch (final MalformedURLException e) {
            e.printStackTrace();
        }

        historyPane.setEditable(false);
        historyPane.setHighlighter(highlighter);
        historyPane.setOpaque(true);
        historyPane.putClientProperty("Synthetica.opaque", Boolean.FALSE);
        historyPane.addHyperlinkListener(new HyperlinkListener() {

            @Override
            public void hyperlinkUpdate(final HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                    // The cursor is set on the main frame, not the pane, so it stays visible
                    // across the whole window; reloadChat resets it to the default.
                    MainWindow.getInstance().getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
                    MainWindow.getInstance().getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    MainWindow.getInstance().getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // internal links have the form "intern:<command>,<argument>"
                    if (e.getDescription().startsWith("intern")) {
                        // Skips the 7 characters of "intern:", so "intern:history,WEEK" becomes
                        // "history,WEEK" and splits into ["history", "WEEK"].
                        final String params = e.getDescription().substring(7);
                        final String[] parameters = params.split(",");
                        if ("history".equals(parameters[0])) {
                            final HTMLDocument doc = (HTMLDocument) historyPane.getDocument();
                            final Element element = e.getSourceElement();

                            try {
                                final String text = doc.getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset());
                                // Replaces the clicked anchor with bold plain text, so the link
                                // cannot be activated a second time.
                                doc.setOuterHTML(element, "<b>" + text + "</b>");
                            } catch (final BadLocationException ex) {
                                ex.printStackTrace();
                            } catch (final IOException ex) {
                                ex.printStackTrace();
                            }
                            // The second parameter must be a TimeRange constant name; the links
                            // written in rebuildView use YESTERDAY, WEEK, MONTH and ALL.
                            ContactReadTracker.getInstance().markReadForRange(ChatManager.getInstance().getChatPartner(), TimeRange.valueOf(parameters[1]));
                        }

                    } else {
                        CrossSystem.openURL(e.getURL());
                    }

                }

            }

        });
        // Ctrl+Enter inserts a line break, Enter sends the message
        final KeyStroke newEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK);
        final KeyStroke send = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        inputPane = new JTextPane() {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean processKeyBinding(final KeyStroke ks, final KeyEvent e, final int condition, final boolean pressed) {
                if (ks.equals(newEnter)) {
                    // Ctrl+Enter is handed to the default handling as a plain Enter, so the text
                    // pane's own binding inserts a line break.
                    return super.processKeyBinding(send, e, condition, pressed);

                } else if (ks.equals(send)) {
                    // Plain Enter never reaches the default binding and returns true to consume
                    // the key, so no newline is added before sending.
                    sendMessage();
                    return true;
                } else {
                    return super.processKeyBinding(ks, e, condition, pressed);
                }
            }
        };

        inputPane.setEditable(true);
        inputPane.setOpaque(true);
        inputPane.putClientProperty("Synthetica.opaque", Boolean.FALSE);
        inputPane.addCaretListener(new CaretListener() {

            @Override
            public void caretUpdate(final CaretEvent arg0) {
                // Keeps the send button enabled only while the input holds at least one character;
                // an empty document always disables it.
                if (inputPane.getDocument().getLength() > 0) {
                    if (!sendButton.isEnabled()) {
                        sendButton.setEnabled(true);
                    }
                } else {
                    sendButton.setEnabled(false);
                }

            }
        });

        try {
            // The stylesheet text is embedded inline in every page built by rebuildView; if
            // reading fails, chatStyle stays null.
            chatStyle = IO.readFileToString(Application.getRessourceURL("contact/style.css"));
        } catch (final IOException ex) {
            Log.exception(ex);
        }
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, getBackground().darker()));

        // Must be created before initLayout, which places it in the input panel.
        sendButton = new JButton("Send");

        sendButton.addActionListener(this);
        inputPane.requestFocus();
        // initLayout also creates typingLabel through createToolBar, which appendMessageRows and
        // setTypingStatus rely on.
        initLayout();

        ChatManager.getInstance().getEventSender().addListener(this);
        // This panel is the timer's listener, and actionPerformed tells it apart from the send
        // button by event source; with repeats off it fires once per start or restart.
        scrollEnableTimer = new Timer(700, this);
        scrollEnableTimer.setInitialDelay(700);
        autoScroll = true;
        scrollEnableTimer.setRepeats(false);
        scrollEnableTimer.start();
        // Fires 20 s after the last restart from showTypingNotice and replaces the notice with the
        // "stopped typing" text, stopping itself through setTypingStatus.
        typingTimer = new Timer(20000, new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                setTypingStatus(true, TranslationKeys.CHATPANEL_STOPPEDTYPING.translate(ChatManager.getInstance().getChatPartner().getUsername()));
            }
        });
        typingTimer.setRepeats(false);
        typingTimer.setInitialDelay(20000);

    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Timer expiry ends the auto-scroll window; any other source is the send button.
        if (e.getSource() == scrollEnableTimer) {
            autoScroll = false;
            return;
        }

        sendMessage();
    }

    /**
     * A null list (for example, no messages from getChatMessages) is ignored; otherwise the HTML
     * is built first and inserted in one step on the event thread.
     */
    private void appendMessages(final ArrayList<Message> msgs) {
        if (msgs == null) {
            return;
        }
        final StringBuilder sb = new StringBuilder();

        synchronized (lock) {
            // Building under the lock keeps lastSender and lastDayOfYear consistent when appends
            // come from different threads.
            appendMessageRows(sb, msgs.toArray(new Message[] {}));
        }
        new EDTRunner() {

            @Override
            protected void runInEDT() {
                // Incoming messages clear the typing notice and stop its timer.
                setTypingStatus(true,"");
                final HTMLDocument doc = (HTMLDocument) historyPane.getDocument();
                final javax.swing.text.Element[] tables = doc.getRootElements();
                Element table;
                try {
                    // Walks root, second child, first child, first child to reach the table opened
                    // in rebuildView; this depends on the html/body/div/table nesting written
                    // there, and any failure is caught below.
                    table = tables[0].getElement(1).getElement(0).getElement(0);

                    doc.insertBeforeEnd(table, sb.toString());
                } catch (final BadLocationException e) {
                    e.printStackTrace();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // Restarting the timer keeps auto-scroll on for another 700 ms while the new rows
                // lay out.
                autoScroll = true;
                scrollEnableTimer.restart();
            }
        };

    }

    /**
     * With no chat partner the view is left as it is; otherwise the page skeleton is written
     * without messages, which appendMessages adds afterwards.
     */
    private void rebuildView() {
        final ChatContact cp = ChatManager.getInstance().getChatPartner();
        if (cp == null) {
            return;
        }
        final StringBuilder stringBuilder = new StringBuilder("<html><style type=\"text/css\">" + chatStyle + "</style><body>"
                + "<div style='padding:5px'>" + " ");
        stringBuilder.append("<table width='100%' valign='top' >");

        // Puts " | " only between links; for example, if only WEEK and ALL match, the line reads
        // "last week | all".
        boolean needsSeparator = false;
        if (ContactReadTracker.getInstance().hasNewMessages(cp)) {
            stringBuilder.append("<tr><td colspan=\"3\" align=\"right\">");
            stringBuilder.append(TranslationKeys.CHATPANEL_HISTORY.translate() + ": ");
            if (ContactReadTracker.getInstance().matchesRange(cp, TimeRange.YESTERDAY)) {
                stringBuilder.append("<a style=\"visibility:block\" class=\"historylink\" href=\"intern:history,YESTERDAY\">" + TranslationKeys.CHATPANEL_HISTORY_YESTERDAY.translate() + "</a>");

                needsSeparator = true;
            }
            if (ContactReadTracker.getInstance().matchesRange(cp, TimeRange.WEEK)) {
                if (needsSeparator) {
                    stringBuilder.append(" | ");
                }
                stringBuilder.append("<a class=\"historylink\" href=\"intern:history,WEEK\">" + TranslationKeys.CHATPANEL_HISTORY_LASTWEEK.translate() + "</a>");
                needsSeparator = true;
            }
            if (ContactReadTracker.getInstance().matchesRange(cp, TimeRange.MONTH)) {
                if (needsSeparator) {
                    stringBuilder.append(" | ");
                }
                stringBuilder.append("<a class=\"historylink\" href=\"intern:history,MONTH\">" + TranslationKeys.CHATPANEL_HISTORY_LASTMONATH.translate() + "</a>");
                needsSeparator = true;
            }
            if (ContactReadTracker.getInstance().matchesRange(cp, TimeRange.ALL)) {
                if (needsSeparator) {
                    stringBuilder.append(" | ");
                }
                stringBuilder.append("<a class=\"historylink\" href=\"intern:history,ALL\">" + TranslationKeys.CHATPANEL_HISTORY_ALL.translate() + "</a>");
                needsSeparator = true;
            }
            stringBuilder.append("<hr noshade></td></tr>");
        }

        // Resets grouping state so the first message after a rebuild gets a date header and its
        // sender's status text.
        lastSender = null;
        lastDayOfYear = -1;

        new EDTRunner() {
            @Override
            protected void runInEDT() {
                // Replacing the whole text throws away earlier rows and highlights; the input is
                // also cleared, so a draft does not survive a partner switch.
                historyPane.setText(stringBuilder.toString());  
                inputPane.setText("");
            }
        };

    }

    /**
     * Writes one three-cell table row per message: sender column, time, and text. A date header
     * row is added whenever the day of year changes between consecutive messages.
     */
    protected void appendMessageRows(final StringBuilder sb, final Message... msgs) {
        Calendar cal;

        for (final Message message : msgs) {
            // A message from the partner clears the typing label; the sender is compared by
            // identity with the partner's contact object.
            if (message.getSender() == ChatManager.getInstance().getChatPartner().getContact()) {
                typingLabel.setText("");
            }
            cal = Calendar.getInstance();
            cal.setTimeInMillis(message.getSentTime());
            if (lastDayOfYear != cal.get(Calendar.DAY_OF_YEAR)) {
                sb.append("<tr><td colspan=\"3\"><div class=\"date\">");

                sb.append(dateFormat.format(new Date(message.getSentTime())));
                sb.append("</div><hr noshade></td></tr>");

            }
            lastDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
            sb.append("<tr><td nowrap width=\"1%\" class=\"");

            // Rows sent by the active account's API object get the "self" style class; all others
            // get "name".
            sb.append(message.getSender() == ChatManager.getInstance().getActiveAccount().getApi() ? "self" : "name");
            sb.append("\">");
            if (lastSender != message.getSender()) {
                final String statusMessage = message.getSender().getStatusMessage();
                sb.append(statusMessage == null ? "" : HTMLTranscoder.encodeSimple(statusMessage));

            }
            lastSender = message.getSender();

            sb.append("</td><td nowrap align=right class=\"time\" width=\"1%\">");
            sb.append(timeFormat.format(new Date(message.getSentTime())));
            sb.append("</td><td class=\"");

            sb.append(message.isErrorSend() ? "textfailed" : "text");
            sb.append("\">");
            if (message.getChannel().isSystem()) {
                // System-channel text is underlined after a leading "(rs)" smiley, and its text is
                // not HTML-encoded, unlike the branch below.
                sb.append("<u style=\"color:#001e47\">" + SmileyRegistry.getInstance().replaceSmileys("(rs)   "));

                sb.append(linkify(SmileyRegistry.getInstance().replaceSmileys(message.getText())));
                if (message.getChannel().isSystem()) {
                    sb.append("</u>");
                }

            } else {
                // Encoding comes before smiley replacement and linkify, so the HTML those two
                // insert is not escaped.
                sb.append(linkify(SmileyRegistry.getInstance().replaceSmileys(HTMLTranscoder.encodeSimple(message.getText()))));
            }
            if (message.isErrorSend()) {
                // Failed sends use the "textfailed" class and get a translated error suffix.
                sb.append(TranslationKeys.CHATPANEL_MESSAGE_SEND_ERROR.translate());
            }

            sb.append("</td></tr>");
        }

    }

    private JToolBar createToolBar() {
        final JToolBar toolBar = new JToolBar();
        toolBar.setLayout(new MigLayout("ins 0", "[]", "[]"));

        for (final SmileyCode smiley : SmileyRegistry.getInstance().getSmileys()) {
            final JButton button = new JButton(ImageProvider.getImageIcon(smiley.getImageName(), 16, 16));
            button.setBorder(null);
            button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    final Document doc = inputPane.getDocument();
                    final EditorKit editorKit = inputPane.getEditorKit();
                    try {
                        // Reads the smiley's primary code, padded with spaces, through the editor
                        // kit at the caret, so it goes into the document without replacing the
                        // current text.
                        editorKit.read(new StringReader(" " + smiley.getPrimaryCode() + " "), doc, inputPane.getCaretPosition());
                        inputPane.requestFocus();
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });
            toolBar.add(button, "gaptop 2,gapleft 2,width 20!,height 20!");
        }

        // The glue pushes the typing label to the right edge of the toolbar.
        toolBar.add(Box.createHorizontalGlue(), "pushx,growx");

        toolBar.add(typingLabel = new JLabel());
        typingLabel.setForeground(Color.GRAY);
        toolBar.setFloatable(false);
        toolBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, getBackground().darker().darker()));
        return toolBar;

    }

    private String linkify(final String html) {
        return html.replaceAll("((http://)|(www\\.))([^\\s\"]+)", "<a href=\"http://$3$4\">$3$4</a>").trim();
    }

    private void initLayout() {
        // Two rows: the history grows to fill the space, and the input panel below is at least 100
        // px and at most 40% of the height.
        setLayout(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[grow,fill]0[fill]0"));
        historyScroll = new JScrollPane(historyPane);

        historyScroll.getViewport().addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(final ChangeEvent e) {
            }
        });
        // keeps the history scrolled to the end while autoScroll is set
        historyScroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(final AdjustmentEvent evt) {
                // Ignores events during a drag, so the user can move the thumb; after that, while
                // autoScroll is on, every change snaps back to the bottom.
                if (evt.getValueIsAdjusting() == false) {
                    if (autoScroll) {
                        historyScroll.getVerticalScrollBar().setValue(historyScroll.getVerticalScrollBar().getMaximum());
                    }
                }
            }
        });

        historyScroll.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, getBackground().darker()));

        add(historyScroll, "gapbottom 0");
        JScrollPane sp = new JScrollPane(inputPane);
        inputPane.setMargin(new Insets(5, 5, 5, 5));
        // The toolbar spans both columns; below it the input area fills the width and the send
        // button sits at the top right.
        inputPanel = new JPanel(new MigLayout("ins 0,wrap 2", "[grow,fill]0[]", "[]0[grow,fill]0"));

        sp.setBorder(null);

        inputPanel.add(createToolBar(), "spanx,height 22!");
        inputPanel.add(sp, "");
        inputPanel.add(sendButton, "gaptop 2, width 70:n:n,gapleft 2,gapright 2,gapbottom 2,aligny top");

        add(inputPanel, "growy,height 100:n:40%,gapleft 0, gaptop 0,gapbottom 0,gapright 0");

    }

    /**
     * Clears every existing highlight first, so an empty or blank search simply removes the
     * previous highlighting.
     */
    protected void highlight(final String word, final boolean casesen, final boolean regex) {
        final Highlighter.Highlight[] highlights = highlighter.getHighlights();

        for (final Highlighter.Highlight highlight : highlights) {
            highlighter.removeHighlight(highlight);
        }

        if ((word == null) || (word.trim().length() == 0)) {
            return;
        }

        String text = "";

        try {
            final Document doc = historyPane.getDocument();

            // Offsets in the document's plain text match model positions, so match positions can
            // go straight to the highlighter; on failure the text stays empty and nothing is
            // found.
            text = doc.getText(0, doc.getLength());
        } catch (final BadLocationException ex) {
        }

        Pattern pat;

        if (!regex) {
            // Without regex, '*' is the only wildcard: "foo*bar" is quoted part by part and
            // becomes \Qfoo\E.*?\Qbar\E, so the shortest span between the two parts matches.
            final String[] pats = word.split("\\*");
            final StringBuilder pattern = new StringBuilder();

            for (final String part : pats) {
                if (pattern.length() > 0) {
                    pattern.append(".*?");
                }

                pattern.append(Pattern.quote(part));
            }

            // DOTALL lets a wildcard match across line breaks; when the search is not
            // case-sensitive, CASE_INSENSITIVE is added.
            pat = Pattern.compile(pattern.toString(), casesen ? Pattern.DOTALL : Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        } else {
            pat = Pattern.compile(word, casesen ? Pattern.DOTALL : Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        }

        String search;

        if (!casesen) {
            search = word.toLowerCase();
            text = text.toLowerCase();
        } else {
            search = word;
        }

        final Matcher matcher = pat.matcher(text);

        // Every non-overlapping match is highlighted from its start to its end offset.
        while (matcher.find()) {
            try {
                highlighter.addPainterHighlight(matcher.start(), matcher.end());
            } catch (final BadLocationException ex) {
                ex.printStackTrace();
            }

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEvent(final ChatUpdateEvent<?> event) {
        switch (event.getType()) {

        case NEW_CHATPARTNER:
            // Handled on AppQueue rather than on the event-sender thread; reloadChat then posts
            // its own EDT work, and the enable or disable calls follow it.
            AppQueue.getInstance().add(new QueueAction<Void, RuntimeException>() {

                @Override
                protected Void run() throws RuntimeException {

                    reloadChat();
                    if (((ChatManager) event.getCaller()).getChatPartner() != null) {
                        new EDTRunner() {
                            @Override
                            protected void runInEDT() {

                                inputPane.setEnabled(true);

                            }
                        };
                    } else {
                        // With no partner, sending is impossible and any leftover typing notice is
                        // cleared.
                        new EDTRunner() {
                            @Override
                            protected void runInEDT() {
                                sendButton.setEnabled(false);
                                inputPane.setEnabled(false);
                                typingLabel.setText("");
                            }
                        };

                    }
                    return null;
                };
            });

            break;
        case MESSAGES_REFRESH:
            reloadChat();
            break;
        case NEW_MESSAGES:
            // The parameter is cast without a check, so a NEW_MESSAGES event must carry an
            // ArrayList of Message.
            appendMessages((ArrayList<Message>) event.getParameter());

            break;
        case SINGLE_CONTACT_UPDATED:

            // Identity check: only an update to the current partner's object triggers a rebuild.
            if (event.getParameter() == ChatManager.getInstance().getChatPartner()) {
                reloadChat();
            }

            break;
        default:
            break;
        }
    }

    @Override
    protected boolean processKeyBinding(final KeyStroke stroke, final KeyEvent evt, final int condition, final boolean pressed) {
        // Only key presses are examined; releases go straight to the default handling.
        if (!pressed) {
            return super.processKeyBinding(stroke, evt, condition, pressed);

        }

        switch (evt.getKeyCode()) {
        case KeyEvent.VK_F: {
            // Ctrl+F or Cmd+F opens the search dialog and highlights its result, returning true so
            // the key is consumed; any other key falls through to the default handling.
            if (evt.isControlDown() || evt.isMetaDown()) {
                final SearchDialog dialog = new SearchDialog(0, TranslationKeys.CHATPANEL_SEARCH_DIALOG_TITLE.translate(), TranslationKeys.CHATPANEL_SEARCH_DIALOG_MESSAGE.translate());

                Dialog.getInstance().showDialog(dialog);

                // The dialog's return ID is used as the search text, along with its case and regex
                // options.
                highlight(dialog.getReturnID(), dialog.isCaseSensitive(), dialog.isRegex());
                return true;
            }
        }
        }
        return super.processKeyBinding(stroke, evt, condition, pressed);

    }

    private void reloadChat() {
        new EDTRunner() {

            @Override
            protected void runInEDT() {
                // Resets any wait cursor set by a clicked hyperlink.
                MainWindow.getInstance().getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                // Both calls run in one EDT block, so the rebuilt skeleton is in place before
                // appendMessages inserts rows into its table.
                rebuildView();
                appendMessages(ChatManager.getInstance().getChatMessages());
                
            }
        };

    }

    private void sendMessage() {
        // Empty input is not sent, which also covers Enter pressed on an empty pane.
        if ((inputPane.getText() == null) || (inputPane.getText().length() == 0)) {
            return;
        }

        // Messages typed here always go out on the default channel; the input is cleared right
        // after handing off the text.
        ChatManager.getInstance().sendChatText(inputPane.getText(), MsgChannel.DEFAULT);
        inputPane.setText("");

    }

    /**
     * Shows the "is typing" text with stop=false, which restarts the 20 s countdown toward the
     * "stopped typing" notice.
     */
    public void showTypingNotice() {
        new EDTRunner() {

            @Override
            protected void runInEDT() {
                setTypingStatus(false, TranslationKeys.CHATPANEL_ISTYPING.translate(ChatManager.getInstance().getChatPartner().getUsername()));

            }
        };

    }

    /**
     * stop=true stops the countdown (used by timer expiry and incoming messages); stop=false
     * restarts it. Either way the label shows msg.
     */
    private void setTypingStatus( final boolean stop, final String msg) {

        synchronized (lock) {

            if (stop) {
                typingTimer.stop();
            } else {
                typingTimer.restart();
            }
            typingLabel.setText(msg);
        }
    }

}
