package app.im.module;

/**
 * Tag of a group search result's "join" button: the group's simple name.
 */
public class GroupResultTag {
    private final String name;

    public GroupResultTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
