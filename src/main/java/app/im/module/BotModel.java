package app.im.module;

/**
 * A bot account that users follow and chat with.
 */
public class BotModel {
    public String name;
}
