/*
 * Gives typed access to the three required children of the activity_outdoor_tracker layout, whose
 * root is a FrameLayout. Both inflate overloads funnel into bind. bind either finds content,
 * loading_view and mapOsmContainerView in that order or throws naming the first one missing.
 * Otherwise the private constructor stores the views in public final fields.
 */
package outdoor.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnotor.lorlalia.fninefitnesstraining.outdoor.R;
import com.solnotor.lorlalia.v2.features.shared.widget.LorlaLiaLoadingView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityOutdoorTrackerBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final RelativeLayout content;

  public final LorlaLiaLoadingView loadingView;

  public final LinearLayout mapOsmContainerView;

  /**
   * Private; bind calls it only once all three lookups succeed, so none of the fields can be null.
   */
  private ActivityOutdoorTrackerBinding(FrameLayout rootView,
      RelativeLayout content, LorlaLiaLoadingView loadingView,
      LinearLayout mapOsmContainerView) {
    this.rootView = rootView;
    this.content = content;
    this.loadingView = loadingView;
    this.mapOsmContainerView = mapOsmContainerView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityOutdoorTrackerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityOutdoorTrackerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params but attachment is deferred to the explicit addView, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_outdoor_tracker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityOutdoorTrackerBinding bind(View rootView) {
    // leaves the block with the id of the first missing view
    int id;
    // id is set before each lookup so that a break leaves the missing view's id in it; with all
    // three absent, only content is reported.
    missingId: {
      id = R.id.content;
      RelativeLayout content = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.content);
      if (content == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LorlaLiaLoadingView loadingView = (LorlaLiaLoadingView) ViewBindings.findChildViewById(rootView, R.id.loading_view);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.mapOsmContainerView;
      // Here mapOsmContainerView is cast to LinearLayout, so the layout's view with this id must
      // be a LinearLayout or this cast throws ClassCastException.
      LinearLayout mapOsmContainerView = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.mapOsmContainerView);
      if (mapOsmContainerView == null) {
        break missingId;
      }

      return new ActivityOutdoorTrackerBinding((FrameLayout) rootView, content, loadingView,
          mapOsmContainerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
