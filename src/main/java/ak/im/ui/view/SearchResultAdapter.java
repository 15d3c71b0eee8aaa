/*
 * Binds SearchResultItem rows into a single recycled layout holding a section title, a result row
 * and a "more" link. getView shows only the part the row's type needs. For result rows it fills
 * the name with the keyword highlighted, an optional match count, an avatar chosen by type, and at
 * most one action button. The five listeners are set from outside and attached on each bind. The
 * follow removals edit the held list in place and refresh.
 */
package ak.im.ui.view;

import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AvatarManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import app.im.module.BotResultTag;
import app.im.module.ChannelResultTag;
import app.im.module.ChatSearchItem;
import app.im.module.Group;
import app.im.module.GroupResultTag;
import app.im.module.SearchResultItem;
import app.im.module.UserResultTag;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The rows of the search screen. A row's type (see SearchManager) picks its look: 12 is a section
 * title, 17 the "search the server" footer, the "view more" types a link with the section's count,
 * the others a user, group, chat, call log, channel or bot with an add/join/follow button where
 * one applies. Every row carries its item as tag for the item listener; every button carries a
 * *ResultTag for its own listener.
 */
public class SearchResultAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list passed in is kept as is, so removeRow also removes entries from the caller's list;
     * it may be null, which getCount treats as empty.
     */
    private ArrayList<SearchResultItem> items;
    private String mSearchKeyWords = "";

    private View.OnClickListener mItemListener;
    private View.OnClickListener mAddUserListener;
    private View.OnClickListener mJoinGroupListener;
    private View.OnClickListener mFollowChannelListener;
    private View.OnClickListener followBotListener;

    public SearchResultAdapter(Context context, ArrayList<SearchResultItem> items) {
        this.context = context;
        this.items = items;
    }

    public void refreshList(ArrayList<SearchResultItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The keyword (lower case) that is highlighted in the row names.
     */
    public void setmSearchKeyWords(String keyWords) {
        // Null becomes "", which highlight treats as no keyword; the change shows on the next
        // bind, since no refresh is triggered here.
        this.mSearchKeyWords = keyWords == null ? "" : keyWords;
    }

    public void setmItemListener(View.OnClickListener listener) {
        this.mItemListener = listener;
    }

    public void setmAddUserListener(View.OnClickListener listener) {
        this.mAddUserListener = listener;
    }

    public void setmJoinGroupListener(View.OnClickListener listener) {
        this.mJoinGroupListener = listener;
    }

    public void setmFollowChannelListener(View.OnClickListener listener) {
        this.mFollowChannelListener = listener;
    }

    public void setFollowBotListener(View.OnClickListener listener) {
        this.followBotListener = listener;
    }

    /**
     * Drops the unfollowed-channel row of the channel once it is followed.
     */
    public void removeAResult(ChannelResultTag tag) {
        removeRow(20, tag.getName());
    }

    /**
     * Drops the unfollowed-bot row of the bot once it is followed.
     */
    public void removeAResult(BotResultTag tag) {
        removeRow(24, tag.getName());
    }

    /**
     * Removes every row matching both type and name, not only the first; TextUtils.equals also
     * matches two null names. Removing through the iterator avoids a
     * ConcurrentModificationException.
     */
    private void removeRow(int type, String name) {
        Iterator<SearchResultItem> it = items.iterator();
        while (it.hasNext()) {
            SearchResultItem item = it.next();
            if (item.getType() == type && TextUtils.equals(item.getName(), name)) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public SearchResultItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * These ten types render as the "view more" link with the item's count.
     */
    private static boolean isViewMore(int type) {
        switch (type) {
            case 2: case 4: case 6: case 11: case 15: case 16: case 18: case 21: case 22: case 25:
                return true;
            default:
                return false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
        SearchResultItem item = getItem(position);
        int type = item.getType();
        TextView title = view.findViewById(R.id.tv_search_section_title);
        View row = view.findViewById(R.id.ll_search_row);
        TextView more = view.findViewById(R.id.tv_search_more);
        // A recycled view may still show parts of its previous row, so all three parts are hidden
        // before one is chosen.
        title.setVisibility(View.GONE);
        row.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        // The tag and item listener are set before the early returns, so section titles and
        // footers also reach the item listener.
        view.setTag(item);
        view.setOnClickListener(mItemListener);

        if (type == 12) {
            title.setVisibility(View.VISIBLE);
            title.setText(item.getDisplayName());
            return view;
        }
        if (type == 17) {
            more.setVisibility(View.VISIBLE);
            more.setText(R.string.search_from_server);
            return view;
        }
        if (isViewMore(type)) {
            more.setVisibility(View.VISIBLE);
            more.setText(context.getString(R.string.search_view_more, item.getCount()));
            return view;
        }

        row.setVisibility(View.VISIBLE);
        String name = item.getName();
        // An empty display name falls back to the raw name.
        String text = TextUtils.isEmpty(item.getDisplayName()) ? name : item.getDisplayName();
        ((TextView) view.findViewById(R.id.tv_search_name)).setText(highlight(text));
        TextView hint = view.findViewById(R.id.tv_search_hint);
        // Only chat results with more than one match get the hint; for example, a count of 3 shows
        // search_msg_count with 3.
        if (item instanceof ChatSearchItem && item.getCount() > 1) {
            hint.setText(context.getString(R.string.search_msg_count, item.getCount()));
            hint.setVisibility(View.VISIBLE);
        } else {
            hint.setVisibility(View.GONE);
        }
        // A server id is looked up only for names containing "@"; otherwise null is passed to the
        // avatar and friend checks.
        String serverId = name != null && name.contains("@") ? AppConfigManager.getInstance().getServerIdByJid(name) : null;
        showAvatar(view.findViewById(R.id.iv_search_avatar), item, serverId);

        Button action = view.findViewById(R.id.btn_search_action);
        // Hidden first, because a recycled view may keep a button from a user or group row.
        action.setVisibility(View.GONE);
        // Users get "add" only when they are not already friends, and groups get "join" only when
        // no group with that simple name is known. Channel (20) and bot (24) rows always get
        // "follow"; removeAResult drops those rows after a follow.
        if (type == 13 && !UserManager.getInstance().isMyFriend(name, serverId)) {
            bindAction(action, R.string.search_add_btn, new UserResultTag(name, serverId), mAddUserListener);
        } else if (type == 14 && GroupManager.getInstance().getGroupBySimpleName(name) == null) {
            bindAction(action, R.string.search_join_btn, new GroupResultTag(name), mJoinGroupListener);
        } else if (type == 20) {
            bindAction(action, R.string.search_follow_btn, new ChannelResultTag(name), mFollowChannelListener);
        } else if (type == 24) {
            bindAction(action, R.string.search_follow_btn, new BotResultTag(name), followBotListener);
        }
        return view;
    }

    private static void bindAction(Button action, int textRes, Object tag, View.OnClickListener listener) {
        action.setVisibility(View.VISIBLE);
        action.setText(textRes);
        action.setTag(tag);
        action.setOnClickListener(listener);
    }

    private void showAvatar(ImageView view, SearchResultItem item, String serverId) {
        int type = item.getType();
        String chatType = item instanceof ChatSearchItem ? ((ChatSearchItem) item).getmChatType() : null;
        // Type 3, type 14 or a "group" chat uses the group avatar, searched first among groups and
        // then among temporary groups. If neither search finds the group, a null URL is passed.
        if (type == 3 || type == 14 || "group".equals(chatType)) {
            Group g = GroupManager.getInstance().getGroupBySimpleName(item.getName());
            if (g == null) g = GroupManager.getInstance().getOneGroupFromTempGroup(item.getName());
            AvatarManager.getInstance().displayGroupAvatar(g == null ? null : g.getAvatarUrl(), view);
        } else if (type == 19 || type == 20 || type == 23 || type == 24 || "channel".equals(chatType)) {
            AvatarManager.getInstance().displayResourceImage(view, R.drawable.ic_avatar_notice_groups);
        } else {
            AvatarManager.getInstance().displayUserAvatar(item.getName(), view, serverId);
        }
    }

    /**
     * Colours the first occurrence of the keyword, compared without case.
     */
    private CharSequence highlight(String text) {
        // Only the text is lower-cased, so the keyword must already be lower case. For example,
        // "Alice" with "li" gives start 1 and colours characters 1 to 3, which is "li"; later
        // matches stay plain.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(mSearchKeyWords)) return text;
        int start = text.toLowerCase().indexOf(mSearchKeyWords);
        if (start < 0) return text;
        SpannableString s = new SpannableString(text);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.green_68)),
                start, start + mSearchKeyWords.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
