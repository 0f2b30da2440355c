/*
 * A contract for add-ons to a FastAdapter. The adapter is handed in through withAdapter, then
 * reports item additions, moves, removals, updates, clearing, filtering, clicks, long clicks and
 * touches to the add-on.
 */
package va;

import android.view.MotionEvent;
import android.view.View;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;

import java.util.List;

/** Behaviour added to a FastAdapter: told of item changes and clicks. */
public interface AdapterExtension<Item extends IItem> {
    AdapterExtension<Item> withAdapter(FastAdapter<Item> adapter);

    void onPreItemsAdded(List<Item> items, boolean initial);

    void onItemRangeInserted(int positionStart, int itemCount);

    void onItemRangeMoved(int fromPosition, int toPosition);

    void onItemRangeRemoved(int positionStart, int itemCount);

    void onItemRangeUpdated(int positionStart, int itemCount, Object diffPayload);

    void clear();

    void performFiltering(CharSequence constraint);

    /**
     * The three input callbacks return a boolean that tells the adapter whether this add-on
     * handled the event.
     */
    boolean onClick(View v, int position, FastAdapter<Item> fastAdapter, Item item);

    boolean onLongClick(View v, int position, FastAdapter<Item> fastAdapter, Item item);

    boolean onTouchEvent(View v, MotionEvent event, int position, FastAdapter<Item> fastAdapter, Item item);
}
