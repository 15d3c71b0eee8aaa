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
import ak.test.t3.LoggedIn;
import app.im.module.User;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Area H: the profile screen of a friend, a stranger and the user.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private static final String BOB = "bob@" + LoggedIn.DOMAIN;
    private User me;

    @Before
    public void setUp() throws Exception {
        me = LoggedIn.as("alice");
        AKeyManager.getInstance().setSecMode(null, AKeyManager.SEC_MODE_OFF);
        LoggedIn.friend(Akeychat.UserPublicSyncResponse.newBuilder().setUsername("bob").setNickname("Bobby")
                .setRegion("Shanghai").setPhonenumber("13800000002").setShowPhoneSwitch(true));
    }

    static UserInfoActivity open(String jid) {
        return Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("aim_user", jid)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    // H1 (friend) and H3
    @Test
    public void friendProfileShowsTheFriendAndStartsChat() {
        UserInfoActivity a = open(BOB);
        assertEquals(a.getString(R.string.friend_profile), text(a, R.id.tv_title_main_translucent));
        assertEquals("Bobby", text(a, R.id.user_nickname_txt));
        assertEquals("Shanghai", text(a, R.id.user_location_txt));
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_chat));
        assertEquals(View.GONE, visibility(a, R.id.adduser_btn));
        assertEquals(View.VISIBLE, visibility(a, R.id.ll_remark));

        a.findViewById(R.id.btn_chat).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(BOB, chat.getStringExtra(ChatActivity.EXTRA_WITH));
        assertEquals("single", chat.getStringExtra(ChatActivity.EXTRA_CHAT_TYPE));
    }

    // H1 (stranger): add button, no chat, no remark
    @Test
    public void strangerProfileOffersAddInsteadOfChat() {
        UserInfoActivity a = open("dave@" + LoggedIn.DOMAIN);
        assertEquals(a.getString(R.string.users_info), text(a, R.id.tv_title_main_translucent));
        assertEquals(View.VISIBLE, visibility(a, R.id.adduser_btn));
        assertEquals(a.getString(R.string.adduser_btn), text(a, R.id.adduser_btn));
        assertEquals(View.GONE, visibility(a, R.id.btn_chat));
        assertEquals(View.GONE, visibility(a, R.id.ll_remark));
        a.startChat("dave@" + LoggedIn.DOMAIN);
        assertNull("no chat with a stranger", shadowOf(a).getNextStartedActivity());
    }

    // H1 (me) and H6: my own number opens the call/SMS popup
    @Test
    public void myProfileShowsMyNumberWhichCallsOrTexts() {
        me.setPhone("13800000001");
        me.setShowPhoneNumber("true");
        UserManager.getInstance().setUserMe(me);
        UserInfoActivity a = open("alice@" + LoggedIn.DOMAIN);
        assertEquals(View.GONE, visibility(a, R.id.adduser_btn));
        assertEquals(View.GONE, visibility(a, R.id.btn_chat));
        assertEquals("13800000001", text(a, R.id.user_cellphone_txt));

        a.findViewById(R.id.user_cellphone_txt).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:13800000001"), call.getData());
        assertFalse(popup.isShowing());

        a.findViewById(R.id.user_cellphone_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_sms).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:13800000001"), sms.getData());
    }

    // H6: a hidden number opens nothing
    @Test
    public void hiddenNumberOpensNoPopup() {
        LoggedIn.friend(Akeychat.UserPublicSyncResponse.newBuilder().setUsername("carol").setNickname("Carol")
                .setPhonenumber("13800000003").setShowPhoneSwitch(false));
        UserInfoActivity a = open("carol@" + LoggedIn.DOMAIN);
        assertEquals(a.getString(R.string.item_info_not_set), text(a, R.id.user_cellphone_txt));
        a.findViewById(R.id.user_cellphone_txt).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    // H1 rules: a restored screen closes; only the newest profile stays; a deleted user closes it
    @Test
    public void profileScreenCloses() {
        UserInfoActivity restored = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("aim_user", BOB)).create(new Bundle()).get();
        assertTrue(restored.isFinishing());

        UserInfoActivity first = open(BOB);
        UserInfoActivity second = open("dave@" + LoggedIn.DOMAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());

        EventBus.getDefault().post(new UserDeleteEvent(UserManager.getInstance().getOneStrangerByName("dave", false, null, false)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    // H4: outside secure mode only the assistant keeps voice; without a connection a call is refused
    @Test
    public void callButtonsFollowSecureModeAndNeedConnection() {
        UserInfoActivity a = open(BOB);
        assertEquals(View.GONE, visibility(a, R.id.btn_voip));

        AKeyManager.getInstance().setSecMode(a, AKeyManager.SEC_MODE_ON);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_voip));
        assertEquals("no video server: gray secure-call button", View.VISIBLE, visibility(a, R.id.btn_unstable_gray));

        a.findViewById(R.id.btn_voip).performClick();
        assertEquals(a.getString(R.string.net_err_op_failed), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_unstable_gray).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.unstable_call_not_supported), ShadowToast.getTextOfLatestToast());
    }

    // H5: the remark editor is opened with the current remark; an unchanged one sends nothing
    @Test
    public void unchangedRemarkIsNotSent() {
        User bob = UserManager.getInstance().getFriend(BOB, null);
        bob.setRemarkNickName("Bob B");
        UserManager.getInstance().updateContactAlias(bob);
        UserInfoActivity a = open(BOB);
        assertEquals("Bob B", text(a, R.id.nickname_remark_txt));
        a.findViewById(R.id.ll_remark).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ModifyRemarkActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Bob B", edit.getStringExtra("nicknameremark"));

        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("nicknameremark", "Bob B"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no progress dialog: nothing sent", ShadowDialog.getLatestDialog());
    }

    // H1 (stranger): the stranger's details come from the server
    @Test
    public void strangerProfileIsFilledFromServer() throws Exception {
        LoggedIn.online("alice", "alice-pass");
        UserInfoActivity a = open("dave@" + LoggedIn.DOMAIN);
        LoggedIn.await(() -> "Dave".equals(text(a, R.id.user_nickname_txt)));
        assertEquals("dave04", text(a, R.id.tvJctAccount));
    }

    // H2: the note goes with the subscription request; the screen closes
    @Test
    public void addingStrangerSendsSubscriptionWithNote() throws Exception {
        LoggedIn.online("alice", "alice-pass");
        List<Presence> sent = new CopyOnWriteArrayList<>();
        XmppSessionManager.getInstance().getConnection().addPacketSendingListener(
                st -> sent.add((Presence) st), st -> st instanceof Presence && ((Presence) st).getType() == Presence.Type.subscribe);
        UserInfoActivity a = open("dave@" + LoggedIn.DOMAIN);
        a.findViewById(R.id.adduser_btn).performClick();
        Intent note = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TipsInputActivity.class.getName(), note.getComponent().getClassName());
        shadowOf(a).receiveResult(note, Activity.RESULT_OK, new Intent().putExtra("ver_tips_key", "from the meeting"));
        assertEquals(a.getString(R.string.add_new_user), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        LoggedIn.await(() -> !sent.isEmpty());
        assertEquals("dave@" + LoggedIn.DOMAIN, sent.get(0).getTo().toString());
        assertEquals("from the meeting", sent.get(0).getStatus());
    }

    // H5: a new remark is set on the server and shown
    @Test
    public void newRemarkIsSetOnServer() throws Exception {
        LoggedIn.online("alice", "alice-pass");
        LoggedIn.friend("bob", "Bobby");
        UserInfoActivity a = open(BOB);
        a.findViewById(R.id.ll_remark).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("nicknameremark", "Boss"));
        LoggedIn.await(() -> "Boss".equals(text(a, R.id.nickname_remark_txt)));
        assertEquals("Boss", UserManager.getInstance().getFriend(BOB, null).getRemarkNickName());
    }

    // H5: without a connection the remark fails and stays
    @Test
    public void remarkFailsWithoutConnection() throws Exception {
        UserInfoActivity a = open(BOB);
        a.findViewById(R.id.ll_remark).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("nicknameremark", "Boss"));
        LoggedIn.await(() -> a.getString(R.string.remark_update_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getString(R.string.unset_nickname_remark), text(a, R.id.nickname_remark_txt));
    }
}
