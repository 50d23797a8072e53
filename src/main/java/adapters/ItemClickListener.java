package adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ItemClickListener implements View.OnClickListener {
    final ControlCenterAdapter adapter;
    /**
     * Its position is read at click time, so a row moved by a drag toggles itself.
     */
    final RecyclerView.ViewHolder holder;

    ItemClickListener(ControlCenterAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        // No position while the list is being rebuilt.
        if (position != RecyclerView.NO_POSITION) {
            adapter.activity.toggleApp(position);
        }
    }
}
