/*
 * Checks that User derives its pinyin name and sort letter from the display name, with a remark
 * name taking precedence over the nick name, and that names without a leading letter sort under
 * "#".
 */
package app.im.module;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * User's pinyin fields the contact list sorts by.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    @Test
    public void sortFieldsFollowTheDisplayName() {
        User u = new User();
        u.setNickName("张三");
        assertEquals("zhangsan", u.getNamepy());
        assertEquals("Z", u.getSortLetters());
        // the remark name wins over the nick name
        u.setRemarkNickName("李四");
        assertEquals("L", u.getSortLetters());
        u.setNickName("王五");
        // The nick name changed while a remark name is set, so the pinyin still comes from the
        // remark name.
        assertEquals("lisi", u.getNamepy());
        // Clearing the remark name with null falls back to the nick name, giving "W".
        u.setRemarkNickName(null);
        assertEquals("W", u.getSortLetters());
    }

    @Test
    public void namesWithoutALeadingLetterSortUnderHash() {
        User u = new User();
        u.setNickName("3abc");
        assertEquals("#", u.getSortLetters());
        // A digit-led name and a whitespace-only name both land under "#".
        u.setNickName("   ");
        assertEquals("#", u.getSortLetters());
    }
}
