package ak.event;

/**
 * A search for keyword by the search screen with searchId.
 */
public class SearchRequestEvent {
    public final long searchId;
    public final String keyword;

    public SearchRequestEvent(long searchId, String keyword) {
        this.searchId = searchId;
        this.keyword = keyword;
    }
}
