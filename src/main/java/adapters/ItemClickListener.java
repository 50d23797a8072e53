package adapters;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final ControlCenterAdapter adapter;
    /**
     * Fixed when onBindViewHolder creates this listener, not read again at click time.
     */
    final int position;

    ItemClickListener(ControlCenterAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.toggleApp(position);
    }
}
