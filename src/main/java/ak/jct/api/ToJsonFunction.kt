/*
 * Serializes a UserSession to a JSON string with a new Gson instance on each call;
 * FlutterPageOpener receives this string.
 */
package ak.jct.api

import com.google.gson.Gson
import io.reactivex.functions.Function

internal object ToJsonFunction : Function<UserSession, String> {
    override fun apply(userSession: UserSession): String {
        return Gson().toJson(userSession)
    }
}
