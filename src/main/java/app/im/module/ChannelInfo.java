package app.im.module;

/**
 * A channel: a one-way account that users follow.
 */
public class ChannelInfo {
    public String name;
    public String jid;
}
