/*
 * Builds preset SessionBean objects for special chats. Each one gets the current epoch
 * milliseconds as a string, never_burn, recv_message and zero unread. from and with get the same
 * id: either the given assistant id or the one MimoTalkManager returns.
 */
package ak.im.session

import app.im.module.SessionBean
import ak.im.modules.mimotalk.MimoTalkManager

import androidx.annotation.CheckResult

class SessionBuilder private constructor() {

    companion object {

        @JvmStatic
        fun newInstance(): SessionBuilder {
            return SessionBuilder()
        }

        @CheckResult
        @JvmStatic
        fun newAKAssistantChatBean(akAssistant: String): SessionBean {
            val currentTimestamp = System.currentTimeMillis().toString()
            return SessionBean().apply {
                chatType = "single"
                timestamp = currentTimestamp
                destroy = "never_burn"
                from = akAssistant
                with = akAssistant
                dir = "recv_message"
                unreadCount = 0
            }
        }

        @CheckResult
        @JvmStatic
        fun newMySatelliteChatBean(): SessionBean {
            // Read once, so from and with share the same value.
            val me = MimoTalkManager.obtainInstance().obtainSessionWith()
            val currentTimestamp = System.currentTimeMillis().toString()
            return SessionBean().apply {
                chatType = "session_type_my_satellite"
                content = ""
                timestamp = currentTimestamp
                destroy = "never_burn"
                from = me
                with = me
                dir = "recv_message"
                unreadCount = 0
            }
        }
    }

}
