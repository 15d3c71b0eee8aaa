/*
 * Smack debugger that logs raw XMPP traffic through AppLogger. The connection's reader and writer
 * are wrapped in Observable wrappers, and the text listeners are attached when Smack hands over
 * new streams through newConnectionReader and newConnectionWriter, each of which moves its
 * listener from the old wrapper to a fresh one. Every chunk read or written goes to logStanza
 * while the static printInterpreted flag is true, which the constructor sets. logStanza masks SASL
 * response packets, prefixes RCV or SENT with the connection's hash, splits the text into
 * 4000-character pieces and logs each one Base64-encoded.
 */
package ak.im.sdk.manager;

import app.comm.Base64Util;
import ak.im.utils.AppLogger;

import java.io.Reader;
import java.io.Writer;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.debugger.AbstractDebugger;
import org.jivesoftware.smack.util.ObservableReader;
import org.jivesoftware.smack.util.ObservableWriter;
import org.jivesoftware.smack.util.ReaderListener;
import org.jivesoftware.smack.util.WriterListener;
import org.jxmpp.jid.EntityFullJid;

public class XmppLogDebugger extends AbstractDebugger {

    /**会话连接*/
    private XMPPConnection connection = null;
    /** 读取 */
    private Reader reader;
    /** 写入 */
    private Writer writer;
    /** 一旦进入的事件通知 */
    private StanzaListener readerStanzaListener = null;
    /** 一旦写出的事件通知 */
    private StanzaListener writerStanzaListener = null;
    /** 读取的直接通知 */
    private ReaderListener readerListener;
    /** 写入的直接通知 */
    private WriterListener writerListener;
    String logTag = "AK-SMACK";
    /**
     * Static, so one constructor call switches logging on for every instance.
     */
    public static boolean printInterpreted = false;

    /** 构造方法
     * @param connection     会话连接
     * @param writer         写入对象
     * @param reader         读取对象
     */
    public XmppLogDebugger(final XMPPConnection connection, final Writer writer,
                           final Reader reader) {
        super(connection, writer, reader);

        this.connection = connection;
        this.writer = writer;
        this.reader = reader;
        printInterpreted = true;
        // Must run after the fields are assigned, since it wraps the reader and writer stored just
        // above.
        setupObservers();
    }

    /** 创建读写和接收监听器 */
    private void setupObservers() {
        // These wrappers get no listener here, so nothing is logged until newConnectionReader or
        // newConnectionWriter rewrap the streams; they also make the casts in those methods hold.
        final ObservableReader debugReader = new ObservableReader(reader);
        final ObservableWriter debugWriter = new ObservableWriter(writer);

        reader = debugReader;
        writer = debugWriter;

        readerListener = data -> {
            if(printInterpreted) {
                logStanza(data, true);
            }
        };

        writerListener = data -> {
            if(printInterpreted) {
                logStanza(data, false);
            }
        };

        // The stanza-level listeners do nothing; all logging works on raw text chunks.
        readerStanzaListener = packet -> {
        };

        writerStanzaListener = p -> {
        };
    }

    @Override
    public Reader getReader() {
        return this.reader;
    }

    @Override
    public StanzaListener getReaderListener() {
        return this.readerStanzaListener;
    }

    @Override
    public Writer getWriter() {
        return this.writer;
    }

    @Override
    public StanzaListener getWriterListener() {
        return this.writerStanzaListener;
    }

    /** 创建一个读取连接器
     * @param newreader   读取对象
     * @return 读取对象
     */
    @Override
    public Reader newConnectionReader(final Reader newreader) {
        ((ObservableReader) reader).removeReaderListener(readerListener);
        // The listener has just been detached from the old wrapper, so only the new stream reports
        // to it; the cast above relies on reader already being an ObservableReader.
        ObservableReader debugReader = new ObservableReader(newreader);
        debugReader.addReaderListener(readerListener);
        reader = debugReader;
        return reader;
    }

    /** 创建一个写入连接器
     * @param newwriter   写入对象
     * @return 写入对象
     */
    @Override
    public Writer newConnectionWriter(final Writer newwriter) {
        ((ObservableWriter) writer).removeWriterListener(writerListener);
        // Same handover as for the reader: the listener moves from the previous wrapper to this
        // new one.
        ObservableWriter debugWriter = new ObservableWriter(newwriter);
        debugWriter.addWriterListener(writerListener);
        writer = debugWriter;
        return writer;
    }

    /**
     * Base-class log output is dropped; only logStanza and userHasLogged write to AppLogger.
     */
    @Override
    protected void log(String data) {
    }

    @Override
    protected void log(String message, Throwable throwable) {
    }

    /** 用显示一个使用者已登录
     * @param user     连接使用者
     */
    @Override
    public void userHasLogged(final EntityFullJid user) {

        final String title = "User logged (" + connection.hashCode() + "): ";
        final String recipient = "".equals(user.toString()) ? "" : user.toString();
        final String sender = connection.getServiceName() + ":" + connection.getPort();
        // Example: user string u, service s and port 5222 give "User logged (hash): u@s:5222/u".
        final String main = title + recipient + "@" + sender + "/" + user.toString();
        AppLogger.i(logTag, main);
    }

    /** 日志打印的主体方法
     * @param packet 封包内容
     * @param received true为接收，false为发送
     */
    private void logStanza(String packet, boolean received) {
        //1.判断传送的数据是不是登录信息
        //2.如果是就替换掉相关信息
        try {
            String estr = "<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>";
            // A SASL response carries authentication data, so the whole packet is replaced by a
            // fixed note before it is logged.
            if (packet.contains(estr)) {
                packet = "this is our login-info";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        StringBuilder logMsg = new StringBuilder();
        String action = received ? "RCV" : "SENT";
        logMsg.append(action)
                .append(" (").append(connection.hashCode()).append("): ");
        // After trimming, an empty or whitespace-only chunk skips the loop and logs nothing.
        packet = packet.trim();
        String data = packet;
        // Example: a 9000-character packet logs three lines covering 0–3999, 4000–7999 and
        // 8000–8999, each with the same prefix.
        int division = 4000;
        for (int i = 0; i < data.length(); i = i + division) {
            int endpos = i + division;
            String init = data.length() <= endpos ? data.substring(i)
                    : data.substring(i, endpos);
            // Bytes come from the platform default charset, so the log holds Base64 text rather
            // than raw XML.
            String bdata = Base64Util.encodeBytes(init.getBytes());
            AppLogger.i(logTag, logMsg.toString() + bdata);
        }
    }
}
