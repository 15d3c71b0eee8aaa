/*
 * Part of the stand-in for the app's servers (stubs/server): the data the replacement serves
 * (accounts, profiles, rosters, groups, organisation, workflows, wallets, files), seeded from
 * stubs/server/seed.json and changed by the calls. Every answer of the replacement is computed
 * from here.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class ServerState {
    private static final SecureRandom RANDOM = new SecureRandom();

    final String domain;
    final JSONObject enterprise;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** user -> (contact bare JID -> item). */
    final Map<String, Map<String, RosterItem>> rosters = new HashMap<>();
    /** Friends-list version of each user; raised on every change of the user's friends. */
    final Map<String, Long> friendsVersions = new HashMap<>();
    private final Map<String, List<FriendChange>> friendChanges = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<Long, Department> departments = new LinkedHashMap<>();
    final List<RemoteServer> servers = new ArrayList<>();
    final List<JSONObject> externalApps = new ArrayList<>();
    final Map<String, WorkflowDefine> workflowDefines = new LinkedHashMap<>();
    final Map<String, Workflow> workflows = new LinkedHashMap<>();
    final Map<String, Wallet> wallets = new HashMap<>();
    final Map<String, Pocket> pockets = new LinkedHashMap<>();
    final List<JSONObject> pocketThemes = new ArrayList<>();
    final JSONObject globalParams;
    /** Channels and bots (accounts that users follow) by name. */
    final Map<String, Followable> channels = new LinkedHashMap<>();
    final Map<String, Followable> bots = new LinkedHashMap<>();
    /** Version of each user's followed-channel and followed-bot lists; raised when one changes. */
    final Map<String, Long> channelsVersions = new HashMap<>();
    final Map<String, Long> botsVersions = new HashMap<>();
    /** Access tokens of the app server and of the JCT API -> user name. */
    final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    final Map<String, String> jctTokens = new ConcurrentHashMap<>();
    /** JCT collections: user -> content ids. */
    final Map<String, Map<String, JSONObject>> jctCollections = new HashMap<>();
    /** Upload tokens handed out by the IQs -> what they allow. */
    final Map<String, UploadGrant> uploadGrants = new ConcurrentHashMap<>();
    /** Stored files by key. */
    final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    final long maxCapacity;
    final AtomicLong sequence = new AtomicLong(1);
    /** Servers taken off the list: id -> the server-list version that removed it. */
    final Map<String, Long> removedServers = new LinkedHashMap<>();
    /** The server-list version: the latest of those its servers were added, changed or removed at. */
    long serversVersion = 1;
    final long groupsListVersionBase = 1;

    private ServerState(JSONObject seed) {
        domain = seed.getString("domain");
        enterprise = seed.getJSONObject("enterprise");
        globalParams = seed.containsKey("global_params") ? seed.getJSONObject("global_params") : new JSONObject();
        maxCapacity = seed.containsKey("max_capacity") ? seed.getLongValue("max_capacity") : 1L << 30;
        for (Object o : array(seed, "accounts")) {
            Account a = new Account((JSONObject) o);
            accounts.put(a.username, a);
        }
        for (Object o : array(seed, "friends")) {
            JSONArray pair = (JSONArray) o;
            setSubscription(pair.getString(0), pair.getString(1), "both", null);
            setSubscription(pair.getString(1), pair.getString(0), "both", null);
        }
        for (Object o : array(seed, "groups")) {
            Group g = new Group((JSONObject) o);
            groups.put(g.name, g);
        }
        for (Object o : array(seed, "departments")) {
            Department d = new Department((JSONObject) o);
            departments.put(d.id, d);
        }
        for (Object o : array(seed, "servers")) {
            RemoteServer rs = new RemoteServer((JSONObject) o);
            servers.add(rs);
            serversVersion = Math.max(serversVersion, rs.version);
        }
        for (Object o : array(seed, "removed_servers")) {
            JSONObject r = (JSONObject) o;
            removedServers.put(r.getString("id"), r.getLongValue("version"));
            serversVersion = Math.max(serversVersion, r.getLongValue("version"));
        }
        for (Object o : array(seed, "external_apps")) {
            externalApps.add((JSONObject) o);
        }
        for (Object o : array(seed, "workflow_defines")) {
            WorkflowDefine d = new WorkflowDefine((JSONObject) o);
            workflowDefines.put(d.id, d);
        }
        for (Object o : array(seed, "workflows")) {
            Workflow w = new Workflow((JSONObject) o);
            workflows.put(w.id, w);
        }
        JSONObject ws = seed.getJSONObject("wallets");
        if (ws != null) {
            for (String user : ws.keySet()) {
                wallets.put(user, new Wallet(ws.getJSONObject(user)));
            }
        }
        for (Object o : array(seed, "channels")) {
            Followable c = new Followable((JSONObject) o);
            channels.put(c.name, c);
        }
        for (Object o : array(seed, "bots")) {
            Followable b = new Followable((JSONObject) o);
            bots.put(b.name, b);
        }
        for (Object o : array(seed, "pocket_themes")) {
            pocketThemes.add((JSONObject) o);
        }
        JSONObject images = seed.getJSONObject("images");
        for (String key : images == null ? java.util.Collections.<String>emptySet() : images.keySet()) {
            files.put(key, new StoredFile(key, null, "image/png", solidPng(images.getString(key))));
        }
    }

    /** A plain 16x16 PNG of one colour ("#RRGGBB"): the seeded images (branding, stamps). */
    private static byte[] solidPng(String color) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, Integer.parseInt(color.substring(1), 16));
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static ServerState fromJson(String text) {
        return new ServerState(JSON.parseObject(text));
    }

    private static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    static String randomId(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** A six-digit code like the ones sent by SMS. */
    static String smsCode() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    long nextSeq() {
        return sequence.getAndIncrement();
    }

    // ------------------------------------------------------------------ accounts

    String jid(String username) {
        return username + "@" + domain;
    }

    /** The user name of a JID of this domain, or null. */
    String userOf(String jid) {
        if (jid == null) {
            return null;
        }
        String bare = jid.contains("/") ? jid.substring(0, jid.indexOf('/')) : jid;
        int at = bare.indexOf('@');
        if (at < 0 || !bare.substring(at + 1).equals(domain)) {
            return null;
        }
        return bare.substring(0, at);
    }

    synchronized Account account(String username) {
        return username == null ? null : accounts.get(username);
    }

    /** The account a login key names: user name, phone number, account ID or JCT id. */
    synchronized Account findByKey(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        String k = key.contains("@") ? key.substring(0, key.indexOf('@')) : key;
        for (Account a : accounts.values()) {
            if (k.equals(a.username) || k.equals(a.phone) || k.equals(a.akeyid) || k.equals(a.jctUserName)
                    || (a.phone != null && !a.phone.isEmpty() && k.endsWith(a.phone) && k.startsWith("00"))) {
                return a;
            }
        }
        return null;
    }

    synchronized boolean checkPassword(String username, String password) {
        Account a = accounts.get(username);
        return a != null && a.password.equals(password);
    }

    synchronized Account findByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    synchronized Account createAccount(String phone, String password, String nickname) {
        String base = "u" + phone.replaceAll("\\D", "");
        String name = base;
        for (int i = 1; accounts.containsKey(name); i++) {
            name = base + "_" + i;
        }
        JSONObject o = new JSONObject();
        o.put("username", name);
        o.put("password", password);
        o.put("phone", phone);
        o.put("nickname", nickname == null || nickname.isEmpty() ? name : nickname);
        Account a = new Account(o);
        accounts.put(name, a);
        return a;
    }

    synchronized String newAccessToken(Map<String, String> tokens, String username) {
        String token = randomId(16);
        tokens.put(token, username);
        return token;
    }

    // ------------------------------------------------------------------ roster

    synchronized Map<String, RosterItem> roster(String user) {
        return rosters.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    /** Sets the subscription of user's item for contactJid, creating the item when needed. */
    synchronized RosterItem setSubscription(String user, String contactJid, String subscription, String ask) {
        String contact = contactJid.contains("@") ? contactJid : jid(contactJid);
        RosterItem item = roster(user).computeIfAbsent(contact, RosterItem::new);
        boolean wasFriend = "both".equals(item.subscription);
        item.subscription = subscription;
        item.ask = ask;
        if (wasFriend != "both".equals(subscription)) {
            bumpFriends(user, contact, !wasFriend);
        }
        return item;
    }

    synchronized void removeRosterItem(String user, String contactJid) {
        RosterItem removed = roster(user).remove(contactJid);
        if (removed != null && "both".equals(removed.subscription)) {
            bumpFriends(user, contactJid, false);
        }
    }

    synchronized boolean isFriend(String user, String other) {
        RosterItem item = roster(user).get(jid(other));
        return item != null && "both".equals(item.subscription);
    }

    /** User names of user's friends (both-way subscriptions within this domain). */
    synchronized List<String> friends(String user) {
        List<String> list = new ArrayList<>();
        for (RosterItem item : roster(user).values()) {
            String name = userOf(item.jid);
            if ("both".equals(item.subscription) && name != null && accounts.containsKey(name)) {
                list.add(name);
            }
        }
        return list;
    }

    synchronized long friendsVersion(String user) {
        return friendsVersions.getOrDefault(user, 1L);
    }

    private void bumpFriends(String user, String contactJid, boolean added) {
        long version = friendsVersion(user) + 1;
        friendsVersions.put(user, version);
        friendChanges.computeIfAbsent(user, k -> new ArrayList<>()).add(new FriendChange(version, contactJid, added));
    }

    /**
     * The friends of user that changed after version: contact JID -> true when the contact is a
     * friend now, false when no longer.
     */
    synchronized Map<String, Boolean> friendChangesSince(String user, long version) {
        Map<String, Boolean> changes = new LinkedHashMap<>();
        for (FriendChange c : friendChanges.getOrDefault(user, new ArrayList<>())) {
            if (c.version > version) {
                changes.put(c.contactJid, c.added);
            }
        }
        return changes;
    }

    static final class FriendChange {
        final long version;
        final String contactJid;
        final boolean added;

        FriendChange(long version, String contactJid, boolean added) {
            this.version = version;
            this.contactJid = contactJid;
            this.added = added;
        }
    }

    // ------------------------------------------------------------------ groups

    synchronized Group group(String name) {
        return groups.get(name);
    }

    synchronized List<Group> groupsOf(String user) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(user)) {
                list.add(g);
            }
        }
        return list;
    }

    /** Version of user's group list: moves with every change of a group the user is in. */
    synchronized long groupsListVersion(String user) {
        long v = groupsListVersionBase;
        for (Group g : groupsOf(user)) {
            v += g.version;
        }
        return v;
    }

    // ------------------------------------------------------------------ channels and bots

    /** The channels or bots (of all, a map above) that user follows. */
    synchronized List<Followable> followed(Map<String, Followable> all, String user) {
        List<Followable> list = new ArrayList<>();
        for (Followable f : all.values()) {
            if (f.followers.contains(user)) {
                list.add(f);
            }
        }
        return list;
    }

    /**
     * user follows the channel or bot name of all; versions (channelsVersions or botsVersions)
     * moves on. 0 followed, 1 no such one, 2 followed already.
     */
    synchronized int follow(Map<String, Followable> all, Map<String, Long> versions, String user, String name) {
        Followable f = name == null ? null : all.get(name);
        if (f == null) {
            return 1;
        }
        if (f.followers.contains(user)) {
            return 2;
        }
        f.followers.add(user);
        versions.put(user, listVersion(versions, user) + 1);
        return 0;
    }

    synchronized long listVersion(Map<String, Long> versions, String user) {
        return versions.getOrDefault(user, 1L);
    }

    // ------------------------------------------------------------------ organisation

    synchronized List<Department> childDepartments(long parent) {
        List<Department> list = new ArrayList<>();
        for (Department d : departments.values()) {
            if (d.parent == parent) {
                list.add(d);
            }
        }
        return list;
    }

    synchronized List<Account> membersOf(long departmentId) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.departmentId == departmentId) {
                list.add(a);
            }
        }
        return list;
    }

    /** Number of accounts in the department and all departments below it. */
    synchronized int countUnder(long departmentId) {
        int n = membersOf(departmentId).size();
        for (Department d : childDepartments(departmentId)) {
            n += countUnder(d.id);
        }
        return n;
    }

    // ------------------------------------------------------------------ model

    static final class Account {
        final String username;
        String password;
        String phone;
        String akeyid;
        /** The paths of the ABKeys bound to the account, separated by ",". */
        String bindingId;
        String nickname;
        String sex;
        String remark;
        String region;
        String avatarThumb;
        String avatarOriginal;
        String email;
        String duty;
        String label;
        long departmentId;
        String jctId;
        String jctUserName;
        String idCard;
        int memberType;
        int auditState;
        String unitName;
        String unitAddr;
        String largeUnitName;
        String directlyUnitName;
        String militaryName;
        String deptName;
        String address;
        String publicKey;
        boolean showPhone;
        boolean phoneSearch;
        boolean akeyidSearch;
        boolean publicSwitch;
        /** Identity key bundle of end-to-end encryption, protobuf bytes as given by the owner. */
        byte[] keyBundle;
        /** App version and platform the account's app last reported (userpublicset). */
        String appVer;
        com.asim.protobuf.Akeychat.AppPlt appPlt;
        long publicVersion = 1;
        long privateVersion = 1;
        /** Private settings (UserPrivateSyncResponse field names as keys). */
        final JSONObject privateSettings = new JSONObject();
        /** Per-contact private properties: kind ("alias", "pushstatus", "focus_list") -> with id -> value. */
        final Map<String, Map<String, String>> withProperties = new HashMap<>();
        final String passcode;

        Account(JSONObject o) {
            username = o.getString("username");
            password = o.getString("password");
            phone = o.getString("phone");
            akeyid = o.getString("akeyid");
            bindingId = o.getString("binding_id");
            nickname = o.containsKey("nickname") ? o.getString("nickname") : username;
            sex = o.containsKey("sex") ? o.getString("sex") : "Male";
            remark = o.getString("remark");
            region = o.getString("region");
            avatarThumb = o.getString("photo_thumb_url");
            avatarOriginal = o.getString("photo_original_url");
            email = o.getString("email");
            duty = o.getString("duty");
            label = o.getString("label");
            departmentId = o.getLongValue("department_id");
            jctId = o.getString("jct_id");
            jctUserName = o.getString("jct_user_name");
            idCard = o.getString("id_card");
            memberType = o.containsKey("member_type") ? o.getIntValue("member_type") : 10;
            auditState = o.containsKey("audit_state") ? o.getIntValue("audit_state") : 30;
            unitName = o.getString("unit_name");
            unitAddr = o.getString("unit_addr");
            largeUnitName = o.getString("large_unit_name");
            directlyUnitName = o.getString("directly_unit_name");
            militaryName = o.getString("military_name");
            deptName = o.getString("dept_name");
            address = o.getString("address");
            publicKey = o.getString("public_key");
            showPhone = o.getBooleanValue("show_phone");
            phoneSearch = !o.containsKey("phone_search") || o.getBooleanValue("phone_search");
            akeyidSearch = !o.containsKey("akeyid_search") || o.getBooleanValue("akeyid_search");
            publicSwitch = o.getBooleanValue("public");
            passcode = o.getString("passcode");
            String bundle = o.getString("key_bundle");
            keyBundle = bundle == null ? null : java.util.Base64.getMimeDecoder().decode(bundle);
            JSONObject priv = o.getJSONObject("private");
            if (priv != null) {
                privateSettings.putAll(priv);
            }
        }
    }

    static final class RosterItem {
        final String jid;
        String name;
        /** none, to, from, both. */
        String subscription = "none";
        /** "subscribe" while a request of this user waits for the contact. */
        String ask;
        final List<String> groups = new ArrayList<>();

        RosterItem(String jid) {
            this.jid = jid;
        }
    }

    static final class Group {
        final String name;
        String subject;
        String owner;
        String avatarUrl;
        String notice;
        boolean isPublic;
        String akeyid;
        boolean remoteDestroy;
        final List<String> members = new ArrayList<>();
        final List<String> managers = new ArrayList<>();
        long version = 1;

        Group(JSONObject o) {
            name = o.getString("name");
            subject = o.containsKey("subject") ? o.getString("subject") : name;
            owner = o.getString("owner");
            avatarUrl = o.getString("avatar_url");
            notice = o.getString("notice");
            isPublic = o.getBooleanValue("public");
            akeyid = o.getString("akeyid");
            remoteDestroy = o.getBooleanValue("remote_destroy");
            for (Object m : array(o, "members")) {
                members.add((String) m);
            }
            if (owner != null && !members.contains(owner)) {
                members.add(0, owner);
            }
            for (Object m : array(o, "managers")) {
                managers.add((String) m);
            }
        }
    }

    static final class Department {
        final long id;
        final long parent;
        final String name;
        final int priority;
        final boolean virtual;

        Department(JSONObject o) {
            id = o.getLongValue("id");
            parent = o.getLongValue("parent");
            name = o.getString("name");
            priority = o.getIntValue("priority");
            virtual = o.getBooleanValue("virtual");
        }
    }

    /** A channel or a bot: an account of the domain that users follow. */
    static final class Followable {
        final String name;
        final String nick;
        final String description;
        final List<String> followers = new ArrayList<>();

        Followable(JSONObject o) {
            name = o.getString("name");
            nick = o.containsKey("nick") ? o.getString("nick") : name;
            description = o.getString("description");
            for (Object m : array(o, "followers")) {
                followers.add((String) m);
            }
        }
    }

    static final class RemoteServer {
        final String id;
        final String name;
        final String domain;
        final String description;
        boolean available;
        /** The server-list versions that added this server and that changed it last (1 when not seeded). */
        final long added;
        final long version;

        RemoteServer(JSONObject o) {
            added = o.containsKey("added") ? o.getLongValue("added") : 1;
            version = o.containsKey("version") ? o.getLongValue("version") : added;
            id = o.getString("id");
            name = o.getString("name");
            domain = o.getString("domain");
            description = o.getString("description");
            available = !o.containsKey("available") || o.getBooleanValue("available");
        }
    }

    static final class WorkflowDefine {
        final String id;
        final String name;
        /** Kinds of this group: id, name, approvers (user names, in order). */
        final List<JSONObject> items = new ArrayList<>();

        WorkflowDefine(JSONObject o) {
            id = o.getString("id");
            name = o.getString("name");
            for (Object i : array(o, "items")) {
                items.add((JSONObject) i);
            }
        }

        JSONObject toJson() {
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            o.put("name", name);
            o.put("items", items);
            return o;
        }
    }

    static final class Workflow {
        final String id;
        String type;
        String title;
        String creator;
        long createTime;
        /** processing, accepted, rejected, withdrawn. */
        String status;
        /** parallel: all approvers decide at once; otherwise one after another. */
        boolean parallel;
        final List<String> approvers = new ArrayList<>();
        /** approver -> "accepted"/"rejected"; absent while undecided. */
        final Map<String, String> decisions = new LinkedHashMap<>();
        final List<JSONObject> history = new ArrayList<>();
        final JSONObject data = new JSONObject(true);
        final List<JSONObject> signatures = new ArrayList<>();

        Workflow(String id) {
            this.id = id;
        }

        Workflow(JSONObject o) {
            id = o.getString("id");
            type = o.getString("type");
            title = o.getString("title");
            creator = o.getString("creator");
            createTime = o.getLongValue("create_time");
            status = o.containsKey("status") ? o.getString("status") : "processing";
            parallel = o.getBooleanValue("parallel");
            for (Object a : array(o, "approvers")) {
                approvers.add((String) a);
            }
            JSONObject d = o.getJSONObject("data");
            if (d != null) {
                data.putAll(d);
            }
            JSONObject dec = o.getJSONObject("decisions");
            if (dec != null) {
                for (String k : dec.keySet()) {
                    decisions.put(k, dec.getString(k));
                }
            }
        }

        /** Approvers whose decision is due now. */
        List<String> currentApprovers() {
            List<String> list = new ArrayList<>();
            if (!"processing".equals(status)) {
                return list;
            }
            for (String a : approvers) {
                if (!decisions.containsKey(a)) {
                    list.add(a);
                    if (!parallel) {
                        break;
                    }
                }
            }
            return list;
        }
    }

    static final class Wallet {
        double balance;
        double income;
        double spending;
        long points;
        int coupons;
        String transPassword;

        Wallet(JSONObject o) {
            balance = o.getDoubleValue("balance");
            income = o.getDoubleValue("income");
            spending = o.getDoubleValue("spending");
            points = o.getLongValue("points");
            coupons = o.getIntValue("coupons");
            transPassword = o.getString("trans_pwd");
        }
    }

    static final class Pocket {
        final String id;
        final String sender;
        final double total;
        final int count;
        final String greeting;
        final String themeId;
        final long createTime;
        /** receiver -> amount. */
        final Map<String, Double> received = new LinkedHashMap<>();

        Pocket(String id, String sender, double total, int count, String greeting, String themeId) {
            this.id = id;
            this.sender = sender;
            this.total = total;
            this.count = count;
            this.greeting = greeting;
            this.themeId = themeId;
            this.createTime = System.currentTimeMillis();
        }

        double left() {
            double sum = 0;
            for (double d : received.values()) {
                sum += d;
            }
            return Math.round((total - sum) * 100) / 100.0;
        }
    }

    static final class SmsRequest {
        final String id;
        /** "register", "reset" or "phone". */
        final String purpose;
        String phone;
        String code;
        boolean verified;
        String username;
        final long created = System.currentTimeMillis();

        SmsRequest(String id, String purpose) {
            this.id = id;
            this.purpose = purpose;
        }
    }

    static final class UploadGrant {
        final String token;
        final String username;
        final long maxSize;
        final long expires;

        UploadGrant(String token, String username, long maxSize, long expires) {
            this.token = token;
            this.username = username;
            this.maxSize = maxSize;
            this.expires = expires;
        }
    }

    static final class StoredFile {
        final String key;
        final String owner;
        final String mimeType;
        final byte[] data;

        StoredFile(String key, String owner, String mimeType, byte[] data) {
            this.key = key;
            this.owner = owner;
            this.mimeType = mimeType;
            this.data = data;
        }
    }

    synchronized long usedCapacity(String user) {
        long used = 0;
        Collection<StoredFile> all = files.values();
        for (StoredFile f : all) {
            if (user.equals(f.owner)) {
                used += f.data.length;
            }
        }
        return used;
    }
}
