package ak.im.ui.view;

import ak.im.R;
import app.im.module.CountryModel;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries of the picker: name and "+code", with the index letter above the first country
 * of each letter. Sections are the letters' char codes, as the side bar hands them.
 */
public class CountrySelectorAdapter extends BaseAdapter implements SectionIndexer {
    private final Context context;
    private List<CountryModel> list;

    public CountrySelectorAdapter(Context context, List<CountryModel> list) {
        this.context = context;
        this.list = list == null ? new ArrayList<>() : list;
    }

    /**
     * Shows another list, such as the search result.
     */
    public void updateListView(List<CountryModel> list) {
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CountryModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createRow(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CountryModel country = list.get(position);
        String letter = country.getCountryNameFirstLetter();
        if (letter != null && position == getPositionForSection(getSectionForPosition(position))) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(letter);
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(country.getCountryName());
        holder.code.setText("+" + country.getCountryNumber());
        return convertView;
    }

    private View createRow(ViewHolder holder) {
        int padding = dp(12);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);

        holder.letter = new TextView(context);
        holder.letter.setBackgroundColor(ContextCompat.getColor(context, R.color.white6));
        holder.letter.setTextColor(ContextCompat.getColor(context, R.color.gray_99));
        holder.letter.setPadding(padding, dp(4), padding, dp(4));
        row.addView(holder.letter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(padding, padding, dp(36), padding);
        holder.name = new TextView(context);
        holder.name.setTextColor(ContextCompat.getColor(context, R.color.black_33));
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        line.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        holder.code = new TextView(context);
        holder.code.setTextColor(ContextCompat.getColor(context, R.color.gray_99));
        line.addView(holder.code, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * The first position whose letter is the given char code; -1 if there is none.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            String letter = list.get(i).getCountryNameFirstLetter();
            if (letter != null && !letter.isEmpty() && Character.toUpperCase(letter.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String letter = list.get(position).getCountryNameFirstLetter();
        return letter == null || letter.isEmpty() ? -1 : Character.toUpperCase(letter.charAt(0));
    }

    private static class ViewHolder {
        TextView letter;
        TextView name;
        TextView code;
    }
}
