/*
 * Feeds a RecyclerView with a list of Device items, one DeviceItemBinding row per entry.
 * onCreateViewHolder inflates the row and ItemViewHolder binds to it. onBindViewHolder then passes
 * the Device at that position and the shared listener to the row's binding, which decides when
 * onItemSelected fires.
 */
package app.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solnotor.lorlalia.sdk.android.core.model.Device;

import java.util.ArrayList;

import databinding.DeviceItemBinding;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ItemViewHolder> {

    public interface OnItemSelectedListener {
        void onItemSelected(Device item);
    }

    private ArrayList<Device> items;
    private OnItemSelectedListener listener;
    private LayoutInflater inflater;

    public DeviceListAdapter(Context context, ArrayList<Device> items, OnItemSelectedListener listener) {
        this.listener = listener;
        // The list is copied, so later changes to the caller's list do not reach the adapter and
        // getItemCount matches the rows that can be bound.
        this.items = new ArrayList<>(items);
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The listener is the same for every row; the item changes as holders are recycled across
        // positions, so both are set on each bind.
        holder.binding.setListener(listener);
        holder.binding.setItem(items.get(position));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DeviceItemBinding binding = DeviceItemBinding.inflate(inflater, parent, false);
        return new ItemViewHolder(binding.getRoot());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    protected static class ItemViewHolder extends RecyclerView.ViewHolder {

        private DeviceItemBinding binding;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.binding = (DeviceItemBinding) DeviceItemBinding.bind(itemView);
        }
    }
}
