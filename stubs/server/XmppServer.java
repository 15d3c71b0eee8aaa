/*
 * Part of the stand-in for the app's servers (stubs/server): a small XMPP server on 127.0.0.1 for
 * the app's Smack client. It logs accounts of ServerState in, keeps rosters and subscriptions,
 * routes messages (with the server receipts, time stamps and sequence numbers the app reads from
 * Jive properties) and presences, runs the group rooms (MUC) and answers the app's own IQs through
 * AppIqs.
 */
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

final class XmppServer {
    static final String NS_CLIENT = "jabber:client";
    static final String NS_ROSTER = "jabber:iq:roster";
    static final String NS_PING = "urn:xmpp:ping";
    static final String NS_DISCO_INFO = "http://jabber.org/protocol/disco#info";
    static final String NS_DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
    static final String NS_MUC = "http://jabber.org/protocol/muc";
    static final String NS_MUC_USER = "http://jabber.org/protocol/muc#user";
    static final String NS_PROPERTIES = "http://www.jivesoftware.com/xmlns/xmpp/properties";
    /** Sender of the friend and group notifications. */
    static final String NOTIFICATION_USER = "notification_friendsandmucrooms";

    final ServerState state;
    final String domain;
    final String mucDomain;
    final String notificationDomain;
    /** Null when STARTTLS is not offered. */
    final SSLContext tls;
    final AppIqs iqs;
    /** SMS codes, shared with the HTTP side. */
    final Sms sms;
    /** Where the upload tokens handed out by the IQs are used; set once HTTP listens. */
    volatile String uploadUrl;
    private final boolean verbose;
    private ServerSocket listener;
    private Thread acceptThread;
    /** Bound sessions by full JID. */
    private final Map<String, XmppSession> sessions = new ConcurrentHashMap<>();
    /** Stanzas kept for users who were offline, delivered at their next available presence. */
    private final Map<String, List<Xml>> offline = new ConcurrentHashMap<>();
    /** Occupants of the open rooms: room name -> nick -> full JID. */
    private final Map<String, Map<String, String>> rooms = new ConcurrentHashMap<>();
    /** Archived chat messages by conversation (see conversationKey). */
    private final Map<String, List<Xml>> archive = new ConcurrentHashMap<>();
    private final Map<String, Long> conversationSeq = new ConcurrentHashMap<>();
    /** Friend requests made through the add-friend IQ: target -> requesters. */
    private final Map<String, List<String>> friendRequests = new ConcurrentHashMap<>();

    XmppServer(ServerState state, Sms sms, SSLContext tls, boolean verbose) {
        this.state = state;
        this.sms = sms;
        this.domain = state.domain;
        this.mucDomain = "conference." + domain;
        this.notificationDomain = "notification." + domain;
        this.tls = tls;
        this.verbose = verbose;
        this.iqs = new AppIqs(this);
    }

    int start(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptThread = new Thread(this::acceptLoop, "xmpp-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return listener.getLocalPort();
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Thread t = new Thread(new XmppSession(this, socket), "xmpp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!listener.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    void stop() {
        try {
            if (listener != null) {
                listener.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        for (XmppSession s : new ArrayList<>(sessions.values())) {
            s.kick("system-shutdown");
        }
    }

    String fileUploadUrl() {
        return uploadUrl;
    }

    void log(String text) {
        if (verbose) {
            System.out.println("[xmpp] " + text);
        }
    }

    // ------------------------------------------------------------------ sessions

    void bind(XmppSession session) {
        XmppSession old = sessions.put(session.fullJid(), session);
        if (old != null && old != session) {
            old.kick("conflict");
        }
        log("bound " + session.fullJid());
    }

    void unbind(XmppSession session) {
        if (session.resource == null || !sessions.remove(session.fullJid(), session)) {
            return;
        }
        for (String room : new ArrayList<>(rooms.keySet())) {
            Map<String, String> occupants = rooms.get(room);
            if (occupants != null && occupants.containsValue(session.fullJid())) {
                leaveRoom(session, room, null);
            }
        }
        if (session.available) {
            session.available = false;
            Xml unavailable = new Xml("presence").attr("type", "unavailable").attr("from", session.fullJid());
            broadcastPresence(session, unavailable);
        }
        log("unbound " + session.fullJid());
    }

    List<XmppSession> sessionsOf(String user) {
        List<XmppSession> list = new ArrayList<>();
        for (XmppSession s : sessions.values()) {
            if (user.equals(s.username)) {
                list.add(s);
            }
        }
        return list;
    }

    List<XmppSession> availableSessionsOf(String user) {
        List<XmppSession> list = new ArrayList<>();
        for (XmppSession s : sessionsOf(user)) {
            if (s.available) {
                list.add(s);
            }
        }
        return list;
    }

    XmppSession session(String user, String resource) {
        return sessions.get(state.jid(user) + "/" + resource);
    }

    /** To one bound session, if there is one. */
    void sendTo(String fullJid, Xml stanza) {
        XmppSession s = sessions.get(fullJid);
        if (s != null) {
            s.send(stanza);
        }
    }

    /** Full JIDs of the room's occupants. */
    List<String> roomOccupants(String room) {
        Map<String, String> occupants = rooms.get(room);
        if (occupants == null) {
            return new ArrayList<>();
        }
        synchronized (occupants) {
            return new ArrayList<>(occupants.values());
        }
    }

    // ------------------------------------------------------------------ stanzas

    void handleStanza(XmppSession session, Xml x) {
        x.attr("from", session.fullJid());
        if (verbose) {
            String text = x.toString();
            log("<- " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
        }
        switch (x.name) {
            case "iq":
                handleIq(session, x);
                break;
            case "message":
                handleMessage(session, x);
                break;
            case "presence":
                handlePresence(session, x);
                break;
            default:
                log("ignored <" + x.name + "> from " + session.fullJid());
        }
    }

    static String bare(String jid) {
        return jid == null ? null : jid.contains("/") ? jid.substring(0, jid.indexOf('/')) : jid;
    }

    static String domainOf(String jid) {
        String b = bare(jid);
        return b.contains("@") ? b.substring(b.indexOf('@') + 1) : b;
    }

    static String localOf(String jid) {
        String b = bare(jid);
        return b.contains("@") ? b.substring(0, b.indexOf('@')) : null;
    }

    static String resourceOf(String jid) {
        return jid != null && jid.contains("/") ? jid.substring(jid.indexOf('/') + 1) : null;
    }

    static Xml iqResult(Xml request) {
        Xml r = new Xml("iq").attr("type", "result").attr("id", request.attr("id"));
        if (request.attr("to") != null) {
            r.attr("from", request.attr("to"));
        }
        r.attr("to", request.attr("from"));
        return r;
    }

    static Xml iqError(Xml request, String type, String condition) {
        Xml r = new Xml("iq").attr("type", "error").attr("id", request.attr("id"));
        if (request.attr("to") != null) {
            r.attr("from", request.attr("to"));
        }
        r.attr("to", request.attr("from"));
        Xml payload = request.firstElement();
        if (payload != null) {
            r.add(payload.copy());
        }
        r.child("error", null).attr("type", type).child(condition, XmppSession.NS_STANZAS);
        return r;
    }

    private void handleIq(XmppSession session, Xml iq) {
        String type = iq.attr("type");
        String to = iq.attr("to");
        if (to == null || to.equals(domain) || to.equals(session.bareJid())) {
            if ("result".equals(type) || "error".equals(type)) {
                return;
            }
            session.send(localIq(session, iq));
            return;
        }
        String toDomain = domainOf(to);
        if (toDomain.equals(domain) && localOf(to) != null) {
            XmppSession target = sessions.get(to);
            if (target != null) {
                target.send(iq);
            } else if (!"result".equals(type) && !"error".equals(type)) {
                session.send(iqError(iq, "cancel", "service-unavailable"));
            }
            return;
        }
        if (toDomain.equals(mucDomain)) {
            Xml payload = iq.firstElement();
            String room = localOf(to);
            if (payload != null && NS_DISCO_INFO.equals(payload.ns) && (room == null || state.group(room) != null)) {
                Xml r = iqResult(iq);
                Xml q = r.child("query", NS_DISCO_INFO);
                q.child("identity", null).attr("category", "conference").attr("type", "text")
                        .attr("name", room == null ? "rooms" : state.group(room).subject);
                q.child("feature", null).attr("var", NS_MUC);
                session.send(r);
            } else if (payload != null && NS_DISCO_ITEMS.equals(payload.ns) && room == null) {
                Xml r = iqResult(iq);
                Xml q = r.child("query", NS_DISCO_ITEMS);
                for (ServerState.Group g : state.groupsOf(session.username)) {
                    q.child("item", null).attr("jid", g.name + "@" + mucDomain).attr("name", g.subject);
                }
                session.send(r);
            } else if (!"result".equals(type) && !"error".equals(type)) {
                session.send(iqError(iq, "cancel", "feature-not-implemented"));
            }
            return;
        }
        if (!"result".equals(type) && !"error".equals(type)) {
            session.send(iqError(iq, "cancel", "remote-server-not-found"));
        }
    }

    private Xml localIq(XmppSession session, Xml iq) {
        Xml payload = iq.firstElement();
        if (payload == null) {
            return iqError(iq, "modify", "bad-request");
        }
        String ns = payload.ns == null ? "" : payload.ns;
        switch (ns) {
            case XmppSession.NS_BIND: {
                Xml r = iqResult(iq);
                r.child("bind", XmppSession.NS_BIND).textChild("jid", session.fullJid());
                return r;
            }
            case XmppSession.NS_SESSION:
            case NS_PING:
                return iqResult(iq);
            case NS_ROSTER:
                return rosterIq(session, iq, payload);
            case NS_DISCO_INFO: {
                Xml r = iqResult(iq);
                Xml q = r.child("query", NS_DISCO_INFO);
                q.child("identity", null).attr("category", "server").attr("type", "im").attr("name", domain);
                for (String f : new String[]{NS_DISCO_INFO, NS_PING, NS_ROSTER, "urn:xmpp:receipts"}) {
                    q.child("feature", null).attr("var", f);
                }
                return r;
            }
            case NS_DISCO_ITEMS: {
                Xml r = iqResult(iq);
                r.child("query", NS_DISCO_ITEMS).child("item", null).attr("jid", mucDomain).attr("name", "rooms");
                return r;
            }
            default:
                return iqs.handle(session, iq, payload);
        }
    }

    // ------------------------------------------------------------------ roster

    private Xml rosterIq(XmppSession session, Xml iq, Xml query) {
        String user = session.username;
        if ("get".equals(iq.attr("type"))) {
            Xml r = iqResult(iq);
            Xml q = r.child("query", NS_ROSTER);
            synchronized (state) {
                for (ServerState.RosterItem item : state.roster(user).values()) {
                    q.add(rosterItemXml(item));
                }
            }
            return r;
        }
        Xml item = query.first("item");
        if (item == null || item.attr("jid") == null) {
            return iqError(iq, "modify", "bad-request");
        }
        String contact = bare(item.attr("jid"));
        if ("remove".equals(item.attr("subscription"))) {
            ServerState.RosterItem old;
            synchronized (state) {
                old = state.roster(user).get(contact);
            }
            if (old != null) {
                if ("to".equals(old.subscription) || "both".equals(old.subscription)) {
                    subscription(user, contact, "unsubscribe", false);
                }
                if ("from".equals(old.subscription) || "both".equals(old.subscription)) {
                    subscription(user, contact, "unsubscribed", false);
                }
                synchronized (state) {
                    state.removeRosterItem(user, contact);
                }
                Xml removed = new Xml("item").attr("jid", contact).attr("subscription", "remove");
                pushRoster(user, removed);
            }
            return iqResult(iq);
        }
        ServerState.RosterItem updated;
        synchronized (state) {
            updated = state.roster(user).computeIfAbsent(contact, ServerState.RosterItem::new);
            updated.name = item.attr("name");
            updated.groups.clear();
            for (Xml g : item.elements("group")) {
                updated.groups.add(g.text());
            }
        }
        pushRoster(user, rosterItemXml(updated));
        return iqResult(iq);
    }

    private static Xml rosterItemXml(ServerState.RosterItem item) {
        Xml x = new Xml("item").attr("jid", item.jid).attr("subscription", item.subscription);
        if (item.name != null) {
            x.attr("name", item.name);
        }
        if (item.ask != null) {
            x.attr("ask", item.ask);
        }
        for (String g : item.groups) {
            x.textChild("group", g);
        }
        return x;
    }

    private void pushRoster(String user, Xml item) {
        for (XmppSession s : sessionsOf(user)) {
            Xml push = new Xml("iq").attr("type", "set").attr("id", "push" + ServerState.randomId(4)).attr("to", s.fullJid());
            push.child("query", NS_ROSTER).add(item.copy());
            s.send(push);
        }
    }

    private void pushRosterItem(String user, String contactJid) {
        ServerState.RosterItem item;
        synchronized (state) {
            item = state.roster(user).get(contactJid);
        }
        if (item != null) {
            pushRoster(user, rosterItemXml(item));
        }
    }

    // ------------------------------------------------------------------ presence

    private void handlePresence(XmppSession session, Xml p) {
        String type = p.attr("type");
        String to = p.attr("to");
        if (p.attr("id") != null) {
            sendReceipt(session, "presence", p.attr("id"), null, "success", 0, 0);
        }
        if (to == null) {
            boolean wasAvailable = session.available;
            session.available = !"unavailable".equals(type);
            session.lastPresence = p;
            if (session.available && !wasAvailable) {
                sendInitialPresences(session);
            }
            broadcastPresence(session, p);
            if (!session.available) {
                for (String room : new ArrayList<>(rooms.keySet())) {
                    Map<String, String> occupants = rooms.get(room);
                    if (occupants != null && occupants.containsValue(session.fullJid())) {
                        leaveRoom(session, room, null);
                    }
                }
            } else if (!wasAvailable) {
                deliverOffline(session);
            }
            return;
        }
        String toDomain = domainOf(to);
        if (toDomain.equals(mucDomain)) {
            roomPresence(session, p);
            return;
        }
        String contact = localOf(to);
        if (!toDomain.equals(domain) || contact == null) {
            return;
        }
        if ("subscribe".equals(type) || "subscribed".equals(type) || "unsubscribe".equals(type)
                || "unsubscribed".equals(type)) {
            ServerState.RosterItem theirs;
            synchronized (state) {
                theirs = state.account(contact) == null ? null : state.roster(contact).get(state.jid(session.username));
            }
            // A subscribe that the contact did not ask for first never reaches the contact as a
            // presence, unlike RFC 6121, where the server delivers the subscribe for the contact
            // to approve; here the sender's roster item gets ask=subscribe, and the contact gets a
            // friend-request notification message from the notification account, with the
            // presence's status text as its reason.
            if ("subscribe".equals(type) && state.account(contact) != null && !contact.equals(session.username)
                    && (theirs == null || !has(theirs.subscription, "to") && !"subscribe".equals(theirs.ask))) {
                // a request the contact did not make first: a friend-request notice, the status as its note
                requestFriend(session.username, contact, p.childText("status"));
                return;
            }
            subscription(session.username, bare(to), type, true);
            return;
        }
        if ("probe".equals(type)) {
            if (mayReceivePresence(session.username, contact)) {
                for (XmppSession s : availableSessionsOf(contact)) {
                    session.send(presenceFrom(s, session.fullJid()));
                }
            }
            return;
        }
        XmppSession target = sessions.get(to);
        if (target != null) {
            target.send(p);
        } else {
            for (XmppSession s : availableSessionsOf(contact)) {
                Xml copy = p.copy();
                copy.attr("to", s.fullJid());
                s.send(copy);
            }
        }
    }

    /** Whether viewer is subscribed to owner's presence. */
    private boolean mayReceivePresence(String viewer, String owner) {
        synchronized (state) {
            ServerState.RosterItem item = state.roster(viewer).get(state.jid(owner));
            return item != null && ("to".equals(item.subscription) || "both".equals(item.subscription));
        }
    }

    private Xml presenceFrom(XmppSession s, String to) {
        Xml p = s.lastPresence == null ? new Xml("presence") : s.lastPresence.copy();
        p.attrs.remove("id");
        p.attr("from", s.fullJid());
        p.attr("to", to);
        return p;
    }

    /** To a session that just became available: its contacts' and its own other sessions' presences. */
    private void sendInitialPresences(XmppSession session) {
        List<String> contacts = new ArrayList<>();
        synchronized (state) {
            for (ServerState.RosterItem item : state.roster(session.username).values()) {
                if ("to".equals(item.subscription) || "both".equals(item.subscription)) {
                    contacts.add(state.userOf(item.jid));
                }
            }
        }
        for (String c : contacts) {
            if (c == null) {
                continue;
            }
            for (XmppSession s : availableSessionsOf(c)) {
                session.send(presenceFrom(s, session.fullJid()));
            }
        }
        for (XmppSession s : availableSessionsOf(session.username)) {
            if (s != session) {
                session.send(presenceFrom(s, session.fullJid()));
            }
        }
    }

    /** An available or unavailable presence of session to its subscribers and its other sessions. */
    private void broadcastPresence(XmppSession session, Xml p) {
        List<String> subscribers = new ArrayList<>();
        synchronized (state) {
            for (ServerState.RosterItem item : state.roster(session.username).values()) {
                if ("from".equals(item.subscription) || "both".equals(item.subscription)) {
                    subscribers.add(state.userOf(item.jid));
                }
            }
        }
        List<XmppSession> targets = new ArrayList<>();
        for (String u : subscribers) {
            if (u != null) {
                targets.addAll(availableSessionsOf(u));
            }
        }
        for (XmppSession s : sessionsOf(session.username)) {
            if (s != session && s.available) {
                targets.add(s);
            }
        }
        for (XmppSession s : targets) {
            Xml copy = p.copy();
            copy.attrs.remove("id");
            copy.attr("from", session.fullJid());
            copy.attr("to", s.fullJid());
            s.send(copy);
        }
    }

    /**
     * A subscription presence of user to contactJid (RFC 6121, simplified): updates both rosters,
     * pushes them, and hands the presence on. A subscribe to a user who asked first for the
     * presence of the sender is approved at once.
     */
    void subscription(String user, String contactJid, String type, boolean deliver) {
        String contact = state.userOf(contactJid);
        if (contact == null || state.account(contact) == null) {
            return;
        }
        String userJid = state.jid(user);
        boolean notifyAccepted = false;
        boolean notifyRejected = false;
        synchronized (state) {
            ServerState.RosterItem mine = state.roster(user).computeIfAbsent(contactJid, ServerState.RosterItem::new);
            ServerState.RosterItem theirs = state.roster(contact).computeIfAbsent(userJid, ServerState.RosterItem::new);
            switch (type) {
                case "subscribe":
                    // When the contact already receives the user's presence, or has asked for it,
                    // the subscribe is approved at once in the contact's name; RFC 6121 has no
                    // such shortcut and would hand the subscribe to the contact to answer.
                    if (has(theirs.subscription, "to") || "subscribe".equals(theirs.ask)) {
                        // the contact asked first: approved in the contact's name
                        state.setSubscription(user, contactJid, add(mine.subscription, "to"), null);
                        state.setSubscription(contact, userJid, add(theirs.subscription, "from"), theirs.ask);
                        deliver = false;
                        notifyAccepted = false;
                    } else {
                        state.setSubscription(user, contactJid, mine.subscription, "subscribe");
                    }
                    break;
                case "subscribed":
                    if (!"subscribe".equals(theirs.ask) && !isRequested(user, contact)) {
                        return;
                    }
                    state.setSubscription(user, contactJid, add(mine.subscription, "from"), mine.ask);
                    state.setSubscription(contact, userJid, add(theirs.subscription, "to"), null);
                    removeRequest(user, contact);
                    notifyAccepted = true;
                    break;
                case "unsubscribe":
                    state.setSubscription(user, contactJid, remove(mine.subscription, "to"), null);
                    state.setSubscription(contact, userJid, remove(theirs.subscription, "from"), theirs.ask);
                    break;
                case "unsubscribed":
                    notifyRejected = "subscribe".equals(theirs.ask) || isRequested(user, contact);
                    state.setSubscription(user, contactJid, remove(mine.subscription, "from"), mine.ask);
                    state.setSubscription(contact, userJid, remove(theirs.subscription, "to"), null);
                    removeRequest(user, contact);
                    break;
                default:
                    return;
            }
        }
        pushRosterItem(user, contactJid);
        pushRosterItem(contact, userJid);
        Xml p = new Xml("presence").attr("type", type).attr("from", userJid).attr("to", contactJid);
        if (deliver || "subscribed".equals(type) || "unsubscribed".equals(type)) {
            deliverToUser(contact, p);
        }
        if ("subscribed".equals(type)) {
            for (XmppSession s : availableSessionsOf(user)) {
                for (XmppSession t : availableSessionsOf(contact)) {
                    t.send(presenceFrom(s, t.fullJid()));
                }
            }
        }
        if ("subscribe".equals(type) && !deliver) {
            // approved at once: tell the sender and let it see the contact
            deliverToUser(user, new Xml("presence").attr("type", "subscribed").attr("from", contactJid).attr("to", userJid));
            for (XmppSession s : availableSessionsOf(contact)) {
                for (XmppSession t : availableSessionsOf(user)) {
                    t.send(presenceFrom(s, t.fullJid()));
                }
            }
        }
        if (notifyAccepted) {
            notifyFriendship(contact, user, "friendsandmucrooms_notification.friend_request_accepted");
        } else if (notifyRejected) {
            notifyFriendship(contact, user, "friendsandmucrooms_notification.friend_request_rejected");
        }
    }

    private static boolean has(String subscription, String part) {
        return "both".equals(subscription) || part.equals(subscription);
    }

    private static String add(String subscription, String part) {
        if (has(subscription, part)) {
            return subscription;
        }
        return "none".equals(subscription) ? part : "both";
    }

    private static String remove(String subscription, String part) {
        if ("both".equals(subscription)) {
            return "to".equals(part) ? "from" : "to";
        }
        return part.equals(subscription) ? "none" : subscription;
    }

    /**
     * A friend request through the add-friend IQ: the requester asks for the target's presence and
     * the target gets a notification (not the raw subscribe presence).
     */
    void requestFriend(String requester, String target, String reason) {
        synchronized (state) {
            state.setSubscription(requester, state.jid(target),
                    state.roster(requester).computeIfAbsent(state.jid(target), ServerState.RosterItem::new).subscription,
                    "subscribe");
        }
        List<String> requesters = friendRequests.computeIfAbsent(target, k -> new CopyOnWriteArrayList<>());
        if (!requesters.contains(requester)) {
            requesters.add(requester);
        }
        pushRosterItem(requester, state.jid(target));
        com.alibaba.fastjson.JSONObject bean = notificationBean(requester, target, null);
        bean.put("reason", reason == null ? "" : reason);
        notifyUser(target, "friendsandmucrooms_notification.friend_request", bean);
    }

    private boolean isRequested(String target, String requester) {
        List<String> list = friendRequests.get(target);
        return list != null && list.contains(requester);
    }

    private void removeRequest(String target, String requester) {
        List<String> list = friendRequests.get(target);
        if (list != null) {
            list.remove(requester);
        }
    }

    /** The result of target's answer to requester's request, told to the requester. */
    private void notifyFriendship(String requester, String target, String type) {
        notifyUser(requester, type, notificationBean(requester, target, target));
    }

    com.alibaba.fastjson.JSONObject notificationBean(String requester, String receiver, String operator) {
        com.alibaba.fastjson.JSONObject bean = new com.alibaba.fastjson.JSONObject(true);
        bean.put("requester", requester);
        bean.put("requesterJid", state.jid(requester));
        bean.put("receiver", receiver);
        bean.put("receiverJid", state.jid(receiver));
        if (operator != null) {
            bean.put("operator", operator);
            bean.put("operatorJid", state.jid(operator));
        }
        return bean;
    }

    /** A notification message (friend and group events) to user, kept when the user is offline. */
    void notifyUser(String user, String type, com.alibaba.fastjson.JSONObject bean) {
        notify(user, NOTIFICATION_USER, "session_type_notification", type, bean.toJSONString());
    }

    /**
     * A message of the server's notification account fromUser (at the notification domain) to
     * user, kept when the user is offline and archived for fetchmessages.
     */
    void notify(String user, String fromUser, String chatType, String ctrlType, String body) {
        String from = fromUser + "@" + notificationDomain;
        Xml m = new Xml("message").attr("type", "chat").attr("id", ServerState.randomId(8))
                .attr("from", from).attr("to", state.jid(user));
        m.textChild("body", body);
        setProperty(m, "message.prop.id", m.attr("id"), "string");
        setProperty(m, "message.prop.chattype", chatType, "string");
        setProperty(m, "message.prop.ctrl.msgtype", ctrlType, "string");
        setProperty(m, "message.prop.timestamp", String.valueOf(System.currentTimeMillis()), "long");
        setProperty(m, "message.prop.seqNo", String.valueOf(nextSeq(user + "|" + from)), "long");
        archive(user + "|" + from, m);
        deliverToUser(user, m);
    }

    /** To every available session of user, or kept for later. */
    void deliverToUser(String user, Xml stanza) {
        List<XmppSession> targets = availableSessionsOf(user);
        if (targets.isEmpty()) {
            offline.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>()).add(stanza);
            return;
        }
        for (XmppSession s : targets) {
            Xml copy = stanza.copy();
            copy.attr("to", s.fullJid());
            s.send(copy);
        }
    }

    private void deliverOffline(XmppSession session) {
        List<Xml> kept = offline.remove(session.username);
        if (kept == null) {
            return;
        }
        for (Xml x : kept) {
            Xml copy = x.copy();
            copy.attr("to", session.fullJid());
            session.send(copy);
        }
    }

    // ------------------------------------------------------------------ messages

    private void handleMessage(XmppSession session, Xml m) {
        String to = m.attr("to");
        if (to == null) {
            return;
        }
        String toDomain = domainOf(to);
        if (toDomain.equals(mucDomain)) {
            roomMessage(session, m);
            return;
        }
        String recipient = localOf(to);
        if (!toDomain.equals(domain) || recipient == null || state.account(recipient) == null) {
            if (getProperty(m, "message.prop.type") != null) {
                sendReceipt(session, "message", m.attr("id"), m, "error", 0, 0);
            }
            Xml error = m.copy();
            error.attr("type", "error").attr("from", to).attr("to", session.fullJid());
            error.child("error", null).attr("type", "cancel").child(
                    toDomain.equals(domain) ? "item-not-found" : "remote-server-not-found", XmppSession.NS_STANZAS);
            session.send(error);
            return;
        }
        long now = System.currentTimeMillis();
        String key = conversationKey(session.username, recipient);
        long seq = nextSeq(key);
        if (getProperty(m, "message.prop.timestamp") == null) {
            setProperty(m, "message.prop.timestamp", String.valueOf(now), "long");
        }
        setProperty(m, "message.prop.seqNo", String.valueOf(seq), "long");
        archive(key, m);
        XmppSession direct = sessions.get(to);
        if (direct != null && direct.available) {
            direct.send(m);
        } else {
            deliverToUser(recipient, m);
        }
        // copies to the sender's other sessions, which store it as sent from another device
        if (m.first("body") != null) {
            for (XmppSession s : availableSessionsOf(session.username)) {
                if (s != session) {
                    s.send(m);
                }
            }
        }
        if (getProperty(m, "message.prop.type") != null || getProperty(m, "message.prop.ctrl.msgtype") != null) {
            sendReceipt(session, "message", m.attr("id"), m, "success", now, seq);
        }
    }

    /** The server's receipt of a message or presence, as MessageListenerManager reads it. */
    private void sendReceipt(XmppSession session, String kind, String stanzaId, Xml message, String status, long time, long seq) {
        if (stanzaId == null) {
            return;
        }
        Xml r = new Xml("message").attr("type", "normal").attr("id", ServerState.randomId(8))
                .attr("from", domain).attr("to", session.fullJid());
        setProperty(r, "message.prop.receipts.id", stanzaId, "string");
        setProperty(r, "message.prop.receipts.type", kind, "string");
        setProperty(r, "message.prop.receipts.status", status, "string");
        setProperty(r, "message.prop.timestamp", String.valueOf(time > 0 ? time : System.currentTimeMillis()), "string");
        setProperty(r, "message.prop.seqNo", String.valueOf(seq), "long");
        if (message != null) {
            for (String name : new String[]{"message.prop.with", "message.prop.type", "message.prop.ctrl.msgtype"}) {
                String v = getProperty(message, name);
                if (v != null) {
                    setProperty(r, name, v, "string");
                }
            }
        }
        session.send(r);
    }

    /** Key of the archive of a one-to-one conversation, the same for both sides. */
    static String conversationKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    long nextSeq(String key) {
        return conversationSeq.merge(key, 1L, Long::sum);
    }

    /** The archived conversations by key: a room's JID, or the two users' names (conversationKey). */
    Map<String, List<Xml>> archives() {
        return archive;
    }

    private void archive(String key, Xml m) {
        archive.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(m.copy());
    }

    /**
     * Archived messages of a conversation with seqNo from seqNo on (count > 0) or from seqNo
     * backwards (count < 0; the preload asks so from the session's last message), oldest first.
     */
    List<Xml> archived(String key, long seqNo, int count) {
        List<Xml> all = archive.getOrDefault(key, new ArrayList<>());
        List<Xml> list = new ArrayList<>();
        if (count >= 0) {
            for (Xml m : all) {
                long s = seqOf(m);
                if (s >= seqNo && list.size() < count) {
                    list.add(m);
                }
            }
        } else {
            for (int i = all.size() - 1; i >= 0 && list.size() < -count; i--) {
                if (seqOf(all.get(i)) <= seqNo || seqNo <= 0) {
                    list.add(0, all.get(i));
                }
            }
        }
        return list;
    }

    /** Drops the archived messages of a conversation that match; whether any did. */
    boolean unarchive(String key, java.util.function.Predicate<Xml> which) {
        List<Xml> all = archive.get(key);
        return all != null && all.removeIf(which);
    }

    /** Archived messages of a conversation sent between the two times. */
    List<Xml> archivedBetween(String key, long fromTime, long toTime) {
        List<Xml> list = new ArrayList<>();
        for (Xml m : archive.getOrDefault(key, new ArrayList<>())) {
            String t = getProperty(m, "message.prop.timestamp");
            long time = t == null ? 0 : Long.parseLong(t);
            if (time >= fromTime && (toTime <= 0 || time <= toTime)) {
                list.add(m);
            }
        }
        return list;
    }

    static long seqOf(Xml m) {
        String s = getProperty(m, "message.prop.seqNo");
        return s == null ? 0 : Long.parseLong(s);
    }

    // ------------------------------------------------------------------ Jive properties

    static String getProperty(Xml stanza, String name) {
        Xml props = stanza.first("properties", NS_PROPERTIES);
        if (props == null) {
            return null;
        }
        for (Xml p : props.elements("property")) {
            if (name.equals(p.childText("name"))) {
                return p.childText("value");
            }
        }
        return null;
    }

    static void setProperty(Xml stanza, String name, String value, String type) {
        Xml props = stanza.first("properties", NS_PROPERTIES);
        if (props == null) {
            props = stanza.child("properties", NS_PROPERTIES);
        }
        for (Xml p : props.elements("property")) {
            if (name.equals(p.childText("name"))) {
                props.children.remove(p);
                break;
            }
        }
        Xml p = props.child("property", null);
        p.textChild("name", name);
        p.child("value", null).attr("type", type).text(value);
    }

    // ------------------------------------------------------------------ rooms

    private void roomPresence(XmppSession session, Xml p) {
        String roomJid = bare(p.attr("to"));
        String room = localOf(roomJid);
        String nick = resourceOf(p.attr("to"));
        ServerState.Group group = room == null ? null : state.group(room);
        if ("unavailable".equals(p.attr("type"))) {
            if (room != null) {
                leaveRoom(session, room, p.childText("status"));
            }
            return;
        }
        if (p.attr("type") != null) {
            return;
        }
        if (group == null || nick == null) {
            session.send(presenceError(p, "cancel", "item-not-found"));
            return;
        }
        synchronized (state) {
            if (!group.members.contains(session.username)) {
                session.send(presenceError(p, "auth", "registration-required"));
                return;
            }
        }
        Map<String, String> occupants = rooms.computeIfAbsent(room, k -> new LinkedHashMap<>());
        synchronized (occupants) {
            String holder = occupants.get(nick);
            if (holder != null && !holder.equals(session.fullJid())) {
                session.send(presenceError(p, "cancel", "conflict"));
                return;
            }
            boolean already = holder != null;
            occupants.put(nick, session.fullJid());
            // A new occupant gets the other occupants' presences and then its own presence with
            // status 110, but no discussion history and no subject message, both of which XEP-0045
            // has the room send after a join.
            if (!already) {
                for (Map.Entry<String, String> e : occupants.entrySet()) {
                    if (!e.getKey().equals(nick)) {
                        session.send(occupantPresence(room, e.getKey(), e.getValue(), session.fullJid(), null, false));
                    }
                }
            }
            session.send(occupantPresence(room, nick, session.fullJid(), session.fullJid(), null, true));
            for (Map.Entry<String, String> e : occupants.entrySet()) {
                XmppSession other = sessions.get(e.getValue());
                if (other != null && other != session) {
                    other.send(occupantPresence(room, nick, session.fullJid(), other.fullJid(), null, false));
                }
            }
        }
    }

    private void leaveRoom(XmppSession session, String room, String status) {
        Map<String, String> occupants = rooms.get(room);
        if (occupants == null) {
            return;
        }
        synchronized (occupants) {
            String nick = null;
            for (Map.Entry<String, String> e : occupants.entrySet()) {
                if (e.getValue().equals(session.fullJid())) {
                    nick = e.getKey();
                }
            }
            if (nick == null) {
                return;
            }
            occupants.remove(nick);
            Xml self = occupantPresence(room, nick, session.fullJid(), session.fullJid(), "unavailable", true);
            if (!session.isClosed()) {
                session.send(self);
            }
            for (String jid : occupants.values()) {
                XmppSession other = sessions.get(jid);
                if (other != null) {
                    other.send(occupantPresence(room, nick, session.fullJid(), jid, "unavailable", false));
                }
            }
        }
    }

    private Xml occupantPresence(String room, String nick, String realJid, String to, String type, boolean self) {
        ServerState.Group group = state.group(room);
        String user = localOf(realJid);
        String affiliation = "member";
        String role = "participant";
        if (group != null && user != null) {
            if (user.equals(group.owner)) {
                affiliation = "owner";
                role = "moderator";
            } else if (group.managers.contains(user)) {
                affiliation = "admin";
                role = "moderator";
            }
        }
        if ("unavailable".equals(type)) {
            role = "none";
        }
        Xml p = new Xml("presence").attr("from", room + "@" + mucDomain + "/" + nick).attr("to", to);
        if (type != null) {
            p.attr("type", type);
        }
        Xml x = p.child("x", NS_MUC_USER);
        x.child("item", null).attr("affiliation", affiliation).attr("role", role).attr("jid", realJid);
        if (self) {
            x.child("status", null).attr("code", "110");
        }
        return p;
    }

    private static Xml presenceError(Xml p, String type, String condition) {
        Xml e = new Xml("presence").attr("type", "error").attr("from", p.attr("to")).attr("to", p.attr("from"));
        if (p.attr("id") != null) {
            e.attr("id", p.attr("id"));
        }
        e.child("error", null).attr("type", type).child(condition, XmppSession.NS_STANZAS);
        return e;
    }

    private void roomMessage(XmppSession session, Xml m) {
        String roomJid = bare(m.attr("to"));
        String room = localOf(roomJid);
        Map<String, String> occupants = room == null ? null : rooms.get(room);
        String nick = null;
        if (occupants != null) {
            synchronized (occupants) {
                for (Map.Entry<String, String> e : occupants.entrySet()) {
                    if (e.getValue().equals(session.fullJid())) {
                        nick = e.getKey();
                    }
                }
            }
        }
        if (nick == null) {
            if (getProperty(m, "message.prop.type") != null) {
                sendReceipt(session, "message", m.attr("id"), m, "error", 0, 0);
            }
            Xml error = m.copy();
            error.attr("type", "error").attr("from", m.attr("to")).attr("to", session.fullJid());
            error.child("error", null).attr("type", "cancel").child("not-acceptable", XmppSession.NS_STANZAS);
            session.send(error);
            return;
        }
        if (!"groupchat".equals(m.attr("type"))) {
            // a private message to one occupant
            String target = occupants.get(resourceOf(m.attr("to")));
            XmppSession s = target == null ? null : sessions.get(target);
            if (s != null) {
                Xml copy = m.copy();
                copy.attr("from", roomJid + "/" + nick).attr("to", target);
                s.send(copy);
            }
            return;
        }
        long now = System.currentTimeMillis();
        String key = roomJid;
        long seq = nextSeq(key);
        m.attr("from", roomJid + "/" + nick);
        if (getProperty(m, "message.prop.timestamp") == null) {
            setProperty(m, "message.prop.timestamp", String.valueOf(now), "long");
        }
        setProperty(m, "message.prop.seqNo", String.valueOf(seq), "long");
        archive(key, m);
        List<String> targets;
        synchronized (occupants) {
            targets = new ArrayList<>(occupants.values());
        }
        for (String jid : targets) {
            XmppSession s = sessions.get(jid);
            if (s != null) {
                Xml copy = m.copy();
                copy.attr("to", jid);
                s.send(copy);
            }
        }
        if (getProperty(m, "message.prop.type") != null || getProperty(m, "message.prop.ctrl.msgtype") != null) {
            sendReceipt(session, "message", m.attr("id"), m, "success", now, seq);
        }
    }
}
