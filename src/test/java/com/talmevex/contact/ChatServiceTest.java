/*
 * Registers two accounts through the ServiceAccountsTest helpers and gives each a contact account,
 * using invite codes read from the stub server's data directory. The receiver's ContactsConnection
 * pushes events to a listener, which hands them to the test thread through blocking queues. The
 * test then checks the message text, the first pushed contact list and the stored history.
 */
package com.talmevex.contact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.talmevex.api.ServiceAccountsTest;
import com.talmevex.api.TalmeVexApi;
import com.talmevex.api.failure.ApiResponseException;
import com.talmevex.contacts.connection.ContactsConnection;
import com.talmevex.rsmanager.Gui;

import stubs.server.StubServer;

/** A message from one account reaches the other account's push stream (ContactApi + ContactsConnection). */
public class ChatServiceTest {

    @Test
    public void messageReachesTheOtherAccountsStream() throws Exception {
        File data = ServiceAccountsTest.freshDataDir("chat");
        StubServer server = StubServer.start(data);
        ContactsConnection conn = null;
        try {
            List<String> codes = new ArrayList<String>();
            // The invite code file is read from the fresh data directory once the server has
            // started. Lines starting with # are skipped and the rest are trimmed; the first two
            // codes go to the two accounts.
            for (String line : Files.readAllLines(new File(data, "invitecodes.txt").toPath()))
                if (!line.startsWith("#")) codes.add(line.trim());
            TalmeVexApi carol = ServiceAccountsTest.register("carol"), dave = ServiceAccountsTest.register("dave");
            ContactApi from = new ContactApi(carol), to = new ContactApi(dave);
            // Before createAccount, the contact account does not exist yet.
            assertEquals(ContactApi.InitState.NOT_INITIATED, from.fetchInitState());
            assertThrows(ApiResponseException.class, () -> from.createAccount("Carol", "not-a-code"));
            from.createAccount("Carol", codes.get(0));
            to.createAccount("Dave", codes.get(1));
            from.downloadMyProfile();
            to.downloadMyProfile();

            // The queues carry events from the connection's listener thread to the test thread.
            final LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();
            final LinkedBlockingQueue<Contact2[]> lists = new LinkedBlockingQueue<Contact2[]>();
            conn = to.getHelper();
            // The listener is added before connect, so no early event is missed.
            conn.getEventSender().addListener(new Gui.ContactsAdapter() {
                public void onMessage(ContactsConnection c, Message message) {
                    inbox.add(message);
                }

                public void onContactList(ContactsConnection c, Contact2[] contacts) {
                    lists.add(contacts);
                }
            });
            conn.connect();

            Message m = new Message();
            m.setChannel(MsgChannel.getDefault());
            m.setText("Hello Dave, 100% from Carol");
            from.sendMessageToAccountName(m, 0, 0, "dave");

            // poll waits at most 10 s and returns null on timeout, which the assertion turns into
            // a failure.
            Message got = inbox.poll(10, TimeUnit.SECONDS);
            assertNotNull(got);
            assertEquals("Hello Dave, 100% from Carol", got.getText());
            Contact2[] contacts = lists.poll(10, TimeUnit.SECONDS);
            // The first contact in the first pushed list carries the display name that Carol gave
            // at createAccount.
            assertEquals("Carol", contacts[0].getStatusMessage());

            // Dave's history with Carol holds exactly the one message.
            ArrayList<Message> history = to.listMessages(from, 0);
            assertEquals(1, history.size());
            assertEquals("Hello Dave, 100% from Carol", history.get(0).getText());
        } finally {
            // the service ends the stream first, so the client's disconnect does not wait for a keep-alive line
            server.stop();
            // conn is still null when the test failed before the connection was fetched.
            if (conn != null) conn.disconnect();
        }
    }
}
