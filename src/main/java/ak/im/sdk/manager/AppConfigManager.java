package ak.im.sdk.manager;

import ak.common.AppContext;
import ak.database.DatabaseHelper;
import ak.event.ServerInfoChanged;
import ak.event.ServerStatusChanged;
import ak.im.BuildConfig;
import ak.im.R;
import ak.im.utils.ActivityUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.HttpUtils;
import ak.im.utils.Logger;
import ak.jct.api.CFCACertInfo;
import ak.jct.api.JctUtil;
import ak.jct.api.UserSession;
import app.comm.Base64Util;
import app.im.module.EnterpriseInfo;
import app.im.module.PrivacyConfig;
import ak.im.oem.OEMConfig;
import app.im.module.ServerConfig;
import im.smack.JctCAMissIQ;
import im.smack.LicenseInfoIq;
import im.smack.RemoteServerStatusIQ;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cfca.mobile.CertificateKit;
import cfca.mobile.exception.CodeException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;
import com.sxca.mybsdk.MYBSignApi;
import com.sxca.mybsdk.MYBSignResult;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jivesoftware.smack.XMPPConnection;

/**
 * The app's settings and login state (kept in SharedPreferences), the current server config and
 * the list of other servers, the privacy and security switches mirrored from the user's private
 * info, the licence, and the JCT login.
 */
public class AppConfigManager {
    private static final String TAG = "AppConfigManager";

    private static final String PREF_SETTINGS = "asim_im_settings_pref";
    /** Also read by JctUtil to tell data of old app versions. */
    private static final String PREF_SIMPLE_DATA = "simple_data";
    private static final String KEY_APP_VER = "simple_data_app_ver_key";

    private static final String KEY_USERNAME = "username";
    private static final String KEY_OLD_USERNAME = "old_username";
    /** The login key that the stored username was found for. */
    private static final String KEY_USERNAME_LOGIN_KEY = "username_login_key";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PLAIN_PASSWORD = "plain_password";
    private static final String KEY_PWD_INVALID = "pwd_invalid";
    private static final String KEY_LOGIN_KEY = "login_key";
    private static final String KEY_LOGIN_CATEGORY = "login_category";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_ROOT_PATH = "root_path";
    private static final String KEY_JCT_PIN = "jct_pin";
    private static final String KEY_JCT_CERT = "jct_ca_cert";
    private static final String KEY_SERVER_CONFIG = "server_config_data";
    private static final String KEY_SUPPORT_PLAIN_MODE = "support_plain_mode";
    private static final String KEY_PRE_VER_SETTING_DIALOG = "pre_ver_4_setting_dialog";
    /** Where the discovery service is; tests and the start command point it at this machine. */
    public static final String KEY_DISCOVER_SERVICE_URL = "discover_service_url";
    /** The discovery service at the address the app is shipped with. */
    public static final String DEFAULT_DISCOVER_SERVICE_URL = "https://203.0.113.12/discover/";

    public static final String DEFAULT_COUNTRY_CODE = "86";
    /** 1: log in with a phone number; 2: with an account name or ID. */
    public static final int DEFAULT_LOGIN_CATEGORY = OEMConfig.getDefalutLoginCategory();

    private final SharedPreferences settings;

    private String username;
    private String oldUsername;
    private String usernameLoginKey;
    private String password;
    private String plainPassword;
    private boolean pwdInvalid;
    private String loginKey;
    private int loginCategory;
    private String countryCode;
    private String phone;
    private String accessToken;
    private String rootPath;
    private String jctPin;
    /** Credentials handed over by the intent that started the app (another app's single sign-on). */
    private String mUserNameFromIntent;
    private String mPasswordFromIntent;

    private volatile ServerConfig server;
    /** The "functioninfo" part of the server config: the server's feature switches. */
    private volatile JSONObject functionInfo;

    /** The other servers this one federates with, by id; loaded from table "servers". */
    private final Map<String, Akeychat.ServerSyncResponse> servers = new ConcurrentHashMap<>();
    private volatile boolean serversLoaded;
    /** "available" or "unavailable" by server id, as the server last told. */
    private final Map<String, String> serverStatus = new ConcurrentHashMap<>();

    /** Set by LicenseInfoObserver; null until the server sends a licence. */
    volatile Akeychat.LicenseInfo licenseInfo;

    // Mirrors of the user's privacy and security settings (table my_private_info through
    // PrivacyManager), loaded with the user's database.
    private volatile boolean securityConfigLoaded;
    private boolean privacyRecvAndReadSwitch = true;
    private boolean privacyDestroySwitch = true;
    private boolean privacyShowSwitch = true;
    private boolean privacyMessageNoticeVoice = true;
    private boolean privacySearchAsimId = true;
    private boolean privacySearchPhoneNum = true;
    private boolean publicSwitch = true;
    private boolean securityAutoClose = true;
    private boolean secModeSwitchHide;
    private int lockMode = 3;
    private String patternUnlockCode;
    private String idNO;
    private long noShotCount;
    private long remoteDestroyCount;
    private long unstableCount;
    private long sipCount;

    private volatile UserSession jctSession;
    private volatile String jctUser = "";

    private AppConfigManager() {
        settings = AppContext.get().getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE);
        username = settings.getString(KEY_USERNAME, null);
        oldUsername = settings.getString(KEY_OLD_USERNAME, null);
        usernameLoginKey = settings.getString(KEY_USERNAME_LOGIN_KEY, null);
        password = settings.getString(KEY_PASSWORD, null);
        plainPassword = settings.getString(KEY_PLAIN_PASSWORD, null);
        pwdInvalid = settings.getBoolean(KEY_PWD_INVALID, false);
        loginKey = settings.getString(KEY_LOGIN_KEY, null);
        loginCategory = settings.getInt(KEY_LOGIN_CATEGORY, DEFAULT_LOGIN_CATEGORY);
        countryCode = settings.getString(KEY_COUNTRY_CODE, DEFAULT_COUNTRY_CODE);
        phone = settings.getString(KEY_PHONE, null);
        accessToken = settings.getString(KEY_ACCESS_TOKEN, null);
        rootPath = settings.getString(KEY_ROOT_PATH, null);
        jctPin = settings.getString(KEY_JCT_PIN, null);
        // An empty or unreadable stored config gives a config that is not effective.
        ServerConfig stored = ServerConfig.loads(settings.getString(KEY_SERVER_CONFIG, null));
        applyServer(stored != null ? stored : ServerConfig.loads(null));
        // Loading the chosen enterprise sets the discovery address.
        EnterpriseManager.getInstance();
    }

    private static class Holder {
        static final AppConfigManager INSTANCE = new AppConfigManager();
    }

    public static AppConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    // ------------------------------------------------------------------ login state

    public String getUsername() {
        return username;
    }

    /**
     * The account name found for the current login key. A different name keeps the previous one
     * as the old username, and the settings and servers of the previous user are let go.
     */
    public synchronized void setUsername(String name) {
        SharedPreferences.Editor editor = settings.edit();
        if (!TextUtils.equals(name, username)) {
            if (!TextUtils.isEmpty(username)) {
                oldUsername = username;
                editor.putString(KEY_OLD_USERNAME, oldUsername);
            }
            securityConfigLoaded = false;
            serversLoaded = false;
            servers.clear();
            serverStatus.clear();
            jctSession = null;
            jctUser = "";
        }
        username = name;
        usernameLoginKey = TextUtils.isEmpty(name) ? null : loginKey;
        editor.putString(KEY_USERNAME, username).putString(KEY_USERNAME_LOGIN_KEY, usernameLoginKey).apply();
    }

    public String getOldUsername() {
        return oldUsername;
    }

    /**
     * Whether the stored username still belongs to the login key now in use, so it need not be
     * looked up again.
     */
    public boolean checkUsernameIsNew() {
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(loginKey) && loginKey.equals(usernameLoginKey);
    }

    public String getPassword() {
        return password;
    }

    /**
     * A new password is taken as valid until the server refuses it.
     */
    public synchronized void setPassword(String pwd) {
        password = pwd;
        pwdInvalid = false;
        settings.edit().putString(KEY_PASSWORD, pwd).putBoolean(KEY_PWD_INVALID, false).apply();
    }

    /**
     * The password as the user typed it; the JCT login and CA signing use it.
     */
    public String getPlainPassword() {
        return plainPassword;
    }

    public synchronized void setPlainPassword(String pwd) {
        plainPassword = pwd;
        settings.edit().putString(KEY_PLAIN_PASSWORD, pwd).apply();
    }

    /**
     * The server refused the stored password; the user must type it again.
     */
    public boolean isPwdInvalid() {
        return pwdInvalid;
    }

    public synchronized void setPwdInvalid(boolean invalid) {
        pwdInvalid = invalid;
        settings.edit().putBoolean(KEY_PWD_INVALID, invalid).apply();
    }

    /**
     * The account as typed for login: a phone number (with "00" and country code outside code 86)
     * or an account name or ID.
     */
    public String getLoginKey() {
        return loginKey;
    }

    public synchronized void setLoginKey(String key) {
        loginKey = key;
        settings.edit().putString(KEY_LOGIN_KEY, key).apply();
    }

    public int getLoginCategory() {
        return loginCategory;
    }

    public synchronized void setLoginCategory(int category) {
        loginCategory = category;
        settings.edit().putInt(KEY_LOGIN_CATEGORY, category).apply();
    }

    public String getCountryCode() {
        return TextUtils.isEmpty(countryCode) ? DEFAULT_COUNTRY_CODE : countryCode;
    }

    public synchronized void setCountryCode(String code) {
        countryCode = code;
        settings.edit().putString(KEY_COUNTRY_CODE, code).apply();
    }

    public String getPhone() {
        return phone;
    }

    public synchronized void savePhone(String number) {
        phone = number;
        settings.edit().putString(KEY_PHONE, number).apply();
    }

    /**
     * The app server's access token of the logged-in user, sent with its HTTP requests.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public synchronized void setAccessToken(String token) {
        accessToken = token;
        settings.edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    public String getmUserNameFromIntent() {
        return mUserNameFromIntent;
    }

    public void setmUserNameFromIntent(String name) {
        mUserNameFromIntent = name;
    }

    public String getmPasswordFromIntent() {
        return mPasswordFromIntent;
    }

    public void setmPasswordFromIntent(String pwd) {
        mPasswordFromIntent = pwd;
    }

    /**
     * Writes the login state held in memory to storage at once.
     */
    public synchronized void saveLoginConfig() {
        settings.edit()
                .putString(KEY_USERNAME, username)
                .putString(KEY_OLD_USERNAME, oldUsername)
                .putString(KEY_USERNAME_LOGIN_KEY, usernameLoginKey)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_PLAIN_PASSWORD, plainPassword)
                .putBoolean(KEY_PWD_INVALID, pwdInvalid)
                .putString(KEY_LOGIN_KEY, loginKey)
                .putInt(KEY_LOGIN_CATEGORY, loginCategory)
                .putString(KEY_COUNTRY_CODE, countryCode)
                .putString(KEY_PHONE, phone)
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .commit();
    }

    /**
     * Whether the XMPP session is logged in.
     */
    public boolean isOnline() {
        XMPPConnection connection = XmppSessionManager.getInstance().getConnection();
        return connection != null && connection.isAuthenticated();
    }

    // ------------------------------------------------------------------ app settings

    /**
     * The storage folder saved on first start; null before.
     */
    public String getRootPath() {
        return rootPath;
    }

    public synchronized void setRootPath(String path) {
        rootPath = path;
        settings.edit().putString(KEY_ROOT_PATH, path).apply();
    }

    public String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The app version that ran last; 0 before the first run.
     */
    public int getmOldAppVersion() {
        return AppContext.get().getSharedPreferences(PREF_SIMPLE_DATA, Context.MODE_PRIVATE).getInt(KEY_APP_VER, 0);
    }

    public void setmOldAppVersion(int versionCode) {
        AppContext.get().getSharedPreferences(PREF_SIMPLE_DATA, Context.MODE_PRIVATE).edit()
                .putInt(KEY_APP_VER, versionCode).apply();
    }

    /**
     * The app version that last offered the settings dialog; 0 before.
     */
    public int getmPreVer4SettingDialog() {
        return settings.getInt(KEY_PRE_VER_SETTING_DIALOG, 0);
    }

    public void setmPreVer4SettingDialog(int versionCode) {
        settings.edit().putInt(KEY_PRE_VER_SETTING_DIALOG, versionCode).apply();
    }

    public String getDiscoverServiceUrl() {
        return settings.getString(KEY_DISCOVER_SERVICE_URL, DEFAULT_DISCOVER_SERVICE_URL);
    }

    public void setDiscoverServiceUrl(String url) {
        settings.edit().putString(KEY_DISCOVER_SERVICE_URL, url).apply();
    }

    /**
     * The enterprise chosen for login.
     */
    public EnterpriseManager getmEnterpriseCfg() {
        return EnterpriseManager.getInstance();
    }

    // ------------------------------------------------------------------ server config

    /**
     * The current server's config; one that is not effective when none was found yet.
     */
    public ServerConfig getServer() {
        return server;
    }

    /**
     * Makes sc the current server config and keeps it for the next start.
     */
    void setServerConfig(ServerConfig sc) {
        applyServer(sc);
        settings.edit().putString(KEY_SERVER_CONFIG, sc.getSeverData()).apply();
    }

    private void applyServer(ServerConfig sc) {
        JSONObject functions = null;
        if (!TextUtils.isEmpty(sc.getSeverData())) {
            try {
                functions = JSON.parseObject(sc.getSeverData()).getJSONObject("functioninfo");
            } catch (Exception e) {
                Logger.w(TAG, "server data is not json");
            }
        }
        functionInfo = functions;
        server = sc;
    }

    /**
     * Fetches the config of the server at address (an enterprise's server address or ID) from
     * the discovery service. Null when there is no address to look up.
     *
     * @param saveConfig     make the found config the current one (and address the discovery
     *                       address)
     * @param refreshModules let the enterprise follow the found config too
     */
    @SuppressWarnings("unchecked")
    public Observable<ServerConfig> startDiscover(String address, boolean saveConfig, boolean refreshModules) {
        if (TextUtils.isEmpty(address)) {
            Logger.w(TAG, "nothing to discover");
            return null;
        }
        Observable<ServerConfig> discover = Observable.fromCallable(() -> {
            ServerConfig sc = fetchServerConfig(address);
            if (saveConfig) {
                ServerConfig.setDiscoverUrl(address);
                setServerConfig(sc);
            }
            return sc;
        });
        if (refreshModules) {
            discover = discover.map(ModuleRefresher.INSTANCE);
        }
        return discover;
    }

    private ServerConfig fetchServerConfig(String address) throws IOException {
        HttpUrl service = HttpUrl.parse(getDiscoverServiceUrl());
        if (service == null) {
            throw new IOException("illegal discovery service address:" + getDiscoverServiceUrl());
        }
        String url = service.newBuilder().addPathSegment(address).build().toString();
        OkHttpClient client = HttpUtils.getOkHttpClientBuilder(url, null, ActivityUtils.isNeedVerifyCertificate(url)).build();
        String data;
        try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("discovery failed, http " + response.code() + ": " + address);
            }
            data = body.string();
        }
        ServerConfig sc = ServerConfig.loads(data);
        if (sc == null || !sc.isEffective()) {
            throw new IOException("illegal server config for " + address);
        }
        Logger.i(TAG, "discovered server " + sc.getXmppDomain() + " for " + address);
        return sc;
    }

    /**
     * The modules built on the server config: the chosen enterprise takes the config's name.
     */
    static void refreshModules(ServerConfig config) {
        String address = ServerConfig.getDiscoverUrl();
        if (TextUtils.isEmpty(address)) {
            return;
        }
        EnterpriseInfo info = OrganizationManager.getInstance().parseEnterpriseInfo(config, address);
        EnterpriseManager.getInstance().setCurrentEnterpriseInfo(info);
    }

    public String getFileBucketName() {
        return server.getQiniuFileBucketName();
    }

    private boolean getFunctionSwitch(String key) {
        JSONObject functions = functionInfo;
        return functions != null && functions.getBooleanValue(key);
    }

    public static boolean isSupportSmsService() {
        return getInstance().getServer().isSupportSmsMsg();
    }

    public static boolean isSupportRegisterUser() {
        return getInstance().getServer().isSupportRegisterUser();
    }

    public static boolean isSupportChannel() {
        return getInstance().getFunctionSwitch("channel");
    }

    public static boolean isSupportBot() {
        return getInstance().getFunctionSwitch("bot");
    }

    public boolean isSupportDLP() {
        return getFunctionSwitch("dlp");
    }

    public boolean isSupportGroupReceipt() {
        return getFunctionSwitch("group_receipt");
    }

    public boolean isForbiddenModifyBasicInfo() {
        return getFunctionSwitch("forbidden_modify_basic_info");
    }

    public boolean isAllowAutoAddFriend() {
        return getFunctionSwitch("auto_add_friend");
    }

    public boolean isAllowFindSatelliteDevice() {
        return getFunctionSwitch("satellite_device");
    }

    /**
     * The name of the workspace tab: the server's, or the app's own.
     */
    public String getWorkspaceName(Context context) {
        JSONObject functions = functionInfo;
        String name = functions == null ? null : functions.getString("workspace_name");
        return TextUtils.isEmpty(name) ? context.getString(R.string.tab_workspace) : name;
    }

    /**
     * Whether the server lets the app leave security mode; true until it says otherwise.
     */
    public boolean isSupportPlainMode() {
        return settings.getBoolean(KEY_SUPPORT_PLAIN_MODE, true);
    }

    /**
     * Applies the global configuration synced from the server. Returns 0.
     */
    public int handleSyncGlobalConfigureResponse(Akeychat.GlobalParamsSyncResponse response) {
        if (response.hasSupportPlainMode()) {
            settings.edit().putBoolean(KEY_SUPPORT_PLAIN_MODE, response.getSupportPlainMode()).apply();
        }
        SyncManager.getSingleton().updateSyncInfo("global_conf", response.getVersioncode());
        Logger.i(TAG, "global configure synced, ver:" + response.getVersioncode());
        return 0;
    }

    // ------------------------------------------------------------------ licence

    public boolean isSupportNews() {
        Akeychat.LicenseInfo info = licenseInfo;
        return info != null && info.getSupportNews();
    }

    public boolean isWorkspaceOpen() {
        Akeychat.LicenseInfo info = licenseInfo;
        return info != null && info.getSupportWorkspace();
    }

    /**
     * Asks the server for the licence; LicenseInfoObserver keeps the answer.
     */
    public void queryLicenseInfo() {
        XmppSessionManager.getInstance().sendIQWithRx(new LicenseInfoIq(UserManager.getIQFromTo()))
                .subscribeOn(Schedulers.io())
                .subscribe(new LicenseInfoObserver(this));
    }

    // ------------------------------------------------------------------ other servers

    private void ensureServersLoaded() {
        if (serversLoaded) {
            return;
        }
        DatabaseHelper db = DatabaseHelper.getDataBaseHelper();
        if (db == null) {
            return;
        }
        synchronized (servers) {
            if (serversLoaded) {
                return;
            }
            List<Akeychat.ServerSyncResponse> list = db.queryForList((cursor, rowNum) -> {
                try {
                    return Akeychat.ServerSyncResponse.parseFrom(Base64Util.decode(cursor.getString(cursor.getColumnIndex("data"))));
                } catch (Exception e) {
                    Logger.w(TAG, "illegal server row:" + e.getMessage());
                    return null;
                }
            }, "SELECT * FROM servers", null);
            if (list != null) {
                for (Akeychat.ServerSyncResponse item : list) {
                    servers.put(item.getId(), item);
                }
            }
            serversLoaded = true;
        }
    }

    public Akeychat.ServerSyncResponse getServerById(String id) {
        if (id == null) {
            return null;
        }
        ensureServersLoaded();
        return servers.get(id);
    }

    /**
     * The id of the other server that jid (user@domain/resource, or a bare domain) belongs to;
     * null for the home server and for unknown domains.
     */
    public String getServerIdByJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return null;
        }
        return getServerIdByDomain(jid);
    }

    public String getServerIdByDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return null;
        }
        String d = domain;
        int at = d.indexOf('@');
        if (at >= 0) {
            d = d.substring(at + 1);
        }
        int slash = d.indexOf('/');
        if (slash >= 0) {
            d = d.substring(0, slash);
        }
        // Sub-domains (conference.x, notification.x) belong to their server.
        String home = server.getXmppDomain();
        if (!TextUtils.isEmpty(home) && (d.equals(home) || d.endsWith("." + home))) {
            return null;
        }
        ensureServersLoaded();
        for (Akeychat.ServerSyncResponse item : servers.values()) {
            String sd = item.getDomain();
            if (!TextUtils.isEmpty(sd) && (d.equals(sd) || d.endsWith("." + sd))) {
                return item.getId();
            }
        }
        return null;
    }

    /**
     * name@domain of the server serverId; the home server for an empty id. Null for an unknown
     * server.
     */
    public String getJidByServerId(String name, String serverId) {
        return UserManager.getStrJid(name, serverId);
    }

    public ContentValues generateServerInfoContentValues(Akeychat.ServerSyncResponse info) {
        ContentValues values = new ContentValues();
        values.put("server_id", info.getId());
        values.put("data", Base64Util.encodeBytes(info.toByteArray()));
        return values;
    }

    public void addServerIntoRAM(Akeychat.ServerSyncResponse info) {
        ensureServersLoaded();
        servers.put(info.getId(), info);
    }

    public void removeServerFromRAM(String id) {
        ensureServersLoaded();
        servers.remove(id);
        serverStatus.remove(id);
    }

    public void saveServerContentValues(ArrayList<ContentValues> values) {
        DatabaseHelper.getDataBaseHelper().insert("servers", values);
        EventBusHelper.sendEvent(new ServerInfoChanged());
    }

    /**
     * values[i] replaces the row of the server whose id is ids[i][0].
     */
    public void updateServerContentValues(ArrayList<ContentValues> values, ArrayList<String[]> ids) {
        DatabaseHelper.getDataBaseHelper().update("servers", values, "server_id=?", ids);
        EventBusHelper.sendEvent(new ServerInfoChanged());
    }

    public void deleteServerByIds(ArrayList<String> ids) {
        DatabaseHelper.getDataBaseHelper().deleteByField("servers", "server_id", ids);
        EventBusHelper.sendEvent(new ServerInfoChanged());
    }

    public void updateServerVersionCode(long versionCode) {
        SyncManager.getSingleton().updateSyncInfo("server_list", versionCode);
    }

    public void resetServerStatus() {
        serverStatus.clear();
    }

    /**
     * status is "available" or "unavailable".
     */
    public void updateServerStatus(String id, String status) {
        String old = serverStatus.put(id, status);
        if (!status.equals(old)) {
            EventBusHelper.sendEvent(new ServerStatusChanged());
        }
    }

    public boolean checkIsRemoteServerAvailable(String id) {
        return id != null && "available".equals(serverStatus.get(id));
    }

    /**
     * Asks the server which other servers are reachable; ServerStatusObserver applies the answer.
     */
    public void queryRemoteServersStatus() {
        XmppSessionManager.getInstance().sendIQWithRx(new RemoteServerStatusIQ(UserManager.getIQFromTo()))
                .subscribeOn(Schedulers.io())
                .subscribe(new ServerStatusObserver(this));
    }

    // ------------------------------------------------------------------ privacy and security

    private void ensureSecurityConfig() {
        if (!securityConfigLoaded && !TextUtils.isEmpty(username) && DatabaseHelper.getDataBaseHelper() != null) {
            loadSecurityConfig();
        }
    }

    /**
     * Reads the switches again from the user's stored private info.
     */
    public synchronized void loadSecurityConfig() {
        securityConfigLoaded = true;
        PrivacyManager pm = PrivacyManager.Companion.getInstance();
        PrivacyConfig p = pm.getPrivacyConfig();
        privacyRecvAndReadSwitch = p.getRecvAndReadReceipts();
        privacyDestroySwitch = p.getDestroyReceipts();
        privacyShowSwitch = p.getShowReceipts();
        privacyMessageNoticeVoice = p.getMessageNoticeVoice();
        privacySearchAsimId = p.getSearchAsimIds();
        privacySearchPhoneNum = p.getSearchPhoneNums();
        publicSwitch = p.getPublicSwitch();
        idNO = p.getIdNO();
        noShotCount = p.getNoShotCount();
        remoteDestroyCount = p.getRemoteDestroyCount();
        unstableCount = p.getUnstableCount();
        sipCount = p.getSipCount();
        securityAutoClose = pm.getPrivacySwitch("securityModeAutoClose");
        // Hidden only when the user chose so; reading a missing switch would store it as on.
        secModeSwitchHide = pm.isExitsByName("secModeSwitchHidden") && pm.getPrivacySwitch("secModeSwitchHidden");
        lockMode = pm.getLockMode();
        patternUnlockCode = pm.getPatternUnlockCode();
    }

    /**
     * Stores the switches as they are now into the user's private info.
     */
    public synchronized void saveSecurityConfig() {
        PrivacyManager pm = PrivacyManager.Companion.getInstance();
        boolean recvAndRead = privacyRecvAndReadSwitch;
        boolean destroy = privacyDestroySwitch;
        boolean show = privacyShowSwitch;
        boolean noticeVoice = privacyMessageNoticeVoice;
        boolean searchAsimId = privacySearchAsimId;
        boolean searchPhone = privacySearchPhoneNum;
        boolean pub = publicSwitch;
        boolean autoClose = securityAutoClose;
        boolean hide = secModeSwitchHide;
        int mode = lockMode;
        String pattern = patternUnlockCode;
        pm.setPrivacySwitch(recvAndRead, "sendRecvReadReceipts");
        pm.setPrivacySwitch(destroy, "sendDestroyReceipts");
        pm.setPrivacySwitch(show, "showReceiptsLabel");
        pm.setPrivacySwitch(noticeVoice, "pushsoundswitch");
        pm.setPrivacySwitch(searchAsimId, "akeyidsearch");
        pm.setPrivacySwitch(searchPhone, "phonesearch");
        pm.setPrivacySwitch(pub, "public_switch");
        pm.setPrivacySwitch(autoClose, "securityModeAutoClose");
        pm.setSecModeSwitchHidden(hide);
        pm.setLockMode(mode);
        pm.setPatternUnlockCode(pattern);
    }

    public boolean getPrivacyRecvAndReadSwitch() {
        ensureSecurityConfig();
        return privacyRecvAndReadSwitch;
    }

    public void setPrivacyRecvAndReadSwitch(boolean on) {
        privacyRecvAndReadSwitch = on;
    }

    public boolean getPrivacyDestroySwitch() {
        ensureSecurityConfig();
        return privacyDestroySwitch;
    }

    public void setPrivacyDestroySwitch(boolean on) {
        privacyDestroySwitch = on;
    }

    public boolean getPrivacyShowSwitch() {
        ensureSecurityConfig();
        return privacyShowSwitch;
    }

    public void setPrivacyShowSwitch(boolean on) {
        privacyShowSwitch = on;
    }

    public boolean getPrivacyMessageNoticeVoiceSwitch() {
        ensureSecurityConfig();
        return privacyMessageNoticeVoice;
    }

    public void setPrivacyMessageNoticeVoice(boolean on) {
        privacyMessageNoticeVoice = on;
    }

    /**
     * Whether others may find the user by account ID.
     */
    public boolean getSearchAsimId() {
        ensureSecurityConfig();
        return privacySearchAsimId;
    }

    public void setPrivacySearchAsimId(boolean on) {
        privacySearchAsimId = on;
    }

    /**
     * Whether others may find the user by phone number.
     */
    public boolean getSearchPhoneNum() {
        ensureSecurityConfig();
        return privacySearchPhoneNum;
    }

    public void setPrivacySearchPhoneNum(boolean on) {
        privacySearchPhoneNum = on;
    }

    public boolean getPublicSwitch() {
        ensureSecurityConfig();
        return publicSwitch;
    }

    public void setPublicSwitch(boolean on) {
        publicSwitch = on;
    }

    public boolean isSecurityAutoClose() {
        ensureSecurityConfig();
        return securityAutoClose;
    }

    public void setSecurityAutoClose(boolean on) {
        securityAutoClose = on;
    }

    public boolean isSecModeSwitchHide() {
        ensureSecurityConfig();
        return secModeSwitchHide;
    }

    public void setSecModeSwitchHide(boolean hide) {
        secModeSwitchHide = hide;
    }

    /**
     * 0: unlock with the ABKey, 1: with a pattern, 3: no app lock.
     */
    public int getLockMode() {
        ensureSecurityConfig();
        return lockMode;
    }

    public void setLockMode(int mode) {
        lockMode = mode;
    }

    public String getPatternUnlockCode() {
        ensureSecurityConfig();
        return patternUnlockCode;
    }

    public void setPatternUnlockCode(String code) {
        patternUnlockCode = code;
    }

    public boolean isScanABKey() {
        return PrivacyManager.Companion.getInstance().getPrivacySwitch("autoScanABKey");
    }

    /**
     * Whether the passcode may be given by fingerprint.
     */
    public boolean getTouchId() {
        return PrivacyManager.Companion.getInstance().getPrivacySwitch("touch_id");
    }

    public String getIDNO() {
        ensureSecurityConfig();
        return idNO;
    }

    public void setIDNO(String no) {
        idNO = no;
    }

    public long getNoShotCount() {
        ensureSecurityConfig();
        return noShotCount;
    }

    public void setNoShotCount(long count) {
        noShotCount = count;
    }

    public long getRemoteDestroyCount() {
        ensureSecurityConfig();
        return remoteDestroyCount;
    }

    public void setRemoteDestroyCount(long count) {
        remoteDestroyCount = count;
    }

    public long getUnstableCount() {
        ensureSecurityConfig();
        return unstableCount;
    }

    public void setUnstableCount(long count) {
        unstableCount = count;
    }

    public long getSipCount() {
        ensureSecurityConfig();
        return sipCount;
    }

    public void setSipCount(long count) {
        sipCount = count;
    }

    // ------------------------------------------------------------------ CA certificate

    /**
     * Tells the server about each certificate it lists as missed.
     */
    public void checkIsCaMissedAnyMaybeTellServer(Akeychat.JCTCAStatusInfos infos) {
        List<String> missed = new ArrayList<>();
        for (Akeychat.JCTCAStatusInfo info : infos.getInfoList()) {
            if (!info.hasStatus()) {
                continue;
            }
            if (CAStatusSwitchMap.$SwitchMap$com$asim$protobuf$Akeychat$CAStatus[info.getStatus().ordinal()] == 2) {
                missed.add(info.getDn());
            }
        }
        if (missed.isEmpty()) {
            return;
        }
        Logger.i(TAG, "certificates missed:" + missed.size());
        XmppSessionManager.getInstance().sendIQWithRx(new JctCAMissIQ(TextUtils.join(";", missed), UserManager.getIQFromTo()))
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyStanzaObserver(this));
    }

    public String getJctPin() {
        return jctPin;
    }

    public synchronized void setJctPin(String pin) {
        jctPin = pin;
        settings.edit().putString(KEY_JCT_PIN, pin).apply();
    }

    /**
     * A new key pair behind pin in the device's certificate store, as a PKCS#10 request (Base64).
     */
    public String obtainPkcs10Data(Context context, String pin) throws CodeException {
        return CertificateKit.generatePkcs10(context, pin);
    }

    /**
     * Keeps the certificate the CA issued (Base64 DER or PEM).
     */
    public void importCertificate(Context context, String cert) throws CodeException {
        parseCertificate(cert);
        settings.edit().putString(KEY_JCT_CERT, cert).apply();
    }

    private X509Certificate parseCertificate(String cert) throws CodeException {
        try {
            String text = cert.trim();
            byte[] data = text.startsWith("-----BEGIN") ? text.getBytes(StandardCharsets.US_ASCII) : Base64Util.decode(text);
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(data));
        } catch (Exception e) {
            throw new CodeException(CodeException.ILLEGAL_CERTIFICATE, "illegal certificate:" + e.getMessage());
        }
    }

    /**
     * The stored certificate with its status as the server last told; null without one.
     */
    public CFCACertInfo getCFCAInfo(Context context) {
        String cert = settings.getString(KEY_JCT_CERT, null);
        if (TextUtils.isEmpty(cert)) {
            return null;
        }
        X509Certificate x509;
        try {
            x509 = parseCertificate(cert);
        } catch (CodeException e) {
            Logger.w(TAG, e.getMessage());
            return null;
        }
        String subject = x509.getSubjectX500Principal().getName();
        Akeychat.JCTCAStatusInfo status = PrivacyManager.Companion.getInstance().obatainJctCAStatus(subject);
        int statusCode = status != null && status.hasStatus() ? status.getStatus().getNumber() : Akeychat.CAStatus.Normal.getNumber();
        return new CFCACertInfo(x509.getPublicKey().getAlgorithm(), x509.getSerialNumber().toString(16).toUpperCase(),
                x509.getIssuerX500Principal().getName(), x509.getNotBefore().getTime(), x509.getNotAfter().getTime(),
                subject, statusCode);
    }

    /**
     * The plain password signed with the certificate's key behind pin; empty when it can't be
     * signed.
     */
    public String signLocalPlainPasswordWithCFCA(Context context, String pin) {
        if (TextUtils.isEmpty(plainPassword)) {
            return "";
        }
        try {
            return CertificateKit.sign(context, pin, plainPassword.getBytes(StandardCharsets.UTF_8));
        } catch (CodeException e) {
            Logger.w(TAG, "sign failed:" + e.getCode() + "," + e.getMessage());
            return "";
        }
    }

    /**
     * srcData signed by the signing SDK; resultCode "0" on success.
     */
    public MYBSignResult signWithMYBAPI(String srcData) {
        MYBSignResult result = MYBSignApi.sign(AppContext.get(), srcData);
        if (!MYBSignResult.CODE_SUCCESS.equals(result.getResultCode())) {
            Logger.w(TAG, "sign refused:" + result.getResultCode());
        }
        return result;
    }

    // ------------------------------------------------------------------ JCT login

    /**
     * The JCT session (JSON) of the logged-in user, for web pages; empty before the JCT login.
     */
    public String getJctUser() {
        return jctUser;
    }

    /**
     * The JCT session, logging in to the JCT API with the user's account when there is none yet.
     * With a pin the password is also signed with the user's certificate.
     */
    public Flowable<UserSession> getLoginInfo(String pin) {
        UserSession session = jctSession;
        if (session != null) {
            return Flowable.just(session);
        }
        String name = username;
        if (TextUtils.isEmpty(name)) {
            return Flowable.error(new IllegalStateException("no account logged in"));
        }
        String pwd = plainPassword == null ? "" : plainPassword;
        return JctUtil.getUserInfo(pin == null ? "" : pin, name, pwd, server.getJctPublicKey())
                .toFlowable()
                .map(result -> {
                    if (result.getReturnCode() != 0) {
                        throw new IOException("jct login refused:" + result.getDescription());
                    }
                    jctSession = result;
                    jctUser = new Gson().toJson(result);
                    return result;
                });
    }

    /**
     * Drops the JCT session and logs in again, e.g. after the user's details or certificate
     * changed.
     */
    public void reLoginJct() {
        jctSession = null;
        jctUser = "";
        getLoginInfo(jctPin)
                .subscribeOn(Schedulers.io())
                .subscribe(session -> Logger.i(TAG, "jct login again done"),
                        e -> Logger.w(TAG, "jct login again failed:" + e.getMessage()));
    }
}
