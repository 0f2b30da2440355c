/*
 * One progress row for a RecyclerView list built on ItemAdapterBase. It supplies a view type ID
 * and a layout resource, and creates a holder that finds the ProgressBar. The only per-item
 * binding is a theme background applied to enabled items.
 */
package app.progress;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.items.ItemAdapterBase;
import app.resources.ProgressIds;
import app.resources.ProgressStyles;
import theme.ThemeColors;

import java.util.List;

public class ProgressItem extends ItemAdapterBase<ProgressItem, ProgressItem.ProgressViewHolder> {
    protected static class ProgressViewHolder extends RecyclerView.ViewHolder {
        protected ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            this.progressBar = (ProgressBar) view.findViewById(ProgressIds.PROGRESS_BAR);
        }
    }

    /**
     * Binds no data; the row's look comes from its layout and from the background set in
     * bindViewHolderWithPayloads.
     */
    @Override
    public void bindView(ProgressViewHolder progressViewHolder) {
    }

    @Override
    public int getType() {
        return ProgressIds.TYPE;
    }

    @Override
    public int getLayoutResId() {
        return ProgressStyles.LAYOUT_RES;
    }

    /**
     * Calls the base class first. Then, only for enabled items, it sets the background resource
     * ThemeColors chooses for the item view's context. Disabled items keep whatever background the
     * view already had.
     */
    @Override
    public void bindViewHolderWithPayloads(ProgressViewHolder progressViewHolder, List<Object> list) {
        super.bindViewHolderWithPayloads(progressViewHolder, list);
        if (isEnabled()) {
            View itemView = progressViewHolder.itemView;
            itemView.setBackgroundResource(ThemeColors.getBackgroundRes(itemView.getContext()));
        }
    }

    @Override
    public ProgressViewHolder createViewHolder(View view) {
        return new ProgressViewHolder(view);
    }
}
