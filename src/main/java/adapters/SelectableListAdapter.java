/*
 * Builds list rows for MusicInfo entries, each showing the entry's artist and icon, and marks one
 * row with a check icon. The caller sets the marked row with setSelectedPosition, and getView
 * compares each row's position against it while binding. setSelectedPosition does not notify the
 * list, so the check only moves once the rows are redrawn.
 */
package adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.model.MusicInfo;

import java.util.ArrayList;

public class SelectableListAdapter extends ArrayAdapter<MusicInfo> {
    ArrayList<MusicInfo> items;
    Context context;
    int layoutResource;
    /**
     * Starts at 0, so the first row shows the check until another position is set. A value outside
     * the list's range checks no row.
     */
    int selectedPosition;

    public SelectableListAdapter(Context context, int layoutResource, ArrayList<MusicInfo> items) {
        super(context, layoutResource, items);
        this.items = items;
        this.context = context;
        this.layoutResource = layoutResource;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SelectableItemHolder holder = null;

        // A row is inflated only when no recycled view is passed in. Its child views are looked up
        // once and kept in a holder on the view's tag, so later binds skip findViewById.
        if (view == null) {
            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = inflater.inflate(layoutResource, null);
            holder = new SelectableItemHolder();
            holder.label = view.findViewById(R.id.title);
            holder.icon = view.findViewById(R.id.icon);
            holder.checkIcon = view.findViewById(R.id.check_icon);
            view.setTag(holder);
        } else {
            holder = (SelectableItemHolder) view.getTag();
        }

        final MusicInfo item = items.get(position);
        holder.label.setText(item.getArtist());
        holder.icon.setImageDrawable(item.getIcon());

        if (position == selectedPosition) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            // MULTIPLY applies the white color resource to the check drawable each time a selected
            // row is bound.
            holder.checkIcon.getDrawable().setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.MULTIPLY);
        } else {
            // Recycled views may have shown the check before, so every other row hides it
            // explicitly.
            holder.checkIcon.setVisibility(View.GONE);
        }

        return view;
    }

    private static class SelectableItemHolder {
        TextView label;
        ImageView icon;
        ImageView checkIcon;
    }
}
