package ak.im.ui.activity

import app.im.module.ServerConfig

import android.text.TextUtils

import io.reactivex.functions.Function

/**
 * Lets through only a server config that names the two servers a login needs: the app server
 * (account lookup) and the XMPP server.
 */
class DiscoverMapper : Function<ServerConfig, ServerConfig> {
    override fun apply(sc: ServerConfig): ServerConfig {
        if (TextUtils.isEmpty(sc.appSrvHost) || TextUtils.isEmpty(sc.xmppDomain)) {
            throw IllegalStateException("server config without app or xmpp server")
        }
        return sc
    }
}
