/*
 * Receives adapter positions when an item is dragged to a new slot or swiped away.
 */
package app.touch;

public interface ItemTouchListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemSwipe(int position);
}
