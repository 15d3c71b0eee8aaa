/*
 * Shows the notifications in a RecyclerView. The adapter starts empty in onCreate and is refilled
 * on every onResume, so coming back from the details screen reloads the list. The details screen
 * is started with no extras: the tapped ChatMessage reaches it only through the NotificationManger
 * singleton, which is set just before startActivity.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ak.im.R;
import ak.im.sdk.manager.NotificationManger;
import ak.im.ui.adapter.NotificationListAdapter;
import app.im.module.ChatMessage;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The friend and group notifications, newest first, opened from the notification session. A row
 * opens its details (NotificationDetailsActivity), where the request is answered.
 */
public class NotificationListActivity extends SwipeBackActivity {
    /**
     * The query asks for at most 100 messages from offset 0, and nothing here loads further pages,
     * so the list never shows more than 100.
     */
    private static final int PAGE = 100;
    private NotificationListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        getIBaseActivity().hideRightOtherIV();
        adapter = new NotificationListAdapter(this, new ArrayList<>());
        // One listener serves the row, agree and reject taps. The cast needs each clicked view's
        // tag to be the row's ChatMessage.
        View.OnClickListener open = v -> {
            NotificationManger.Companion.getInstance().setNotificationChatMsg((ChatMessage) v.getTag());
            startActivity(new Intent(this, NotificationDetailsActivity.class));
        };
        adapter.setItemClickListener(open);
        adapter.setOnAgreeClickListener(open);
        adapter.setOnRejectCLickListener(open);
        // Delete stays on this screen and is done by the adapter itself, with no details screen
        // opened.
        adapter.setOnDeleteClickListener(v -> adapter.deleteChatMessage((ChatMessage) v.getTag()));
        RecyclerView list = findViewById(R.id.rv_notification);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the query on an io thread and delivers it on the main thread. bindAutoDispose ties
        // the subscription to this screen's lifecycle. The result is copied into a new ArrayList
        // before the adapter gets it.
        NotificationManger.Companion.getInstance().queryNotificationListWithRx(0, PAGE, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<List<ChatMessage>>bindAutoDispose())
                .subscribe(messages -> adapter.refreshData(new ArrayList<>(messages)));
    }
}
