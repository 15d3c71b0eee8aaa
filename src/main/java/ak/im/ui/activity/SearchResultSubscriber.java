/*
 * Handles one local search. The progress dialog closes first in every case, then the result either
 * replaces the activity's search items or is dropped as stale.
 */
package ak.im.ui.activity;

import ak.event.SearchRequestEvent;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;
import app.im.module.SearchResultItem;

import java.util.ArrayList;

/**
 * Shows the rows built from a finished local search, unless a newer search has started since.
 */
class SearchResultSubscriber extends BaseObserver<ArrayList<SearchResultItem>> {
    private final SearchActivity activity;
    private final SearchRequestEvent event;

    SearchResultSubscriber(SearchActivity activity, SearchRequestEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onNext(ArrayList<SearchResultItem> items) {
        activity.getIBaseActivity().dismissPGDialog();
        // event.searchId is fixed when this subscriber is built, while activity.searchId can
        // change later. If search 3 finishes after search 4 began, the ids differ and the rows of
        // search 3 are thrown away.
        if (activity.searchId != event.searchId) {
            Logger.w("SearchActivity", "drop result of old search:" + event.searchId);
            return;
        }
        ArrayList<SearchResultItem> list = activity.getSearchItems();
        // Clearing and refilling happen under the list's own lock, so other code that locks the
        // same list never sees it half-filled.
        synchronized (list) {
            list.clear();
            list.addAll(items);
        }
        activity.onSearchResult(event.searchId);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        activity.getIBaseActivity().dismissPGDialog();
    }
}
