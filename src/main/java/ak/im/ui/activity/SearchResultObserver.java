/*
 * Takes the server's result sections and adds them to the activity's search items, then asks the
 * activity to redraw for its current searchId. The progress dialog closes on either completion or
 * error, and an error also shows a network-failure toast.
 */
package ak.im.ui.activity;

import ak.common.StringRes;
import ak.rx.BaseObserver;
import app.im.module.SearchResultItem;

import java.util.ArrayList;

/**
 * Appends the server's sections (strangers, public groups, channels, bots) to the results.
 */
class SearchResultObserver extends BaseObserver<ArrayList<SearchResultItem>> {
    private final SearchActivity activity;

    SearchResultObserver(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(ArrayList<SearchResultItem> items) {
        // Adds to the rows already in the list without clearing them. Unlike
        // SearchResultSubscriber, there is no check against a newer searchId.
        activity.getSearchItems().addAll(items);
        activity.onSearchResult(activity.searchId);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        activity.getIBaseActivity().dismissPGDialog();
        activity.getIBaseActivity().showToast(activity.getString(StringRes.net_err_op_failed));
    }

    @Override
    public void onComplete() {
        activity.getIBaseActivity().dismissPGDialog();
    }
}
