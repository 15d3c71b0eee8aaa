package ak.im.utils;

import android.text.TextUtils;

import ak.common.AppContext;
import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import app.im.module.Group;
import app.im.module.GroupUser;

/**
 * String helpers: JIDs built from names, texts of group tips, and resource strings.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String getEmptyStr() {
        return "";
    }

    /**
     * True for null, "" and text made only of white space.
     */
    public static boolean isEmptyString(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    /**
     * True for null and "" only; white space counts as content.
     */
    public static boolean empty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * name@home-domain. A domain already in name is replaced by the home one, e.g. "bob@other"
     * gives "bob@" + home domain.
     */
    public static String getJidByName(String name) {
        if (name == null) {
            return null;
        }
        String local = name.contains("@") ? name.split("@")[0] : name;
        return local + "@" + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /**
     * The group (MUC room) JID of a simple group name: name@conference.home-domain.
     */
    public static String getGroupNameBySimpleName(String simpleName) {
        if (simpleName == null) {
            return null;
        }
        String local = simpleName.contains("@") ? simpleName.split("@")[0] : simpleName;
        return local + "@conference." + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    public static String getStrByResId(int resId, Object... formatArgs) {
        if (formatArgs == null || formatArgs.length == 0) {
            return AppContext.get().getString(resId);
        }
        return AppContext.get().getString(resId, formatArgs);
    }

    /**
     * Switches are kept in the DB as Boolean.toString text; anything but "true" reads as off.
     */
    public static boolean getDBSwicth(String value) {
        return Boolean.parseBoolean(value);
    }

    /**
     * The tip for a member leaving or joining a group. The string's first argument is the member,
     * the second the operator, each shown by their name in the group.
     *
     * @param groupJid     the group's JID
     * @param userJid      the member's JID
     * @param operatorName the operator's name or JID, may be null
     */
    public static String generateGroupTipsContent(int resId, String groupJid, String userJid, String operatorName) {
        String member = getMemberDisplayName(groupJid, userJid);
        String operator = getMemberDisplayName(groupJid, operatorName);
        return getStrByResId(resId, member, operator);
    }

    /**
     * The tip shown when the owner turns the group's screenshot notice on or off.
     */
    public static String generateGroupTipsContentScreenShotPunlish(String groupJid, String owner, boolean punish) {
        String ownerName = getMemberDisplayName(groupJid, owner);
        int resId = punish ? R.string.group_screenshot_punish_opened : R.string.group_screenshot_punish_closed;
        return getStrByResId(resId, ownerName);
    }

    /**
     * The member's display name in the group; the bare name when the group or member is not known
     * here.
     */
    private static String getMemberDisplayName(String groupJid, String who) {
        if (TextUtils.isEmpty(who)) {
            return getEmptyStr();
        }
        String jid = who.contains("@") ? who.split("/")[0] : getJidByName(who);
        if (groupJid != null) {
            Group group = GroupManager.getInstance().getGroupBySimpleName(groupJid.split("@")[0]);
            if (group != null) {
                GroupUser member = group.getMemberByJID(jid);
                if (member != null && !isEmptyString(member.getDisplayName())) {
                    return member.getDisplayName();
                }
            }
        }
        return who.split("@")[0];
    }
}
