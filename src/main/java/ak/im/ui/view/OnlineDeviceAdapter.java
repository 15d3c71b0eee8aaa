/*
 * Builds one padded TextView row per entry in the list. It reuses a recycled row when the ListView
 * offers one, and sets only the text on each bind.
 */
package ak.im.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ak.common.StringRes;
import app.im.module.OnlineSession;

/**
 * The side menu's list of desktop sessions online with this account, one row each. The list is
 * the caller's own, so its changes show after notifyDataSetChanged.
 */
public class OnlineDeviceAdapter extends BaseAdapter {
    private final Context context;
    private final List<OnlineSession> sessions;

    public OnlineDeviceAdapter(Context context, List<OnlineSession> sessions) {
        this.context = context;
        this.sessions = sessions;
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public OnlineSession getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row this adapter creates is a TextView, so a recycled convertView can be cast
        // directly.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // Padding and text size are set only when a row is first created, because recycled
            // rows already carry them.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        // Each row shows the same desktop_online string; the number of rows follows the size of
        // the list.
        row.setText(context.getString(StringRes.desktop_online));
        return row;
    }
}
