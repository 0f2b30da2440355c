/*
 * Gives typed access to the fragment_outdoor_tracker_map_framework layout. Its FrameLayout root is
 * exposed twice, as rootView and rootContainer, along with one required child, mapView. inflate
 * funnels into bind, which throws naming mapView if that child is absent.
 */
package outdoor.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnotor.lorlalia.fninefitnesstraining.outdoor.R;
import com.solnotor.lorlalia.support.maps.view.MapWrapperView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentOutdoorTrackerMapFrameworkBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final FrameLayout rootContainer;

  public final MapWrapperView mapView;

  private FragmentOutdoorTrackerMapFrameworkBinding(FrameLayout rootView,
      FrameLayout rootContainer, MapWrapperView mapView) {
    this.rootView = rootView;
    this.rootContainer = rootContainer;
    this.mapView = mapView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentOutdoorTrackerMapFrameworkBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params while the view stays detached; addView attaches it only on
    // request and then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_outdoor_tracker_map_framework, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentOutdoorTrackerMapFrameworkBinding bind(View rootView) {
    // leaves the block with the id of the missing view
    int id;
    missingId: {
      // Same object as rootView; the cast fails with ClassCastException if the root is not a
      // FrameLayout, before any id is recorded.
      FrameLayout rootContainer  = (FrameLayout) rootView;

      id = R.id.mapView;
      MapWrapperView mapView = (MapWrapperView) ViewBindings.findChildViewById(rootView, R.id.mapView);
      if (mapView == null) {
        break missingId;
      }

      return new FragmentOutdoorTrackerMapFrameworkBinding((FrameLayout) rootView, rootContainer,
          mapView);
    }
    // Only mapView can break out of the block, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
