package va;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.IItem;

/** A list item that can be selected. */
public interface SelectableItem<T, VH extends RecyclerView.ViewHolder> extends IItem<T, VH> {
    void setSelected(boolean selected);
}
