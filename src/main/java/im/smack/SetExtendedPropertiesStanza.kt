package im.smack

import com.alibaba.fastjson.JSONObject

/**
 * Sets extended properties of my account about one contact, such as the alias given to him
 * ("name" and "alias"); the same request and reply as SetMyPropertiesStanza under its own element.
 */
class SetExtendedPropertiesStanza : SetMyPropertiesStanza {
    /** The Provider's instance for a reply. */
    constructor() : super(SetExtendedPropertiesStanza.ELEMENT, SetExtendedPropertiesStanza.NAMESPACE, null)

    constructor(properties: JSONObject) : super(SetExtendedPropertiesStanza.ELEMENT, SetExtendedPropertiesStanza.NAMESPACE, properties)

    class Provider : AbstractIQProvider<SetExtendedPropertiesStanza>() {
        override fun iQInstance(): SetExtendedPropertiesStanza {
            return SetExtendedPropertiesStanza()
        }
    }

    companion object {
        const val ELEMENT = "setextendedproperties"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/setextendedproperties"
    }
}
