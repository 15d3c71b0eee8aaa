/*
 * Answers a follow request started from SearchActivity. Each outcome closes the progress dialog
 * first. A followed channel opens its chat and its entry, found by tag, leaves the result adapter.
 * Any other answer is shown as a toast, and a failed request shows the generic network error.
 */
package ak.im.ui.activity;

import ak.common.StringRes;
import ak.im.utils.ActivityUtils;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;
import app.im.module.ChannelInfo;
import app.im.module.ChannelResultTag;

import android.text.TextUtils;

/**
 * The result of following a channel found by the search ("success" or the server's reason): a
 * followed channel opens its chat and leaves the unfollowed results.
 */
class ChannelFollowSubscriber extends BaseObserver<String> {
    private final SearchActivity activity;
    private final ChannelInfo info;
    private final ChannelResultTag tag;
    private final String name;

    ChannelFollowSubscriber(SearchActivity activity, ChannelInfo info, ChannelResultTag tag, String name) {
        this.activity = activity;
        this.info = info;
        this.tag = tag;
        this.name = name;
    }

    @Override
    public void onNext(String result) {
        activity.getIBaseActivity().dismissPGDialog();
        // Only the exact string "success" counts as followed; an empty answer falls back to the
        // generic error text, a non-empty one is shown as it came.
        if ("success".equals(result)) {
            Logger.i("SearchActivity", "followed channel:" + name + "," + info.name);
            ActivityUtils.startChannelChatActivity(activity, name, null, null);
            activity.resultAdapter.removeAResult(tag);
        } else {
            activity.getIBaseActivity().showToast(TextUtils.isEmpty(result)
                    ? activity.getString(StringRes.net_err_op_failed) : result);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        activity.getIBaseActivity().dismissPGDialog();
        activity.getIBaseActivity().showToast(activity.getString(StringRes.net_err_op_failed));
    }
}
