package ak.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.common.MiscResources;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesLoadTest {
    @Test
    public void manifestAndResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("ak.im", context.getPackageName());
        assertTrue(context.getString(R.string.app_name).length() > 0);
        String[] countries = context.getResources().getStringArray(MiscResources.country_code_list);
        assertTrue(countries.length > 0);
        for (String c : countries) {
            assertTrue(c, c.contains("*"));
        }
    }
}
