package ak.im.modules.display_name;

import app.im.module.User;

import android.text.TextUtils;

/**
 * Texts describing where a user works.
 */
public final class DisplayNameUtils {
    private DisplayNameUtils() {
    }

    /**
     * The full organisation name, the group and the duty, joined with " - " and skipping empty
     * parts; "" when none is set.
     */
    public static CharSequence getDetailOrgNameWithGroupDuty(User user) {
        if (user == null) return "";
        return join(user.getDetailOrgName(), user.getmGroup(), user.getDuty());
    }

    static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) continue;
            if (sb.length() > 0) sb.append(" - ");
            sb.append(part);
        }
        return sb.toString();
    }
}
