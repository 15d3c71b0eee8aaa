/*
 * Checks friend and group notices from start to finish. A second client logs in as another user
 * and sends an IQ, and the logged-in user's notification list gains the notice. The tests then
 * check its list row, hint text, alert flag, detail page and the answer sent back. noticeFromDave
 * polls the notification store until the newest entry of the wanted list type is no older than the
 * send. It also records the control message type of each message the second client receives, so
 * answers can be checked from that side. The second client's roster subscription shows whether
 * accepting made both users friends.
 */
package ak.im.ui.activity;

import static ak.im.LoggedInFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.sdk.manager.NotificationManger;
import ak.im.sdk.manager.XmppSessionManager;
import ak.im.ui.adapter.NotificationListAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.im.module.ChatMessage;
import app.im.module.NotificationBean;
import com.asim.protobuf.Akeychat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Friend and group notifications: a request from another user reaches the logged-in
 * user, is listed, shown and answered.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationDetailsActivityTest {
    /**
     * Prefix shared by the friend notice types. The tests append _request and _request_rejected to
     * it.
     */
    private static final String FRIEND = "friendsandmucrooms_notification.friend";
    /**
     * Second client, set by noticeFromDave and used to send requests and read its roster.
     */
    private XMPPTCPConnection dave;
    /** Types ("message.prop.ctrl.msgtype") of the notices dave got. */
    private final List<String> daveNotices = new CopyOnWriteArrayList<>();
    /**
     * Detail page built by open, kept so tearDown can destroy it.
     */
    private ActivityController<NotificationDetailsActivity> page;

    @After
    public void tearDown() {
        if (page != null) page.destroy();
        LoggedInFixture.logout();
    }

    /** Logs alice in and dave on a second client; waits for the first notice of type. */
    private ChatMessage noticeFromDave(String listType, Request request) throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        dave = LoggedInFixture.peer("dave", "dave-pass", "PC");
        // Only message stanzas pass the filter, and only those carrying the control type property
        // are recorded. The listener runs on the connection's thread while the test reads the
        // list, hence the copy-on-write list.
        dave.addAsyncStanzaListener(st -> {
            Object type = JivePropertiesManager.getProperty(st, "message.prop.ctrl.msgtype");
            if (type != null) daveNotices.add(type.toString());
        }, st -> st instanceof Message);
        // Taken before the request, so an older notice left in the store is not mistaken for the
        // new one.
        long sent = System.currentTimeMillis();
        request.send();
        List<ChatMessage> list = new ArrayList<>();
        // Each poll reloads the first 20 rows of the list type from offset 0. It compares the
        // first entry's timestamp, parsed from a string of milliseconds, with the send time.
        assertTrue("notice received", await(() -> {
            list.clear();
            list.addAll(NotificationManger.Companion.getInstance().queryNotificationListWithRx(0, 20, listType).blockingFirst());
            return !list.isEmpty() && Long.parseLong(list.get(0).getTimestamp()) >= sent;
        }, 10000));
        return list.get(0);
    }

    /** Something dave asks of the server. */
    private interface Request {
        void send() throws Exception;
    }

    /** Dave asks user to be friends, as the app's add-friend IQ does. */
    private void requestFriend(String user) throws Exception {
        // The protobuf holding the target user name is Base64-encoded with the JDK encoder into
        // the req element of an addfriend IQ.
        Akeychat.AddFriendRequest req = Akeychat.AddFriendRequest.newBuilder().setUsername(user).build();
        LoggedInFixture.iq(dave, "addfriend", "http://akey.im/protocol/xmpp/iq/addfriend",
                "<req>" + Base64.getEncoder().encodeToString(req.toByteArray()) + "</req>");
    }

    /** The subscription dave's roster has with jid ("none" when not listed). */
    private String subscriptionWith(String jid) throws Exception {
        // Looks up the bare JID in the second client's roster and returns the entry type's enum
        // name, for example both after an acceptance.
        RosterEntry e = Roster.getInstanceFor(dave).getEntry(JidCreate.bareFrom(jid));
        return e == null ? "none" : e.getType().name();
    }

    private NotificationDetailsActivity open(ChatMessage msg) {
        // The detail page reads its notice from the manager, not from an intent, so the notice is
        // set before the page is built.
        NotificationManger.Companion.getInstance().setNotificationChatMsg(msg);
        page = Robolectric.buildActivity(NotificationDetailsActivity.class).setup();
        return page.get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void friendRequestIsListedShownAndAccepted() throws Exception {
        ChatMessage msg = noticeFromDave("type_notification_fragment_friend", () -> requestFriend("alice"));
        assertEquals(FRIEND + "_request", msg.getNotificationBean().getNotificationType());

        // listed: the requester with Agree/Reject, and the row is read once shown
        NotificationListAdapter adapter = new NotificationListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(msg)));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        NotificationListAdapter.VItemHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        assertTrue(text(row.itemView, R.id.tvName), text(row.itemView, R.id.tvName).toLowerCase().contains("dave"));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.layoutApproval).getVisibility());
        assertTrue(row.itemView.findViewById(R.id.btnAgree).isEnabled());
        assertEquals("read", msg.getReadStatus());

        // the hint and the alert flag of the notice
        NotificationBean bean = msg.getNotificationBean();
        String hint = NotificationManger.Companion.getInstance().parseNotificationBean2Hint(bean, bean.getNotificationType(), true);
        assertTrue(hint, hint.startsWith(RuntimeEnvironment.getApplication().getString(R.string.friend_notify_prefix)));
        assertTrue(hint, hint.toLowerCase().contains("dave"));
        NotificationManger.Companion.getInstance().setNotificationMoreInfo(bean, bean.getNotificationType());
        // The requester is another user, so the notice asks for an alert.
        assertTrue(bean.getNeedNoticeUser());
        // my own request is not alerted; one of an account that is gone can't be answered
        NotificationBean mine = new NotificationBean("", true, "alice", "", "dave", "", "", "", "", "", "", "", "");
        // The same type given to a bean that names alice in its third argument leaves the alert
        // flag false.
        NotificationManger.Companion.getInstance().setNotificationMoreInfo(mine, FRIEND + "_request");
        assertFalse(mine.getNeedNoticeUser());
        ChatMessage gone = new ChatMessage();
        gone.setTimestamp(msg.getTimestamp());
        gone.setNotificationBean(new NotificationBean(FRIEND + "_request", true, "ghost", "", "alice", "", "", "", "", "", "", "", ""));
        // Rebinding the same holder with a notice from an unknown user shows the logged-out text
        // as the name and disables Agree.
        adapter.refreshData(new ArrayList<>(List.of(gone)));
        adapter.onBindViewHolder(row, 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.the_account_was_logout), text(row.itemView, R.id.tvName));
        assertFalse(row.itemView.findViewById(R.id.btnAgree).isEnabled());

        // shown and accepted: both become friends
        NotificationDetailsActivity a = open(msg);
        View approval = a.findViewById(R.id.mLayoutApproval);
        assertEquals(View.VISIBLE, approval.getVisibility());
        assertTrue(text(a.getWindow().getDecorView(), R.id.mTVName).toLowerCase().contains("dave"));
        a.findViewById(R.id.mBtnAccept).performClick();
        String accepted = a.getString(R.string.you_have_accepted_the_request);
        assertTrue(await(() -> accepted.equals(text(a.getWindow().getDecorView(), R.id.mTVStatus)), 10000));
        assertEquals(View.GONE, approval.getVisibility());
        // The roster wait wraps the checked lookup, so a failed read counts as not yet and polling
        // goes on.
        assertTrue(await(() -> {
            try {
                return "both".equals(subscriptionWith("alice@im.test"));
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    @Test
    public void friendRequestRejectedOnlyWhenConnectedAndDeletedFromList() throws Exception {
        ChatMessage msg = noticeFromDave("type_notification_fragment_friend", () -> requestFriend("alice"));
        NotificationDetailsActivity a = open(msg);

        // without a connection nothing is sent
        XmppSessionManager.getInstance().disconnect();
        // Waits until the session reports that it is not effective, so the reject click really
        // runs offline.
        assertTrue(await(() -> !XmppSessionManager.getInstance().isEffective(), 5000));
        a.findViewById(R.id.mBtnReject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the reject shows a failure toast and the approval buttons stay.
        assertEquals(a.getString(R.string.add_new_user_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mLayoutApproval).getVisibility());

        // After logging in again the same page can reject. The second client then receives the
        // rejected notice and keeps no roster subscription.
        XmppSessionManager.getInstance().login();
        a.findViewById(R.id.mBtnReject).performClick();
        String rejected = a.getString(R.string.you_have_rejected_the_request);
        assertTrue(await(() -> rejected.equals(text(a.getWindow().getDecorView(), R.id.mTVStatus)), 10000));
        assertTrue(await(() -> daveNotices.contains(FRIEND + "_request_rejected"), 10000));
        assertEquals("none", subscriptionWith("alice@im.test"));

        // deleted from the list: gone from the database as well
        NotificationListAdapter adapter = new NotificationListAdapter(a, new ArrayList<>(List.of(msg)));
        // deleteChatMessage drops the row from the adapter at once. Its removal from storage is
        // polled by unique id because it lands later.
        adapter.deleteChatMessage(msg);
        assertEquals(0, adapter.getItemCount());
        assertTrue(await(() -> NotificationManger.Companion.getInstance()
                .queryNotificationListWithRx(0, 20, "type_notification_fragment_friend").blockingFirst().stream()
                .noneMatch(m -> m.getUniqueId().equals(msg.getUniqueId())), 5000));
    }

    @Test
    public void groupJoinRequestAnsweredClosesThePage() throws Exception {
        // A join request IQ for team_1 carrying a reason, sent from the second client.
        ChatMessage msg = noticeFromDave("type_notification_fragment_group", () -> LoggedInFixture.iq(dave, "mucroomjoinrequest",
                "http://messenger.example/protocol/xmpp/iq/mucroomjoinrequest", "<mucroom>team_1</mucroom><reason>let me in</reason>"));
        NotificationDetailsActivity a = open(msg);
        assertEquals(View.VISIBLE, a.findViewById(R.id.mLayoutApproval).getVisibility());
        // The group name view ends with the room's display name.
        assertTrue(text(a.getWindow().getDecorView(), R.id.mTVGroupName).endsWith("Team One"));

        a.findViewById(R.id.mBtnAccept).performClick();
        // Answering a group request finishes the page, while the friend tests above see only the
        // status text change.
        assertTrue("page closed", await(a::isFinishing, 10000));
        assertTrue(await(() -> daveNotices.contains("friendsandmucrooms_notification.mucroom_request_accepted"), 10000));

        // answering it again: the server's reason is shown and the page stays
        NotificationDetailsActivity again = open(msg);
        again.findViewById(R.id.mBtnReject).performClick();
        assertTrue(await(() -> "no such request".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(again.isFinishing());
    }
}
