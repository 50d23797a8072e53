/*
 * Builds list rows for MusicInfo entries, each showing the entry's artist as text and its icon.
 * getView inflates a row only when no recycled view is passed in. Otherwise it reuses the child
 * views cached in the holder kept in the view's tag, then binds the entry at that position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.model.MusicInfo;

import java.util.ArrayList;

public class TextIconListAdapter extends ArrayAdapter<MusicInfo> {
    private ArrayList<MusicInfo> items;
    private Context context;
    private int layoutResource;

    public TextIconListAdapter(Context context, int layoutResource, ArrayList<MusicInfo> items) {
        super(context, layoutResource, items);
        this.items = items;
        this.context = context;
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TextIconItemHolder holder = null;

        if (view == null) {
            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = inflater.inflate(layoutResource, null);
            holder = new TextIconItemHolder();
            holder.label = view.findViewById(R.id.title);
            holder.icon = view.findViewById(R.id.icon);
            view.setTag(holder);
        } else {
            holder = (TextIconItemHolder) view.getTag();
        }

        // The position indexes the same list that was handed to the ArrayAdapter super
        // constructor.
        final MusicInfo item = items.get(position);
        holder.label.setText(item.getArtist());
        holder.icon.setImageDrawable(item.getIcon());

        return view;
    }

    private static class TextIconItemHolder {
        TextView label;
        ImageView icon;
    }
}
