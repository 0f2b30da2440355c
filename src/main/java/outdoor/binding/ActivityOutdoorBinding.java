/*
 * Gives typed access to the views of the activity_outdoor layout. Both inflate overloads end in
 * bind, which can also take a tree inflated elsewhere. bind looks up each required child by id and
 * either fails with the name of the first one missing or builds one instance holding every view.
 * The fields are final and public, so callers read views straight from them once the binding
 * exists, and getRoot returns the top of the tree.
 */
package outdoor.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.solnotor.lorlalia.fninefitnesstraining.outdoor.R;
import com.solnotor.lorlalia.outdoor.features.shared.views.OutdoorCountDownView;
import com.solnotor.lorlalia.sdk.android.core.widget.RoundButton;
import com.solnotor.lorlalia.support.maps.view.MapWrapperView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityOutdoorBinding implements ViewBinding {
  /**
   * Top of the tree, cast from whatever view bind received, so a layout whose root is not a
   * RelativeLayout fails with ClassCastException in bind.
   */
  private final RelativeLayout rootView;

  public final RelativeLayout boxActivityType;

  public final RelativeLayout boxMusicSelection;

  public final RoundButton buttonStart;

  public final OutdoorCountDownView countdownTimer;

  public final View divider0;

  public final View divider1;

  public final ImageView imgArrow;

  public final MapWrapperView mapFrameworkView;

  public final FrameLayout mapOsmContainerView;

  public final TabLayout tabActivity;

  public final Toolbar toolbar;

  /**
   * Private, so every instance comes from bind, which passes this constructor only views it has
   * found; no field is ever null.
   */
  private ActivityOutdoorBinding(RelativeLayout rootView,
      RelativeLayout boxActivityType, RelativeLayout boxMusicSelection,
      RoundButton buttonStart, OutdoorCountDownView countdownTimer,
      View divider0, View divider1, ImageView imgArrow,
      MapWrapperView mapFrameworkView, FrameLayout mapOsmContainerView,
      TabLayout tabActivity, Toolbar toolbar) {
    this.rootView = rootView;
    this.boxActivityType = boxActivityType;
    this.boxMusicSelection = boxMusicSelection;
    this.buttonStart = buttonStart;
    this.countdownTimer = countdownTimer;
    this.divider0 = divider0;
    this.divider1 = divider1;
    this.imgArrow = imgArrow;
    this.mapFrameworkView = mapFrameworkView;
    this.mapOsmContainerView = mapOsmContainerView;
    this.tabActivity = tabActivity;
    this.toolbar = toolbar;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must place getRoot() into a
   * container itself.
   */
  public static ActivityOutdoorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityOutdoorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater with attach set to false, so it can supply layout params
    // without the view being added. Attaching happens below only on request, and bind works on the
    // same root either way. When attachToParent is true, parent must not be null, because addView
    // is called on it directly.
    View root = inflater.inflate(R.layout.activity_outdoor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityOutdoorBinding bind(View rootView) {
    // leaves the block with the id of the first missing view
    int id;
    // Each step sets id before its lookup, so a break leaves id naming exactly the view that was
    // absent. Lookups run in this fixed order: if imgArrow and toolbar are both missing, only
    // imgArrow is reported. findChildViewById searches the children of rootView, so a rootView
    // that is not a ViewGroup fails at the first lookup.
    missingId: {
      id = R.id.boxActivityType;
      RelativeLayout boxActivityType = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.boxActivityType);
      if (boxActivityType == null) {
        break missingId;
      }

      id = R.id.boxMusicSelection;
      RelativeLayout boxMusicSelection = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.boxMusicSelection);
      if (boxMusicSelection == null) {
        break missingId;
      }

      id = R.id.button_start;
      RoundButton buttonStart = (RoundButton) ViewBindings.findChildViewById(rootView, R.id.button_start);
      if (buttonStart == null) {
        break missingId;
      }

      id = R.id.countdown_timer;
      OutdoorCountDownView countdownTimer = (OutdoorCountDownView) ViewBindings.findChildViewById(rootView, R.id.countdown_timer);
      if (countdownTimer == null) {
        break missingId;
      }

      id = R.id.divider0;
      View divider0 = ViewBindings.findChildViewById(rootView, R.id.divider0);
      if (divider0 == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, R.id.divider1);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.imgArrow;
      ImageView imgArrow = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgArrow);
      if (imgArrow == null) {
        break missingId;
      }

      id = R.id.mapFrameworkView;
      MapWrapperView mapFrameworkView = (MapWrapperView) ViewBindings.findChildViewById(rootView, R.id.mapFrameworkView);
      if (mapFrameworkView == null) {
        break missingId;
      }

      id = R.id.mapOsmContainerView;
      FrameLayout mapOsmContainerView = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.mapOsmContainerView);
      if (mapOsmContainerView == null) {
        break missingId;
      }

      id = R.id.tab_activity;
      TabLayout tabActivity = (TabLayout) ViewBindings.findChildViewById(rootView, R.id.tab_activity);
      if (tabActivity == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityOutdoorBinding((RelativeLayout) rootView, boxActivityType,
          boxMusicSelection, buttonStart, countdownTimer, divider0, divider1, imgArrow,
          mapFrameworkView, mapOsmContainerView, tabActivity, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the exception
    // message names the layout id instead of printing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
