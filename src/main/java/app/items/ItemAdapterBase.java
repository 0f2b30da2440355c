package app.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.IClickable;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

/**
 * A FastAdapter list row: its layout, its view holder and how it binds, named as the app's rows name them.
 */
public abstract class ItemAdapterBase<Item extends IItem & IClickable, VH extends RecyclerView.ViewHolder>
        extends AbstractItem<Item, VH> {

    /** The layout the row is inflated from. */
    public abstract int getLayoutResId();

    public abstract VH createViewHolder(View view);

    /** Fills the row's views. */
    public void bindView(VH holder) {
    }

    /** Fills the row's views; the payloads tell what changed (empty for a full bind). */
    public void bindViewHolderWithPayloads(VH holder, List<Object> payloads) {
        bindView(holder);
    }

    @Override
    public int getLayoutRes() {
        return getLayoutResId();
    }

    @Override
    public VH getViewHolder(View v) {
        return createViewHolder(v);
    }

    @Override
    public void bindView(VH holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        bindViewHolderWithPayloads(holder, payloads);
    }
}
