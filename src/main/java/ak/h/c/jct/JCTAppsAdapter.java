/*
 * Shows ModuleEntry apps in a RecyclerView. refreshApps replaces the adapter's own copy of the
 * list and redraws every row. onBindViewHolder fills each row's icon and name from the entry at
 * that position, and a tap on a row reports that row's entry to the listener set at the time of
 * the tap.
 */
package ak.h.c.jct;

import ak.im.R;
import app.im.module.ModuleEntry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The feature apps of the "me" tab, each an icon with its name; a tap hands the app to the
 * listener.
 */
public class JCTAppsAdapter extends RecyclerView.Adapter<JCTAppsAdapter.AppHolder> {

    public interface OnAppClickListener {
        void onClick(ModuleEntry app);
    }

    private final LayoutInflater inflater;
    private final List<ModuleEntry> apps = new ArrayList<>();
    private OnAppClickListener listener;

    public JCTAppsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setAppOnClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list show
     * only after another call; a null list throws.
     */
    public void refreshApps(List<ModuleEntry> list) {
        apps.clear();
        apps.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppHolder(inflater.inflate(R.layout.item_jct_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int position) {
        ModuleEntry app = apps.get(position);
        holder.icon.setImageResource(app.getIconResID());
        holder.name.setText(app.getStrRes());
        // The click reads the entry back from this tag, so a recycled row reports the entry it
        // currently shows.
        holder.itemView.setTag(app);
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so it can be set after binding; while it is null,
            // taps do nothing.
            if (listener != null) {
                listener.onClick((ModuleEntry) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_jct_app_icon);
            name = itemView.findViewById(R.id.tv_jct_app_name);
        }
    }
}
