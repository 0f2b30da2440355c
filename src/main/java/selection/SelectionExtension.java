package selection;

import android.view.MotionEvent;
import android.view.View;

import androidx.collection.ArraySet;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.utils.AdapterPredicate;
import va.AdapterExtension;
import va.SelectableItem;

/**
 * Adapter extension that selects and deselects items on click or long click.
 *
 * @param <Item> the type of the items used by this SelectionExtension
 */
public class SelectionExtension<Item extends SelectableItem> implements AdapterExtension<Item> {
    /**
     * the adapter this extension is for
     */
    private FastAdapter<Item> adapter;

    /**
     * if true, the selection goes through the adapter positions instead of the clicked view
     */
    private boolean multiSelect = false;
    /**
     * if false, the other selected items are deselected when an item is selected
     */
    private boolean keepOtherSelections = false;
    /**
     * defines if the selection should happen on long clicks
     * should be used with {@link SelectionExtension#onLongClick}
     */
    private boolean selectOnLongClick = false;
    /**
     * defines if a selected item can be deselected again
     */
    private boolean allowDeselect = true;
    /**
     * enables the selection on clicks or long clicks
     */
    private boolean selectEnabled = false;

    /**
     * Called when a View is clicked
     *
     * @param v        the clicked View
     * @param item     the clicked item
     * @param position the position of the clicked item
     */
    private void handleSelection(View v, Item item, int position) {
        // only selectable items are handled
        if (!item.isSelectable()) {
            return;
        }
        // when the item is selected and deselection is disabled then ignore new selection
        if (item.isSelected() && !allowDeselect) {
            return;
        }

        // Read before any deselection below, so the toggle follows the state the item had when
        // clicked, even after deselectAll has cleared it.
        boolean selected = item.isSelected();
        // A null view cannot have its state set directly, so it also takes the position-based
        // path, which notifies the adapter.
        if (multiSelect || v == null) {
            // unless other selections are kept, deselect all items first
            if (!keepOtherSelections) {
                // deselectAll runs before select or deselect, so a previously unselected item at
                // position ends up as the only selected one.
                deselectAll();
            }

            if (selected) {
                deselect(position);
            } else {
                select(position);
            }
        } else {
            // unless other selections are kept, deselect all other items
            if (!keepOtherSelections) {
                // getSelectedItems builds a new set on each call, so removing the clicked item
                // here changes nothing outside this method.
                Set<Item> selectedItems = getSelectedItems();
                // The clicked item is excluded so its state is changed only by the toggle below.
                selectedItems.remove(item);
                deselectItems(selectedItems);
            }

            // Model and view are set directly; no change is notified to the adapter for this
            // position.
            item.setSelected(!selected);
            v.setSelected(!selected);
        }
    }

    @Override
    public AdapterExtension<Item> withAdapter(FastAdapter<Item> adapter) {
        this.adapter = adapter;
        return null;
    }

    @Override
    public void onPreItemsAdded(List<Item> items, boolean initial) {
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition) {
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
    }

    @Override
    public void onItemRangeUpdated(int positionStart, int itemCount, Object diffPayload) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void performFiltering(CharSequence constraint) {
    }

    @Override
    public boolean onClick(View v, int position, FastAdapter<Item> fastAdapter, Item item) {
        // Clicks select only while selection is enabled and long-click selection is off; the
        // result is false either way.
        if (!selectOnLongClick && selectEnabled) {
            handleSelection(v, item, position);
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v, int position, FastAdapter<Item> fastAdapter, Item item) {
        // Mirror of onClick: long clicks select only when both flags are true.
        if (selectOnLongClick && selectEnabled) {
            handleSelection(v, item, position);
            return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event, int position, FastAdapter<Item> fastAdapter, Item item) {
        return false;
    }

    /**
     * Deselect all items
     */
    public void deselectAll() {
        adapter.recursive(new AdapterPredicate<Item>() {
            @Override
            public boolean apply(IAdapter<Item> holder, int pos, Item item, int position) {
                // deselectItem passes position -1, so no per-item change is notified; the single
                // notifyDataSetChanged below covers every item.
                deselectItem(item);
                return false;
            }
        }, false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Deselects the item at a certain position.
     *
     * @param position the adapter position
     */
    public void deselect(int position) {
        // No iterator is given, so nothing is removed from any collection.
        deselectAt(position, null);
    }

    /**
     * Deselects an item at a certain position.
     */
    public void deselectAt(int position, Iterator<Integer> integerIterator) {
        Item item = adapter.getItem(position);
        // A position without an item is ignored rather than treated as an error.
        if (item == null) return;
        setItemDeselected(item, position, integerIterator);
    }

    /**
     * Deselects the given item without notifying the adapter
     */
    public void deselectItem(final Item item) {
        setItemDeselected(item, -1, null);
    }

    /**
     * Deselects an item
     */
    public void setItemDeselected(Item item, int position, Iterator<Integer> integerIterator) {
        item.setSelected(false);

        // The iterator must have returned the current element from next() and not removed it yet,
        // otherwise Iterator.remove throws IllegalStateException.
        if (integerIterator != null) {
            integerIterator.remove();
        }

        // Negative positions, such as the -1 from deselectItem, change the item without notifying
        // the adapter.
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Iterates over all possible items and deselect given items
     *
     * @param items the Set of items which should be deselected
     */
    public void deselectItems(final Set<Item> items) {
        adapter.recursive(new AdapterPredicate<Item>() {
            @Override
            public boolean apply(IAdapter<Item> holder, int pos, Item item, int position) {
                // Membership uses the set's equals and hashCode, so an equal item at another
                // position is deselected too.
                if (items.contains(item)) {
                    setItemDeselected(item, position, null);
                }
                return false;
            }
        }, false);
    }

    /**
     * Returns a set of all the selected items
     *
     * @return the selected items
     */
    public Set<Item> getSelectedItems() {
        // A fresh set on every call, so callers may modify it; items equal to each other are kept
        // once.
        final Set<Item> selectedItems = new ArraySet<>();
        adapter.recursive(new AdapterPredicate<Item>() {
            @Override
            public boolean apply(IAdapter<Item> holder, int pos, Item item, int position) {
                if (item.isSelected()) {
                    selectedItems.add(item);
                }
                return false;
            }
        }, false);
        return selectedItems;
    }

    /**
     * Selects an item at a certain position.
     *
     * @param position the adapter position
     */
    public void select(int position) {
        // fireEvent is false here, so the listener is never called through this path.
        selectAt(position, false);
    }

    /**
     * Selects an item at a certain position.
     *
     * @param position  the adapter position
     * @param fireEvent pass true, if the listener should be called
     */
    public void selectAt(int position, boolean fireEvent) {
        // considerAllowed is false here, so an unselectable item is still selected through this
        // path.
        selectPosition(position, fireEvent, false);
    }

    /**
     * Selects an item at a certain position.
     *
     * @param position        the adapter position
     * @param fireEvent       pass true, if the listener should be called
     * @param considerAllowed if true it only selects selectable items
     */
    public void selectPosition(int position, boolean fireEvent, boolean considerAllowed) {
        FastAdapter.RelativeInfo<Item> itemWithHolder = adapter.getRelativeInfo(position);
        // Returns without selecting when the result or its b field is null.
        if (itemWithHolder == null || itemWithHolder.item == null) return;
        selectItem(itemWithHolder.adapter, itemWithHolder.item, position, fireEvent, considerAllowed);
    }

    /**
     * Selects an item
     *
     * @param itemViewHolder  the adapter the item belongs to
     * @param position        the adapter position
     * @param fireEvent       pass true, if the listener should be called
     * @param considerAllowed if true it only selects selectable items
     */
    public void selectItem(IAdapter<Item> itemViewHolder, final Item item, int position, boolean fireEvent, boolean considerAllowed) {
        //if we want to only perform selection on selectable items we check this here
        if (considerAllowed && !item.isSelectable()) {
            return;
        }
        // we set the selected state
        item.setSelected(true);
        // we notify the adapter of the item changes
        adapter.notifyItemChanged(position);
        // we call the listener
        if (adapter.getOnClickListener() != null) {
            // The listener is called with a null view, and only when fireEvent is set.
            if (fireEvent) {
                adapter.getOnClickListener().onClick(null, itemViewHolder, item, position);
            }
        }
    }
}
