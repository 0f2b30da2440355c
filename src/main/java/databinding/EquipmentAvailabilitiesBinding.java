/*
 * Binds the equipment availabilities screen: a toolbar, an update-info text, and a list inside a
 * swipe-to-refresh container, all under a LinearLayout root. inflate creates the view and passes
 * it to bind. bind finds each child by id, in a fixed order, and fails on the first one that is
 * missing. Nothing is cached, so each bind call looks the views up again and returns a new
 * binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solnotor.lorlalia.fninefitnesstraining.R;

/** View binding of activity_equipment_availabilities. */
public final class EquipmentAvailabilitiesBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  public final TextView txtUpdateInfo;

  public final SwipeRefreshLayout swipeRefreshLayout;

  public final RecyclerView availabilitiesRecyclerView;

  private EquipmentAvailabilitiesBinding(LinearLayout rootView, Toolbar toolbar, TextView txtUpdateInfo, SwipeRefreshLayout swipeRefreshLayout, RecyclerView availabilitiesRecyclerView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.txtUpdateInfo = txtUpdateInfo;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.availabilitiesRecyclerView = availabilitiesRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EquipmentAvailabilitiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EquipmentAvailabilitiesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. It is attached by hand when attachToParent is
    // true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_equipment_availabilities, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EquipmentAvailabilitiesBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in declaration order, and the first null breaks out with id naming that
    // view. For example, a layout without txt_update_info fails there even if the list exists.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.txt_update_info;
      TextView txtUpdateInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtUpdateInfo == null) {
        break missingId;
      }
      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }
      id = R.id.availabilities_recycler_view;
      RecyclerView availabilitiesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (availabilitiesRecyclerView == null) {
        break missingId;
      }
      // Reached only when all four views were found. The cast assumes the layout's root is a
      // LinearLayout and throws otherwise.
      return new EquipmentAvailabilitiesBinding((LinearLayout) rootView, toolbar, txtUpdateInfo, swipeRefreshLayout, availabilitiesRecyclerView);
    }
    // Resolves the failed id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
