/*
 * Holds the result chart view and two text views of one inflated tree, each found by id once so
 * callers can set them directly. inflate builds the tree from the layout resource and hands its
 * root to bind. bind can also be given a root inflated elsewhere. Only the three-argument inflate
 * is offered, so callers always state whether and where the tree attaches.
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

import com.solnotor.lorlalia.fninefitnesstraining.R;
import com.solnotor.lorlalia.results.features.activity.shared.widget.ResultChartView;

/** View binding of fragment_outdoor_speed_chart: the speed chart with the average speed and the top altitude. */
public final class FragmentOutdoorSpeedChartBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ResultChartView chart;

  public final TextView speedValue;

  public final TextView altitudeValue;

  private FragmentOutdoorSpeedChartBinding(LinearLayout rootView, ResultChartView chart, TextView speedValue,
      TextView altitudeValue) {
    this.rootView = rootView;
    this.chart = chart;
    this.speedValue = speedValue;
    this.altitudeValue = altitudeValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOutdoorSpeedChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_outdoor_speed_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOutdoorSpeedChartBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to the id being looked up. A break out of this block therefore
    // leaves in id the first view that was not found, checked in the order chart, speed value,
    // altitude value. The code after the block turns that id into a resource name for the
    // exception.
    missingId: {
      id = R.id.chart;
      ResultChartView chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }
      id = R.id.speed_value;
      TextView speedValue = ViewBindings.findChildViewById(rootView, id);
      if (speedValue == null) {
        break missingId;
      }
      id = R.id.altitude_value;
      TextView altitudeValue = ViewBindings.findChildViewById(rootView, id);
      if (altitudeValue == null) {
        break missingId;
      }
      // The root must be a LinearLayout; any other root type makes this cast throw
      // ClassCastException.
      return new FragmentOutdoorSpeedChartBinding((LinearLayout) rootView, chart, speedValue, altitudeValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
