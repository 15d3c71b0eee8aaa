package app.im.module;

/**
 * Tag of a channel search result's "follow" button: the channel name.
 */
public class ChannelResultTag {
    private final String name;

    public ChannelResultTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
