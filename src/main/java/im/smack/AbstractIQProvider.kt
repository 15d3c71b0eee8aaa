/*
 * Base provider that makes an empty IQ via iQInstance and fills it by passing every text event to
 * parseResults, returning it at the end tag whose name matches the IQ's child element name.
 */
package im.smack

import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

abstract class AbstractIQProvider<I : AKIQ> : IQProvider<I>() {

    override fun parse(parser: XmlPullParser, initialDepth: Int): I {
        val done: Boolean
        var eventType: Int
        val iq = iQInstance()
        done = false
        while (!done) {
            eventType = parser.next()
            when (eventType) {
                XmlPullParser.TEXT -> iq.parseResults(parser)
                XmlPullParser.END_TAG ->
                    if (parser.name == iq.childElementName) {
                        return iq
                    }
            }
        }
        return iq
    }

    /**
     * Must return a fresh instance each call, because parse fills it in place.
     */
    abstract fun iQInstance(): I

    companion object
}
