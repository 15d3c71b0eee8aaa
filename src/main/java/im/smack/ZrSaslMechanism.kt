/*
 * Defines the SASL mechanism named ASIM-ZR-SIGNATURE-PWD-E, with a priority one below the base
 * class's value.
 */
package im.smack

/**
 *此类用来定义一种登陆校验的SASL机制
 * ZrSaslMechanism
 */
class ZrSaslMechanism : AKSASLMechanism(){
    override fun getPriority(): Int {
        return super.getPriority() - 1
    }

    override fun newInstance(): AKSASLMechanism {
        return ZrSaslMechanism()
    }

    override fun getName(): String {
        return "ASIM-ZR-SIGNATURE-PWD-E"
    }

    companion object
}
