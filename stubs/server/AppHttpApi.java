/*
 * Part of the stand-in for the app's servers (stubs/server): the discovery service, the app
 * server's HTTP API (user name lookup, sign-up, password reset, workflows/approvals) and the file
 * store, answering from ServerState.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AppHttpApi {
    /** Header of the app server's access token (HttpUtils.ACCESS_TOKEN_HEADER in the app). */
    static final String TOKEN_HEADER = "X-Access-Token";
    /** The username lookup's answer to a client below the seeded minimum version ("version" param). */
    static final int VERSION_TOO_OLD = 4;
    /** Sender of the approval notices. */
    static final String WORKFLOW_NOTICES = "notification_workflow";

    private final AppServers servers;
    private final ServerState state;
    private final XmppServer xmpp;
    private final Sms sms;

    AppHttpApi(AppServers servers) {
        this.servers = servers;
        this.state = servers.state;
        this.xmpp = servers.xmpp;
        this.sms = servers.sms;
    }

    void install(Http http) {
        http.route("GET", "discover/{address}", this::discover);
        http.route(null, "app/query_username", this::queryUserName);
        http.route("GET", "app/register_user", this::signUpRequest);
        http.route("POST", "app/register_user", this::signUp);
        http.route(null, "app/register_verify_smscode", this::signUpVerify);
        http.route("GET", "app/reset_pwd_req", r -> Http.Response.json(ok().fluentPut("reqid", sms.open("reset").id)));
        http.route("POST", "app/reset_pwd_req", this::resetRequest);
        http.route(null, "app/reset_pwd_check_smscode", this::resetCheck);
        http.route(null, "app/new_reset_pwd", this::resetPassword);
        http.route(null, "app/getworkflowpermission", this::workflowPermission);
        http.route(null, "app/workflowcreate", this::workflowCreate);
        http.route(null, "app/workflowoperatorprocess", this::workflowOperate);
        http.route(null, "app/workflowoperatorprocessparallel", this::workflowOperate);
        http.route(null, "app/workflowoperatorprocesssequence", this::workflowOperate);
        http.route(null, "app/workflowcreatorprocess", this::workflowCreatorProcess);
        http.route(null, "app/workflowquery", this::workflowQuery);
        http.route(null, "app/workflowlist", this::workflowList);
        http.route(null, "app/new_query_workflowdefine", this::workflowDefines);
        http.route("POST", "files/upload", r -> upload(r, null));
        http.route("POST", "files/{key}", r -> upload(r, r.pathVars.get("key")));
        http.route("PUT", "files/{key}", r -> upload(r, r.pathVars.get("key")));
        http.route("GET", "files/{key}", this::download);
        http.route("GET", "pages/{name}", this::page);
        http.route("GET", "app/update", this::update);
    }

    private static JSONObject ok() {
        return code(0, "success");
    }

    static JSONObject code(int code, String description) {
        JSONObject o = new JSONObject(true);
        o.put("return_code", code);
        o.put("description", description);
        return o;
    }

    /** The user of the app server's access token, or null. */
    String userOf(Http.Request r) {
        String token = r.header(TOKEN_HEADER);
        if (token == null) {
            token = r.param("access_token");
        }
        return token == null ? null : state.accessTokens.get(token);
    }

    // ------------------------------------------------------------------ discovery

    private Http.Response discover(Http.Request r) {
        String address = r.pathVars.get("address");
        if (!servers.isEnterpriseAddress(address)) {
            return Http.Response.text(404, "no enterprise " + address);
        }
        return Http.Response.json(servers.discoveryJson());
    }

    /** The update file: the seeded latest version, its package in the file store. */
    private Http.Response update(Http.Request r) {
        JSONObject update = state.enterprise.getJSONObject("update");
        if (update == null) {
            return Http.Response.text(404, "no update");
        }
        JSONObject o = (JSONObject) update.clone();
        o.put("url", servers.downloadPrefix() + "app-" + update.getString("version_name") + ".apk");
        return Http.Response.json(o);
    }

    private Http.Response page(Http.Request r) {
        JSONObject pages = state.enterprise.getJSONObject("pages");
        String html = pages == null ? null : pages.getString(r.pathVars.get("name"));
        if (html == null) {
            return Http.Response.text(404, "no page " + r.pathVars.get("name"));
        }
        return new Http.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ login and accounts

    private Http.Response queryUserName(Http.Request r) {
        ServerState.Account a = state.findByKey(r.param("key"));
        if (a == null) {
            return Http.Response.json(code(1, "account does not exist"));
        }
        if (!a.password.equals(r.param("passwd"))) {
            return Http.Response.json(code(2, "wrong password"));
        }
        JSONObject update = state.enterprise.getJSONObject("update");
        String version = r.param("version");
        if (update != null && version != null && Integer.parseInt(version) < update.getIntValue("min_version_code")) {
            return Http.Response.json(code(VERSION_TOO_OLD, "This version is no longer supported: please update to "
                    + update.getString("version_name")));
        }
        JSONObject o = ok();
        o.put("username", a.username);
        o.put("access_token", state.newAccessToken(state.accessTokens, a.username));
        return Http.Response.json(o);
    }

    /** Step 1 of sign-up: a code to the phone. */
    private Http.Response signUpRequest(Http.Request r) {
        String phone = r.param("phone");
        if (phone == null || phone.isEmpty()) {
            return Http.Response.json(code(1, "phone number missing"));
        }
        if (state.findByPhone(phone) != null) {
            return Http.Response.json(code(2, "phone number already registered"));
        }
        return Http.Response.json(ok().fluentPut("reqid", sms.send("register", phone).id));
    }

    /** Step 2: the code. */
    private Http.Response signUpVerify(Http.Request r) {
        ServerState.SmsRequest req = sms.check(r.param("reqid"), "register", r.param("smscode"));
        return Http.Response.json(req == null ? code(3, "wrong sms code") : ok().fluentPut("reqid", req.id));
    }

    /** Step 3: the account, with its password. */
    private Http.Response signUp(Http.Request r) {
        ServerState.SmsRequest req = sms.get(r.param("reqid"), "register");
        if (req == null || !req.verified) {
            return Http.Response.json(code(3, "phone number not verified"));
        }
        String password = r.param("password") != null ? r.param("password") : r.param("passwd");
        if (password == null || password.isEmpty()) {
            return Http.Response.json(code(4, "password missing"));
        }
        synchronized (state) {
            if (state.findByPhone(req.phone) != null) {
                return Http.Response.json(code(2, "phone number already registered"));
            }
            ServerState.Account a = state.createAccount(req.phone, password, r.param("nickname"));
            sms.remove(req.id);
            return Http.Response.json(ok().fluentPut("username", a.username));
        }
    }

    private Http.Response resetRequest(Http.Request r) {
        String key = r.param("phone") != null ? r.param("phone") : r.param("key");
        ServerState.Account a = state.findByKey(key);
        if (a == null || a.phone == null) {
            return Http.Response.json(code(1, "account does not exist"));
        }
        ServerState.SmsRequest req = sms.get(r.param("reqid"), "reset");
        req = req == null ? sms.send("reset", a.phone) : sms.send(req, a.phone);
        req.username = a.username;
        return Http.Response.json(ok().fluentPut("reqid", req.id));
    }

    private Http.Response resetCheck(Http.Request r) {
        ServerState.SmsRequest req = sms.check(r.param("reqid"), "reset", r.param("smscode"));
        return Http.Response.json(req == null ? code(3, "wrong sms code") : ok().fluentPut("reqid", req.id));
    }

    private Http.Response resetPassword(Http.Request r) {
        ServerState.SmsRequest req = sms.get(r.param("reqid"), "reset");
        if (req == null || !req.verified || req.username == null) {
            return Http.Response.json(code(3, "phone number not verified"));
        }
        String password = r.param("password") != null ? r.param("password")
                : r.param("new_password") != null ? r.param("new_password") : r.param("passwd");
        if (password == null || password.isEmpty()) {
            return Http.Response.json(code(4, "password missing"));
        }
        synchronized (state) {
            state.account(req.username).password = password;
        }
        sms.remove(req.id);
        return Http.Response.json(ok());
    }

    // ------------------------------------------------------------------ workflows

    private Http.Response authorized(Http.Request r, WorkflowRoute route) throws Exception {
        String user = userOf(r);
        if (user == null) {
            return Http.Response.json(code(401, "access token missing or unknown"));
        }
        synchronized (state) {
            return Http.Response.json(route.handle(r, user));
        }
    }

    private interface WorkflowRoute {
        JSONObject handle(Http.Request r, String user) throws Exception;
    }

    private ServerState.Workflow visibleWorkflow(Http.Request r, String user) {
        ServerState.Workflow w = state.workflows.get(r.param("workflowid"));
        if (w == null || !(user.equals(w.creator) || w.approvers.contains(user))) {
            return null;
        }
        return w;
    }

    private Http.Response workflowPermission(Http.Request req) throws Exception {
        return authorized(req, (r, user) -> {
            ServerState.Workflow w = visibleWorkflow(r, user);
            if (w == null) {
                return code(1, "no such workflow");
            }
            boolean mayOperate = w.currentApprovers().contains(user);
            return ok().fluentPut("permission", mayOperate).fluentPut("can_sign", mayOperate);
        });
    }

    private Http.Response workflowCreate(Http.Request req) throws Exception {
        return authorized(req, (r, user) -> {
            String type = r.param("type") != null ? r.param("type") : r.param("workflowdefineid");
            JSONObject item = defineItem(type);
            if (item == null) {
                return code(1, "no such workflow type");
            }
            ServerState.Workflow w = new ServerState.Workflow("wf" + state.nextSeq());
            w.type = type;
            w.creator = user;
            w.createTime = System.currentTimeMillis();
            w.status = "processing";
            w.title = r.param("title") != null ? r.param("title") : item.getString("name");
            String parallel = r.param("parallel") != null ? r.param("parallel") : r.param("support_parallel");
            w.parallel = parallel != null ? Boolean.parseBoolean(parallel) : item.getBooleanValue("parallel");
            String approvers = r.param("approvers");
            if (approvers != null && !approvers.isEmpty()) {
                for (String a : approvers.split(",")) {
                    if (state.account(a.trim()) != null) {
                        w.approvers.add(a.trim());
                    }
                }
            } else {
                JSONArray list = item.getJSONArray("approvers");
                for (int i = 0; list != null && i < list.size(); i++) {
                    w.approvers.add(list.getString(i));
                }
            }
            w.approvers.remove(user);
            if (w.approvers.isEmpty()) {
                return code(2, "no approver for this workflow");
            }
            for (Map.Entry<String, String> e : r.params().entrySet()) {
                if (!e.getKey().equals("type") && !e.getKey().equals("title") && !e.getKey().equals("approvers")
                        && !e.getKey().equals("access_token")) {
                    w.data.put(e.getKey(), e.getValue());
                }
            }
            history(w, user, "create", null);
            state.workflows.put(w.id, w);
            for (String a : w.currentApprovers()) {
                notice(a, w, "processing", user);
            }
            return ok().fluentPut("id", w.id).fluentPut("workflow", workflowJson(w));
        });
    }

    /** Approve or reject as the approver whose turn it is; signature data may come along. */
    private Http.Response workflowOperate(Http.Request req) throws Exception {
        return authorized(req, (r, user) -> {
            ServerState.Workflow w = visibleWorkflow(r, user);
            if (w == null) {
                return code(1, "no such workflow");
            }
            if (!w.currentApprovers().contains(user)) {
                return code(2, "not waiting for this user");
            }
            String operate = String.valueOf(r.param("operate")).toLowerCase();
            boolean accept = operate.startsWith("accept") || operate.startsWith("agree") || operate.equals("pass")
                    || operate.equals("1");
            boolean reject = operate.startsWith("reject") || operate.startsWith("refuse") || operate.equals("0");
            if (!accept && !reject) {
                return code(3, "unknown operate " + r.param("operate"));
            }
            Http.Part signature = r.parts.get("approvaldata");
            if (signature != null) {
                JSONObject s = new JSONObject(true);
                s.put("operator", user);
                s.put("time", System.currentTimeMillis());
                s.put("approvaldata", signature.text());
                w.signatures.add(s);
            }
            String comment = r.param("comment") != null ? r.param("comment") : r.param("opinion");
            w.decisions.put(user, accept ? "accepted" : "rejected");
            history(w, user, accept ? "accept" : "reject", comment);
            if (reject) {
                w.status = "rejected";
                notice(w.creator, w, "rejected", user);
            } else if (w.decisions.size() == w.approvers.size()) {
                w.status = "accepted";
                notice(w.creator, w, "accepted", user);
            } else {
                notice(w.creator, w, "someone_accepted", user);
                if (!w.parallel) {
                    for (String a : w.currentApprovers()) {
                        notice(a, w, "processing", w.creator);
                    }
                }
            }
            return ok().fluentPut("workflow", workflowJson(w));
        });
    }

    /** The creator withdraws the workflow or reminds the approvers. */
    private Http.Response workflowCreatorProcess(Http.Request req) throws Exception {
        return authorized(req, (r, user) -> {
            ServerState.Workflow w = visibleWorkflow(r, user);
            if (w == null || !user.equals(w.creator)) {
                return code(1, "no such workflow of this user");
            }
            String operate = String.valueOf(r.param("operate")).toLowerCase();
            if (!"processing".equals(w.status)) {
                return code(2, "workflow already " + w.status);
            }
            if (operate.startsWith("withdraw") || operate.startsWith("cancel") || operate.startsWith("revoke")) {
                w.status = "withdrawn";
                history(w, user, "withdraw", null);
            } else if (operate.startsWith("urge") || operate.startsWith("remind")) {
                history(w, user, "urge", null);
                for (String a : w.currentApprovers()) {
                    notice(a, w, "processing", user);
                }
            } else {
                return code(3, "unknown operate " + r.param("operate"));
            }
            return ok().fluentPut("workflow", workflowJson(w));
        });
    }

    private Http.Response workflowQuery(Http.Request req) throws Exception {
        return authorized(req, (r, user) -> {
            ServerState.Workflow w = visibleWorkflow(r, user);
            return w == null ? code(1, "no such workflow") : ok().fluentPut("workflow", workflowJson(w));
        });
    }

    /**
     * type: "created" (by the user), "todo" (waiting for the user), "done" (decided by the user),
     * anything else: all the user takes part in. Newest first; a page starts after firstworkflowid.
     */
    private Http.Response workflowList(Http.Request req) throws Exception {
        return authorized(req, (r, user) -> {
            String type = r.param("type") == null ? "" : r.param("type");
            List<ServerState.Workflow> list = new ArrayList<>();
            for (ServerState.Workflow w : state.workflows.values()) {
                boolean mine = user.equals(w.creator);
                boolean todo = w.currentApprovers().contains(user);
                boolean done = w.decisions.containsKey(user);
                boolean take = "created".equals(type) ? mine : "todo".equals(type) ? todo : "done".equals(type) ? done
                        : mine || w.approvers.contains(user);
                if (take) {
                    list.add(w);
                }
            }
            list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
            int start = 0;
            String first = r.param("firstworkflowid");
            if (first != null && !first.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id.equals(first)) {
                        start = i + 1;
                    }
                }
            }
            int count = r.param("count") == null ? AppIqs.PAGE_SIZE : Integer.parseInt(r.param("count"));
            JSONArray items = new JSONArray();
            for (int i = start; i < list.size() && items.size() < count; i++) {
                items.add(workflowJson(list.get(i)));
            }
            return ok().fluentPut("total", list.size()).fluentPut("workflows", items);
        });
    }

    /** The workflow definitions; only the md5 when the caller's copy is current. */
    private Http.Response workflowDefines(Http.Request req) throws Exception {
        return authorized(req, (r, user) -> {
            JSONArray defines = new JSONArray();
            for (ServerState.WorkflowDefine d : state.workflowDefines.values()) {
                defines.add(d.toJson());
            }
            String md5 = md5(defines.toJSONString());
            JSONObject o = ok().fluentPut("result_md5", md5);
            if (!md5.equals(r.param("result_md5"))) {
                o.put("workflow_defines", defines);
            }
            return o;
        });
    }

    private JSONObject defineItem(String itemId) {
        for (ServerState.WorkflowDefine d : state.workflowDefines.values()) {
            for (JSONObject item : d.items) {
                if (item.getString("id").equals(itemId)) {
                    return item;
                }
            }
        }
        return null;
    }

    private static void history(ServerState.Workflow w, String user, String operate, String comment) {
        JSONObject h = new JSONObject(true);
        h.put("operator", user);
        h.put("operate", operate);
        h.put("time", System.currentTimeMillis());
        if (comment != null) {
            h.put("comment", comment);
        }
        w.history.add(h);
    }

    private JSONObject workflowJson(ServerState.Workflow w) {
        JSONObject o = new JSONObject(true);
        o.put("id", w.id);
        o.put("title", w.title);
        o.put("type", w.type);
        JSONObject item = defineItem(w.type);
        o.put("type_name", item == null ? w.type : item.getString("name"));
        o.put("creator", w.creator);
        ServerState.Account creator = state.account(w.creator);
        o.put("creator_nickname", creator == null ? w.creator : creator.nickname);
        o.put("create_time", w.createTime);
        o.put("status", w.status);
        o.put("parallel", w.parallel);
        JSONArray approvers = new JSONArray();
        for (String a : w.approvers) {
            ServerState.Account acc = state.account(a);
            approvers.add(new JSONObject(true).fluentPut("username", a)
                    .fluentPut("nickname", acc == null ? a : acc.nickname)
                    .fluentPut("decision", w.decisions.getOrDefault(a, "pending")));
        }
        o.put("approvers", approvers);
        o.put("current_approvers", w.currentApprovers());
        o.put("data", w.data);
        o.put("history", w.history);
        o.put("signatures", w.signatures);
        return o;
    }

    /** An approval notice to user, as ApprovalNotificationManager reads it. */
    private void notice(String user, ServerState.Workflow w, String status, String operator) {
        JSONObject body = new JSONObject(true);
        body.put("workflowid", w.id);
        body.put("workflowdefineid", w.type);
        body.put("author", w.creator);
        body.put("status", status);
        body.put("operator", operator);
        xmpp.notify(user, WORKFLOW_NOTICES, "approval_notice", "approval_notice", body.toJSONString());
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ files

    /**
     * Stores a file with an upload token from the IQs: multipart part "file" (or the raw body);
     * answers key, hash, size, mimeType and url.
     */
    private Http.Response upload(Http.Request r, String wantedKey) throws Exception {
        String token = r.param("token");
        if (token == null) {
            token = r.header("X-Upload-Token");
        }
        String auth = r.header("Authorization");
        if (token == null && auth != null && auth.startsWith("UpToken ")) {
            token = auth.substring("UpToken ".length()).trim();
        }
        // the app's own uploads (AvatarUploadTask) send the token as a bearer token
        if (token == null && auth != null && auth.startsWith("Bearer ")) {
            token = auth.substring("Bearer ".length()).trim();
        }
        ServerState.UploadGrant grant = token == null ? null : state.uploadGrants.get(token);
        if (grant == null || grant.expires < System.currentTimeMillis()) {
            return new Http.Response(401, "application/json; charset=utf-8",
                    code(401, "upload token missing, unknown or expired").toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        Http.Part part = r.parts.get("file");
        byte[] data = part != null ? part.data : r.body;
        String type = part != null && part.contentType != null ? part.contentType
                : r.header("Content-Type") != null && !r.header("Content-Type").startsWith("multipart/")
                ? r.header("Content-Type") : "application/octet-stream";
        if (grant.maxSize > 0 && data.length > grant.maxSize) {
            return Http.Response.json(code(413, "file larger than the token allows"));
        }
        if (state.usedCapacity(grant.username) + data.length > state.maxCapacity) {
            return Http.Response.json(code(507, "storage capacity used up"));
        }
        String key = wantedKey != null ? wantedKey : r.param("key") != null ? r.param("key") : ServerState.randomId(12);
        state.files.put(key, new ServerState.StoredFile(key, grant.username, type, data));
        JSONObject o = ok();
        o.put("key", key);
        o.put("hash", sha1(data));
        o.put("size", data.length);
        o.put("mimeType", type);
        o.put("url", servers.downloadPrefix() + key);
        if (part != null && part.filename != null) {
            o.put("name", part.filename);
        }
        return Http.Response.json(o);
    }

    private Http.Response download(Http.Request r) {
        ServerState.StoredFile f = state.files.get(r.pathVars.get("key"));
        if (f == null) {
            return Http.Response.text(404, "no file " + r.pathVars.get("key"));
        }
        return new Http.Response(200, f.mimeType, f.data);
    }

    private static String sha1(byte[] data) throws NoSuchAlgorithmException {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
