package ak.jct.api

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import io.reactivex.functions.Function

/** The session as a map of its JSON keys to text, the form the "me" tab reads and extends. */
internal object ToMapFunction : Function<UserSession, HashMap<String, String>> {
    override fun apply(userSession: UserSession): HashMap<String, String> {
        return JSON.parseObject(ToJsonFunction.apply(userSession), object : TypeReference<HashMap<String, String>>() {})
    }
}
