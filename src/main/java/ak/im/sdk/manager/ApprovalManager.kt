/*
 * Lazily created process-wide singleton holding a mutable listSize counter, starting at zero.
 */
package ak.im.sdk.manager

class ApprovalManager private constructor(){

    private object InstanceHolder{
        val INSTANCE = ApprovalManager()
    }

    companion object {
        val instance: ApprovalManager by lazy { InstanceHolder.INSTANCE }
    }
     var listSize:Long = 0

}
