/*
 * Opens Flutter pages from URLs. Only URLs with the fixed prefix launch
 * FlutterFragmentPageActivity, which carries the URL as its container name along with an optional
 * bundle. Both public overloads go through tryOpenFlutterPage, which returns false instead of
 * throwing.
 */
package ak.flutter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

object FlutterRouter {
    private fun tryOpenFlutterPage(
        context: Context,
        url: String,
        requestCode: Int,
        flutterBundle: Bundle?
    ): Boolean {
        return try {
            // The prefix check is case-sensitive, and any other URL returns false without starting
            // anything.
            if (url.startsWith("aKeyChat://flutter")) {
                val intent = Intent(context, FlutterFragmentPageActivity::class.java)
                intent.putExtra(FlutterFragmentPageActivity.FLUTTER_FRAGMENT_EXTRA, url)
                intent.putExtra(
                    FlutterFragmentPageActivity.FLUTTER_BUNDLE_EXTRA,
                    flutterBundle
                )
                // A result is requested only from an Activity with a non-negative code. The bundle
                // overload passes -1, so it always uses startActivity.
                if (context is Activity && requestCode >= 0) {
                    context.startActivityForResult(intent, requestCode)
                } else {
                    context.startActivity(intent)
                }
                return true
            }
            false
        } catch (e: Throwable) {
            false
        }
    }

    fun openPageByUrl(context: Context, url: String, flutterBundle: Bundle? = null): Boolean {
        return tryOpenFlutterPage(context, url, -1, flutterBundle)
    }

    fun openPageByUrl(context: Context, url: String, requestCode: Int): Boolean {
        return tryOpenFlutterPage(context, url, requestCode, null)
    }
}
