/*
 * Opens the stored Flutter route, passing the received Bundle as page arguments; requireContext
 * throws if the fragment is detached.
 */
package ak.h.c.jct

import ak.flutter.FlutterRouter
import android.os.Bundle

/**
 * 路由页面
 * @param route 路由
 */
internal class RoutePageConsumer(private val owner: JCTFragment, private val route: String) : io.reactivex.functions.Consumer<Bundle> {
    override fun accept(t: Bundle) {
        FlutterRouter.openPageByUrl(owner.requireContext(), route, t)
    }
}
