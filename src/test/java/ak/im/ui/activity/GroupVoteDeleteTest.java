/*
 * Checks that a long press on a vote in the group chat screen deletes the vote through the server,
 * and that a second copy of the same vote then fails with a toast. alice logs in and waits until
 * she has joined team_1, and bob joins that room on his own connection. bob posts the vote control
 * message twice and the test waits for both copies to be stored. It then builds the chat activity
 * for the room and collects the vote text views from its view tree. It long-presses the first and
 * then the second, polling the stored count and the latest toast.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.im.module.Group;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A long press on a vote in a group chat deletes the vote for everyone. */
@RunWith(RobolectricTestRunner.class)
public class GroupVoteDeleteTest {
    private ActivityController<ChatActivity> chat;
    private XMPPTCPConnection bob;

    @After
    public void tearDown() {
        // The controller is taken down in lifecycle order, pause then stop then destroy, before
        // bob disconnects.
        if (chat != null) chat.pause().stop().destroy();
        if (bob != null) bob.disconnect();
        LoggedInFixture.logout();
    }

    /**
     * Both calls send the same body with the fixed vote id v-1, so only the stanza ids differ. The
     * returned id doubles as the unique id that stored looks up, because it is copied into
     * message.prop.id.
     */
    private static String postVote(MultiUserChat muc) throws Exception {
        Message m = muc.createMessage();
        m.setBody("{\"mucvoteid\":\"v-1\",\"title\":\"Lunch?\"}");
        JivePropertiesManager.addProperty(m, "message.prop.id", m.getStanzaId());
        JivePropertiesManager.addProperty(m, "message.prop.type", "message.prop.ctrl.msgtype");
        JivePropertiesManager.addProperty(m, "message.prop.ctrl.msgtype", "muc_vote");
        muc.sendMessage(m);
        return m.getStanzaId();
    }

    /**
     * Depth-first walk that adds, in tree order, every TextView whose text ends with [muc_vote].
     * The loop condition stops at once for views that are not groups.
     */
    private static void votes(View v, List<TextView> out) {
        if (v instanceof TextView && ((TextView) v).getText().toString().endsWith("[muc_vote]")) out.add((TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) votes(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Gives 1 or 0 so that the presence of two messages can be summed, for example 1 + 1 = 2 while
     * both are stored.
     */
    private static int stored(String uniqueId) {
        return MessageManager.getInstance().getOneMessageByUniqueId(uniqueId) == null ? 0 : 1;
    }

    @Test
    public void longPressDeletesTheVoteOnTheServer() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        assertTrue(LoggedInFixture.await(() -> {
            Group g = GroupManager.getInstance().getGroupBySimpleName("team_1");
            // The group must exist and be joined before its room name can be read below.
            return g != null && g.isJoined();
        }, 10000));
        String room = GroupManager.getInstance().getGroupBySimpleName("team_1").getName();
        bob = LoggedInFixture.peer("bob", "bob-pass", "desk");
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom(room));
        muc.join(Resourcepart.from("bob"));
        // bob posts his vote, then the same vote again
        String first = postVote(muc);
        String again = postVote(muc);
        // A sum of 2 means both copies have reached the local store.
        assertTrue(LoggedInFixture.await(() -> stored(first) + stored(again) == 2, 10000));
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra(ChatActivity.EXTRA_WITH, room).putExtra(ChatActivity.EXTRA_CHAT_TYPE, "group")).setup();
        List<TextView> votes = new ArrayList<>();
        votes(chat.get().getWindow().getDecorView(), votes);
        // One text view per stored copy; index 0 is the first one met in the tree.
        assertEquals(2, votes.size());
        votes.get(0).performLongClick();
        // After the first long press exactly one copy remains locally, and no toast was shown.
        assertTrue(LoggedInFixture.await(() -> stored(first) + stored(again) == 1, 5000));
        assertNull(ShadowToast.getTextOfLatestToast());
        // the server holds the vote no longer: the second copy can't delete it
        votes.get(1).performLongClick();
        // The failure is the remote_destroy_failed string read from the activity's resources,
        // compared with the latest toast.
        assertTrue(LoggedInFixture.await(() -> chat.get().getString(R.string.remote_destroy_failed)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
