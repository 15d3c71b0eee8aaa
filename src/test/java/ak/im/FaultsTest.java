package ak.im;

import static ak.im.LoggedInFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.database.DatabaseHelper;
import ak.h.c.jct.JCTFragment;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.TokenManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.MainActivity;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.im.module.User;
import com.asim.protobuf.Akeychat;
import im.smack.UpdatePublicInfoStanza;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Faults seen by use after a real login: contacts page, avatar address, contact updates, daily check, tokens, login data in the log. */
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

    // C23: the contacts tab opened after the sync shows the friends UserManager holds.
    @Test
    public void contactsTabShowsMyFriends() throws Exception {
        MainActivity a = openMain(R.id.tab_contacts_layout);
        ListView contacts = a.getContactFragment().requireView().findViewById(R.id.lv_contact);
        int friends = UserManager.getInstance().getFriendList().size();
        assertTrue(friends >= 2);
        assertTrue(await(() -> contacts.getAdapter().getCount() == friends, 5000));
    }

    // E3: a new avatar is saved under the address the file store gave, which serves it.
    @Test
    public void uploadedAvatarIsReadableAtItsAddress() throws Exception {
        MainActivity a = openMain(R.id.tab_me_layout);
        JCTFragment me = null;
        for (Fragment f : a.getTabAdapter().getFragmentList()) {
            me = f instanceof JCTFragment ? (JCTFragment) f : me;
        }
        me.requireView().findViewById(R.id.user_avatar_img).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MessageActivity:");
        ((ViewGroup) ((ViewGroup) picker.requireDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        File picked = new File(a.getFilesDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(output));
        assertTrue(await(() -> String.valueOf(UserManager.getInstance().getUserMe().getHeadImgThumb()).startsWith("http"), 10000));
        User alice = UserManager.getInstance().getUserMe();
        for (String url : new String[]{alice.getHeadImgOrignal(), alice.getHeadImgThumb()}) {
            try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(url, 200, r.code());
            }
        }
    }

    // M2, M4: a friend's new nickname, set on the friend's own client, reaches the contacts table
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

    // M11: without a Qiniu bucket the Qiniu token requests still reach the server.
    @Test
    public void qiniuTokensWithoutABucket() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        assertNotNull(TokenManager.getSingleton().getFreeQiNiuUploadToken(Akeychat.RecordType.Avatar, 5));
        assertNotNull(TokenManager.getSingleton().getUploadToken("a.txt", Akeychat.ChatType.SingleChat, 5));
    }

    // R3, R4: the login data never reaches the log, in the clear or as the stream carried it.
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
