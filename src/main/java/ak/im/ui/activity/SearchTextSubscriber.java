package ak.im.ui.activity;

import android.text.TextUtils;

import io.reactivex.functions.Consumer;

/**
 * Searches as the user types; an emptied box clears the results.
 */
class SearchTextSubscriber implements Consumer<CharSequence> {
    private final SearchActivity activity;

    SearchTextSubscriber(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(CharSequence text) {
        // A search on one chosen server runs on Enter only.
        if ("specified_server_search".equals(activity.searchType)) return;
        // A page opened with its parent's search shows that search's results already: the keyword
        // it puts into the box starts no new search.
        long openedId = activity.getIntent().getLongExtra("search_id", -1);
        if (openedId != -1 && activity.searchId == openedId
                && TextUtils.equals(text, activity.getIntent().getStringExtra("search_key"))) {
            return;
        }
        activity.performSearch(false);
    }
}
