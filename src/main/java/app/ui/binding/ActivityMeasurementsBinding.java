/*
 * Binds the measurements list layout and exposes its swipe-refresh container, list and toolbar as
 * typed fields under a LinearLayout root. Inflation returns a detached root that is added to a
 * parent only on request. bind then looks up the three children and throws NullPointerException
 * carrying the resource name of the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityMeasurementsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled by bind from R.id.layoutSwipeRefresh; the field and id names differ, so a rename of
   * that layout id must be mirrored in bind.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView recyclerMeasurements;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMeasurementsBinding(@NonNull LinearLayout rootView,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull RecyclerView recyclerMeasurements,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.swipeRefresh = swipeRefresh;
    this.recyclerMeasurements = recyclerMeasurements;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMeasurementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMeasurementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in this call so the returned view is the layout root that bind expects;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_measurements, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMeasurementsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Example: a layout missing recyclerMeasurements gets past this lookup, breaks at the next
      // one with id set to R.id.recyclerMeasurements, and the exception names that id.
      id = R.id.layoutSwipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.recyclerMeasurements;
      RecyclerView recyclerMeasurements = ViewBindings.findChildViewById(rootView, id);
      if (recyclerMeasurements == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityMeasurementsBinding((LinearLayout) rootView, swipeRefresh,
          recyclerMeasurements, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
