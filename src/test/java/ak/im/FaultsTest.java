package ak.im;

import static ak.im.LoggedInFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.database.DatabaseHelper;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.TokenManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.MainActivity;
import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import com.asim.protobuf.Akeychat;
import im.smack.UpdatePublicInfoStanza;
import java.util.Base64;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Faults seen by use after a real login: contacts page, contact updates, daily check, tokens, login data in the log. */
@RunWith(RobolectricTestRunner.class)
public class FaultsTest {
    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        LoggedInFixture.logout();
        // the end of the process takes the users in memory along (bob's newer version here)
        UserManager.getInstance().destroy();
    }

    private MainActivity openMain(int tab) throws Exception {
        Intent main = LoggedInFixture.login("alice", "alice-pass");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        screen.get().findViewById(tab).performClick();
        return screen.get();
    }

    private static String nickname(String jid) {
        return DatabaseHelper.getDataBaseHelper().queryForObject((c, n) -> c.getString(0),
                "SELECT contact_nickname FROM contacts WHERE contact_name=?", new String[]{jid});
    }

    // the contacts tab opened after the sync shows the friends UserManager holds.
    @Test
    public void contactsTabShowsMyFriends() throws Exception {
        MainActivity a = openMain(R.id.tab_contacts_layout);
        ListView contacts = a.getContactFragment().requireView().findViewById(R.id.lv_contact);
        int friends = UserManager.getInstance().getFriendList().size();
        assertTrue(friends >= 2);
        assertTrue(await(() -> contacts.getAdapter().getCount() == friends, 5000));
    }

    // a friend's new nickname, set on the friend's own client, reaches the contacts table
    // with the all-info check.
    @Test
    public void friendsNewNicknameIsStoredByTheCheck() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        XMPPTCPConnection bob = LoggedInFixture.peer("bob", "bob-pass", "phone");
        try {
            bob.createStanzaCollectorAndSend(new UpdatePublicInfoStanza(Akeychat.UserPublicSetRequest.newBuilder().setNickname("Bobby")))
                    .nextResultOrThrow();
        } finally {
            bob.disconnect();
        }
        SyncManager.getSingleton().checkAllInfo();
        assertTrue(await(() -> "Bobby".equals(nickname("bob@im.test")), 5000));
    }

    // without a Qiniu bucket the Qiniu token requests still reach the server.
    @Test
    public void qiniuTokensWithoutABucket() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        assertNotNull(TokenManager.getSingleton().getFreeQiNiuUploadToken(Akeychat.RecordType.Avatar, 5));
        assertNotNull(TokenManager.getSingleton().getUploadToken("a.txt", Akeychat.ChatType.SingleChat, 5));
    }

    // the login data never reaches the log, in the clear or as the stream carried it.
    @Test
    public void passwordIsNotLogged() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        String sasl = Base64.getEncoder().encodeToString("\u0000alice\u0000alice-pass".getBytes("UTF-8"));
        assertTrue(LoggedInFixture.logged("AK-SMACK", "SENT"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            String msg = String.valueOf(item.msg);
            int at = msg.indexOf("): ");
            String text = item.tag.endsWith("AK-SMACK") && at > 0 ? new String(Base64.getMimeDecoder().decode(msg.substring(at + 3)), "UTF-8") : msg;
            assertFalse(text, text.contains("alice-pass") || text.contains(sasl));
        }
    }
}
