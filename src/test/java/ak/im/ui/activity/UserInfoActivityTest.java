/*
 * Robolectric tests of UserInfoActivity. setUp logs in as alice with secure mode off, and each
 * test opens profiles by JID through the "aim_user" extra: bob, dave, carol, or alice herself. The
 * tests check the title, fields and buttons each profile shows. They also check the intents
 * started by chat, call, SMS, remark and add actions, results fed back with receiveResult, toasts
 * and dialogs, and when the screen finishes. Every opened controller goes into screens, and
 * tearDown destroys them, clears bob's remark on the in-memory user and logs out. Steps that wait
 * on the network poll with await; the others idle the main looper so posted work has run before
 * asserting.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.common.R;
import ak.group.event.UserDeleteEvent;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XmppSessionManager;
import app.im.module.User;
import ak.im.LoggedInFixture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The profile screen of a friend, a stranger and the user.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private static final String DOMAIN = "im.test";
    /**
     * Full JID of the friend used by most tests.
     */
    private static final String BOB = "bob@" + DOMAIN;
    /**
     * Every controller a test opens, so tearDown can destroy them all; profileScreenCloses fills
     * it with three.
     */
    private final List<ActivityController<UserInfoActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        // Secure mode starts off in every test; callButtonsFollowSecureModeAndNeedConnection turns
        // it on itself.
        AKeyManager.getInstance().setSecMode(null, AKeyManager.SEC_MODE_OFF);
    }

    @After
    public void tearDown() {
        for (ActivityController<UserInfoActivity> c : screens) {
            c.destroy();
        }
        // the user kept in memory outlives the session: the remark of a test goes with it
        if (UserManager.getInstance().getFriend(BOB, null) != null) {
            UserManager.getInstance().getFriend(BOB, null).setRemarkNickName(null);
        }
        LoggedInFixture.logout();
    }

    private UserInfoActivity open(String jid) {
        // setup runs create, start and resume. The controller is recorded before returning, so
        // tearDown destroys it even when a later assertion fails.
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("aim_user", jid)).setup();
        screens.add(c);
        return c.get();
    }

    /**
     * The shared await with a 10000 limit, failing the test with "timed out" instead of returning
     * false.
     */
    private static void await(java.util.function.BooleanSupplier condition) {
        assertTrue("timed out", LoggedInFixture.await(condition, 10000));
    }

    /**
     * The cast assumes the id names a TextView; any other view throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void friendProfileShowsTheFriendAndStartsChat() {
        UserInfoActivity a = open(BOB);
        // R here is ak.common.R, so these ids and strings come from that module's resources.
        assertEquals(a.getString(R.string.friend_profile), text(a, R.id.tv_title_main_translucent));
        assertEquals("Bob", text(a, R.id.user_nickname_txt));
        assertEquals("Shanghai", text(a, R.id.user_location_txt));
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_chat));
        assertEquals(View.GONE, visibility(a, R.id.adduser_btn));
        assertEquals(View.VISIBLE, visibility(a, R.id.ll_remark));

        // The chat intent must carry bob's JID under EXTRA_WITH and "single" as the chat type.
        a.findViewById(R.id.btn_chat).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(BOB, chat.getStringExtra(ChatActivity.EXTRA_WITH));
        assertEquals("single", chat.getStringExtra(ChatActivity.EXTRA_CHAT_TYPE));
    }

    // a stranger's profile: add button, no chat, no remark
    @Test
    public void strangerProfileOffersAddInsteadOfChat() {
        UserInfoActivity a = open("dave@" + DOMAIN);
        assertEquals(a.getString(R.string.users_info), text(a, R.id.tv_title_main_translucent));
        assertEquals(View.VISIBLE, visibility(a, R.id.adduser_btn));
        assertEquals(a.getString(R.string.adduser_btn), text(a, R.id.adduser_btn));
        assertEquals(View.GONE, visibility(a, R.id.btn_chat));
        assertEquals(View.GONE, visibility(a, R.id.ll_remark));
        // startChat is called directly because the button is hidden. A null next started activity
        // shows that nothing was launched.
        a.startChat("dave@" + DOMAIN);
        assertNull("no chat with a stranger", shadowOf(a).getNextStartedActivity());
    }

    // my own number opens the call/SMS popup
    @Test
    public void myProfileShowsMyNumberWhichCallsOrTexts() {
        UserInfoActivity a = open("alice@" + DOMAIN);
        assertEquals(View.GONE, visibility(a, R.id.adduser_btn));
        assertEquals(View.GONE, visibility(a, R.id.btn_chat));
        // The user's own profile shows the stored number in full.
        assertEquals("13800000001", text(a, R.id.user_cellphone_txt));

        // The tap opens a popup, and ShadowDialog hands back the most recent dialog.
        a.findViewById(R.id.user_cellphone_txt).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:13800000001"), call.getData());
        // Choosing Dial also closes the popup, so the second tap below must open a new one.
        assertFalse(popup.isShowing());

        a.findViewById(R.id.user_cellphone_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_sms).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // SMS uses ACTION_SENDTO with an smsto: URI built from the same number.
        assertEquals(Uri.parse("smsto:13800000001"), sms.getData());
    }

    // a hidden number opens nothing
    @Test
    public void hiddenNumberOpensNoPopup() {
        UserInfoActivity a = open("carol@" + DOMAIN);
        // carol's number is shown as the not-set text, and tapping it creates no dialog at all, so
        // the latest dialog stays null.
        assertEquals(a.getString(R.string.item_info_not_set), text(a, R.id.user_cellphone_txt));
        a.findViewById(R.id.user_cellphone_txt).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    // a restored screen closes; only the newest profile stays; a deleted user closes it
    @Test
    public void profileScreenCloses() {
        // Only create runs, and with a non-null Bundle, as when the system restores a killed
        // screen; the activity finishes itself in that case.
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("aim_user", BOB)).create(new Bundle());
        screens.add(c);
        UserInfoActivity restored = c.get();
        assertTrue(restored.isFinishing());

        UserInfoActivity first = open(BOB);
        UserInfoActivity second = open("dave@" + DOMAIN);
        // Idling runs the posted work through which opening the second profile finishes the first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());

        // The delete event carries dave's stranger record, and the screen showing dave finishes on
        // receiving it.
        EventBus.getDefault().post(new UserDeleteEvent(UserManager.getInstance().getOneStrangerByName("dave", false, null, false)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    // outside secure mode only the assistant keeps voice; without a connection a call is refused
    @Test
    public void callButtonsFollowSecureModeAndNeedConnection() {
        // The connection is dropped before the screen opens, so it starts without one.
        XmppSessionManager.getInstance().disconnect();
        UserInfoActivity a = open(BOB);
        assertEquals(View.GONE, visibility(a, R.id.btn_voip));

        // Turning secure mode on while the screen is open must bring the voice button back after
        // the looper is idled.
        AKeyManager.getInstance().setSecMode(a, AKeyManager.SEC_MODE_ON);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_voip));
        assertEquals("no video server: gray secure-call button", View.VISIBLE, visibility(a, R.id.btn_unstable_gray));

        a.findViewById(R.id.btn_voip).performClick();
        // Without a connection, a voice call is refused with the network-error toast.
        assertEquals(a.getString(R.string.net_err_op_failed), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_unstable_gray).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gray button gives its own toast after the looper runs its posted work.
        assertEquals(a.getString(R.string.unstable_call_not_supported), ShadowToast.getTextOfLatestToast());
    }

    // the remark editor is opened with the current remark; an unchanged one sends nothing
    @Test
    public void unchangedRemarkIsNotSent() {
        // The remark is saved before the screen opens so the screen reads it; tearDown clears it
        // afterwards.
        User bob = UserManager.getInstance().getFriend(BOB, null);
        bob.setRemarkNickName("Bob B");
        UserManager.getInstance().updateContactAlias(bob);
        UserInfoActivity a = open(BOB);
        assertEquals("Bob B", text(a, R.id.nickname_remark_txt));
        a.findViewById(R.id.ll_remark).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ModifyRemarkActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the current remark under "nicknameremark".
        assertEquals("Bob B", edit.getStringExtra("nicknameremark"));

        // Returning the same remark must show no progress dialog, which the assertion below takes
        // to mean no request went out.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("nicknameremark", "Bob B"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no progress dialog: nothing sent", ShadowDialog.getLatestDialog());
    }

    // the stranger's details come from the server
    @Test
    public void strangerProfileIsFilledFromServer() throws Exception {
        UserInfoActivity a = open("dave@" + DOMAIN);
        // The nickname arrives asynchronously from the server.
        await(() -> "Dave".equals(text(a, R.id.user_nickname_txt)));
        // the account row is read as the screen opens: a stranger met first now shows it from then on
        await(() -> "dave04".equals(UserManager.getInstance().getOneStrangerByName("dave", false, null, false).getAkeyId()));
        // A new screen for dave reads the cached account id at once, with no wait.
        assertEquals("dave04", text(open("dave@" + DOMAIN), R.id.tvJctAccount));
    }

    // the note goes with the subscription request; the screen closes
    @Test
    public void addingStrangerSendsSubscriptionWithNote() throws Exception {
        // A CopyOnWriteArrayList because the sending listener can run on the connection's thread
        // while the test reads the list.
        List<Presence> sent = new CopyOnWriteArrayList<>();
        // The filter passes only subscribe presences, so the cast in the listener never sees
        // another stanza type.
        XmppSessionManager.getInstance().getConnection().addPacketSendingListener(
                st -> sent.add((Presence) st), st -> st instanceof Presence && ((Presence) st).getType() == Presence.Type.subscribe);
        UserInfoActivity a = open("dave@" + DOMAIN);
        a.findViewById(R.id.adduser_btn).performClick();
        Intent note = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TipsInputActivity.class.getName(), note.getComponent().getClassName());
        // The note comes back under "ver_tips_key".
        shadowOf(a).receiveResult(note, Activity.RESULT_OK, new Intent().putExtra("ver_tips_key", "from the meeting"));
        assertEquals(a.getString(R.string.add_new_user), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The screen finishes before the presence is sent, so the list is polled.
        await(() -> !sent.isEmpty());
        assertEquals("dave@" + DOMAIN, sent.get(0).getTo().toString());
        // The note is sent as the presence status.
        assertEquals("from the meeting", sent.get(0).getStatus());
    }

    // a new remark is set on the server and shown
    @Test
    public void newRemarkIsSetOnServer() throws Exception {
        UserInfoActivity a = open(BOB);
        a.findViewById(R.id.ll_remark).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        // The new remark returned by the editor.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("nicknameremark", "Boss"));
        await(() -> "Boss".equals(text(a, R.id.nickname_remark_txt)));
        // The in-memory friend carries the new remark too; tearDown clears it.
        assertEquals("Boss", UserManager.getInstance().getFriend(BOB, null).getRemarkNickName());
    }

    // without a connection the remark fails and stays
    @Test
    public void remarkFailsWithoutConnection() throws Exception {
        XmppSessionManager.getInstance().disconnect();
        UserInfoActivity a = open(BOB);
        a.findViewById(R.id.ll_remark).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("nicknameremark", "Boss"));
        // The failure toast comes asynchronously, and the remark field keeps the not-set text.
        await(() -> a.getString(R.string.remark_update_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getString(R.string.unset_nickname_remark), text(a, R.id.nickname_remark_txt));
    }
}
