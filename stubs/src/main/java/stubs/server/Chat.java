/* Stand-in for the TalmeVex chat service (RapidContacts): the rc_* commands of rsapi.cgi, the push stream on
 * rcb<n>.chatservice.example/<accountid>-<rcbotauth>-1 and the avatars on images4.talmevex.com/rcavatars/.
 * Profiles, contacts and messages live in the service's state; invite codes in invitecodes.txt. */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;

import stubs.server.Api.Err;
import stubs.server.Store.Account;
import stubs.server.Store.Contact;
import stubs.server.Store.Message;
import stubs.server.Store.Profile;
import stubs.server.Store.RFile;

class Chat {
    private static final String CLOSE = "\u0000";
    private final Store st;
    private final Map<Integer, LinkedBlockingQueue<String>> streams = new ConcurrentHashMap<Integer, LinkedBlockingQueue<String>>();

    Chat(StubServer srv) throws IOException {
        this.st = srv.store;
        inviteCodes();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** rc_* commands; called under the store's lock with an authenticated account. */
    String call(String sub, Account a, Map<String, String> p) throws Err, IOException {
        Profile me = a.profile;
        if (sub.equals("rc_setaccountdetails") && "1".equals(p.get("new"))) {
            if (me != null) throw new Err("RapidContact profile already created.");
            String name = name(p.get("name"), null);
            File codes = inviteCodes();
            List<String> lines = new ArrayList<String>(Files.readAllLines(codes.toPath()));
            if (p.getOrDefault("invcode", "").trim().isEmpty() || p.get("invcode").startsWith("#") || !lines.remove(p.get("invcode").trim()))
                throw new Err("You do not have an active invite code.");
            Files.write(codes.toPath(), lines);
            me = a.profile = new Profile();
            me.name = name;
            me.addtime = Store.now();
            for (Account b : st.data.accounts) {
                if (b.profile != null && b.profile != me && b.profile.addtime >= me.addtime) me.addtime = b.profile.addtime + 1;
            }
            me.avatar = "av" + a.id + Store.token(6);
            return "OK";
        }
        if (me == null) throw new Err("You have not enabled your RapidContact profile yet.");
        switch (sub) {
        case "rc_setaccountdetails":
            if (p.containsKey("name")) me.name = name(p.get("name"), a);
            if (p.containsKey("yob")) me.yob = Api.num(p.get("yob"));
            if (p.containsKey("gender")) me.gender = Math.max(0, Math.min(2, Api.num(p.get("gender"))));
            if (p.containsKey("country")) me.country = Store.clean(p.get("country"));
            if (p.containsKey("findme")) me.findme = p.get("findme");
            if (p.containsKey("pubprofile")) me.pubprofile = p.get("pubprofile");
            if (p.containsKey("cfeename")) me.cfeename = Math.max(0, Math.min(1000, Api.num(p.get("cfeename"))));
            if (p.containsKey("cfeepubid")) me.cfeepubid = Math.max(0, Math.min(1000, Api.num(p.get("cfeepubid"))));
            if (p.containsKey("cfeefileid")) me.cfeefileid = Math.max(0, Math.min(1000, Api.num(p.get("cfeefileid"))));
            if (p.containsKey("categories")) me.categories = p.get("categories").trim().replaceAll("\\s*\n\\s*", "%0A");
            return "OK";
        case "rc_downloadmyprofile":
            return "name~" + me.name + "\naddtime~" + me.addtime + "\nfindme~" + enc(me.findme) + "\npubprofile~" + enc(me.pubprofile) + "\ncategories~" + me.categories
                    + "\ncfeename~" + me.cfeename + "\ncfeepubid~" + me.cfeepubid + "\ncfeefileid~" + me.cfeefileid + "\ncfeedisputes~" + me.cfeedisputes
                    + "\navatarstring~" + me.avatar + "\nyob~" + me.yob + "\ngender~" + me.gender + "\ncountry~" + me.country;
        case "rc_downloadcontact": {
            Profile t = target(a, p.get("contact"), p.get("ctype")).profile;
            return "name~" + t.name + "\nrcaddtime~" + t.addtime + "\nfindme~" + enc(t.findme) + "\npubprofile~" + enc(t.pubprofile) + "\ncfeename~" + t.cfeename
                    + "\ncfeepubid~" + t.cfeepubid + "\ncfeefileid~" + t.cfeefileid + "\ncfeedisputes~" + t.cfeedisputes + "\navatarstring~" + t.avatar + "\nyob~" + t.yob
                    + "\ngender~" + t.gender + "\ncountry~" + t.country + "\nwentoffline~" + t.wentoffline;
        }
        case "rc_searchcontacts": {
            String q = p.getOrDefault("query", "").trim().toLowerCase();
            StringBuilder sb = new StringBuilder();
            for (Account b : st.data.accounts) {
                Profile t = b.profile;
                if (t == null || b == a || q.isEmpty()) continue;
                if ("1".equals(p.get("queryusernames")) && t.name.toLowerCase().contains(q) || "1".equals(p.get("queryfindmes")) && t.findme.toLowerCase().contains(q)) {
                    sb.append(t.name).append('~').append(online(b) ? Store.now() : Math.max(t.wentoffline, t.addtime)).append('~').append(enc(t.findme)).append('~').append(t.cfeename).append('~')
                            .append(t.cfeepubid).append('~').append(t.cfeefileid).append('~').append(t.cfeedisputes).append('~').append(t.avatar).append('~').append(t.yob)
                            .append('~').append(t.gender).append('~').append(t.country).append('\n');
                }
            }
            return sb.toString().trim();
        }
        case "rc_contactuser":
            return contactUser(a, p);
        case "rc_listmessages": {
            Account t = byAddtime(p.get("addtime"));
            long start = Long.parseLong(p.getOrDefault("starttime", "0"));
            List<String> rows = new ArrayList<String>();
            for (Message m : st.data.messages) {
                if (m.time >= start && (m.from == a.id && m.to == t.id || m.from == t.id && m.to == a.id))
                    rows.add(m.time + "~" + (m.from == a.id ? 1 : 0) + "~" + m.channel + "~" + enc(m.text));
            }
            if (rows.isEmpty()) throw new Err("No messages found.");
            Collections.reverse(rows);
            return String.join("\n", rows);
        }
        case "rc_deletemessages": {
            Account t = byAddtime(p.get("addtime"));
            List<String> times = java.util.Arrays.asList(p.getOrDefault("timestamps", "").split(","));
            int before = st.data.messages.size();
            st.data.messages.removeIf(m -> (m.from == a.id && m.to == t.id || m.from == t.id && m.to == a.id) && times.contains(String.valueOf(m.time)));
            return String.valueOf(before - st.data.messages.size());
        }
        case "rc_editcontact": {
            Contact c = contact(me, byAddtime(p.get("addtime")));
            if (c == null) throw new Err("Contact not found.");
            if (p.containsKey("newname")) c.name = p.get("newname");
            if (p.containsKey("comment")) c.comment = p.get("comment");
            if (p.containsKey("category")) c.category = Math.max(0, Math.min(99, Api.num(p.get("category"))));
            return "OK";
        }
        case "rc_deletecontact": {
            Account t = byAddtime(p.get("addtime"));
            me.contacts.remove(contact(me, t));
            Contact back = contact(t.profile, a);
            if (back != null) {
                back.friend = 0;
                push(t, "lc," + me.avatar);
            }
            return "OK";
        }
        case "rc_alertuser": {
            Account t = byAddtime(p.get("addtime"));
            Contact c = contact(me, t);
            if (c == null) throw new Err("Contact not found.");
            if (Store.now() - c.lastalert < 3600) throw new Err("You have alerted this contact less than one hour ago already.");
            c.lastalert = Store.now();
            push(t, "nm," + me.avatar + ",sys," + enc(me.name + " wants to talk to you."));
            return "OK";
        }
        case "rc_cfeedispute": {
            Account t = target(a, p.get("contact"), p.get("ctype"));
            Contact c = contact(me, t);
            if (c == null || !c.feePaid) throw new Err("There is no undisputed contact fee transaction left for this contact.");
            c.feePaid = false;
            t.profile.cfeedisputes++;
            return "OK";
        }
        }
        throw new Err("Unknown subroutine.");
    }

    private String name(String n, Account self) throws Err {
        String name = Store.clean(n);
        if (name.length() < 3) throw new Err("This username is invalid.");
        for (Account b : st.data.accounts) {
            if (b != self && b.profile != null && b.profile.name.equalsIgnoreCase(name)) throw new Err("This username is already in use.");
        }
        return name;
    }

    private File inviteCodes() throws IOException {
        File f = new File(st.dir, "invitecodes.txt");
        if (!f.exists()) {
            Files.write(f.toPath(), ("# Chat invite codes, one a line; a code is used up by the profile made with it.\n" + Store.token(8) + "\n" + Store.token(8) + "\n" + Store.token(8) + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    private Account byAddtime(String addtime) throws Err {
        for (Account b : st.data.accounts) {
            if (b.profile != null && String.valueOf(b.profile.addtime).equals(String.valueOf(addtime).trim())) return b;
        }
        throw new Err("Contact not found.");
    }

    /** The account a contact form (ctype) names. */
    private Account target(Account a, String contact, String ctype) throws Err {
        contact = String.valueOf(contact).trim();
        Account t = null;
        switch (String.valueOf(ctype)) {
        case "addtime":
            t = byAddtime(contact);
            break;
        case "rcaddtime,name":
            for (Account b : st.data.accounts) {
                if (b.profile != null && b.profile.name.equalsIgnoreCase(contact.substring(contact.indexOf(',') + 1))) t = b;
            }
            if (t == null) throw new Err("TalmeVex user not found.");
            break;
        case "accountid":
            t = st.account(contact.replaceAll("\\D", ""));
            if (t == null) throw new Err("TalmeVex user not found.");
            break;
        case "rsname":
            t = st.account(contact);
            if (t == null || contact.matches("\\d+")) throw new Err("TalmeVex username invalid.");
            break;
        case "fileid":
            RFile f = st.file(Api.num(contact.replaceAll("\\D*(\\d+).*", "$1")));
            if (f == null) throw new Err("We do not know anymore who had uploaded that file.");
            t = st.account(String.valueOf(f.owner));
            break;
        case "pubid":
            for (Account b : st.data.accounts) {
                if (contact.equals(b.publicid)) t = b;
            }
            if (t == null) throw new Err("Public ID invalid.");
            break;
        default:
            throw new Err("Contact type invalid.");
        }
        if (t == null || t == a) throw new Err("TalmeVex user not found.");
        if (t.profile == null) throw new Err("This user has not enabled his/her RapidContact profile yet.");
        return t;
    }

    private static Contact contact(Profile of, Account who) {
        for (Contact c : of.contacts) {
            if (c.account == who.id) return c;
        }
        return null;
    }

    private String contactUser(Account a, Map<String, String> p) throws Err {
        String ctype = p.getOrDefault("ctype", "");
        Account t = target(a, p.get("contact"), ctype);
        Contact mine = contact(a.profile, t), theirs = contact(t.profile, a);
        if (mine != null && !ctype.equals("addtime") && !ctype.equals("rcaddtime,name")) throw new Err("This user is already in your contact list.");
        if (theirs == null) {
            // Whoever is not yet the receiver's contact pays the receiver's fee for the way it was reached.
            int fee = ctype.equals("pubid") || ctype.equals("accountid") ? t.profile.cfeepubid : ctype.equals("fileid") ? t.profile.cfeefileid : t.profile.cfeename;
            if (fee > 0) {
                if (t.profile.cfeedisputes > Api.num(p.getOrDefault("maxcfeedisputes", "0"))) throw new Err("Contact has " + t.profile.cfeedisputes + " cfee disputes.");
                if (Api.num(p.get("paycfee")) < fee) throw new Err("Contact fee of " + fee + " Rapids required.");
                if (a.rapids < fee) throw new Err("Not enough Rapids. You have " + a.rapids + ", " + fee + " are needed.");
                a.rapids -= fee;
                t.rapids += fee;
            }
            theirs = new Contact();
            theirs.account = a.id;
            t.profile.contacts.add(theirs);
            if (mine == null) {
                mine = new Contact();
                mine.account = t.id;
                a.profile.contacts.add(mine);
                pushList(a, t);
            }
            mine.feePaid = fee > 0;
            pushList(t, a);
        } else if (mine == null) {
            mine = new Contact();
            mine.account = t.id;
            a.profile.contacts.add(mine);
            pushList(a, t);
        }
        long now = Store.now();
        mine.lastmsg = theirs.lastmsg = now;
        String channel = p.getOrDefault("channel", ""), text = p.getOrDefault("message", "");
        if (!"1".equals(p.get("nosave"))) {
            Message m = new Message();
            m.from = a.id;
            m.to = t.id;
            m.time = now;
            m.channel = channel;
            m.text = text;
            st.data.messages.add(m);
        }
        push(t, "nm," + a.profile.avatar + "," + enc(channel) + "," + enc(text));
        return String.valueOf(now);
    }

    private boolean online(Account a) {
        return streams.containsKey(a.id);
    }

    private void push(Account to, String line) {
        LinkedBlockingQueue<String> q = streams.get(to.id);
        if (q != null) q.add(line);
    }

    /** Sends an account's contact list, or only its new contact `only`, to its stream (left out when empty);
     * the client adds each cl entry to its list and clears the list only on li. */
    private void pushList(Account a, Account only) {
        StringBuilder sb = new StringBuilder();
        for (Contact c : a.profile.contacts) {
            Account t = st.account(String.valueOf(c.account));
            if (t == null || t.profile == null || only != null && t != only) continue;
            if (sb.length() > 0) sb.append('\t');
            sb.append(t.profile.addtime).append('~').append(enc(c.name != null ? c.name : t.profile.name)).append('~').append(c.category).append('~').append(enc(c.comment))
                    .append('~').append(c.lastmsg).append('~').append(c.lastalert).append('~').append(t.profile.avatar).append('~').append(online(t) ? 1 : 0).append('~')
                    .append(c.friend);
        }
        if (sb.length() > 0) push(a, "cl," + sb);
    }

    private void presence(Account a, int state) {
        for (Account b : st.data.accounts) {
            if (b.profile != null && contact(b.profile, a) != null) push(b, "ev," + a.profile.avatar + "," + state);
        }
    }

    /** The push stream: li first, then cl, then the queued lines, with a blank keep-alive line every 5 s
     * (a client closing its chunked stream waits for the next line). */
    void stream(HttpExchange ex, String path) throws Exception {
        String[] parts = path.split("-");
        LinkedBlockingQueue<String> q = new LinkedBlockingQueue<String>();
        Account a;
        synchronized (st) {
            a = parts.length == 3 ? st.account(parts[0]) : null;
            if (a == null || a.profile == null || !parts[1].equals(a.rcbotauth)) {
                StubServer.send(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
                return;
            }
            LinkedBlockingQueue<String> old = streams.put(a.id, q);
            if (old != null) {
                old.add("dk");
                old.add(CLOSE);
            } else {
                presence(a, 1);
            }
            q.add("li,60");
            pushList(a, null);
        }
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            while (true) {
                String line = q.poll(5, TimeUnit.SECONDS);
                if (CLOSE.equals(line)) break;
                out.write(((line == null ? "" : line) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException gone) {
            // the client went away
        } finally {
            synchronized (st) {
                if (streams.remove(a.id, q)) {
                    a.profile.wentoffline = Store.now();
                    presence(a, 2);
                }
            }
        }
    }

    /** /rcavatars/<width>/<id[0..4)>/<id[4..)>.jpg: the rcavatar.jpg in the root folder of the profile's account. */
    void avatar(HttpExchange ex, String path) throws Exception {
        String[] parts = path.split("/");
        File file = null;
        if (parts.length == 5) {
            String id = parts[3] + parts[4].replaceFirst("\\.jpg$", "");
            synchronized (st) {
                for (Account b : st.data.accounts) {
                    if (b.profile == null || !id.equals(b.profile.avatar) && !id.equalsIgnoreCase(b.profile.name)) continue;
                    for (RFile f : st.files(b)) {
                        if (f.folder == 0 && f.type == 0 && f.name.equalsIgnoreCase("rcavatar.jpg")) file = st.blob(f.id);
                    }
                }
            }
        }
        if (file == null) {
            StubServer.send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.sendFile(ex, file, "image/jpeg");
        }
    }

    void close() {
        for (LinkedBlockingQueue<String> q : streams.values())
            q.add(CLOSE);
    }
}
