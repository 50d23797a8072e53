/*
 * Declares one callback that receives the RecyclerView view holder to clear.
 */
package app.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderClearListener {
    void onItemClear(RecyclerView.ViewHolder viewHolder);
}
