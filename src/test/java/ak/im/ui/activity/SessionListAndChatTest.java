/*
 * Robolectric tests of the session list in MainActivity and of a group chat in ChatActivity,
 * logged in as alice against stub servers through LoggedInFixture. texts gathers the text of every
 * TextView under a view, and both tests read the screen through it. The first test polls the
 * session fragments until a row reads "Assistant", taps that row and checks the chat intent it
 * starts. The second test sends a group message over the live XMPP connection and waits until
 * MessageManager has stored it. It then opens that room's chat and looks for the message line with
 * its receipt label.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.LoggedInFixture;
import ak.im.R;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The session list's own entries and a group chat's receipt labels. */
@RunWith(RobolectricTestRunner.class)
public class SessionListAndChatTest {
    /**
     * Wildcard type because one test holds a MainActivity controller and the other a ChatActivity
     * one.
     */
    private ActivityController<?> screen;

    @After
    public void tearDown() {
        // pause, stop and destroy walk the activity back through its lifecycle in the reverse of
        // the order setup ran it.
        if (screen != null) screen.pause().stop().destroy();
        LoggedInFixture.logout();
    }

    /**
     * Depth-first: a TextView adds its text, and a ViewGroup descends into each child in order.
     * Results are appended to out, so the caller must clear it between reads.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    // the assistant is in the session list before any message with it.
    @Test
    public void theAssistantHasASession() throws Exception {
        // The Intent returned by login is the one MainActivity is built with.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                LoggedInFixture.login("alice", "alice-pass")).setup();
        screen = main;
        // Opening the message tab gives the session fragment its view.
        main.get().findViewById(R.id.tab_message_layout).performClick();
        List<String> rows = new ArrayList<>();
        // rows is cleared on every poll so repeated attempts do not pile up texts. A fragment that
        // is not a SessionFragment, or has no view yet, gives a null list that the inner loop
        // skips.
        assertTrue(LoggedInFixture.await(() -> {
            rows.clear();
            for (Fragment f : main.get().getTabAdapter().getFragmentList()) {
                ListView list = f instanceof SessionFragment && f.getView() != null ? f.getView().findViewById(R.id.lv_session) : null;
                for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                    // getView with a null convertView inflates a fresh row for position i, so rows
                    // are read from the adapter whether or not they are laid out.
                    texts(list.getAdapter().getView(i, null, list), rows);
                }
            }
            return rows.contains("Assistant");
        }, 10000));
        // a tap on it opens its chat
        for (Fragment f : main.get().getTabAdapter().getFragmentList()) {
            if (f instanceof SessionFragment) {
                // The wait above already found the list here, so getView is no longer null.
                ListView list = f.getView().findViewById(R.id.lv_session);
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    List<String> row = new ArrayList<>();
                    texts(list.getAdapter().getView(i, null, list), row);
                    // Position and id are both passed as i, so the click handler gets the row's
                    // index for either.
                    if (row.contains("Assistant")) list.performItemClick(null, i, i);
                }
            }
        }
        // The intent started by the tap.
        Intent chat = org.robolectric.Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra(ChatActivity.EXTRA_WITH).startsWith("customerservice@"));
    }

    // my message in a group shows its receipt label in the chat.
    @Test
    public void myGroupMessageShowsItsReceipt() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        // The room JID sits on the conference subdomain of the stub server's domain.
        String room = "team_1@conference." + LoggedInFixture.servers().domain();
        Message m = new Message(JidCreate.from(room), Message.Type.groupchat);
        m.setBody("to my team");
        // The stanza id doubles as the message id property, and getOneMessageByUniqueId below
        // looks the stored copy up by it.
        JivePropertiesManager.addProperty(m, "message.prop.id", m.getStanzaId());
        JivePropertiesManager.addProperty(m, "message.prop.type", "message.prop.type.chat");
        // Sent straight on the connection, without going through any screen.
        ak.im.sdk.manager.XmppSessionManager.getInstance().getConnection().sendStanza(m);
        assertTrue(LoggedInFixture.await(() -> ak.im.sdk.manager.MessageManager.getInstance()
                .getOneMessageByUniqueId(m.getStanzaId()) != null, 10000));
        // The chat opens only after the message is stored, so the screen's first load already
        // includes it.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra(ChatActivity.EXTRA_WITH, room).putExtra(ChatActivity.EXTRA_CHAT_TYPE, "group")).setup();
        screen = chat;
        List<String> lines = new ArrayList<>();
        texts(chat.get().getWindow().getDecorView(), lines);
        // Matched by line ending, so whatever text precedes the sender label does not matter; the
        // bracketed part is the receipt label.
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.endsWith("我: to my team [success]")));
    }
}
