/*
 * Decrypts every stored message still holding raw encrypted content and pushes the result to
 * storage and the UI. Nothing runs until MessageManager reports its database initialised. Each
 * message is decrypted with its sender's user record and AKey type, and gets success status and
 * encryption security. Its image, video thumbnail or audio may then be fetched, and it is saved to
 * the store matching its chat type before a ChatMessageEvent is posted.
 */
package app.messaging;

import ak.common.AppContext;
import ak.group.event.ChatMessageEvent;
import app.im.module.ChatMessage;
import app.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UnstableMessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AttachmentDownloader;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;

import android.content.Context;

import java.util.List;

public class RawEncrMessageDecryptionHandler implements Task {

    private Context context;

    public RawEncrMessageDecryptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        String tag = "RawEncrMessageDecryptionHandler";
        Logger.d(tag, "Handler execute");
        if (!MessageManager.getInstance().isInit()) {
            Logger.i(tag, "DB initing");
            return;
        }
        List<ChatMessage> messages = MessageManager.getInstance().getAllRawEncrMessage();
        for (ChatMessage message : messages) {
            Logger.i(tag, "decrypt message: " + message);
            String plain = message.getContent();
            // Messages without a key type are left untouched.
            if (message.getAKeyType() == null) {
                Logger.w(tag, "message akeytype is null");
                continue;
            }
            try {
                // The sender is looked up by the part of from before the first @.
                User sender = UserManager.getInstance()
                        .getUserInfoByName(message.getFrom().split("@")[0], false, true, null);
                plain = AKeyManager.getInstance().decryptData(sender, plain, message.getAKeyType());
            } catch (AKeyManager.NoWorkingAKey noWorkingAKey) {
                noWorkingAKey.printStackTrace();
                continue;
            } catch (AKeyManager.NoUser noUser) {
                noUser.printStackTrace();
                continue;
            }
            // A null result keeps the original content as the message text.
            if (plain != null) {
                plain = plain.trim();
            } else {
                plain = message.getContent();
            }

            message.setContent(plain);
            message.setStatus("success");
            if (message.isSupportedMessage()) {
                Logger.i(tag, "recv file handler content " + plain);
                try {
                    if ("image".equals(message.getType())
                            || "video".equals(message.getType())) {
                        AttachmentDownloader.downloadImageOrVideoThumbnail(message);
                    } else if ("audio".equals(message.getType())) {
                        AttachmentDownloader.downloadAudioAttachment(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.setStatus("error");
                }
            }
            message.setSecurity("encryption");
            // Chat types other than single, group and unstable are not saved, though the event is
            // still posted.
            if ("single".equals(message.getChatType())
                    || "group".equals(message.getChatType())) {
                MessageManager.getInstance().updateIMMessage(message);
            } else if ("unstable".equals(message.getChatType())) {
                UnstableMessageManager.getIntance().updateUnStableIMMessage(message);
            }
            ChatMessageEvent evt = new ChatMessageEvent(message, true, false);
            EventBusHelper.sendEvent(evt);
        }
        // One refresh broadcast after the loop, sent even when there was nothing to decrypt.
        AppContext.sendRefreshMsgBroadcast();
    }
}
