/*
 * Keeps one long-lived HTTP stream open to a chat server and turns each line the server sends into
 * a typed event for listeners. connect() opens the stream, wraps it in a UTF-8 reader and starts a
 * thread that runs run(). run() reads lines until the stream ends or fails and hands each line to
 * handleMessage(). handleMessage() parses a two-letter command and fires events through the shared
 * ContactsEventSender. A StateMachine tracks DISCONNECTED, CONNECTING and CONNECTED, and the
 * closing flag with the current thread field lets a reader thread tell a deliberate close from a
 * drop.
 */
package com.talmevex.contacts.connection;

import com.talmevex.api.ConnectionLimits;
import com.talmevex.api.TalmeVexApi;
import com.talmevex.contact.Contact2;
import com.talmevex.contact.ContactApi;
import com.talmevex.contact.Message;
import com.talmevex.contact.MsgChannel;
import com.talmevex.contacts.connection.exception.ContactsConnectException;
import com.talmevex.exceptions.ApiWarningException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.appwork.controlling.State;
import org.appwork.controlling.StateMachine;
import org.appwork.controlling.StateMachineInterface;
import org.appwork.utils.logging.Log;

public class ContactsConnection implements Runnable, StateMachineInterface {

	/**
	 * Event IDs passed to fireEvent. ContactsEventSender switches on these values to choose the
	 * listener method, so each value must stay distinct.
	 */
	public final static int EVENT_LOGIN_INFO = 1;
	public final static int EVENT_MESSAGE = 2;
	public final static int EVENT_STATUS_CHANGED = 4;
	public final static int EVENT_AVATAR_ONLINE = 5;	
	public final static int EVENT_AVATAR_OFFLINE = 6;
	public final static int EVENT_CONTACT_LIST = 7;
	public final static int EVENT_SERVER_CLOSED = 0;
	public final static int EVENT_LOGGED_OUT = 3;
	public final static int EVENT_CONTACT_INFO = 8;

	private final ContactApi api;
	private final TalmeVexApi account;
	private HttpURLConnection connection;
	private BufferedReader reader;
	private Thread thread;
	private final ContactsEventSender eventSender;
	/**
	 * Set by disconnect() and cleared by connect(). While it is true, reader threads skip their
	 * own logging and disconnect calls.
	 */
	private boolean closing = false;
	/**
	 * Zero until an "li" line arrives, then the seconds the server gave times 1000.
	 */
	private long keepAliveMillis;

	public static final State DISCONNECTED_STATE = new State("DISCONNECTED_STATE");

	public static final State CONNECTED_STATE =new State("CONNECTED_STATE");

	public static final State CONNECTING_STATE = new State("CONNECTING_STATE");
	private final StateMachine stateMachine;
	static {
		// Allowed transitions are DISCONNECTED to CONNECTING, CONNECTING to CONNECTED or back to
		// DISCONNECTED, and CONNECTED to DISCONNECTED, so DISCONNECTED cannot jump straight to
		// CONNECTED.
		DISCONNECTED_STATE.addChildren(CONNECTING_STATE);
		CONNECTING_STATE.addChildren(CONNECTED_STATE);
		CONNECTING_STATE.addChildren(DISCONNECTED_STATE);
		CONNECTED_STATE.addChildren(DISCONNECTED_STATE);
	

	}

	public ContactsConnection(ContactApi rapidContactsAPI) {
		// Starts in DISCONNECTED_STATE and gives CONNECTED_STATE as the final state.
		this.stateMachine = new StateMachine(this,DISCONNECTED_STATE,CONNECTED_STATE);
		
		api = rapidContactsAPI;
		account = api.getApi();
		eventSender = new ContactsEventSender();
	}

	/**
	 * Synchronized with disconnect() so the connection, reader and thread fields change together.
	 * A call while a connection exists does nothing.
	 */
	public synchronized void connect() throws ApiWarningException,
			ContactsConnectException {
		if (connection == null) {
			// A new connection reports its drops again, also after a disconnect().
			closing = false;
			try {
				// A machine left in its final status is reset first, so that the move to
				// CONNECTING_STATE can be made.
				if(stateMachine.isFinal())stateMachine.reset();
				stateMachine.setStatus(CONNECTING_STATE);
				// The host digit is the account ID modulo 10, so account 1234 reaches rcb4. The
				// path joins the account ID, the auth value and a trailing 1 with hyphens.
				connection = account
						.getHttpClient()
						.openConnection(
								new URL(
										(account.isSslForced() ? "https"
												: "http")
												+ "://rcb"
												+ (account.getAccountId() % 10)
												+ ".chatservice.example/"
												+ account.getAccountId()
												+ "-"
												+ account.getRcBotAuth()
												+ "-1"), 120000);
				// The reader must exist before the thread starts, because run() copies this field
				// only once, when it begins.
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), "UTF-8"));
				startReaderThread();
				// CONNECTED is set only after the reader thread is running.
				stateMachine.setStatus(CONNECTED_STATE);
			} catch (Exception e) {
				// Any failure above, such as a bad URL or a refused stream, leaves the status
				// DISCONNECTED and reaches the caller wrapped in ContactsConnectException.
				stateMachine.setStatus(DISCONNECTED_STATE);

				throw new ContactsConnectException(e);
			}
		}
	}

	/**
	 * Synchronized with connect(). It does nothing when no connection is open, so repeated calls
	 * fire the status event only once.
	 */
	public synchronized void disconnect() {
		if (connection != null) {
			closing = true;
			// The reader of this connection is no longer the current one, so it cannot take a drop
			// of a later connection for its own.
			thread = null;
			// Each close is tried on its own and a failure is only logged, so a failing close does
			// not stop the status change and event below.
			try {
				connection.disconnect();
			} catch (Exception e) {
				org.appwork.utils.logging.Log.exception(e);
			}
			try {
				reader.close();
			} catch (Exception e) {
				org.appwork.utils.logging.Log.exception(e);
			}
			connection = null;
			stateMachine.setStatus(DISCONNECTED_STATE);
			// -1 signals that the session ended.
			eventSender.fireEvent(EVENT_STATUS_CHANGED, this, -1);
		}
	}

	public ContactsEventSender getEventSender() {
		return eventSender;
	}

	public long getKeepAliveMillis() {
		return keepAliveMillis;
	}

	public long getSessionTime() {
		return account.getServerTime();
	}

	public StateMachine getStateMachine() {
		return this.stateMachine;
	}

	/**
	 * Each line starts with a two-letter command. The character at index 2 is skipped and the rest
	 * is the payload, which is empty for a bare two-letter line. Blank lines are ignored.
	 */
	private void handleMessage(String msg) {
		if (msg.trim().length() == 0)
			return;
		String cmd = msg.substring(0, 2);
		if (msg.length() == 2)
			msg = "";
		else
			msg = msg.substring(3);
		Log.L.fine(cmd + ": " + msg);

		if ("li".equals(cmd)) {
			// The payload is in seconds, so "30" gives 30000 ms.
			this.keepAliveMillis = Integer.parseInt(msg) * 1000L;
			eventSender.fireEvent(EVENT_LOGIN_INFO, this);
		} else if ("lc".equals(cmd)) {
			eventSender.fireEvent(EVENT_CONTACT_INFO, this, new Contact2(
					msg));
		} else if ("nm".equals(cmd)) {
			// The payload is avatar, channel and text, split on the first two commas only, so the
			// text itself may contain commas. Channel and text are URL-decoded, and the sent time
			// comes from account.getServerTime() when the line is handled.
			int firstComma = msg.indexOf(",");
			String avatar = msg.substring(0, firstComma);
			msg = msg.substring(firstComma + 1);
			firstComma = msg.indexOf(",");
			String channel = msg.substring(0, firstComma);
			msg = msg.substring(firstComma + 1);
			Message pm = new Message();
			pm.setChannel(MsgChannel.forId(account.urlDecode(channel)));
			pm.setText(account.urlDecode(msg));
			pm.setSender(new Contact2(avatar));
			pm.setReceiver(api);
			pm.setSentTime(account.getServerTime());
			eventSender.fireEvent(EVENT_MESSAGE, this, pm);
		} else if ("dc".equals(cmd)) {
			// Payload seconds become milliseconds for the listener, so "5" gives 5000.
			eventSender.fireEvent(EVENT_STATUS_CHANGED, this, Integer.parseInt(msg) * 1000);
		} else if ("dk".equals(cmd)) {
			// The server-closed event fires only for a live drop, not for a connection this side
			// closed. The -1 status event fires in both cases.
			if (!isClosing())
				eventSender.fireEvent(EVENT_SERVER_CLOSED, this);
			eventSender.fireEvent(EVENT_STATUS_CHANGED, this, -1);
		} else if ("ev".equals(cmd)) {
			int firstComma = msg.indexOf(",");
			String avatar = msg.substring(0, firstComma);
			msg = msg.substring(firstComma + 1);
			// Only state "1" (online) and "2" (offline) fire an event; any other value is dropped.
			if ("1".equals(msg))
				eventSender.fireEvent(EVENT_AVATAR_ONLINE, this, new Contact2(avatar));
			else if ("2".equals(msg))
				eventSender.fireEvent(EVENT_AVATAR_OFFLINE, this, new Contact2(avatar));
		} else if ("lo".equals(cmd)) {
			eventSender.fireEvent(EVENT_LOGGED_OUT, this);
		} else if ("cl".equals(cmd)) {
			// Contacts are separated by tabs and the fields within one contact by "~". The -1
			// limit keeps trailing empty fields, so index 8 exists even when it is empty.
			String[] lines = msg.split("\\t");
			String[][] data = new String[lines.length][];
			for (int i = 0; i < data.length; i++)
				data[i] = lines[i].split("~", -1);
			Contact2[] list = new Contact2[data.length];
			for (int i = 0; i < list.length; i++) {
				list[i] = new Contact2();
				// Created, timestamp and last-alert values arrive in seconds and are stored in
				// milliseconds, so "12" becomes 12000. Status and comment are URL-decoded. A
				// record with fewer than nine fields throws, which ends the reader loop through
				// run()'s catch.
				list[i].setCreated(Long.parseLong(data[i][0]) * 1000L);
				list[i].setStatusMessage(account.urlDecode(data[i][1]));
				list[i].setCategory(Integer.parseInt(data[i][2]));
				list[i].setComment(account.urlDecode(data[i][3]));
				list[i].setTimestamp(Long.parseLong(data[i][4]) * 1000L);
				list[i].setLastAlert(Long.parseLong(data[i][5]) * 1000L);
				list[i].setAvatarID(data[i][6]);
				list[i].setOnline(data[i][7].equals("1"));
				list[i].setFlagged(!data[i][8].equals("1"));
			}
			eventSender.fireEvent(EVENT_CONTACT_LIST, this, list);
		} else {
			TalmeVexApi.getLogger().warning(
					"Unknown message: " + msg);
		}
	}

	@Override
	public void run() {
		String str = null;
		// The local copy keeps this thread on the stream it was started for, even after connect()
		// replaces the field.
		final BufferedReader in = reader;
		try {
			while (in != null && (str = in.readLine()) != null)
				handleMessage(str.replaceAll("\\\\n", "\r\n"));
		} catch (SocketTimeoutException e) {
			// disconnect() clears thread, so afterwards isClosing() is true and the finally block
			// does not disconnect a second time.
			if (!isClosing()) {
				org.appwork.utils.logging.Log.exception(e);
				disconnect();
			}
			// The cause is recorded for DISCONNECTED even when the close was deliberate.
			stateMachine.setCause(DISCONNECTED_STATE, e);
		} catch (Throwable e) {
			if (!isClosing()) {
				org.appwork.utils.logging.Log.exception(e);
				disconnect();
			}
			stateMachine.setCause(DISCONNECTED_STATE, e);
		} finally {
			// Runs on every exit and tells the shared limiter that this stream is closed. A clean
			// end of stream also disconnects here, unless a close is already under way.
			ConnectionLimits.getInstance().getConnectionLimiter().closedConnection();
			if (!isClosing())
				disconnect();
		}
	}

	/**
	 * True on a reader thread whose connection was closed on purpose or replaced by a newer one.
	 */
	private boolean isClosing() {
		// Once disconnect() sets thread to null, or connect() starts a new thread, no older reader
		// thread matches.
		return closing || thread != Thread.currentThread();
	}

	/**
	 * thread is assigned before start(), so the new thread sees itself as current in isClosing().
	 */
	private void startReaderThread() {
		thread = new Thread(this);
		thread.setName("RCBOT");
		thread.start();
	}

}
