package im.smack

import org.jxmpp.jid.Jid

/** Sender and addressee of an IQ. */
class IQFromTo(val from: Jid, val to: Jid)
