package ak.group.event;

/**
 * A group vote was deleted.
 */
public class VoteDeleteEvent {
    public final String voteId;

    public VoteDeleteEvent(String voteId) {
        this.voteId = voteId;
    }
}
