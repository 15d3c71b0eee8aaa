package app.im.module;

import ak.im.utils.PinyinUtils;

/**
 * A user as a member of one group, with the pinyin used to sort the group's member list.
 */
public class GroupUser {
    private final User user;
    private String namepy = "";
    /**
     * "#" is the sort bucket for names without a leading A-Z pinyin letter.
     */
    private String sortLetters = "#";

    public GroupUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public String getName() {
        return user.getName();
    }

    public String getDisplayName() {
        return user.getDisplayName();
    }

    /**
     * Recomputes the pinyin from the member's current display name.
     */
    public void refreshPY() {
        updatePinYin(getDisplayName());
    }

    /**
     * Sets the pinyin from name; sortLetters becomes its upper-cased first letter, or "#".
     */
    public void updatePinYin(String name) {
        namepy = name == null ? "" : PinyinUtils.getPingYin(name);
        if (namepy == null || namepy.trim().isEmpty()) {
            sortLetters = "#";
            return;
        }
        String first = namepy.substring(0, 1).toUpperCase();
        sortLetters = first.matches("[A-Z]") ? first : "#";
    }

    public String getNamepy() {
        return namepy;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}
