package ak.im.ui.activity;

import ak.common.StringRes;
import ak.im.utils.ActivityUtils;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;
import app.im.module.BotModel;
import app.im.module.BotResultTag;

import android.text.TextUtils;

/**
 * The result of following a bot found by the search ("success" or the server's reason): a
 * followed bot opens its chat and leaves the unfollowed results.
 */
class BotFollowSubscriber extends BaseObserver<String> {
    private final SearchActivity activity;
    private final BotModel info;
    private final BotResultTag tag;
    private final String name;

    BotFollowSubscriber(SearchActivity activity, BotModel info, BotResultTag tag, String name) {
        this.activity = activity;
        this.info = info;
        this.tag = tag;
        this.name = name;
    }

    @Override
    public void onNext(String result) {
        activity.getIBaseActivity().dismissPGDialog();
        if ("success".equals(result)) {
            Logger.i("SearchActivity", "followed bot:" + name + "," + info.name);
            ActivityUtils.startBotChatActivity(activity, name, null, null);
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
