/*
 * Sends java.util.logging records to the app Logger at info level, prefixing each message with its
 * original level name.
 */
package ak.im.sdk.manager

import ak.im.utils.Logger
import java.util.logging.ConsoleHandler
import java.util.logging.LogRecord

class SmackLogHandler:ConsoleHandler() {
    override fun publish(record: LogRecord) {
        val level = record.level
        Logger.i("SMACK-LOGGER", level.name + "/" + record.message)
    }
}
