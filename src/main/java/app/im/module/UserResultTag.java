package app.im.module;

/**
 * Tag of a user search result's "add" button: the user name and the server it lives on.
 */
public class UserResultTag {
    private final String name;
    private final String serverId;

    public UserResultTag(String name, String serverId) {
        this.name = name;
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public String getServerId() {
        return serverId;
    }
}
