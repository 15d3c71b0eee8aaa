/*
 * Keeps the in-memory user model of the signed-in account and mirrors it into the contacts,
 * strangers, my_info and akey_assistant tables through one static DatabaseHelper. The model holds
 * the current user (userMe), friends keyed by full JID, strangers loaded lazily, temporary users,
 * phone contacts, selection lists and an org tree of OrgNode entries. Server traffic goes over
 * XMPP: most blocking calls create a StanzaCollector before sending and wait the default reply
 * timeout, while the Rx variants go through XmppSessionManager.sendIQWithRx. Sync responses are
 * merged into the cached objects in place, and some merges compare version codes first. Background
 * database writes are queued with addUserManagerWork; destroy() closes the helper and drops
 * friends, strangers and phone contacts.
 */
package ak.im.sdk.manager;

import ak.remote.RemoteApi;
import ak.api.UserNameApi;
import app.comm.CommStrings;
import ak.common.AppContext;
import ak.common.StringRes;
import ak.common.callback.UpdateErrorHolder;
import ak.common.callback.UserSelectListener;
import ak.common.util.GsonUtil;
import ak.database.DatabaseHelper;
import ak.group.event.PrepareEvent;
import ak.event.PresenceChangedEvent;
import ak.group.event.ToastEventFactory;
import ak.group.event.UserInfoChangedEvent;
import ak.flutter.NativeUtilsChannel;
import app.im.module.AKStrException;
import app.im.module.Group;
import app.im.module.GroupUser;
import app.im.module.IQException;
import app.im.module.OrgNode;
import app.im.module.OrganizationInfo;
import app.im.module.PublicUserPage;
import app.im.module.ServerConfig;
import app.im.module.TempSaveManager;
import app.im.module.User;
import ak.im.modules.display_name.DisplayNameHelper;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.ActivityUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.HttpUtils;
import ak.im.utils.Logger;
import ak.im.utils.OrgNodeComparator;
import ak.im.utils.StringUtils;
import ak.im.utils.TimeUtils;
import im.smack.AKIQ;
import im.smack.AddFriendExtension;
import im.smack.AsimIdAndPhone;
import im.smack.AsimIdLookup;
import im.smack.IQFromTo;
import im.smack.JctCAUpdate;
import im.smack.QueryDepartmentStanza;
import im.smack.QueryJctStgUser;
import im.smack.QueryJctUser;
import im.smack.QueryKeyBundleStanza;
import im.smack.QueryPublicUserStanza;
import im.smack.QueryStrangerUser;
import im.smack.QueryUserBasicStranger;
import im.smack.SetExtendedPropertiesStanza;
import im.smack.SetMyPropertiesStanza;
import im.smack.SmackErrorUtils;
import im.smack.UpdatePublicInfoStanza;
import app.messaging.Task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import cfca.mobile.exception.CodeException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.InvalidProtocolBufferException;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import okhttp3.OkHttpClient;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.PresenceEventListener;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.FullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;
import org.pjsip.pjsua2.app.VoIpManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton reached through getInstance(). Apart from the static dbHelper, all state is held in
 * instance fields and shared by every caller, and few methods lock. Maps are created lazily in
 * several places, so null checks differ from method to method.
 */
public class UserManager {


	/**
	 * Returns a localized reason when the message may not be sent, and the literal "C-S-M-P" when
	 * it may. Callers must compare against that exact string. For the "customerservice" account
	 * only text, audio, video and image are let through, and burn-after-read is refused. For
	 * everyone else, sending needs security mode. Burn-after-read to one's own name is refused,
	 * and so are articles to a user with a non-empty realName.
	 */
	public static String checkSendSingleMessage(String name, String type, String subType, String realName) {
		// The assistant branch blocks only certain message types. It never checks security mode,
		// so a permitted type falls through to the success marker at the end.
		if (ActivityUtils.isAKeyAssistant(name)) {
			// Every reply in this branch takes the nickname from this lookup, so the
			// "customerservice" friend must already be loaded.
			User userInfo = UserManager.getInstance().getFriend("customerservice", realName);
			// subType is tested before type, so a burn-after-read message of any type gets the
			// burn reply rather than a type-specific one.
			if ("burn_after_read".equals(subType)) {
				return StringUtils.getStrByResId(StringRes.send_message_customerservice, userInfo.getNickName());
			} else if ("card".equals(type)) {
				return StringUtils.getStrByResId(StringRes.card_customerservice_hint, userInfo.getNickName());
			} else if ("file".equals(type)) {
				return StringUtils.getStrByResId(StringRes.file_not_support_in_session, userInfo.getNickName());
			} else if ("articles".equals(type)) {
				return StringUtils.getStrByResId(StringRes.article_not_support_in_session, userInfo.getNickName());
			} else {
				// A type not named in the branches above and not one of these four gets the
				// generic not-supported reply, with the assistant's nickname filled in.
				if (!("text".equals(type) ||
						"audio".equals(type) ||
						"video".equals(type) ||
						"image".equals(type))) {
					return StringUtils.getStrByResId(StringRes.comm_not_support_in_session, userInfo.getNickName());
				}
			}
		} else {
			// Security mode is checked first. With it off every message is refused before the burn
			// or article rules are looked at.
			if (!AKeyManager.isSecurity()) {
				return StringUtils.getStrByResId(StringRes.no_sec_mode_forbidden_send_msg);
			}
			// Compares the recipient with the configured username. The refusal text names the
			// cloud label (StringRes.ak_cloud) as the target.
			if ("burn_after_read".equals(subType) && AppConfigManager.getInstance().getUsername().equals(name)) {
				return StringUtils.getStrByResId(StringRes.burn_not_support_in_session, StringUtils.getStrByResId(StringRes.ak_cloud));
			}
			//不支持向互联服务器的用户转发文章
			if (!TextUtils.isEmpty(realName) && "articles".equals(type)) {
				return StringUtils.getStrByResId(StringRes.forward_article_to_connected_server_is_not_support);
			}
		}
		// Returned by every permitted path in both branches; any other return value is a
		// user-facing refusal.
		return "C-S-M-P";
	}

	public static UserManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Holder idiom: the instance is created on first getInstance(), and class initialization makes
	 * that thread-safe.
	 */
	static class InstanceHolder {
		static final UserManager instance = new UserManager();
	}

	/* 当前登陆用户自己 */
	private User userMe = null;
	/**
	 * Built lazily by getPrivateCloud and reused afterwards. It is not reset in this class, so it
	 * keeps the username seen on its first call.
	 */
	private User privateCloudUser = null;
	/**
	 * Keyed by full JID; also holds the "customerservice" entry once initLocalFriends runs.
	 */
	private ConcurrentHashMap<String, User> friendsMap = null;
	/**
	 * Keyed by JID and loaded from the database on first access through getStrangersMap.
	 */
	private ConcurrentHashMap<String, User> strangersMap;
	/**
	 * Holds the list passed to setSelectedUsers by reference, and is null after
	 * clearSelectedUsers.
	 */
	private List<User> selectedUsers = null;
	/**
	 * Keyed by JID hashCode, not by the JID string.
	 */
	private SparseArray<User> tempUserMap = new SparseArray<User>();
	/**
	 * Normalized phone number to display name, filled by initPhoneContacts. getPhoneContacters
	 * hands out this same instance.
	 */
	private Map<String, String> phoneContactsMap = null;

	/**
	 * Online resources per bare JID, written by PresenceListener. Every access in this class locks
	 * on this map, and readers copy the list before iterating.
	 */
	private ArrayMap<BareJid, ArrayList<Resourcepart>> resourcesByJid
			= new ArrayMap<BareJid, ArrayList<Resourcepart>>();
	/**
	 * One listener instance per manager. It is created by the first addPresenceListener and
	 * re-registered by later calls.
	 */
	private PresenceEventListener presenceListener = null;
	/**
	 * Public, and null until the first registerUserSelectListener creates it.
	 */
	public ArrayList<UserSelectListener> userSelectListeners;
	/**
	 * Static, so every UserManager call shares one helper; getDbHelper fetches it again when null.
	 */
	private static DatabaseHelper dbHelper = null;
	/**
	 * Mixed list of User, GroupUser and Group objects. The name-based helpers cast any other type
	 * to User or Group, depending on the method.
	 */
	private ArrayList<Object> selectedUserList;
	/**
	 * User nodes are keyed by JID and department nodes by department id; created on the first
	 * putUserIntoOrgTree.
	 */
	private ConcurrentMap<String, OrgNode> orgNodeMap;
	/**
	 * Keyed by JID. addStgIntoCheckMap fills it when getOneStrangerByName creates a stranger with
	 * saveInDb false.
	 */
	private Map<String, User> strangerCheckMap;
	/**
	 * Column order matters: initPhoneContacts reads index 0 as the display name and index 1 as the
	 * number.
	 */
	private final static String[] phoneProjection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER};

	/**
	 * These JID builders return null on an invalid string instead of throwing.
	 */
	public static BareJid getBareJid(String jid) {
		try {
			return JidCreate.bareFrom(jid);
		} catch (XmppStringprepException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Example: "alice@host" gives "host". A string without "@" is returned unchanged, and "alice@"
	 * gives null because split drops the trailing empty part.
	 */
	public static String getDomainFromJid(String jid) {
		if (TextUtils.isEmpty(jid)) {
			Logger.w("UserManager", "jid is null get domain is failed");
			// Only prints a stack trace to show the caller; the method still returns null
			// normally.
			new Exception("check jid invoke").printStackTrace();
			return null;
		}
		if (jid.contains("@")) {
			String[] parts = jid.split("@");
			if (parts.length > 1) {
				return parts[1];
			}
			Logger.w("UserManager", "illegal jid:" + jid);
			return null;
		}
		return jid;
	}

	/**
	 * Returns null when the string is not a valid XMPP domain. getIQFromTo and
	 * getIQFromToByServerId pass that result on without a check.
	 */
	public static DomainBareJid getDomainJid(String domain) {
		try {
			return JidCreate.domainBareFrom(domain);
		} catch (XmppStringprepException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Needs a JID with a local part; a string that fails entity parsing yields null.
	 */
	public static EntityBareJid getEntityJid(String jid) {
		try {
			return JidCreate.entityBareFrom(jid);
		} catch (XmppStringprepException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Keeps the outcome of a call to a connected server as that server's availability.
	 */
	static void persistResult(ServerConfig config, RemoteApi.Result result) {
		// The server is found by the XMPP domain of the config. A domain with no known server id
		// changes nothing.
		String serverId = AppConfigManager.getInstance().getServerIdByDomain(config.getXmppDomain());
		if (serverId != null) {
			// Return code 0 is the only value stored as "available"; any other code marks the
			// server "unavailable".
			AppConfigManager.getInstance().updateServerStatus(serverId, result.getReturnCode() == 0 ? "available" : "unavailable");
		}
	}

	/**
	 * Addresses the home domain; use getIQFromToByServerId for a connected server. Either JID may
	 * be null when the configured strings do not parse.
	 */
	public static IQFromTo getIQFromTo() {
		DomainBareJid domainJid = getDomainJid(AppConfigManager.getInstance().getServer().getXmppDomain());
		BareJid myJid = getMyJid();
		return new IQFromTo(myJid, domainJid);
	}

	/**
	 * An unknown serverId falls back to the home domain instead of failing.
	 */
	public static IQFromTo getIQFromToByServerId(String serverId) {
		ServerConfig server = AppConfigManager.getInstance().getServer();
		DomainBareJid domainJid;
		// Only a null serverId goes straight to the home domain; an empty string is looked up like
		// any other id.
		if (serverId == null) {
			domainJid = getDomainJid(server.getXmppDomain());
		} else {
			Akeychat.ServerSyncResponse serverById = AppConfigManager.getInstance().getServerById(serverId);
			domainJid = serverById != null ? getDomainJid(serverById.getDomain()) : getDomainJid(server.getXmppDomain());
		}
		BareJid myJid = getMyJid();
		return new IQFromTo(myJid, domainJid);
	}

	/**
	 * Same as getBareJid, but typed as Jid.
	 */
	public static Jid getJid(String jid) {
		try {
			return JidCreate.bareFrom(jid);
		} catch (XmppStringprepException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds name plus the home domain. A name that already contains "@" has its domain replaced
	 * by the home domain.
	 */
	public static String getJidByName(String name) {
		return getStrJid(name, null);
	}

	/**
	 * Depends on getMyStrJid; a string that fails JID parsing gives null.
	 */
	public static BareJid getMyJid() {
		try {
			return JidCreate.bareFrom(getMyStrJid());
		} catch (XmppStringprepException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getMyStrJid() {
		User me = getInstance().getUserMe();
		// getUserMe already tries the database and then the configured username, so this fallback
		// runs only when those give no user.
		if (me == null) {
			return getJidByName(AppConfigManager.getInstance().getUsername());
		}
		return me.getJID();
	}

	/**
	 * Example: "bob@host" gives "bob". Empty or null input is returned as it is.
	 */
	public static String getNameByStrJid(String jid) {
		if (TextUtils.isEmpty(jid)) {
			return jid;
		}
		if (!jid.contains("@")) {
			return jid;
		}
		return jid.split("@")[0];
	}

	/**
	 * The string form of the Jid, including a resource when the Jid has one.
	 */
	public static String getStrJid(Jid jid) {
		return jid.toString();
	}

	/**
	 * Builds name@domain. An empty serverId means the home server. Any domain already in name is
	 * replaced, for example "bob@other" with a null serverId becomes "bob@" + home domain. Returns
	 * null when the home domain is empty or serverId is unknown.
	 */
	public static String getStrJid(String name, String serverId) {
		if (TextUtils.isEmpty(serverId)) {
			ServerConfig server = AppConfigManager.getInstance().getServer();
			if (!TextUtils.isEmpty(server.getXmppDomain())) {
				// split keeps the text before the first "@", so "bob@a" and "bob@a@b" both become
				// bob plus the home domain.
				if (name.contains("@")) {
					return name.split("@")[0] + "@" + server.getXmppDomain();
				}
				return name + "@" + server.getXmppDomain();
			}
			Logger.w("UserManager", "server domain is null please check it");
			return null;
		}
		// A non-empty serverId is resolved to a connected server, whose domain replaces the home
		// domain.
		Akeychat.ServerSyncResponse serverById = AppConfigManager.getInstance().getServerById(serverId);
		if (serverById == null) {
			Logger.w("UserManager", "can not get server by id:" + serverId);
			return null;
		}
		if (name.contains("@")) {
			return name.split("@")[0] + "@" + serverById.getDomain();
		}
		return name + "@" + serverById.getDomain();
	}

	/**
	 * Server discovery always runs first. The cached name is returned only for "normal_auto_login"
	 * when the stored username is still current. Otherwise it calls the HTTPS app server.
	 */
	public static Observable<UserNameApi.UserNameResult> queryUserName(String key, String password, String type, String loginMode) {
		// The ServerConfig emitted by discovery drives everything below, so the user-name request
		// targets the freshly discovered app server.
		return AppConfigManager.getInstance().startDiscover(ServerConfig.getDiscoverUrl(), true, true).flatMap(server -> {
			// The cached result has return code 0 and fromCache true. Its server field is left
			// unset, unlike the remote path, which copies the discovered config into it.
			if (AppConfigManager.getInstance().checkUsernameIsNew() && "normal_auto_login".equals(loginMode)) {
				UserNameApi.UserNameResult cached = new UserNameApi.UserNameResult();
				cached.returnCode = 0;
				cached.description = "this info come from local cache";
				cached.fromCache = true;
				cached.username = AppConfigManager.getInstance().getUsername();
				Logger.w("UserManager", "we get user info from local cache");
				return Observable.just(cached);
			}
			// The base address is built from the discovered app-server host and port, over HTTPS.
			StringBuilder builder = new StringBuilder();
			builder.append("https://");
			builder.append(server.getAppSrvHost());
			builder.append(":");
			builder.append(server.getAppSrvPort());
			OkHttpClient client = HttpUtils.getOkHttpClientBuilder(builder.toString(), null, false).build();
			UserNameApi api = new Retrofit.Builder().baseUrl(builder.toString()).client(client)
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.addConverterFactory(GsonConverterFactory.create()).build().create(UserNameApi.class);
			// Form parameters for getUserName. The password goes as "passwd" and the app version
			// code as "version"; the login_type entries are optional.
			Map<String, String> params = new HashMap<>();
			if (server.isZhongRuanYunPingTai()) {
				params.put("login_type", "zr_sso");
			}
			params.put("type", type);
			params.put("key", key);
			params.put("passwd", password);
			params.put("version", String.valueOf(ak.application.AKApplication.getAppVersionCode()));
			// Put after the zr_sso entry, so "AnyOffice" wins when both apply.
			if ("AnyOffice".equals(loginMode)) {
				params.put("login_type", loginMode);
			}
			// Each response carries the discovered ServerConfig, so the caller gets the server
			// along with the name.
			return api.getUserName(params).map(result -> {
				result.server = server;
				return result;
			});
		});
	}

	/**
	 * The map is created even when user is null.
	 */
	public void addStgIntoCheckMap(User user) {
		if (strangerCheckMap == null) {
			strangerCheckMap = new ConcurrentHashMap<>();
		}
		if (user == null) {
			return;
		}
		// Keyed by JID, so a later user with the same JID replaces the earlier entry.
		strangerCheckMap.put(user.getJID(), user);
	}

	public void addOneTempUser(User u) {
		if (u == null || u.getJID() == null) {
			Logger.w("UserManager", "u or user name is null");
			return;
		}
		// Keyed by the JID's hashCode; a later user with the same JID replaces the earlier one.
		tempUserMap.put(u.getJID().hashCode(), u);
	}

	public void addOneUserIntoContacters(User u) {
		// Friends are added only after the map exists. The constructor and initLocalFriends create
		// it, and destroy() sets it to null.
		if (friendsMap == null) {
			Logger.w("UserManager", "mFriendsMap is null add into mFriendsMap failed:" + u);
			return;
		}
		if (u == null || u.getJID() == null) {
			Logger.w("UserManager", "user is null add into mFriendsMap failed:" + (u != null ? u.getName() : null));
			return;
		}
		// Stored in the map first, then placed in the org tree. putUserIntoOrgTree skips the
		// current user, so adding oneself fills only the map.
		friendsMap.put(u.getJID(), u);
		putUserIntoOrgTree(u);
	}

	/**
	 * Org-tree nodes for users are keyed by JID, and their mParentId is the department id.
	 * Department "0" puts the user at top level. An unknown department also sets the parent to "0"
	 * but still walks that department id upward. The current user is never placed in the tree.
	 */
	private void putUserIntoOrgTree(User u) {
		if (orgNodeMap == null) {
			orgNodeMap = new ConcurrentHashMap<String, OrgNode>();
		}
		if (u == null) {
			Logger.w("UserManager", "user is null");
			return;
		}
		if (getInstance().checkIsMe(u.getJID())) {
			return;
		}
		// The department id as text, for example 42 becomes "42". That is the key passed to
		// OrganizationManager and to refreshOrgNode.
		String did = Long.toString(u.getmDepartment());
		OrganizationInfo orgInfo = OrganizationManager.getInstance().getOrganizationById(did);
		OrgNode nodeTmp = getOrgNode(u.getJID());
		// An existing node for this JID is reused, so calling this twice for one user updates a
		// single node instead of adding a second.
		if (nodeTmp == null) {
			nodeTmp = new OrgNode(u.getJID());
			putOrgNode(u.getJID(), nodeTmp);
		}
		if ("0".equals(did)) {
			//top level
			nodeTmp.mParentId = "0";
			nodeTmp.setmUser(u);
		} else {
			if (orgInfo != null) {
				nodeTmp.mParentId = orgInfo.id;
			} else {
				nodeTmp.mParentId = "0";
			}

			nodeTmp.setmUser(u);
			// Rebuilds the department chain above the user so that getAllOrgList can list those
			// departments.
			refreshOrgNode(did);
		}
	}

	/**
	 * 增加一个陌生人到内存中
	 *
	 * @param u:新的联系人
	 */
	public synchronized void addOneStrangerIntoRam(User u) {
		// Synchronized on the manager, like getOneStrangerByName, so creating and registering a
		// stranger do not interleave with other stranger adds.
		if (u == null || u.getName() == null) {
			Logger.w("UserManager", "u or name is null add failed");
			return;
		}
		// getStrangersMap loads the strangers table on first use, so the first add may first read
		// the whole table.
		getStrangersMap().put(u.getJID(), u);
	}

	/**
	 * Returns -1 for null, for the current user, or when the user has no display name; otherwise
	 * the updated row count or the inserted row id.
	 */
	public long addOneStrangerOrUpdateInDB(User u) {
		if (u == null || AppConfigManager.getInstance().getUsername().equals(u.getName())) {
			Logger.w("UserManager", "user is null or its me so save stranger failed.");
			return -1;
		}
		// Existence is looked up by JID in the stg_name column.
		boolean isExist = isStrangerInDb(u.getJID());
		ContentValues values = userToStrangerValues(u);
		// Checked after the values are built. A user with no display name is neither inserted nor
		// updated.
		if (TextUtils.isEmpty(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(u))) {
			return -1;
		}
		if (isExist) {
			return updateInDb("strangers", values, "stg_name=?", new String[]{u.getJID()});
		}
		return insert("strangers", values);
	}

	/**
	 * Skips null, unnamed and self. An unknown stranger is added to RAM, a known one merged
	 * (subject to the version check). The incoming object u, not the merged one, is then written
	 * on the DB worker.
	 */
	public void addOrUpdateStrangerInRamAndDB(User u) {
		if (u == null || u.getName() == null || u.getName().equals(AppConfigManager.getInstance().getUsername())) {
			return;
		}
		// Looked up without creating, so an unknown stranger goes through addOneStrangerIntoRam
		// rather than being built by getOneStrangerByName.
		User old = getOneStrangerByName(u.getName(), false, u.getServerId(), false);
		if (old == null) {
			addOneStrangerIntoRam(u);
		} else {
			// The merge's return code is not checked; the save below runs either way.
			updateOldUserByNewUser(old, u);
		}
		saveStrangerIntoDB(u);
	}

	/**
	 * The listener is removed before being added again, so repeated calls leave one registration.
	 * The same instance is reused across calls.
	 */
	public void addPresenceListener() {
		// Needs a logged-in session. Without a roster no listener is registered, resourcesByJid
		// stays empty, and the presence lookups report offline.
		Roster roster = XmppSessionManager.getInstance().getRoster();

		if (roster == null) {
			Logger.w("UserManager", "roster is null");
			return;
		}

		if (presenceListener == null) {
			presenceListener = new PresenceListener();
		} else {
			roster.removePresenceEventListener(presenceListener);
		}

		roster.addPresenceEventListener(presenceListener);
	}

	public void addSelectedUserIntoList(Object selectedUser) {
		if (selectedUserList == null) {
			selectedUserList = new ArrayList<Object>();
		}
		// Duplicates are found with contains (equals), unlike isUserSelected, which compares
		// names.
		if (!selectedUserList.contains(selectedUser)) {
			selectedUserList.add(selectedUser);
		}
	}

	/**
	 * Work runs on the message manager's DB handler, in submission order with other DB work.
	 */
	public void addUserManagerWork(Task r) {
		// The task is queued and runs later, so return values are not passed back to the caller.
		MessageManager.getInstance().addDBHandler(r);
	}

	public void batchDeleteLocalUsers(final List<String> names) {

		// Checks the field directly, so it does nothing until a helper has been set.
		addUserManagerWork(() -> {

			if (dbHelper == null || names == null) {
				Logger.w("UserManager", "some var is null,del-local-usrs-failed");
				return;
			}

			// The values are matched against contact_name, which holds JIDs elsewhere in this
			// class. The whole list goes to the helper in one call.
			getDbHelper().deleteByField("contacts", "contact_name", names);
		});
	}

	/**
	 * 批量保存陌生人到数据库
	 *
	 */
	public void batchSaveStranger(ArrayList<Object> strangerList) {
		// The list is captured by reference and read later on the DB worker.
		addUserManagerWork(() -> {
			batchSaveStrangerWithoutWorker(strangerList);
		});
	}

	/**
	 * The first element decides whether the list is read as User or GroupUser, and the whole list
	 * is cast to that type, so all elements must share it. Nulls and the current user are skipped.
	 * Does nothing until dbHelper is initialised.
	 */
	public void batchSaveStrangerWithoutWorker(ArrayList<Object> strangerList) {
		if (dbHelper == null || strangerList == null || strangerList.size() <= 0) {
			return;
		}
		long begin = System.currentTimeMillis();
		ArrayList<ContentValues> valueList = new ArrayList<>();
		Object sample = strangerList.get(0);
		if (sample instanceof User) {
			// Raw cast so the list can be read as the first element's type; an element of another
			// type fails with a ClassCastException during iteration.
			for (User u : (ArrayList<User>) (ArrayList) strangerList) {
				if (u != null && !AppConfigManager.getInstance().getUsername().equals(u.getName())) {
					valueList.add(userToStrangerValues(u));
				}
			}
		} else if (sample instanceof GroupUser) {
			for (GroupUser u : (ArrayList<GroupUser>) (ArrayList) strangerList) {
				if (u != null && !AppConfigManager.getInstance().getUsername().equals(u.getName())) {
					valueList.add(userToStrangerValues(u.getUser()));
				}
			}
		}
		// Always an insert, unlike addOneStrangerOrUpdateInDB, which updates a row that already
		// exists.
		getDbHelper().insert("strangers", valueList);
		// The logged size is the input count, skipped entries included.
		Logger.i("UserManager", "batch save-stg consume time:" + (System.currentTimeMillis() - begin) + ",size:" + strangerList.size());
	}

	public boolean checkIsMe(String jid) {
		if (jid == null) {
			return false;
		}
		// Goes through getUserMe, so the first call may load the current user from the database.
		User myInfo = this.getUserMe();
		if (myInfo == null) {
			return false;
		}
		// Exact string match with the stored JID, so a JID with a resource or different case does
		// not match.
		return myInfo.getJID().equals(jid);
	}

	/**
	 * Set by requestAutoAddFriend, subscribed by checkRequestAddFriend and cleared by
	 * clearAutoAddFriendRequest.
	 */
	Observable<String> autoAddFriendObservable;

	/**
	 * Runs on the io scheduler. It polls isOnline every 2 s until true, with no upper bound, then
	 * subscribes the stored add-friend request. The result reaches the observer on the main thread
	 * after a further 1.5 s pause. Both the request and the observer must be set, or nothing
	 * happens.
	 */
	public void checkRequestAddFriend() {
		if (autoAddFriendObservable == null || ActivityUtils.autoAddFriendObserver == null) {
			return;
		}
		/* 需要先check网络状态*/
		Observable.<String>create(e -> {
			Logger.i("UserManager", "check auto add friend,-1," + Thread.currentThread().getName());
			boolean online;
			do {
				online = AppConfigManager.getInstance().isOnline();
				if (!online) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						// An interrupt is only logged, and the loop goes on polling.
						e1.printStackTrace();
					}
				}
				Logger.i("UserManager", "check auto add friend,is app online?" + online);
			} while (!online);
			Logger.i("UserManager", "check auto add friend,-2");
			e.onNext("ok");
			// After this completion, flatMap reads the stored request field as it stands at that
			// moment. A request replaced meanwhile by requestAutoAddFriend is the one sent.
			e.onComplete();
		}).flatMap(s -> autoAddFriendObservable).map(s -> {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return s;
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(ActivityUtils.autoAddFriendObserver);
	}

	public void checkUserMe() {
		String currentName = AppConfigManager.getInstance().getUsername();
        /*
        当前登录用户和数据库存储用户不一致， 的时候， 需要重新查询数据库
         */
		if (userMe == null || !StringUtils.getJidByName(currentName).equals(userMe.getJID())) {
			Logger.w("UserManager", "userMe is null or should be reinitialize!");
			// getLocalUserMe writes into the current userMe object when there is one, so a stale
			// object from another account is overwritten in place with this row's fields.
			userMe = getLocalUserMe(AppConfigManager.getInstance().getUsername());
		}
	}

	public void clearAllSelectedUserInList() {
		if (selectedUserList != null) {
			selectedUserList.clear();
		}
	}

	public void clearAutoAddFriendRequest() {
		if (ActivityUtils.autoAddFriendObserver != null
				&& ActivityUtils.autoAddFriendObserver.disposable != null) {

			// Disposing stops a pending polling or request chain before the observer is dropped.
			if (!ActivityUtils.autoAddFriendObserver.disposable.isDisposed()) {
				ActivityUtils.autoAddFriendObserver.disposable.dispose();
			}

			ActivityUtils.autoAddFriendObserver = null;
		}
		// The stored request is dropped even when no observer was set.
		autoAddFriendObservable = null;
	}

	/**
	 * User nodes are kept and department nodes dropped; putUserIntoOrgTree recreates the
	 * departments.
	 */
	public void clearOrgNodes() {
		if (orgNodeMap == null) {
			return;
		}
		Iterator<Map.Entry<String, OrgNode>> iterator = orgNodeMap.entrySet().iterator();
		while (iterator.hasNext()) {
			//保留联系人.清除空的机构
			if (iterator.next().getValue().getmUser() == null) {
				iterator.remove();
			}
		}
	}

	/**
	 * Unlike clearAllSelectedUserInList, this also drops the list instance.
	 */
	public void clearSelectedUserList() {
		if (selectedUserList != null) {
			selectedUserList.clear();
			selectedUserList = null;
		}
	}

	public void clearSelectedUsers() {
		selectedUsers = null;
	}

	/**
	 * Sends a subscribe presence with tips as its status. An invalid JID or a missing roster or
	 * connection returns silently.
	 */
	public void createSubscriber(String jid, String nickName, String tips)
			throws XMPPException {

		AbstractXMPPConnection connection = XmppSessionManager.getInstance()
				.getConnection();
		Roster roster = XmppSessionManager.getInstance().getRoster();
		BareJid bareJid;
		try {
			bareJid = JidCreate.bareFrom(jid);
		} catch (XmppStringprepException e) {
			e.printStackTrace();
			return;
		}

		if (roster == null || connection == null) {
			Logger.w("UserManager", "roster is null");
			return;
		}

		try {
			// The presence goes to the bare JID; tips travels as its status text.
			Presence pres = new Presence(Presence.Type.subscribe);
			pres.setTo(bareJid);
			pres.setStatus(tips);

			// Sent through XmppSessionManager; the connection fetched above is used only for the
			// null check.
			XmppSessionManager.getInstance().sendPresence(pres);
			Logger.i("UserManager", "createSubscriber tips:" + tips);
		} catch (Exception e) {
			// Send failures are printed and not rethrown.
			e.printStackTrace();
		}
	}

	/**
	 * 删除本地的用户
	 *
	 * @param userName
	 */
	public void delUserLocal(String userName) {
		// userName is matched against contact_name, so pass the JID, as safeDeleteAFriend does.
		deleteByField2("contacts", "contact_name", userName);
	}

	/**
	 * 在DB里删除一个陌生人
	 *
	 * @param name 要删除的陌生人的JID
	 */
	public int deleteOneStrangerFromDB(final String name) {
		// Runs on the calling thread and returns the helper's delete result, or 0 without a
		// helper.
		return deleteByField2("strangers", "stg_name", name);
	}

	public void deleteStrangersFromDB(ArrayList<String> list) {
		// Runs on the calling thread; the helper deletes every stg_name in the list in one call.
		deleteListByField("strangers", "stg_name", list);
	}

	/**
	 * Closes the shared database helper and drops friends, strangers and phone contacts. Org
	 * nodes, selections and userMe are kept.
	 */
	public void destroy() {
		if (dbHelper != null) {
			// The static helper is closed and cleared. The next getDbHelper() call fetches a fresh
			// one from DatabaseHelper.getDataBaseHelper().
			dbHelper.closeDatabase(null);
			dbHelper = null;
		}
		if (friendsMap != null) {
			// Until initLocalFriends runs again, getFriendList throws and getFriend recreates an
			// empty map.
			friendsMap.clear();
			friendsMap = null;
		}

		if (strangersMap != null) {
			strangersMap.clear();
			strangersMap = null;
		}

		if (phoneContactsMap != null) {
			phoneContactsMap.clear();
			phoneContactsMap = null;
		}
	}

	/**
	 * Friends are queried with QueryJctUser and others with QueryJctStgUser. The result is
	 * announced via UserInfoChangedEvent, with true for a friend.
	 */
	public void doQueryJctUser(String username) {

		IQFromTo fromTo = getIQFromTo();
		AKIQ request;
		// Friendship is checked on the home server, with serverId null.
		if (isMyFriend(username, null)) {
			request = new QueryJctUser(username, fromTo);
		} else {
			request = new QueryJctStgUser(username, fromTo);
		}
		// The reply is handled in the map step; the subscriber only logs completion, and errors go
		// to ActivityUtils.logException. The caller gets no result, only the events.
		XmppSessionManager.getInstance().sendIQWithRx(request).
				map(stanza -> {
					if (stanza instanceof QueryJctUser) {
						QueryJctUser jctStanza = (QueryJctUser) stanza;
						Akeychat.GetJCTUserPublicUpdateResponse response = jctStanza.getMResponse();
						if (response != null) {
							if (response.hasUpdateFields()) {
								// applyPublicRequestToUser makes another blocking server lookup
								// and saves the result, so this map step blocks.
								User userPublic = applyPublicRequestToUser(response.getUpdateFields());
								if (userPublic != null) {
									EventBusHelper.sendEvent(new UserInfoChangedEvent(true, userPublic));
								}
							}
						}
					} else if (stanza instanceof QueryJctStgUser) {
						QueryJctStgUser jctstgUser = (QueryJctStgUser) stanza;
						Akeychat.GetJCTStrangerResponse response = jctstgUser.getMResponse();
						if (response != null && response.hasInfo()) {
							// needSave true: a newly created stranger object is not added to the
							// RAM or check maps.
							User u = generateAStranger(response.getInfo(), true, null);
							EventBusHelper.sendEvent(new UserInfoChangedEvent(false, u));
						}
					}
					return stanza;
				}).
				subscribeOn(Schedulers.io()).subscribe(stanza -> Logger.i("UserManager", "over"), ActivityUtils::logException);
	}

	/**
	 * Applies a public-info sync to the in-memory friend. If the friend is absent, a stranger
	 * object is created and moved into contacts. Returns null, changing nothing, when the local
	 * version code is higher than the incoming one. Only fields present in the message are
	 * written.
	 */
	public User generateAFriend(Akeychat.UserPublicSyncResponse userP) {
		if (userP == null) {
			return null;
		}
		String name = userP.getUsername();
		String serverId = userP.getServerId();
		User friend = getFriend(name, serverId);
		//本地可能没有
		if (friend == null) {
			// create is true, so a stranger object is built when none is cached. saveInDb false
			// registers it in the strangers map, so the user can end up in both maps.
			friend = getOneStrangerByName(name, true, serverId, false);
			addOneUserIntoContacters(friend);
		}
		//检查版本号，防止本地数据被远程数据覆盖掉
		if (userP.hasVersioncode()) {
			// Equal versions still apply. Example: local 5, remote 5 merges and keeps 5; local 6,
			// remote 5 returns null.
			if (friend.getVersionCode() <= userP.getVersioncode()) {
				friend.setVersionCode(userP.getVersioncode());
			} else {
				Logger.w("UserManager", "give up update,cur ver_code:" +
						friend.getVersionCode() + ",targer ver-code:" + userP.getVersioncode());
				return null;
			}
		}
		if (userP.hasNickname()) {
			friend.setNickName(userP.getNickname());
		}
		if (userP.hasSex()) {
			// Stored as the enum's string form. updateUserPublicInfo compares the gender with
			// Akeychat.Sex.Female.toString().
			friend.setGender(userP.getSex().toString());
		}
		if (userP.hasRemark()) {
			friend.setRemark(userP.getRemark());
		}
		if (userP.hasRegion()) {
			friend.setRegion(userP.getRegion());
		}
		if (userP.hasPhotoThumbUrl()) {
			friend.setHeadImgThumb(userP.getPhotoThumbUrl());
		}
		if (userP.hasPhotoOriginalUrl()) {
			friend.setHeadImgOrignal(userP.getPhotoOriginalUrl());
		}
		if (userP.hasBindingId()) {
			friend.setBindingID(userP.getBindingId());
		}
		if (userP.hasPublicKey()) {
			friend.setPublicKey(userP.getPublicKey());
		}
		if (userP.hasAppPlt()) {
			friend.setmPlatform(userP.getAppPlt().toString());
		}
		if (userP.hasAppVer()) {
			friend.setAppVer(userP.getAppVer());
		}
		if (userP.hasShowPhoneSwitch()) {
			// Stored as "true" or "false" text.
			friend.setShowPhoneNumber(Boolean.toString(userP.getShowPhoneSwitch()));
		}
		if (userP.hasAkeyid()) {
			friend.setAkeyId(userP.getAkeyid());
		} else {
			// A missing akey id keeps the old value; only a log line is written.
			Logger.w("UserManager", "no akey id:" + friend.getName());
		}
		if (userP.hasPasscode()) {
			friend.setPasscodeSwitch(userP.getPasscode());
		}
		if (userP.hasScreenshotPunish()) {
			friend.setScreenShotPunish(userP.getScreenshotPunish());
		}
		if (userP.hasDepartmentId()) {
			friend.setmDepartment(userP.getDepartmentId());
			// true rebuilds the friend's place in the org tree; strangers (generateAStranger) pass
			// false.
			inflateUserDepartmentInfoAfterSetDepartmentId(friend, true);
		}
		if (userP.hasGroup()) {
			friend.setmGroup(userP.getGroup());
		}
		if (userP.hasSortNumber()) {
			friend.setmSortNumber(userP.getSortNumber());
		}
		if (userP.hasPublicKeyBundle()) {
			friend.setmPubKeyBundle(userP.getPublicKeyBundle());
		}
		if (userP.hasDuty()) {
			friend.setDuty(userP.getDuty());
		}

		if (userP.hasLabel()) {
			friend.setLabel(userP.getLabel());
			friend.formatLabels();
		}
		if (userP.hasPhonenumber()) {
			friend.setPhone(userP.getPhonenumber());
		}

		if (userP.hasWeixinNickname()) {
			friend.setWeChatNick(userP.getWeixinNickname());
		}
		if (userP.hasEmailAddress()) {
			friend.setEmailAddress(userP.getEmailAddress());
		}
		if (userP.hasThurayaId()) {
			friend.setThurayaId(userP.getThurayaId());
		}
		if (userP.hasBeidouId()) {
			friend.setBdsId(userP.getBeidouId());
		}
		if (userP.hasWhatsappId()) {
			friend.setWhatsAppId(userP.getWhatsappId());
		}
		if (userP.hasServerId()) {
			// serverId is overwritten only when the message carries one, so a friend keeps its
			// existing id otherwise.
			friend.setServerId(userP.getServerId());
		}

		/* 政务相关字段赋值*/
		if (userP.hasJctId()) {
			friend.setJctId(userP.getJctId());
		}
		if (userP.hasEmail()) {
			friend.setJctEmail(userP.getEmail());
		}

		if (userP.hasUnitName()) {
			friend.setUnitName(userP.getUnitName());
		}

		if (userP.hasUnitAddr()) {
			friend.setUnitAddr(userP.getUnitAddr());
		}
		if (userP.hasLargeUnitName()) {
			friend.setLargeUnitName(userP.getLargeUnitName());
		}

		if (userP.hasDirectlyUnitName()) {
			friend.setDirectlyUnitName(userP.getDirectlyUnitName());
		}

		if (userP.hasMilitaryName()) {
			friend.setMilitaryName(userP.getMilitaryName());
		}

		if (userP.hasMemberType()) {
			friend.setMemberType(userP.getMemberType());
		}

		if (userP.hasAuditState()) {
			friend.setAuditState(userP.getAuditState());
		}

		if (userP.hasDeptName()) {
			friend.setDeptName(userP.getDeptName());
		}

		return friend;
	}

	/**
	 * Builds or refreshes the "customerservice" friend; its JID is always customerservice@ home
	 * domain. Returns null when the response has no username.
	 */
	public User generateAKAssistantInfoSyncResponse(
			Akeychat.AkeyXiaomiSyncResponse akeyXiaomiSyncResponse) {
		if (akeyXiaomiSyncResponse == null) {
			Logger.w("UserManager", "akey xiaomi response is null.");
			return null;
		}
		Logger.d("UserManager", "Customer Service info response :" +
				akeyXiaomiSyncResponse.getVersioncode() + " " + akeyXiaomiSyncResponse.getUsername());
		String userName = akeyXiaomiSyncResponse.getUsername();
		User friend = getFriend(userName, null);

		if (friend == null) {
			friend = new User();
			friend.setName(userName);
		}

		// The JID is fixed before the username check, so an existing entry's JID is rewritten even
		// on the null-return path.
		friend.setJID("customerservice" + "@" +
				AppConfigManager.getInstance().getServer().getXmppDomain());

		if (akeyXiaomiSyncResponse.hasUsername()) {
			friend.setName(akeyXiaomiSyncResponse.getUsername());
		} else {
			Logger.w("UserManager", "do not has a user name," + akeyXiaomiSyncResponse.toString());
			return null;
		}

		if (akeyXiaomiSyncResponse.hasVersioncode()) {
			friend.setVersionCode(akeyXiaomiSyncResponse.getVersioncode());
		}
		if (akeyXiaomiSyncResponse.hasNickname()) {
			// Fixed placeholder values ("@" and "1") are passed instead of values computed from
			// the nickname. getAKeyAssistantFromDb passes the same values when loading from the
			// akey_assistant table.
			friend.loadNicknameAndNamePY(akeyXiaomiSyncResponse.getNickname(),
					"@", "@",
					"1", "@", null);
		}
		if (akeyXiaomiSyncResponse.hasSex()) {
			friend.setGender(akeyXiaomiSyncResponse.getSex().name());
		}
		if (akeyXiaomiSyncResponse.hasRemark()) {
			friend.setRemark(akeyXiaomiSyncResponse.getRemark());
		}
		if (akeyXiaomiSyncResponse.hasRegion()) {
			friend.setRegion(akeyXiaomiSyncResponse.getRegion());
		}
		if (akeyXiaomiSyncResponse.hasPhotoThumbUrl()) {
			friend.setHeadImgThumb(akeyXiaomiSyncResponse.getPhotoThumbUrl());
		}
		if (akeyXiaomiSyncResponse.hasPhotoOriginalUrl()) {
			friend.setHeadImgOrignal(akeyXiaomiSyncResponse.getPhotoOriginalUrl());
		}
		// The smallest possible float is used as this entry's sort number.
		friend.setmSortNumber(-Float.MAX_VALUE);
		Logger.d("UserManager", "Customer Service :" + friend.toString());
		return friend;
	}

	/**
	 * Overlays present fields onto the cached stranger and returns it; there is no version check
	 * here. needSave is passed as saveInDb: when true, a newly created object is not registered in
	 * the RAM or check maps.
	 */
	public User generateAStranger(Akeychat.StrangerInfo strangerInfo, boolean needSave, String serverId) {
		if (strangerInfo == null) {
			return null;
		}
		// Fields below overwrite the cached object in place, so anyone holding this stranger sees
		// the change at once.
		User stranger = getOneStrangerByName(strangerInfo.getUsername(), true, serverId, needSave);

		if (strangerInfo.hasNickname()) {
			stranger.setNickName(strangerInfo.getNickname());
		}
		if (strangerInfo.hasSex()) {
			stranger.setGender(strangerInfo.getSex().toString());
		}
		if (strangerInfo.hasRemark()) {
			stranger.setRemark(strangerInfo.getRemark());
		}
		if (strangerInfo.hasRegion()) {
			stranger.setRegion(strangerInfo.getRegion());
		}
		if (strangerInfo.hasPhotoThumbUrl()) {
			stranger.setHeadImgThumb(strangerInfo.getPhotoThumbUrl());
		}
		if (strangerInfo.hasPhotoOriginalUrl()) {
			stranger.setHeadImgOrignal(strangerInfo.getPhotoOriginalUrl());
		}
		if (strangerInfo.hasAkeyid()) {
			stranger.setAkeyId(strangerInfo.getAkeyid());
		}
		if (strangerInfo.hasDepartmentId()) {
			stranger.setmDepartment(strangerInfo.getDepartmentId());
			// false: org names are filled in, but the org tree, which this class builds from
			// friends, is left alone.
			inflateUserDepartmentInfoAfterSetDepartmentId(stranger, false);
		}
		if (strangerInfo.hasGroup()) {
			stranger.setmGroup(strangerInfo.getGroup());
		}
		if (strangerInfo.hasSortNumber()) {
			stranger.setmSortNumber(strangerInfo.getSortNumber());
		}
		if (strangerInfo.hasDuty()) {
			stranger.setDuty(strangerInfo.getDuty());
		}

		/* 政务相关字段赋值*/
		if (strangerInfo.hasEmail()) {
			stranger.setJctEmail(strangerInfo.getEmail());
		}

		if (strangerInfo.hasUnitName()) {
			stranger.setUnitName(strangerInfo.getUnitName());
		}

		if (strangerInfo.hasUnitAddr()) {
			stranger.setUnitAddr(strangerInfo.getUnitAddr());
		}
		if (strangerInfo.hasLargeUnitName()) {
			stranger.setLargeUnitName(strangerInfo.getLargeUnitName());
		}

		if (strangerInfo.hasDirectlyUnitName()) {
			stranger.setDirectlyUnitName(strangerInfo.getDirectlyUnitName());
		}

		if (strangerInfo.hasMilitaryName()) {
			stranger.setMilitaryName(strangerInfo.getMilitaryName());
		}

		if (strangerInfo.hasAuditState()) {
			stranger.setAuditState(strangerInfo.getAuditState());
		}

		if (strangerInfo.hasDeptName()) {
			stranger.setDeptName(strangerInfo.getDeptName());
		}

		if (strangerInfo.hasAddress()) {
			stranger.setJctAddress(strangerInfo.getAddress());
		}

		if (strangerInfo.hasMemberType()) {
			stranger.setMemberType(strangerInfo.getMemberType());
		}
		return stranger;
	}

	/**
	 * Fills the shared userMe in place, creating it if needed, and returns it. Without a username
	 * it returns null, but userMe may already have been created. The JID always uses the home
	 * domain.
	 */
	public User generateUserMePublicInfoBySyncResponse(Akeychat.UserPublicSyncResponse userPublicSyncResponse) {
		if (userPublicSyncResponse == null) {
			return null;
		}
		List<String> rooms = new ArrayList<String>();
		if (userMe == null) {
			userMe = new User();
			Logger.i("UserManager", "new user me obj in sync-me:" + userMe.hashCode());
		}

		if (userPublicSyncResponse.hasUsername()) {
			userMe.setName(userPublicSyncResponse.getUsername());
		} else {
			return null;
		}
		// Built from the name just set and the home domain; for example the name bob gives bob
		// plus "@" plus the XMPP domain.
		userMe.setJID(userMe.getName()
				+ "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
		if (userPublicSyncResponse.hasVersioncode()) {
			// No version comparison for the current user: the server's code is taken as it is.
			userMe.setVersionCode(userPublicSyncResponse.getVersioncode());
		}
		if (userPublicSyncResponse.hasNickname()) {
			userMe.setNickName(userPublicSyncResponse.getNickname());
		}
		if (userPublicSyncResponse.hasSex()) {
			userMe.setGender(userPublicSyncResponse.getSex().name());
		}
		if (userPublicSyncResponse.hasRemark()) {
			userMe.setRemark(userPublicSyncResponse.getRemark());
		}
		if (userPublicSyncResponse.hasRegion()) {
			userMe.setRegion(userPublicSyncResponse.getRegion());
		}
		if (userPublicSyncResponse.hasPhotoThumbUrl()) {
			userMe.setHeadImgThumb(userPublicSyncResponse.getPhotoThumbUrl());
		}
		if (userPublicSyncResponse.hasPhotoOriginalUrl()) {
			userMe.setHeadImgOrignal(userPublicSyncResponse.getPhotoOriginalUrl());
		}
		if (userPublicSyncResponse.hasBindingId()) {
			userMe.setBindingID(userPublicSyncResponse.getBindingId());
		}
		if (userPublicSyncResponse.hasPublicKey()) {
			userMe.setPublicKey(userPublicSyncResponse.getPublicKey());
		}
		if (userPublicSyncResponse.hasShowPhoneSwitch()) {
			// Stored as "true" or "false" text.
			userMe.setShowPhoneNumber("" + userPublicSyncResponse.getShowPhoneSwitch());
		}
		if (userPublicSyncResponse.hasAkeyid()) {
			userMe.setAkeyId(userPublicSyncResponse.getAkeyid());
			Logger.i("UserManager", "my akey id is:" + userPublicSyncResponse.getAkeyid());
		} else {
			Logger.i("UserManager", "my akey id is empty");
		}
		if (userPublicSyncResponse.hasPasscode()) {
			userMe.setPasscodeSwitch(userPublicSyncResponse.getPasscode());
		}
		if (userPublicSyncResponse.hasScreenshotPunish()) {
			userMe.setScreenShotPunish(userPublicSyncResponse.getScreenshotPunish());
		}
		if (userPublicSyncResponse.hasDepartmentId()) {
			userMe.setmDepartment(userPublicSyncResponse.getDepartmentId());
			// With true, any tree node for the current user's JID is removed and none is added
			// back, because putUserIntoOrgTree skips the current user.
			inflateUserDepartmentInfoAfterSetDepartmentId(userMe, true);
		}
		if (userPublicSyncResponse.hasGroup()) {
			userMe.setmGroup(userPublicSyncResponse.getGroup());
		}
		if (userPublicSyncResponse.hasSortNumber()) {
			userMe.setmSortNumber(userPublicSyncResponse.getSortNumber());
		}
		if (userPublicSyncResponse.hasPublicKeyBundle()) {
			userMe.setmPubKeyBundle(userPublicSyncResponse.getPublicKeyBundle());
		}
		if (userPublicSyncResponse.hasDuty()) {
			userMe.setDuty(userPublicSyncResponse.getDuty());
		}

		if (userPublicSyncResponse.hasLabel()) {
			userMe.setLabel(userPublicSyncResponse.getLabel());
			userMe.formatLabels();
		}
		if (userPublicSyncResponse.hasPhonenumber()) {
			String vendorPhone = userPublicSyncResponse.getPhonenumber();
			userMe.setPhone(userPublicSyncResponse.getPhonenumber());
			// The server's phone number replaces the locally saved one when they differ.
			if (!vendorPhone.equals(AppConfigManager.getInstance().getPhone())) {
				//如果说从服务器过来的手机号和本地存储的不一致,以服务器为准
				AppConfigManager.getInstance().savePhone(vendorPhone);
			}
		}
		if (userPublicSyncResponse.hasWeixinNickname()) {
			userMe.setWeChatNick(userPublicSyncResponse.getWeixinNickname());
		}
		if (userPublicSyncResponse.hasEmailAddress()) {
			userMe.setEmailAddress(userPublicSyncResponse.getEmailAddress());
		}
		if (userPublicSyncResponse.hasThurayaId()) {
			userMe.setThurayaId(userPublicSyncResponse.getThurayaId());
		}
		if (userPublicSyncResponse.hasBeidouId()) {
			userMe.setBdsId(userPublicSyncResponse.getBeidouId());
		}
		if (userPublicSyncResponse.hasWhatsappId()) {
			userMe.setWhatsAppId(userPublicSyncResponse.getWhatsappId());
		}
		if (userPublicSyncResponse.hasJctId()) {
			userMe.setJctId(userPublicSyncResponse.getJctId());
		}
		if (userPublicSyncResponse.hasEmail()) {
			userMe.setJctEmail(userPublicSyncResponse.getEmail());
		}

		if (userPublicSyncResponse.hasUnitName()) {
			userMe.setUnitName(userPublicSyncResponse.getUnitName());
		}

		if (userPublicSyncResponse.hasUnitAddr()) {
			userMe.setUnitAddr(userPublicSyncResponse.getUnitAddr());
		}
		if (userPublicSyncResponse.hasLargeUnitName()) {
			userMe.setLargeUnitName(userPublicSyncResponse.getLargeUnitName());
		}

		if (userPublicSyncResponse.hasDirectlyUnitName()) {
			userMe.setDirectlyUnitName(userPublicSyncResponse.getDirectlyUnitName());
		}

		if (userPublicSyncResponse.hasMilitaryName()) {
			userMe.setMilitaryName(userPublicSyncResponse.getMilitaryName());
		}

		if (userPublicSyncResponse.hasMemberType()) {
			userMe.setMemberType(userPublicSyncResponse.getMemberType());
		}

		if (userPublicSyncResponse.hasAuditState()) {
			userMe.setAuditState(userPublicSyncResponse.getAuditState());
		}

		if (userPublicSyncResponse.hasDeptName()) {
			userMe.setDeptName(userPublicSyncResponse.getDeptName());
		}
		// This is the shared userMe, not a copy. Nothing is written to my_info here; setUserMe
		// persists it.
		return userMe;
	}

	/**
	 * Only friends with a non-empty remark nickname produce an entry.
	 */
	public List<Akeychat.UserPrivateWithString> getAliasList() {
		List<Akeychat.UserPrivateWithString> aliasList = new ArrayList<>();
		if (friendsMap == null) {
			Logger.w("UserManager", "contacter is null get null push status list");
			return aliasList;
		}
		Iterator<String> iterator = friendsMap.keySet().iterator();
		Akeychat.UserPrivateWithString.Builder builder =
				Akeychat.UserPrivateWithString.newBuilder();
		while (iterator.hasNext()) {
			String name = iterator.next();

			if ("customerservice".equals(name)) {
				Logger.w("UserManager", "akey xiaomi do not need caculate alias");
				continue;
			}
			User u = friendsMap.get(name);
			if (u == null) {
				Logger.w("UserManager", "sorry his(" + name + ") info is null,skit him/her");
				continue;
			}
			String alias = u.getRemarkNickName();
			if (TextUtils.isEmpty(alias)) {
				continue;
			}
			// One builder is reused for every entry; clear() resets it so fields from one friend
			// do not leak into the next.
			builder.clear();
			builder.setWithId(StringUtils.getJidByName(name));
			builder.setValue(alias);

			aliasList.add(builder.build());
		}
		return aliasList;
	}

	/**
	 * Result order: users under a department, then department nodes (no user), then top-level
	 * users (mParentId "0"). Each group is sorted separately with OrgNodeComparator.
	 */
	public ArrayList<OrgNode> getAllOrgList() {
		ArrayList<OrgNode> emptyNodes = new ArrayList<>();
		if (orgNodeMap == null) {
			Logger.w("UserManager", "empty nodes");
			return emptyNodes;
		}
		ArrayList<OrgNode> list = new ArrayList<>();
		ArrayList<OrgNode> msgNodes = new ArrayList<>();
		// ConcurrentHashMap iteration is weakly consistent, so nodes added during the loop may or
		// may not appear.
		for (Map.Entry<String, OrgNode> entry : orgNodeMap.entrySet()) {
			OrgNode node = entry.getValue();
			if (node != null && node.getmUser() == null) {
				emptyNodes.add(node);
			} else if (node != null && node.getmUser() != null) {
				if ("0".equals(node.mParentId)) {
					msgNodes.add(node);
				} else {
					list.add(node);
				}
			}
		}
		Collections.sort(emptyNodes, new OrgNodeComparator());
		Collections.sort(list, new OrgNodeComparator());
		Collections.sort(msgNodes, new OrgNodeComparator());
		// emptyNodes, also returned when the map is null, holds the department nodes here.
		list.addAll(emptyNodes);
		list.addAll(msgNodes);
		return list;
	}

	/**
	 * The list is built when this method runs, not on subscription.
	 */
	public Flowable<ArrayList<OrgNode>> getAllOrgListWithRx() {
		return Flowable.just(getAllOrgList());
	}

	/**
	 * Desktop beats phone beats an empty resource. Example: resources "desktop.a" and "m1" give
	 * desktop_online; only "m1" gives phone_online; no entry gives offline.
	 */
	public String getAvailablePlatform(String jidStr) {
		if (TextUtils.isEmpty(jidStr))
			return StringUtils.getStrByResId(StringRes.offline);
		// A string that fails parsing gives a null key, which matches no entry and reads as
		// offline.
		BareJid bareJid = getBareJid(jidStr);

		ArrayList<Resourcepart> resources;
		synchronized (resourcesByJid) {
			resources = resourcesByJid.get(bareJid);
			if (resources != null) {
				// Copied under the lock so the loop below cannot see the listener change the list.
				resources = new ArrayList<>(resources);
			}
		}
		if (resources == null) {
			return StringUtils.getStrByResId(StringRes.offline);
		}

		boolean hasDesktop = false;
		boolean hasPhone = false;
		boolean hasUnknown = false;
		for (Resourcepart res : resources) {
			String resourceName = res.toString();
			if (resourceName.startsWith("desktop."))
				hasDesktop = true;
			else if (!TextUtils.isEmpty(resourceName))
				hasPhone = true;
			else
				hasUnknown = true;
		}

		if (hasDesktop)
			return StringUtils.getStrByResId(StringRes.desktop_online);
		else if (hasPhone)
			return StringUtils.getStrByResId(StringRes.phone_online);
		else if (hasUnknown)
			return StringUtils.getStrByResId(StringRes.online);
		return StringUtils.getStrByResId(StringRes.offline);
	}

	public int getContactCount() {
		if (friendsMap == null) {
			return 0;
		}
		// Counts every map entry, including the "customerservice" entry added by initLocalFriends.
		return friendsMap.size();
	}

	/**
	 * 根据用户名返回一个联系人对象
	 *
	 * @param userName 用户名
	 * @return 空,或者联系人用户对象
	 */
	public @Nullable
	User getContacterByUserName(String userName) {
		if (friendsMap == null || userName == null) {
			Logger.w("UserManager", "some var is null get user failed:" + friendsMap + ",name:" + userName);
			return null;
		}
		// A direct map lookup. friendsMap is keyed by full JID, so a bare user name finds nothing;
		// getFriend completes the domain first.
		return (User) friendsMap.get(userName);
	}

	public User getCurrentUserMeObject() {
		// Unlike getUserMe, never loads or creates; may return null.
		return userMe;
	}

	/**
	 * Bare names are completed to a JID from serverId. A null map is replaced with an empty one,
	 * so the first call after destroy() returns null instead of throwing.
	 */
	public User getFriend(String name, String serverId) {
		if (StringUtils.empty(name)) {
			Logger.w("UserManager", "jid is empty.");
			return null;
		}
		if (friendsMap != null) {
			String jid = name;
			if (!name.contains("@")) {
				// AppConfigManager builds the JID from the bare name and serverId.
				jid = AppConfigManager.getInstance().getJidByServerId(name, serverId);
			}
			if (jid == null) {
				Logger.w("UserManager", "user jid is null.");
				return null;
			}
			User user = friendsMap.get(jid);
			return user;
		} else {
			Logger.w("UserManager", "mFriendsMap is null.");
			friendsMap = new ConcurrentHashMap<>();
			return null;
		}
	}

	/**
	 * Builds the version summary sent for friend sync. The "customerservice" account and the
	 * current user are skipped; empty optional strings are left unset.
	 */
	public List<Akeychat.UserPublicSyncResponse> getFriendInfoList() {
		if (friendsMap == null) {
			Logger.w("UserManager", "mFriendsMap is null in get  friend info list");
			return null;
		}
		List<Akeychat.UserPublicSyncResponse> syncResponses = new ArrayList<>();

		Iterator<String> iterator = friendsMap.keySet().iterator();
		Akeychat.UserPublicSyncResponse.Builder builder = Akeychat.UserPublicSyncResponse.newBuilder();
		while (iterator.hasNext()) {
			String name = iterator.next();
			User info = friendsMap.get(name);

			if (info == null) {
				Logger.w("UserManager", "user info is null:" + name);
				continue;
			}

			// Compared on the user name, not on the JID key.
			if ("customerservice".equals(info.getName())) {
				//客服不需要保存到同步信息中
				Logger.w("UserManager", "its akey-xiaomi do not check in friends list ");
				continue;
			}
			if (AppConfigManager.getInstance().getUsername().equals(info.getName())) {
				Logger.w("UserManager", "its me do not check in friends list ");
				continue;
			}
			builder.clear();
			builder.setUsername(info.getName());
			builder.setVersioncode(info.getVersionCode());
			// Unlike the optional fields below, the nickname is set without an empty check.
			builder.setNickname(info.getNickName());
			builder.setSex(User.transformSex(info.getGender()));
			if (!TextUtils.isEmpty(info.getRemark())) {
				builder.setRemark(info.getRemark());
			}
			if (!TextUtils.isEmpty(info.getRegion())) {
				builder.setRegion(info.getRegion());
			}
			if (!TextUtils.isEmpty(info.getHeadImgThumb())) {
				builder.setPhotoThumbUrl(info.getHeadImgThumb());
			}
			if (!TextUtils.isEmpty(info.getHeadImgOrignal())) {
				builder.setPhotoOriginalUrl(info.getHeadImgOrignal());
			}
			if (!TextUtils.isEmpty(info.getBindingID())) {
				builder.setBindingId(info.getBindingID());
			}
			// Platform and the boolean switches are always set, even at their default values.
			builder.setAppPlt(User.transformPlatform(info.getmPlatform()));
			if (!TextUtils.isEmpty(info.getAppVer())) {
				builder.setAppVer(info.getAppVer());
			}
			builder.setShowPhoneSwitch(info.isShowPhoneNumber());
			String akeyId = info.getAkeyId();
			if (!TextUtils.isEmpty(akeyId)) {
				builder.setAkeyid(akeyId);
			}
			builder.setPasscode(info.getPasscodeSwitch());
			builder.setScreenshotPunish(info.isScreenShotPunish());
			builder.setDepartmentId(info.getmDepartment());
			String group = info.getmGroup();
			if (!TextUtils.isEmpty(group)) {
				builder.setGroup(group);
			}
			builder.setSortNumber(info.getmSortNumber());
			syncResponses.add(builder.build());
		}
		return syncResponses;
	}

	/**
	 * Throws when the friends map is null, for example after destroy(). The current user is
	 * excluded.
	 */
	public List<User> getFriendList() {
		if (friendsMap != null) {
			List<User> friends = new ArrayList<>();
			ConcurrentMap temp = friendsMap;
			Iterator it = temp.keySet().iterator();
			while (it.hasNext()) {
				User f = (User) temp.get(it.next());
				if (f != null) {
					// isUserMebyJID compares only the local part with the configured username, so
					// a friend on another server with the same user name is also left out.
					if (!isUserMebyJID(f.getJID())) {
						friends.add(f);
					}
				}
			}
			return friends;
		}
		throw new RuntimeException("mFriendsMap is null");
	}

	/**
	 * 得到除 akey小秘书 之外的好友列表
	 */
	public List<User> getFriendListExceptAKAssistant() {
		// Throws when the friends map is null. Entries whose name is the assistant account are
		// left out.
		if (friendsMap != null) {
			List<User> friends = new ArrayList<>();
			List<String> jids = new ArrayList<>();
			ConcurrentMap temp = friendsMap;
			Iterator it = temp.keySet().iterator();
			while (it.hasNext()) {
				User f = (User) temp.get(it.next());
				if (!ActivityUtils.isAKeyAssistant(f.getName())) {
					if (!jids.contains(f.getJID())) {
						friends.add(f);
					}
				}
			}
			return friends;
		}
		throw new RuntimeException("mFriendsMap is null");
	}

	/**
	 * Loads the my_info row for userName into the existing userMe object when there is one, so
	 * references held elsewhere see the new values. The security phone from PrivacyManager
	 * overrides the stored row.
	 */
	public User getLocalUserMe(final String userName) {
		if (getDbHelper() == null) {
			Logger.w("UserManager", "db helper is null");
			// Without a helper the cached object, which may be null, is returned unchanged.
			return userMe;
		}
		User result = queryObject((cursor, rowNum) -> {

				User localUserMe = userMe;
				if (localUserMe == null) {
					localUserMe = new User();
					localUserMe.setName(userName);
					// The JID comes from userName; the row's own name column is not read.
					localUserMe.setJID(StringUtils.getJidByName(userName));
					Logger.i("UserManager", "new user me obj in get-local-user-me:" + localUserMe.hashCode());
				}

				localUserMe.setName(userName);

				localUserMe.setVersionCode(cursor.getLong(cursor.getColumnIndex("my_info_ver_code")));
				localUserMe.setJID(StringUtils.getJidByName(userName));
				// The stored pinyin, sort letters and first-char columns are passed in. The name
				// code is passed as null and the alias as an empty string.
				localUserMe.loadNicknameAndNamePY(cursor.getString(cursor.getColumnIndex("my_info_nickname")),
						cursor.getString(cursor.getColumnIndex("my_info_namepy")),
						cursor.getString(cursor.getColumnIndex("my_info_sortletters")),
						null,
						cursor.getString(cursor.getColumnIndex("my_info_namefirstchar")),
						"");

				localUserMe.setGender(cursor.getString(cursor.getColumnIndex("my_info_gender")));
				localUserMe.setRemark(cursor.getString(cursor.getColumnIndex("my_info_remark")));
				localUserMe.setRegion(cursor.getString(cursor.getColumnIndex("my_info_location")));
				if (cursor.getString(cursor.getColumnIndex("my_info_thumbnail_url")) != null) {
					localUserMe.setHeadImgThumb(cursor.getString(cursor
							.getColumnIndex("my_info_thumbnail_url")));
				}
				if (cursor.getString(cursor.getColumnIndex("my_info_avatar_url")) != null) {
					localUserMe.setHeadImgOrignal(cursor.getString(cursor
							.getColumnIndex("my_info_avatar_url")));
				}
				localUserMe.setBindingID(cursor.getString(cursor.getColumnIndex("my_info_bindingid")));
				localUserMe.setPublicKey(cursor.getString(cursor.getColumnIndex("my_info_publickey")));
				localUserMe.setmPlatform(cursor.getString(cursor.getColumnIndex("my_info_platform")));
				localUserMe.setAppVer(cursor.getString(cursor.getColumnIndex("my_info_app_ver")));
				if (cursor.getString(cursor.getColumnIndex("my_info_show_phone_switch")) != null) {
					localUserMe.setShowPhoneNumber(cursor.getString(cursor.getColumnIndex("my_info_show_phone_switch")));
				}
				localUserMe.setAkeyId(cursor.getString(cursor.getColumnIndex("my_info_akey_id")));
				// The passcode text is converted with StringUtils.getDBSwicth, while screenshot
				// punish below uses Boolean.parseBoolean.
				localUserMe.setPasscodeSwitch(StringUtils.getDBSwicth(cursor
						.getString(cursor.getColumnIndex("my_info_passcode"))));
				if (cursor.getString(cursor.getColumnIndex("my_info_screenshot_punish")) != null) {
					localUserMe.setScreenShotPunish(Boolean.parseBoolean(cursor.getString(cursor.
							getColumnIndex("my_info_screenshot_punish"))));
				}
				localUserMe.setmDepartment(cursor.getLong(cursor.getColumnIndex("my_info_department")));

				localUserMe.setmGroup(cursor.getString(cursor.getColumnIndex("my_info_group")));
				localUserMe.setmSortNumber(cursor.getFloat(cursor.getColumnIndex("my_info_sort_number")));
				localUserMe.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
				localUserMe.setLabel(cursor.getString(cursor.getColumnIndex("label")));
				localUserMe.formatLabels();
				localUserMe.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				String weChatNick = cursor.getString(cursor.getColumnIndex("mimo_wechat"));
				String emailAddress = cursor.getString(cursor.getColumnIndex("mimo_email"));
				String thurayaId = cursor.getString(cursor.getColumnIndex("mimo_thuraya"));
				String bdsId = cursor.getString(cursor.getColumnIndex("mimo_bd"));
				String whatsAppId = cursor.getString(cursor.getColumnIndex("mimo_whatsapp"));
				localUserMe.setWeChatNick(weChatNick);
				localUserMe.setEmailAddress(emailAddress);
				localUserMe.setThurayaId(thurayaId);
				localUserMe.setBdsId(bdsId);
				localUserMe.setWhatsAppId(whatsAppId);

				/* 政务相关 */
				String jctId = cursor.getString(cursor.getColumnIndex("jct_id"));
				String jctEmail = cursor.getString(cursor.getColumnIndex("jct_email"));
				String jctUnitName = cursor.getString(cursor.getColumnIndex("jct_unit_name"));
				String jctUnitAddr = cursor.getString(cursor.getColumnIndex("unit_address"));
				String jctLargeUnitName = cursor.getString(cursor.getColumnIndex("jct_large_unit_name"));
				String jctDirectlyUnitName = cursor.getString(cursor.getColumnIndex("jct_directly_unit_name"));
				String jctMilitaryName = cursor.getString(cursor.getColumnIndex("military_name"));
				int jctMemberType = cursor.getInt(cursor.getColumnIndex("jct_member_type"));
				int jctAuditState = cursor.getInt(cursor.getColumnIndex("jct_audit_state"));
				String jctDeptName = cursor.getString(cursor.getColumnIndex("jct_dept_name"));
				String jctAddress = cursor.getString(cursor.getColumnIndex("jct_address"));
				localUserMe.setJctId(jctId);
				localUserMe.setJctEmail(jctEmail);
				localUserMe.setUnitName(jctUnitName);
				localUserMe.setUnitAddr(jctUnitAddr);
				localUserMe.setLargeUnitName(jctLargeUnitName);
				localUserMe.setDirectlyUnitName(jctDirectlyUnitName);
				localUserMe.setMilitaryName(jctMilitaryName);
				localUserMe.setMemberType(jctMemberType);
				localUserMe.setAuditState(jctAuditState);
				localUserMe.setDeptName(jctDeptName);
				localUserMe.setJctAddress(jctAddress);
				return localUserMe;

			}, "select * from my_info where my_info_name=?",
			new String[]{userName});

		String orgLocalPhone = PrivacyManager.Companion.getInstance().getSecurityPhone();
		if (orgLocalPhone != null && result != null) {
			result.setSecurityPhone(orgLocalPhone);
		}

		// Not assigned to userMe here; checkUserMe and getUserMe store the result.
		return result;
	}

	public User getOneStrangerByJid(String jid, String serverId) {
		// Keeps the bare name, and the JID is rebuilt from the server id. When none is given,
		// AppConfigManager derives the server id from the JID.
		String name = getUserNameByJid(jid);
		serverId = TextUtils.isEmpty(serverId) ? AppConfigManager.getInstance().getServerIdByJid(jid) : serverId;
		// create true and saveInDb false: an unknown stranger is created and registered in RAM
		// whenever a JID can be built.
		return getOneStrangerByName(name, true, serverId, false);
	}

	/**
	 * 根据用户名或jid得到一个陌生人的对象
	 *
	 * @param name:用户名或jid
	 * @param create:如果user对象不存在是否新建对象
	 */
	public synchronized User getOneStrangerByName(String name, boolean create, String serverId, boolean saveInDb) {
		String strJid;
		if (TextUtils.isEmpty(name)) {
			ActivityUtils.logException(new Exception("check invoke stack-user name is null"));
			return null;
		}
		if (name.contains("@")) {
			strJid = name;
		} else {
			// A bare name is completed with getStrJid, so an empty serverId means the home domain.
			strJid = getStrJid(name, serverId);
		}
		if (TextUtils.isEmpty(strJid)) {
			Logger.w("UserManager", "jid is null,check u:" + name + ",s id:" + serverId);
			new Exception("check invoke stack jid is null,u:" + name + ",s id:" + serverId).printStackTrace();
			return null;
		}
		// The first call loads the whole strangers table. This method is synchronized, so that
		// load runs under the manager's lock, and re-entry from buildStrangerFromCursor is
		// allowed.
		User user = getStrangersMap().get(strJid);

		if (user == null && create) {
			user = new User();
			//默认使用@前面的作为用户名
			user.setName(strJid.split("@")[0]);
			// The name set just above is the text before the first "@"; for example bob@host gives
			// bob.
			user.setJID(strJid);
			// Stored as passed, which may be null for home-server users.
			user.setServerId(serverId);

			// With saveInDb the caller is expected to persist the object; registration in RAM then
			// happens through addOrUpdateStrangerInRamAndDB.
			if (!saveInDb) {
				addStgIntoCheckMap(user);
				addOneStrangerIntoRam(user);
			}
		}
		return user;
	}

	public User getOneStrangerFormServer(String name, String serverId) {
		HashMap<String, User> users = getStrangerFromServer(name, serverId);
		User user = null;
		if (users != null) {
			// The reply is a map keyed by user name, looked up with the same string that was sent.
			user = users.get(name);
		}
		return user;
	}

	/**
	 * Must build the same JID string that addOneTempUser stored, because entries are keyed by its
	 * hashCode.
	 */
	public User getOneTempUser(String name, String serverId) {
		if (name == null) {
			Logger.w("UserManager", "name is null get tmp user fialed");
			return null;
		}
		String jid = getStrJid(name, serverId);
		if (jid == null)
			return null;
		return tempUserMap.get(jid.hashCode());
	}

	/**
	 * orgNodeMap must already exist; putUserIntoOrgTree creates it.
	 */
	public OrgNode getOrgNode(String id) {
		return orgNodeMap.get(id);
	}

	public Map<String, String> getPhoneContacters() {
		// Returns the live map. initPhoneContacts clears and refills this instance, and destroy()
		// sets the field to null.
		return phoneContactsMap;
	}

	/**
	 * Built once and cached. It stands for the current user, shown with the cloud nickname and no
	 * org or group data.
	 */
	public @NonNull User getPrivateCloud() {
		if (privateCloudUser == null) {
			privateCloudUser = new User();
			privateCloudUser.setName(AppConfigManager.getInstance().getUsername());
			privateCloudUser.setJID(StringUtils.getJidByName(privateCloudUser.getName()));
			privateCloudUser.setNickName(AppContext.get().getResources().getString(StringRes.ak_cloud));
			privateCloudUser.setmOrgName(null);
			privateCloudUser.setSimpleOrgName(null);
			privateCloudUser.setDetailOrgName(null);
			privateCloudUser.setmGroup(null);
		}
		return privateCloudUser;
	}

	/**
	 * The pushed value is the inverse of the stored push status.
	 */
	public List<Akeychat.UserPrivateWithBoolean> getPushSwitchList() {
		List<Akeychat.UserPrivateWithBoolean> pushSwitchList =
				new ArrayList<>();
		if (friendsMap == null) {
			Logger.w("UserManager", "contacter is null get null push status list");
			return pushSwitchList;
		}
		Iterator<String> iterator = friendsMap.keySet().iterator();

		Akeychat.UserPrivateWithBoolean.Builder builder =
				Akeychat.UserPrivateWithBoolean.newBuilder();
		while (iterator.hasNext()) {
			String name = iterator.next();
			// Keys are JIDs, so the local part is taken before comparing with "customerservice".
			if ("customerservice".equals(getNameByStrJid(name))) {
				Logger.w("UserManager", "akey xiaomi do not need caculate push status");
				continue;
			}
			User user = friendsMap.get(name);
			if (user == null) {
				Logger.w("UserManager", "sorry his(" + name + ") info is null,skit him/her");
				continue;
			}
			builder.clear();
			builder.setWithId(StringUtils.getJidByName(name));
			builder.setValue(!user.getPushStatus());
			pushSwitchList.add(builder.build());
		}
		return pushSwitchList;
	}

	public synchronized ArrayList<Object> getSelectedUserList() {
		// Never returns null; creates the list on first use.
		if (selectedUserList == null) {
			selectedUserList = new ArrayList<Object>();
		}
		return selectedUserList;
	}

	public List<User> getSelectedUsers() {
		return selectedUsers;
	}

	/**
	 * Blocking round trip; keep it off the main thread. The collector is created before sending so
	 * a fast reply cannot be missed. Returns null on no connection, send failure, an exception
	 * while waiting, or no reply within the default timeout.
	 */
	public HashMap<String, User> getStrangerFromServer(String jid, String serverId) {
		// serverId picks the target domain; a null serverId means the home domain.
		IQFromTo fromTo = getIQFromToByServerId(serverId);
		Stanza stanza = new QueryUserBasicStranger(jid, fromTo);
		QueryUserBasicStranger result = null;
		XMPPConnection connection = XmppSessionManager.getInstance().
				getConnection();
		if (connection == null) {
			Logger.w("UserManager", "connection is null query user failed");
			return null;
		}

		// Must precede sendStanza; a collector made afterwards could miss the reply.
		StanzaCollector collector = connection.
				createStanzaCollector(new StanzaIdFilter(stanza.getStanzaId()));

		try {
			connection.sendStanza(stanza);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("UserManager", "encounter excp(fail) when query user ");
			collector.cancel();
			return null;
		}

		try {
			result = (QueryUserBasicStranger) collector
					.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			collector.cancel();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("UserManager", "encounter excp(fail) whenquery user result");
			return null;
		}

		if (result == null) {
			Logger.w("UserManager", "response is null when  query user result");
			return null;
		}

		// The map may hold several users; getOneStrangerFormServer picks one by name.
		return result.getmQueryedUsers();
	}

	/**
	 * A missing or empty stored version reads as 0.
	 */
	public long getSyncInfoVersionCode(String syncType) {

		// Reads sync_ver_code as text from the sync_info row of this type; for example "17" gives
		// 17.
		String verCodeStr = getDbHelper().queryForObject((cursor, rowNum) -> cursor.getString(cursor.getColumnIndex("sync_ver_code")),
				"select * from sync_info where sync_type=?", new String[]{syncType});

		// A stored value that is not numeric makes Long.parseLong throw NumberFormatException.
		return Long.parseLong(StringUtils.isEmptyString(verCodeStr) ? "0" : verCodeStr);
	}

	//根据akid获取user
	public User getUserByAkid(String akid) {
		// Linear scan over friends only, so strangers are not searched. The first match in map
		// iteration order wins.
		for (Map.Entry<String, User> entry : friendsMap.entrySet()) {
			User user = entry.getValue();
			if (akid.equals(user.getAkeyId())) {
				return user;
			}
		}
		return null;
	}

	/*根据名字获取user*/
	public User getUserByName(String name, boolean saveInDb, String serverId) {
		// A blocking server query on every call, with no cache check first.
		User user = getOneStrangerFormServer(name, serverId);
		// A reply without JID or nickname counts as not found.
		if (user == null || user.getJID() == null || user.getNickName() == null) {
			Logger.w("UserManager", "get one user from server failed,name:" + name);
			return null;
		}
		if (saveInDb) {
			// Saved through the stranger path in RAM and DB, even when the user is a friend.
			addOrUpdateStrangerInRamAndDB(user);
		}
		return user;
	}

	//根据电话号码获取user
	public User getUserByPhone(String phone) {
		for (Map.Entry<String, User> entry : friendsMap.entrySet()) {
			User user = entry.getValue();
			// Exact string match, without the number normalization used in initPhoneContacts.
			if (phone.equals(user.getPhone())) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Same order as getUserInfoByName but without the current-user check; getOneStrangerByJid
	 * creates a stranger when none is cached.
	 */
	public @Nullable
	User getUserInfoByJid(String jid, String serverId) {
		if (jid == null) {
			Logger.w("UserManager", "jid is null ,return null user");
			return null;
		}
		User user = getFriend(jid, serverId);
		if (user != null) {
			return user;
		}
		User stranger = getOneStrangerByJid(jid, serverId);
		if (stranger != null) {
			return stranger;
		}
		// Reached only when the stranger lookup returned null, that is when no JID could be built.
		String name = getUserNameByJid(jid);

		if (name != null) {
			user = getUserByName(name, true, serverId);
		}
		return user;
	}

	/**
	 * Lookup order: the current user, friends, cached or newly created stranger, then a blocking
	 * server query. Because the stranger lookup creates objects, the server query is reached only
	 * when a JID cannot be built.
	 */
	public User getUserInfoByName(String userNameOrJid, String serverId) {
		if (TextUtils.isEmpty(userNameOrJid)) {
			Logger.w("UserManager", "user name is null pls check your code");
			return null;
		}
		String jid;
		if (userNameOrJid.contains("@")) {
			jid = userNameOrJid;
		} else {
			jid = getStrJid(userNameOrJid, serverId);
		}
		if (jid == null) {
			Logger.w("UserManager", "jid is null");
			return null;
		}
		// The current user is matched before friends, so a self entry in friendsMap is not reached
		// from here.
		if (userMe != null && jid.equals(userMe.getJID())) {
			return userMe;
		}
		User user = null;
		// The original string, not jid, is passed on; getFriend and getOneStrangerByName build the
		// JID themselves.
		user = getFriend(userNameOrJid, serverId);
		if (user != null) {
			return user;
		}
		user = getOneStrangerByName(userNameOrJid, true, serverId, false);
		if (user != null) {
			Logger.i("UserManager", "return user info in strangers br.");
			return user;
		}
		String name = getUserNameByJid(userNameOrJid);

		if (name != null) {
			user = getUserByName(name, true, serverId);
		}
		return user;
	}


	/**
	 * saveInDB is passed as the create flag of getOneStrangerByName, so false returns null for
	 * unknown strangers instead of creating one.
	 */
	@Nullable
	public User getUserInfoByName(String userNameOrJid, boolean local,
	                              boolean saveInDB, String serverId) {
		if (userNameOrJid == null) {
			return null;
		}
		// getStrJid rewrites the domain, so a JID from another server passed with a null serverId
		// is checked against the home domain.
		String jid = getStrJid(userNameOrJid, serverId);
		if (jid == null) {
			Logger.w("UserManager", "jid is null");
			return null;
		}
		User user = null;
		if (friendsMap != null) {
			user = getFriend(userNameOrJid, serverId);
		}
		if (user != null) {
			return user;
		}
		// Expects userMe to be set; it is dereferenced without a null check.
		if (jid.equals(userMe.getJID())) {
			return getUserMe();
		}
		// saveInDB decides creation. The final false means a created object is registered in RAM.
		user = getOneStrangerByName(userNameOrJid, saveInDB, serverId, false);
		if (user != null) {
			return user;
		}
		// When nothing is found, local=true falls back to a blocking server query and saves the
		// result; local=false returns null.
		return local ? getUserByName(getUserNameByJid(userNameOrJid), true, serverId) : user;
	}

	public ArrayList<User> getUserListByNameList(ArrayList<String> userList) {
		ArrayList<User> userLists = new ArrayList<>();
		if (userList == null) {
			return userLists;
		}
		String userName;
		User item = null;
		for (int i = 0; i < userList.size(); i++) {
			userName = userList.get(i);
			// local and saveInDB are both false: only cached friends, the current user and
			// existing strangers are found, no server query is made, and a null serverId resolves
			// on the home server.
			item = getUserInfoByName(userName, false, false, null);
			if (item == null) {
				Logger.w("UserManager", "user is null:" + userList.get(i));
				continue;
			} else {
				userLists.add(item);
			}
		}

		return userLists;
	}

	/**
	 * Falls back first to the database, then to a bare object built from the configured username.
	 * It still returns null when that username is empty.
	 */
	public User getUserMe() {
		if (userMe == null) {
			Logger.w("UserManager", "userme is null,get from db");
			userMe = getLocalUserMe(AppConfigManager.getInstance().getUsername());
		}

		if (userMe == null) {
			String currentName = AppConfigManager.getInstance().getUsername();
			if (!StringUtils.isEmptyString(currentName)) {
				userMe = new User();
				userMe.setName(currentName);
				userMe.setJID(StringUtils.getJidByName(currentName));
			}
		}

		return userMe;
	}

	/**
	 * Returns the text before the first "@", or the whole string when there is none; jidName must
	 * not be null.
	 */
	public String getUserNameByJid(String jidName) {
		String[] nameParts = jidName.split("@");

		return nameParts[0];
	}

	public ArrayList<UserSelectListener> getUserSelectListeners() {
		return userSelectListeners;
	}

	public ConcurrentHashMap<String, User> getmFriendsMap() {
		return friendsMap;
	}

	/**
	 * Returns a new object that is not registered anywhere. The JID starts on the home domain and
	 * is replaced by the serverId-based JID when one is present.
	 */
	public User inflateFriend(Akeychat.UserPublicSyncResponse userPublicSyncResponse) {
		if (userPublicSyncResponse == null) {
			return null;
		}

		//注意这里user实例化新的实体就可以
		User user = new User();
		// Without a has-check, a message that lacks the field gives the protobuf default value.
		user.setVersionCode(userPublicSyncResponse.getVersioncode());
		String serverId = userPublicSyncResponse.getServerId();

		if (userPublicSyncResponse.hasUsername()) {
			user.setName(userPublicSyncResponse.getUsername());
			user.setJID(UserManager.getJidByName(user.getName()));
		}
		if (!TextUtils.isEmpty(serverId)) {
			//根据server id获取jid
			user.setJID(getStrJid(userPublicSyncResponse.getUsername(), serverId));
		}

		if (userPublicSyncResponse.hasNickname()) {
			user.setNickName(userPublicSyncResponse.getNickname());
		}
		if (userPublicSyncResponse.hasSex()) {

			user.setGender(userPublicSyncResponse.getSex().toString());
		}
		if (userPublicSyncResponse.hasRemark()) {

			user.setRemark(userPublicSyncResponse.getRemark());
		}
		if (userPublicSyncResponse.hasRegion()) {

			user.setRegion(userPublicSyncResponse.getRegion());
		}
		if (userPublicSyncResponse.hasPhotoThumbUrl()) {

			user.setHeadImgThumb(userPublicSyncResponse.getPhotoThumbUrl());
		}
		if (userPublicSyncResponse.hasPhotoOriginalUrl()) {

			user.setHeadImgOrignal(userPublicSyncResponse.getPhotoOriginalUrl());
		}
		if (userPublicSyncResponse.hasBindingId()) {

			user.setBindingID(userPublicSyncResponse.getBindingId());
		}
		if (userPublicSyncResponse.hasPublicKey()) {

			user.setPublicKey(userPublicSyncResponse.getPublicKey());
		}
		if (userPublicSyncResponse.hasAppPlt()) {

			user.setmPlatform(userPublicSyncResponse.getAppPlt().toString());
		}
		if (userPublicSyncResponse.hasAppVer()) {

			user.setAppVer(userPublicSyncResponse.getAppVer());
		}
		if (userPublicSyncResponse.hasShowPhoneSwitch()) {

			user.setShowPhoneNumber("" + userPublicSyncResponse.getShowPhoneSwitch());
		}
		if (userPublicSyncResponse.hasAkeyid()) {

			user.setAkeyId(userPublicSyncResponse.getAkeyid());
		} else {

			Logger.w("UserManager", "no akey id:" + user.getName());
		}
		if (userPublicSyncResponse.hasPasscode()) {

			user.setPasscodeSwitch(userPublicSyncResponse.getPasscode());
		}
		if (userPublicSyncResponse.hasScreenshotPunish()) {

			user.setScreenShotPunish(userPublicSyncResponse.getScreenshotPunish());
		}
		if (userPublicSyncResponse.hasDepartmentId()) {

			user.setmDepartment(userPublicSyncResponse.getDepartmentId());
			// false: org names are filled from OrganizationManager, but this unregistered object
			// stays out of the org tree.
			inflateUserDepartmentInfoAfterSetDepartmentId(user, false);
		}
		if (userPublicSyncResponse.hasGroup()) {

			user.setmGroup(userPublicSyncResponse.getGroup());
		}
		if (userPublicSyncResponse.hasSortNumber()) {

			user.setmSortNumber(userPublicSyncResponse.getSortNumber());
		}
		if (userPublicSyncResponse.hasPublicKeyBundle()) {

			user.setmPubKeyBundle(userPublicSyncResponse.getPublicKeyBundle());
		}
		if (userPublicSyncResponse.hasDuty()) {

			user.setDuty(userPublicSyncResponse.getDuty());
		}

		if (userPublicSyncResponse.hasLabel()) {

			user.setLabel(userPublicSyncResponse.getLabel());
			user.formatLabels();
		}
		return user;
	}

	// 当前用户的department 已经具备,现在由塞入部门信息.
	public void inflateUserDepartmentInfoAfterSetDepartmentId(User user, boolean updateOrgTree) {
		if (user == null) {
			Logger.w("UserManager", "null user");
			return;
		}
		// A department id of 0 or below counts as none: org names are not cleared and the tree is
		// not touched.
		if (user.getmDepartment() <= 0) {
			return;
		}
		OrganizationInfo organizationInfo = OrganizationManager.getInstance().getOrganizationById(Long.toString(user.getmDepartment()));
		// An unknown department leaves the org names as they were, but the tree is still rebuilt
		// below.
		if (organizationInfo != null) {
			user.setmOrgName(organizationInfo.getOrgDisplayName());
			user.setSimpleOrgName(organizationInfo.getSimpleOrgDisplayName());
			user.setDetailOrgName(organizationInfo.getDetailOrgName());
		}

		if (updateOrgTree) {
			//如果更新树形节点,我们要重新更新联系人树形目录
			removeOrgNodeRecursively(user.getJID());
			// Runs after removeOrgNodeRecursively has dropped the old node and any department
			// nodes left without children, so a move between departments does not leave the old
			// branch behind.
			putUserIntoOrgTree(user);
		}
	}

	/**
	 * orgNodeMap must already exist.
	 */
	private void putOrgNode(String id, OrgNode node) {
		orgNodeMap.put(id, node);
	}

	/**
	 * Walks from a department up through its parents, creating or updating one node per
	 * department. A department whose id equals its parentId stops the walk. Otherwise it stops
	 * only at a parent id that OrganizationManager cannot resolve.
	 */
	private void refreshOrgNode(String departmentId) {

		OrganizationInfo organizationInfo = OrganizationManager.getInstance().getOrganizationById(departmentId);
		OrgNode node = null;
		if (organizationInfo != null) {
			node = getOrgNode(organizationInfo.getmId());
			if (node == null) {
				// The node is registered under organizationInfo.getmId() and later looked up by
				// that key.
				node = new OrgNode(departmentId);
				putOrgNode(organizationInfo.getmId(), node);
			}
			node.setmName(organizationInfo.name);
			// The parent is read from the org data on each refresh, so a moved department is
			// linked again under its new parent.
			node.mParentId = organizationInfo.parentId;
			node.setmPriority(organizationInfo.getmPriority());
			if (organizationInfo.id != null && organizationInfo.id.equals(organizationInfo.parentId)) {
				Logger.w("UserManager", "illegal node tree stop it");
				return;
			}
			if (!TextUtils.isEmpty(organizationInfo.parentId) || !"0".equals(organizationInfo.parentId))
				refreshOrgNode(organizationInfo.parentId);
		}
	}

	public void initDbhelper(DatabaseHelper dbhelper) {
		// Sets the shared static helper. Until then getDbHelper() falls back to
		// DatabaseHelper.getDataBaseHelper(), while methods that check the field itself, such as
		// insert, updateInDb and the batch work, write nothing.
		dbHelper = dbhelper;
	}

	/**
	 * Clears the friends map and reloads it from the database, skipping the current user. The
	 * "customerservice" entry comes from its own table and is added last. checkUserMe runs first
	 * so the current user is known before loading.
	 */
	public void initLocalFriends() {
		if (friendsMap != null) {
			friendsMap.clear();
		} else {
			friendsMap = new ConcurrentHashMap<String, User>();
		}
		checkUserMe();
		List<User> loadedInfo = loadContacts();
		if (loadedInfo != null) {
			for (User user : loadedInfo) {
				// Compared with the user name, not the JID, so a friend on another server with the
				// same user name is skipped too.
				String usrname = AppConfigManager.getInstance().getUsername();
				if (!usrname.equals(user.getName())) {

					addOneUserIntoContacters(user);
				}
			}
			Logger.i("UserManager", "load friends count:" + loadedInfo.size());
		} else {
			Logger.i("UserManager", "load empty friends list");
		}

		User user = getAKeyAssistantFromDb();
		if (user != null) {
			// Added after the contacts, so its JID key replaces any contacts entry with the same
			// JID.
			addOneUserIntoContacters(user);
		}
	}

	public void initLocalStrangers() {
		// Forces the lazy load of the strangers table now instead of at the first lookup.
		getStrangersMap();
	}


	/**
	 * Rebuilds a map from normalized number to display name. Dashes, spaces and every "+86" are
	 * removed, for example "+86 123-4567" becomes "1234567". A later contact with the same
	 * normalized number overwrites the earlier name. A failed query leaves the map empty.
	 */
	public void initPhoneContacts() {
		Logger.d("UserManager", "init phone  start on " + TimeUtils.getCurDateStr());
		// The same map instance is cleared and refilled, so holders of getPhoneContacters see the
		// rebuild.
		if (phoneContactsMap != null) {
			phoneContactsMap.clear();
		} else {
			phoneContactsMap = new HashMap<>();
		}
		// Readers that lock on the same map wait until the rebuild finishes.
		synchronized (phoneContactsMap) {
			ContentResolver resolver = AppContext.get().getContentResolver();
			Cursor phoneCursor = null;
			try {
				// Needs the contacts permission on Android. A refused or failed query is caught,
				// and the map stays empty.
				phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					String number = phoneCursor.getString(1);
					// Numbers that are empty or only whitespace are skipped. Names are not checked
					// and may be null.
					if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(number.trim())) {
						String name = phoneCursor.getString(0);
						if (number.contains("-")) {
							number = number.replace("-", "");
						}
						if (number.contains(" ")) {
							number = number.replace(" ", "");
						}
						if (number.contains("+86")) {
							number = number.replace("+86", "");
						}
						phoneContactsMap.put(number, name);
					}
				}
				phoneCursor.close();
			}
			Logger.i("UserManager", "init phone  end on " + TimeUtils.getCurDateStr());
		}

	}

	/**
	 * 数据库里插入记录
	 */
	public long insert(String tableName, ContentValues values) {

		// Checks the field, not getDbHelper(), so nothing is written until a helper has been set;
		// -1 reports that case.
		if (dbHelper != null) {
			return getDbHelper().insert(tableName, values);
		}
		Logger.w("UserManager", "db helper is null,insert failed");
		return -1;
	}

	/**
	 * jid is compared with the roster entry's local part, so pass a bare user name. Returns
	 * whether that entry's subscription is still pending.
	 */
	public boolean isAddedUser(String jid) {
		if (jid == null) {
			Logger.w("UserManager", "jid is null");
			return false;
		}

		// Needs a logged-in session, because the roster is used without a null check.
		Iterator<RosterEntry> it = XmppSessionManager.getInstance().getRoster()
				.getEntries().iterator();
		while (it.hasNext()) {
			RosterEntry entry = (RosterEntry) it.next();
			if (jid.equals(entry.getJid().getLocalpartOrNull().toString())) {
				// The first entry whose local part matches decides, even when other servers have
				// the same user name.
				return entry.isSubscriptionPending();
			}
		}
		return false;
	}

	public boolean isDesktopOnLine(String userJid) {
		// 搜索是否有desktop. 前缀
		if (TextUtils.isEmpty(userJid)) {
			return false;
		}

		ArrayList<Resourcepart> resourceParts;
		synchronized (resourcesByJid) {
			// Copied under the lock, as in getAvailablePlatform.
			resourceParts = resourcesByJid.get(getBareJid(userJid));
			if (resourceParts != null) {
				resourceParts = new ArrayList<>(resourceParts);
			}
		}

		if (resourceParts == null) {
			return false;
		}

		boolean isDesktopOnLine = false;
		for (Resourcepart res : resourceParts) {
			// A resource beginning "desktop." counts. The loop does not stop at the first hit, and
			// the result is the same either way.
			if (res.toString().startsWith("desktop.")) {
				isDesktopOnLine = true;
			}
		}

		return isDesktopOnLine;
	}

	public boolean isMyDesktopOnLine() {
		String jid = null;
		// getUserMe may load or create the current user; without a JID the answer is false.
		User u = getUserMe();
		if (u != null)
			jid = u.getJID();
		if (jid != null) {
			return isDesktopOnLine(jid);
		}
		return false;
	}

	//判断用户是否是好友
	public boolean isMyFriend(String idOrJidName, String serverId) {
		if (TextUtils.isEmpty(idOrJidName)) {
			Logger.w("UserManager", "name is empty:" + idOrJidName);
			return false;
		}
		//联系人表里的主键是JID
		String jid = idOrJidName;
		if (!idOrJidName.contains("@")) {
			// A bare name is completed with serverId before the key lookup.
			jid = AppConfigManager.getInstance().getJidByServerId(idOrJidName, serverId);
		}
		if (jid != null && friendsMap.containsKey(jid)) {
			return true;
		} else {
			//判断是否为好友的电话号码。
			for (Map.Entry<String, User> entry : friendsMap.entrySet()) {
				User user = entry.getValue();
				// Fallback scan: the argument is also compared with each friend's phone, so a
				// friend's phone number string counts as a friend.
				if (idOrJidName.equals(user.getPhone())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Any JID containing "_" is never treated as the current user. Otherwise only the local part
	 * is compared with the configured username.
	 */
	public boolean isUserMebyJID(String jid) {
		if (TextUtils.isEmpty(jid) || jid.contains("_")) {
			return false;
		}
		try {
			String name = jid.split("@")[0];
			if (AppConfigManager.getInstance().getUsername().equals(name)) {
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Selection is matched by name, not identity. Groups use their simple name, and any type other
	 * than Group or GroupUser is cast to User.
	 */
	public boolean isUserSelected(Object selectedUser) {
		String selectedUserName = "";
		if (selectedUser != null && selectedUserList != null) {
			if (selectedUser instanceof Group) {
				selectedUserName = ((Group) selectedUser).getSimpleName();
			} else if (selectedUser instanceof GroupUser) {
				selectedUserName = ((GroupUser) selectedUser).getName();
			} else {
				selectedUserName = ((User) selectedUser).getName();
			}
			for (Object obj : selectedUserList) {
				if (obj != null) {
					String name = "";
					if (obj instanceof Group) {
						name = ((Group) obj).getSimpleName();
					} else if (obj instanceof GroupUser) {
						name = ((GroupUser) obj).getName();
					} else {
						name = ((User) obj).getName();
					}
					if (name.equals(selectedUserName)) {
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 这个函数需要在组织机构数据更新之后调用,检查每个user(陌生人,联系人).如果出现groupid在组织机构里找不到
	 */
	public void notifyOrganizationsDataSetUpdated() {
		clearOrgNodes();
		//check userMe first
		User current = getUserMe();
		// The current user gets only org names. It is not placed in the org tree, and department 0
		// is looked up like any other id.
		String currentId = Long.toString(current.getmDepartment());
		OrganizationInfo currentInfo = OrganizationManager.getInstance().getOrganizationById(currentId);
		if (currentInfo != null) {
			current.setmOrgName(currentInfo.getOrgDisplayName());
			current.setSimpleOrgName(currentInfo.getSimpleOrgDisplayName());
			current.setDetailOrgName(currentInfo.getDetailOrgName());
		}
		ConcurrentMap contacter = UserManager.getInstance().getmFriendsMap();
		String did;
		if (contacter != null) {
			for (Map.Entry<String, User> userEntry : ((Map<String, User>) contacter).entrySet()) {
				User oneUser = userEntry.getValue();
				if (oneUser != null) {
					// Friends with department 0 or below keep their user node and their names.
					if (oneUser.getmDepartment() >= 1) {
						did = Long.toString(oneUser.getmDepartment());
						OrganizationInfo organizationInfo = OrganizationManager.getInstance().getOrganizationById(did);
						// A friend whose department is no longer known keeps its old user node and
						// old org names.
						if (organizationInfo == null) {
							continue;
						}
						// Rebuilds the department nodes that clearOrgNodes dropped, walking up
						// from this friend's department.
						UserManager.getInstance().putUserIntoOrgTree(oneUser);
						oneUser.setmOrgName(organizationInfo.getOrgDisplayName());
						oneUser.setSimpleOrgName(organizationInfo.getSimpleOrgDisplayName());
						oneUser.setDetailOrgName(organizationInfo.getDetailOrgName());
					}
				}
			}
		}
		ConcurrentMap<String, User> strangersMap
				= UserManager.getInstance().getStrangersMap();
		if (strangersMap != null) {
			for (Map.Entry<String, User> userEntry : strangersMap.entrySet()) {
				User oneUser = userEntry.getValue();
				if (oneUser != null) {
					// Strangers get org names only; they are not put into the org tree.
					did = Long.toString(oneUser.getmDepartment());
					OrganizationInfo organizationInfo = OrganizationManager.getInstance().getOrganizationById(did);
					if (organizationInfo == null) {
						continue;
					}
					oneUser.setmOrgName(organizationInfo.getOrgDisplayName());
					oneUser.setSimpleOrgName(organizationInfo.getSimpleOrgDisplayName());
					oneUser.setDetailOrgName(organizationInfo.getDetailOrgName());
				}
			}

		}
	}

	/**
	 * Emits one QueryDepartmentStanza whose items are the child departments of id followed by the
	 * users directly in id. The counts are adjusted from the raw response. Example: server
	 * totalCount 10, child departments with counts 3 and 4, and 5 users returned give totalCount
	 * 10+3+4 = 17 and count 3+4+5 = 12. All returned users are counted, even ones the filter below
	 * drops.
	 */
	public Observable<QueryDepartmentStanza> queryDepartment(long id, int page, int count, boolean queryUser) {
		// All blocking work runs when the Observable is subscribed, on the subscriber's thread.
		return Observable.create(emitter -> {
			Stanza stanza = new QueryDepartmentStanza(id, page, count, queryUser);
			QueryDepartmentStanza result = null;
			XMPPConnection connection = XmppSessionManager.getInstance().
					getConnection();
			if (connection == null) {
				Logger.w("UserManager", "connection is null query public user failed");
				// No connection is reported as an error, not as an empty page.
				emitter.onError(new RuntimeException("bad network"));
				return;
			}

			StanzaCollector collector = connection.
					createStanzaCollector(new StanzaIdFilter(stanza.getStanzaId()));

			try {
				connection.sendStanza(stanza);
			} catch (Exception e) {
				collector.cancel();
				emitter.onError(e);
				Logger.w("UserManager", "encounter excp(fail) when query public user ");
				return;
			}

			try {
				result = (QueryDepartmentStanza) collector
						.nextResult(SmackConfiguration.getDefaultReplyTimeout());
				collector.cancel();
			} catch (Exception e) {
				// A failure while waiting is only logged; result stays null and the TIMEOUT error
				// below is emitted.
				e.printStackTrace();
				Logger.w("UserManager", "encounter excp(fail) when query public user result");
			}

			if (result == null) {
				emitter.onError(new IQException(IQException.TIMEOUT));
				return;
			}
			Akeychat.PublicUserDepartmentResponse response = result.getmResponse();
			List<Akeychat.Department> departments = response.getDepartmentList();
			long totalCount = response.getTotalCount();
			int realCount = 0;
			List<Object> list = new ArrayList<Object>();
			// Departments kept for this page, used below to fill org names onto the returned
			// users.
			Map<String, OrganizationInfo> organizationInfoMap = new HashMap<>(20);
			if (departments != null) {//部门集合

				for (Akeychat.Department department : departments) {//部门自身信息构建
					String departmentId = department.getDepartmentId() + CommStrings.getEmptyString();
					OrganizationInfo organizationInfo = OrganizationManager.getInstance().getOrganizationById(departmentId);
					if (organizationInfo == null) {
						organizationInfo = new OrganizationInfo();
					}
					// These fields are written into the OrganizationInfo held by
					// OrganizationManager, when one exists, before the parent check. Departments
					// skipped by the check below still update that shared object.
					organizationInfo.id = departmentId;
					organizationInfo.count = department.getCount();
					organizationInfo.parentId = department.getParentDepartmentId() + CommStrings.getEmptyString();
					organizationInfo.name = department.getName();
					organizationInfo.setmPriority(department.getPriority());
					organizationInfo.setVirtual(department.getIsVirtual());
					// A department whose parent is not id is skipped here and not counted.
					if (department.getParentDepartmentId() != id) {
						continue;
					}

					organizationInfoMap.put(organizationInfo.id, organizationInfo);
					organizationInfo.setExpanded(false);
					realCount += department.getCount();
					totalCount += department.getCount();
					list.add(organizationInfo);
				}
			}

			List<Akeychat.StrangerInfo> users = response.getPublicUserListList();//联系人集合
			for (Akeychat.StrangerInfo userPublic : users) {
				if (userPublic != null) {
					// needSave=false means the stranger objects are created and registered in the
					// RAM maps.
					User user = generateAStranger(userPublic, false, null);
					// A user's org names are filled only from departments returned in this page.
					// Users in other departments keep what generateAStranger set.
					OrganizationInfo organizationInfo = organizationInfoMap.get(user.getmDepartment() + CommStrings.getEmptyString());
					if (organizationInfo != null) {
						user.setSimpleOrgName(organizationInfo.getSimpleOrgDisplayName());
						user.setDetailOrgName(organizationInfo.getDetailOrgName());
						user.setmOrgName(organizationInfo.getOrgDisplayName());
					}
					realCount += 1;
					list.add(user);
				}
			}
			// Second pass: a department stays only if its parentId parses to id, a user only if
			// its department equals id. parentId must be numeric text here, or Long.parseLong
			// throws inside the emitter.
			Iterator<Object> it = list.iterator();
			while (it.hasNext()) {
				Object temp = it.next();
				if (temp instanceof OrganizationInfo) {
					if (id != Long.parseLong(((OrganizationInfo) temp).getmParentId())) {
						it.remove();
					}
				} else if (temp instanceof User) {
					if (id != ((User) temp).getmDepartment()) {
						it.remove();
					}
				}
			}
			// The adjusted total goes both through the setter and into the public field.
			result.setmTotalCount(totalCount);
			result.count = realCount;
			result.totalCount = totalCount;
			result.items = list;
			emitter.onNext(result);
			emitter.onComplete();
		});

	}

	/**
	 * Blocking. A failed send is only logged, so the call then waits out the full reply timeout
	 * before returning null. An error reply also returns null. serverId is stamped onto every
	 * returned user, even when it is null.
	 */
	public PublicUserPage queryPublicUser(String key, int type, int page, Boolean returnTotal, String serverId) {
		PublicUserPage result = new PublicUserPage();
		// A null serverId goes to the home domain; otherwise getIQFromToByServerId picks the
		// server.
		IQFromTo fromTo = serverId == null ? getIQFromTo() : getIQFromToByServerId(serverId);
		Stanza stanza = new QueryPublicUserStanza(key, type, page, returnTotal, fromTo);
		QueryPublicUserStanza returnFromServer = null;
		XMPPConnection connection = XmppSessionManager.getInstance().
				getConnection();
		if (connection == null) {
			Logger.w("UserManager", "connection is null query public user failed");
			return null;
		}

		StanzaCollector collector = connection.
				createStanzaCollector(new StanzaIdFilter(stanza.getStanzaId()));

		try {
			connection.sendStanza(stanza);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("UserManager", "encounter excp(fail) when query public user ");
		}

		try {
			returnFromServer = (QueryPublicUserStanza) collector
					.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			collector.cancel();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("UserManager", "encounter excp(fail) when query public user result");
		}

		if (returnFromServer == null) {
			Logger.w("UserManager", "encounter excp (no resp) when send public user info.");
			return null;
		} else if (returnFromServer.getError() != null) {
			Logger.w("UserManager", "encounter excp (err code) when send public user info." + returnFromServer.getError().toString());
			return null;
		}

		// totalCount and users come straight from the reply; nothing is cached or saved here.
		result.totalCount = returnFromServer.getTotalCount();
		Logger.i("UserManager", "total address book count:" + result.totalCount);
		result.publicUsers = returnFromServer.getPublicUsers();
		if (result.publicUsers != null) {
			for (User u : result.publicUsers) {
				u.setServerId(serverId);
			}
		}
		return result;
	}

	/**
	 * The target server is chosen from the first name only, so all names must belong to the same
	 * server. An empty list or bare names query the home server.
	 */
	public Observable<List<User>> queryStrangerUser(List<String> names) {
		IQFromTo fromTo;
		if (names.size() > 0 && names.get(0).contains("@")) {
			fromTo = getIQFromToByServerId(AppConfigManager.getInstance().getServerIdByJid(names.get(0)));
		} else {
			fromTo = getIQFromTo();
		}
		QueryStrangerUser request = new QueryStrangerUser(names, fromTo);
		// A reply of another type, such as an error IQ, surfaces as SERVER_INTERNAL_ERR.
		return XmppSessionManager.getInstance().sendIQWithRx(request).flatMap(stanza -> Observable.<List<User>>create(emitter -> {
			if (stanza instanceof QueryStrangerUser) {
				QueryStrangerUser result = (QueryStrangerUser) stanza;
				emitter.onNext(result.getPublicUsers());
				emitter.onComplete();
			} else {
				Logger.w("UserManager", "illegal pack");
				emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
			}
		}));
	}

	/**
	 * 功    能:根据akeyId查询用户信息
	 * 函数名称:queryUserFromServer
	 * 参数说明:
	 *
	 * @param akeyId
	 * @return
	 */
	public User queryUserFromServer(String akeyId) {
		User user = null;
		XMPPConnection connection = XmppSessionManager
				.getInstance().getConnection();
		if (connection == null) {
			Logger.w("UserManager", "connection is null query user failed");
			return null;
		}
		AsimIdLookup returnFromServer = null;
		Stanza stanza = new AsimIdLookup(akeyId);
		// The collector is created before sending, as in the other blocking queries.
		StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(stanza.getStanzaId()));
		try {
			connection.sendStanza(stanza);
			returnFromServer = (AsimIdLookup) collector
					.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			collector.cancel();
			if (returnFromServer == null) {
				Logger.w("UserManager", "server_unavaiable");
				return null;
			}
			List<AsimIdAndPhone> stgInfos = returnFromServer.getAsimIdAndPhoneNumbers();
			if (stgInfos != null && stgInfos.size() > 0) {
				for (int i = 0; i < stgInfos.size(); i++) {
					String name = stgInfos.get(i).getmName();
					String aid = stgInfos.get(i).getmAsimId();
					// Every entry is checked; if several carry this akey id, the last match wins.
					if (aid != null && aid.equals(akeyId)) {
						//找到了这个陌生人
						if (isMyFriend(name, null)) {
							//看看是不是好友
							user = getFriend(StringUtils.getJidByName(name), null);
						} else {
							// Friends come from the cache. Only a non-friend who is not the
							// current user costs a second blocking server query.
							if (getUserMe().getName().equals(name)) {
								//还有可能是我自己
								user = getUserMe();
							} else {
								//就去看他是不是陌生人
								user = getOneStrangerFormServer(name, null);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			//发生异常未找到用户
			Logger.w("UserManager", "not find user");
		}
		// Null when no entry matched, on timeout, or when the lookup threw.
		return user;
	}

	/**
	 * Blocking IQ. The returned bundle is also stored on the cached user and persisted, to
	 * contacts for friends and to strangers otherwise, on the DB worker.
	 */
	public Akeychat.E2EKeysPublicBundle queryUserPublicKeyBundle(String username, String serverId) {
		long beginTime = System.currentTimeMillis();
		Stanza stanza;
		try {
			IQFromTo fromTo = getIQFromToByServerId(serverId);
			// sendIQDirectly returns the reply stanza; any exception it throws returns null.
			stanza = XmppSessionManager.getInstance().sendIQDirectly(new QueryKeyBundleStanza(username, fromTo));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("UserManager", "query key bundle failed");
			return null;
		}
		if (stanza instanceof QueryKeyBundleStanza) {
			Akeychat.FriendE2EKeyBundleQueryResponse response = ((QueryKeyBundleStanza) stanza).getProtoResponse();
			// getUserInfoByName may create a stranger for an unknown user, so the bundle is stored
			// on a cached object whenever a JID can be built.
			User user = getUserInfoByName(username, serverId);
			if (user != null) {
				user.setmPubKeyBundle(response.getKeybundle());
				// Friends are saved to contacts with every column, others to the strangers table.
				if (isMyFriend(username, serverId)) {
					saveOrUpdateUserInfoInDBWithWorker(user);
				} else {
					saveStrangerIntoDB(user);
				}
			}
			return response.getKeybundle();
		}
		Logger.w("UserManager", "can't get friend: " + username + "'s key bundle," +
				"time diff:" + (System.currentTimeMillis() - beginTime));
		return null;
	}

	public void registerUserSelectListener(UserSelectListener mUserSelectListener) {
		if (userSelectListeners == null) {
			userSelectListeners = new ArrayList<>();
		}
		// Not deduplicated, so the same listener can be registered twice.
		userSelectListeners.add(mUserSelectListener);
	}

	/**
	 * The strangers map is keyed by JID, so pass the JID despite the parameter name.
	 */
	public void removeOneStrangerFromRam(String userName) {
		if (TextUtils.isEmpty(userName)) {
			Logger.w("UserManager", "user name is empty,do not delete stranger");
			return;
		}
		// RAM only; the strangers table keeps the row until deleteOneStrangerFromDB.
		getStrangersMap().remove(userName);
	}

	/**
	 * 是否在被选中列表删除指定的user
	 *
	 * @param user:要选中的用户对象.User/GroupUser/Group
	 */
	public void removeSelectedUser(Object user) {
		if (selectedUserList == null || user == null) {
			return;
		}
		//尝试对象相等
		if (selectedUserList.remove(user)) {
			return;
		}

		// Reached when no element equals user. The loop below matches by name and removes at most
		// one element.
		int oldSize = selectedUserList.size();
		//再尝试name相等
		String name = "";
		// A type other than User or GroupUser is cast to Group here, while isUserSelected casts
		// such types to User.
		if (user instanceof User) {
			name = ((User) user).getName();
		} else if (user instanceof GroupUser) {
			name = ((GroupUser) user).getName();
		} else {
			name = ((Group) user).getSimpleName();
		}
		for (int i = 0; i < oldSize; i++) {
			Object current = selectedUserList.get(i);
			String userName = "";
			if (current instanceof Group) {
				userName = ((Group) current).getSimpleName();
			} else if (current instanceof GroupUser) {
				userName = ((GroupUser) current).getName();
			} else {
				userName = ((User) current).getName();
			}
			if (userName.equals(name)) {
				selectedUserList.remove(i);
				break;
			}
		}
	}

	/**
	 * Roster errors are only logged; the org-tree node and the friends entry are removed
	 * regardless. jid must be the full JID used as the friendsMap key.
	 */
	public void removeSubscriber(String jid) throws XMPPException {
		Logger.i("UserManager", "remove subscriber :" + jid);
		// The roster comes from Roster.getInstanceFor on the current connection.
		Roster rosterTemp = Roster.getInstanceFor(XmppSessionManager.getInstance()
				.getConnection());
		if (rosterTemp == null) {
			Logger.w("UserManager", "roster is null");
			return;
		}
		RosterEntry entry = null;
		try {
			entry = rosterTemp.getEntry(JidCreate.bareFrom(jid));

			// Removes only the roster entry for this bare JID; without one, no request is sent.
			if (entry != null)
				rosterTemp.removeEntry(entry);
		} catch (XmppStringprepException e) {
			e.printStackTrace();
		} catch (SmackException.NotLoggedInException e) {
			e.printStackTrace();
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		removeOrgNodeRecursively(jid);
		friendsMap.remove(jid);
	}

	private void removeOrgNode(String id) {
		orgNodeMap.remove(id);
	}

	/**
	 * 删除一个节点,父节点没有其他子节点时向上递归删除
	 */
	private void removeOrgNodeRecursively(String id) {
		if (orgNodeMap == null) {
			return;
		}
		OrgNode target = getOrgNode(id);
		removeOrgNode(id);
		if (target != null) {
			// Siblings are counted after the removal. A parent left with no children is removed
			// too, and so on up the chain until a parent still has a child or has no node.
			// Example: the only user in department 5 under department 1, which has other children,
			// removes node 5 and stops at 1.
			List<OrgNode> brotherList = getChildOrgNodes(target.mParentId);
			if (brotherList == null || brotherList.size() == 0) {
				removeOrgNodeRecursively(target.mParentId);
			}
		}
	}

	/**
	 * Returns an empty list, never null.
	 */
	private List<OrgNode> getChildOrgNodes(String parentId) {
		List<OrgNode> children = new ArrayList<>();
		if (parentId != null && orgNodeMap != null) {
			for (Map.Entry<String, OrgNode> entry : orgNodeMap.entrySet()) {
				OrgNode node = entry.getValue();
				// A null mParentId on a node simply does not match.
				if (parentId.equals(node.mParentId)) {
					children.add(node);
				}
			}
		}
		return children;
	}

	/**
	 * Expects the JID key. The org-tree node and the saved draft are removed even when friendsMap
	 * is null.
	 */
	public void removeUserFromRAM(String userNameOrJid) {
		if (userNameOrJid == null) {
			return;
		}
		removeOrgNodeRecursively(userNameOrJid);

		Map<String, CharSequence> savedContents = TempSaveManager.getInstance().getTempSaveMapList();
		if (savedContents != null) {
			// Drafts are keyed by JID too, so the saved draft of this chat is dropped.
			savedContents.remove(userNameOrJid);
		}
		if (friendsMap == null) {
			return;
		}
		friendsMap.remove(userNameOrJid);
	}

	/**
	 * This only builds and stores a cold Observable. Nothing is sent until checkRequestAddFriend
	 * subscribes to it after the app is online. The same stanza and collector are reused for every
	 * try, so a late reply to an earlier send is still caught.
	 */
	public void requestAutoAddFriend(String descInfo, String src, String target) {
		Logger.i("UserManager", "check auto add friend,add user:" + descInfo);
		autoAddFriendObservable = Observable.create(e -> {
			Logger.i("UserManager", "check time:" + System.currentTimeMillis() + "," + Thread.currentThread().getName());
			XMPPConnection connection = XmppSessionManager
					.getInstance().getConnection();
			if (connection == null) {
				Logger.w("UserManager", "connection is null send add user failed");
				e.onError(new IQException(IQException.OFFLINE));
				return;
			}
			// From and to are computed at subscription, not when the request is stored.
			IQFromTo fromTo = getIQFromTo();
			Stanza stanza = new AddFriendExtension(fromTo, descInfo,
					src, target);
			StanzaCollector collector = connection
					.createStanzaCollector(new StanzaIdFilter(stanza.getStanzaId()));
			// At most three sends in total; a reply reporting success ends the loop early.
			short tryCount = 0;
			Stanza response = null;
			AddFriendExtension result = null;
			while (true) {
				try {
					connection.sendStanza(stanza);
				} catch (Exception e1) {
					e1.printStackTrace();
					Logger.w("UserManager", "encounter excp(fail) when send add user ");
				}

				try {
					response = collector.nextResult(
							SmackConfiguration
									.getDefaultReplyTimeout());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					result = (AddFriendExtension) response;
					tryCount++;
					//未成功且未达到3次时重试
					if (tryCount < 3 && (result == null || !result.isSuccess())) {
						continue;
					}
					collector.cancel();
				} catch (Exception e1) {
					e1.printStackTrace();
					// A ClassCastException means the reply was not an AddFriendExtension (for
					// example an error IQ). It ends the stream with SERVER_INTERNAL_ERR without
					// cancelling the collector.
					if (e1 instanceof ClassCastException) {
						e.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
						return;
					}
					Logger.w("UserManager", "encounter excp(fail) when send add user result");
				}
				break;
			}

			// A non-null reply is reported as "success"; isSuccess() is used only to decide on a
			// retry.
			if (result == null) {
				e.onError(new IQException(IQException.TIMEOUT));
				return;
			} else {
				e.onNext("success");
				e.onComplete();
			}
		});
	}

	/**
	 * 安全的删除好友,这里包括友好清除这个好友产生的所有记录
	 *
	 * @param user:被删除的好友对象
	 */
	public void safeDeleteAFriend(User user) {
		if (user == null) {
			Logger.w("UserManager", "user not exist in list,delete user encounter error");
			return;
		} else {
			// The user is written into the strangers map and table first, so the user's data stays
			// available after the friend rows are removed.
			getInstance().addOrUpdateStrangerInRamAndDB(user);
		}
		// Despite its name this holds the JID, which is the key for contacts, chat history and
		// drafts.
		String nickName = user.getJID();
		String userName = user.getName();
		// Notifications are cleared by user name, while the rows below are keyed by JID.
		MessageNotifyManager.getInstance().clearIMMessageNotify(userName);
		/*
		 * 清除会话
		 */
		getInstance().delUserLocal(nickName);
		/*
		 * 清除聊天记录
		 */
		MessageManager.getInstance().delChatHisByName(nickName);
		/*
		 * 清除未读消息通知
		 */
		if (UnstableMessageManager.getIntance().getUnstableChatOwner(getInstance().
				getUserMe().getJID(), nickName) != null) {
			// When this friend had an unstable chat, all unstable messages and their notification
			// are cleared together, not only this friend's.
			MessageNotifyManager.getInstance().clearUnstableMessageNotify();
			UnstableMessageManager.getIntance().deleteAllUnstableMessage();
		}

		Map<String, CharSequence> savedContents = TempSaveManager.getInstance().getTempSaveMapList();
		if (savedContents != null) {
			savedContents.remove(nickName);
		}
		// 移除好友
		Roster roster = XmppSessionManager.getInstance().getRoster();
		// The in-memory cleanup needs both a roster entry and a friends entry. Otherwise only the
		// log line runs, and the database rows above are already gone.
		if (roster != null && roster.getEntry(getBareJid(nickName)) != null
				&& isMyFriend(nickName, null)) {//确实有这个人

			if (GroupManager.getInstance().isSomeBodyInGroups(user.getName())) {
				Logger.i("UserManager", "this guy in my room add him into stg:" + user.getName());
				//陌生人中插入这个guy
				getInstance().addOrUpdateStrangerInRamAndDB(user);
			} else {
				Logger.i("UserManager", "this guy not in my  any room:" + user.getName());
			}
			removeUserFromRAM(user.getJID());
			AppContext.sendRefreshMsgBroadcast();

			Logger.i("UserManager", "remove : " + nickName);
		} else {
			Logger.i("UserManager", "here reject(ed) jid:" + nickName);
		}

		// Runs whether or not the friend was found in the roster.
		VoIpManager.getInstance().handleUserDelete(user);

		try {
			// The roster entry is removed last. removeSubscriber also drops the friend and its org
			// node, again if needed.
			removeSubscriber(nickName);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("UserManager", "remove error");
		}
	}

	public long saveOrUpdateCustomerServiceInDBWithoutWorker(User u) {
		// Writes all eight assistant columns on the calling thread.
		return updateSpecifiedCustomerServiceInDB(u,
				"akey_assistant_name", "akey_assistant_nickname", "akey_assistant_remark", "akey_assistant_gender",
				"akey_assistant_location", "akey_assistant_avatar_url", "akey_assistant_ver_code",
				"akey_assistant_thumbnail_url");
	}

	/*
	  更新联系人在本地的信息
	  更新全部字段
	 */
	public long saveOrUpdateUserInDBWithoutWorker(User u) {
		// Every column from contactColumns, so the row is rewritten from the object in full.
		return updateContactFields(u, contactColumns());
	}

	/*
	  保存联系人到数据库中
	  带有数据库操作工作线程
	 */
	public void saveOrUpdateUserInfoInDBWithWorker(final User u) {
		// The object is read when the worker runs, so changes made before then are included.
		addUserManagerWork(() -> saveOrUpdateUserInDBWithoutWorker(u));
	}

	/*
	 * 保存陌生人到数据库中
	 * */
	public void saveStrangerIntoDB(final User u) {
		if (u == null) {
			Logger.w("UserManager", "save user to local failed for null user");
			return;
		}
		// u is read on the worker, so later changes to it may be saved too.
		addUserManagerWork(() -> {

			Logger.i("UserManager", "save or update stranger user result:"
					+ addOneStrangerOrUpdateInDB(u) + ",uname:" + u.getName());

		});
	}

	/**
	 * Assumes a live connection; string, connection and interrupt errors are only logged.
	 */
	public void sendSubscribe(Presence.Type type, String jid) throws XMPPException {
		Stanza stanza = null;
		// The presence type decides what is sent, and it goes to the bare JID.
		stanza = new Presence(type);
		try {
			stanza.setTo(JidCreate.bareFrom(jid));
			XmppSessionManager.getInstance().getConnection()
					.sendStanza(stanza);
		} catch (XmppStringprepException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one switch as "on"/"off". appLock maps mode 0 to "ABKey", 1 to "pattern", anything
	 * else to "close", and always carries the pattern. "appLockPattern" alone, or an unrecognised
	 * key, sends an empty JSON object.
	 */
	public String setMyPropertiesToServer(String proeprtyKey) {

		if (TextUtils.isEmpty(proeprtyKey)) {
			Logger.w("UserManager", "illegal key:" + proeprtyKey);
			return "empty key";
		}

		JSONObject json = new JSONObject();
		if ("publicSwitch".equals(proeprtyKey)) {
			json.put("publicSwitch", AppConfigManager.getInstance().getPublicSwitch() ?
					"on" : "off");
		} else if ("showReceiptsLabel".equals(proeprtyKey)) {
			json.put("showReceiptsLabel", AppConfigManager.getInstance().getPrivacyShowSwitch() ?
					"on" : "off");
		} else if ("sendDestroyReceipts".equals(proeprtyKey)) {
			json.put("sendDestroyReceipts", AppConfigManager.getInstance().getPrivacyDestroySwitch() ?
					"on" : "off");
		} else if ("sendRecvReadReceipts".equals(proeprtyKey)) {
			json.put("sendRecvReadReceipts", AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch() ?
					"on" : "off");
		} else if ("secModeSwitchHidden".equals(proeprtyKey)) {
			json.put("secModeSwitchHidden",
					AppConfigManager.getInstance().isSecModeSwitchHide() ? "on" : "off");
		} else if ("securityModeAutoClose".equals(proeprtyKey)) {
			json.put("securityModeAutoClose",
					AppConfigManager.getInstance().isSecurityAutoClose() ? "on" : "off");
		} else if ("appLock".equals(proeprtyKey)) {
			int mode = AppConfigManager.getInstance().getLockMode();
			json.put("appLock",
					mode == 0 ? "ABKey" :
							(1 == mode ? "pattern" : "close"));
			// The pattern is sent with the mode, whatever the mode is.
			json.put("appLockPattern", AppConfigManager.getInstance().getPatternUnlockCode());
		} else if ("appLockPattern".equals(proeprtyKey)) {
			//图案密码随appLock一起上传
		} else if ("autoScanABKey".equals(proeprtyKey)) {
			json.put("autoScanABKey",
					AppConfigManager.getInstance().isScanABKey() ? "on" : "off");
		}

		// Each call carries one switch, or two entries for appLock.
		return sendMyProperties(json);
	}

	/**
	 * The local key names differ from the wire names, for example "remoute_destroy_count" is sent
	 * as "remote_destroy_count". The value goes out as a decimal string. Unknown keys return
	 * "unkown" without sending.
	 */
	public String setPrivateProperty(String key, long value) {
		JSONObject object = new JSONObject();
		String proValue = "" + value;
		if ("no_shot_count".equals(key)) {
			object.put("noshot_count", proValue); //no shot massge
		} else if ("remoute_destroy_count".equals(key)) {
			object.put("remote_destroy_count", proValue); //remote destroy message
		} else if ("unstable_count".equals(key)) {
			object.put("unstable_session_count", proValue); //unstable iqmessage
		} else if ("sip_count".equals(key)) {
			//sip call message
			object.put("sip_count", proValue);
		} else {
			Logger.w("UserManager", "pls check your property key,tks");
			return "unkown";
		}

		// Shares sendMyProperties' return contract and its my_private_info version update.
		return sendMyProperties(object);
	}

	/**
	 * Keeps the caller's list, not a copy.
	 */
	public void setSelectedUsers(List<User> mSelectedUsers) {
		selectedUsers = new ArrayList<User>();
		selectedUsers = mSelectedUsers;
	}

	/**
	 * Same contract as sendMyProperties except that feature_not_implemented is not treated as
	 * success. Null input and a missing reply both return null. Success also records the returned
	 * version code for "my_private_info".
	 */
	public String setUserExtendProperties(JSONObject jsonObject) {
		if (jsonObject == null) {
			Logger.w("UserManager", "invalid properties name send sw failed");
			return null;
		}

		String errorInfo = null;
		Stanza stanza = new SetExtendedPropertiesStanza(jsonObject);
		XMPPConnection connection = XmppSessionManager.getInstance().
				getConnection();

		if (connection == null) {
			Logger.w("UserManager", "connection is null set ex-properties failed");
			return StringUtils.getStrByResId(StringRes.net_err_op_failed);
		}

		SetExtendedPropertiesStanza result = null;
		Stanza response = null;
		StanzaCollector collector = connection.
				createStanzaCollector(new StanzaIdFilter(stanza.getStanzaId()));

		try {
			connection.sendStanza(stanza);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("UserManager", "encounter excp(fail) when ex-set properties ");
			collector.cancel();
			return StringUtils.getStrByResId(StringRes.net_err_op_failed);
		}

		try {
			response = collector
					.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			// A reply of another type, for example an error IQ, makes this cast throw, and the
			// catch reads the error from response.
			result = (SetExtendedPropertiesStanza) response;
			collector.cancel();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("UserManager", "encounter excp(fail) when set ex-properties result");
			if (e instanceof ClassCastException) {
				// An error condition other than the two below leaves errorInfo null.
				IQ iq = (IQ) response;
				if (iq.getError().getCondition() == XMPPError.Condition.internal_server_error) {
					String errorTxt = iq.getError().getConditionText();
					Logger.w("UserManager", "query user ex pro text:" + errorTxt);
					errorInfo = errorTxt;
				} else if (iq.getError().getCondition() == XMPPError.Condition.jid_malformed) {
					errorInfo = StringUtils.getStrByResId(StringRes.server_error_try_later);
				}
			}
			return errorInfo;
		}

		if (result == null) {
			Logger.w("UserManager", "response is null when  set ex-properties result");
			return null;
		} else if (result.getError() != null) {
			Logger.w("UserManager", "encounter excp (err code) when  set ex-properties:" + result.getError().toString());
			errorInfo = result.getError().toString();
			return errorInfo;
		} else if (!result.isSuccess()) {
			errorInfo = StringUtils.getStrByResId(StringRes.unkown_error);
			return errorInfo;
		}

		// Records the version returned for my_private_info, as sendMyProperties does.
		SyncManager.getSingleton().updateSyncInfo("my_private_info", result.getVersionCode());

		return "success";
	}

	/*
	* 初始化MyInfo或者更新MyInfo
	*/
	public void setUserMe(User localUser) {
		// A user with an empty nickname or no JID is refused before anything changes.
		if (localUser == null || localUser.userNickNameIsempty() || localUser.getJID() == null) {
			Logger.w("UserManager", "Invalid user, can not put into local db");
			return;
		}
		if (userMe == null) {
			// The first valid user becomes userMe itself. Later ones are merged into the existing
			// object, subject to its version check.
			userMe = localUser;
		} else {
			updateOldUserByNewUser(userMe, localUser);
		}
		ContentValues values = new ContentValues();
		if (localUser.getName() != null) { //用户名
			values.put("my_info_name", localUser.getName());
		}
		// A version code of 0 is written; only negative codes are left out.
		if (localUser.getVersionCode() >= 0) { //版本号
			values.put("my_info_ver_code", localUser.getVersionCode());
		}
		if (localUser.getNickName() != null) { //昵称
			values.put("my_info_nickname", localUser.getNickName());
		}
		if (localUser.getGender() != null) { //性别
			values.put("my_info_gender", localUser.getGender());
		}
		if (localUser.getRemark() != null) { //备注
			values.put("my_info_remark", localUser.getRemark());
		}
		if (localUser.getRegion() != null) { //地区
			values.put("my_info_location", localUser.getRegion());
		}
		if (localUser.getHeadImgThumb() != null) { //缩略图url
			values.put("my_info_thumbnail_url", localUser.getHeadImgThumb());
		}//原图url
		if (localUser.getHeadImgOrignal() != null) {
			values.put("my_info_avatar_url", localUser.getHeadImgOrignal());
		}//绑定id
		if (localUser.getBindingID() != null) {
			values.put("my_info_bindingid", localUser.getBindingID());
		}
		if (localUser.getPublicKey() != null) {
			values.put("my_info_publickey", localUser.getPublicKey());
		}//平台
		// Platform is always stored as "Android", whatever the object holds.
		values.put("my_info_platform", "Android");
		if (localUser.getAppVer() != null) { //版本
			values.put("my_info_app_ver", localUser.getAppVer());
		}
		// Booleans are stored as "true" or "false" text, which getLocalUserMe parses back.
		values.put("my_info_show_phone_switch", Boolean.toString(localUser.isShowPhoneNumber()));
		if (localUser.getAkeyId() != null) { //akid
			values.put("my_info_akey_id", localUser.getAkeyId());
		}//p口令保护开关
		values.put("my_info_passcode", Boolean.toString(localUser.getPasscodeSwitch()));
		//截屏惩罚开关
		values.put("my_info_screenshot_punish", Boolean.toString(localUser.isScreenShotPunish()));
		// From here on fields are written even when null, which clears the stored column.
		values.put("my_info_department", localUser.getmDepartment());
		values.put("my_info_group", localUser.getmGroup());
		values.put("my_info_sort_number", localUser.getmSortNumber());
		values.put("duty", localUser.getDuty());
		values.put("label", localUser.getLabel());

		values.put("phone", localUser.getPhone());
		values.put("mimo_wechat", localUser.getWeChatNick());
		values.put("mimo_email", localUser.getEmailAddress());
		values.put("mimo_thuraya", localUser.getThurayaId());
		values.put("mimo_bd", localUser.getBdsId());
		values.put("mimo_whatsapp", localUser.getWhatsAppId());
		/* 政务相关字段赋值*/
		values.put("jct_id", localUser.getJctId());
		values.put("jct_email", localUser.getJctEmail());
		values.put("jct_unit_name", localUser.getUnitName());
		values.put("unit_address", localUser.getUnitAddr());
		values.put("jct_large_unit_name", localUser.getLargeUnitName());
		values.put("jct_directly_unit_name", localUser.getDirectlyUnitName());
		values.put("military_name", localUser.getMilitaryName());
		values.put("jct_member_type", localUser.getMemberType());
		values.put("jct_audit_state", localUser.getAuditState());
		values.put("jct_dept_name", localUser.getDeptName());
		values.put("jct_address", localUser.getJctAddress());

		if (localUser.getNamepy() != null) {
			values.put("my_info_namepy", localUser.getNamepy());
		}
		if (localUser.getNameFirstChar() != null) {
			values.put("my_info_namefirstchar", localUser.getNameFirstChar());
		}
		if (localUser.getSortLetters() != null) {
			values.put("my_info_sortletters", localUser.getSortLetters());
		}
		// Upsert keyed by my_info_name. The values come from localUser, not from the merged
		// userMe.
		if (isMyInfoInDb(localUser.getName())) {
			Logger.d("UserManager", "my info update");
			updateInDb("my_info", values, "my_info_name=?", new String[]{localUser.getName()});
		} else {
			Logger.d("UserManager", "my info insert");
			insert("my_info", values);

		}
		return;
	}

	/**
	 * 设置好友的备注
	 *
	 * @return true 设置成功,否则失败
	 */
	public boolean setUserRemarkNickName(String asixName, String remark) {

		Logger.i("UserManager", "setRemarkNickName IN > jid :" + asixName + " newname remark :" + remark);
		if (StringUtils.empty(asixName) || remark == null) {
			return false;
		} else {
			if (isMyFriend(asixName, null)) {
				User user = getFriend(asixName, null);
				if (user != null) {
					JSONObject jsonObject = new JSONObject();
					// Home-server friends are named by user name, friends on connected servers by
					// full JID.
					if (TextUtils.isEmpty(user.getServerId())) {
						jsonObject.put("name", user.getName());
					} else {
						jsonObject.put("name", user.getJID());
					}
					jsonObject.put("alias", remark);

					String result = setUserExtendProperties(jsonObject);
					if ("success".equals(result)) {
						// Only memory changes here; updateContactAlias writes the alias column.
						user.setRemarkNickName(remark);
						return true;
					}
					return false;
				} else {
					Logger.i("UserManager", "user is null");
				}
			}
			Logger.i("UserManager", "NO THIS FRIEND");
			return false;
		}

	}

	/**
	 * 异步置顶好友的聊天会话
	 */
	public void stickFriendSessionAsync(String name, long time) {
		// Queued on the DB worker; the int result is dropped.
		addUserManagerWork(() -> updateFriendStick(name, time));
	}

	/**
	 * The update runs on whatever thread subscribes.
	 */
	public Observable<Integer> stickFriendSessionWithRx(String name, long time) {
		return Observable.create(emitter -> {
			int result = updateFriendStick(name, time);
			emitter.onNext(result);
			emitter.onComplete();
		});
	}

	public void unregisterUserSelectListener(UserSelectListener listener) {
		if (userSelectListeners == null) {
			return;
		}
		userSelectListeners.remove(listener);
	}

	public long updateContactAlias(User receiver) {
		ContentValues values = new ContentValues();
		// Writes the remark nickname together with the name-sort fields, keyed by JID.
		values.put("alias", receiver.getRemarkNickName());
		//更新联系人字段
		values.put("contact_namepy", receiver.getNamepy());
		values.put("contact_namefirstchar", receiver.getNameFirstChar());
		values.put("contact_sortletters", receiver.getSortLetters());
		values.put("contact_namecode", receiver.getNamecode());

		return updateInDb("contacts", values, "contact_name=?", new String[]{receiver.getJID()});
	}

	public long updateContactPushStatus(User user) {
		ContentValues values = new ContentValues();
		// Stored as text; buildUserFromCursor parses it back with Boolean.parseBoolean.
		values.put("push_status", "" + user.getPushStatus());
		return updateInDb("contacts", values, "contact_name=?", new String[]{user.getJID()});
	}

	/**
	 * 政务版的CA证书使用
	 *
	 * @param context
	 * @param pin
	 */
	public void updateJctCA(WeakReference<IBaseActivity> context, String pin) {
		// The addresses are fixed when this method is called, before the IQ is built.
		IQFromTo fromTo = getIQFromTo();
		Observable.just(pin).flatMap(pin1 -> {
			// obtainPkcs10Data runs on the io thread, with the PIN given to this method.
			String result = AppConfigManager.getInstance().obtainPkcs10Data(context.get().getContext(), pin);
			JctCAUpdate request = new JctCAUpdate(result, fromTo);
			return XmppSessionManager.getInstance().sendIQWithRx(request);
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(stanza -> {
					// The progress dialog is dismissed on both outcomes, so context.get() must
					// still return the activity.
					context.get().dismissPGDialog();
					if (stanza instanceof JctCAUpdate) {
						JctCAUpdate update = (JctCAUpdate) stanza;
						Akeychat.OpBaseResult baseResult = update.getMResponse().getResult();
						// Return code 0 is the only success: the PIN is saved, the certificate
						// imported and the login redone. Any other code shows the server's
						// description as a toast.
						if (baseResult.getReturnCode() == 0) {
							String cert = update.getMResponse().getInfo().getCert();
							EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.jct_ca_apply_success));
							try {
								AppConfigManager.getInstance().setJctPin(pin);
								AppConfigManager.getInstance().importCertificate(context.get().getContext(), cert);
								AppConfigManager.getInstance().reLoginJct();
								/* 向原生发送信息 */
								NativeUtilsChannel.subscribeObserver(GsonUtil.akGson().
										toJson(AppConfigManager.getInstance().getCFCAInfo(context.get().getContext())));
							} catch (CodeException e) {
								// A CodeException is only printed, and the success toast has
								// already been posted.
								e.printStackTrace();
							}
						} else {
							EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(baseResult.getDescription()));
						}
					}
				}, e -> {
					context.get().dismissPGDialog();
					Logger.w("UserManager", "some error:" + e.getMessage());
					e.printStackTrace();
				});
	}

	/**
	 * @param ramLocalUser 内存中的旧用户对象
	 * @param dontSave     新的用户信息
	 * @return -1:更新失败 0:更新成功
	 */
	public int updateOldUserByNewUser(User ramLocalUser, User dontSave) {
		if (ramLocalUser == null || dontSave == null) {
			Logger.w("UserManager", "old or new user is null");
			return -1;
		}

		// Name and JID are copied before the version check, so they change even when the merge is
		// refused.
		ramLocalUser.setName(dontSave.getName());
		ramLocalUser.setJID(dontSave.getJID());

		// Equal versions merge. Example: local 5 and incoming 7 merge and keep 7; local 8 and
		// incoming 7 stop here, with name and JID already copied.
		if (ramLocalUser.getVersionCode() <= dontSave.getVersionCode()) {
			ramLocalUser.setVersionCode(dontSave.getVersionCode());
		} else {
			Logger.w("UserManager", "old-ver-code:" + ramLocalUser.getVersionCode() + ",new-ver-code:" + dontSave.getVersionCode());
			return -1;
		}

		// Nickname, avatars and akey id overwrite only with a non-empty incoming value; fields
		// such as remark and region are copied even when null.
		if (!StringUtils.empty(dontSave.getNickName())) {
			ramLocalUser.setNickName(dontSave.getNickName());
		}
		if (dontSave.getGender() != null) {
			ramLocalUser.setGender(dontSave.getGender().toString());
		}
		ramLocalUser.setRemark(dontSave.getRemark());
		ramLocalUser.setRegion(dontSave.getRegion());

		if (!StringUtils.empty(dontSave.getHeadImgThumb())) {
			ramLocalUser.setHeadImgThumb(dontSave.getHeadImgThumb());
		}
		if (!StringUtils.empty(dontSave.getHeadImgOrignal())) {
			ramLocalUser.setHeadImgOrignal(dontSave.getHeadImgOrignal());
		}
		ramLocalUser.setBindingID(dontSave.getBindingID());

		// The current user's platform is not taken from the incoming object; setUserMe always
		// stores "Android" for it.
		if (!AppConfigManager.getInstance().getUsername().equals(dontSave.getName())) {
			ramLocalUser.setmPlatform(dontSave.getmPlatform());
		}

		ramLocalUser.setAppVer(dontSave.getAppVer());
		ramLocalUser.setShowPhoneNumber("" + dontSave.isShowPhoneNumber());
		if (dontSave.getAkeyId() != null) {
			ramLocalUser.setAkeyId(dontSave.getAkeyId());
		}

		ramLocalUser.setPasscodeSwitch(dontSave.getPasscodeSwitch());
		ramLocalUser.setScreenShotPunish(dontSave.isScreenShotPunish());

		// The org tree is rebuilt only when the department actually changes.
		if (ramLocalUser.getmDepartment() != dontSave.getmDepartment()) {
			ramLocalUser.setmDepartment(dontSave.getmDepartment());
			inflateUserDepartmentInfoAfterSetDepartmentId(ramLocalUser, true);
		}
		ramLocalUser.setmGroup(dontSave.getmGroup());
		ramLocalUser.setmSortNumber(dontSave.getmSortNumber());
		ramLocalUser.setUserStatus(dontSave.getUserStatus());
		ramLocalUser.setDuty(dontSave.getDuty());
		ramLocalUser.setLabel(dontSave.getLabel());
		ramLocalUser.formatLabels();
		ramLocalUser.setPhone(dontSave.getPhone());

		ramLocalUser.setWeChatNick(dontSave.getWeChatNick());
		ramLocalUser.setEmailAddress(dontSave.getEmailAddress());
		ramLocalUser.setThurayaId(dontSave.getThurayaId());
		ramLocalUser.setBdsId(dontSave.getBdsId());
		ramLocalUser.setWhatsAppId(dontSave.getWhatsAppId());

		/* 政务相关字段赋值*/
		ramLocalUser.setJctId(dontSave.getJctId());
		ramLocalUser.setJctEmail(dontSave.getJctEmail());
		ramLocalUser.setUnitName(dontSave.getUnitName());
		ramLocalUser.setUnitAddr(dontSave.getUnitAddr());
		ramLocalUser.setLargeUnitName(dontSave.getLargeUnitName());
		ramLocalUser.setDirectlyUnitName(dontSave.getDirectlyUnitName());
		ramLocalUser.setMilitaryName(dontSave.getMilitaryName());
		ramLocalUser.setMemberType(dontSave.getMemberType());
		ramLocalUser.setAuditState(dontSave.getAuditState());
		ramLocalUser.setDeptName(dontSave.getDeptName());

		return 0;
	}

	/**
	 * The name column is always added, because it is the key for both the existence check and the
	 * update. Returns -1 on null user or db, 0 when nothing matched, else the update or insert
	 * result.
	 */
	public long updateSpecifiedCustomerServiceInDB(User u, String... columns) {
		if (u == null) {
			Logger.w("UserManager", "updaate user failed,user is null");
			return -1;
		}
		if (dbHelper == null) {
			Logger.w("UserManager", "updaate user failed,db is null,name:" + u.getName());
			return -1;
		}
		if (columns == null || columns.length == 0) {
			Logger.w("UserManager", "column is empty,update user failed,u:" + u.getName());
			return 0;
		}
		ContentValues values = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i];
			if ("akey_assistant_name".equals(column)) {
				values.put("akey_assistant_name", u.getName());
			} else if ("akey_assistant_nickname".equals(column)) {
				values.put("akey_assistant_nickname", u.getNickName());
			}
			// A second if-chain, so the name or nickname branch and one of these branches can both
			// be tested for each column.
			if ("akey_assistant_remark".equals(column)) {
				values.put("akey_assistant_remark", u.getRemark());
			} else if ("akey_assistant_gender".equals(column)) {
				values.put("akey_assistant_gender", u.getGender());
			} else if ("akey_assistant_location".equals(column)) {
				values.put("akey_assistant_location", u.getRegion());
			} else if ("akey_assistant_avatar_url".equals(column)) {
				values.put("akey_assistant_avatar_url", u.getHeadImgOrignal());
			} else if ("akey_assistant_thumbnail_url".equals(column)) {
				values.put("akey_assistant_thumbnail_url", u.getHeadImgThumb());
			} else if ("akey_assistant_ver_code".equals(column)) {
				values.put("akey_assistant_ver_code", u.getVersionCode());
			}
		}

		if (values.size() == 0) {
			Logger.w("UserManager", "update user:" + u.getName() + "'s nothing");
			return 0;
		} else if (!values.containsKey("akey_assistant_name")) {
			values.put("akey_assistant_name", u.getName());
		}

		// Existence is keyed by the user's name, for example "customerservice".
		boolean isExsist = isAKeyAssistantInDb(u.getName());
		long ret = -1;
		if (isExsist) {
			ret = updateInDb("akey_assistant", values, "akey_assistant_name=?", new String[]{u.getName()});
		} else {
			ret = insert("akey_assistant", values);
		}
		return ret;
	}

	//NOTE:和服务器有交互
	public Akeychat.UserPublicSetResponse updateUserPublicInfo(User mUser,
	                                                           int updateProerty, UpdateErrorHolder e) {
		// Wraps one property id in a list for the list overload, which blocks on the network.
		List<Integer> propertyList = new ArrayList<>();
		propertyList.add(updateProerty);
		return updateUserPublicInfo(mUser, propertyList, e);
	}

	//NOTE:和服务器有交互
	public Observable<Akeychat.UserPublicSetResponse> updateUserPublicInfoWithRX(Map<Integer, Object> objectMap) {
		Akeychat.UserPublicSetRequest.Builder builder = Akeychat.UserPublicSetRequest.newBuilder();
		for (Map.Entry<Integer, Object> entry : objectMap.entrySet()) {
			int key = entry.getKey();
			// Ids 1 and 4 throw AKStrException while the request is being built, so nothing is
			// sent. Values must have the type cast below: String for most ids, Boolean for 16, 18
			// and 19, Long for 20. Another type throws ClassCastException.
			switch (key) {
				case 1:
					throw new AKStrException("check-your-avatarUrl-api");
				case 2:
					builder.setRemark((String) entry.getValue());
					break;
				case 3:
					builder.setRegion((String) entry.getValue());
					break;
				case 4:
					throw new AKStrException("check-your-nickname-api");
				case 6:
					builder.setBindingId((String) entry.getValue());
					break;
				case 7:
					builder.setPublicKey((String) entry.getValue());
					break;
				case 8:
					// The map value is ignored and Android is sent.
					builder.setAppPlt(Akeychat.AppPlt.Android);
					break;
				case 9:
					builder.setAppVer((String) entry.getValue());
					break;
				case 16:
					builder.setShowPhoneSwitch((Boolean) entry.getValue());
					break;
				case 17:
					builder.setAkeyid((String) entry.getValue());
					break;
				case 18:
					builder.setPasscode((Boolean) entry.getValue());
					break;
				case 19:
					builder.setScreenshotPunish((Boolean) entry.getValue());
					break;
				case 20:
					builder.setDepartmentId((Long) entry.getValue());
					break;
				case 21:
					builder.setGroup((String) entry.getValue());
					break;
				case 22:
					builder.setDuty((String) entry.getValue());
					break;
				case 23:
					builder.setLabel((String) entry.getValue());
					break;
				case 24:
					builder.setEmailAddress((String) entry.getValue());
					break;
				case 25:
					builder.setWeixinNickname((String) entry.getValue());
					break;
				case 32:
					builder.setBeidouId((String) entry.getValue());
					break;
				case 33:
					builder.setThurayaId((String) entry.getValue());
					break;
				case 34:
					builder.setWhatsappId((String) entry.getValue());
					break;
				// Unknown ids are ignored.
				default:
					break;
			}
		}

		UpdatePublicInfoStanza iq = new UpdatePublicInfoStanza(builder);
		return XmppSessionManager.getInstance().sendIQWithRx(iq).map(response -> {
			if (!(response instanceof UpdatePublicInfoStanza)) {
				// The error text is parsed as JSON, and its "description" becomes the
				// AKStrException message.
				IQ iq1 = (IQ) response;
				String errorTxt = SmackErrorUtils.parseErrorText(iq1.getChildElementXML().toString());
				JSONObject errorJson = JSON.parseObject(errorTxt);
				throw new AKStrException(errorJson.getString("description"));
			}
			UpdatePublicInfoStanza publicInfoStanza = (UpdatePublicInfoStanza) response;
			return publicInfoStanza.getUserPublicSetResponse();
		});
	}


	// NOTE:需要自动将版本和平台信息同步到服务器
	public void updateVersionAndPlatformInfo() {

		ArrayList<Integer> updates = new ArrayList<>();
		Logger.w("UserManager", "current version:" + AppConfigManager.getInstance().getVersion() +
				",user ver:" + userMe.getAppVer());

		boolean checked = false;
		// Compares the running version with the one on userMe, so userMe must be set.
		if (!AppConfigManager.getInstance().getVersion().equals(userMe.getAppVer())) {
			updates.add(9);
			// userMe changes in memory at once, before the server has accepted the change.
			userMe.setAppVer(AppConfigManager.getInstance().getVersion());
			checked = true;
		}

		if (!"Android".equals(userMe.getmPlatform())) {
			updates.add(8);
			userMe.setmPlatform("Android");
			checked = true;
		}

		if (checked) {
			Logger.i("UserManager", "update user info:" + updates.toString());

			addUserManagerWork(() -> {
				// Sends ids 9 and/or 8. On success the new version code is stored, recorded for
				// my_public_info, and userMe is written to my_info.
				Akeychat.UserPublicSetResponse update = updateUserPublicInfo(userMe, updates, null);
				if (update != null) {
					long latestVerCode = update.getVersioncode();
					userMe.setVersionCode(latestVerCode);
					SyncManager.getSingleton().updateSyncInfo("my_public_info", latestVerCode);
					// Passing userMe to setUserMe merges the object into itself before the
					// database write.
					setUserMe(userMe);
				}
			});
		}
	}

	/**
	 * Friends and phone maps exist from construction; strangers load lazily.
	 */
	private UserManager() {
		friendsMap = new ConcurrentHashMap<>();
		phoneContactsMap = new HashMap<>();
	}

	/**
	 * strangersMap is assigned before loadStrangers() runs. Each loaded row goes through
	 * buildStrangerFromCursor → getOneStrangerByName → getStrangersMap. If the field were still
	 * null at that point, the load would start again and recurse without end. The rows reach the
	 * map as a side effect of that chain, so the list loadStrangers returns is not used.
	 */
	private ConcurrentHashMap<String, User> getStrangersMap() {
		if (strangersMap != null) {
			return strangersMap;
		} else {
			strangersMap = new ConcurrentHashMap<>(64);
			loadStrangers();
			return strangersMap;
		}
	}

	private List<User> loadStrangers() {
		long begin = System.currentTimeMillis();
		Logger.i("UserManager", "start query all strangers:" + Thread.currentThread().getName());
		List<User> data = queryList(
				(cursor, i) -> buildStrangerFromCursor(cursor)
				,
				"select * from strangers"
		);
		// Null when no helper is available, and an empty list is returned in that case.
		if (data == null)
			return new ArrayList<>();

		Logger.i("UserManager", "query all strangers over,consume time:" + (System.currentTimeMillis() - begin) +
				",count:" + data.size());

		return data;
	}

	private boolean isMyInfoInDb(String name) {
		return getDbHelper().isExistsByField("my_info", "my_info_name", name);
	}

	//NOTE:和服务器有交互
	public Akeychat.UserPublicSetResponse updateUserPublicInfo(User mUser,
	                                                           List<Integer> updateProerties, UpdateErrorHolder e) {
		XMPPConnection connection = XmppSessionManager.getInstance()
				.getConnection();
		// Returns null without a connection or without properties, and nothing is sent.
		if (mUser == null || connection == null
				|| updateProerties == null || updateProerties.isEmpty()) {
			return null;
		}

		Akeychat.UserPublicSetResponse updateResponse = null;

		Akeychat.UserPublicSetRequest.Builder builder =
				Akeychat.UserPublicSetRequest.newBuilder();
		// Each id copies one field group from mUser; ids not in the switch are ignored.
		for (int property : updateProerties) {
			switch (property) {
				case 2:
					builder.setRemark(mUser.getRemark());
					break;
				case 3:
					builder.setRegion(mUser.getRegion());
					break;
				case 1:
					builder.setPhotoOriginalUrl(mUser.getHeadImgOrignal());
					builder.setPhotoThumbUrl(mUser.getHeadImgThumb());
					break;
				case 4:
					builder.setNickname(mUser.getNickName());
					// Sex is Female only when the gender string equals
					// Akeychat.Sex.Female.toString(); anything else, including null, is sent as
					// Male.
					if (Akeychat.Sex.Female.toString().equals(mUser.getGender())) {
						builder.setSex(Akeychat.Sex.Female);
					} else {
						builder.setSex(Akeychat.Sex.Male);
					}
					break;
				case 6:
					builder.setBindingId(mUser.getBindingID());
					break;
				case 7:
					break;
				case 8:
					builder.setAppPlt(Akeychat.AppPlt.Android);
					break;
				case 9:
					builder.setAppVer(mUser.getAppVer());
					break;
				case 16:
					builder.setShowPhoneSwitch(mUser.isShowPhoneNumber());
					break;
				case 17:
					builder.setAkeyid(mUser.getAkeyId());
					break;
				case 18:
					builder.setPasscode(mUser.getPasscodeSwitch());
					break;
				case 19:
					builder.setScreenshotPunish(mUser.isScreenShotPunish());
					break;
				case 20:
					builder.setDepartmentId(mUser.getmDepartment());
					break;
				case 21:
					builder.setGroup(mUser.getmGroup());
					break;
				case 22:
					builder.setDuty(mUser.getDuty());
					break;
				case 24:
					builder.setEmailAddress(mUser.getEmailAddress());
					break;
				case 25:
					builder.setWeixinNickname(mUser.getWeChatNick());
					break;
				case 33:
					builder.setThurayaId(mUser.getThurayaId());
					break;
				case 32:
					builder.setBeidouId(mUser.getBdsId());
					break;
				case 34:
					builder.setWhatsappId(mUser.getWhatsAppId());
					break;
				default:
					break;
			}
		}

		UpdatePublicInfoStanza iq = new UpdatePublicInfoStanza(builder);
		StanzaCollector collector =
				connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
		IQ response = null;
		UpdatePublicInfoStanza returnFromServer;

		try {
			connection.sendStanza(iq);
		} catch (Exception e2) {
			e2.printStackTrace();
			Logger.w("UserManager", "encounter exception(fail) when update info ");
			collector.cancel();
			return null;
		}

		try {
			response = (IQ) collector
					.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			// An error IQ reply fails this cast, and the catch below classifies it.
			returnFromServer = (UpdatePublicInfoStanza) response;
			collector.cancel();
		} catch (Exception e1) {
			e1.printStackTrace();
			Logger.w("UserManager", "encounter exception(fail) when u-info");
			if (e1 instanceof ClassCastException) {
				try {
					String result = SmackErrorUtils.parseErrorText(response.getChildElementXML().toString());
					JSONObject obj = JSON.parseObject(result);
					// return_code 10001 sets error code 500 on the holder and other codes set 400.
					// Parse failures, or a null holder, end in the printed exception below, and
					// null is returned.
					int errorCode = obj.getInteger("return_code");
					if (10001 == errorCode) {
						e.setErrorCode(500);
					} else {
						e.setErrorCode(400);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			return null;
		}

		if (returnFromServer == null) {
			Logger.w("UserManager", "response is null when  set public-info result");
			return null;
		} else if (returnFromServer.getError() != null) {
			Logger.w("UserManager", "encounter exception (err code) when set public-info:" +
					returnFromServer.getError().toString());
			return null;
		} else if (returnFromServer.getUserPublicSetResponse() != null) {

			return returnFromServer.getUserPublicSetResponse();
		}

		// Reached when the reply has no error and no response body; the value is null.
		return updateResponse;
	}

	/**
	 * The stg_name column holds a full JID. Only its local part is passed to getOneStrangerByName,
	 * which rebuilds the JID from stg_server_id. Because create is true and saveInDb is false,
	 * every loaded row is registered in the RAM map and the check map before its fields are filled
	 * in.
	 */
	private User buildStrangerFromCursor(Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex("stg_name"));
		String serverId = cursor.getString(cursor.getColumnIndex("stg_server_id"));
		User oneStranger = getOneStrangerByName(name.split("@")[0], true, serverId, false);

		// 设置姓名
		oneStranger.loadNicknameAndNamePY(cursor.getString(cursor.getColumnIndex("stg_nick_name")),
				cursor.getString(cursor.getColumnIndex("stg_name_py")),
				cursor.getString(cursor.getColumnIndex("stg_sort_letter")),
				cursor.getString(cursor.getColumnIndex("stg_name_code")),
				cursor.getString(cursor.getColumnIndex("stg_name_initial")),
				null);

		oneStranger.setGender(
				cursor.getString(cursor.getColumnIndex("stg_gender")));
		oneStranger.setRemark(cursor.getString(cursor.getColumnIndex("stg_remark")));
		//stranger location
		oneStranger.setRegion(cursor.getString(cursor.getColumnIndex("stg_location")));
		oneStranger.setHeadImgThumb(cursor.getString(cursor.getColumnIndex("stg_thumb_url")));
		oneStranger.setHeadImgOrignal(cursor.getString(cursor.getColumnIndex("stg_org_avt_url")));
		oneStranger.setAkeyId(cursor.getString(cursor.getColumnIndex("stg_akey_id")));
		oneStranger.setmDepartment(cursor.getLong(cursor.getColumnIndex("stg_department")));
		oneStranger.setGroup(cursor.getString(cursor.getColumnIndex("stg_group")), true);
		oneStranger.setmSortNumber(cursor.getFloat(cursor.getColumnIndex("stg_sort_number")));
		oneStranger.setDuty(cursor.getString(cursor.getColumnIndex("stg_duty")));
		oneStranger.setUserStatus(cursor.getString(cursor.getColumnIndex("stg_status")));
		// A malformed blob is printed, and the bundle stays unset.
		byte[] pubkBundleBytes = cursor.getBlob(cursor.getColumnIndex("stg_pub_key"));
		if (pubkBundleBytes != null) {
			try {
				oneStranger.setmPubKeyBundle(Akeychat.E2EKeysPublicBundle.
						parseFrom(pubkBundleBytes));
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		/* 政务相关 */
		String jctId = cursor.getString(cursor.getColumnIndex("jct_id"));
		String jctEmail = cursor.getString(cursor.getColumnIndex("jct_email"));
		String jctUnitName = cursor.getString(cursor.getColumnIndex("jct_unit_name"));
		String jctUnitAddr = cursor.getString(cursor.getColumnIndex("unit_address"));
		String jctLargeUnitName = cursor.getString(cursor.getColumnIndex("jct_large_unit_name"));
		String jctDirectlyUnitName = cursor.getString(cursor.getColumnIndex("jct_directly_unit_name"));
		// Strangers use the military_name column, while contacts use jct_military_name.
		String jctMilitaryName = cursor.getString(cursor.getColumnIndex("military_name"));
		int jctMemberType = cursor.getInt(cursor.getColumnIndex("jct_member_type"));
		int jctAuditState = cursor.getInt(cursor.getColumnIndex("jct_audit_state"));
		String jctDeptName = cursor.getString(cursor.getColumnIndex("jct_dept_name"));
		String jctAddress = cursor.getString(cursor.getColumnIndex("jct_address"));
		oneStranger.setJctId(jctId);
		oneStranger.setJctEmail(jctEmail);
		oneStranger.setUnitName(jctUnitName);
		oneStranger.setUnitAddr(jctUnitAddr);
		oneStranger.setLargeUnitName(jctLargeUnitName);
		oneStranger.setDirectlyUnitName(jctDirectlyUnitName);
		oneStranger.setMilitaryName(jctMilitaryName);
		oneStranger.setMemberType(jctMemberType);
		oneStranger.setAuditState(jctAuditState);
		oneStranger.setDeptName(jctDeptName);
		oneStranger.setJctAddress(jctAddress);
		return oneStranger;
	}

	/**
	 * This account has no department or sort data, so department 0 and the smallest float are set
	 * as fixed defaults.
	 */
	private User getAKeyAssistantFromDb() {
		if (getDbHelper() == null) {
			Logger.w("UserManager", "db helper is null");
			return null;
		}
		User result = queryObject(
				(cursor, rowNum) -> {
					User remoteInfo = new User();
					remoteInfo.setName(cursor.getString(cursor.getColumnIndex("akey_assistant_name")));
					// The JID is rebuilt from the home domain, not read from the table.
					remoteInfo.setJID("customerservice" + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
					remoteInfo.setGender(cursor.getString(cursor.getColumnIndex("akey_assistant_gender")));
					remoteInfo.loadNicknameAndNamePY(cursor.getString(
							cursor.getColumnIndex("akey_assistant_nickname")),
							"@", "@", "1", "@", null);
					remoteInfo.setRemark(cursor.getString(cursor.getColumnIndex("akey_assistant_remark")));
					remoteInfo.setRegion(cursor.getString(cursor.getColumnIndex("akey_assistant_location")));
					remoteInfo.setHeadImgOrignal(cursor.getString(cursor.getColumnIndex("akey_assistant_avatar_url")));
					remoteInfo.setHeadImgThumb(cursor.getString(cursor.getColumnIndex("akey_assistant_thumbnail_url")));
					remoteInfo.setVersionCode(cursor.getLong(cursor.getColumnIndex("akey_assistant_ver_code")));
					// The stick time lives in this table, matching updateStickInDb.
					remoteInfo.setStick(cursor.getLong(cursor.getColumnIndex("stick")));
					//以下字段,客服没有.所以给一些默认值
					remoteInfo.setmDepartment(0);
					remoteInfo.setmSortNumber(-Float.MAX_VALUE);
					return remoteInfo;
				},
				"select * from akey_assistant where akey_assistant_name=?",
				new String[]{"customerservice"}
		);
		return result;
	}

	private boolean isAKeyAssistantInDb(String name) {
		return getDbHelper().isExistsByField("akey_assistant", "akey_assistant_name", name);
	}

	private boolean isStrangerInDb(String name) {
		return getDbHelper().isExistsByField("strangers", "stg_name", name);
	}

	private boolean isContactInDb(String name) {
		return getDbHelper().isExistsByField("contacts", "contact_name", name);
	}

	/**
	 * Blocking: fetches the user from the server first and then overlays the request fields. Only
	 * a present field is applied. The result is persisted to contacts or strangers depending on
	 * friendship.
	 */
	private User applyPublicRequestToUser(Akeychat.UserPublicSetRequest publicSetRequest) {
		// Home server only. getUserByName also saves the fetched user as a stranger before the
		// overlay below.
		User user = getUserByName(publicSetRequest.getUsername(), true, null);
		if (user == null) {
			Logger.w("UserManager", "user is null,apply public request failed");
			return null;
		}
		if (publicSetRequest.hasVersioncode()) {
			user.setVersionCode(publicSetRequest.getVersioncode());
		}
		if (publicSetRequest.hasNickname()) {
			user.setNickName(publicSetRequest.getNickname());
		}
		if (publicSetRequest.hasSex()) {
			user.setGender(publicSetRequest.getSex().toString());
		}
		if (publicSetRequest.hasRemark()) {
			user.setRemark(publicSetRequest.getRemark());
		}
		if (publicSetRequest.hasRegion()) {
			user.setRegion(publicSetRequest.getRegion());
		}
		if (publicSetRequest.hasPhotoThumbUrl()) {
			user.setHeadImgThumb(publicSetRequest.getPhotoThumbUrl());
		}
		if (publicSetRequest.hasPhotoOriginalUrl()) {
			user.setHeadImgOrignal(publicSetRequest.getPhotoOriginalUrl());
		}
		if (publicSetRequest.hasBindingId()) {
			user.setBindingID(publicSetRequest.getBindingId());
		}
		if (publicSetRequest.hasPublicKey()) {
			user.setPublicKey(publicSetRequest.getPublicKey());
		}
		if (publicSetRequest.hasAppPlt()) {
			user.setmPlatform(publicSetRequest.getAppPlt().toString());
		}
		if (publicSetRequest.hasAppVer()) {
			user.setAppVer(publicSetRequest.getAppVer());
		}
		if (publicSetRequest.hasShowPhoneSwitch()) {
			user.setShowPhoneNumber(Boolean.toString(publicSetRequest.getShowPhoneSwitch()));
		}
		if (publicSetRequest.hasAkeyid()) {
			user.setAkeyId(publicSetRequest.getAkeyid());
		}
		if (publicSetRequest.hasPasscode()) {
			user.setPasscodeSwitch(publicSetRequest.getPasscode());
		}
		if (publicSetRequest.hasScreenshotPunish()) {
			user.setScreenShotPunish(publicSetRequest.getScreenshotPunish());
		}
		if (publicSetRequest.hasDepartmentId()) {
			// The department is set without refreshing org names or the org tree, unlike
			// generateAFriend.
			user.setmDepartment(publicSetRequest.getDepartmentId());
		}
		if (publicSetRequest.hasGroup()) {
			user.setGroup(publicSetRequest.getGroup(), false);
		}
		if (publicSetRequest.hasSortNumber()) {
			user.setmSortNumber(publicSetRequest.getSortNumber());
		}
		if (publicSetRequest.hasDuty()) {
			user.setDuty(publicSetRequest.getDuty());
		}
		if (publicSetRequest.hasLabel()) {
			user.setLabel(publicSetRequest.getLabel());
		}

		if (publicSetRequest.hasPhonenumber())
			user.setPhone(publicSetRequest.getPhonenumber());

		/* 政务相关字段赋值*/
		if (publicSetRequest.hasEmailAddress()) {
			user.setJctEmail(publicSetRequest.getEmailAddress());
		}

		if (publicSetRequest.hasUnitName()) {
			user.setUnitName(publicSetRequest.getUnitName());
		}

		if (publicSetRequest.hasUnitAddr()) {
			user.setUnitAddr(publicSetRequest.getUnitAddr());
		}
		if (publicSetRequest.hasLargeUnitName()) {
			user.setLargeUnitName(publicSetRequest.getLargeUnitName());
		}

		if (publicSetRequest.hasDirectlyUnitName()) {
			user.setDirectlyUnitName(publicSetRequest.getDirectlyUnitName());
		}

		if (publicSetRequest.hasMilitaryName()) {
			user.setMilitaryName(publicSetRequest.getMilitaryName());
		}

		if (publicSetRequest.hasAuditState()) {
			user.setAuditState(publicSetRequest.getAuditState());
		}

		if (publicSetRequest.hasDeptName()) {
			user.setDeptName(publicSetRequest.getDeptName());
		}

		if (publicSetRequest.hasAddress()) {
			user.setJctAddress(publicSetRequest.getAddress());
		}

		if (publicSetRequest.hasMemberType()) {
			user.setMemberType(publicSetRequest.getMemberType());
		}

		/* 存到本地 */
		if (UserManager.getInstance().isMyFriend(publicSetRequest.getUsername(), null)) {
			// Friendship is checked by plain user name on the home server.
			UserManager.getInstance().saveOrUpdateUserInfoInDBWithWorker(user);
		} else {
			UserManager.getInstance().saveStrangerIntoDB(user);
		}
		return user;
	}

	/**
	 * Drives saveOrUpdateUserInDBWithoutWorker. A column missing here is never written, and every
	 * name must match a branch in updateContactFields. "contact_publickey" is listed but
	 * intentionally writes nothing.
	 */
	private String[] contactColumns() {
		return new String[]{"contact_name", "contact_nickname", "contact_remark", "contact_gender",
				"contact_location", "contact_namepy", "contact_namefirstchar", "contact_sortletters",
				"contact_namecode", "contact_publickey", "contact_bindingid", "passcode_switch",
				"app_ver", "ver_code", "alias", "original_avatar_url",
				"platform", "thumbnail_url", "show_phone_switch",
				"akey_id", "push_status", "screen_shot_punish", "member_level",
				"expired_time", "department", "contact_group", "duty", "label",
				"contact_sort_number", "pub_key", "phone", "server_id",
				"mimo_wechat", "mimo_email", "mimo_thuraya", "mimo_bd",
				"mimo_whatsapp",
				"jct_id",
				"jct_email",
				"jct_unit_name",
				"unit_address",
				"jct_large_unit_name",
				"jct_directly_unit_name",
				"jct_military_name",
				"jct_member_type",
				"jct_audit_state",
				"jct_dept_name",
				"jct_address"
		};
	}

	/**
	 * 数据库获取联系人
	 */
	private List<User> loadContacts() {
		// Null when no helper exists; initLocalFriends then treats it as empty.
		List<User> contacts = queryList(
				(cursor, rowNum) -> buildUserFromCursor(cursor),
				"SELECT * FROM contacts"
		);
		return contacts;
	}

	/**
	 * contact_name holds the JID; the user name is its local part. A missing pub_key is only
	 * logged, and a malformed one leaves the bundle unset.
	 */
	@NonNull
	private User buildUserFromCursor(Cursor cursor) {
		User current = new User();
		String name = cursor.getString(cursor.getColumnIndex("contact_name"));
		String serverId = cursor.getString(cursor.getColumnIndex("server_id"));
		// Example: "bob@host" gives name bob and JID bob@host.
		current.setName(name.split("@")[0]);
		current.setJID(name);
		current.setServerId(serverId);
		current.setVersionCode(cursor.getLong(cursor.getColumnIndex("ver_code")));

		// The sixth argument carries the alias column.
		current.loadNicknameAndNamePY(cursor.getString(cursor.getColumnIndex("contact_nickname")),
				cursor.getString(cursor.getColumnIndex("contact_namepy")),
				cursor.getString(cursor.getColumnIndex("contact_sortletters")),
				cursor.getString(cursor.getColumnIndex("contact_namecode")),
				cursor.getString(cursor.getColumnIndex("contact_namefirstchar")),
				cursor.getString(cursor.getColumnIndex("alias")));

		current.setGender(
				cursor.getString(cursor.getColumnIndex("contact_gender")));
		current.setRemark(
				cursor.getString(cursor.getColumnIndex("contact_remark")));
		current.setRegion(
				cursor.getString(cursor.getColumnIndex("contact_location")));
		if (cursor.getString(cursor.getColumnIndex("thumbnail_url")) != null) {
			current.setHeadImgThumb(
					cursor.getString(cursor.getColumnIndex("thumbnail_url")));
		}
		if (cursor.getString(cursor.getColumnIndex("original_avatar_url")) != null) {
			current.setHeadImgOrignal(
					cursor.getString(cursor.getColumnIndex("original_avatar_url")));
		}
		current.setBindingID(
				cursor.getString(cursor.getColumnIndex("contact_bindingid")));
		current.setmPlatform(
				cursor.getString(cursor.getColumnIndex("platform")));
		current.setAppVer(
				cursor.getString(cursor.getColumnIndex("app_ver")));
		// Stored as text, which the setter takes as it is.
		current.setShowPhoneNumber(
				cursor.getString(cursor.getColumnIndex("show_phone_switch")));
		if (cursor.getString(cursor.getColumnIndex("akey_id")) != null) {

			current.setAkeyId(cursor.getString(cursor.getColumnIndex("akey_id")));
		}
		current.setPasscodeSwitch(StringUtils.getDBSwicth(
				cursor.getString(cursor.getColumnIndex("passcode_switch"))));
		current.setScreenShotPunish(Boolean.parseBoolean(
				cursor.getString(cursor.getColumnIndex("screen_shot_punish"))));
		current.setmDepartment(cursor.getLong(cursor.getColumnIndex("department")));
		current.setStick(cursor.getLong(cursor.getColumnIndex("stick")));

		current.setmGroup(cursor.getString(cursor.getColumnIndex("contact_group")));
		current.setmSortNumber(cursor.getFloat(cursor.getColumnIndex("contact_sort_number")));

		byte[] pubkeyBundle = cursor.getBlob(cursor.getColumnIndex("pub_key"));

		try {
			if (pubkeyBundle == null) {
				Logger.w("UserManager", "illegal pub-key,need check code:" + current.getName());
			} else {
				current.setmPubKeyBundle(Akeychat.E2EKeysPublicBundle.parseFrom(pubkeyBundle));
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		current.setDuty(
				cursor.getString(cursor.getColumnIndex("duty")));

		String labels = cursor.getString(cursor.getColumnIndex("label"));
		if (!TextUtils.isEmpty(labels)) {
			current.setLabel(labels);
			current.formatLabels();
		}
		current.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

		String weChatNick = cursor.getString(cursor.getColumnIndex("mimo_wechat"));
		String emailAddress = cursor.getString(cursor.getColumnIndex("mimo_email"));
		String thurayaId = cursor.getString(cursor.getColumnIndex("mimo_thuraya"));
		String bdsId = cursor.getString(cursor.getColumnIndex("mimo_bd"));
		String whatsAppId = cursor.getString(cursor.getColumnIndex("mimo_whatsapp"));
		current.setWeChatNick(weChatNick);
		current.setEmailAddress(emailAddress);
		current.setThurayaId(thurayaId);
		current.setBdsId(bdsId);
		current.setWhatsAppId(whatsAppId);

		/* 政务相关字段 */
		String jctId = cursor.getString(cursor.getColumnIndex("jct_id"));
		String jctEmail = cursor.getString(cursor.getColumnIndex("jct_email"));
		String jctUnitName = cursor.getString(cursor.getColumnIndex("jct_unit_name"));
		String jctUnitAddr = cursor.getString(cursor.getColumnIndex("unit_address"));
		String jctLargeUnitName = cursor.getString(cursor.getColumnIndex("jct_large_unit_name"));
		String jctDirectlyUnitName = cursor.getString(cursor.getColumnIndex("jct_directly_unit_name"));
		String jctMilitaryName = cursor.getString(cursor.getColumnIndex("jct_military_name"));
		int jctMemberType = cursor.getInt(cursor.getColumnIndex("jct_member_type"));
		int jctAuditState = cursor.getInt(cursor.getColumnIndex("jct_audit_state"));
		String jctDeptName = cursor.getString(cursor.getColumnIndex("jct_dept_name"));
		String jctAddress = cursor.getString(cursor.getColumnIndex("jct_address"));
		current.setJctId(jctId);
		current.setJctEmail(jctEmail);
		current.setUnitName(jctUnitName);
		current.setUnitAddr(jctUnitAddr);
		current.setLargeUnitName(jctLargeUnitName);
		current.setDirectlyUnitName(jctDirectlyUnitName);
		current.setMilitaryName(jctMilitaryName);
		current.setMemberType(jctMemberType);
		current.setAuditState(jctAuditState);
		current.setDeptName(jctDeptName);
		current.setJctAddress(jctAddress);

		// The text "true" gives true; anything else, null included, gives false.
		current.setPushStatus(Boolean.parseBoolean(
				cursor.getString(cursor.getColumnIndex("push_status"))));

		return current;
	}

	/**
	 * The "customerservice" account keeps its stick time in its own table; every other friend uses
	 * contacts.
	 */
	private int updateStickInDb(String name, long time) {
		ContentValues values = new ContentValues();
		if ("customerservice".equals(name)) {
			values.put("stick", time);

			// Both paths go straight to getDbHelper(), so they work before initDbhelper has run.
			return getDbHelper().update("akey_assistant", values, "akey_assistant_name=?", new String[]{name});
		} else {
			values.put("stick", time);
			// name must be the contacts key, a JID.
			return getDbHelper().update("contacts", values, "contact_name=?", new String[]{name});
		}
	}

	/**
	 * Memory is updated and the event posted before the database write. Returns -1 when jid is not
	 * a friend, otherwise the update result.
	 */
	private int updateFriendStick(String jid, long time) {
		// A null serverId is passed, so a bare name is completed on the home domain.
		User u = getFriend(jid, null);
		if (u == null) {
			Logger.w("UserManager", "the user is not friend:" + jid);
			return -1;
		}

		//改变内存中的值
		u.setStick(time);
		PrepareEvent event = new PrepareEvent("stick-user-event");
		// Listeners may read the new stick time before the database holds it.
		EventBusHelper.sendEvent(event);

		//改变数据库中的值
		int ret = updateStickInDb(jid, time);
		Logger.i("UserManager", "check update user stick time ret:" + ret +
				",time:" + time + ",name:" + jid);
		return ret;
	}

	/**
	 * Upserts only the listed columns. Returns -1 for a null user or an uninitialised db, 0 when
	 * there is nothing to write, otherwise the updated row count or the inserted row id.
	 */
	private long updateContactFields(User user, String... columns) {
		if (user == null) {
			Logger.w("UserManager", "update user failed,user is null");
			return -1;
		}
		if (dbHelper == null) {
			Logger.w("UserManager", "update user failed,db is null,name:" + user.getName());
			return -1;
		}
		if (columns == null || columns.length == 0) {
			Logger.w("UserManager", "column is empty,update user failed,u:" + user.getName());
			return 0;
		}
		ContentValues values = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i];
			if ("contact_name".equals(column)) {
				values.put("contact_name", user.getJID());
			} else if ("contact_nickname".equals(column)) {
				// An empty nickname is reported through logException but still written.
				if (TextUtils.isEmpty(user.getNickName())) {
					ActivityUtils.logException(new Exception("check user name is empty"));
				}
				values.put("contact_nickname", user.getNickName());
			} else if ("contact_namepy".equals(column)) {
				values.put("contact_namepy", user.getNamepy());
			} else if ("contact_namefirstchar".equals(column)) {
				values.put("contact_namefirstchar", user.getNameFirstChar());
			} else if ("contact_sortletters".equals(column)) {
				values.put("contact_sortletters", user.getSortLetters());
			} else if ("contact_remark".equals(column)) {
				values.put("contact_remark", user.getRemark());
			} else if ("contact_gender".equals(column)) {
				values.put("contact_gender", user.getGender());
			} else if ("contact_location".equals(column)) {
				values.put("contact_location", user.getRegion());
			} else if ("contact_publickey".equals(column)) {
				//公钥字段不写入
			} else if ("contact_bindingid".equals(column)) {
				values.put("contact_bindingid", user.getBindingID());
			} else if ("passcode_switch".equals(column)) {
				values.put("passcode_switch", "" + user.getPasscodeSwitch());
			} else if ("app_ver".equals(column)) {
				values.put("app_ver", user.getAppVer());
			} else if ("alias".equals(column)) {
				values.put("alias", user.getRemarkNickName());
			} else if ("original_avatar_url".equals(column)) {
				values.put("original_avatar_url", user.getHeadImgOrignal());
			} else if ("platform".equals(column)) {
				values.put("platform", user.getmPlatform());
			} else if ("thumbnail_url".equals(column)) {
				values.put("thumbnail_url", user.getHeadImgThumb());
			} else if ("contact_namecode".equals(column)) {
				values.put("contact_namecode", user.getNamecode());
			} else if ("show_phone_switch".equals(column)) {
				values.put("show_phone_switch", "" + user.isShowPhoneNumber());
			} else if ("akey_id".equals(column)) {
				values.put("akey_id", user.getAkeyId());
			} else if ("ver_code".equals(column)) {
				values.put("ver_code", user.getVersionCode());
			} else if ("push_status".equals(column)) {
				values.put("push_status", "" + user.getPushStatus());
			} else if ("screen_shot_punish".equals(column)) {
				values.put("screen_shot_punish", "" + user.isScreenShotPunish());
			} else if ("department".equals(column)) {
				values.put("department", user.getmDepartment());
			} else if ("contact_group".equals(column)) {
				values.put("contact_group", user.getmGroup());
			} else if ("contact_sort_number".equals(column)) {
				values.put("contact_sort_number", user.getmSortNumber());
			} else if ("pub_key".equals(column)) {
				com.google.protobuf.MessageLite bundle = user.getmPubKeyBundle();
				if (bundle != null) {
					// A null bundle leaves pub_key out, so an update keeps the stored key.
					values.put("pub_key", bundle.toByteArray());
				} else {
					Logger.w("UserManager", "user:" + user.getName() + "'s pub-key is null pls check code");
				}
			} else if ("duty".equals(column)) {
				values.put("duty", user.getDuty());
			} else if ("label".equals(column)) {
				values.put("label", user.getLabel());
			} else if ("phone".equals(column)) {
				values.put("phone", user.getPhone());
			} else if ("mimo_email".equals(column)) {
				values.put("mimo_email", user.getEmailAddress());
			} else if ("mimo_wechat".equals(column)) {
				values.put("mimo_wechat", user.getWeChatNick());
			} else if ("mimo_bd".equals(column)) {
				values.put("mimo_bd", user.getBdsId());
			} else if ("mimo_thuraya".equals(column)) {
				values.put("mimo_thuraya", user.getThurayaId());
			} else if ("mimo_whatsapp".equals(column)) {
				values.put("mimo_whatsapp", user.getWhatsAppId());
			} else if ("server_id".equals(column)) {
				values.put("server_id", user.getServerId());
			} else if ("jct_id".equals(column)) {
				values.put("jct_id", user.getJctId());
			} else if ("jct_email".equals(column)) {
				values.put("jct_email", user.getJctEmail());
			} else if ("jct_unit_name".equals(column)) {
				values.put("jct_unit_name", user.getUnitName());
			} else if ("unit_address".equals(column)) {
				values.put("unit_address", user.getUnitAddr());
			} else if ("jct_large_unit_name".equals(column)) {
				values.put("jct_large_unit_name", user.getLargeUnitName());
			} else if ("jct_directly_unit_name".equals(column)) {
				values.put("jct_directly_unit_name", user.getDirectlyUnitName());
			} else if ("jct_military_name".equals(column)) {
				values.put("jct_military_name", user.getMilitaryName());
			} else if ("jct_member_type".equals(column)) {
				values.put("jct_member_type", user.getMemberType());
			} else if ("jct_audit_state".equals(column)) {
				values.put("jct_audit_state", user.getAuditState());
			} else if ("jct_dept_name".equals(column)) {
				values.put("jct_dept_name", user.getDeptName());
			} else if ("jct_address".equals(column)) {
				values.put("jct_address", user.getJctAddress());
			}
		}

		if (values.size() == 0) {
			Logger.w("UserManager", "update user:" + user.getName() + "'s nothing");
			return 0;
		}
		// Guarantees the key column is present on insert.
		if (!values.containsKey("contact_name")) {
			values.put("contact_name", user.getJID());
		}
		// Upsert keyed by JID.
		if (isContactInDb(user.getJID())) {
			return updateInDb("contacts", values, "contact_name=?", new String[]{user.getJID()});
		}
		return insert("contacts", values);
	}

	/**
	 * Return contract: "success", a server or localized error text, or null. A ClassCastException
	 * means the reply was an error IQ. internal_server_error returns the server text,
	 * feature_not_implemented counts as "success", jid_malformed returns a retry message, and any
	 * other condition returns null.
	 */
	private String sendMyProperties(JSONObject object) {
		Stanza stanza = new SetMyPropertiesStanza(object);
		XMPPConnection connection = XmppSessionManager.getInstance().
				getConnection();
		if (connection == null) {
			Logger.w("UserManager", "connection is null set properties failed");
			return StringUtils.getStrByResId(StringRes.net_err_op_failed);
		}

		StanzaCollector collector = connection.
				createStanzaCollector(new StanzaIdFilter(stanza.getStanzaId()));
		String errorInfo = null;
		Stanza response = null;

		try {
			connection.sendStanza(stanza);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("UserManager", "encounter excp(fail) when set properties ");
			collector.cancel();
			return StringUtils.getStrByResId(StringRes.net_err_op_failed);
		}

		SetMyPropertiesStanza result;
		try {
			response = collector
					.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			// An error IQ makes this cast throw, and its condition decides the return below.
			result = (SetMyPropertiesStanza) response;
			collector.cancel();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("UserManager", "encounter excp(fail) when set my properties result");
			if (e instanceof ClassCastException) {
				IQ iq = (IQ) response;
				if (iq.getError().getCondition() == XMPPError.Condition.internal_server_error) {
					String errorTxt = iq.getError().getConditionText();
					Logger.w("UserManager", "query my pro text:" + errorTxt);
					return errorTxt;
				}
				// A server without this feature is treated as having accepted the properties.
				if (iq.getError().getCondition() == XMPPError.Condition.feature_not_implemented) {
					Logger.w("UserManager", "query my pro text:" + iq.getError().getConditionText());
					return "success";
				}
				if (iq.getError().getCondition() == XMPPError.Condition.jid_malformed) {
					errorInfo = StringUtils.getStrByResId(StringRes.server_error_try_later);
				}
			}
			// Null for other error conditions, and for a failure while waiting that is not a cast
			// error.
			return errorInfo;
		}

		if (result == null) {
			Logger.w("UserManager", "response is null when  set my properties result");
			return null;
		} else if (result.getError() != null) {
			Logger.w("UserManager", "encounter excp (err code) when  set my properties:" + result.getError().toString());
			return result.getError().toString();
		} else if (!result.isSuccess()) {
			return StringUtils.getStrByResId(StringRes.unkown_error);
		}

		SyncManager.getSingleton().updateSyncInfo("my_private_info", result.getVersionCode());

		return "success";
	}

	/**
	 * Returns -1 instead of throwing when no helper is set.
	 */
	private int updateInDb(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		if (dbHelper != null) {
			return getDbHelper().update(tableName, values, whereClause, whereArgs);
		} else {
			Logger.w("UserManager", "db helper is null,update failed");
			return -1;
		}
	}

	private <T> List<T> queryList(DatabaseHelper.RowMapper<T> rowMapper, String sql) {
		// Runs with null selection args. Unlike insert, it fetches a helper through getDbHelper()
		// when the field is empty.
		if (getDbHelper() == null) {
			Logger.w("UserManager", "query For List is failed for null db helper");
			return null;
		}
		List<T> result = getDbHelper().queryForList(rowMapper,
				sql, null);
		return result;
	}

	private <T> T queryObject(DatabaseHelper.RowMapper<T> rowMapper, String sql, String[] args) {
		T result;

		if (getDbHelper() == null) {
			Logger.w("UserManager", "query for obj failed for null db helper,sql:" + sql +
					",args:" + args);
			return null;
		}

		result = getDbHelper().queryForObject(rowMapper,
				sql, args);
		return result;
	}

	/**
	 * Returns 0 when no helper is available.
	 */
	private int deleteByField2(String tableName, String field, String value) {
		if (getDbHelper() == null) {
			Logger.w("UserManager", "delete by field is failed for null db helper");
			return 0;
		}
		return getDbHelper().
				deleteByField(tableName, field, value);
	}

	private void deleteListByField(String tableName, String field, ArrayList<String> valueList) {
		if (getDbHelper() == null) {
			Logger.w("UserManager", "delete by field is failed for null db helper");
			return;
		}
		// Unlike deleteByField2, this returns nothing, so the count of deleted rows is not
		// reported.
		getDbHelper().
				deleteByField(tableName, field, valueList);
	}

	/**
	 * stg_name stores the JID, not the plain user name. The key bundle is left out of the values
	 * when it is null, so an update keeps the bundle already stored instead of clearing it.
	 */
	private ContentValues userToStrangerValues(User u) {
		ContentValues values = new ContentValues();
		// Every field except the key bundle is written even when null, overwriting the stored
		// value.
		values.put("stg_name", u.getJID());
		values.put("stg_nick_name", u.getNickName());
		values.put("stg_remark", u.getRemark());
		values.put("stg_gender", u.getGender());
		values.put("stg_location", u.getRegion());
		values.put("stg_name_py", u.getNamepy());
		values.put("stg_name_initial", u.getNameFirstChar());
		values.put("stg_sort_letter", u.getSortLetters());
		values.put("stg_name_code", u.getNamecode());
		values.put("stg_org_avt_url", u.getHeadImgOrignal());
		values.put("stg_thumb_url", u.getHeadImgThumb());
		values.put("stg_akey_id", u.getAkeyId());
		values.put("stg_department", u.getmDepartment());
		values.put("stg_group", u.getmGroup());
		values.put("stg_status", u.getUserStatus());
		values.put("stg_server_id", u.getServerId());

		/* 政务相关字段 */
		values.put("jct_id", u.getJctId());
		values.put("jct_email", u.getJctEmail());
		values.put("jct_unit_name", u.getUnitName());
		values.put("unit_address", u.getUnitAddr());
		values.put("jct_large_unit_name", u.getLargeUnitName());
		values.put("jct_directly_unit_name", u.getDirectlyUnitName());
		// The military_name column, as read back by buildStrangerFromCursor.
		values.put("military_name", u.getMilitaryName());
		values.put("jct_member_type", u.getMemberType());
		values.put("jct_audit_state", u.getAuditState());
		values.put("jct_dept_name", u.getDeptName());
		values.put("stg_sort_number", u.getmSortNumber());
		com.google.protobuf.MessageLite bundle = u.getmPubKeyBundle();
		if (bundle != null) {
			values.put("stg_pub_key", bundle.toByteArray());
		} else {
			Logger.w("UserManager", "user:" + u.getName() + "'s pub-key is null pls check code");
		}
		return values;
	}

	/**
	 * Tracks the online resources of each bare JID for getAvailablePlatform and isDesktopOnLine. A
	 * repeated available presence adds a second entry, and each unavailable presence removes one
	 * occurrence.
	 */
	class PresenceListener implements PresenceEventListener {

		@Override
		public void presenceAvailable(FullJid address, Presence presence) {
			if (address == null) {
				Logger.w("UserManager", "address is null");
				return;
			}
			BareJid jid = address.asBareJid();

			// Presences from "conference." domains are ignored and never enter resourcesByJid.
			if (address.getDomain().toString().startsWith("conference.")) {
				return;
			}

			// Only full JIDs with a resource are tracked and announced.
			if (address.hasResource()) {
				synchronized (resourcesByJid) {
					ArrayList<Resourcepart> resourceParts = resourcesByJid.get(jid);
					if (resourceParts == null) {
						resourceParts = new ArrayList<>();
						resourcesByJid.put(jid, resourceParts);
					}
					// Non-empty here, because hasResource was checked above.
					resourceParts.add(address.getResourceOrEmpty());
				}

				EventBusHelper.sendEvent(new PresenceChangedEvent(jid));
			}
			Logger.i("UserManager", "check available:" + address + ",get domain:" + address.getDomain());
		}

		@Override
		public void presenceError(Jid address, Presence presence) {
			// Errors, subscriptions and unsubscriptions are only logged; they do not change
			// resourcesByJid.
			Logger.i("UserManager", "check error:" + address);
		}

		@Override
		public void presenceSubscribed(BareJid address, Presence presence) {
			Logger.i("UserManager", "check subscribed:" + address);
		}

		@Override
		public void presenceUnavailable(FullJid address, Presence presence) {
			BareJid jid = address.asBareJid();

			ArrayList<Resourcepart> resourceParts;
			synchronized (resourcesByJid) {
				resourceParts = resourcesByJid.get(jid);
				if (resourceParts != null) {
					// remove drops one matching occurrence. The list stays in the map even when
					// empty, and getAvailablePlatform reads an empty list as offline.
					resourceParts.remove(address.getResourceOrEmpty());
				}
			}

			// An event is posted whenever the JID had a list, even if this resource was not in it.
			if (resourceParts != null) {
				EventBusHelper.sendEvent(new PresenceChangedEvent(jid));
			}
			Logger.i("UserManager", "check unavailable:" + address);
		}

		@Override
		public void presenceUnsubscribed(BareJid address, Presence presence) {
			Logger.i("UserManager", "check un subscribed:" + address);
		}

	}

	/**
	 * Fetches a helper again after destroy() or before initDbhelper.
	 */
	private DatabaseHelper getDbHelper() {
		if (dbHelper == null) {
			Logger.w("UserManager", "dbhelper is null get again");
			// If DatabaseHelper.getDataBaseHelper() also returns null, the caller receives null.
			dbHelper = DatabaseHelper.getDataBaseHelper();
		}

		return dbHelper;
	}

}
