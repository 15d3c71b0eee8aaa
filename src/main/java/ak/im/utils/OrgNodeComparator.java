package ak.im.utils;

import java.util.Comparator;

import app.im.module.OrgNode;
import app.im.module.User;

/**
 * Order of the organisation tree: department nodes before user nodes; departments by priority,
 * users by their sort number (smaller first), each then by pinyin of the name.
 */
public class OrgNodeComparator implements Comparator<OrgNode> {

    @Override
    public int compare(OrgNode a, OrgNode b) {
        User ua = a.getmUser();
        User ub = b.getmUser();
        if (ua == null && ub != null) {
            return -1;
        }
        if (ua != null && ub == null) {
            return 1;
        }
        if (ua == null) {
            int byPriority = Integer.compare(a.getmPriority(), b.getmPriority());
            return byPriority != 0 ? byPriority : compareNames(a.getmName(), b.getmName());
        }
        int bySortNumber = Float.compare(ua.getmSortNumber(), ub.getmSortNumber());
        return bySortNumber != 0 ? bySortNumber : compareNames(ua.getDisplayName(), ub.getDisplayName());
    }

    private static int compareNames(String a, String b) {
        String pa = a == null ? "" : PinyinUtils.getPingYin(a).toLowerCase();
        String pb = b == null ? "" : PinyinUtils.getPingYin(b).toLowerCase();
        return pa.compareTo(pb);
    }
}
