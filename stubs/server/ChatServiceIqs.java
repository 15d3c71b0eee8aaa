/*
 * Part of the stand-in for the app's servers (stubs/server): the chat-service IQs whose request is
 * a list of simple child elements (ChatServiceIQ in the app): group info, join requests and their
 * answers, the public search of groups, channels and bots, following a channel or a bot and the
 * lists of the followed ones, deleting a group's votes and reviews and desktop session logout.
 * Replies carry "item" elements and a Base64 protobuf in "result", computed from ServerState.
 */
package server;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class ChatServiceIqs {
    static final String NS = AppIqs.MESSENGER;

    private final XmppServer server;
    private final ServerState state;
    /** Join requests waiting for an answer: room -> requesters. */
    private final Map<String, List<String>> joinRequests = new ConcurrentHashMap<>();

    ChatServiceIqs(XmppServer server) {
        this.server = server;
        this.state = server.state;
    }

    void install(AppIqs iqs) {
        iqs.register("mucroominfo", NS + "mucroominfo", this::roomInfo);
        iqs.register("mucroomjoinrequest", NS + "mucroomjoinrequest", this::joinRequest);
        iqs.register("mucroomjoinhandle", NS + "mucroomjoinhandle", this::joinHandle);
        iqs.register("publicsearch", NS + "publicsearch", this::publicSearch);
        iqs.register("mucvotedelete", NS + "mucvotedelete", (s, iq, p) -> {
            Akeychat.OpBaseResult r = deleteRoomItem(s, p, "muc_vote", "mucvoteid", p.childText("voteid"));
            return protoReply(iq, p, Akeychat.MucVoteDeleteResponse.newBuilder().setResult(r).build().toByteArray());
        });
        iqs.register("mucreviewdelete", NS + "mucreviewdelete", (s, iq, p) -> {
            Akeychat.OpBaseResult r = deleteRoomItem(s, p, "muc_review", "mucreviewid", p.childText("reviewid"));
            return protoReply(iq, p, Akeychat.MucReviewDeleteResponse.newBuilder().setResult(r).build().toByteArray());
        });
        // Following: the reply's result says whether it was done; a followed channel comes back
        // as an item. The lists of the followed ones are items (the bot list also carries its
        // version, which the full sync compares).
        iqs.register("followchannel", NS + "followchannel", (s, iq, p) -> {
            String name = p.childText("name");
            int code = state.follow(state.channels, state.channelsVersions, s.username, name);
            Xml r = reply(iq, p, followResult(code, "channel"));
            if (code == 0) {
                channelItem(r.firstElement(), state.channels.get(name));
            }
            return r;
        });
        iqs.register("followbot", NS + "followbot", (s, iq, p) ->
                reply(iq, p, followResult(state.follow(state.bots, state.botsVersions, s.username, p.childText("name")), "bot")));
        iqs.register("channels", NS + "channels", (s, iq, p) -> {
            Xml r = reply(iq, p, null);
            for (ServerState.Followable c : state.followed(state.channels, s.username)) {
                channelItem(r.firstElement(), c);
            }
            return r;
        });
        iqs.register("bots", NS + "bots", (s, iq, p) -> {
            Xml r = protoReply(iq, p, Akeychat.AllBotsInfoSyncResponse.newBuilder()
                    .setVersioncode(state.listVersion(state.botsVersions, s.username)).build().toByteArray());
            for (ServerState.Followable b : state.followed(state.bots, s.username)) {
                r.firstElement().child("item", null).attr("name", b.name).attr("nick", b.nick);
            }
            return r;
        });
        iqs.register("chatsessions", NS + "chatsessions", this::chatSessions);
        AppIqs.Handler sessions = iqs.handlerOf("desktopsession", NS + "onlinedesktopsessions");
        iqs.register("desktopsession", NS + "onlinedesktopsessions", (s, iq, p) ->
                "set".equals(iq.attr("type")) ? logoutSession(s, iq, p) : sessions.handle(s, iq, p));
    }

    /**
     * The user's conversations with archived messages, an item each: the session id (the peer's or
     * the room's JID), its ChatType, the peer, the last sequence number and how many messages of
     * others came after the user's own last one.
     */
    private Xml chatSessions(XmppSession s, Xml iq, Xml p) {
        Xml r = reply(iq, p, null);
        for (Map.Entry<String, List<Xml>> e : server.archives().entrySet()) {
            String key = e.getKey();
            boolean room = key.endsWith("@" + server.mucDomain);
            String[] pair = key.split("\\|");
            String peer = room ? simple(key) : pair.length != 2 || key.contains("@") ? null
                    : pair[0].equals(s.username) ? pair[1] : pair[1].equals(s.username) ? pair[0] : null;
            ServerState.Group g = room ? state.group(peer) : null;
            List<Xml> all = e.getValue();
            if (peer == null || all.isEmpty() || room && (g == null || !g.members.contains(s.username))) {
                continue;
            }
            int unread = 0;
            for (int i = all.size() - 1; i >= 0; i--) {
                String from = all.get(i).attr("from");
                if (s.username.equals(room ? XmppServer.resourceOf(from) : XmppServer.localOf(from))) {
                    break;
                }
                unread++;
            }
            r.firstElement().child("item", null).attr("sessionid", room ? key : peer + "@" + server.domain)
                    .attr("type", room ? "GroupChat" : "SingleChat").attr("peer", peer)
                    .attr("lastseq", String.valueOf(XmppServer.seqOf(all.get(all.size() - 1))))
                    .attr("unread", String.valueOf(unread));
        }
        return r;
    }

    private static String simple(String room) {
        return room == null ? null : room.contains("@") ? room.substring(0, room.indexOf('@')) : room;
    }

    private static Xml reply(Xml iq, Xml payload, Akeychat.OpBaseResult result) {
        Xml r = XmppServer.iqResult(iq);
        Xml child = r.child(payload.name, payload.ns);
        if (result != null) {
            child.textChild("result", Base64.getEncoder().encodeToString(result.toByteArray()));
        }
        return r;
    }

    private static Xml protoReply(Xml iq, Xml payload, byte[] result) {
        Xml r = XmppServer.iqResult(iq);
        r.child(payload.name, payload.ns).textChild("result", Base64.getEncoder().encodeToString(result));
        return r;
    }

    /**
     * Deletes a vote or review of a group: the archived room message of ctrlType whose JSON body
     * names it under idKey. Its sender, the owner and the managers may delete it.
     */
    private Akeychat.OpBaseResult deleteRoomItem(XmppSession s, Xml p, String ctrlType, String idKey, String id) {
        ServerState.Group g = state.group(simple(p.childText("mucroom")));
        if (g == null) {
            return AppIqs.result(1, "no such group");
        }
        boolean manager;
        synchronized (state) {
            if (!g.members.contains(s.username)) {
                return AppIqs.result(3, "not a member");
            }
            manager = s.username.equals(g.owner) || g.managers.contains(s.username);
        }
        boolean[] forbidden = {false};
        boolean removed = server.unarchive(g.name + "@" + server.mucDomain, m -> {
            if (!ctrlType.equals(XmppServer.getProperty(m, "message.prop.ctrl.msgtype"))) {
                return false;
            }
            JSONObject body;
            try {
                body = JSONObject.parseObject(m.childText("body"));
            } catch (RuntimeException e) {
                return false;
            }
            if (body == null || id == null || !id.equals(body.getString(idKey))) {
                return false;
            }
            if (!manager && !s.username.equals(XmppServer.resourceOf(m.attr("from")))) {
                forbidden[0] = true;
                return false;
            }
            return true;
        });
        if (removed) {
            return AppIqs.ok();
        }
        return forbidden[0] ? AppIqs.result(3, "only its author, the owner or a manager may delete it")
                : AppIqs.result(4, "no such " + ctrlType.substring(4));
    }

    private Xml roomInfo(XmppSession s, Xml iq, Xml p) throws AppIqs.Failure {
        ServerState.Group g = state.group(simple(p.childText("mucroom")));
        if (g == null) {
            throw new AppIqs.Failure("cancel", "item-not-found");
        }
        Xml r = XmppServer.iqResult(iq);
        Xml child = r.child(p.name, p.ns);
        synchronized (state) {
            for (String m : g.members) {
                child.child("item", null).attr("name", m);
            }
            Akeychat.MucRoomSetPropertiesRequest.Builder fields = Akeychat.MucRoomSetPropertiesRequest.newBuilder()
                    .setSubject(AppIqs.nz(g.subject)).setAvatarUrl(AppIqs.nz(g.avatarUrl)).setNews(AppIqs.nz(g.notice))
                    .setIsPublic(g.isPublic).setAkeyid(AppIqs.nz(g.akeyid)).setEmptyMucroomManagers(g.managers.isEmpty())
                    .addAllMucroomManagers(g.managers).setRemoteDestroyAllowed(g.remoteDestroy);
            Akeychat.MucRoomUpdatePresenceMessage info = Akeychat.MucRoomUpdatePresenceMessage.newBuilder()
                    .setVersioncode(g.version).setListversioncode(state.groupsListVersion(s.username))
                    .setUpdateFields(fields).setOwner(state.jid(g.owner)).build();
            child.textChild("result", Base64.getEncoder().encodeToString(info.toByteArray()));
        }
        return r;
    }

    /** Asks the owner and managers of a group to let the sender in. */
    private Xml joinRequest(XmppSession s, Xml iq, Xml p) {
        ServerState.Group g = state.group(simple(p.childText("mucroom")));
        if (g == null) {
            return reply(iq, p, AppIqs.result(1, "no such group"));
        }
        List<String> deciders;
        synchronized (state) {
            if (g.members.contains(s.username)) {
                return reply(iq, p, AppIqs.result(2, "already a member"));
            }
            deciders = new ArrayList<>(g.managers);
            deciders.add(0, g.owner);
        }
        List<String> waiting = joinRequests.computeIfAbsent(g.name, k -> new CopyOnWriteArrayList<>());
        if (!waiting.contains(s.username)) {
            waiting.add(s.username);
        }
        for (String d : deciders) {
            JSONObject bean = roomBean(g, s.username, d, null);
            bean.put("reason", AppIqs.nz(p.childText("reason")));
            server.notifyUser(d, "friendsandmucrooms_notification.mucroom_request", bean);
        }
        return reply(iq, p, AppIqs.ok());
    }

    /** The owner or a manager lets a requester in ("allow") or not ("reject"). */
    private Xml joinHandle(XmppSession s, Xml iq, Xml p) {
        ServerState.Group g = state.group(simple(p.childText("mucroom")));
        String requester = simple(p.childText("requester"));
        if (g == null) {
            return reply(iq, p, AppIqs.result(1, "no such group"));
        }
        synchronized (state) {
            if (!s.username.equals(g.owner) && !g.managers.contains(s.username)) {
                return reply(iq, p, AppIqs.result(3, "only the owner or a manager may answer"));
            }
        }
        List<String> waiting = joinRequests.get(g.name);
        if (waiting == null || !waiting.remove(requester)) {
            return reply(iq, p, AppIqs.result(4, "no such request"));
        }
        boolean allow = "allow".equals(p.childText("action"));
        if (allow) {
            synchronized (state) {
                if (!g.members.contains(requester)) {
                    g.members.add(requester);
                }
                g.version++;
            }
            memberJoined(g, requester, s.username);
        }
        server.notifyUser(requester, allow ? "friendsandmucrooms_notification.mucroom_request_accepted"
                : "friendsandmucrooms_notification.mucroom_request_rejected", roomBean(g, requester, g.owner, s.username));
        return reply(iq, p, AppIqs.ok());
    }

    /** Tells the room's occupants that member was added, with the versions the app checks. */
    private void memberJoined(ServerState.Group g, String member, String actor) {
        for (String occupantJid : server.roomOccupants(g.name)) {
            String user = XmppServer.localOf(occupantJid);
            Xml presence = new Xml("presence").attr("from", g.name + "@" + server.mucDomain + "/" + member).attr("to", occupantJid);
            Xml item = presence.child("x", XmppServer.NS_MUC_USER).child("item", null)
                    .attr("affiliation", "member").attr("role", "moderator").attr("jid", state.jid(member))
                    .attr("versioncode", g.version).attr("mucroomlistversioncode", state.groupsListVersion(user));
            item.child("actor", null).attr("jid", state.jid(actor));
            server.sendTo(occupantJid, presence);
        }
    }

    private JSONObject roomBean(ServerState.Group g, String requester, String receiver, String operator) {
        JSONObject bean = server.notificationBean(requester, receiver, operator);
        bean.put("mucroom", g.name + "@" + server.mucDomain);
        bean.put("mucroomnickname", AppIqs.nz(g.subject));
        bean.put("avatarurl", AppIqs.nz(g.avatarUrl));
        return bean;
    }

    private static Akeychat.OpBaseResult followResult(int code, String kind) {
        return code == 0 ? AppIqs.ok() : AppIqs.result(code, code == 1 ? "no such " + kind : kind + " followed already");
    }

    private void channelItem(Xml parent, ServerState.Followable c) {
        parent.child("item", null).attr("name", c.name).attr("jid", state.jid(c.name)).attr("nick", c.nick);
    }

    /**
     * type "mucroom": public groups whose name or subject contains key; "channel" and "bot": those
     * whose name or nick contains it.
     */
    private Xml publicSearch(XmppSession s, Xml iq, Xml p) {
        Xml r = XmppServer.iqResult(iq);
        Xml child = r.child(p.name, p.ns);
        String key = AppIqs.nz(p.childText("key")).toLowerCase();
        String type = p.childText("type");
        if (("channel".equals(type) || "bot".equals(type)) && !key.isEmpty()) {
            synchronized (state) {
                for (ServerState.Followable f : ("channel".equals(type) ? state.channels : state.bots).values()) {
                    if (f.name.toLowerCase().contains(key) || AppIqs.nz(f.nick).toLowerCase().contains(key)) {
                        child.child("item", null).attr("name", f.name).attr("jid", state.jid(f.name)).attr("nick", f.nick);
                    }
                }
            }
        }
        if ("mucroom".equals(type) && !key.isEmpty()) {
            synchronized (state) {
                for (ServerState.Group g : state.groups.values()) {
                    if (g.isPublic && (g.name.toLowerCase().contains(key) || AppIqs.nz(g.subject).toLowerCase().contains(key))) {
                        child.child("item", null).attr("name", g.name + "@" + server.mucDomain)
                                .attr("nick", g.subject).attr("avatar", AppIqs.nz(g.avatarUrl));
                    }
                }
            }
        }
        return r;
    }

    /** Logs out another session of the same account, named by its resource. */
    private Xml logoutSession(XmppSession s, Xml iq, Xml p) throws AppIqs.Failure {
        String resource = p.childText("sessionid");
        XmppSession target = server.session(s.username, resource);
        if (target == null || target == s) {
            throw new AppIqs.Failure("cancel", "item-not-found");
        }
        target.kick("policy-violation");
        return XmppServer.iqResult(iq);
    }
}
