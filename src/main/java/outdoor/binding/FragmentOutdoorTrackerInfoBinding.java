/*
 * Gives typed access to the views of the fragment_outdoor_tracker_info layout. The single inflate
 * overload takes a parent and an attach flag and then calls bind. bind checks eight required
 * children by id in a fixed order and throws naming the first missing one. It also exposes the
 * root itself a second time as rootContainer. A successful bind yields one instance whose public
 * final fields hold every view, none of them null.
 */
package outdoor.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnotor.lorlalia.fninefitnesstraining.outdoor.R;
import com.solnotor.lorlalia.outdoor.features.shared.views.OutdoorTrackerController;
import com.solnotor.lorlalia.outdoor.features.shared.views.OutdoorTrackerPhysicalPropertyView;
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentOutdoorTrackerInfoBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final OutdoorTrackerController activityController;

  /**
   * Same object as rootView, exposed under a public name; bind fills it by casting the root, not
   * by a lookup.
   */
  public final RelativeLayout rootContainer;

  public final LinearLayout boxProperties;

  public final RelativeLayout dataAndControls;

  public final RelativeLayout mainPropertyLayout;

  public final OutdoorTrackerPhysicalPropertyView propertyCenter;

  public final OutdoorTrackerPhysicalPropertyView propertyLeft;

  public final OutdoorTrackerPhysicalPropertyView propertyRight;

  public final LorlaLiaTextView mainPropertyText;

  /**
   * Private, so bind is the only source of instances and has already rejected any missing view.
   */
  private FragmentOutdoorTrackerInfoBinding(RelativeLayout rootView,
      OutdoorTrackerController activityController,
      RelativeLayout rootContainer, LinearLayout boxProperties,
      RelativeLayout dataAndControls, RelativeLayout mainPropertyLayout,
      OutdoorTrackerPhysicalPropertyView propertyCenter,
      OutdoorTrackerPhysicalPropertyView propertyLeft,
      OutdoorTrackerPhysicalPropertyView propertyRight,
      LorlaLiaTextView mainPropertyText) {
    this.rootView = rootView;
    this.activityController = activityController;
    this.rootContainer = rootContainer;
    this.boxProperties = boxProperties;
    this.dataAndControls = dataAndControls;
    this.mainPropertyLayout = mainPropertyLayout;
    this.propertyCenter = propertyCenter;
    this.propertyLeft = propertyLeft;
    this.propertyRight = propertyRight;
    this.mainPropertyText = mainPropertyText;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument overload exists here, so callers always supply a parent, which may be
   * null only when attachToParent is false.
   */
  public static FragmentOutdoorTrackerInfoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false lets the inflater derive layout params while the
    // view stays detached; addView then attaches it only on request, and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_outdoor_tracker_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentOutdoorTrackerInfoBinding bind(View rootView) {
    // leaves the block with the id of the first missing view
    int id;
    // Each lookup writes its id into id first, so a break carries the missing view's id out. Order
    // decides which gap is reported: with property_left and txtMainProperty both absent, the
    // message names property_left.
    missingId: {
      id = R.id.activity_controller;
      // findChildViewById searches only the children of rootView, so the root cannot satisfy this
      // lookup and a rootView that is not a ViewGroup fails here.
      OutdoorTrackerController activityController = (OutdoorTrackerController) ViewBindings.findChildViewById(rootView, R.id.activity_controller);
      if (activityController == null) {
        break missingId;
      }

      // Not a lookup, so id is left unchanged and no break can occur. A root that is not a
      // RelativeLayout throws ClassCastException here, after activity_controller was already
      // found.
      RelativeLayout rootContainer  = (RelativeLayout) rootView;

      id = R.id.boxProperties;
      LinearLayout boxProperties = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.boxProperties);
      if (boxProperties == null) {
        break missingId;
      }

      id = R.id.dataAndControls;
      RelativeLayout dataAndControls = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.dataAndControls);
      if (dataAndControls == null) {
        break missingId;
      }

      id = R.id.mainPropertyLayout;
      RelativeLayout mainPropertyLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.mainPropertyLayout);
      if (mainPropertyLayout == null) {
        break missingId;
      }

      id = R.id.property_center;
      OutdoorTrackerPhysicalPropertyView propertyCenter = (OutdoorTrackerPhysicalPropertyView) ViewBindings.findChildViewById(rootView, R.id.property_center);
      if (propertyCenter == null) {
        break missingId;
      }

      id = R.id.property_left;
      OutdoorTrackerPhysicalPropertyView propertyLeft = (OutdoorTrackerPhysicalPropertyView) ViewBindings.findChildViewById(rootView, R.id.property_left);
      if (propertyLeft == null) {
        break missingId;
      }

      id = R.id.property_right;
      OutdoorTrackerPhysicalPropertyView propertyRight = (OutdoorTrackerPhysicalPropertyView) ViewBindings.findChildViewById(rootView, R.id.property_right);
      if (propertyRight == null) {
        break missingId;
      }

      id = R.id.txtMainProperty;
      LorlaLiaTextView mainPropertyText = (LorlaLiaTextView) ViewBindings.findChildViewById(rootView, R.id.txtMainProperty);
      if (mainPropertyText == null) {
        break missingId;
      }

      return new FragmentOutdoorTrackerInfoBinding((RelativeLayout) rootView, activityController,
          rootContainer, boxProperties, dataAndControls, mainPropertyLayout, propertyCenter,
          propertyLeft, propertyRight, mainPropertyText);
    }
    // getResourceName maps id to its package:type/name string, so the NullPointerException message
    // names the missing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
