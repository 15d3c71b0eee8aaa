package ak.im.modules.display_name;

import app.im.module.User;

import android.text.TextUtils;

/**
 * How a user's name is shown: the remark given by this user, else the user's nick name, else the
 * account name.
 */
public final class DisplayNameHelper {
    private DisplayNameHelper() {
    }

    /**
     * The name alone, without organisation or group; "" for no user.
     */
    public static CharSequence getUserDisplayNameWithoutOrgGroup(User user) {
        if (user == null) return "";
        if (!TextUtils.isEmpty(user.getRemarkNickName())) return user.getRemarkNickName();
        if (!TextUtils.isEmpty(user.getNickName())) return user.getNickName();
        String name = user.getName();
        if (name == null) return "";
        String modified = User.getModifiedNickname(name);
        return TextUtils.isEmpty(modified) ? name : modified;
    }

    /**
     * The name followed by the user's organisation and group, e.g. "Li Lei (Org - Team)"; the name
     * alone when neither is set.
     */
    public static CharSequence getUserDisplayNameWithOrg(User user) {
        CharSequence name = getUserDisplayNameWithoutOrgGroup(user);
        if (user == null) return name;
        String org = DisplayNameUtils.join(user.getmOrgName(), user.getmGroup());
        return org.isEmpty() ? name : name + " (" + org + ")";
    }
}
