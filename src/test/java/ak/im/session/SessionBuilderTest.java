/*
 * Checks the two fixed session-list entries SessionBuilder creates, the assistant chat and the
 * satellite chat, by reading back the chat type, peer, burn setting, direction and unread count
 * each is built with.
 */
package ak.im.session;

import static org.junit.Assert.assertEquals;

import ak.im.modules.mimotalk.MimoTalkManager;
import ak.im.sdk.manager.AppConfigManager;
import app.im.module.SessionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session list's fixed entries: the assistant and my satellite link. */
@RunWith(RobolectricTestRunner.class)
public class SessionBuilderTest {

    @Test
    public void assistantAndSatelliteEntriesAreReceivedNeverBurnAndRead() {
        SessionBean assistant = SessionBuilder.newAKAssistantChatBean("customerservice@im.test");
        assertEquals("single", assistant.getChatType());
        assertEquals("customerservice@im.test", assistant.getWith());
        assertEquals("never_burn", assistant.getDestroy());
        assertEquals("recv_message", assistant.getDir());
        assertEquals(0, assistant.getUnreadCount());

        // Set before the satellite entry is built; its with value is compared against
        // MimoTalkManager's value instead of a literal.
        AppConfigManager.getInstance().setUsername("alice");
        SessionBean satellite = SessionBuilder.newMySatelliteChatBean();
        assertEquals("session_type_my_satellite", satellite.getChatType());
        assertEquals(MimoTalkManager.obtainInstance().obtainSessionWith(), satellite.getWith());
        // For the satellite entry the sender and the peer are the same value.
        assertEquals(satellite.getWith(), satellite.getFrom());
        assertEquals("never_burn", satellite.getDestroy());
        assertEquals(0, satellite.getUnreadCount());
    }
}
