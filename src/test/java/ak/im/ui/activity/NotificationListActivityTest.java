/*
 * Drives the notification screens of a logged-in alice end to end under Robolectric. A peer
 * connection named dave sends either an add-friend IQ or a subscribe presence. The test waits
 * until the notice is in the local database, then opens the activities with Robolectric and
 * replays the intents each one starts. Every screen opened through open() is kept in screens.
 * tearDown destroys those screens first, then closes dave's connection, then logs the fixture out.
 */
package ak.im.ui.activity;

import static ak.im.LoggedInFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.database.DatabaseHelper;
import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.sdk.manager.NotificationManger;
import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.asim.protobuf.Akeychat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The notification session opens the list, a row its details, where it is answered. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListActivityTest {
    /**
     * Controllers of every activity opened through open(), in opening order, so tearDown can
     * destroy all of them even when a test fails halfway.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Kept as a field rather than a local so tearDown can disconnect the peer whatever assertion
     * failed; it stays null in no test here, but the null check covers a failure before it is
     * assigned.
     */
    private XMPPTCPConnection dave;

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.destroy();
        if (dave != null) dave.disconnect();
        LoggedInFixture.logout();
    }

    private <T extends android.app.Activity> T open(Class<T> page, Intent intent) {
        // setup() takes the activity through its lifecycle to a resumed, visible state before the
        // test touches its views.
        ActivityController<T> c = Robolectric.buildActivity(page, intent).setup();
        screens.add(c);
        return c.get();
    }

    @Test
    public void friendRequestFromTheSessionListIsAccepted() throws Exception {
        Intent mainIntent = LoggedInFixture.login("alice", "alice-pass");
        // The permission is granted on the shadow application before MainActivity is built, so it
        // is already in place when the main screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dave = LoggedInFixture.peer("dave", "dave-pass", "PC");
        // The request body is a protobuf AddFriendRequest naming alice, serialized and
        // Base64-encoded so it can travel as text inside the IQ's req element.
        String req = Base64.getEncoder().encodeToString(Akeychat.AddFriendRequest.newBuilder().setUsername("alice").build().toByteArray());
        LoggedInFixture.iq(dave, "addfriend", "http://akey.im/protocol/xmpp/iq/addfriend", "<req>" + req + "</req>");
        // Polls the count query for up to 10000 ms until at least one msg_session row has
        // chat_type session_type_notification; only then is the UI opened.
        assertTrue("notification session stored", await(() -> DatabaseHelper.getDataBaseHelper().getCount(
                "SELECT * FROM msg_session WHERE chat_type=?", new String[]{"session_type_notification"}) > 0, 10000));

        MainActivity main = open(MainActivity.class, mainIntent);
        // The message tab is selected so that lv_session is the list being filled.
        main.findViewById(R.id.tab_message_layout).performClick();
        ListView sessions = main.findViewById(R.id.lv_session);
        assertTrue("notification session listed", await(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() > 0, 10000));
        Intent listIntent = null;
        // The position of the notification session among the sessions is not fixed, so rows are
        // clicked one by one and each started intent is taken off the queue until one targets
        // NotificationListActivity.
        for (int i = 0; listIntent == null && i < sessions.getAdapter().getCount(); i++) {
            sessions.performItemClick(null, i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (NotificationListActivity.class.getName().equals(next.getComponent().getClassName())) listIntent = next;
        }
        assertEquals(NotificationListActivity.class.getName(), listIntent.getComponent().getClassName());

        // The intent the session row started is replayed into a real NotificationListActivity, so
        // the list is opened exactly as the main screen would open it.
        NotificationListActivity list = open(NotificationListActivity.class, listIntent);
        RecyclerView rows = list.findViewById(R.id.rv_notification);
        assertTrue("notice listed", await(() -> rows.getChildCount() > 0, 10000));
        rows.getChildAt(0).performClick();
        Intent detailsIntent = shadowOf(list).getNextStartedActivity();
        // The clicked notice is checked through the NotificationManger singleton's current
        // notification bean rather than through the intent extras.
        assertEquals("friendsandmucrooms_notification.friend_request",
                NotificationManger.Companion.getInstance().getNotificationChatMsg().getNotificationBean().getNotificationType());

        NotificationDetailsActivity details = open(NotificationDetailsActivity.class, detailsIntent);
        details.findViewById(R.id.mBtnAccept).performClick();
        String accepted = details.getString(R.string.you_have_accepted_the_request);
        // Accepting completes asynchronously, so the status text is polled for up to 10 s until it
        // equals the you_have_accepted_the_request string.
        assertTrue(await(() -> accepted.equals(((TextView) details.findViewById(R.id.mTVStatus)).getText().toString()), 10000));
    }

    /** The first row of the list once shown: "name|note|agree enabled". */
    private String firstRow() {
        // Waits for the notice in im_msg_his, then opens the list with an empty intent rather than
        // through the session row; for dave's request the result reads like "Dave…|met at the
        // fair|true".
        assertTrue("notice stored", await(() -> DatabaseHelper.getDataBaseHelper().getCount(
                "SELECT * FROM im_msg_his WHERE chatType=?", new String[]{"session_type_notification"}) > 0, 10000));
        RecyclerView rows = open(NotificationListActivity.class, new Intent()).findViewById(R.id.rv_notification);
        assertTrue("notice listed", await(() -> rows.getChildCount() > 0, 10000));
        View row = rows.getChildAt(0);
        return ((TextView) row.findViewById(R.id.tvName)).getText() + "|" + ((TextView) row.findViewById(R.id.tvNotificationHint)).getText()
                + "|" + row.findViewById(R.id.btnAgree).isEnabled();
    }

    // a request of someone the app never met names the requester, also in the list reopened after a restart.
    @Test
    public void strangersRequestShowsTheRequester() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        dave = LoggedInFixture.peer("dave", "dave-pass", "PC");
        // A subscribe presence whose status carries the note; the row is expected to show the
        // requester's name, this note as its hint and an enabled agree button.
        Presence ask = new Presence(Presence.Type.subscribe);
        ask.setTo(JidCreate.bareFrom(LoggedInFixture.ALICE));
        ask.setStatus("met at the fair");
        dave.sendStanza(ask);
        String row = firstRow();
        assertTrue(row, row.startsWith("Dave") && row.endsWith("|met at the fair|true"));

        // Ending the session and launching again before the second firstRow() builds a new list
        // activity, so the same row must be rebuilt after the restart.
        LoggedInFixture.endSession();
        LoggedInFixture.launch();
        LoggedInFixture.awaitLoggedIn();
        String reopened = firstRow();
        assertTrue(reopened, reopened.startsWith("Dave") && reopened.endsWith("|met at the fair|true"));
    }
}
