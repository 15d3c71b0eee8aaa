package ak.im.sdk.manager;

import ak.common.AppConstants;
import ak.common.AppContext;
import ak.common.StringRes;
import ak.common.callback.ResultCallback;
import ak.database.DatabaseHelper;
import ak.group.event.AKeyStatusEvent;
import ak.group.event.SecurityChangedEvent;
import ak.im.blue.activity.ABKeyKeyInputActivity;
import ak.im.blue.activity.ABKeyUpdateHintActivity;
import ak.im.blue.device.ABKeyDevice;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.settings.PasscodeActivity;
import ak.im.ui.view.FloatActionButton;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import app.comm.Base64Util;
import app.im.module.ABKey;
import app.im.module.BaseABKey;
import app.im.module.User;
import app.messaging.RawEncrMessageDecryptionHandler;
import im.smack.CheckAsKeyDataIq;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

/**
 * The security key (AKey) and the secure mode it guards: the ABKeys bound to the account, the
 * account's soft key that decrypts what others encrypted for this user, the app lock, and the
 * passcode check with the server.
 * <p>
 * No key hardware is reached here: an ABKey is only known by its path until the Bluetooth side
 * attaches a link to it, and the soft key does the key's cryptography in software.
 */
public class AKeyManager {
    private static final String TAG = "AKeyManager";

    public static final String SEC_MODE_ON = "running_switch_on";
    public static final String SEC_MODE_OFF = "running_switch_off";
    public static final String STATUS_ATTACHED = "attached";
    public static final String STATUS_DETACHED = "detached";
    /**
     * Asks the Bluetooth side to scan for the bound ABKeys (extra "abkey_paths").
     */
    public static final String ACTION_SCAN_ABKEY = "action_abkey_scan" + AppConstants.processId;

    /**
     * Local app lock modes (AppConfigManager.getLockMode): ABKey, pattern, none.
     */
    public static final int LOCK_ABKEY = 0;
    public static final int LOCK_CLOSE = 3;

    /**
     * "verify_type_key" of the passcode screen when the passcode reopens secure mode; the screen
     * hands the passcode back to the request code that MainActivity verifies.
     */
    public static final int VERIFY_TYPE_SEC_MODE = 1;
    public static final int REQUEST_PASSCODE = 40;

    /**
     * Results of verifySecurityCode.
     */
    public static final int RESULT_CODE_WRONG = 1;
    public static final int RESULT_NET_ERROR = 2;
    public static final int RESULT_OK = 3;

    /**
     * Row of my_private_info that keeps the soft key: "private,public", both Base64.
     */
    private static final String SOFT_KEY_ROW = "akey_soft_key";

    private static volatile boolean security = false;

    private final Map<String, BaseABKey> aKeys = new ConcurrentHashMap<>();
    private volatile SoftAKey softKey;

    private AKeyManager() {
    }

    private static class InstanceHolder {
        static final AKeyManager INSTANCE = new AKeyManager();
    }

    public static AKeyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // ---- secure mode ----

    public static boolean isSecurity() {
        return security;
    }

    /**
     * Switches secure mode by SEC_MODE_ON or SEC_MODE_OFF; the screens hear of a change.
     */
    public void setSecMode(Context context, String mode) {
        boolean on;
        if (SEC_MODE_ON.equals(mode)) {
            on = true;
        } else if (SEC_MODE_OFF.equals(mode)) {
            on = false;
        } else {
            Logger.w(TAG, "unknown sec mode:" + mode);
            return;
        }
        if (security == on) return;
        security = on;
        Logger.i(TAG, "sec mode " + mode);
        EventBusHelper.sendEvent(new SecurityChangedEvent());
        if (context != null) {
            context.sendBroadcast(new Intent(AppConstants.aukeyStatusUpdateAction));
        }
    }

    /**
     * The switch shows only while a key works and the user has not hidden it.
     */
    public static void showSecModeSwitch(FloatActionButton button) {
        if (button == null) return;
        boolean show = !AppConfigManager.getInstance().isSecModeSwitchHide()
                && getInstance().getWorkingAKey() != null;
        button.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Locks secure mode now: it stays off until the passcode is given again.
     */
    public void startNowLock() {
        setSecMode(AppContext.get(), SEC_MODE_OFF);
    }

    /**
     * Locks the app when it has a lock mode or the user a passcode: secure mode goes off and the
     * passcode screen asks for the passcode, which the caller's result 40 hands to
     * verifySecurityCode.
     */
    public void startNowLock(Activity activity) {
        if (activity == null) return;
        User me = UserManager.getInstance().getUserMe();
        boolean passcode = me != null && me.getPasscodeSwitch();
        if (AppConfigManager.getInstance().getLockMode() == LOCK_CLOSE && !passcode) return;
        setSecMode(activity, SEC_MODE_OFF);
        Intent intent = new Intent(activity, PasscodeActivity.class);
        intent.putExtra(PasscodeActivity.VERIFY_TYPE_KEY, VERIFY_TYPE_SEC_MODE);
        activity.startActivityForResult(intent, REQUEST_PASSCODE);
    }

    /**
     * The local lock mode from the server's value and back: the two differ only in that the
     * server's 0 (its default) is "no lock" while locally that is 3 and 0 is the ABKey lock.
     */
    public static int appLockModeTransform(int mode) {
        if (mode == LOCK_ABKEY) return LOCK_CLOSE;
        if (mode == LOCK_CLOSE) return LOCK_ABKEY;
        return mode;
    }

    /**
     * Has the server check the passcode for operate; when purpose is the secure mode passcode, a
     * right one switches secure mode. The callback gets RESULT_OK, RESULT_CODE_WRONG or
     * RESULT_NET_ERROR after the progress dialog closes.
     */
    public void verifySecurityCode(IBaseActivity activity, String purpose, String passcode,
                                   Akeychat.SecurityOperate operate, ResultCallback callback) {
        activity.showPGDialog(null, AppContext.get().getString(StringRes.please_wait));
        Observable.fromCallable(() -> checkPasscode(purpose, passcode, operate))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultDialogObserver(this, activity, callback));
    }

    private int checkPasscode(String purpose, String passcode, Akeychat.SecurityOperate operate) {
        CheckAsKeyDataIq request = new CheckAsKeyDataIq(UserManager.getIQFromTo(),
                AppConfigManager.getInstance().getUsername(), passcode == null ? "" : passcode, operate);
        request.setTo(UserManager.getIQFromTo().getTo());
        Stanza reply;
        try {
            reply = XmppSessionManager.getInstance().sendIQDirectly(request);
        } catch (Exception e) {
            Logger.w(TAG, "check passcode failed:" + e.getMessage());
            return RESULT_NET_ERROR;
        }
        if (reply instanceof IQ && ((IQ) reply).getType() == IQ.Type.error) {
            Logger.w(TAG, "passcode refused:" + reply.getError());
            return RESULT_CODE_WRONG;
        }
        if (!(reply instanceof CheckAsKeyDataIq) || ((CheckAsKeyDataIq) reply).getMResponse() == null) {
            return RESULT_NET_ERROR;
        }
        Akeychat.OpBaseResult result = ((CheckAsKeyDataIq) reply).getMResponse().getResult();
        if (result.getReturnCode() != 0) {
            Logger.w(TAG, "wrong passcode:" + result.getDescription());
            return RESULT_CODE_WRONG;
        }
        if ("akey.passcode.secmode".equals(purpose)) {
            setSecMode(AppContext.get(), operate == Akeychat.SecurityOperate.OpenSafeMode ? SEC_MODE_ON : SEC_MODE_OFF);
        }
        return RESULT_OK;
    }

    // ---- keys ----

    /**
     * After a sync: takes the ABKeys bound to the account (its binding id, paths separated by
     * ",") and loads the soft key, making one the first time; its public key is published for
     * the others to encrypt with, and the messages stored still encrypted are decrypted.
     */
    public void syncEndLoadAkey() {
        User me = UserManager.getInstance().getUserMe();
        if (me != null && !TextUtils.isEmpty(me.getBindingID())) {
            for (String path : me.getBindingID().split(",")) {
                path = path.trim();
                if (!path.isEmpty()) aKeys.putIfAbsent(path, new ABKey(path));
            }
        }
        if (softKey == null && me != null) {
            softKey = loadSoftKey(me.getName());
        }
        Logger.i(TAG, "keys loaded,abkeys:" + aKeys.size() + ",soft key:" + (softKey != null));
        EventBusHelper.sendEvent(new AKeyStatusEvent());
        Context context = AppContext.get();
        if (softKey != null && me != null) {
            String publicKey = Base64Util.encodeBytes(softKey.pair.getPublic().getEncoded());
            if (!publicKey.equals(me.getPublicKey())) {
                Map<Integer, Object> update = new java.util.HashMap<>();
                update.put(7, publicKey);
                UserManager.getInstance().updateUserPublicInfoWithRX(update).subscribeOn(Schedulers.io())
                        .subscribe(r -> {
                            me.setPublicKey(publicKey);
                            me.setVersionCode(Math.max(me.getVersionCode(), r.getVersioncode()));
                            SyncManager.getSingleton().updateSyncInfo("my_public_info", r.getVersioncode());
                            UserManager.getInstance().setUserMe(me);
                        }, e -> Logger.w(TAG, "publish key failed:" + e.getMessage()));
            }
            MessageManager.getInstance().addDBHandler(new RawEncrMessageDecryptionHandler(context));
        }
        if (context != null) {
            context.sendBroadcast(new Intent(AppConstants.aukeyStatusUpdateAction));
        }
    }

    /**
     * Links the bound ABKey at address (picked in the devices screen) through the key's Bluetooth
     * service; the screens hear of the key's new status and the update hint is shown. False when
     * address is no bound ABKey.
     */
    public boolean connectABKey(Activity activity, String address) {
        BaseABKey key = getAKey(address);
        if (!(key instanceof ABKey)) return false;
        new ABKeyDevice().connect(key);
        Logger.i(TAG, "abkey linked:" + address);
        EventBusHelper.sendEvent(new AKeyStatusEvent());
        activity.sendBroadcast(new Intent(AppConstants.aukeyStatusUpdateAction));
        ABKeyUpdateHintActivity.start(activity);
        return true;
    }

    /**
     * When the working key is a connected ABKey, its button must be pressed: the key input screen
     * asks for it and answers activity's requestCode. False when no ABKey works.
     */
    public boolean confirmByABKey(Activity activity, int requestCode) {
        BaseABKey key = getWorkingAKey();
        if (!(key instanceof ABKey)) return false;
        ABKeyKeyInputActivity.startABKeyKeyInputActiviy(activity, requestCode, (ABKey) key);
        return true;
    }

    public BaseABKey getAKey(String path) {
        return TextUtils.isEmpty(path) ? null : aKeys.get(path);
    }

    /**
     * A connected ABKey, else the soft key; null before the keys are loaded.
     */
    public BaseABKey getWorkingAKey() {
        for (BaseABKey key : aKeys.values()) {
            if (key.isConnected()) return key;
        }
        return softKey;
    }

    public String getAKeyStatus() {
        return getWorkingAKey() == null ? STATUS_DETACHED : STATUS_ATTACHED;
    }

    /**
     * When ABKeys are bound but none is connected, asks for a scan if the user allows it.
     */
    public void noWorkAKeySendScanMessage() {
        if (aKeys.isEmpty()) return;
        for (BaseABKey key : aKeys.values()) {
            if (key.isConnected()) return;
        }
        if (!AppConfigManager.getInstance().isScanABKey()) return;
        Context context = AppContext.get();
        if (context == null) return;
        Intent intent = new Intent(ACTION_SCAN_ABKEY);
        intent.putStringArrayListExtra("abkey_paths", new ArrayList<>(aKeys.keySet()));
        context.sendBroadcast(intent);
    }

    /**
     * Decrypts what sender encrypted for this user with the soft key; null when it can't be
     * decrypted.
     *
     * @param aKeyType the kind of key the sender encrypted for
     */
    public String decryptData(User sender, String content, String aKeyType) throws NoWorkingAKey, NoUser {
        if (sender == null) throw new NoUser();
        SoftAKey key = softKey;
        if (key == null) throw new NoWorkingAKey();
        if (TextUtils.isEmpty(sender.getPublicKey()) || TextUtils.isEmpty(content)) {
            Logger.w(TAG, "no public key or content from " + sender.getName() + ",type:" + aKeyType);
            return null;
        }
        try {
            return key.decrypt(sender.getPublicKey(), content);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.w(TAG, "decrypt " + aKeyType + " data of " + sender.getName() + " failed:" + e.getMessage());
            return null;
        }
    }

    private static SoftAKey loadSoftKey(String owner) {
        DatabaseHelper db = DatabaseHelper.getDataBaseHelper();
        if (db == null) return null;
        String stored = db.queryForObject((c, n) -> c.getString(c.getColumnIndex("my_private_info_typevalue")),
                "SELECT my_private_info_typevalue FROM my_private_info WHERE my_private_info_type=?",
                new String[]{SOFT_KEY_ROW});
        try {
            KeyFactory factory = KeyFactory.getInstance("EC");
            if (!TextUtils.isEmpty(stored) && stored.contains(",")) {
                String[] parts = stored.split(",");
                PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64Util.decode(parts[0])));
                PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(Base64Util.decode(parts[1])));
                return new SoftAKey(owner, new KeyPair(publicKey, privateKey));
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            ContentValues values = new ContentValues();
            values.put("my_private_info_type", SOFT_KEY_ROW);
            values.put("my_private_info_typevalue", Base64Util.encodeBytes(pair.getPrivate().getEncoded())
                    + "," + Base64Util.encodeBytes(pair.getPublic().getEncoded()));
            db.insert("my_private_info", values);
            Logger.i(TAG, "soft key made for " + owner);
            return new SoftAKey(owner, pair);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.w(TAG, "soft key unusable:" + e.getMessage());
            return null;
        }
    }

    /**
     * The account's key kept in software: an EC P-256 pair. Data for it is AES-GCM encrypted with
     * the SHA-256 of the ECDH secret of the sender's and this key's pairs: Base64 of a 12-byte IV
     * followed by the ciphertext.
     */
    static final class SoftAKey extends BaseABKey {
        private final KeyPair pair;

        SoftAKey(String owner, KeyPair pair) {
            super("soft:" + owner);
            this.pair = pair;
        }

        String decrypt(String senderPublicKey, String content) throws GeneralSecurityException {
            PublicKey peer = KeyFactory.getInstance("EC")
                    .generatePublic(new X509EncodedKeySpec(Base64Util.decode(senderPublicKey)));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(pair.getPrivate());
            agreement.doPhase(peer, true);
            byte[] key = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
            byte[] data = Base64Util.decode(content);
            if (data == null || data.length <= 12) throw new GeneralSecurityException("data too short");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        }
    }

    /**
     * No key works, so nothing can be decrypted.
     */
    public static class NoWorkingAKey extends Exception {
        public NoWorkingAKey() {
            super("no working akey");
        }
    }

    /**
     * The sender is not known, so its key is not either.
     */
    public static class NoUser extends Exception {
        public NoUser() {
            super("no such user");
        }
    }
}
