package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ak.im.receipt.GroupReceiptHelper;
import ak.im.remotedestroy.RemoteDestroyHelper;
import ak.group.event.ChatMessageEvent;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.view.IntentExtrasView;
import app.im.module.ChatMessage;
import app.im.module.Group;
import app.im.module.User;
import de.greenrobot.event.EventBus;

/**
 * A chat (single, group, channel, bot, unstable...; the kind in EXTRA_CHAT_TYPE) with EXTRA_WITH:
 * its title and the session's stored messages, then those arriving while it is open. Messages
 * named by EXTRA_LOCATE_IDS are marked; a message handed over to be sent (a web page share) shows
 * below them. A long press on a vote or review of a group that allows remote destroy deletes it
 * for everyone.
 */
public class ChatActivity extends SwipeBackActivity {
    public static final String EXTRA_WITH = "aim_user";
    public static final String EXTRA_CHAT_TYPE = "chat_type";
    public static final String EXTRA_LOCATE_IDS = "locate_msg_ids";
    public static final String EXTRA_SHARE_TYPE = "share_msg_type";
    public static final String EXTRA_SHARE_CONTENT = "share_msg_content";

    /** The newest messages shown when the screen opens. */
    private static final int SHOWN_MESSAGES = 200;

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private IntentExtrasView body;
    private String with;
    private String chatType;
    private List<String> locateIds = Collections.emptyList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        with = getIntent().getStringExtra(EXTRA_WITH);
        chatType = getIntent().getStringExtra(EXTRA_CHAT_TYPE);
        String[] ids = getIntent().getStringArrayExtra(EXTRA_LOCATE_IDS);
        if (ids != null) {
            locateIds = Arrays.asList(ids);
        }
        body = new IntentExtrasView(this, title(), getIntent());
        if (!"unstable".equals(chatType)) {
            // unstable chats are kept in RAM only and start empty
            List<ChatMessage> stored = MessageManager.getInstance().queryForList(
                    MessageManager.getInstance().getChatMessageRowMapper(),
                    "SELECT * FROM im_msg_his WHERE \"with\"=? AND (status IS NULL OR status<>?)"
                            + " ORDER BY timestamp DESC LIMIT " + SHOWN_MESSAGES,
                    with, "hide");
            if (stored != null) {
                Collections.reverse(stored);
                for (ChatMessage msg : stored) {
                    addMessage(msg);
                }
            }
        }
        String shareContent = getIntent().getStringExtra(EXTRA_SHARE_CONTENT);
        if (shareContent != null) {
            addLine("待发送 [" + getIntent().getStringExtra(EXTRA_SHARE_TYPE) + "] " + shareContent);
        }
        setContentView(body);
        getIBaseActivity().hideRightOtherIV();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A message of this chat just added (received, or sent from elsewhere) joins the list.
     */
    public void onEventMainThread(ChatMessageEvent event) {
        ChatMessage msg = event.chatMessage;
        if (event.isNew && msg != null && with != null && with.equals(msg.getWith())) {
            addMessage(msg);
        }
    }

    private String title() {
        if (with == null) {
            return "";
        }
        if ("group".equals(chatType)) {
            Group group = GroupManager.getInstance().getGroupBySimpleName(with);
            if (group != null && !TextUtils.isEmpty(group.getNickName())) {
                return group.getNickName();
            }
        } else if ("single".equals(chatType) || "unstable".equals(chatType)) {
            User user = UserManager.getInstance().getFriend(with, null);
            if (user != null) {
                return user.getDisplayName();
            }
        }
        return UserManager.getNameByStrJid(with);
    }

    private void addMessage(ChatMessage msg) {
        String sender = "send_message".equals(msg.getDir()) ? "我"
                : msg.getFrom() == null ? "" : UserManager.getNameByStrJid(msg.getFrom());
        String content = "text".equals(msg.getType()) ? msg.getContent() : "[" + msg.getType() + "]";
        String time = "";
        try {
            time = timeFormat.format(new Date(Long.parseLong(msg.getTimestamp())));
        } catch (NumberFormatException e) {
            // a message without a time shows none
        }
        String mark = locateIds.contains(msg.getUniqueId()) ? "▶ " : "";
        // the receipt label of my messages in a group, where the server and my privacy let it show
        boolean receipt = "send_message".equals(msg.getDir()) && GroupReceiptHelper.isShowGroupReceipt(chatType);
        TextView line = addLine(mark + time + " " + sender + ": " + content + (receipt ? " [" + msg.getStatus() + "]" : ""));
        Group group = "group".equals(chatType) ? GroupManager.getInstance().getGroupBySimpleName(with) : null;
        if (group != null && group.isAllowRemoteDestroy() && RemoteDestroyHelper.checkoutMsg(msg)) {
            // a long press destroys a vote or review of the group for everyone, then here
            line.setOnLongClickListener(v -> {
                RemoteDestroyHelper.deleteVoteReview(group.getSimpleName(), msg);
                MessageManager.getInstance().delChatHisById(msg.getId());
                RemoteDestroyHelper.sendRemoteDestroyEvent(msg);
                v.setVisibility(View.GONE);
                return true;
            });
        }
    }

    private TextView addLine(String text) {
        TextView line = new TextView(this);
        line.setText(text);
        body.addContent(line);
        return line;
    }
}
