/*
 * Part of the stand-in for the app's servers (stubs/server): the SMS codes of sign-up, password
 * reset and phone change. No SMS is sent from this machine: each code is kept with its request,
 * printed to the log, and can be read with AppServers.lastSmsCode(phone).
 */
package server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Sms {
    private final Map<String, ServerState.SmsRequest> requests = new ConcurrentHashMap<>();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private final boolean verbose;

    Sms(boolean verbose) {
        this.verbose = verbose;
    }

    /** A request without a phone yet (the client asks for its id first). */
    ServerState.SmsRequest open(String purpose) {
        ServerState.SmsRequest r = new ServerState.SmsRequest(ServerState.randomId(12), purpose);
        requests.put(r.id, r);
        return r;
    }

    ServerState.SmsRequest send(String purpose, String phone) {
        return send(open(purpose), phone);
    }

    /** Makes a new code for the request's phone. */
    ServerState.SmsRequest send(ServerState.SmsRequest r, String phone) {
        r.phone = phone;
        r.code = ServerState.smsCode();
        r.verified = false;
        lastCodes.put(phone, r.code);
        if (verbose) {
            System.out.println("[sms] to " + phone + ": code " + r.code + " (" + r.purpose + ")");
        }
        return r;
    }

    ServerState.SmsRequest get(String id, String purpose) {
        ServerState.SmsRequest r = id == null ? null : requests.get(id);
        return r != null && r.purpose.equals(purpose) ? r : null;
    }

    /** The request when code is its code (it is then marked verified), else null. */
    ServerState.SmsRequest check(String id, String purpose, String code) {
        ServerState.SmsRequest r = get(id, purpose);
        if (r == null || r.code == null || !r.code.equals(code)) {
            return null;
        }
        r.verified = true;
        return r;
    }

    void remove(String id) {
        requests.remove(id);
    }

    String lastCode(String phone) {
        return lastCodes.get(phone);
    }
}
