package ak.group.event;

/**
 * A group review was deleted.
 */
public class ReviewDeleteEvent {
    public final String reviewId;

    public ReviewDeleteEvent(String reviewId) {
        this.reviewId = reviewId;
    }
}
