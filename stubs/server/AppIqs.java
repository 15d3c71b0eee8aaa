/*
 * Part of the stand-in for the app's servers (stubs/server): the app's own IQs. Each is registered
 * by element and namespace; most carry a Base64 protobuf (com.asim.protobuf.Akeychat) in <req>
 * and are answered with a Base64 protobuf in <result>, computed from ServerState.
 */
package server;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppIqs {
    static final String AKEY = "http://akey.im/protocol/xmpp/iq/";
    static final String MESSENGER = "http://messenger.example/protocol/xmpp/iq/";
    static final String CHAT = "http://chat.example/protocol/xmpp/iq/";
    /** Lifetime of an upload token. */
    static final long TOKEN_MILLIS = 7L * 24 * 60 * 60 * 1000;
    static final int PAGE_SIZE = 20;

    /** Answers one IQ; returns the whole reply stanza. */
    interface Handler {
        Xml handle(XmppSession session, Xml iq, Xml payload) throws Failure;
    }

    /** Reads the request of a protobuf IQ. */
    interface Parser<R> {
        R parse(byte[] data) throws InvalidProtocolBufferException;
    }

    /** Computes the response of a protobuf IQ from the request. */
    interface ProtoLogic<R> {
        MessageLite answer(XmppSession session, R request) throws Failure;
    }

    /** Ends an IQ with an XMPP error. */
    static final class Failure extends Exception {
        final String type;
        final String condition;

        Failure(String type, String condition) {
            super(condition);
            this.type = type;
            this.condition = condition;
        }
    }

    private final XmppServer server;
    private final ServerState state;
    private final Map<String, Handler> handlers = new HashMap<>();

    AppIqs(XmppServer server) {
        this.server = server;
        this.state = server.state;
        registerAll();
        new ChatServiceIqs(server).install(this);
    }

    Handler handlerOf(String element, String namespace) {
        return handlers.get(element + " " + namespace);
    }

    void register(String element, String namespace, Handler handler) {
        handlers.put(element + " " + namespace, handler);
    }

    /**
     * A protobuf IQ: the Base64 text of <req> (absent or empty: the empty message) is parsed with
     * parser, and logic's answer goes back Base64 in <result> under the same element.
     */
    <R> void registerProto(String element, String namespace, Parser<R> parser, ProtoLogic<R> logic) {
        register(element, namespace, (session, iq, payload) -> {
            String req = payload.childText("req");
            R request;
            try {
                request = parser.parse(req == null || req.trim().isEmpty() ? new byte[0]
                        : Base64.getMimeDecoder().decode(req.trim()));
            } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                throw new Failure("modify", "bad-request");
            }
            MessageLite response = logic.answer(session, request);
            Xml reply = XmppServer.iqResult(iq);
            reply.child(element, namespace).textChild("result", Base64.getEncoder().encodeToString(response.toByteArray()));
            return reply;
        });
    }

    Xml handle(XmppSession session, Xml iq, Xml payload) {
        Handler h = handlers.get(payload.name + " " + payload.ns);
        if (h == null) {
            server.log("no handler for " + payload.name + " " + payload.ns);
            return XmppServer.iqError(iq, "cancel", "service-unavailable");
        }
        try {
            return h.handle(session, iq, payload);
        } catch (Failure f) {
            return XmppServer.iqError(iq, f.type, f.condition);
        } catch (RuntimeException e) {
            server.log("handler of " + payload.name + " failed: " + e);
            return XmppServer.iqError(iq, "wait", "internal-server-error");
        }
    }

    static Akeychat.OpBaseResult ok() {
        return result(0, "success");
    }

    static Akeychat.OpBaseResult result(int code, String description) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(code).setDescription(description).build();
    }

    // ------------------------------------------------------------------ the app's IQs

    private void registerAll() {
        registerProto("checkpassword", AKEY + "checkpassword", Akeychat.PasswordCheckRequest::parseFrom,
                (s, r) -> Akeychat.PasswordCheckResponse.newBuilder()
                        .setResult(state.checkPassword(s.username, r.getPassword()) ? ok() : result(1, "wrong password"))
                        .build());

        registerProto("usersbasicinfoquery", AKEY + "usersbasicinfoquery", Akeychat.UsersBasicInfoQueryRequest::parseFrom,
                (s, r) -> {
                    Akeychat.UsersBasicInfoQueryResponse.Builder b = Akeychat.UsersBasicInfoQueryResponse.newBuilder().setResult(ok());
                    synchronized (state) {
                        for (String name : r.getUsernameListList()) {
                            ServerState.Account a = state.account(name);
                            if (a != null) {
                                b.addUserBasicInfoList(stranger(a));
                            }
                        }
                    }
                    return b.build();
                });

        registerProto("userbasic", AKEY + "userbasic", Akeychat.UserBasicGetRequest::parseFrom, (s, r) -> {
            Akeychat.UserBasicGetResponse.Builder b = Akeychat.UserBasicGetResponse.newBuilder().setResult(ok());
            synchronized (state) {
                for (ServerState.Account a : search(r.getFilter())) {
                    b.addUsers(Akeychat.UserBasicSearchInfo.newBuilder().setUser(stranger(a))
                            .setIsFriend(state.isFriend(s.username, a.username))
                            .setAkeyid(nz(a.akeyid)));
                }
            }
            return b.build();
        });

        registerProto("jctuser", AKEY + "jctuser", Akeychat.GetJCTUserPublicUpdateRequest::parseFrom, (s, r) -> {
            ServerState.Account a = state.account(localName(r.getUsername()));
            if (a == null) {
                return Akeychat.GetJCTUserPublicUpdateResponse.newBuilder().setResult(result(1, "no such user")).build();
            }
            synchronized (state) {
                return Akeychat.GetJCTUserPublicUpdateResponse.newBuilder().setResult(ok()).setUpdateFields(publicSet(a)).build();
            }
        });

        registerProto("jctstranger", AKEY + "jctstranger", Akeychat.GetJCTStrangerRequest::parseFrom, (s, r) -> {
            ServerState.Account a = state.account(localName(r.getUsername()));
            if (a == null) {
                return Akeychat.GetJCTStrangerResponse.newBuilder().setResult(result(1, "no such user")).build();
            }
            synchronized (state) {
                return Akeychat.GetJCTStrangerResponse.newBuilder().setResult(ok()).setInfo(stranger(a)).build();
            }
        });

        // A token is refused when the file would not fit in the user's remaining space.
        registerProto("uploadtoken", CHAT + "uploadtoken", Akeychat.GetUploadTokeRequest::parseFrom, (s, r) -> {
            Akeychat.GetUploadToketResponse.Builder b = Akeychat.GetUploadToketResponse.newBuilder().setResult(quota(s, r.getSize()));
            return b.getResult().getReturnCode() != 0 ? b.build() : b.setUploadToken(grant(s, r.getSize(), r.getDuration())).build();
        });

        registerProto("freeqiniuuploadtoken", MESSENGER + "freeqiniuuploadtoken", Akeychat.GetFreeQiniuUploadTokenRequest::parseFrom, (s, r) -> {
            Akeychat.GetUploadToketResponse.Builder b = Akeychat.GetUploadToketResponse.newBuilder().setResult(quota(s, r.getSize()));
            return b.getResult().getReturnCode() != 0 ? b.build() : b.setUploadToken(grant(s, r.getSize(), r.getDuration())).build();
        });

        registerProto("freeseaweedfschunksuploadtoken", MESSENGER + "freeseaweedfschunksuploadtoken",
                Akeychat.GetFreeSeaweedfsUploadTokenRequest::parseFrom, (s, r) -> seaweedToken(s, r.getSize()));

        registerProto("seaweedfsuploadtoken", AKEY + "seaweedfsuploadtoken", Akeychat.GetSeaweedfsUploadTokenRequest::parseFrom,
                (s, r) -> seaweedToken(s, r.getSize()));

        registerProto("seaweedfscapacity", AKEY + "seaweedfscapacity", Akeychat.GetSeaweedfsCapacityRequest::parseFrom,
                (s, r) -> Akeychat.GetSeaweedfsCapacityResponse.newBuilder().setResult(ok())
                        .setCurrentcapacity(state.usedCapacity(s.username)).setMaxcapacity(state.maxCapacity).build());

        registerProto("getotherserverstatus", AKEY + "getotherserverstatus", data -> data, (s, r) -> {
            Akeychat.OtherServersStatusResponse.Builder b = Akeychat.OtherServersStatusResponse.newBuilder().setResult(ok());
            synchronized (state) {
                for (ServerState.RemoteServer rs : state.servers) {
                    b.addServerStatusList(Akeychat.ServerStatus.newBuilder().setServerId(rs.id).setStatus(rs.available));
                }
            }
            return b.build();
        });

        register("desktopsession", MESSENGER + "onlinedesktopsessions", (s, iq, payload) -> {
            Akeychat.DesktopSessionGetResponse.Builder b = Akeychat.DesktopSessionGetResponse.newBuilder().setResult(ok());
            for (XmppSession other : server.sessionsOf(s.username)) {
                if (other != s) {
                    b.addDesktopsessions(Akeychat.DesktopSessionInfo.newBuilder().setSessionid(other.resource)
                            .setAppPlt(platformOf(other.resource)).setDeviceName(other.resource)
                            .setLoginTime(other.loginTime));
                }
            }
            Xml reply = XmppServer.iqResult(iq);
            reply.child("desktopsession", payload.ns).textChild("result",
                    Base64.getEncoder().encodeToString(b.build().toByteArray()));
            return reply;
        });

        // The licence is a licence server's answer: this replacement has none to give.
        register("licenseinfo", AKEY + "getlicenseinfo", (s, iq, payload) -> {
            throw new Failure("cancel", "service-unavailable");
        });

        // the app tells of its missed JCT certificates: they are marked as reported
        registerProto("jctcamissed", CHAT + "jctcamissed", Akeychat.GetJCTUserPublicUpdateRequest::parseFrom, (s, r) -> {
            int missed = 0;
            synchronized (state) {
                JSONObject p = state.account(s.username).privateSettings;
                for (Object o : p.containsKey("jct_ca") ? p.getJSONArray("jct_ca") : new com.alibaba.fastjson.JSONArray()) {
                    if ("Missed".equals(((JSONObject) o).getString("status"))) {
                        ((JSONObject) o).put("reported", true);
                        missed++;
                    }
                }
            }
            return Akeychat.GetJCTUserPublicUpdateResponse.newBuilder()
                    .setResult(missed > 0 ? ok() : result(1, "no certificate missed")).build();
        });

        // a certificate request (PKCS#10) for the first certificate not in force: it is issued and in force
        registerProto("jctca", MESSENGER + "jctca", Akeychat.JCTCAUpdateRequest::parseFrom, (s, r) -> {
            if (r.getP10().isEmpty()) {
                return Akeychat.JCTCAUpdateResponse.newBuilder().setResult(result(1, "no certificate request")).build();
            }
            synchronized (state) {
                ServerState.Account a = state.account(s.username);
                JSONObject p = a.privateSettings;
                for (Object o : p.containsKey("jct_ca") ? p.getJSONArray("jct_ca") : new com.alibaba.fastjson.JSONArray()) {
                    JSONObject ca = (JSONObject) o;
                    if (!"Normal".equals(ca.getString("status"))) {
                        ca.put("status", "Normal");
                        ca.put("cert", r.getP10());
                        a.privateVersion++;
                        return Akeychat.JCTCAUpdateResponse.newBuilder().setResult(ok()).setInfo(caInfo(ca)).build();
                    }
                }
            }
            return Akeychat.JCTCAUpdateResponse.newBuilder().setResult(result(2, "no certificate to renew")).build();
        });

        registerProto("addfriend", AKEY + "addfriend", Akeychat.AddFriendRequest::parseFrom, (s, r) -> {
            ServerState.Account target;
            synchronized (state) {
                if (r.hasPhonenumber()) {
                    target = state.findByPhone(r.getPhonenumber());
                } else if (r.hasAkeyid()) {
                    target = null;
                    for (ServerState.Account a : state.accounts.values()) {
                        if (r.getAkeyid().equals(a.akeyid)) {
                            target = a;
                        }
                    }
                } else {
                    target = state.account(localName(r.getUsername()));
                }
            }
            if (target == null) {
                return Akeychat.AddFriendResponse.newBuilder().setResult(result(1, "no such user")).build();
            }
            if (target.username.equals(s.username)) {
                return Akeychat.AddFriendResponse.newBuilder().setResult(result(2, "can not add yourself")).build();
            }
            if (state.isFriend(s.username, target.username)) {
                return Akeychat.AddFriendResponse.newBuilder().setResult(result(3, "already friends")).build();
            }
            server.requestFriend(s.username, target.username, null);
            return Akeychat.AddFriendResponse.newBuilder().setResult(ok()).build();
        });

        registerProto("externalapplications", AKEY + "externalapplications", Akeychat.ExternalApplicationsRequest::parseFrom, (s, r) -> {
            Akeychat.ExternalApplicationsResponse.Builder b = Akeychat.ExternalApplicationsResponse.newBuilder().setResult(ok());
            for (JSONObject app : state.externalApps) {
                b.addApplications(Akeychat.ExternalApplication.newBuilder().setId(nz(app.getString("id")))
                        .setName(nz(app.getString("name"))).setIconUrl(nz(app.getString("icon_url")))
                        .setUrl(nz(app.getString("url"))));
            }
            return b.build();
        });

        registerProto("queryuseraskeydatastate", CHAT + "queryuseraskeydatastate", Akeychat.QueryUserAskeydataStateRequest::parseFrom,
                (s, r) -> {
                    ServerState.Account a = state.account(s.username);
                    return Akeychat.QueryUserAskeydataStateResponse.newBuilder().setResult(ok())
                            .setHasAskeydata(a.passcode != null && !a.passcode.isEmpty()).build();
                });

        registerProto("checkaskeydata", AKEY + "checkaskeydata", Akeychat.CheckPasscodeRequest::parseFrom, (s, r) -> {
            ServerState.Account a = state.account(r.hasUsername() ? localName(r.getUsername()) : s.username);
            boolean match = a != null && a.passcode != null && a.passcode.equals(r.getPasscode());
            return Akeychat.CheckPasscodeResponse.newBuilder().setResult(match ? ok() : result(1, "wrong passcode")).build();
        });

        registerProto("phonenumberchangerequest", AKEY + "phonenumberchangerequest", Akeychat.PhoneNumberChangeReqRequest::parseFrom,
                (s, r) -> {
                    if (state.findByPhone(r.getPhonenumber()) != null) {
                        return Akeychat.PhoneNumberChangeReqResponse.newBuilder().setResult(result(1, "phone number in use")).build();
                    }
                    ServerState.SmsRequest req = server.sms.send("phone", r.getPhonenumber());
                    req.username = s.username;
                    return Akeychat.PhoneNumberChangeReqResponse.newBuilder().setResult(ok()).setReqid(req.id).build();
                });

        registerProto("phonenumberchange", MESSENGER + "phonenumberchange", Akeychat.PhoneNumberChangeSubRequest::parseFrom, (s, r) -> {
            ServerState.SmsRequest req = server.sms.check(r.getReqid(), "phone", r.getSmscode());
            if (req == null || !s.username.equals(req.username)) {
                return Akeychat.PhoneNumberChangeSubResponse.newBuilder().setResult(result(1, "wrong sms code")).build();
            }
            synchronized (state) {
                ServerState.Account a = state.account(s.username);
                a.phone = req.phone;
                a.publicVersion++;
                server.sms.remove(req.id);
            }
            return Akeychat.PhoneNumberChangeSubResponse.newBuilder().setResult(ok()).build();
        });

        registerProto("allsync", AKEY + "allsync", Akeychat.AllSyncRequest::parseFrom, this::sync);

        registerProto("allinfocheck", AKEY + "allinfocheck", Akeychat.AllInfoCheckRequest::parseFrom, (s, r) -> {
            Akeychat.AllInfoCheckResponse.Builder b = Akeychat.AllInfoCheckResponse.newBuilder();
            synchronized (state) {
                ServerState.Account me = state.account(s.username);
                if (r.getPublicInfo()) {
                    b.setPublicInfoMessageMd5(digest(keptPublic(me, false).build()));
                }
                if (r.getPrivateInfo()) {
                    b.setPrivateInfoMessageMd5(digest(keptPrivate(me)));
                }
                ServerState.Account assistant = state.account("customerservice");
                if (r.getAkeyXiaomiInfo() && assistant != null) {
                    Akeychat.UserPublicSyncResponse k = keptPublic(assistant, false).build();
                    Akeychat.AkeyXiaomiSyncResponse.Builder x = Akeychat.AkeyXiaomiSyncResponse.newBuilder()
                            .setUsername(k.getUsername()).setVersioncode(k.getVersioncode())
                            .setNickname(k.getNickname()).setSex(k.getSex());
                    if (k.hasRemark()) x.setRemark(k.getRemark());
                    if (k.hasRegion()) x.setRegion(k.getRegion());
                    if (k.hasPhotoThumbUrl()) x.setPhotoThumbUrl(k.getPhotoThumbUrl());
                    if (k.hasPhotoOriginalUrl()) x.setPhotoOriginalUrl(k.getPhotoOriginalUrl());
                    b.setAkeyXiaomiInfoMessageMd5(digest(x.build()));
                }
                if (r.getFriends()) {
                    Akeychat.FriendsSyncResponse.Builder f = Akeychat.FriendsSyncResponse.newBuilder()
                            .setVersioncode(state.friendsVersion(s.username));
                    List<String> names = new ArrayList<>(state.friends(s.username));
                    names.remove("customerservice");
                    names.sort(null);
                    for (String name : names) {
                        f.addAddFriends(keptPublic(state.account(name), true));
                    }
                    b.setFriendsMessageMd5(digest(f.build()));
                }
                if (r.getMucrooms()) {
                    Akeychat.MucRoomSyncResponse.Builder m = Akeychat.MucRoomSyncResponse.newBuilder()
                            .setVersioncode(state.groupsListVersion(s.username));
                    List<String> names = new ArrayList<>();
                    for (ServerState.Group g : state.groupsOf(s.username)) {
                        names.add(g.name);
                    }
                    names.sort(null);
                    for (String name : names) {
                        m.addAddMucRooms(Akeychat.MucRoomInfo.newBuilder().setMucroommname(name));
                    }
                    b.setMucroomsMessageMd5(digest(m.build()));
                }
            }
            return b.build();
        });

        registerProto("publicuserdepartment", AKEY + "publicuserdepartment", Akeychat.PublicUserDepartmentRequest::parseFrom, (s, r) -> {
            Akeychat.PublicUserDepartmentResponse.Builder b = Akeychat.PublicUserDepartmentResponse.newBuilder().setResult(ok());
            synchronized (state) {
                for (ServerState.Department d : state.childDepartments(r.getDepartmentId())) {
                    b.addDepartment(Akeychat.Department.newBuilder().setDepartmentId(d.id).setParentDepartmentId(d.parent)
                            .setName(nz(d.name)).setCount(state.countUnder(d.id)).setPriority(d.priority).setIsVirtual(d.virtual));
                }
                List<ServerState.Account> members = state.membersOf(r.getDepartmentId());
                b.setTotalCount(members.size());
                if (r.getQueryUser()) {
                    for (ServerState.Account a : page(members, r.getPage(), r.getCount() > 0 ? r.getCount() : PAGE_SIZE)) {
                        b.addPublicUserList(stranger(a));
                    }
                }
            }
            return b.build();
        });

        registerProto("publicuserquery", AKEY + "publicuserquery", Akeychat.PublicUserQueryRequest::parseFrom, (s, r) -> {
            Akeychat.PublicUserQueryResponse.Builder b = Akeychat.PublicUserQueryResponse.newBuilder().setResult(ok());
            synchronized (state) {
                List<ServerState.Account> found = new ArrayList<>();
                String key = r.getKey().toLowerCase();
                for (ServerState.Account a : state.accounts.values()) {
                    if ((a.publicSwitch || a.departmentId != 0) && (contains(a.username, key) || contains(a.nickname, key)
                            || contains(a.phone, key) || contains(a.akeyid, key))) {
                        found.add(a);
                    }
                }
                if (r.getReturnTotal()) {
                    b.setTotalCount(found.size());
                }
                for (ServerState.Account a : page(found, r.getPage(), PAGE_SIZE)) {
                    b.addUsers(stranger(a));
                }
            }
            return b.build();
        });

        registerProto("offlinemessage", AKEY + "offlinemessage", Akeychat.OfflineMessageRequest::parseFrom,
                (s, r) -> Akeychat.OfflineMessageResponse.newBuilder().setResult(ok()).build());

        register("fetchmessages", MESSENGER + "fetchmessages", this::fetchMessages);

        registerProto("userpublicset", AKEY + "userpublicset", Akeychat.UserPublicSetRequest::parseFrom, (s, r) -> {
            synchronized (state) {
                ServerState.Account a = state.account(s.username);
                updatePublic(a, r);
                a.publicVersion++;
                return Akeychat.UserPublicSetResponse.newBuilder().setResult(ok()).setVersioncode(a.publicVersion).build();
            }
        });

        registerProto("setmyproperties", AKEY + "setmyproperties", Akeychat.UserPropertiesSetRequest::parseFrom, (s, r) -> {
            synchronized (state) {
                ServerState.Account a = state.account(s.username);
                for (Akeychat.PropertyItem item : r.getPropertiesList()) {
                    setPrivate(a, item.getKey(), item.getValue());
                }
                a.privateVersion++;
                return Akeychat.UserPropertiesSetResponse.newBuilder().setResult(ok()).setVersioncode(a.privateVersion).build();
            }
        });

        // properties about one contact: "name" (user name or JID) and e.g. "alias"
        registerProto("setextendedproperties", AKEY + "setextendedproperties", Akeychat.UserPropertiesSetRequest::parseFrom, (s, r) -> {
            String with = null;
            for (Akeychat.PropertyItem item : r.getPropertiesList()) {
                if ("name".equals(item.getKey())) {
                    with = item.getValue().contains("@") ? item.getValue() : state.jid(item.getValue());
                }
            }
            if (with == null) {
                return Akeychat.UserPropertiesSetResponse.newBuilder().setResult(result(1, "name missing")).build();
            }
            synchronized (state) {
                ServerState.Account a = state.account(s.username);
                for (Akeychat.PropertyItem item : r.getPropertiesList()) {
                    if (!"name".equals(item.getKey())) {
                        a.withProperties.computeIfAbsent(item.getKey(), k -> new HashMap<>()).put(with, item.getValue());
                    }
                }
                a.privateVersion++;
                return Akeychat.UserPropertiesSetResponse.newBuilder().setResult(ok()).setVersioncode(a.privateVersion).build();
            }
        });

        registerProto("friende2ekeybundlequery", AKEY + "friende2ekeybundlequery", Akeychat.FriendE2EKeyBundleQueryRequest::parseFrom, (s, r) -> {
            ServerState.Account a = state.account(localName(r.getUsername()));
            if (a == null || a.keyBundle == null) {
                return Akeychat.FriendE2EKeyBundleQueryResponse.newBuilder().setResult(result(1, "no key bundle")).build();
            }
            try {
                return Akeychat.FriendE2EKeyBundleQueryResponse.newBuilder().setResult(ok())
                        .setKeybundle(Akeychat.E2EKeysPublicBundle.parseFrom(a.keyBundle)).build();
            } catch (InvalidProtocolBufferException e) {
                return Akeychat.FriendE2EKeyBundleQueryResponse.newBuilder().setResult(result(2, "key bundle unreadable")).build();
            }
        });

        registerProto("asimidlookup", AKEY + "asimidlookup", Akeychat.AsimIdLookupRequest::parseFrom, (s, r) -> {
            Akeychat.AsimIdLookupResponse.Builder b = Akeychat.AsimIdLookupResponse.newBuilder().setResult(ok());
            synchronized (state) {
                for (ServerState.Account a : state.accounts.values()) {
                    if (r.getAkeyid().equals(a.akeyid) && a.akeyidSearch) {
                        b.addInfos(Akeychat.AsimIdInfo.newBuilder().setUsername(a.username).setAkeyid(a.akeyid));
                    }
                }
            }
            return b.build();
        });
    }

    /** The fields the request carries replace the account's. */
    private static void updatePublic(ServerState.Account a, Akeychat.UserPublicSetRequest r) {
        if (r.hasNickname()) a.nickname = r.getNickname();
        if (r.hasSex()) a.sex = r.getSex() == Akeychat.Sex.Female ? "Female" : "Male";
        if (r.hasRemark()) a.remark = r.getRemark();
        if (r.hasRegion()) a.region = r.getRegion();
        if (r.hasPhotoThumbUrl()) a.avatarThumb = r.getPhotoThumbUrl();
        if (r.hasPhotoOriginalUrl()) a.avatarOriginal = r.getPhotoOriginalUrl();
        if (r.hasPublicKey()) a.publicKey = r.getPublicKey();
        if (r.hasBindingId()) a.bindingId = r.getBindingId();
        if (r.hasShowPhoneSwitch()) a.showPhone = r.getShowPhoneSwitch();
        if (r.hasAkeyid() && (a.akeyid == null || a.akeyid.isEmpty())) a.akeyid = r.getAkeyid();
        if (r.hasDuty()) a.duty = r.getDuty();
        if (r.hasLabel()) a.label = r.getLabel();
        if (r.hasEmailAddress()) a.email = r.getEmailAddress();
        if (r.hasUnitName()) a.unitName = r.getUnitName();
        if (r.hasUnitAddr()) a.unitAddr = r.getUnitAddr();
        if (r.hasLargeUnitName()) a.largeUnitName = r.getLargeUnitName();
        if (r.hasDirectlyUnitName()) a.directlyUnitName = r.getDirectlyUnitName();
        if (r.hasMilitaryName()) a.militaryName = r.getMilitaryName();
        if (r.hasDeptName()) a.deptName = r.getDeptName();
        if (r.hasAddress()) a.address = r.getAddress();
        if (r.hasAppVer()) a.appVer = r.getAppVer();
        if (r.hasAppPlt()) a.appPlt = r.getAppPlt();
    }

    /** The wire names of SetMyPropertiesStanza's keys in the private settings. */
    private static final Map<String, String> PRIVATE_KEYS = new HashMap<>();

    static {
        PRIVATE_KEYS.put("showReceiptsLabel", "show_receipts_label");
        PRIVATE_KEYS.put("sendDestroyReceipts", "send_destroy_receipts");
        PRIVATE_KEYS.put("sendRecvReadReceipts", "send_recv_read_receipts");
        PRIVATE_KEYS.put("secModeSwitchHidden", "sec_mode_switch_hidden");
        PRIVATE_KEYS.put("securityModeAutoClose", "security_mode_auto_close");
        PRIVATE_KEYS.put("autoScanABKey", "auto_scan_ABKey");
        PRIVATE_KEYS.put("appLockPattern", "app_lock_pattern");
        PRIVATE_KEYS.put("pushsoundswitch", "pushsoundswitch");
        PRIVATE_KEYS.put("securityphone", "securityphone");
    }

    private static void setPrivate(ServerState.Account a, String key, String value) {
        boolean on = "on".equals(value) || "true".equals(value);
        switch (key) {
            case "publicSwitch":
                a.publicSwitch = on;
                return;
            case "phonesearch":
                a.phoneSearch = on;
                return;
            case "akeyidsearch":
                a.akeyidSearch = on;
                return;
            case "appLock":
                a.privateSettings.put("app_lock", "ABKey".equals(value) ? 0 : "pattern".equals(value) ? 1 : 2);
                return;
            case "noshot_count":
            case "remote_destroy_count":
            case "unstable_session_count":
            case "sip_count":
                a.privateSettings.put(key, parseLong(value));
                return;
            default:
                String name = PRIVATE_KEYS.getOrDefault(key, key);
                a.privateSettings.put(name, "on".equals(value) || "off".equals(value) ? (Object) on : value);
        }
    }

    // ------------------------------------------------------------------ sync

    /**
     * Each section the request names (by its version) comes back: in full when the server's
     * version is newer than the one sent, else with its version alone, so the app compares
     * versions section by section (and the reply is never empty).
     */
    private Akeychat.AllSyncResponse sync(XmppSession s, Akeychat.AllSyncRequest r) {
        Akeychat.AllSyncResponse.Builder b = Akeychat.AllSyncResponse.newBuilder();
        synchronized (state) {
            ServerState.Account me = state.account(s.username);
            if (r.hasUserPublicVersioncode()) {
                b.setUserPublicSyncResponse(me.publicVersion > r.getUserPublicVersioncode() ? publicSync(me)
                        : Akeychat.UserPublicSyncResponse.newBuilder().setVersioncode(me.publicVersion).build());
            }
            if (r.hasUserPrivateVersioncode()) {
                b.setUserPrivateSyncResponse(me.privateVersion > r.getUserPrivateVersioncode() ? privateSync(me)
                        : Akeychat.UserPrivateSyncResponse.newBuilder().setVersioncode(me.privateVersion).build());
            }
            ServerState.Account assistant = state.account("customerservice");
            if (assistant != null && r.hasAkeyXiaomiVersioncode()) {
                Akeychat.AkeyXiaomiSyncResponse.Builder x = Akeychat.AkeyXiaomiSyncResponse.newBuilder()
                        .setVersioncode(assistant.publicVersion);
                if (assistant.publicVersion > r.getAkeyXiaomiVersioncode()) {
                    x.setUsername(assistant.username)
                            .setNickname(nz(assistant.nickname)).setSex(sex(assistant)).setRemark(nz(assistant.remark))
                            .setRegion(nz(assistant.region)).setPhotoThumbUrl(nz(assistant.avatarThumb))
                            .setPhotoOriginalUrl(nz(assistant.avatarOriginal));
                }
                b.setAkeyXiaomiSyncResponse(x);
            }
            long friendsVersion = state.friendsVersion(s.username);
            if (r.hasFriendsVersioncode()) {
                Akeychat.FriendsSyncResponse.Builder f = Akeychat.FriendsSyncResponse.newBuilder().setVersioncode(friendsVersion);
                if (friendsVersion > r.getFriendsVersioncode() && r.getFriendsVersioncode() <= 0) {
                    for (String name : state.friends(s.username)) {
                        f.addAddFriends(publicSync(state.account(name)));
                    }
                } else if (friendsVersion > r.getFriendsVersioncode()) {
                    for (Map.Entry<String, Boolean> e : state.friendChangesSince(s.username, r.getFriendsVersioncode()).entrySet()) {
                        String name = state.userOf(e.getKey());
                        ServerState.Account a = state.account(name);
                        if (e.getValue() && a != null && state.isFriend(s.username, name)) {
                            f.addAddFriends(publicSync(a));
                        } else if (!e.getValue()) {
                            f.addDeleteFriendsNew(Akeychat.DeleteFriendInfo.newBuilder().setUsername(nz(name))
                                    .setServerId(nz(state.enterprise.getString("id"))));
                        }
                    }
                }
                b.setFriendsSyncResponse(f);
            }
            long groupsVersion = state.groupsListVersion(s.username);
            if (r.hasMucRoomsVersioncode()) {
                Akeychat.MucRoomSyncResponse.Builder m = Akeychat.MucRoomSyncResponse.newBuilder().setVersioncode(groupsVersion);
                if (groupsVersion != r.getMucRoomsVersioncode()) {
                    for (ServerState.Group g : state.groupsOf(s.username)) {
                        m.addAddMucRooms(Akeychat.MucRoomInfo.newBuilder().setMucroommname(g.name));
                    }
                }
                b.setMucRoomSyncResponse(m);
            }
            if (r.hasServersVersioncode()) {
                Akeychat.ServersSyncResponse.Builder sv = Akeychat.ServersSyncResponse.newBuilder().setVersioncode(state.serversVersion);
                long known = r.getServersVersioncode();
                if (state.serversVersion > known) {
                    // a client without a list gets all of it; one with an older list, what changed since
                    for (ServerState.RemoteServer rs : state.servers) {
                        Akeychat.ServerSyncResponse.Builder item = Akeychat.ServerSyncResponse.newBuilder().setId(nz(rs.id))
                                .setName(nz(rs.name)).setDomain(nz(rs.domain)).setDescription(nz(rs.description));
                        if (known <= 0 || rs.added > known) {
                            sv.addAddServers(item);
                        } else if (rs.version > known) {
                            sv.addUpdateServers(item);
                        }
                    }
                    for (Map.Entry<String, Long> removed : state.removedServers.entrySet()) {
                        if (known > 0 && removed.getValue() > known) {
                            sv.addDeleteServers(Akeychat.ServerSyncResponse.newBuilder().setId(removed.getKey()));
                        }
                    }
                }
                b.setServersSyncResponse(sv);
            }
            if (r.hasChannelsVersioncode()) {
                b.setChannelsSyncResponse(Akeychat.ChannelsSyncResponse.newBuilder()
                        .setVersioncode(state.listVersion(state.channelsVersions, s.username)));
            }
            long globalVersion = state.globalParams.containsKey("versioncode") ? state.globalParams.getLongValue("versioncode") : 1;
            if (r.hasGlobalParamsVersioncode()) {
                b.setGlobalParamsSyncResponse(Akeychat.GlobalParamsSyncResponse.newBuilder().setVersioncode(globalVersion)
                        .setSupportPlainMode(state.globalParams.getBooleanValue("support_plain_mode")));
            }
        }
        return b.build();
    }

    private static String md5(MessageLite m) {
        return md5(m.toByteArray());
    }

    private static String md5(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A digest of the all-info check, made as the app makes its own (SyncManager.calculate*Md5):
     * MD5 (lower-case hex) of the Base64 text of the message.
     */
    private static String digest(MessageLite m) {
        return md5(Base64.getEncoder().encodeToString(m.toByteArray()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * An account's public info as the app keeps it for the all-info check (SyncManager
     * .calculatePublicInfoMd5 for me, UserManager.getFriendInfoList for a friend): the fields the
     * sync gives, optional texts only when not empty.
     */
    private static Akeychat.UserPublicSyncResponse.Builder keptPublic(ServerState.Account a, boolean friend) {
        Akeychat.UserPublicSyncResponse.Builder b = Akeychat.UserPublicSyncResponse.newBuilder()
                .setUsername(a.username).setVersioncode(a.publicVersion).setNickname(nz(a.nickname)).setSex(sex(a));
        if (!nz(a.remark).isEmpty()) b.setRemark(a.remark);
        if (!nz(a.region).isEmpty()) b.setRegion(a.region);
        if (!nz(a.avatarThumb).isEmpty()) b.setPhotoThumbUrl(a.avatarThumb);
        if (!nz(a.avatarOriginal).isEmpty()) b.setPhotoOriginalUrl(a.avatarOriginal);
        if (!nz(a.bindingId).isEmpty()) b.setBindingId(a.bindingId);
        if (friend || a.appPlt != null) b.setAppPlt(a.appPlt != null ? a.appPlt : Akeychat.AppPlt.Android);
        if (!nz(a.appVer).isEmpty()) b.setAppVer(a.appVer);
        b.setShowPhoneSwitch(a.showPhone);
        if (!nz(a.akeyid).isEmpty()) b.setAkeyid(a.akeyid);
        b.setPasscode(false).setScreenshotPunish(false);
        if (friend) b.setDepartmentId(a.departmentId).setSortNumber(0f);
        return b;
    }

    // ------------------------------------------------------------------ archived messages

    /**
     * The archived messages of one conversation: sessionid is the peer's JID (a room's JID for a
     * group); by sequence number (seqno, count; a negative count goes backwards) or by time
     * (fromtime, totime).
     */
    private Xml fetchMessages(XmppSession s, Xml iq, Xml payload) throws Failure {
        String sessionId = payload.childText("sessionid");
        if (sessionId == null) {
            throw new Failure("modify", "bad-request");
        }
        String peer = XmppServer.bare(sessionId);
        String key;
        if (XmppServer.domainOf(peer).equals(server.mucDomain)) {
            ServerState.Group g = state.group(XmppServer.localOf(peer));
            if (g == null || !g.members.contains(s.username)) {
                throw new Failure("auth", "forbidden");
            }
            key = peer;
        } else if (XmppServer.domainOf(peer).equals(server.notificationDomain)) {
            key = s.username + "|" + peer;
        } else {
            String other = XmppServer.localOf(peer);
            key = XmppServer.conversationKey(s.username, other == null ? peer : other);
        }
        List<Xml> messages;
        if (payload.childText("fromtime") != null) {
            messages = server.archivedBetween(key, parseLong(payload.childText("fromtime")), parseLong(payload.childText("totime")));
        } else {
            String count = payload.childText("count");
            messages = server.archived(key, parseLong(payload.childText("seqno")), count == null ? PAGE_SIZE : (int) parseLong(count));
        }
        Xml reply = XmppServer.iqResult(iq);
        Xml child = reply.child(payload.name, payload.ns);
        for (Xml m : messages) {
            child.add(m.copy());
        }
        return reply;
    }

    private static long parseLong(String s) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ helpers

    /** An upload token for the session's user, good for size bytes (any size when 0). */
    /** Whether size more bytes fit in the user's space. */
    private Akeychat.OpBaseResult quota(XmppSession s, long size) {
        return state.usedCapacity(s.username) + size > state.maxCapacity ? result(1, "not enough space") : ok();
    }

    private Akeychat.GetSeaweedfsUploadTokenResponse seaweedToken(XmppSession s, long size) {
        Akeychat.GetSeaweedfsUploadTokenResponse.Builder b = Akeychat.GetSeaweedfsUploadTokenResponse.newBuilder()
                .setResult(quota(s, size));
        return b.getResult().getReturnCode() != 0 ? b.build()
                : b.setUploadToken(grant(s, size, 0)).setUploadUrl(server.fileUploadUrl()).build();
    }

    private String grant(XmppSession s, long size, long durationSeconds) {
        String token = ServerState.randomId(16);
        long lifetime = durationSeconds > 0 ? durationSeconds * 1000 : TOKEN_MILLIS;
        state.uploadGrants.put(token, new ServerState.UploadGrant(token, s.username, size, System.currentTimeMillis() + lifetime));
        return token;
    }

    /**
     * Accounts a search filter names: user name (or its JID, as the app's stranger lookup sends),
     * phone, account ID (when searchable) or nickname.
     */
    private List<ServerState.Account> search(String filter) {
        List<ServerState.Account> list = new ArrayList<>();
        if (filter == null || filter.trim().isEmpty()) {
            return list;
        }
        String f = filter.trim();
        for (ServerState.Account a : state.accounts.values()) {
            if (f.equals(a.username) || f.equals(state.jid(a.username)) || (a.phoneSearch && f.equals(a.phone)) || (a.akeyidSearch && f.equals(a.akeyid))
                    || (a.nickname != null && a.nickname.contains(f))) {
                list.add(a);
            }
        }
        return list;
    }

    private static boolean contains(String value, String key) {
        return value != null && !key.isEmpty() && value.toLowerCase().contains(key);
    }

    /** One page (numbered from 0) of list. */
    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, page) * size;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static String localName(String name) {
        return name != null && name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    private static Akeychat.Sex sex(ServerState.Account a) {
        return "Female".equalsIgnoreCase(a.sex) ? Akeychat.Sex.Female : Akeychat.Sex.Male;
    }

    private static Akeychat.AppPlt platformOf(String resource) {
        String r = resource == null ? "" : resource.toLowerCase();
        if (r.contains("ios") || r.contains("iphone")) {
            return Akeychat.AppPlt.iOS;
        }
        if (r.contains("win") || r.contains("pc")) {
            return Akeychat.AppPlt.Windows;
        }
        if (r.contains("mac") || r.contains("osx")) {
            return Akeychat.AppPlt.OSX;
        }
        if (r.contains("linux")) {
            return Akeychat.AppPlt.Linux;
        }
        return Akeychat.AppPlt.Android;
    }

    Akeychat.StrangerInfo stranger(ServerState.Account a) {
        return Akeychat.StrangerInfo.newBuilder().setUsername(a.username).setNickname(nz(a.nickname)).setSex(sex(a))
                .setRemark(nz(a.remark)).setRegion(nz(a.region)).setPhotoThumbUrl(nz(a.avatarThumb))
                .setPhotoOriginalUrl(nz(a.avatarOriginal)).setAkeyid(nz(a.akeyid)).setDepartmentId(a.departmentId)
                .setDuty(nz(a.duty)).setEmail(nz(a.email)).setUnitName(nz(a.unitName)).setUnitAddr(nz(a.unitAddr))
                .setLargeUnitName(nz(a.largeUnitName)).setDirectlyUnitName(nz(a.directlyUnitName))
                .setMilitaryName(nz(a.militaryName)).setAuditState(a.auditState).setDeptName(nz(a.deptName))
                .setAddress(nz(a.address)).setMemberType(a.memberType).build();
    }

    Akeychat.UserPublicSyncResponse publicSync(ServerState.Account a) {
        Akeychat.UserPublicSyncResponse.Builder b = Akeychat.UserPublicSyncResponse.newBuilder()
                .setVersioncode(a.publicVersion).setUsername(a.username).setNickname(nz(a.nickname)).setSex(sex(a))
                .setRemark(nz(a.remark)).setRegion(nz(a.region)).setPhotoThumbUrl(nz(a.avatarThumb))
                .setPhotoOriginalUrl(nz(a.avatarOriginal)).setPublicKey(nz(a.publicKey))
                .setShowPhoneSwitch(a.showPhone).setAkeyid(nz(a.akeyid)).setBindingId(nz(a.bindingId)).setDepartmentId(a.departmentId)
                .setEmailAddress(nz(a.email)).setServerId(nz(state.enterprise.getString("id"))).setDuty(nz(a.duty))
                .setLabel(nz(a.label)).setJctId(nz(a.jctId)).setEmail(nz(a.email)).setUnitName(nz(a.unitName))
                .setUnitAddr(nz(a.unitAddr)).setLargeUnitName(nz(a.largeUnitName))
                .setDirectlyUnitName(nz(a.directlyUnitName)).setMilitaryName(nz(a.militaryName))
                .setMemberType(a.memberType).setAuditState(a.auditState).setDeptName(nz(a.deptName));
        if (a.showPhone && a.phone != null) {
            b.setPhonenumber(a.phone);
        }
        if (a.appVer != null) b.setAppVer(a.appVer);
        if (a.appPlt != null) b.setAppPlt(a.appPlt);
        if (a.keyBundle != null) {
            try {
                b.setPublicKeyBundle(Akeychat.E2EKeysPublicBundle.parseFrom(a.keyBundle));
            } catch (InvalidProtocolBufferException e) {
                server.log("stored key bundle of " + a.username + " is unreadable");
            }
        }
        return b.build();
    }

    Akeychat.UserPublicSetRequest publicSet(ServerState.Account a) {
        return Akeychat.UserPublicSetRequest.newBuilder().setUsername(a.username).setVersioncode(a.publicVersion)
                .setNickname(nz(a.nickname)).setSex(sex(a)).setRemark(nz(a.remark)).setRegion(nz(a.region))
                .setPhotoThumbUrl(nz(a.avatarThumb)).setPhotoOriginalUrl(nz(a.avatarOriginal)).setAkeyid(nz(a.akeyid))
                .setDepartmentId(a.departmentId).setDuty(nz(a.duty)).setLabel(nz(a.label)).setPhonenumber(nz(a.phone))
                .setEmailAddress(nz(a.email)).setUnitName(nz(a.unitName)).setUnitAddr(nz(a.unitAddr))
                .setLargeUnitName(nz(a.largeUnitName)).setDirectlyUnitName(nz(a.directlyUnitName))
                .setMilitaryName(nz(a.militaryName)).setAuditState(a.auditState).setDeptName(nz(a.deptName))
                .setAddress(nz(a.address)).setMemberType(a.memberType).build();
    }

    private Akeychat.UserPrivateSyncResponse privateSync(ServerState.Account a) {
        JSONObject p = a.privateSettings;
        Akeychat.UserPrivateSyncResponse.Builder b = Akeychat.UserPrivateSyncResponse.newBuilder()
                .setVersioncode(a.privateVersion).setUsername(a.username)
                .setSendRecvReadReceipts(flag(p, "send_recv_read_receipts", true))
                .setSendDestroyReceipts(flag(p, "send_destroy_receipts", true))
                .setShowReceiptsLabel(flag(p, "show_receipts_label", true))
                .setSecurityModeAutoClose(flag(p, "security_mode_auto_close", false))
                .setAppLockPattern(nz(p.getString("app_lock_pattern")))
                .setAppLock(p.getIntValue("app_lock"))
                .setSecModeSwitchHidden(flag(p, "sec_mode_switch_hidden", false))
                .setAutoScanABKey(flag(p, "auto_scan_ABKey", false))
                .setPhonesearch(a.phoneSearch).setAkeyidsearch(a.akeyidSearch)
                .setSecurityphone(nz(p.getString("securityphone")))
                .setPushsoundswitch(flag(p, "pushsoundswitch", true))
                .setPasscodeAuthTouchID(flag(p, "passcode_auth_touchID", false))
                .setPublicSwitch(a.publicSwitch)
                .setNoshotCount(p.getLongValue("noshot_count"))
                .setRemoteDestroyCount(p.getLongValue("remote_destroy_count"))
                .setUnstableSessionCount(p.getLongValue("unstable_session_count"))
                .setSipCount(p.getLongValue("sip_count"))
                .setIdCard(nz(a.idCard))
                .setOrgno(nz(p.getString("orgno")));
        Akeychat.UserPrivateWithProperties.Builder with = Akeychat.UserPrivateWithProperties.newBuilder();
        for (Map.Entry<String, String> e : a.withProperties.getOrDefault("alias", new HashMap<>()).entrySet()) {
            with.addAlias(Akeychat.UserPrivateWithString.newBuilder().setWithId(e.getKey()).setValue(e.getValue()));
        }
        for (Map.Entry<String, String> e : a.withProperties.getOrDefault("focus_list", new HashMap<>()).entrySet()) {
            with.addFocusList(Akeychat.UserPrivateWithString.newBuilder().setWithId(e.getKey()).setValue(e.getValue()));
        }
        for (Map.Entry<String, String> e : a.withProperties.getOrDefault("pushstatus", new HashMap<>()).entrySet()) {
            with.addPushstatus(Akeychat.UserPrivateWithBoolean.newBuilder().setWithId(e.getKey())
                    .setValue(Boolean.parseBoolean(e.getValue())));
        }
        b.setWithProperties(with);
        if (p.containsKey("confidentiality_level")) {
            b.setConfidentialityLevel(Akeychat.ConfidentialityLevel.valueOf(p.getString("confidentiality_level")));
        }
        Akeychat.SignatureInfos.Builder stamps = Akeychat.SignatureInfos.newBuilder();
        for (Object o : p.containsKey("signature_infos") ? p.getJSONArray("signature_infos") : new com.alibaba.fastjson.JSONArray()) {
            JSONObject s = (JSONObject) o;
            stamps.addSignatureInfo(Akeychat.SignatureInfo.newBuilder().setKey(s.getString("key")).setName(nz(s.getString("name"))));
        }
        if (stamps.getSignatureInfoCount() > 0) b.setSignatureInfos(stamps);
        Akeychat.JCTCAStatusInfos.Builder cas = Akeychat.JCTCAStatusInfos.newBuilder();
        for (Object o : p.containsKey("jct_ca") ? p.getJSONArray("jct_ca") : new com.alibaba.fastjson.JSONArray()) {
            cas.addInfo(caInfo((JSONObject) o));
        }
        if (cas.getInfoCount() > 0) b.setJctInfo(cas);
        return b.build();
    }

    private static Akeychat.JCTCAStatusInfo caInfo(JSONObject ca) {
        return Akeychat.JCTCAStatusInfo.newBuilder().setDn(ca.getString("dn"))
                .setStatus(Akeychat.CAStatus.valueOf(ca.getString("status"))).setCert(nz(ca.getString("cert"))).build();
    }

    /**
     * My private settings as the app keeps them for the all-info check (SyncManager
     * .calculatePrivateInfoMd5): the switches, optional texts only when not empty, and a push
     * flag for every contact but the assistant and for every group (true where none was stored),
     * aliases and focus lists, each list in order of its ids.
     */
    private Akeychat.UserPrivateSyncResponse keptPrivate(ServerState.Account a) {
        Akeychat.UserPrivateSyncResponse all = privateSync(a);
        Akeychat.UserPrivateSyncResponse.Builder b = all.toBuilder().clearAppLockPattern().clearSecurityphone()
                .clearNoshotCount().clearRemoteDestroyCount().clearUnstableSessionCount().clearSipCount()
                .clearIdCard().clearOrgno().clearWithProperties().clearSignatureInfos().clearConfidentialityLevel().clearJctInfo();
        if (!all.getAppLockPattern().isEmpty()) b.setAppLockPattern(all.getAppLockPattern());
        if (!all.getSecurityphone().isEmpty()) b.setSecurityphone(all.getSecurityphone());
        if (!all.getIdCard().isEmpty()) b.setIdCard(all.getIdCard());
        Map<String, String> stored = a.withProperties.getOrDefault("pushstatus", new HashMap<>());
        List<String> ids = new ArrayList<>();
        for (String friend : state.friends(a.username)) {
            if (!"customerservice".equals(friend)) ids.add(state.jid(friend));
        }
        for (ServerState.Group g : state.groupsOf(a.username)) {
            ids.add(g.name + "@" + server.mucDomain);
        }
        ids.sort(null);
        Akeychat.UserPrivateWithProperties.Builder with = Akeychat.UserPrivateWithProperties.newBuilder();
        for (String id : ids) {
            String v = stored.containsKey(id) ? stored.get(id) : stored.get(localName(id));
            with.addPushstatus(Akeychat.UserPrivateWithBoolean.newBuilder().setWithId(id).setValue(v == null || Boolean.parseBoolean(v)));
        }
        List<Akeychat.UserPrivateWithString> alias = new ArrayList<>(all.getWithProperties().getAliasList());
        alias.sort((x, y) -> x.getWithId().compareTo(y.getWithId()));
        with.addAllAlias(alias);
        List<Akeychat.UserPrivateWithString> focus = new ArrayList<>(all.getWithProperties().getFocusListList());
        focus.sort((x, y) -> x.getWithId().compareTo(y.getWithId()));
        with.addAllFocusList(focus);
        return b.setWithProperties(with).build();
    }

    private static boolean flag(JSONObject o, String key, boolean def) {
        return o.containsKey(key) ? o.getBooleanValue(key) : def;
    }
}
