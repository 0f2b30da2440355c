/*
 * Wraps one row of the device list. bind finds the two text views and caches the binding on the
 * root view as a tag, so binding a recycled row again reuses it. setItem fills in the texts and
 * remembers the device, and setListener remembers the callback. The click handler installed in the
 * constructor reads both fields only at click time, so they can be set or replaced in any order.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.device.adapter.DeviceListAdapter;
import com.solnotor.lorlalia.fninefitnesstraining.R;
import com.solnotor.lorlalia.sdk.android.core.model.Device;

/** Binding of device_item: a found device's name and address; a tap reports the device to the listener. */
public final class DeviceItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView deviceName;

  public final TextView deviceAddress;

  private Device item;

  private DeviceListAdapter.OnItemSelectedListener listener;

  private DeviceItemBinding(LinearLayout rootView, TextView deviceName, TextView deviceAddress) {
    this.rootView = rootView;
    this.deviceName = deviceName;
    this.deviceAddress = deviceAddress;
    // A click while the item or the listener is unset does nothing.
    rootView.setOnClickListener(v -> {
      if (listener != null && item != null) listener.onItemSelected(item);
    });
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  public void setItem(@Nullable Device item) {
    this.item = item;
    String name = item == null ? null : item.getName();
    // A null item, a null name or an empty name all show the unnamed-device string. For example,
    // name "" shows that string. The address is cleared only when the item is null.
    deviceName.setText(name == null || name.isEmpty() ? rootView.getContext().getString(R.string.hr_device_unnamed) : name);
    deviceAddress.setText(item == null ? "" : item.getAddress());
  }

  public void setListener(@Nullable DeviceListAdapter.OnItemSelectedListener listener) {
    this.listener = listener;
  }

  @NonNull
  public static DeviceItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with the parent for layout params but not attached. Adding it by hand requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.device_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** The binding already made for [rootView], as the list's holder asks for it, or a new one. */
  @NonNull
  public static DeviceItemBinding bind(@NonNull View rootView) {
    // The tag is stored under the device_name id. Any other object under that key is ignored and
    // overwritten by the new binding.
    Object tag = rootView.getTag(R.id.device_name);
    if (tag instanceof DeviceItemBinding) {
      return (DeviceItemBinding) tag;
    }
    int id;
    // Each failed lookup breaks out of this block with id still set to the view that was missing.
    missingId: {
      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }
      id = R.id.device_address;
      TextView deviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (deviceAddress == null) {
        break missingId;
      }
      DeviceItemBinding binding = new DeviceItemBinding((LinearLayout) rootView, deviceName, deviceAddress);
      // Storing the binding on the root is what lets the next bind of the same view return it at
      // once.
      rootView.setTag(R.id.device_name, binding);
      return binding;
    }
    // Turns the failed id into its resource name, so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
