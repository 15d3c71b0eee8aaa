/*
 * Adapts a Kotlin lambda to Runnable, invoking it each time run is called.
 */
package ak.im.sdk.manager

internal class FunctionRunnable(private val action:() ->Unit):Runnable{
    override fun run() {
       action()
    }

}
