package ak.im.sdk.manager

import ak.common.AppConstants
import ak.common.AppContext
import ak.im.utils.EventBusHelper
import ak.im.utils.Logger
import android.content.Intent
import app.messaging.MessageReliabilityManager
import app.messaging.ReJoinAllGroupHandler
import im.smack.AKSASLMechanism
import im.smack.AbstractIQProvider
import im.smack.AddFriendExtension
import im.smack.AllInfoCheckIQ
import im.smack.AsimIdLookup
import im.smack.ChangePhoneIQ
import im.smack.CheckAsKeyDataIq
import im.smack.CheckPwdIq
import im.smack.DeleteAllMessagePresence
import im.smack.FreeQiNiuUploadTokenIQ
import im.smack.FreeSeaweedUploadTokenIQ
import im.smack.GetUploadTokenIQ
import im.smack.JctCAMissIQ
import im.smack.JctCAUpdate
import im.smack.LicenseInfoIq
import im.smack.LoginResultEvent
import im.smack.OfflineRequestIQ
import im.smack.QueryDepartmentStanza
import im.smack.QueryExternalAppIQ
import im.smack.QueryJctStgUser
import im.smack.QueryJctUser
import im.smack.QueryKeyBundleStanza
import im.smack.QueryOnlineSessionsIQ
import im.smack.QueryPublicUserStanza
import im.smack.QueryStrangerUser
import im.smack.QueryUserBasicStranger
import im.smack.RemoteServerStatusIQ
import im.smack.RequestChangePhoneIQ
import im.smack.SeaweedCapacityIQ
import im.smack.SeaweedfsChatTokenStanza
import im.smack.ServerInfoPresence
import im.smack.SetExtendedPropertiesStanza
import im.smack.SetMyPropertiesStanza
import im.smack.SyncInfoIQ
import im.smack.UpdatePublicInfoStanza
import im.smack.UserASKeyStateIQ
import im.smack.VersionedMucItem
import im.smack.ZrSaslMechanism
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.SASLAuthentication
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smack.filter.StanzaIdFilter
import org.jivesoftware.smack.java7.Java7SmackInitializer
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.packet.StreamError
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.sasl.SASLError
import org.jivesoftware.smack.sasl.SASLErrorException
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.muc.packet.MUCUser
import java.util.concurrent.TimeUnit

/**
 * The app's one XMPP connection: built from the current server config, logged in with the stored
 * account, connected again after it was lost. The managers send their stanzas through it.
 */
class XmppSessionManager private constructor() {

    private var connection: XMPPTCPConnection? = null
    /** The account and server the connection was built for. */
    private var connectionKey: String? = null
    private var reconnectDisposable: Disposable? = null
    private var reconnectCount = 0
    /** Set by disconnect(): a lost connection is then not connected again. */
    @Volatile
    private var loggedOut = true

    /** True while a login is running. */
    @Volatile
    var isDoLogin = false
        private set

    /** One of the STATUS_ values; the last one broadcast, or set by the reconnect timer. */
    @Volatile
    var connStatus: String = STATUS_DISCONNECTED

    /** True when stanzas can be sent: connected and logged in. */
    val isEffective: Boolean
        get() {
            val c = connection
            return c != null && c.isConnected && c.isAuthenticated
        }

    /** Gets the listeners of every connection built from now on, and of the current one. */
    var messageListenerManager: MessageListenerManager? = null
        set(value) {
            field = value
            val c = connection
            if (value != null && c != null) {
                value.addListeners(c)
            }
        }

    private val connectionListener = object : ConnectionListener {
        override fun connected(connection: XMPPConnection) {
            Logger.i(TAG, "connected to " + connection.host + ":" + connection.port)
        }

        override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
            Logger.i(TAG, "authenticated as " + connection.user)
            reconnectCount = 0
            updateStatus(STATUS_CONNECTED)
            MessageReliabilityManager.getInstance().sendOffLineMessage()
            // a new stream is in no room: the groups are entered again
            ReJoinAllGroupHandler().execute()
        }

        override fun connectionClosed() {
            Logger.i(TAG, "connection closed")
            MessageReliabilityManager.getInstance().waitingForOnline()
            updateStatus(STATUS_DISCONNECTED)
        }

        override fun connectionClosedOnError(e: Exception) {
            Logger.w(TAG, "connection closed on error:" + e.message)
            MessageReliabilityManager.getInstance().waitingForOnline()
            updateStatus(STATUS_DISCONNECTED)
            if (e is XMPPException.StreamErrorException && e.streamError.condition == StreamError.Condition.conflict) {
                // another login of this account took the session: do not take it back
                loggedOut = true
                EventBusHelper.sendEvent(LoginResultEvent(LoginResultEvent.CONFLICT, e.message))
                return
            }
            scheduleReconnect()
        }

        override fun reconnectionSuccessful() {}

        override fun reconnectingIn(seconds: Int) {}

        override fun reconnectionFailed(e: Exception) {}
    }

    init {
        // Runs Smack's start-up: the Base64 encoder of smack-java7 and the providers of its modules.
        SmackConfiguration.getVersion()
        Java7SmackInitializer().initialize()
        SmackConfiguration.setDebuggerFactory { c, writer, reader -> XmppLogDebugger(c, writer, reader) }
        java.util.logging.Logger.getLogger("org.jivesoftware").addHandler(SmackLogHandler())
        SASLAuthentication.registerSASLMechanism(AKSASLMechanism())
        SASLAuthentication.registerSASLMechanism(ZrSaslMechanism())
        registerProviders()
    }

    private fun registerProviders() {
        val iqProviders = listOf<AbstractIQProvider<*>>(
            AddFriendExtension.Provider(), ChangePhoneIQ.Provider(), CheckAsKeyDataIq.CheckAsKeyDataIqProvider(),
            CheckPwdIq.CheckPwdIqProvider(), FreeQiNiuUploadTokenIQ.Provider(), FreeSeaweedUploadTokenIQ.Provider(),
            GetUploadTokenIQ.Provider(), JctCAMissIQ.Provider(), JctCAUpdate.Provider(),
            LicenseInfoIq.LicenseInfoIqProvider(), QueryExternalAppIQ.Provider(), QueryJctStgUser.Provider(),
            QueryJctUser.Provider(), QueryOnlineSessionsIQ.Provider(), QueryStrangerUser.QueryStrangerUserProvider(),
            QueryUserBasicStranger.QueryUserBasicStrangerProvider(), RemoteServerStatusIQ.Provider(),
            RequestChangePhoneIQ.Provider(), UserASKeyStateIQ.Provider(),
            SyncInfoIQ.Provider(), AllInfoCheckIQ.Provider(), SeaweedCapacityIQ.Provider(),
            SeaweedfsChatTokenStanza.Provider(), OfflineRequestIQ.Provider(), QueryDepartmentStanza.Provider(),
            QueryPublicUserStanza.Provider(), AsimIdLookup.Provider(), QueryKeyBundleStanza.Provider(),
            SetExtendedPropertiesStanza.Provider(), SetMyPropertiesStanza.Provider(), UpdatePublicInfoStanza.Provider()
        )
        for (provider in iqProviders) {
            // an instance of the provider's IQ names its element and namespace
            val iq = provider.iQInstance()
            ProviderManager.addIQProvider(iq.childElementName, iq.childElementNamespace, provider)
        }
        val deleteAll = DeleteAllMessagePresence()
        ProviderManager.addExtensionProvider(deleteAll.elementName, deleteAll.namespace,
            DeleteAllMessagePresence.DeleteAllMessagePresenceProvider())
        val serverInfo = ServerInfoPresence()
        ProviderManager.addExtensionProvider(serverInfo.elementName, serverInfo.namespace, ServerInfoPresence.Provider())
        // replaces Smack's muc#user provider, so member presences carry the group version codes
        ProviderManager.addExtensionProvider(MUCUser.ELEMENT, MUCUser.NAMESPACE, VersionedMucItem.Provider())
    }

    fun getConnection(): AbstractXMPPConnection? {
        return connection
    }

    fun getRoster(): Roster? {
        val c = connection ?: return null
        return Roster.getInstanceFor(c)
    }

    /**
     * Connects and logs in with the account and server of AppConfigManager, then posts the
     * outcome as a LoginResultEvent. Blocking: call it off the main thread.
     */
    fun login(): LoginResultEvent {
        val event = connectAndLogin()
        EventBusHelper.sendEvent(event)
        return event
    }

    /**
     * Logs out and closes the connection; it is not connected again until the next login.
     */
    fun disconnect() {
        loggedOut = true
        reconnectDisposable?.dispose()
        connection?.disconnect()
    }

    @Synchronized
    private fun connectAndLogin(): LoginResultEvent {
        isDoLogin = true
        loggedOut = false
        reconnectDisposable?.dispose()
        updateStatus(STATUS_CONNECTING)
        try {
            val c = obtainConnection()
            if (!c.isConnected) {
                c.connect()
            }
            if (!c.isAuthenticated) {
                c.login()
            }
            return LoginResultEvent(LoginResultEvent.SUCCESS, null)
        } catch (e: SASLErrorException) {
            Logger.w(TAG, "login refused:" + e.message)
            if (e.saslFailure.saslError == SASLError.not_authorized) {
                AppConfigManager.getInstance().setPwdInvalid(true)
            }
            connection?.disconnect()
            updateStatus(STATUS_DISCONNECTED)
            return LoginResultEvent(LoginResultEvent.AUTH_FAILED, e.message)
        } catch (e: Exception) {
            Logger.w(TAG, "login failed:" + e.message)
            // a half-open connection (connected, not logged in) is closed too
            connection?.disconnect()
            updateStatus(STATUS_DISCONNECTED)
            return LoginResultEvent(LoginResultEvent.CONNECT_FAILED, e.message)
        } finally {
            isDoLogin = false
        }
    }

    /**
     * The connection for the current account and server, built anew when either changed.
     */
    private fun obtainConnection(): XMPPTCPConnection {
        val config = AppConfigManager.getInstance()
        val server = config.server
        val username = config.username
        val password = config.password
        val key = username + "/" + password + "@" + server.xmppDomain + "/" + server.xmppIP + ":" + server.xmppPort
        val current = connection
        if (current != null && key == connectionKey) {
            return current
        }
        if (current != null) {
            current.removeConnectionListener(connectionListener)
            current.disconnect()
        }
        val mechanisms = mutableListOf(AKSASLMechanism().name)
        if (server.isZhongRuanYunPingTai) {
            mechanisms.add(ZrSaslMechanism().name)
        }
        val builder = XMPPTCPConnectionConfiguration.builder()
            .setUsernameAndPassword(username, password)
            .setXmppDomain(server.xmppDomain)
            .setHost(server.xmppIP)
            .setPort(server.xmppPort)
            .setResource(RESOURCE)
            .setSecurityMode(
                // "tls" insists on an encrypted stream; plain "tcp" encrypts when the server offers it
                if ("tls" == server.akSmackProtocol) ConnectionConfiguration.SecurityMode.required
                else ConnectionConfiguration.SecurityMode.ifpossible
            )
            .setSendPresence(true)
            .setDebuggerEnabled(true)
            .addEnabledSaslMechanism(mechanisms)
        val c = XMPPTCPConnection(builder.build())
        c.addConnectionListener(connectionListener)
        connection = c
        connectionKey = key
        messageListenerManager?.addListeners(c)
        return c
    }

    /**
     * Tries again after a growing delay (2 s more for each failed try, at most 30 s) until a login
     * gets through or disconnect() is called.
     */
    private fun scheduleReconnect() {
        if (loggedOut) {
            return
        }
        reconnectCount++
        val delayMillis = Math.min(RECONNECT_STEP_MILLIS * reconnectCount, RECONNECT_MAX_MILLIS)
        reconnectDisposable = Observable.timer(delayMillis, TimeUnit.MILLISECONDS, Schedulers.io())
            .doOnNext(ReconnectDelayConsumer<Long>(this, delayMillis))
            .subscribe {
                if (!loggedOut && connectAndLogin().resultCode == LoginResultEvent.CONNECT_FAILED) {
                    scheduleReconnect()
                }
            }
    }

    /**
     * Sends a presence now, or keeps it for when the connection is back.
     */
    fun sendPresence(presence: Presence) {
        val c = connection
        if (c == null || !c.isAuthenticated) {
            MessageReliabilityManager.getInstance().addOFFLineMessage(presence)
            return
        }
        c.sendStanza(presence)
    }

    /**
     * Sends the IQ on subscription and emits its result; an error reply reaches onError.
     */
    fun sendIQWithRx(iq: IQ): Observable<Stanza> {
        return Observable.create(IqSendOnSubscribe<Stanza>(this, iq))
    }

    /**
     * Sends the IQ and waits for its reply, which may be an error IQ.
     */
    @Throws(SmackException.NotConnectedException::class, SmackException.NoResponseException::class, InterruptedException::class)
    fun sendIQDirectly(iq: IQ): Stanza {
        val c = connection ?: throw SmackException.NotConnectedException()
        val collector = c.createStanzaCollectorAndSend(StanzaIdFilter(iq), iq)
        try {
            return collector.nextResult(SmackConfiguration.getDefaultReplyTimeout().toLong())
                ?: throw SmackException.NoResponseException.newWith(c, collector)
        } finally {
            collector.cancel()
        }
    }

    /**
     * Tells the screens the connection state (STATUS_ values) by the reconnect-state broadcast.
     */
    fun sendConnStatusBroadcast(status: String) {
        val intent = Intent(AppConstants.reconnectStateAction)
        intent.putExtra(EXTRA_CONN_STATUS, status)
        AppContext.get().sendBroadcast(intent)
    }

    private fun updateStatus(status: String) {
        connStatus = status
        sendConnStatusBroadcast(status)
    }

    companion object {
        private const val TAG = "XMPPConnectionManager"
        const val STATUS_CONNECTING = "xmpp.connecting"
        const val STATUS_CONNECTED = "xmpp.connected"
        const val STATUS_DISCONNECTED = "xmpp.disconnected"
        /** Extra of the reconnect-state broadcast holding the status. */
        const val EXTRA_CONN_STATUS = "conn_status"
        private const val RESOURCE = "Android"
        private const val RECONNECT_STEP_MILLIS = 2000L
        private const val RECONNECT_MAX_MILLIS = 30000L

        @JvmField
        val instance = XmppSessionManager()

        @JvmStatic
        fun getInstance(): XmppSessionManager = instance
    }
}
