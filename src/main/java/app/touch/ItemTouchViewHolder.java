/*
 * Two argument-free callbacks that a row implements to react to the start and end of a touch
 * interaction.
 */
package app.touch;

/**
 * A row that reacts when SwipeCallback picks it up for a drag or swipe and when it lets it go.
 */
public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
