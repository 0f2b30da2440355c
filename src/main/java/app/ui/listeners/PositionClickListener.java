package app.ui.listeners;

import android.view.View;

/**
 * Click listener that forwards the click together with a fixed position.
 */
public final class PositionClickListener implements View.OnClickListener {

    final PositionClickCallback callback;
    /**
     * Captured once at construction. A listener that is not replaced keeps reporting this position
     * even after its item moves.
     */
    final int position;

    /** Interface to pass the item click to */
    public interface PositionClickCallback {

        /**
         * Method invoked after the view has been clicked
         *
         * @param position position given to the listener
         * @param view     view that has been clicked
         */
        void onItemClick(int position, View view);
    }

    public PositionClickListener(PositionClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        callback.onItemClick(position, view);
    }
}
