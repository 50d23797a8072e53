package adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.touch.ItemTouchListener;
import app.touch.ViewHolderClearListener;

import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.activities.ControlCenterSettingActivity;
import com.valtetro.controlcenterios.model.AppInfo;

import java.util.ArrayList;

/**
 * Adapter for Control Center Settings
 */
public class ControlCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchListener {
    ControlCenterSettingActivity activity;
    final ViewHolderClearListener dragHelper;
    private ArrayList<AppInfo> items;

    public ControlCenterAdapter(Activity activity, ViewHolderClearListener dragHelper, ArrayList<AppInfo> items) {
        // The activity must be a ControlCenterSettingActivity; any other Activity throws
        // ClassCastException here.
        this.activity = (ControlCenterSettingActivity) activity;
        this.dragHelper = dragHelper;
        this.items = items;
    }

    /**
     * A null entry is shown as a spacer, any other entry as an item.
     *
     * @param position pass the position of an item
     * @return 0 for a spacer, 1 for an item; {@link #onCreateViewHolder(ViewGroup, int)} picks the layout from it
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? 0 : 1;
    }

    @Override
    public void onItemSwipe(int position) {
        // A swipe toggles the entry like a tap, so the active list keeps its 4..8 bounds and the
        // divider its place. The divider itself and a refused toggle are drawn back in place.
        if (items.get(position) != null) {
            activity.toggleApp(position);
        }

        notifyDataSetChanged();
    }

    /**
     * Depending on the {@code viewType} value we inflate {@link R.layout#item_spacer} or {@link R.layout#col_item}
     *
     * @return a {@link SpacerViewHolder} or an {@link ItemViewHolder} for the inflated layout
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            return new SpacerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spacer, parent, false));
        }

        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.col_item, parent, false));
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Only moves to a position no greater than getActiveCount() are applied; otherwise the
        // list stays as it is. The same bound decides drag handle visibility in onBindViewHolder.
        if (toPosition <= activity.getActiveCount()) {
            // A quick drag can pass several rows in one step: the entry moves there and the rows
            // between shift by one, as notifyItemMoved shows it (a swap would save another order).
            items.add(toPosition, items.remove(fromPosition));

            notifyItemMoved(fromPosition, toPosition);
            // The selection is saved after every applied move, so a long drag saves once per step.
            activity.saveSelection();

            return true;
        }

        return true;
    }

    /**
     * If the viewHolder is an {@link ItemViewHolder} we get the entry from {@link #items} and bind its values to it;
     * spacers are left as they are.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Spacers are null entries and skip binding, so item is never null below.
        if (holder instanceof ItemViewHolder) {
            final AppInfo item = items.get(position);
            ItemViewHolder target = (ItemViewHolder) holder;

            target.title.setText(item.getTitle());
            target.icon.setImageDrawable(item.getIcon());

            // Rows past getActiveCount() get no visible drag handle, so a drag cannot start from
            // them.
            if (position > activity.getActiveCount()) {
                target.dragHandle.setVisibility(View.GONE);
            } else {

                target.dragHandle.setVisibility(View.VISIBLE);
                target.dragHandle.setOnTouchListener(new DragTouchListener(this, holder));
            }

            // The listener reads the holder's position at click time, so it follows drags.
            target.clickArea.setOnClickListener(new ItemClickListener(this, holder));

            // Enabled entries show the focused check, the others the check circle.
            if (item.isEnabled()) {
                target.statusIcon.setImageResource(R.drawable.ic_focused_check_24dp);
            } else {
                target.statusIcon.setImageResource(R.drawable.ic_check_circle_24dp);
            }
        }
    }

    /**
     * @return the total count of entries in our {@link #items} list, spacers included
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        final ImageView dragHandle;
        final ImageView statusIcon;

        final FrameLayout clickArea;

        ItemViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.item_title);
            icon = view.findViewById(R.id.item_icon);
            statusIcon = view.findViewById(R.id.status_icon);
            clickArea = view.findViewById(R.id.click_area);
            dragHandle = view.findViewById(R.id.drag_handle);
        }
    }

    public static class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View v) {
            super(v);
        }
    }
}
