/*
 * Runs the Contacts tab's chat jobs end to end against an in-process stub server as one ordered
 * scenario in which each test builds on the state the earlier ones leave. All tests share static
 * state: the server, the invite codes, the alice and bob connectors, bob's inbox queue and a queue
 * of every ChatManager event type. Later tests depend on earlier ones: alice is activated in test
 * 1, "Bobby" is renamed "Bob B" in test 2, and that contact is used in tests 5 and 7. The helpers
 * poll rather than block: contact() polls the contact list, await() drains the event queue and
 * connected() polls the connection state machine.
 */
package com.talmevex.rsmanager.modules.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.talmevex.api.ServiceAccountsTest;
import com.talmevex.contact.Contact2;
import com.talmevex.contact.ContactInfo.Gender;
import com.talmevex.contact.Message;
import com.talmevex.contact.MsgChannel;
import com.talmevex.contacts.connection.ContactsConnection;
import com.talmevex.rsmanager.Gui;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.ChatUpdateEvent.ChatUpdateType;
import com.talmevex.rsmanager.modules.chat.panel.ChatPanel;
import com.talmevex.rsmanager.modules.contacts.menu.actions.ContactTree;
import com.talmevex.rsmanager.modules.sidebar.ContactSearchPanel;

import org.appwork.utils.event.DefaultEventListener;

import stubs.server.StubServer;

/** The Contacts tab's jobs through ChatManager, ChatConnector, ContactApi and ContactsConnection against the in-process service. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ChatJobsTest {

    /**
     * Started once in start() and stopped in stop(); test 3 edits its account store directly to
     * set a balance.
     */
    private static StubServer server;
    /**
     * Invite codes read from the data directory; each addContact call uses a different one, by
     * index 0, 1 and 2.
     */
    private static List<String> codes = new ArrayList<String>();
    /**
     * Shared by all tests: alice becomes the ChatManager singleton's active account, while bob
     * stays a separate connection acting as the other side.
     */
    private static ChatConnector alice, bob;
    /**
     * Filled by the Inbox listener on bob's connection; tests poll it with a 10 second timeout.
     */
    private static final LinkedBlockingQueue<Message> bobInbox = new LinkedBlockingQueue<Message>();
    /**
     * Filled by a listener registered once on the singleton, so events pile up across tests;
     * callers clear it before the action they then await.
     */
    private static final LinkedBlockingQueue<ChatUpdateType> events = new LinkedBlockingQueue<ChatUpdateType>();

    @BeforeAll
    public static void start() throws Exception {
        File data = ServiceAccountsTest.freshDataDir("chatjobs");
        server = StubServer.start(data);
        // Lines starting with "#" are skipped and the rest trimmed, so the list index matches the
        // order of the codes in the file.
        for (String line : Files.readAllLines(new File(data, "invitecodes.txt").toPath()))
            if (!line.startsWith("#")) codes.add(line.trim());
        alice = new ChatConnector(new AccountController(ServiceAccountsTest.register("alice")));
        bob = new ChatConnector(new AccountController(ServiceAccountsTest.register("bob")));
        ChatManager.getInstance().getEventSender().addListener(new DefaultEventListener<ChatUpdateEvent<?>>() {
            public void onEvent(ChatUpdateEvent<?> event) {
                events.add(event.getType());
            }
        });
    }

    @AfterAll
    public static void stop() throws Exception {
        // The finally block still stops the server and deletes config files if disconnecting
        // fails.
        try {
            ChatManager.getInstance().setActiveAccount(null);
            bob.disconnect();
        } finally {
            server.stop();
            // listFiles returns null when target/cfg does not exist, hence the null check before
            // the loop.
            File[] cfg = new File("target/cfg").listFiles();
            if (cfg != null) for (File f : cfg)
                if (f.getName().startsWith("RapidContacts") || f.getName().startsWith("RCContact_")) f.delete();
        }
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds, for a contact whose username equals name,
     * and returns null if none appears; it iterates over a copy so that list changes during the
     * loop do not disturb the iteration.
     */
    private static ChatContact contact(String name) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ChatContact c : new ArrayList<ChatContact>(ChatManager.getInstance().getContacts()))
                if (name.equals(c.getUsername())) return c;
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Takes events in arrival order and discards other types until one equals type; a null from a
     * 10 second poll fails with "no TYPE".
     */
    private static void await(ChatUpdateType type) throws InterruptedException {
        for (ChatUpdateType t; (t = events.poll(10, TimeUnit.SECONDS)) != type;)
            assertNotNull(t, "no " + type);
    }

    /**
     * Waits up to about 5 seconds for the CONNECTED state, then asserts it so a timeout fails the
     * test.
     */
    private static void connected(ChatConnector c) throws InterruptedException {
        for (int i = 0; i < 100 && !c.getConnection().getStateMachine().isState(ContactsConnection.CONNECTED_STATE); i++)
            Thread.sleep(50);
        assertTrue(c.getConnection().getStateMachine().isState(ContactsConnection.CONNECTED_STATE));
    }

    /** F-1, F-2, B-9, F-7, F-8, F-9, F-3: profile, connect, a message reaches the other account's stream, history, logout. */
    @Test
    @Order(1)
    public void profileConnectMessageHistoryLogout() throws Exception {
        // Alice is not ready before a profile is added, and an invalid code leaves her not ready.
        assertFalse(alice.isReady());
        Gui.answer(null, "OK");
        alice.addContact("Alice", "not-a-code");
        assertFalse(alice.isReady());
        alice.addContact("Alice", codes.get(0));
        bob.addContact("Bobby", codes.get(1));
        assertTrue(alice.isReady());
        ChatManager.getInstance().setActiveAccount(alice);
        assertEquals(alice, ChatManager.getInstance().getActiveAccount());
        connected(alice);
        // The listener is added before bob connects so that no message reaches bob unrecorded.
        bob.getConnection().getEventSender().addListener(new Inbox());
        bob.connect();
        connected(bob);

        // Addressed by the registered account name "bob", although the contact's display name is
        // "Bobby".
        assertTrue(ChatManager.getInstance().sendMessageToAlias("bob", "Hi Bob"));
        assertEquals("Hi Bob", bobInbox.poll(10, TimeUnit.SECONDS).getText());
        ChatContact bobby = contact("Bobby");
        assertNotNull(bobby);
        assertTrue(bobby.isOnline());
        ChatManager.getInstance().setChatPartner(bobby);
        Thread.sleep(1100); // messages are told apart by their sent second
        ChatManager.getInstance().sendChatText("How are you? :-)", MsgChannel.DEFAULT);
        assertEquals("How are you? :-)", bobInbox.poll(10, TimeUnit.SECONDS).getText());

        // Clearing first makes await match the refresh caused by saveMessages and not an earlier
        // one.
        events.clear();
        ChatManager.getInstance().saveMessages(bobby, 0);
        await(ChatUpdateType.MESSAGES_REFRESH);
        ArrayList<Message> history = ChatManager.getInstance().getChatMessages();
        // Both sent messages are expected in send order, the second with alice's own api object as
        // sender.
        assertEquals(2, history.size());
        assertEquals("Hi Bob", history.get(0).getText());
        assertTrue(history.get(1).getSender() == alice.getApi());

        // Clearing the active account disconnects alice, and setting it again reconnects with the
        // display name kept.
        ChatManager.getInstance().setActiveAccount(null);
        assertNull(ChatManager.getInstance().getActiveAccount());
        assertTrue(alice.getConnection().getStateMachine().isState(ContactsConnection.DISCONNECTED_STATE));
        ChatManager.getInstance().setActiveAccount(alice);
        connected(alice);
        assertEquals("Alice", alice.getDisplayName());
    }

    /** F-4, F-14, F-11: own profile, categories, move / rename / notes of a contact, as the service keeps them. */
    @Test
    @Order(2)
    public void profileCategoriesAndContactMenu() throws Exception {
        ChatManager cm = ChatManager.getInstance();
        // The service's values are read back below after downloadMyProfile, while getCountry and
        // getGenderLabel are checked here on the connector.
        alice.getApi().updateAccountDetails(null, 7, null, null, "chess berlin", "I like chess.", null, 1985, Gender.FEMALE, "DE");
        assertEquals("Germany", alice.getCountry());
        assertEquals("female", alice.getGenderLabel().toLowerCase());
        ChatContact bobby = contact("Bobby");
        events.clear();
        // Each category change is awaited as a list update and the rename as a single contact
        // update; the notes call has no await of its own.
        cm.createCategory("Friends");
        await(ChatUpdateType.CONTACT_LIST_UPDATE);
        cm.setContactCategory(bobby, 2);
        await(ChatUpdateType.CONTACT_LIST_UPDATE);
        cm.renameContact(bobby, "Bob B");
        await(ChatUpdateType.SINGLE_CONTACT_UPDATED);
        cm.sendContactMessage(bobby, "met at the club");
        cm.renameCategory(2, "Pals");
        await(ChatUpdateType.CONTACT_LIST_UPDATE);

        alice.getApi().downloadMyProfile();
        // The created category occupies index 2, the index later used for the move, rename and
        // clear.
        assertEquals("Pals", alice.getApi().getCategories()[2]);
        assertEquals(7, alice.getApi().getAge());
        assertEquals("chess berlin", alice.getApi().getCountry());
        assertEquals(1985, alice.getApi().getLevel());
        // Reconnecting reloads the contacts from the service, so the checks below test what it
        // stored, with the notes coming back as the full name.
        ChatManager.getInstance().setActiveAccount(null);
        ChatManager.getInstance().setActiveAccount(alice);
        connected(alice);
        ChatContact again = contact("Bob B");
        assertNotNull(again);
        assertEquals(2, (int) again.getCategory());
        assertEquals("met at the club", again.getFullName());
        assertEquals(again.getContact().getAvatarID(), bobby.getContact().getAvatarID());

        events.clear();
        // Clearing index 2 leaves a null entry in the downloaded categories.
        cm.clearCategory(2);
        await(ChatUpdateType.CONTACT_LIST_UPDATE);
        alice.getApi().downloadMyProfile();
        assertNull(alice.getApi().getCategories()[2]);
    }

    /** F-12, F-13, F-7 fee: search a person, add with a first message; the contact fee is refused on a low balance, paid after asking. */
    @Test
    @Order(3)
    public void searchAndAddWithContactFee() throws Exception {
        // Carol gets her own connector, is never made active and uses the third invite code.
        ChatConnector carol = new ChatConnector(new AccountController(ServiceAccountsTest.register("carol")));
        carol.addContact("Carol", codes.get(2));
        carol.getApi().downloadMyProfile();
        carol.getApi().updateAccountDetails(null, 5, null, null, "chess player", null, null, null, null, null);

        ChatContact[] found = ChatManager.getInstance().findContacts("chess");
        assertEquals(1, found.length);
        assertEquals("Carol", found[0].getDisplayName());
        Gui.answer(null, "OK");
        // Alice's balance is still too low at this point, so adding Carol with a first message
        // fails.
        assertFalse(ChatManager.getInstance().sendMessageToContact(found[0], "Hello Carol"));

        // The balance is raised directly in the server's store, and the refresh makes the client
        // see it before the retry.
        server.getStore().account("alice").rapids = 20;
        alice.getAccount().getApi().refreshAccountDetails(true, true, true);
        Gui.answer(null, "OK");
        assertTrue(ChatManager.getInstance().sendMessageToContact(found[0], "Hello Carol"));
        assertNotNull(contact("Carol"));
        // 20 - 15 = 5 taken from alice's balance by the paid add.
        assertEquals(15, server.getStore().account("alice").rapids);
    }

    /** B-9, F-2: after Logout and Connect, a second login of the same chat account still ends this connection, with the dialog. */
    @Test
    @Order(4)
    public void reconnectedConnectionReportsDrop() throws Exception {
        // A logout and connect cycle comes first, so the drop is checked on a reconnected
        // connection.
        ChatManager.getInstance().setActiveAccount(null);
        ChatManager.getInstance().setActiveAccount(alice);
        connected(alice);
        // A second connection with alice's api logs the same account in again; the dialog it
        // causes is clicked away, and the active account must then become null.
        new ContactsConnection(alice.getApi()).connect();
        Gui.click("OK");
        Gui.waitFor(() -> ChatManager.getInstance().getActiveAccount() == null);
    }

    /** F-8: the open partner's typing marker shows the notice in the chat panel. */
    @Test
    @Order(5)
    public void typingNoticeOfOpenPartner() throws Exception {
        ChatManager.getInstance().setActiveAccount(alice);
        connected(alice);
        ChatManager.getInstance().setChatPartner(contact("Bob B"));
        // The typing marker is a message on RSM_CHANNEL with the text "ISTYPING", sent by bob to
        // alice.
        Message pm = new Message(false);
        pm.setSender(bob.getApi());
        pm.setReceiver(alice.getApi());
        pm.setChannel(ChatManager.RSM_CHANNEL);
        pm.setText("ISTYPING");
        bob.sendPaidMessage(pm, 0, 0);
        // typingLabel is private, so it is read by reflection; the checked IllegalAccessException
        // is rethrown unchecked because the lambda cannot throw it.
        java.lang.reflect.Field label = ChatPanel.class.getDeclaredField("typingLabel");
        label.setAccessible(true);
        Gui.waitFor(() -> {
            try {
                return ((javax.swing.JLabel) label.get(ChatPanel.getInstance())).getText().endsWith(" is typing...");
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** F-6: the side bar's filter shows "nothing found" at once for a text that no contact matches, and the list again for the hint. */
    @Test
    @Order(6)
    public void sideBarFilterShowsCurrentResult() throws Exception {
        JTextField field = Gui.find(ContactSearchPanel.getInstance(), JTextField.class);
        // The second text is the translated hint shown when the field is unfocused.
        for (String text : new String[] { "zzz", TranslationKeys.SIDEBARCONTACTSPANEL_UNFOCUS_SEARCHTEXT.translate() }) {
            // The text is set and Enter is released directly on each key listener on the Swing
            // thread, as typing would do.
            SwingUtilities.invokeAndWait(() -> {
                field.setText(text);
                for (KeyListener l : field.getKeyListeners())
                    l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            });
            // Run in a later Swing task: for "zzz" the component from refreshSelection must be
            // hidden, and for the hint it must be visible.
            SwingUtilities.invokeAndWait(() -> assertEquals(text.equals("zzz"), !ContactTree.refreshSelection().isVisible(), text));
        }
    }

    /** F-14, F-8: a notice from a contact the user has just removed is dropped; the connection stays. */
    @Test
    @Order(7)
    public void noticeFromRemovedContactKeepsTheConnection() throws Exception {
        // Relies on test 5 having made alice active again.
        connected(alice);
        events.clear();
        ChatManager.getInstance().removeContact(contact("Bob B"));
        await(ChatUpdateType.CONTACT_LIST_UPDATE);
        LinkedBlockingQueue<Message> aliceInbox = new LinkedBlockingQueue<Message>();
        Gui.ContactsAdapter after = new Gui.ContactsAdapter() {
            public void onMessage(ContactsConnection c, Message m) {
                aliceInbox.add(m);
            }
        };
        alice.getConnection().getEventSender().addListener(after);
        // Alice is identified only by her creation value, which is enough for alertUser to reach
        // her.
        Contact2 toAlice = new Contact2();
        toAlice.setCreated(alice.getApi().getCreated());
        bob.getApi().alertUser(toAlice);
        // The notice still reaches alice's connection listener, and the connection must stay
        // connected.
        assertNotNull(aliceInbox.poll(10, TimeUnit.SECONDS));
        assertTrue(alice.getConnection().getStateMachine().isState(ContactsConnection.CONNECTED_STATE));
        // Removed because the listener would otherwise remain on a connection that outlives this
        // test.
        alice.getConnection().getEventSender().removeListener(after);
    }

    /**
     * Added only to bob's connection, in test 1; it collects every message bob receives.
     */
    private static class Inbox extends Gui.ContactsAdapter {
        public void onMessage(ContactsConnection c, Message m) {
            bobInbox.add(m);
        }
    }
}
