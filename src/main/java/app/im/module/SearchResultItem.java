package app.im.module;

/**
 * One row of the search results. type picks how the row looks and what a click does (12 is a
 * section title, 17 the "search the server" footer).
 */
public class SearchResultItem {
    private int type;
    /**
     * The user, group, channel or bot name the row stands for.
     */
    private String name;
    private int count;
    private String displayName;

    public SearchResultItem() {
    }

    public SearchResultItem(int type, String name, int count, String displayName) {
        this.type = type;
        this.name = name;
        this.count = count;
        this.displayName = displayName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getDisplayName() {
        return displayName;
    }
}
