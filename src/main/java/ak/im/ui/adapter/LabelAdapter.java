/*
 * Keeps its own list of label strings, which addData fills and each bound item reads by position.
 * When the adapter is editable, a tap removes that label from the list and notifies only that
 * item's removal. The adapter has no listener, so a removal is not passed on to anything outside
 * it.
 */
package ak.im.ui.adapter;

import ak.im.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's labels, one chip each. Editable labels are removed by a tap.
 */
public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelHolder> {
    private final Context context;
    private final boolean editable;
    private final List<String> labels = new ArrayList<>();

    public LabelAdapter(Context context, boolean editable) {
        this.context = context;
        this.editable = editable;
    }

    /**
     * Shows the labels of the array. The profile hands over the user's whole label array on every
     * refresh, so it replaces what was shown.
     */
    public void addData(JSONArray array) {
        // An empty array leaves the list empty.
        labels.clear();
        for (int i = 0; i < array.size(); i++) {
            labels.add(array.getString(i));
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LabelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LabelHolder(LayoutInflater.from(context).inflate(R.layout.item_label, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LabelHolder holder, int position) {
        holder.label.setText(labels.get(position));
        // A holder bound while not editable never gets a listener; since editable is final, no
        // holder changes mode.
        if (editable) {
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time, not captured at bind time, because earlier
                // removals shift later items without rebinding them. NO_POSITION means the holder
                // is no longer in the list, and the tap is ignored.
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) return;
                labels.remove(at);
                notifyItemRemoved(at);
            });
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    static class LabelHolder extends RecyclerView.ViewHolder {
        final TextView label;

        LabelHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does not search the view tree again.
            label = itemView.findViewById(R.id.tv_label);
        }
    }
}
