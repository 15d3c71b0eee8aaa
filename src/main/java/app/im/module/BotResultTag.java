package app.im.module;

/**
 * Tag of a bot search result's "follow" button: the bot name.
 */
public class BotResultTag {
    private final String name;

    public BotResultTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
