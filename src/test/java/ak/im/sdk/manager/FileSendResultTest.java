/*
 * Checks that a file message the server refuses ends up as a failed message in the chat. The test
 * logs alice in, registers Events on the default EventBus and stores an in-progress outgoing file
 * row in im_msg_his, as the chat screen would. It then sends a matching stanza to an address on
 * the test servers' domain and waits for a ChatMessageEvent with the same unique id and status
 * error. tearDown unregisters Events and logs out.
 */
package ak.im.sdk.manager;

import static org.junit.Assert.assertTrue;

import ak.database.DatabaseHelper;
import ak.group.event.ChatMessageEvent;
import ak.im.LoggedInFixture;
import android.content.ContentValues;
import de.greenrobot.event.EventBus;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

/** How sending a file ended reaches the chat through the single chat's send callback. */
@RunWith(RobolectricTestRunner.class)
public class FileSendResultTest {
    private final Events events = new Events();

    /**
     * EventBus finds the public onEvent method by its name, so both the class and the method have
     * to stay public.
     */
    public static class Events {
        /**
         * Events can be added from EventBus delivery threads while the test thread reads the list,
         * hence a copy-on-write list.
         */
        final List<ChatMessageEvent> seen = new CopyOnWriteArrayList<>();

        public void onEvent(ChatMessageEvent e) {
            seen.add(e);
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        LoggedInFixture.logout();
    }

    @Test
    public void aFileTheServerRefusesIsShownAsFailed() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        EventBus.getDefault().register(events);
        // The recipient is an address on the test servers' domain that the server refuses.
        String to = "nobody@" + LoggedInFixture.servers().domain();
        // the chat screen stores the file message before it goes out
        String id = UUID.randomUUID().toString();
        ContentValues cv = new ContentValues();
        cv.put("unique_id", id);
        cv.put("status", "inprogress");
        cv.put("with", to);
        cv.put("type", "file");
        cv.put("dir", "send_message");
        cv.put("chatType", "single");
        cv.put("timestamp", System.currentTimeMillis());
        DatabaseHelper.getDataBaseHelper().insert("im_msg_his", cv);
        Message m = new Message(JidCreate.from(to), Message.Type.chat);
        m.setStanzaId(id);
        m.setBody("{\"name\":\"a.txt\"}");
        JivePropertiesManager.addProperty(m, "message.prop.id", id);
        JivePropertiesManager.addProperty(m, "message.prop.with", to);
        // The type property names the control-type key, and that key's value marks the message as
        // a file.
        JivePropertiesManager.addProperty(m, "message.prop.type", "message.prop.ctrl.msgtype");
        JivePropertiesManager.addProperty(m, "message.prop.ctrl.msgtype", "file");
        XmppSessionManager.getInstance().getConnection().sendStanza(m);
        // Waits up to 10000 ms for a message event with this id whose status has turned to error.
        assertTrue(LoggedInFixture.await(() -> events.seen.stream().anyMatch(e ->
                id.equals(e.chatMessage.getUniqueId()) && "error".equals(e.chatMessage.getStatus())), 10000));
    }
}
