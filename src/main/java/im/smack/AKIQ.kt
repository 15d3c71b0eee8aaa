/*
 * Base IQ for the app's custom queries; it copies the sender and recipient from an optional
 * IQFromTo.
 */
package im.smack

import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

abstract class AKIQ : IQ {
    constructor(nameSpace: String, element: String, ft: IQFromTo?) : super(nameSpace, element) {
        if (ft != null) {
            setFrom(ft.from)
            setTo(ft.to)
        }
    }

    abstract fun parseResults(parser: XmlPullParser)
}
