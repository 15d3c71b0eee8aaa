/*
 * Collects the parts of a share message through chained setters, each of which stores its value
 * and returns the same builder. The getters read the parts back unchanged. No part is required or
 * checked, and there is no build step here, so a part that was never set reads as null to whoever
 * turns the builder into a message.
 */
package app.im.module;

/**
 * Collects the parts of a shared web page message; MessageManager.generateOneShareWebMessage
 * turns it into a ChatMessage.
 */
public class WebMessageBuilder {
    private String chatType;
    private String messageContentType;
    private String appId;
    private String appName;
    private String appIcon;
    private String webUrl;
    private String webDes;
    private String webThumbUrl;
    private String webTitle;

    /**
     * Each setter overwrites the field, so when one part is set twice the last call wins. For
     * example, setWebTitle("a").setWebTitle("b") leaves "b".
     */
    public WebMessageBuilder setChatType(String chatType) {
        this.chatType = chatType;
        return this;
    }

    public WebMessageBuilder setMessageContentType(String messageContentType) {
        this.messageContentType = messageContentType;
        return this;
    }

    public WebMessageBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public WebMessageBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public WebMessageBuilder setAppIcon(String appIcon) {
        this.appIcon = appIcon;
        return this;
    }

    public WebMessageBuilder setWebUrl(String webUrl) {
        this.webUrl = webUrl;
        return this;
    }

    public WebMessageBuilder setWebDes(String webDes) {
        this.webDes = webDes;
        return this;
    }

    public WebMessageBuilder setWebThumbUrl(String webThumbUrl) {
        this.webThumbUrl = webThumbUrl;
        return this;
    }

    public WebMessageBuilder setWebTitle(String webTitle) {
        this.webTitle = webTitle;
        return this;
    }

    /**
     * Every getter returns the stored value directly, which is null for any part that was never
     * set.
     */
    public String getChatType() {
        return chatType;
    }

    public String getMessageContentType() {
        return messageContentType;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getWebDes() {
        return webDes;
    }

    public String getWebThumbUrl() {
        return webThumbUrl;
    }

    public String getWebTitle() {
        return webTitle;
    }
}
