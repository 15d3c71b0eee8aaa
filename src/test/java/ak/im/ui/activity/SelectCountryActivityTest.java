/*
 * Exercises SelectCountryActivity, the calling-code picker. open() presets the stored country code
 * to 86, builds the activity and runs the main looper dry. Tests then type into the search field,
 * click rows or the side bar, and check what the activity shows or returns to its caller. Search
 * filtering completes off the main thread, so list changes are awaited by polling through
 * awaitRows(). The single controller c is destroyed after each test.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.common.IdRes2;
import ak.im.LoggedInFixture;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.view.SideBar;
import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.im.module.CountryModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The country picker the launcher opens for the calling code.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCountryActivityTest {

    /**
     * The one screen of the current test; it stays null if the test fails before open(), hence the
     * null check in close().
     */
    private ActivityController<SelectCountryActivity> c;

    @After
    public void close() {
        if (c != null) c.destroy();
    }

    private SelectCountryActivity open() {
        // Presetting "86" is why the header is expected to show "+86" and 中国.
        AppConfigManager.getInstance().setCountryCode("86");
        c = Robolectric.buildActivity(SelectCountryActivity.class).setup();
        // Runs the tasks queued on the main looper so the list and header are filled before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * The throttled search runs on other threads: waits up to 5 s for the list to show size rows,
     * the first named first (any first row when null).
     */
    private static void awaitRows(ListView list, int size, String first) {
        // Polls shows() for up to 5000 ms.
        assertTrue(LoggedInFixture.await(() -> shows(list, size, first), 5000));
    }

    private static boolean shows(ListView list, int size, String first) {
        // Both the row count and, when given, the first row's name must match at the same moment.
        return list.getAdapter().getCount() == size
                && (first == null || first.equals(((CountryModel) list.getAdapter().getItem(0)).getCountryName()));
    }

    @Test
    public void searchAndPickReturnsTheCode() throws Exception {
        SelectCountryActivity activity = open();
        assertEquals("+86", ((TextView) activity.findViewById(IdRes2.selectedCountryCode)).getText().toString());
        assertEquals("中国", ((TextView) activity.findViewById(IdRes2.selectedCountryName)).getText().toString());
        ListView list = activity.findViewById(IdRes2.countryList);
        int all = list.getAdapter().getCount();
        // The full list has more than 50 countries; later searches must cut it down to exactly one
        // row.
        assertTrue(all > 50);

        ((EditText) activity.findViewById(IdRes2.search_text)).setText("英国");
        awaitRows(list, 1, "英国");
        // Picking the only row finishes the activity with RESULT_OK and "44" as countryNumber,
        // with no leading plus.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("44", shadowOf(activity).getResultIntent().getStringExtra("countryNumber"));
    }

    @Test
    public void searchMatchesPinyinAndCodeAndEmptyShowsAll() throws Exception {
        SelectCountryActivity activity = open();
        ListView list = activity.findViewById(IdRes2.countryList);
        int all = list.getAdapter().getCount();
        EditText search = activity.findViewById(IdRes2.search_text);
        // The field is searched by pinyin ("ying" finds 英国) and by calling code with its plus
        // ("+852" finds 中国香港). An empty text brings back every row.
        search.setText("ying");
        awaitRows(list, 1, "英国");
        search.setText("+852");
        awaitRows(list, 1, "中国香港");
        search.setText("");
        awaitRows(list, all, null);
    }

    @Test
    public void listIsSortedByLetterAndSideBarJumpsToALetter() {
        SelectCountryActivity activity = open();
        ListView list = activity.findViewById(IdRes2.countryList);
        String previous = "";
        int firstY = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CountryModel c = (CountryModel) list.getAdapter().getItem(i);
            // First letters must never decrease under String.compareTo. previous starts as "",
            // which sorts before any letter, and firstY keeps the index of the first "Y" row.
            assertTrue(c.getCountryName(), previous.compareTo(c.getCountryNameFirstLetter()) <= 0);
            previous = c.getCountryNameFirstLetter();
            if (firstY < 0 && "Y".equals(previous)) firstY = i;
        }
        // The first "Y" row must not be row 0, so a jump to it shows as a change in the first
        // visible position.
        assertTrue(firstY > 0);
        SideBar bar = activity.findViewById(IdRes2.sidebar);
        // Touching at 24.5/27 of the height hits the middle of the 25th of 27 equal slots; with a
        // height of 270 that is y = 245, inside the slot from 240 to 250.
        float y = bar.getHeight() * (24.5f / 27); // "Y" is the 25th of 27 letters
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        // After the touch is handled, the overlay shows "Y" and the list has scrolled so its first
        // visible row is the first "Y" country.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Y", ((TextView) activity.findViewById(IdRes2.alphabeticTxt)).getText().toString());
        assertEquals(firstY, list.getFirstVisiblePosition());
    }

    @Test
    public void backLeavesWithoutAChoice() {
        SelectCountryActivity activity = open();
        // The title's back button finishes the activity with RESULT_CANCELED.
        activity.findViewById(IdRes2.tv_title_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
