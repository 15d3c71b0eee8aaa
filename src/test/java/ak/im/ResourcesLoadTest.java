/*
 * Inflates, under the app theme, every layout whose id is a public field of LayoutRes and then a
 * fixed list of ids taken from three R classes, failing on the first layout that inflates to null
 * or throws.
 */
package ak.im;

import static org.junit.Assert.assertTrue;

import ak.common.LayoutRes;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesLoadTest {
    @Test
    public void everyLayoutTheCodeInflatesInflates() throws Exception {
        // The theme wrapper gives the inflater the app's theme, which layouts that refer to theme
        // attributes need in order to inflate.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // Each public field of LayoutRes is read as an int layout id, and its name is the message
        // if that layout fails.
        for (Field f : LayoutRes.class.getFields()) {
            assertTrue(f.getName(), inflater.inflate(f.getInt(null), null) != null);
        }
        // These layouts are named through their modules' R classes rather than through LayoutRes.
        int[] byR = {ak.R.layout.base_fragment_layout, ak.R.layout.fragment_fortune, ak.R.layout.fragment_home_page,
                ak.R.layout.item_notification, ak.common.R.layout.activity_user_info, ak.common.R.layout.popup_user_info,
                R.layout.activity_akey_launcher, R.layout.fragment_jct, R.layout.item_bluetooth_device};
        for (int id : byR) {
            assertTrue(inflater.inflate(id, null) != null);
        }
    }
}
