/*
 * Builds, sends and parses the custom IQ stanzas the group code exchanges with the server. A
 * request is created with request, filled by chained param calls and sent with sendAndWait, which
 * blocks on the current authenticated connection until the matching reply arrives. Each element
 * name in the static list is registered with Smack's ProviderManager under that element and its
 * namespace. A reply carrying one of those elements is therefore parsed by Provider into a
 * ChatServiceIQ, and the caller reads its result, messages and items fields.
 */
package ak.im.sdk.manager;

import im.smack.IQFromTo;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat managers' IQs with the app server: the request is a list of simple child elements, the
 * reply may carry a Base64 protobuf in "result", archived message stanzas and "item" elements whose
 * attributes describe one entry each (a channel, a bot, a group member).
 */
final class ChatServiceIQ extends IQ {
    /**
     * Each element's namespace is this prefix followed by the element name, both in the provider
     * registration below and in request(element, type).
     */
    static final String NS_PREFIX = "http://messenger.example/protocol/xmpp/iq/";

    static final String FETCH_MESSAGES = "fetchmessages";
    static final String MUC_VOTE_DELETE = "mucvotedelete";
    static final String MUC_REVIEW_DELETE = "mucreviewdelete";
    static final String MUC_JOIN_REQUEST = "mucroomjoinrequest";
    static final String MUC_JOIN_HANDLE = "mucroomjoinhandle";
    static final String MUC_ROOM_INFO = "mucroominfo";
    static final String FOLLOW_CHANNEL = "followchannel";
    static final String CHANNELS = "channels";
    static final String FOLLOW_BOT = "followbot";
    static final String BOTS = "bots";
    static final String CHAT_SESSIONS = "chatsessions";

    static {
        // Runs once, when the class is first loaded. An element missing from this list would have
        // no provider, so its reply would not come back as a ChatServiceIQ and callers could not
        // read result, messages or items from it.
        for (String element : new String[]{FETCH_MESSAGES, MUC_VOTE_DELETE, MUC_REVIEW_DELETE,
                MUC_JOIN_REQUEST, MUC_JOIN_HANDLE, MUC_ROOM_INFO, FOLLOW_CHANNEL, CHANNELS, FOLLOW_BOT, BOTS, CHAT_SESSIONS}) {
            ProviderManager.addIQProvider(element, NS_PREFIX + element, new Provider(element));
        }
    }

    /**
     * A LinkedHashMap keeps the order of the param calls, and that is the order of the child
     * elements sent. A repeated name overwrites the earlier value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Set only on parsed replies. It stays null when the reply had no result element.
     */
    String result;
    /**
     * Message stanzas found in the reply, in document order.
     */
    final List<Message> messages = new ArrayList<>();
    /**
     * One map per item element, from attribute name to attribute value.
     */
    final List<Map<String, String>> items = new ArrayList<>();

    /**
     * Requests are built through request and replies through Provider. Nothing else creates this
     * type.
     */
    private ChatServiceIQ(String element, String namespace) {
        super(element, namespace);
    }

    /**
     * A request to the home server for one of the elements above.
     */
    static ChatServiceIQ request(String element, Type type) {
        return request(element, NS_PREFIX + element, type);
    }

    /**
     * From and to come from UserManager.getIQFromTo at the time of the call, so every request
     * built here carries the addresses that call gives.
     */
    static ChatServiceIQ request(String element, String namespace, Type type) {
        ChatServiceIQ iq = new ChatServiceIQ(element, namespace);
        iq.setType(type);
        IQFromTo ft = UserManager.getIQFromTo();
        iq.setFrom(ft.getFrom());
        iq.setTo(ft.getTo());
        return iq;
    }

    /**
     * A null value is skipped, so an optional parameter can be passed straight through. Any other
     * value goes out as its String.valueOf text, e.g. 42 as "42". Returns this so calls can be
     * chained.
     */
    ChatServiceIQ param(String name, Object value) {
        if (value != null) {
            params.put(name, String.valueOf(value));
        }
        return this;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening tag before writing the children. Each param then becomes one element,
        // e.g. param("mucroom", "abc") gives <mucroom>abc</mucroom>.
        xml.rightAngleBracket();
        for (Map.Entry<String, String> e : params.entrySet()) {
            xml.element(e.getKey(), e.getValue());
        }
        return xml;
    }

    /**
     * Sends the IQ on the current connection and waits for the reply. An error reply throws
     * XMPPErrorException, no reply NoResponseException.
     */
    static IQ sendAndWait(IQ iq) throws Exception {
        XMPPConnection connection = XmppSessionManager.getInstance().getConnection();
        // Checked up front, so a missing or logged-out connection fails with NotConnectedException
        // before anything is sent.
        if (connection == null || !connection.isAuthenticated()) {
            throw new SmackException.NotConnectedException();
        }
        // The collector is created before the stanza is sent, so the reply cannot arrive unseen.
        // nextResultOrThrow waits up to the connection's reply timeout.
        return connection.createStanzaCollectorAndSend(iq).nextResultOrThrow();
    }

    static final class Provider extends IQProvider<ChatServiceIQ> {
        private final String element;

        Provider(String element) {
            this.element = element;
        }

        @Override
        public ChatServiceIQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            // The result takes the element this provider was registered for, not the name read
            // from the XML.
            ChatServiceIQ iq = new ChatServiceIQ(element, NS_PREFIX + element);
            while (true) {
                // Walks every descendant until the IQ's own end tag, so a message, result or item
                // is picked up at any depth. Other elements are passed over.
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("message".equals(name)) {
                        // parseMessage consumes the whole message subtree, so its children are not
                        // seen again by this loop.
                        iq.messages.add(PacketParserUtils.parseMessage(parser));
                    } else if ("result".equals(name)) {
                        // Reads the element's text. If the reply has a second result element, it
                        // overwrites the first.
                        iq.result = parser.nextText();
                    } else if ("item".equals(name)) {
                        Map<String, String> item = new HashMap<>();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            item.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        iq.items.add(item);
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == initialDepth) {
                    // The end tag at initialDepth closes the IQ's child element, so parsing stops
                    // there.
                    return iq;
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    // A document that ends early returns what was read so far instead of looping
                    // forever.
                    return iq;
                }
            }
        }
    }
}
